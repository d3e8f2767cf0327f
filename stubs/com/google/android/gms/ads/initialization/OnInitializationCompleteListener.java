package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad SDK's listener, which is not served: told when MobileAds.initialize is done.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
