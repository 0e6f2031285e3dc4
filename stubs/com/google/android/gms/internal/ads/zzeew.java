// Stand-in for a Mobile Ads internal response: n() releases one that is not kept.
package com.google.android.gms.internal.ads;

public interface zzeew {
    void n();
}
