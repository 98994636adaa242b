// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here): loads a placeholder
// native ad view while the device is online.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.load(context, () -> listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd()),
                () -> listener.onNativeAdLoadFailed(adUnitId, new MaxError("no network")));
    }

    public void destroy(MaxAd ad) {
        // The placeholder ad holds nothing to free.
    }
}
