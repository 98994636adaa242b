// Stand-in for Meta Audience Network (an ad service, not to be had here): a placeholder native ad
// that loads while the device is online. It is its own load config.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    private final Context context;
    final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public NativeAd buildLoadAdConfig() {
        return this;
    }

    public NativeAd withAdListener(NativeAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The flag is ignored and no media is downloaded, so onMediaDownloaded never fires here.
     */
    public NativeAd withMediaCacheFlag(MediaCacheFlag flag) {
        return this;
    }

    public NativeAd build() {
        return this;
    }

    public void loadAd(NativeAd config) {
        AudienceNetworkAds.load(context, () -> listener.onAdLoaded(this),
                () -> listener.onError(this, new AdError()));
    }
}
