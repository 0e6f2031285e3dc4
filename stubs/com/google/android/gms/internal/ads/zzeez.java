// Stand-in for a Mobile Ads internal error with a code and a request id.
package com.google.android.gms.internal.ads;

public class zzeez extends Exception {
    public zzeez(int code, String requestId) {
        super("Error " + code + " for request " + requestId);
    }
}
