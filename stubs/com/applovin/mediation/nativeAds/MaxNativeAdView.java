// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here): a placeholder native ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {

    private final LinearLayout column;
    private final TextView title;
    private final TextView advertiser;
    private final TextView body;
    private final ImageView icon;
    private final FrameLayout iconContent;
    private final FrameLayout main;
    private final Button callToAction;

    /**
     * Fills its views with fixed placeholder text at once, unlike AppLovin MAX, which fills them
     * from the loaded ad.
     */
    public MaxNativeAdView(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        title = add(new TextView(context), "AppLovin ad", 0);
        advertiser = add(new TextView(context), "Advertiser", 0);
        body = add(new TextView(context), "Placeholder native ad", 0);
        icon = add(new ImageView(context), null, 48);
        iconContent = add(new FrameLayout(context), null, 48);
        main = add(new FrameLayout(context), null, 200);
        callToAction = add(new Button(context), "Install", 0);
        callToAction.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
    }

    private <T extends View> T add(T view, String text, int height) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        column.addView(view, LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.WRAP_CONTENT);
        return view;
    }

    public TextView getTitleTextView() {
        return title;
    }

    public TextView getBodyTextView() {
        return body;
    }

    public TextView getAdvertiserTextView() {
        return advertiser;
    }

    public ImageView getIconImageView() {
        return icon;
    }

    public FrameLayout getIconContentView() {
        return iconContent;
    }

    public Button getCallToActionButton() {
        return callToAction;
    }

    public FrameLayout getMainView() {
        return main;
    }
}
