/*
 * Wraps pausing a BaseAdView's state in a Runnable that holds only the view; a state error is
 * reported against the view's context instead of leaving run.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ErrorReporter;

/**
 * Calls view.state.pause(). An IllegalStateException is reported under "BaseAdView.pause" and not
 * rethrown.
 */
public final class PauseAdTask implements Runnable {

    public final BaseAdView view;

    public PauseAdTask(BaseAdView baseAdView) {
        this.view = baseAdView;
    }

    @Override
    public final void run() {
        try {
            view.state.pause();
        } catch (IllegalStateException e) {
            // The reporter is looked up only when the catch is reached, using the view's current
            // context.
            ErrorReporter.from(view.getContext()).report(e, "BaseAdView.pause");
        }
    }
}
