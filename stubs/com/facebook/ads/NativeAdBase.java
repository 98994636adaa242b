// Stand-in for Meta Audience Network (an ad service, not to be had here).
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        ALL
    }
}
