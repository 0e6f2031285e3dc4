/*
 * Holds a zzgxv instance, an info string and an object array, and in the constructor decodes an
 * int flag word d from the leading chars of the string. b() and c() answer by testing single bits
 * of d.
 */
package com.google.android.gms.internal.ads;

final class o00 implements e00 {

    private final zzgxv a;
    private final String b;
    private final Object[] c;
    private final int d;

    @Override
    public final zzgxv a() {
        return this.a;
    }

    @Override
    public final boolean b() {
        return (this.d & 2) == 2;
    }

    @Override
    public final int c() {
        // Bit 1 is tested before bit 4, so d = 5 returns 1.
        if ((this.d & 1) != 0) {
            return 1;
        } else if ((this.d & 4) == 4) {
            return 3;
        } else {
            return 2;
        }
    }

    o00(zzgxv instance, String info, Object[] objects) {
        this.a = instance;
        this.b = info;
        this.c = objects;
        // The flags are packed into the leading chars, 13 bits per char at or above 0xD800
        int first = info.charAt(0);
        if (first < 55296) {
            this.d = first;
            return;
        }
        int value = first & 8191;
        int index = 1;
        int shift = 13;

        while (true) {
            int nextIndex = index + 1;
            int ch = info.charAt(index);
            if (ch >= 55296) {
                value |= (ch & 8191) << shift;
                shift += 13;
                index = nextIndex;
            } else {
                this.d = value | (ch << shift);
                return;
            }
        }
    }

    final String d() {
        return this.b;
    }

    final Object[] e() {
        return this.c;
    }
}
