/*
 * These tests cover Options, a map from Option keys to values that falls back to each option's
 * default, and HttpException messages. Options is checked three ways: value lookup, equality, and
 * a cache-key digest built from each set option's updater. The helper digest() feeds an Options
 * into SHA-256 and turns the result into a string. Two digests can then be compared by content.
 */
package app.options;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.*;

public class OptionsTest {

    /** Digests the key and the value's text. */
    private static final Option.Updater KEY_AND_VALUE = (key, value, digest) -> {
        digest.update(key);
        digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    };

    /**
     * Arrays.toString turns the byte array into text, because two byte arrays compare by identity
     * and would never be equal.
     */
    private static String digest(Options options) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(digest);
        return java.util.Arrays.toString(digest.digest());
    }

    // Options reads each Option's default until a value is set (null included), and digests only set values
    @Test
    public void valuesWithDefaultsAndDigestOfSetValues() throws Exception {
        Option quality = Option.of("quality", 90, KEY_AND_VALUE);
        Option format = Option.of("format", "jpeg", KEY_AND_VALUE);
        Option hint = Option.withKeyAndValue("hint", "none");

        Options options = new Options();
        assertEquals(90, options.get(quality));
        // Captured while only defaults apply, showing that defaults add nothing to the digest.
        String empty = digest(options);
        // A null set explicitly overrides the default of "jpeg", so get returns null rather than
        // the default.
        options.set(format, null);
        assertNull(options.get(format));
        options.set(quality, 50);
        // equal keys are the same option, whatever their defaults
        assertEquals(50, options.get(Option.withKeyAndValue("quality", 10)));

        // set returns the Options itself, so calls chain. The same values set in a different order
        // give equal objects and equal digests.
        Options other = new Options().set(quality, 50).set(format, null);
        assertEquals(options, other);
        assertEquals(digest(options), digest(other));
        other.set(quality, 60);
        // Changing one value from 50 to 60 changes the digest.
        assertNotEquals(digest(options), digest(other));

        // an option without an updater is kept but adds nothing to the digest
        Options hinted = new Options();
        hinted.set(hint, "fast");
        assertEquals("fast", hinted.get(hint));
        // The hint is stored and read back, but its digest matches the empty one because
        // withKeyAndValue gives it no updater.
        assertEquals(empty, digest(hinted));

        Options copy = new Options();
        // putAll copies the set values, and the copy digests identically.
        copy.putAll(options);
        assertEquals(50, copy.get(quality));
        assertEquals(digest(options), digest(copy));
    }

    // HttpException is an IOException whose message ends with the status code
    @Test
    public void httpExceptionNamesItsStatus() {
        // The status-only constructor supplies a default message prefix.
        IOException plain = new HttpException(404);
        assertEquals("Http request failed, status code: 404", plain.getMessage());
        Throwable cause = new IOException("reset");
        HttpException withCause = new HttpException("Fetch failed", 503, cause);
        assertEquals("Fetch failed, status code: 503", withCause.getMessage());
        // The three-argument form keeps the given cause.
        assertSame(cause, withCause.getCause());
    }
}
