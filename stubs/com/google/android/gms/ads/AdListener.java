// Stand-in for the ads SDK: there is no ad service here. Only the members the app calls.
package com.google.android.gms.ads;

/**
 * Callbacks of an interstitial ad. The stand-in never loads an ad, so none of them is called.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
