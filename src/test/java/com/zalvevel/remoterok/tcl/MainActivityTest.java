/*
 * Runs MainActivity in Robolectric and checks ad behavior by which containers are visible and what
 * the ad SDKs log. Going offline through the ConnectivityManager shadow stops every ad in these
 * tests. Two tests step the main looper one task at a time to control exactly when the network
 * comes back or to bound a retry loop.
 */
package com.zalvevel.remoterok.tcl;

import static com.zalvevel.remoterok.tcl.Launcher.idle;
import static com.zalvevel.remoterok.tcl.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.facebook.ads.AudienceNetworkAds;
import com.zalvevel.remoterok.tcl.service.AdsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static List<String> shownAds() {
        // Reads the whole log since the test began, in order, so assertions compare the full
        // sequence of ads shown in one test.
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg.contains(" shown: "))
                .collect(Collectors.toList());
    }

    private static void tap(MainActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(R.id.tap_button).performClick();
            // Idling after each click lets an interstitial posted by that tap show before the next
            // tap.
            idle();
        }
    }

    @Test
    public void startCountsTheLaunchAndShowsTheActiveNativeBrand() {
        MainActivity activity = launch(0);

        assertEquals(1, Launcher.prefs().getInt(AdsService.KEY_NUMBER_LAUNCHES, 0));
        // Both the main and the settings native containers must hold one ad from the active native
        // brand, while both AppLovin containers stay gone.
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
        // Tap 4 shows FACEBOOK_ADS (order 1) and tap 8 the next brand in the ring, APPLOVIN_ADS
        // (order 2), as AdsBrand.getNextToShow orders them.
        tap(activity, 1);
        assertEquals(List.of("InterstitialAd shown: FB_INTERSTITIAL_ID"), shownAds());
        tap(activity, 4);
        assertEquals(List.of("InterstitialAd shown: FB_INTERSTITIAL_ID",
                "MaxInterstitialAd shown: APPLOVIN_INTERSTITIAL_ID"), shownAds());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void offlineNoAdShows() {
        // Setting no active network before launch makes the device look offline from the start.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = launch(0);

        tap(activity, 8);
        assertTrue(shownAds().isEmpty());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
    }

    @Test
    public void aFailedNativeLoadRetriesWithThePassiveBrand() {
        // Saved so that the same network can be restored after the offline start.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Only created, not started, so the native loads fail offline before the rest of the
        // lifecycle runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Audience Network starts and its native loads fail offline; then the network comes back
        while (!AudienceNetworkAds.isInitialized(controller.get())) {
            // Stepping one task at a time stops right at initialization, so the network returns
            // before the retry with the passive brand runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Completes the lifecycle that setup would otherwise run in one call.
        MainActivity activity = controller.start().resume().visible().get();
        idle();

        // The retry filled both AppLovin containers with its native view and hid the Facebook one.
        for (int container : new int[]{R.id.applovin_ad_view_container, R.id.applovin_ad_view_container_setting}) {
            ViewGroup appLovin = activity.findViewById(container);
            assertEquals(View.VISIBLE, appLovin.getVisibility());
            assertTrue(appLovin.getChildAt(0) instanceof MaxNativeAdView);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
    }

    @Test
    public void aNativeLoadThatKeepsFailingStopsRetryingWhenNoBrandCanTakeOver() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // The activity stays offline for the whole test, so every native load fails.
        Robolectric.buildActivity(MainActivity.class).create();
        // The AppLovin native brand is switched off, as remote config can, so no passive brand is left
        Class<?> nativeBrands = Class.forName(AdsService.class.getName() + "$NativeAdsBrand");
        Field appLovin = nativeBrands.getDeclaredField("APPLOVIN_ADS");
        Method setStatus = nativeBrands.getMethod("setStatus", String.class);
        appLovin.setAccessible(true);
        setStatus.setAccessible(true);
        setStatus.invoke(appLovin.get(null), AdsService.AdsStatus.INACTIVE.name());

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Capped at 200 tasks: loads that retried forever would keep the looper busy, and the loop
        // then ends with the assertion failing instead of hanging the test.
        for (int task = 0; task < 200 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    @Test
    public void theAppOpenAdShowsWhenTheAppReturnsToTheForeground() {
        // setup runs create through resume, so the launch starts one activity, and no app-open ad
        // is expected then.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(shownAds().contains("MaxAppOpenAd shown: APPLOVIN_APP_OPEN_ID"));

        // Stopping the only activity drops the started count to zero, which marks the app as in
        // the background; the restart then shows the preloaded ad.
        controller.pause().stop();
        controller.restart().resume();
        idle();
        // The list holds only this entry, so nothing else logged as shown appeared during the
        // test.
        assertEquals(List.of("MaxAppOpenAd shown: APPLOVIN_APP_OPEN_ID"), shownAds());
    }
}
