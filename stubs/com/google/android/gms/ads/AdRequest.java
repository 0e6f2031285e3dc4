// Stand-in for Google Mobile Ads' AdRequest.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest g() {
            return new AdRequest();
        }
    }
}
