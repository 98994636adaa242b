// Stand-in for Meta Audience Network (an ad service, not to be had here). The stand-in sends no
// data, so the options change nothing.
package com.facebook.ads;

public class AdSettings {

    public static void setDataProcessingOptions(String[] dataProcessingOptions) {
    }
}
