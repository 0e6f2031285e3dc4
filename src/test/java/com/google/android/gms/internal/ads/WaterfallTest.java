package com.google.android.gms.internal.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletionException;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    /** Records the winner (i) and each dropped item (m). */
    static class Listener implements zzeev {
        final List<String> events = new ArrayList<>();
        public void i(zzezu item) { events.add("won " + (item == null ? null : item.t0)); }
        public void m(zzezu item) { events.add("dropped " + item.t0); }
    }

    static class Response implements zzeew {
        boolean released;
        public void n() { released = true; }
    }

    // Ll hands out ranked items up to the cap, keeps the best response, and finishes once nothing better can come
    @Test
    public void bestRankedResponseWins() {
        zzezu a = new zzezu("a", false), b = new zzezu("b", false), c = new zzezu("c", false);
        Listener listener = new Listener();
        zzgbj future = new zzgbj();
        ll waterfall = new ll(new zzfag("req", Arrays.asList(a, b, c), 2), listener, future);
        assertSame(a, waterfall.a());
        assertSame(b, waterfall.a());
        assertNull("two in flight is the cap", waterfall.a());

        Response fromB = new Response(), fromA = new Response(), late = new Response();
        waterfall.c(fromB, b);
        assertFalse("a may still beat b", future.isDone());
        assertNull("c cannot beat b", waterfall.a());
        waterfall.c(fromA, a);
        assertSame(fromA, future.join());
        assertEquals(List.of("dropped b", "won a"), listener.events);
        waterfall.c(late, c);
        assertTrue("a response after the end is released", late.released);
    }

    // Failures free their slot and, with no response at all, fail the future with code 3; a worse response is dropped
    @Test
    public void failuresAndWorseResponses() {
        zzezu a = new zzezu("a", false), b = new zzezu("b", false);
        Listener listener = new Listener();
        zzgbj future = new zzgbj();
        ll waterfall = new ll(new zzfag("req", Arrays.asList(a, b), 1), listener, future);
        assertSame(a, waterfall.a());
        waterfall.b(new RuntimeException("timeout"), a);
        assertFalse(future.isDone());
        assertSame(b, waterfall.a());
        waterfall.b(new RuntimeException("no fill"), b);
        CompletionException failed = assertThrows(CompletionException.class, future::join);
        assertEquals("Error 3 for request req", failed.getCause().getMessage());
        assertEquals(List.of("won null"), listener.events);

        zzezu x0 = new zzezu("", false), x1 = new zzezu("", false), x2 = new zzezu("x2", false);
        listener.events.clear();
        future = new zzgbj();
        waterfall = new ll(new zzfag("req2", Arrays.asList(x0, x1, x2), 3), listener, future);
        waterfall.a();
        waterfall.a();
        waterfall.a();
        Response second = new Response();
        waterfall.c(second, x1);
        waterfall.c(new Response(), x2);
        assertEquals(List.of("dropped x2"), listener.events);
        waterfall.b(new RuntimeException(), x0);
        assertSame(second, future.join());
        assertEquals(List.of("dropped x2", "won "), listener.events);
    }

    // Items sharing a key never run together, and a v0 item runs alone
    @Test
    public void sharedKeysAndSoloItemsWait() {
        zzezu a1 = new zzezu("net", false), a2 = new zzezu("net", false), solo = new zzezu("s", true), d = new zzezu("d", false);
        ll waterfall = new ll(new zzfag("req", Arrays.asList(a1, a2, solo, d), 3), new Listener(), new zzgbj());
        assertSame(a1, waterfall.a());
        assertSame("a2 waits for a1's key", solo, waterfall.a());
        assertNull("nothing runs beside the solo item", waterfall.a());
        waterfall.b(new RuntimeException(), solo);
        assertSame(d, waterfall.a());
        waterfall.b(new RuntimeException(), a1);
        assertSame(a2, waterfall.a());

        zzezu p = new zzezu("p", false), head = new zzezu("h", true);
        waterfall = new ll(new zzfag("req", Arrays.asList(p, head), 3), new Listener(), new zzgbj());
        assertSame(p, waterfall.a());
        assertNull("a solo item at the head waits for the others to finish", waterfall.a());
        waterfall.b(new RuntimeException(), p);
        assertSame(head, waterfall.a());
    }

    // O00 unpacks its flags from the leading chars, 13 bits per char from 0xD800 up
    @Test
    public void packedFlags() {
        int[][] cases = {{'\u0003', 1, 1}, {'\u0006', 3, 1}, {'\u0004', 3, 0}, {'\u0000', 2, 0}};
        for (int[] c : cases) {
            o00 flags = new o00(null, String.valueOf((char) c[0]), new Object[0]);
            assertEquals(c[1], flags.c());
            assertEquals(c[2] == 1, flags.b());
        }
        o00 wide = new o00(null, "\uE006\u0001rest", new Object[0]); // 6 | 1 << 13
        assertEquals(3, wide.c());
        assertTrue(wide.b());
        o00 high = new o00(null, "\uE000\u0001", new Object[0]); // only bit 13 set
        assertEquals(2, high.c());
        assertFalse(high.b());
    }
}
