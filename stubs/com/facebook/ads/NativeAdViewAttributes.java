// Stand-in for Meta Audience Network (an ad service, not to be had here): the colours a rendered
// native ad takes.
package com.facebook.ads;

public class NativeAdViewAttributes {

    int backgroundColor;
    int titleTextColor;
    int descriptionTextColor;
    int buttonColor;
    int buttonTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }
}
