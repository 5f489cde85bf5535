/*
 * Plain holder for an ad unit ID, an ad size and an ad listener. The one-argument constructor sets
 * only the ID, so size and listener stay null until their setters are called, and the no-argument
 * constructor leaves all three null.
 */
package com.alralor.appbuilder.android.model;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class DFPAd {
    private AdListener listener;
    private AdSize adSize;
    private String adUnitId;

    public DFPAd(){
    }

    public DFPAd(String adUnitId){
        this.adUnitId = adUnitId;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
