// Stand-in for Google Mobile Ads' AdView: an ad service's plain stand-in that never has an ad
// loaded, written for this project; not the library's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view usable in layouts; loadAd shows nothing.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing; no ad is ever loaded. */
    public void loadAd(AdRequest request) {
    }
}
