/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's orientation or type. The
 * source can be a file descriptor rewinder, an InputStream or a ByteBuffer. Each public method
 * wraps its source in a one-method callback (g_2 for orientation, h_2 for type) that runs one
 * parser and then puts the source back at its start. It then hands that callback to the loop d or
 * h. The loop stops at the first answer that is not -1 or UNKNOWN, so list order sets priority,
 * and rewinding after every attempt lets each parser read from the beginning.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {

    /**
     * For each parser this rewinds the descriptor and opens a fresh pooled buffered stream over
     * it, so no read offset left by an earlier parser carries over. The finally block returns the
     * buffer to the pool and rewinds again even when getOrientation throws.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
            final ArrayPool options) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), options);
                    return parser.getOrientation(bufferedStream, options);
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream is,
            final ArrayPool options) throws IOException {
        if (is == null) {
            return -1;
        }

        // A stream without mark support is wrapped in a pooled buffered stream, because every
        // callback depends on reset returning to the single mark set below before the loop.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, options);
        }

        // The parser callback will call reset.
        is.mark(5242880);
        // Copied into a final local because the anonymous class can only capture effectively final
        // variables, and is may have been reassigned by the wrap above.
        final InputStream finalIs = is;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, options);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
            final ArrayPool options) throws IOException {
        // A null buffer gives -1 without asking any parser; otherwise ByteBufferUtil.rewind after
        // each call lets the next parser start at the beginning.
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, options);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Walks the list by index and returns the first result other than -1. For example, answers -1,
     * 6, 3 return 6 after two calls. An empty list, or every parser answering -1, gives -1. An
     * IOException from a parser ends the loop and propagates, so later parsers are not tried.
     */
    private static int d(List<ImageHeaderParser> parsers, g_2 parser)
            throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            int result = parser.a(imageHeaderParser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Same descriptor handling as a, but calls getType, which takes no ArrayPool; the pool still
     * backs the buffered stream.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool options) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), options);
                    return parser.getType(bufferedStream);
                } finally {
                    if (bufferedStream != null)
                        bufferedStream.release();
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
            InputStream is, final ArrayPool options) throws IOException {
        // A null stream gives UNKNOWN; otherwise the mark and reset handling matches b.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, options);
        }

        // The parser callback will call reset.
        is.mark(5242880);
        final InputStream finalIs = is;
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
            throws IOException {
        // A null buffer gives UNKNOWN; otherwise the buffer is rewound after each parser.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * The first type other than UNKNOWN wins. A parser answering UNKNOWN followed by one answering
     * another type returns that type after two calls, and an empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, h_2 parser) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.a(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Implemented only by the anonymous classes above, each of which captures its own source and
     * rewinds it after the parser call.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }
}
