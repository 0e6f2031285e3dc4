// Stand-in for a Mobile Ads internal interface, as o00 implements it.
package com.google.android.gms.internal.ads;

interface e00 {
    zzgxv a();

    boolean b();

    int c();
}
