/*
 * Tests the rating prompt: launch 3 asks "Do you like our app?", and answering yes starts Play's
 * in-app review flow and marks the app rated. A rated user gets no dialog, and the
 * RATED_IN_GOOGLE_RATING counter rises until it reaches 3. The review manager inside the live
 * AdsService is swapped for a counting subclass of the library's FakeReviewManager. launchAppStore
 * is checked on its own, both with a store activity and with none.
 */
package com.zalvevel.remoterok.tcl.service;

import static com.zalvevel.remoterok.tcl.Launcher.clickPositive;
import static com.zalvevel.remoterok.tcl.Launcher.dialogTitle;
import static com.zalvevel.remoterok.tcl.Launcher.launch;
import static com.zalvevel.remoterok.tcl.Launcher.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;
import com.zalvevel.remoterok.tcl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** The library's fake review manager, counting the review flows asked for. */
    private static class CountingReviewManager extends FakeReviewManager {
        /**
         * Counts calls only; the fake's own task still completes each flow.
         */
        int requests;

        CountingReviewManager(Context context) {
            super(context);
        }

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            requests++;
            return super.requestReviewFlow();
        }
    }

    @Test
    public void thirdLaunchAsksToRateAndYesStartsTheReviewFlow() throws Exception {
        MainActivity activity = launch(2);
        assertEquals("Do you like our app?", dialogTitle());
        // adsService is private in MainActivity, so reflection reaches it. The swap must happen
        // before the dialog is answered, since answering starts the review flow.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("adsService");
        field.setAccessible(true);
        CountingReviewManager manager = new CountingReviewManager(activity);
        ((AdsService) field.get(activity)).manager = manager;

        clickPositive();
        assertEquals(1, manager.requests);
        // is_rated is written on yes, in the default preferences that prefs reads.
        assertTrue(prefs().getBoolean("is_rated", false));
    }

    @Test
    public void onceRatedTheReviewFlowIsAskedAtMostThreeTimes() {
        // Starts as already rated with the counter at 2, one below the limit the assertions show.
        prefs().edit().putBoolean("is_rated", true).putInt(AdsService.RATED_IN_GOOGLE_RATING, 2).commit();
        launch(2);
        assertNull(dialogTitle());
        assertEquals(3, prefs().getInt(AdsService.RATED_IN_GOOGLE_RATING, 0));
        // The preferences carry over from the first launch, so the counter is already 3 and stays
        // there.
        launch(5);
        assertEquals(3, prefs().getInt(AdsService.RATED_IN_GOOGLE_RATING, 0));
    }

    @Test
    public void launchAppStoreOpensTheStorePageOrToastsWithoutOne() {
        Application application = RuntimeEnvironment.getApplication();
        AdsService.launchAppStore(application, "com.example");
        // Robolectric records started activities, so the market link can be read back without a
        // store app.
        assertEquals("market://details?id=com.example",
                shadowOf(application).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an intent with no matching activity throw, which
        // launchAppStore turns into this toast.
        shadowOf(application).checkActivities(true);
        AdsService.launchAppStore(application, "com.example");
        assertTrue(ShadowToast.showedToast("Google play app not found!"));
    }
}
