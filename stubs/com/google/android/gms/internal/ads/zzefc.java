// Stand-in for a Mobile Ads internal helper: d() gives a request's id.
package com.google.android.gms.internal.ads;

public final class zzefc {
    private zzefc() {
    }

    public static String d(zzfag data) {
        return data.id;
    }
}
