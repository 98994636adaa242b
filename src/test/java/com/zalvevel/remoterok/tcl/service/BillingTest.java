/*
 * Tests AdsService's purchase handling against the stub BillingClient, which answers synchronously
 * and holds only the purchases a test hands in. Each purchase carries the same fixed signature,
 * which securityRejectsBadSignaturesAndKeys shows does not verify against the app's key. So these
 * tests cover refusals, pending and unknown states and the premium flag, never an accepted
 * purchase.
 */
package com.zalvevel.remoterok.tcl.service;

import static com.zalvevel.remoterok.tcl.Launcher.clickPositive;
import static com.zalvevel.remoterok.tcl.Launcher.dialogTitle;
import static com.zalvevel.remoterok.tcl.Launcher.idle;
import static com.zalvevel.remoterok.tcl.Launcher.isPremium;
import static com.zalvevel.remoterok.tcl.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalvevel.remoterok.tcl.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The app's own public key, from AdsService. */
    private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuWS3rJJMmU38B0SELywjvKN/lZ6OoOb8RcF6Sx0TO6ci1hpQVWqYVV6Z0X24BPyXLLdtFi2it86yWR90EOUcAUfeSX41UL/tsP/1AmFU3Ss3eeINgMcQ8QcxGXOR662dwzbxb4Aa8RA3BeRrp03sUw49EvahacQk3EEivrudBZxdtxjCaOHK722ATcmNqFss9aQEnWqD9RESTVGkUHlsjw2X9JtxJEznwcZRZZkVtE0v0dD4kadPIWW6+N80+a1o5K9zXWoJXlp2+MT2ZvnMvzZTbe31fpM+jpfcBmZO4TlAM6qj8SaKADjL3c7szr00QVkCbRhL94JmhGo++r4W0QIDAQAB";

    private static Purchase purchase(int purchaseState) throws Exception {
        // The JSON purchaseState comes from the caller; the tests below expect 4 to be reported as
        // pending and 7 as unknown.
        return new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");
    }

    private static void goAhead(MainActivity activity) {
        // removeAds never reads its View, so null is accepted.
        activity.removeAds(null);
        idle();
        // Answers the premium dialog that removeAds opened.
        clickPositive();
    }

    @After
    public void storeHoldsNothing() {
        // Purchases are static in the stub, so without this reset one test's purchases would reach
        // the next test.
        BillingClient.setPurchasesForTest();
    }

    @Test
    public void restoreWithoutPurchaseClearsThePremiumFlag() {
        // Marks the user premium before launch; the restore at start finds no purchase and clears
        // the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences(AdsService.PREF_FILE, 0).edit()
                .putBoolean(AdsService.IN_APP_PURCHASE_MADE, true).commit();
        launch(0);
        assertFalse(isPremium());
    }

    @Test
    public void fifthLaunchOffersPremiumAndGoAheadEndsUnpaid() {
        MainActivity activity = launch(4);
        assertEquals("Remove ads", dialogTitle());

        // The first "Go ahead" only connects to billing
        clickPositive();
        // No BillingClient log yet shows that launchBillingFlow was not reached on the first
        // answer.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());
        // The second answer launches the flow, which the empty stub ends as USER_CANCELED, leaving
        // the flag unset.
        goAhead(activity);
        assertEquals("launchBillingFlow: no store, unpaid", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertFalse(isPremium());
    }

    @Test
    public void purchaseWithInvalidSignatureIsRefused() throws Exception {
        // Handed in before launch, so the restore at start reads this purchase and refuses it for
        // its signature.
        BillingClient.setPurchasesForTest(purchase(0));
        launch(0);
        assertTrue(ShadowToast.showedToast("Error : Invalid Purchase"));
        assertFalse(isPremium());
    }

    @Test
    public void pendingAndUnknownPurchasesAreReported() throws Exception {
        MainActivity activity = launch(0);
        // Handed in after launch, so the restore saw nothing, and both purchases reach the app
        // through launchBillingFlow.
        BillingClient.setPurchasesForTest(purchase(4), purchase(7));
        // As in the fifth-launch test, the first answer only connects and the second launches the
        // flow.
        goAhead(activity);
        goAhead(activity);
        assertTrue(ShadowToast.showedToast("Purchase is Pending. Please complete Transaction"));
        assertTrue(ShadowToast.showedToast("Purchase Status Unknown"));
        assertFalse(isPremium());
    }

    @Test
    public void securityRejectsBadSignaturesAndKeys() throws Exception {
        assertFalse(Security.verifyPurchase(KEY, "{\"productId\":\"remove_ads\"}", "c2lnbmF0dXJl"));
        // An empty signature is rejected by the emptiness check before the key is read.
        assertFalse(Security.verifyPurchase(KEY, "{\"productId\":\"remove_ads\"}", ""));
        // A string that is no X.509 key throws instead of returning false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", "data", "c2lnbmF0dXJl"));
    }
}
