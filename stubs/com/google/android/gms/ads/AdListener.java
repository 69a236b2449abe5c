// Stand-in for Google Mobile Ads' AdListener: an ad service's plain stand-in that never has an ad
// loaded, written for this project; not the library's code.
package com.google.android.gms.ads;

/**
 * Ad events; subclasses override what they need. As no ad is ever shown, none is called.
 */
public abstract class AdListener {
    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
