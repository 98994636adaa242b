/*
 * Counts started activities through lifecycle callbacks registered on the Application, to tell
 * when the whole app goes to the background. On the next start after that, it shows one preloaded
 * app-open ad. The same object listens to the ad, so after a hide or a failed display it loads the
 * next one and keeps an ad ready. The premium flag is read from AdsService's preference file on
 * every return, so a purchase stops these ads without rebuilding this object.
 */
package com.zalvevel.remoterok.tcl.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalvevel.remoterok.tcl.R;

/**
 * Shows an AppLovin app-open ad when the app comes back to the foreground, if remote config
 * active_app_open_ads is on and the user is not premium.
 */
public class TclAppOpenManager implements Application.ActivityLifecycleCallbacks, MaxAdListener {

    /**
     * Must be the Application itself: the constructor casts it and registers on it, and a plain
     * Activity would make that cast throw.
     */
    private final Context context;
    private final MaxAppOpenAd appOpenAd;
    /**
     * Created from the SDK callback while the launching activity is on screen, so that one counts.
     */
    private int startedActivities = 1;
    /**
     * Set only when the count drops to zero, and Android starts the next activity before stopping
     * the last. So moving between the app's own screens never counts as leaving.
     */
    private boolean inBackground;

    public TclAppOpenManager(Context context) {
        this.context = context;
        ((Application) context).registerActivityLifecycleCallbacks(this);
        appOpenAd = new MaxAppOpenAd(context.getString(R.string.applovin_app_open_ad_id), context);
        appOpenAd.setListener(this);
        // The first load starts at once so an ad can be ready for the first return; the launch
        // itself shows none, as MainActivityTest expects.
        appOpenAd.loadAd();
    }

    private void showAdIfReady() {
        boolean isPremium = context.getSharedPreferences(AdsService.PREF_FILE, Context.MODE_PRIVATE)
                .getBoolean(AdsService.IN_APP_PURCHASE_MADE, false);
        // Checked before isReady, so for a premium user or with the flag off, this neither shows
        // nor reloads an ad.
        if (isPremium || !FirebaseRemoteConfig.getInstance().getBoolean("active_app_open_ads")) {
            return;
        }
        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        } else {
            // The last load failed: try again for the next time
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counted before the check so starts and stops stay balanced even when no ad is shown.
        startedActivities++;
        if (inBackground) {
            inBackground = false;
            showAdIfReady();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamping at zero keeps surplus stops from leaving a negative count that later starts
        // would first have to climb out of.
        if (--startedActivities <= 0) {
            startedActivities = 0;
            inBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display leaves no ad ready, so a new load begins for the next return.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Load the next ad for the next return to the app
        appOpenAd.loadAd();
    }
}
