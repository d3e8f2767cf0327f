/*
 * The builder here sets nothing, unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdRequest, which is not served: a request with nothing to set.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** What BaseAdView's state loads: the request itself. */
    public AdRequest toLoadRequest() {
        return this;
    }
}
