package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.mf0;

/**
 * Calls f.p with the request's a() result. An IllegalStateException is reported under
 * "BaseAdView.loadAd" and not rethrown.
 */
public final class l0 implements Runnable {

    public final AdRequest g;
    public final BaseAdView f;

    public l0(BaseAdView baseAdView, AdRequest adRequest) {
        this.f = baseAdView;
        this.g = adRequest;
    }

    @Override
    public final void run() {
        BaseAdView baseAdView = this.f;
        AdRequest adRequest = this.g;
        try {
            baseAdView.f.p(adRequest.a());
        } catch (IllegalStateException e) {
            mf0.c(baseAdView.getContext()).a(e, "BaseAdView.loadAd");
        }
    }
}
