package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's error reporter, which is not served: logs an error under the name of
 * the call that raised it.
 */
public class mf0 {

    public static mf0 c(Context context) {
        return new mf0();
    }

    public void a(Throwable error, String name) {
        Log.w("Ads", name, error);
    }
}
