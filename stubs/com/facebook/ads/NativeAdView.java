// Stand-in for Meta Audience Network (an ad service, not to be had here): draws the placeholder
// native ad in the given colours.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {

    public static View render(Context context, NativeAd ad, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(attributes.backgroundColor);
        TextView title = new TextView(context);
        title.setText("Audience Network ad");
        title.setTextColor(attributes.titleTextColor);
        TextView description = new TextView(context);
        // Shows the placement id as fixed text, not the loaded ad's content as Audience Network
        // does.
        description.setText("Placeholder native ad " + ad.placementId);
        description.setTextColor(attributes.descriptionTextColor);
        Button button = new Button(context);
        button.setText("Learn more");
        button.setBackgroundColor(attributes.buttonColor);
        button.setTextColor(attributes.buttonTextColor);
        view.addView(title);
        view.addView(description);
        view.addView(button);
        return view;
    }
}
