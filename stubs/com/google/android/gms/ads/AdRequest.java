// Stand-in for Google Mobile Ads' AdRequest: an ad service's plain stand-in that never has an ad
// loaded, written for this project; not the library's code.
package com.google.android.gms.ads;

/**
 * An ad request carrying nothing; made with {@link Builder#build()}.
 */
public class AdRequest {
    private AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
