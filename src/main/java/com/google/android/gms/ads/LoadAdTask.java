/*
 * Wraps a load of a BaseAdView's state in a Runnable that holds the view and the AdRequest given
 * at construction. The request becomes a load request only when the task runs, and an
 * IllegalStateException goes to the reporter instead of escaping run.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ErrorReporter;

/**
 * Calls view.state.load with the request's toLoadRequest() result. An IllegalStateException is
 * reported under "BaseAdView.loadAd" and not rethrown.
 */
public final class LoadAdTask implements Runnable {

    public final AdRequest request;
    public final BaseAdView view;

    public LoadAdTask(BaseAdView baseAdView, AdRequest adRequest) {
        this.view = baseAdView;
        this.request = adRequest;
    }

    @Override
    public final void run() {
        try {
            // toLoadRequest is also inside the try, but only an IllegalStateException from it or
            // from load is caught; any other exception propagates.
            view.state.load(request.toLoadRequest());
        } catch (IllegalStateException e) {
            ErrorReporter.from(view.getContext()).report(e, "BaseAdView.loadAd");
        }
    }
}
