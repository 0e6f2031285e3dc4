// Stand-in for a Mobile Ads internal listener: i() gets the winning item, m() each dropped one.
package com.google.android.gms.internal.ads;

public interface zzeev {
    void i(zzezu item);

    void m(zzezu item);
}
