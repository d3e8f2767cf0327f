/*
 * Wraps resuming a BaseAdView's state in a Runnable that holds only the view; a state error is
 * reported against the view's context instead of leaving run.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ErrorReporter;

/**
 * Calls view.state.resume(). An IllegalStateException is reported under "BaseAdView.resume" and not
 * rethrown.
 */
public final class ResumeAdTask implements Runnable {

    public final BaseAdView view;

    public ResumeAdTask(BaseAdView baseAdView) {
        this.view = baseAdView;
    }

    @Override
    public final void run() {
        try {
            // Nothing here checks that a pause came first; the call goes straight to the state.
            view.state.resume();
        } catch (IllegalStateException e) {
            ErrorReporter.from(view.getContext()).report(e, "BaseAdView.resume");
        }
    }
}
