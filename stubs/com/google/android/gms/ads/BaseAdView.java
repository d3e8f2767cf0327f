/*
 * This view is a TextView, where the SDK's is a ViewGroup, and loadAd fetches no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view, which is not served and fetches no ads here: loadAd,
 * pause, destroy and resume run LoadAdTask, PauseAdTask, DestroyAdTask and ResumeAdTask, which
 * act on the banner's state.
 */
public abstract class BaseAdView extends TextView {

    public final BannerState state = new BannerState(this);

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        new LoadAdTask(this, adRequest).run();
    }

    public void pause() {
        new PauseAdTask(this).run();
    }

    public void destroy() {
        new DestroyAdTask(this).run();
    }

    public void resume() {
        new ResumeAdTask(this).run();
    }
}
