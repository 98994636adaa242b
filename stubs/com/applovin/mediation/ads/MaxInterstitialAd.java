// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here): a full-screen ad that
// loads while the device is online and, when shown, is logged and closed at once.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {

    private final String adUnitId;
    private final Context context;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.load(context, () -> {
            ad = new MaxAd();
            listener.onAdLoaded(ad);
        }, () -> listener.onAdLoadFailed(adUnitId, new MaxError("no network")));
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        Log.i(AppLovinSdk.TAG, getClass().getSimpleName() + " shown: " + adUnitId);
        // Displayed and hidden fire back to back on the caller's thread, unlike AppLovin MAX,
        // where hidden comes only when the user closes the ad.
        listener.onAdDisplayed(shown);
        listener.onAdHidden(shown);
    }
}
