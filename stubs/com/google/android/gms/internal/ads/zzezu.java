// Stand-in for a Mobile Ads internal waterfall item: t0 its key, v0 whether it runs alone.
package com.google.android.gms.internal.ads;

public class zzezu {
    public final String t0;
    public final boolean v0;

    public zzezu(String t0, boolean v0) {
        this.t0 = t0;
        this.v0 = v0;
    }
}
