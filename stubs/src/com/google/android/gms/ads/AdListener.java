// Stand-in for Google Mobile Ads' AdListener (not served by any registry): the callbacks a
// PublisherAdView reports to; both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
