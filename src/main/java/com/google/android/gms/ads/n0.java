package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.mf0;

/**
 * Calls f.n(). An IllegalStateException is reported under "BaseAdView.destroy" and not rethrown.
 */
public final class n0 implements Runnable {

    public final BaseAdView f;

    public n0(BaseAdView baseAdView) {
        this.f = baseAdView;
    }

    @Override
    public final void run() {
        BaseAdView baseAdView = this.f;
        try {
            baseAdView.f.n();
        } catch (IllegalStateException e) {
            mf0.c(baseAdView.getContext()).a(e, "BaseAdView.destroy");
        }
    }
}
