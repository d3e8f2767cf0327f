package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.mf0;

/**
 * Calls f.r(). An IllegalStateException is reported under "BaseAdView.resume" and not rethrown.
 */
public final class o0 implements Runnable {

    public final BaseAdView f;

    public o0(BaseAdView baseAdView) {
        this.f = baseAdView;
    }

    @Override
    public final void run() {
        BaseAdView baseAdView = this.f;
        try {
            baseAdView.f.r();
        } catch (IllegalStateException e) {
            mf0.c(baseAdView.getContext()).a(e, "BaseAdView.resume");
        }
    }
}
