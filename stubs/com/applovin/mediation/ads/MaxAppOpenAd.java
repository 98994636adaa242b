// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here): an app-open ad, which
// loads and shows as the interstitial stand-in does.
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends MaxInterstitialAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }
}
