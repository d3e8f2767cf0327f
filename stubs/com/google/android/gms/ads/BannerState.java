/*
 * Loading fetches nothing here, unlike the SDK: it only sets a flag and shows the text "Ad".
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner state: loaded, paused or destroyed. A loaded banner shows the
 * placeholder word "Ad"; a destroyed one refuses every call but destroy.
 */
public class BannerState {

    public boolean loaded;
    public boolean paused;
    public boolean destroyed;
    private final BaseAdView view;

    BannerState(BaseAdView view) {
        this.view = view;
    }

    void load(AdRequest adRequest) {
        checkNotDestroyed();
        loaded = true;
        view.setText("Ad");
    }

    void pause() {
        checkNotDestroyed();
        paused = true;
    }

    void resume() {
        checkNotDestroyed();
        paused = false;
    }

    void destroy() {
        destroyed = true;
        view.setText("");
    }

    private void checkNotDestroyed() {
        if (destroyed) {
            throw new IllegalStateException("The ad view is destroyed.");
        }
    }
}
