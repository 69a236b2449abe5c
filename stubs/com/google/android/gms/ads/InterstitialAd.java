// Stand-in for Google Mobile Ads' InterstitialAd: an ad service's plain stand-in that never has an
// ad loaded, written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: isLoaded() is always false and show() does nothing, so
 * callers always take their "no ad" branch.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing; no ad is ever loaded. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Always false: the stand-in never has an ad. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, as nothing is loaded. */
    public void show() {
    }
}
