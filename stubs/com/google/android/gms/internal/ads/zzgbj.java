// Stand-in for a Mobile Ads internal settable future: e() sets its value, f() its failure.
package com.google.android.gms.internal.ads;

import java.util.concurrent.CompletableFuture;

public class zzgbj extends CompletableFuture<Object> {
    public boolean e(Object value) {
        return complete(value);
    }

    public boolean f(Throwable error) {
        return completeExceptionally(error);
    }
}
