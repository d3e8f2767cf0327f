/*
 * Wraps destroying a BaseAdView's state in a Runnable that keeps only the view, so the work can be
 * handed off and run later; failures of that one kind go to the reporter, not to whatever runs the
 * task.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.ErrorReporter;

/**
 * Calls view.state.destroy(). An IllegalStateException is reported under "BaseAdView.destroy" and
 * not rethrown.
 */
public final class DestroyAdTask implements Runnable {

    public final BaseAdView view;

    public DestroyAdTask(BaseAdView baseAdView) {
        this.view = baseAdView;
    }

    @Override
    public final void run() {
        try {
            view.state.destroy();
        } catch (IllegalStateException e) {
            // The reporter is looked up from the view's own context, and only when a failure
            // actually happens.
            ErrorReporter.from(view.getContext()).report(e, "BaseAdView.destroy");
        }
    }
}
