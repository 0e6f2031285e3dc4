/*
 * These tests check a_2's routines, which ask a list of ImageHeaderParser instances for an image's
 * orientation or type. The source can be a stream, a ByteBuffer or a ParcelFileDescriptorRewinder.
 * The Skimmer parser records each call it receives and moves the source on by four bytes before
 * giving no answer. So a correct result from the next parser shows that the source was restored
 * between parsers. Small JPEG, PNG and GIF byte arrays serve as inputs. The calls list shows which
 * parsers were asked, and that parsers after the first real answer were not.
 */
package com.bumptech.glide.load;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {
    /** A JPEG whose EXIF segment says orientation 6 (rotate 90). */
    static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0x00, 0x2A, 0, 0, 0, 8, 0x00, 0x01,
            0x01, 0x12, 0x00, 0x03, 0, 0, 0, 1, 0x00, 0x06, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9);
    /** PNG signature and an RGB IHDR. */
    static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0);
    static final byte[] GIF = bytes('G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0);

    /**
     * Takes ints so that literals above 0x7F, such as 0xFF, can be written directly. Each one is
     * narrowed to a byte.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /** Reads the first bytes of its source (moving it on), records the call and answers nothing. */
    static class Skimmer implements ImageHeaderParser {
        final List<String> calls;
        final String name;
        Skimmer(String name, List<String> calls) { this.name = name; this.calls = calls; }
        public ImageType getType(InputStream is) throws IOException { calls.add(name); is.read(new byte[4]); return ImageType.UNKNOWN; }
        public ImageType getType(ByteBuffer bb) { calls.add(name); bb.get(new byte[4]); return ImageType.UNKNOWN; }
        public int getOrientation(InputStream is, ArrayPool pool) throws IOException { calls.add(name); is.read(new byte[4]); return -1; }
        public int getOrientation(ByteBuffer bb, ArrayPool pool) { calls.add(name); bb.get(new byte[4]); return -1; }
    }

    /**
     * Opens the file read-only and wraps it so the code under test can rewind it between parsers.
     */
    static ParcelFileDescriptorRewinder rewinder(File file) throws IOException {
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** A stream without mark support. */
    static InputStream plain(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override public boolean markSupported() { return false; }
        };
    }

    // A_2 asks parsers in order, restores the stream / buffer / file between them, and the first real answer wins
    @Test
    public void firstAnswerWinsFromTheRestoredSource() throws Exception {
        ArrayPool pool = new LruArrayPool();
        List<String> calls = new ArrayList<>();
        // Order matters: "skim" consumes bytes first, Glide's DefaultImageHeaderParser gives the
        // real answer, and "late" must then never be asked.
        List<ImageHeaderParser> parsers = Arrays.asList(new Skimmer("skim", calls), new DefaultImageHeaderParser(), new Skimmer("late", calls));

        // The result 6 matches the EXIF orientation in JPEG, even though "skim" read four bytes
        // first.
        assertEquals(6, a_2.b(parsers, plain(JPEG), pool));
        assertEquals(ImageType.PNG, a_2.f(parsers, plain(PNG), pool));
        ByteBuffer gif = ByteBuffer.wrap(GIF);
        assertEquals(ImageType.GIF, a_2.g(parsers, gif));
        // After the type lookup the buffer's position is back at 0, even though "skim" advanced
        // it.
        assertEquals(0, gif.position());
        assertEquals(6, a_2.c(parsers, ByteBuffer.wrap(JPEG), pool));

        // One "skim" entry per lookup and no "late" entry: every lookup stopped at
        // DefaultImageHeaderParser.
        assertEquals(Arrays.asList("skim", "skim", "skim", "skim"), calls);

        // from a file descriptor (Robolectric's lseek does not move the file, so each call gets a fresh descriptor
        // and the parser ahead of Glide's only records that it was asked)
        File file = File.createTempFile("header", ".jpg");
        Files.write(file.toPath(), JPEG);
        calls.clear();
        // This first parser records the call but reads nothing, so the file descriptor needs no
        // rewinding before Glide's parser reads it.
        List<ImageHeaderParser> fromFile = Arrays.asList(new Skimmer("ask", calls) {
            @Override public int getOrientation(InputStream is, ArrayPool pool) { calls.add(name); return -1; }
            @Override public ImageType getType(InputStream is) { calls.add(name); return ImageType.UNKNOWN; }
        }, new DefaultImageHeaderParser(), new Skimmer("late", calls));
        // Each lookup gets its own rewinder on a fresh descriptor, and both are cleaned up
        // afterwards.
        ParcelFileDescriptorRewinder forOrientation = rewinder(file), forType = rewinder(file);
        assertEquals(6, a_2.a(fromFile, forOrientation, pool));
        assertEquals(ImageType.JPEG, a_2.e(fromFile, forType, pool));
        forOrientation.cleanup();
        forType.cleanup();
        // One "ask" per file lookup, and still no "late".
        assertEquals(Arrays.asList("ask", "ask"), calls);

        // the EXIF parser answers orientation first but never a type, so the type falls to the next parser
        List<ImageHeaderParser> exifFirst = Arrays.asList(new ExifInterfaceImageHeaderParser(), new Skimmer("next", calls));
        calls.clear();
        // ExifInterfaceImageHeaderParser answers the orientation itself, so "next" is not asked
        // for it.
        assertEquals(6, a_2.b(exifFirst, new ByteArrayInputStream(JPEG), pool));
        // For the type, the EXIF parser gives no answer, so "next" is asked and its UNKNOWN
        // becomes the result. That is the single "next" call checked below.
        assertEquals(ImageType.UNKNOWN, a_2.f(exifFirst, new ByteArrayInputStream(JPEG), pool));
        assertEquals(Arrays.asList("next"), calls);

        // no source or no answer
        assertEquals(-1, a_2.b(parsers, null, pool));
        assertEquals(ImageType.UNKNOWN, a_2.g(parsers, null));
        // If every parser answers -1, the result stays -1.
        assertEquals(-1, a_2.b(Arrays.asList(new Skimmer("only", calls)), plain(GIF), pool));
    }
}
