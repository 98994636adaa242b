// Stand-in for Meta Audience Network (an ad service, not to be had here): a full-screen ad that
// loads while the device is online and, when shown, is logged and closed at once.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        AudienceNetworkAds.load(context, () -> loaded = true, () -> loaded = false);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        loaded = false;
        // Only logs, and no full-screen ad appears, unlike Audience Network.
        Log.i(AudienceNetworkAds.TAG, "InterstitialAd shown: " + placementId);
    }
}
