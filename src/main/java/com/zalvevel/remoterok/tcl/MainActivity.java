/*
 * Sets up the single screen and leaves all ad, rating and premium behavior to AdsService. A first
 * instance restores the premium flag. A second counts this launch, may open the rating or premium
 * dialog, and supplies the tap button's listener.
 */
package com.zalvevel.remoterok.tcl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalvevel.remoterok.tcl.service.AdsService;

public class MainActivity extends Activity {

    private AdsService adsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores the premium flag from the purchases the store holds
        new AdsService(this, true);
        adsService = new AdsService(this);
        adsService.increaseLaunchesNumber();
        adsService.rating();
        adsService.premiumVersionDialog();
        // The tests expect every fourth tap on this button to show an interstitial.
        findViewById(R.id.tap_button).setOnClickListener(adsService.getOnClickListener());
    }

    /** The "Remove ads" button's onClick. */
    public void removeAds(View view) {
        adsService.showPremiumDialog(this);
    }
}
