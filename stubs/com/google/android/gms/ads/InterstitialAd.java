/* Stand-in for the ads SDK (ad services are not rebuilt): an interstitial that never loads, so none shows. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
