package com.zalvevel.remoterok.tcl;

import static com.zalvevel.remoterok.tcl.Launcher.idle;
import static com.zalvevel.remoterok.tcl.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevel.remoterok.tcl.service.AdsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static List<String> shownAds() {
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.contains(" shown: "))
                .collect(Collectors.toList());
    }

    private static void tap(MainActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.tap_button).performClick();
            idle();
        }
    }

    @Test
    public void startCountsTheLaunchAndShowsTheActiveNativeBrand() {
        MainActivity activity = launch(0);

        assertEquals(1, Launcher.prefs().getInt(AdsService.KEY_NUMBER_LAUNCHES, 0));
        for (int container : new int[]{R.id.native_ad_container, R.id.native_ad_container_setting}) {
            ViewGroup facebook = activity.findViewById(container);
            assertEquals(View.VISIBLE, facebook.getVisibility());
            assertEquals(1, facebook.getChildCount());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.applovin_ad_view_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.applovin_ad_view_container_setting).getVisibility());
    }

    @Test
    public void everyFourthTapShowsTheNextActiveBrandsInterstitial() {
        MainActivity activity = launch(0);

        tap(activity, 3);
        assertTrue(shownAds().isEmpty());
        tap(activity, 1);
        assertEquals(List.of("InterstitialAd shown: FB_INTERSTITIAL_ID"), shownAds());
        tap(activity, 4);
        assertEquals(List.of("InterstitialAd shown: FB_INTERSTITIAL_ID",
                "MaxInterstitialAd shown: APPLOVIN_INTERSTITIAL_ID"), shownAds());
    }

    @Test
    public void offlineNoAdShowsAndTheFailedNativeBrandFallsBackToThePassiveOne() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch(0);

        tap(activity, 8);
        assertTrue(shownAds().isEmpty());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        // Audience Network failed, so AppLovin, the passive native brand, was tried for both screens
        assertEquals(2, ShadowLog.getLogsForTag("onNativeFail").size());
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppReturnsToTheForeground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(shownAds().contains("MaxAppOpenAd shown: APPLOVIN_APP_OPEN_ID"));

        controller.pause().stop();
        controller.restart().resume();
        idle();
        assertEquals(List.of("MaxAppOpenAd shown: APPLOVIN_APP_OPEN_ID"), shownAds());
    }
}
