// Stand-in for the ads SDK: there is no ad service here. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: with no ad server, isLoaded() is always false and show()
 * shows nothing, so the screens go on as they would without an ad.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
