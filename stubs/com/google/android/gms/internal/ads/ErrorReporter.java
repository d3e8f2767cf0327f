package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's error reporter, which is not served: logs an error under the name of
 * the call that raised it.
 */
public class ErrorReporter {

    public static ErrorReporter from(Context context) {
        return new ErrorReporter();
    }

    public void report(Throwable error, String name) {
        Log.w("Ads", name, error);
    }
}
