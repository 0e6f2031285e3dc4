// Stand-in for the Mobile Ads internal crash reporter: keeps and logs each reported failure.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class zzbta {
    private static zzbta instance;
    private final List<Pair<String, Throwable>> reports = new ArrayList<>();

    private zzbta() {
    }

    public static synchronized zzbta c(Context context) {
        if (instance == null) {
            instance = new zzbta();
        }
        return instance;
    }

    public synchronized void a(Throwable error, String tag) {
        reports.add(new Pair<>(tag, error));
        Log.e("Ads", tag, error);
    }

    public synchronized List<Pair<String, Throwable>> getReports() {
        return new ArrayList<>(reports);
    }
}
