package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view, which is not served and fetches no ads here: loadAd,
 * pause, destroy and resume run l0, m0, n0 and o0, which act on the banner's state f.
 */
public abstract class BaseAdView extends TextView {

    public final BannerState f = new BannerState(this);

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        new l0(this, adRequest).run();
    }

    public void pause() {
        new m0(this).run();
    }

    public void destroy() {
        new n0(this).run();
    }

    public void resume() {
        new o0(this).run();
    }
}
