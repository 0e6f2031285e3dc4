// Stand-in for a Mobile Ads internal type that o00 holds.
package com.google.android.gms.internal.ads;

public interface zzgxv {
}
