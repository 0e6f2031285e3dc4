// Stand-in for Mobile Ads internal request data: b.a the ranked items, b.b.r the in-flight cap.
package com.google.android.gms.internal.ads;

import java.util.List;

public class zzfag {
    public final Items b;
    final String id;

    public zzfag(String id, List a, int r) {
        this.id = id;
        this.b = new Items(a, new Limits(r));
    }

    public static final class Items {
        public final List a;
        public final Limits b;

        Items(List a, Limits b) {
            this.a = a;
            this.b = b;
        }
    }

    public static final class Limits {
        public final int r;

        Limits(int r) {
            this.r = r;
        }
    }
}
