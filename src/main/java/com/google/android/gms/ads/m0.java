package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.mf0;

/**
 * Calls f.q(). An IllegalStateException is reported under "BaseAdView.pause" and not rethrown.
 */
public final class m0 implements Runnable {

    public final BaseAdView f;

    public m0(BaseAdView baseAdView) {
        this.f = baseAdView;
    }

    @Override
    public final void run() {
        BaseAdView baseAdView = this.f;
        try {
            baseAdView.f.q();
        } catch (IllegalStateException e) {
            mf0.c(baseAdView.getContext()).a(e, "BaseAdView.pause");
        }
    }
}
