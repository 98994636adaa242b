/*
 * Runs a single in-app "remove ads" purchase through Google Play Billing, serves interstitial and
 * native ads from Facebook Audience Network and AppLovin MAX, reads tuning values from Firebase
 * Remote Config, and times rating and premium prompts. The full constructor reads config, starts
 * both ad SDKs and creates the review manager; the billing-only constructor just connects billing.
 * The premium flag lives in the "MyPref" preferences file, and interstitial display and
 * initNativeAds return early while it is set. Remote config values go into fields and into the
 * brand enums' order and status, which pick the network for each ad. Ads, billing flow, review and
 * recreate cast the stored Context to Activity.
 */
package com.zalvevel.remoterok.tcl.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.utils.Logger;
import com.zalvevel.remoterok.tcl.R;
import com.zalvevel.remoterok.tcl.utils.TCLDialogUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsService {

    /**
     * Key in the "MyPref" file for the premium flag; makePremiumVersion writes true,
     * revertPremiumVersion writes false, and isPremiumVersion reads it with false as default.
     */
    public static final String IN_APP_PURCHASE_MADE = "in_app_purchase_made";
    public static final String PREF_FILE = "MyPref";
    /**
     * Default-preferences counter of Play review requests made after the user already said yes;
     * rating() stops asking once it reaches 3.
     */
    public static final String RATED_IN_GOOGLE_RATING = "ratedInGoogleRating";
    /**
     * Set to true only when the user answers the first button of rateDialog; from then on rating()
     * skips the dialog.
     */
    private static final String KEY_IS_RATED = "is_rated";
    /**
     * Incremented by increaseLaunchesNumber; rating() and premiumVersionDialog show their prompt
     * when this count is a multiple of their configured interval.
     */
    public static final String KEY_NUMBER_LAUNCHES = "number_launches";
    /**
     * Static and filled by refreshConfig; popUpRate uses it to choose between the Play review flow
     * and the app's own dialog.
     */
    private static boolean USE_GOOGLE_RATE;
    private final String TAG = AdsService.class.getSimpleName();

    /**
     * Filled by refreshConfig; showInterstitialAds compares the stored click count against it
     * before trying to show an ad.
     */
    private Integer INTERSTITIAL_CLICK;
    /**
     * Static defaults that refreshConfig overwrites with remote values; a value of zero or less
     * turns the matching prompt off because both checks require it to be above 0.
     */
    private static int NUMBER_OF_LAUNCHES_TO_GET_RATE_DIALOG = 3;
    private static int NUMBER_OF_LAUNCHES_TO_GET_PREMIUM_VERSION_DIALOG = 5;
    /**
     * Created only by the full constructor, so googleRating works only on instances built that
     * way.
     */
    ReviewManager manager;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Created only once the Audience Network SDK reports it is initialized, so it can be null when
     * showInterstitialAds runs; every use checks for null first.
     */
    private InterstitialAd facebookInterstitialAd;
    private MaxInterstitialAd maxInterstitial;
    /**
     * Counts consecutive MAX interstitial load failures to grow the retry delay; onAdLoaded resets
     * it to 0.
     */
    private int retryAttempt;
    /**
     * One counter shared by both screens and both networks; each native load failure raises it,
     * and fallback loads stop once it passes 5 until some native ad loads.
     */
    private int nativeRetryAttempt;
    /**
     * Epoch milliseconds of the last non-retry native load for the device screen; starting at 0
     * means the 60-minute throttle never blocks the first load.
     */
    private long loadTimeDevice = 0;
    private long loadTimeSetting = 0;
    /**
     * The AppLovin native ad last loaded per screen, so the next load on that screen destroys it.
     */
    private final MaxAd[] applovinNativeAdDevice = {null};
    /**
     * Setting-screen counterpart; a one-element array lets the anonymous load listener replace the
     * element while the field itself stays final.
     */
    private final MaxAd[] applovinNativeAdSetting = {null};
    private boolean IS_ACTIVE_NATIVE_ADS;
    private boolean IS_INTERSTITIAL_ACTIVE;
    /**
     * Per instance: the first interstitial preload happens on an earlier click count than later
     * ones, and showInterstitialAds clears this after that preload.
     */
    private boolean isFirstLaunch = true;
    /**
     * Created lazily in showInterstitialAdsForOneClick and reused, because a tap is only
     * recognised across several events.
     */
    private GestureDetector singleTapDetector;

    /**
     * Static, so it outlives this instance; it is created only after the MAX SDK initializes and
     * only when the user is not premium.
     */
    private static TclAppOpenManager tclAppOpenManager;

    /**
     * Replaced with the remote premium_app_package value on every refreshConfig.
     */
    public static String PACKAGE_PREMIUM_VERSION = "com.realvision.app.prime";

    // Billing purchase start
    private BillingClient billingClient;
    /**
     * Read from a string resource in initBilling; handlePurchase only acts on purchases whose
     * first product matches it, and purchase() buys only this product.
     */
    private String IN_APP_PURCHASE_PRODUCT_ID;
    /**
     * Receives results of purchases started by launchBillingFlow.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Receives the list of owned purchases queried after each successful billing connection.
     */
    private PurchasesResponseListener purchaseResponseListener;

    /**
     * Native brand last chosen per screen, so getNextToShow rotates brands separately for the
     * device and setting screens.
     */
    private NativeAdsBrand nativeAdsToShowDevice;
    private NativeAdsBrand nativeAdsToShowSetting;
    /**
     * Interstitial brand last tried; it is passed back into AdsBrand.getNextToShow so each attempt
     * moves on from the previous one.
     */
    private AdsBrand adsToShow;

    /**
     * Config is read before the ad SDKs start, so the refreshConfig call inside
     * initFireBaseRemoteConfig has already set IS_ACTIVE_NATIVE_ADS and the brand statuses when
     * the SDK init callbacks call initNativeAds.
     */
    public AdsService(@NonNull final Context context) {
        this.context = context;
        initFireBaseRemoteConfig();
        initFacebookAds();
        initAppLovinMaxAds();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        manager = ReviewManagerFactory.create(context);
    }

    /**
     * The boolean is not read; this overload starts billing only, so prefs, manager, the remote
     * config and the ad objects stay unset in this instance and only billing methods apply.
     */
    public AdsService(@NonNull final Context context, final boolean billingOnly) {
        this.context = context;
        initBilling();
    }

    // Billing purchase start
    public void initBilling() {
        // Each call builds new listeners and a new BillingClient and reconnects; clickOnPurchase
        // relies on this to retry a connection that is not ready.
        IN_APP_PURCHASE_PRODUCT_ID = context.getString(R.string.in_app_purchase_product_id);

        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Canceled or failed results, and a null list, are ignored; every returned
                // purchase goes through handlePurchase, which checks product and state.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        purchaseResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                // The stored flag follows what Play reports at each connection: a purchased item
                // is handled again, while an empty list or one with only pending items clears the
                // flag and ads return.
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = retrivePurchase(purchases);
                    if (purchase != null) {
                        handlePurchase(purchase);
                    } else {
                        revertPremiumVersion();
                    }
                } else {
                    revertPremiumVersion();
                }
            }
        };

        // enablePendingPurchases lets PENDING purchases reach handlePurchase, which then tells the
        // user to finish the transaction.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned purchases are queried only after setup reports OK; the disconnect
                    // callback is empty, so a lost connection stays lost until initBilling runs
                    // again.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                            purchaseResponseListener
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Returns the first purchase in the PURCHASED state; pending items are skipped, and null means
     * nothing is owned yet.
     */
    private Purchase retrivePurchase(@NonNull List<Purchase> purchases) {
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return p;
            }
        }
        return null;
    }

    /**
     * Consuming the token makes the product buyable again; once Play confirms with OK, the premium
     * flag is cleared.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    revertPremiumVersion();
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * When the client is missing or not ready, this call only reconnects, which restores owned
     * purchases; the purchase screen opens on a later call once the client is ready.
     */
    public void clickOnPurchase() {
        if (null != billingClient && billingClient.isReady()) {
            purchase();
        } else {
            initBilling();
        }
    }

    /**
     * Grants premium only for a verified, acknowledged PURCHASED item of the configured product;
     * PENDING shows a notice and UNSPECIFIED_STATE clears the flag. Items for other products are
     * ignored.
     */
    private void handlePurchase(Purchase purchase) {
        // acknowledge purchase
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //if purchase is acknowledged
                    //Grant entitlement to the user and enable features accordingly
                    makePremiumVersion();
                    Toast.makeText(context, "Item Purchased", Toast.LENGTH_SHORT).show();
                    sleep3SecondsAndReCreate();
                }
            }
        };

        // Only the first product id is compared, so a purchase holding several products is matched
        // on its first one.
        if (IN_APP_PURCHASE_PRODUCT_ID.equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Verify the purchase, then grant entitlement if not already granted.
            boolean isValidPurchase = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
            // A failed signature check stops here, before any acknowledgement or grant, and the
            // flag keeps its value.
            if (!isValidPurchase) {
                Toast.makeText(context, "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                return;
            }
            // An unacknowledged purchase is granted only in the acknowledge callback once it
            // returns OK; the grant sets the flag, shows a toast and recreates the activity after
            // 3 seconds.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else if (!isPremiumVersion()) {
                // Grant entitlement to the user. and restart activity
                makePremiumVersion();
                Toast.makeText(context, "Item Purchased", Toast.LENGTH_SHORT).show();
                sleep3SecondsAndReCreate();
            }
        } else if (IN_APP_PURCHASE_PRODUCT_ID.equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Tell the user that the pending purchase still has to be completed.
            Toast.makeText(context, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
        } else if (IN_APP_PURCHASE_PRODUCT_ID.equals(purchase.getProducts().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            revertPremiumVersion();
            Toast.makeText(context, "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "MyPref" file, not the default preferences used for launch and click counters.
     */
    public boolean isPremiumVersion() {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(IN_APP_PURCHASE_MADE, false);
    }

    private void makePremiumVersion() {
        // commit writes synchronously, so an isPremiumVersion call right after this already sees
        // the new value.
        getPreferenceEditObject().putBoolean(IN_APP_PURCHASE_MADE, true).commit();
    }

    private void revertPremiumVersion() {
        getPreferenceEditObject().putBoolean(IN_APP_PURCHASE_MADE, false).commit();
    }

    private SharedPreferences getPreferenceObject() {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * The signature check is delegated to Security.verifyPurchase with the embedded key string; an
     * IOException counts as an invalid purchase and returns false.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuWS3rJJMmU38B0SELywjvKN/lZ6OoOb8RcF6Sx0TO6ci1hpQVWqYVV6Z0X24BPyXLLdtFi2it86yWR90EOUcAUfeSX41UL/tsP/1AmFU3Ss3eeINgMcQ8QcxGXOR662dwzbxb4Aa8RA3BeRrp03sUw49EvahacQk3EEivrudBZxdtxjCaOHK722ATcmNqFss9aQEnWqD9RESTVGkUHlsjw2X9JtxJEznwcZRZZkVtE0v0dD4kadPIWW6+N80+a1o5K9zXWoJXlp2+MT2ZvnMvzZTbe31fpM+jpfcBmZO4TlAM6qj8SaKADjL3c7szr00QVkCbRhL94JmhGo++r4W0QIDAQAB";
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up the product's details first, because launching a billing flow needs a
     * ProductDetails object; the purchase result then arrives through purchasesUpdatedListener.
     */
    private void purchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(IN_APP_PURCHASE_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // Nothing to buy when the product could not be queried
                if (productDetailsList == null || productDetailsList.isEmpty()) {
                    // An empty or null details list means the product is unknown to Play, so no
                    // purchase screen opens.
                    return;
                }

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                billingClient.launchBillingFlow((Activity) context, billingFlowParams);
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }
    // Billing purchase stop

    public enum AdsStatus {
        ACTIVE,
        INACTIVE,
        PASSIVE
    }

    /**
     * Each constant's name() is the remote config key it reads, so renaming a constant changes
     * which key is looked up.
     */
    private enum RemoteConfig {
        interstitial_click,
        number_of_launches_to_get_rate_dialog,
        number_of_launches_to_get_premium_version_dialog,
        facebook_ads_order,
        google_ads_order,
        applovin_ads_order,
        facebook_ads_status,
        google_ads_status,
        applovin_ads_status,
        native_facebook_ads_order,
        native_google_ads_order,
        native_applovin_ads_order,
        native_facebook_ads_status,
        native_google_ads_status,
        native_applovin_ads_status,
        active_interstitial,
        active_native_ads,
        use_google_rate,
        premium_app_package,
        active_app_open_ads
    }

    // initialize the Firebase remote configs
    private void initFireBaseRemoteConfig() {
        // Defaults come from the XML resource, and a fetch may reach the server at most once every
        // 1800 seconds (30 minutes).
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1800).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Passing the Activity scopes the listener to it, so the listener is removed when the
        // Activity stops and a late fetch then does not update the fields.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    refreshConfig();
                }
            }
        });
        // Refresh config also immediately
        refreshConfig();
    }

    private void refreshConfig() {
        // getLong is cast to int, so a remote value above Integer.MAX_VALUE would wrap around.
        INTERSTITIAL_CLICK = (int) mFirebaseRemoteConfig.getLong(RemoteConfig.interstitial_click.name());

        NUMBER_OF_LAUNCHES_TO_GET_RATE_DIALOG = (int) mFirebaseRemoteConfig.getLong(RemoteConfig.number_of_launches_to_get_rate_dialog.name());
        NUMBER_OF_LAUNCHES_TO_GET_PREMIUM_VERSION_DIALOG = (int) mFirebaseRemoteConfig.getLong(RemoteConfig.number_of_launches_to_get_premium_version_dialog.name());

        IS_ACTIVE_NATIVE_ADS = mFirebaseRemoteConfig.getBoolean(RemoteConfig.active_native_ads.name());
        IS_INTERSTITIAL_ACTIVE = mFirebaseRemoteConfig.getBoolean(RemoteConfig.active_interstitial.name());
        USE_GOOGLE_RATE = mFirebaseRemoteConfig.getBoolean(RemoteConfig.use_google_rate.name());
        PACKAGE_PREMIUM_VERSION = mFirebaseRemoteConfig.getString(RemoteConfig.premium_app_package.name());

        // The brand enums are process-wide singletons, so these orders and statuses apply to every
        // AdsService instance and are set again on each refresh.
        AdsBrand.FACEBOOK_ADS.setOrder((int) mFirebaseRemoteConfig.getLong(RemoteConfig.facebook_ads_order.name()));
        AdsBrand.FACEBOOK_ADS.setStatus(mFirebaseRemoteConfig.getString(RemoteConfig.facebook_ads_status.name()));

        AdsBrand.APPLOVIN_ADS.setOrder((int) mFirebaseRemoteConfig.getLong(RemoteConfig.applovin_ads_order.name()));
        AdsBrand.APPLOVIN_ADS.setStatus(mFirebaseRemoteConfig.getString(RemoteConfig.applovin_ads_status.name()));

        NativeAdsBrand.FACEBOOK_ADS.setOrder((int) mFirebaseRemoteConfig.getLong(RemoteConfig.native_facebook_ads_order.name()));
        NativeAdsBrand.FACEBOOK_ADS.setStatus(mFirebaseRemoteConfig.getString(RemoteConfig.native_facebook_ads_status.name()));

        NativeAdsBrand.APPLOVIN_ADS.setOrder((int) mFirebaseRemoteConfig.getLong(RemoteConfig.native_applovin_ads_order.name()));
        NativeAdsBrand.APPLOVIN_ADS.setStatus(mFirebaseRemoteConfig.getString(RemoteConfig.native_applovin_ads_status.name()));
    }

    private void initAppLovinMaxAds() {
        // When an earlier instance already initialized the SDK, only the interstitial is created
        // if missing; native ads are not preloaded on this path.
        if (AppLovinSdk.getInstance(context).isInitialized()) {
            if (maxInterstitial == null) {
                initMaxInterstitial();
            }
            return;
        }

        // The MAX mediation provider is set before initializeSdk so the SDK starts as MAX.
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                if (!isPremiumVersion()) {
                    // Initialize Application Open Ads
                    tclAppOpenManager = new TclAppOpenManager(context.getApplicationContext());
                }
                // AppLovin SDK is initialized, start loading ads
                initMaxInterstitial();
                // Init native ads only if applovin native ads is active
                if (NativeAdsBrand.APPLOVIN_ADS.equals(NativeAdsBrand.getNextToShow(null))) {
                    initNativeAds(NativeAdScreen.DEVICE, false);
                    initNativeAds(NativeAdScreen.SETTING, false);
                }
            }
        });
    }

    private void initFacebookAds() {
        // When the SDK is already initialized, only the interstitial object is made; no native
        // preload runs on this path.
        if (AudienceNetworkAds.isInitialized(this.context)) {
            if (facebookInterstitialAd == null) {
                facebookInterstitialAd = new InterstitialAd(context, context.getString(R.string.fbk_interstitial_id));
            }
            return;
        }

        // An empty array sets no data processing options before the SDK initializes.
        AdSettings.setDataProcessingOptions(new String[]{});
        AudienceNetworkAds
                .buildInitSettings(this.context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        // Init native ads only if facebook native ads is active
                        if (NativeAdsBrand.FACEBOOK_ADS.equals(NativeAdsBrand.getNextToShow(null))) {
                            initNativeAds(NativeAdScreen.DEVICE, false);
                            initNativeAds(NativeAdScreen.SETTING, false);
                        }
                        facebookInterstitialAd = new InterstitialAd(context, context.getString(R.string.fbk_interstitial_id));
                    }
                })
                .initialize();
    }


    /**
     * Each call replaces the interstitial with a new one bound to the current Activity and starts
     * its first load; all later loads come from the listener below.
     */
    private void initMaxInterstitial() {
        AdSettings.setDataProcessingOptions(new String[]{});
        maxInterstitial = new MaxInterstitialAd(context.getString(R.string.applovin_interstitial_id), (Activity) context);
        maxInterstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Interstitial ad failed to load. Retry with exponentially growing delay (up to 64 seconds).

                retryAttempt++;
                // The delay is 2 to the power of the attempt count, capped at 6: the first failure
                // waits 2 s, the third 8 s, the sixth and later 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                // new Handler() uses the looper of the thread running this callback, and the retry
                // reloads the same interstitial.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        maxInterstitial.loadAd();
                    }

                }, delayMillis);
            }

            // Reloading after a failed display or after the ad closes keeps an interstitial ready
            // for the next showInterstitialAds call.
            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                // Interstitial ad failed to display. Load the next ad
                maxInterstitial.loadAd();
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // Interstitial ad is hidden. Pre-load the next ad
                maxInterstitial.loadAd();
            }
        });

        // Load the first ad
        maxInterstitial.loadAd();
    }


    /**
     * Checks run in order: premium, then the 60-minute throttle (skipped on retries), then the
     * remote switch. A retry with passive brands takes the first passive brand; otherwise the
     * screen's brand rotates and its load time is recorded.
     */
    public void initNativeAds(NativeAdScreen nativeAdScreen, boolean retryForAnotherNetwork) {
        if (isPremiumVersion())
            return;
        if (!retryForAnotherNetwork && wasLoadTimeLessThanNMinAgo(nativeAdScreen, 60)) {
            return;
        }
        if (!IS_ACTIVE_NATIVE_ADS)
            return;

        NativeAdsBrand nativeAdsToShow;
        // A retry does not change the screen's rotation or load time. With no passive brand it
        // falls through to rotation, which records a new load time.
        if (retryForAnotherNetwork && NativeAdsBrand.isTherePassiveBrands()) {
            nativeAdsToShow = NativeAdsBrand.getPassiveBrandToShow();
        } else if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            // Next brand
            nativeAdsToShow = NativeAdsBrand.getNextToShow(nativeAdsToShowSetting);
            nativeAdsToShowSetting = nativeAdsToShow;
            loadTimeSetting = new Date().getTime();
        } else {
            // Next brand
            nativeAdsToShow = NativeAdsBrand.getNextToShow(nativeAdsToShowDevice);
            nativeAdsToShowDevice = nativeAdsToShow;
            loadTimeDevice = new Date().getTime();
        }
        switch (nativeAdsToShow) {
            case FACEBOOK_ADS:
                initFacebookNativAd(nativeAdScreen);
                break;
            case APPLOVIN_ADS:
                initApplovinMaxNativeAds(nativeAdScreen);
                break;
        }
    }

    /**
     * Measures the time since the screen's last recorded load. With numberMinutes 60 the limit is
     * 3,600,000 ms, so a load 30 minutes ago (1,800,000 ms) returns true and initNativeAds skips.
     */
    private boolean wasLoadTimeLessThanNMinAgo(NativeAdScreen nativeAdScreen, long numberMinutes) {
        long millisSinceLastLoad;
        if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            millisSinceLastLoad = new Date().getTime() - loadTimeSetting;
        } else {
            millisSinceLastLoad = new Date().getTime() - loadTimeDevice;
        }
        return millisSinceLastLoad < numberMinutes * 60 * 1000;
    }

    /**
     * Loads a Facebook native ad for the screen's ad id and renders it into the screen's
     * NativeAdLayout with a template. Device is the default; SETTING switches both the id and the
     * container.
     */
    public void initFacebookNativAd(NativeAdScreen nativeAdScreen) {
        String nativeAdIdToUse = context.getString(R.string.fb_medium_native_ad_id);
        final int nativeContainer;
        if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            nativeAdIdToUse = context.getString(R.string.fb_medium_native_setting_ad_id);
            nativeContainer = R.id.native_ad_container_setting;
        } else {
            nativeContainer = R.id.native_ad_container;
        }
        final NativeAd facebookNativeAd = new NativeAd(context, nativeAdIdToUse);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Each failure tries another network through initNativeAds with retry set, until
                // the shared counter passes 5.
                nativeRetryAttempt++;
                if (nativeRetryAttempt <= 5) {
                    initNativeAds(nativeAdScreen, true);
                }
            }

            @Override
            public void onAdLoaded(final Ad ad) {


                int backgroundColor = Color.TRANSPARENT;
                int titleColor = ContextCompat.getColor(context, R.color.nd_tcl_color_buttons);
                int bodyColor = ContextCompat.getColor(context, R.color.blue_dark);
                int buttonColor = ContextCompat.getColor(context, R.color.nd_tcl_color_buttons);
                int buttonTextColor = Color.WHITE;
                // Create native UI using the ad metadata.
                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(backgroundColor)
                        .setTitleTextColor(titleColor)
                        .setDescriptionTextColor(bodyColor)
                        .setButtonColor(buttonColor)
                        .setButtonTextColor(buttonTextColor);
                View adView = NativeAdView.render(context, facebookNativeAd, nativeAdViewAttributes);
                // The container is looked up when the ad arrives; if the current layout lacks it,
                // the ad is not shown, but the retry counter is still reset.
                NativeAdLayout nativeAdLayout = ((Activity) context).findViewById(nativeContainer);
                if (nativeAdLayout != null) {
                    // Hides the screen's AppLovin container first, so only one network's native ad
                    // is visible per screen.
                    destroyApplovinNativeAd(nativeAdScreen);
                    // Add the ad view to your activity layout
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    // The ad fills the width at a fixed height of 800, and LayoutParams sizes are
                    // in pixels.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 800);
                    nativeAdLayout.addView(adView, param);
                }

                // Reset native retry attempt
                nativeRetryAttempt = 0;
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("onClick", "onClick ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // MediaCacheFlag.ALL asks the SDK to cache all media before onAdLoaded, so rendering does
        // not wait on downloads.
        facebookNativeAd.loadAd(
                facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
    }

    /**
     * Loads a MAX native ad with a loader made for this call and places the template view into the
     * screen's FrameLayout, replacing and destroying the ad this screen showed before.
     */
    public void initApplovinMaxNativeAds(NativeAdScreen nativeAdScreen) {
        // The screen's one-element holder keeps the previous ad so it can be destroyed.
        final MaxAd[] nativeAd = nativeAdScreen.equals(NativeAdScreen.SETTING) ? applovinNativeAdSetting : applovinNativeAdDevice;
        String nativeAdIdToUse;
        final int nativeContainer;
        if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            nativeAdIdToUse = context.getString(R.string.applovin_medium_native_setting_ad_id);
            nativeContainer = R.id.applovin_ad_view_container_setting;
        } else {
            nativeAdIdToUse = context.getString(R.string.applovin_medium_native_ad_id);
            nativeContainer = R.id.applovin_ad_view_container;
        }
        // The container is looked up at request time, so it belongs to the layout shown when the
        // load began.
        final FrameLayout nativeAdContainer = ((Activity) context).findViewById(nativeContainer);
        final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(nativeAdIdToUse, (Activity) context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd maxAd) {
                // Clean up any pre-existing native ad to prevent memory leaks.
                if (nativeAd[0] != null) {
                    // The earlier ad for this screen is destroyed before the new one is stored, so
                    // each screen holds at most one live MAX native ad.
                    nativeAdLoader.destroy(nativeAd[0]);
                }

                // Save ad for cleanup.
                nativeAd[0] = maxAd;

                // Without a container the new ad is still kept in the holder, so the next load on
                // this screen destroys it.
                if (nativeAdContainer == null) {
                    return;
                }

                // Clears the Facebook container for this screen so the two networks never show
                // side by side.
                destoyFacebookNativeAds(nativeAdScreen);


                nativeAdView.setBackgroundColor(Color.TRANSPARENT);
                nativeAdView.setBackground(context.getResources().getDrawable(R.drawable.native_ad_backgournd));

                nativeAdView.getTitleTextView().setTextColor(ContextCompat.getColor(context, R.color.nd_tcl_color_buttons));
                nativeAdView.getBodyTextView().setTextColor(ContextCompat.getColor(context, R.color.blue_dark));
                nativeAdView.getAdvertiserTextView().setTextColor(ContextCompat.getColor(context, R.color.nd_tcl_color_buttons));
                nativeAdView.getIconImageView().setBackgroundColor(ContextCompat.getColor(context, R.color.nd_tcl_color_buttons));
                nativeAdView.getIconContentView().setBackgroundColor(ContextCompat.getColor(context, R.color.nd_tcl_color_buttons));
                nativeAdView.getCallToActionButton().setTextColor(Color.WHITE);
                // The template is restyled before it is attached, so it appears already in the
                // app's colours.
                nativeAdView.getMainView().setBackground(context.getResources().getDrawable(R.drawable.native_ad_backgournd));

                // Add ad view to view.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                nativeAdContainer.setVisibility(View.VISIBLE);

                // Reset native retry attempt
                nativeRetryAttempt = 0;
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                Log.d("onNativeFail", "APPLOVIN native fail: " + error);
                nativeRetryAttempt++;
                // Shares the retry limit with the Facebook path, so at most five failed native
                // loads in a row trigger fallbacks across both screens.
                if (nativeRetryAttempt <= 5) {
                    initNativeAds(nativeAdScreen, true);
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Optional click callback
            }
        });
        nativeAdLoader.loadAd();
    }

    /**
     * Clears and hides the screen's Facebook container; a layout without that container is
     * skipped.
     */
    private void destoyFacebookNativeAds(NativeAdScreen nativeAdScreen) {
        final int nativeContainer;
        if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            nativeContainer = R.id.native_ad_container_setting;
        } else {
            nativeContainer = R.id.native_ad_container;
        }
        NativeAdLayout nativeAdLayout = ((Activity) context).findViewById(nativeContainer);
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and hides the screen's AppLovin container. The looked-up view is used without a
     * check, so the current layout must contain it whenever a Facebook native ad loads.
     */
    private void destroyApplovinNativeAd(NativeAdScreen nativeAdScreen) {
        final int nativeContainer;
        if (nativeAdScreen.equals(NativeAdScreen.SETTING)) {
            // Destroy native ads setting
            nativeContainer = R.id.applovin_ad_view_container_setting;
        } else {
            // Destroy native ads device
            nativeContainer = R.id.applovin_ad_view_container;
        }
        FrameLayout nativeAdContainer = ((Activity) context).findViewById(nativeContainer);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.setVisibility(View.GONE);
    }

    /**
     * Each screen has its own ad ids, containers, brand rotation and load time.
     */
    public enum NativeAdScreen {
        SETTING,
        DEVICE
    }

    /**
     * Orders and statuses start at these defaults and are replaced by refreshConfig. A lower order
     * comes first within a status group.
     */
    private enum NativeAdsBrand {

        FACEBOOK_ADS(AdsStatus.ACTIVE, 1),
        APPLOVIN_ADS(AdsStatus.PASSIVE, 3);

        AdsStatus status;
        Integer order;

        NativeAdsBrand(final AdsStatus status, final Integer order) {
            this.status = status;
            this.order = order;
        }

        public void setOrder(final Integer order) {
            this.order = order;
        }

        public void setStatus(final String status) {
            this.status = getStatus(status);
        }

        /**
         * Matches the text without regard to case, so "passive" becomes PASSIVE. Any unknown or
         * empty text falls back to ACTIVE.
         */
        private AdsStatus getStatus(final String status) {
            for (AdsStatus adsStatus : AdsStatus.values()) {
                if (adsStatus.name().equalsIgnoreCase(status)) {
                    return adsStatus;
                }
            }
            return AdsStatus.ACTIVE;
        }

        /**
         * @param adToShowNow or null (first time), if null return brand with min order
         * @return the next brand to show
         */
        public static NativeAdsBrand getNextToShow(final NativeAdsBrand adToShowNow) {
            final ArrayList<NativeAdsBrand> activeAds = getActiveBrands();
            if (adToShowNow == null || !activeAds.contains(adToShowNow)) {
                // With no active brand, FACEBOOK_ADS is returned even if its status is INACTIVE.
                return activeAds.isEmpty() ? FACEBOOK_ADS : activeAds.get(0);
            }
            int showNow = activeAds.indexOf(adToShowNow);
            int nextToShow = 0;
            if (showNow + 1 != activeAds.size()) {
                nextToShow = showNow + 1;
            }

            return activeAds.get(nextToShow);
        }

        public static NativeAdsBrand getPassiveBrandToShow() {
            ArrayList<NativeAdsBrand> passiveBrands = getPassiveBrands();
            // With no passive brand, APPLOVIN_ADS is returned whatever its status; callers check
            // isTherePassiveBrands first.
            return passiveBrands.isEmpty() ? APPLOVIN_ADS : passiveBrands.get(0);
        }

        public static boolean isTherePassiveBrands() {
            return !getPassiveBrands().isEmpty();
        }

        private static ArrayList<NativeAdsBrand> getActiveBrands() {
            final ArrayList<NativeAdsBrand> activeAdsBrand = new ArrayList<>();
            for (final NativeAdsBrand adsBrand : NativeAdsBrand.values()) {
                if (AdsStatus.ACTIVE.equals(adsBrand.status)) {
                    activeAdsBrand.add(adsBrand);
                }
            }
            // Collections.sort is stable, so brands with equal order keep their enum declaration
            // order.
            Collections.sort(activeAdsBrand, (adsBrand1, adsBrand2) -> adsBrand1.order.compareTo(adsBrand2.order));
            return activeAdsBrand;
        }

        private static ArrayList<NativeAdsBrand> getPassiveBrands() {
            final ArrayList<NativeAdsBrand> passiveAdsBrand = new ArrayList<>();
            for (final NativeAdsBrand adsBrand : NativeAdsBrand.values()) {
                if (AdsStatus.PASSIVE.equals(adsBrand.status)) {
                    passiveAdsBrand.add(adsBrand);
                }
            }
            Collections.sort(passiveAdsBrand, (adsBrand1, adsBrand2) -> adsBrand1.order.compareTo(adsBrand2.order));
            return passiveAdsBrand;
        }
    }

    /**
     * The count starts from 0, so the first launch stores 1. commit writes at once, before any
     * prompt check that follows.
     */
    public void increaseLaunchesNumber() {
        int launches_number = prefs.getInt(KEY_NUMBER_LAUNCHES, 0);
        prefs.edit().putInt(KEY_NUMBER_LAUNCHES, ++launches_number).commit();
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            showInterstitialAds();
        }
    };

    /**
     * Returning true consumes the touch. Every event the view gets, down, move or up, calls
     * showInterstitialAds and so counts as a click.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            // Ads ui screen touch
            showInterstitialAds();
            return true;
        }
    };

    /**
     * Each call either raises the stored click count or, once the count reaches
     * INTERSTITIAL_CLICK, resets it to 0 and tries to show an ad. With INTERSTITIAL_CLICK 3,
     * counts go 0,1,2,3, and the fourth call attempts a show.
     */
    public void showInterstitialAds() {

        if (isPremiumVersion()) {
            return;
        }

        if (!IS_INTERSTITIAL_ACTIVE) {
            return;
        }

        int click_count = prefs.getInt("KEY_CLICKCOUNT", 0);
        // Preload interstitials after a few clicks on first launch, or at the fifth click
        if ((isFirstLaunch && click_count > 1) || (click_count == 5)) {
            if (facebookInterstitialAd != null && !facebookInterstitialAd.isAdLoaded()) {
                facebookInterstitialAd.loadAd();
            }
            if (maxInterstitial != null && !maxInterstitial.isReady()) {
                maxInterstitial.loadAd();
            }
            isFirstLaunch = false;
        }
        boolean adHasBeenShown = false;
        // The count goes back to 0 even if no network has an ad ready, so a miss waits for a full
        // new cycle.
        if (INTERSTITIAL_CLICK - click_count <= 0) {
            click_count = 0;
            // Try up to 5 times until an ad is shown; once all active brands
            // have been tried, alternate between passive and active brands
            int i = 0;
            boolean isCurrentBrandOff = false;
            // At most five attempts. If activeBrandNumber() returned 2, i=0..3 take the next
            // brand, and at i=3 the check 3>2 switches to passive. So attempt five (i=4) uses the
            // passive brand, and 4>2 switches back.
            while (!adHasBeenShown && i < 5) {
                // Take a passive brand when isCurrentBrandOff is true,
                // otherwise the next active brand
                if (isCurrentBrandOff && AdsBrand.isTherePassiveBrands()) {
                    adsToShow = AdsBrand.getPassiveBrandToShow();
                } else {
                    adsToShow = AdsBrand.getNextToShow(adsToShow);
                }
                switch (adsToShow) {
                    case FACEBOOK_ADS:
                        // A Facebook interstitial is shown only when it is loaded and not
                        // invalidated; otherwise the loop moves on to the next brand.
                        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated()) {
                            facebookInterstitialAd.show();
                            adHasBeenShown = true;
                        }
                        break;
                    case APPLOVIN_ADS:
                        if (maxInterstitial != null && maxInterstitial.isReady()) {
                            maxInterstitial.showAd();
                            adHasBeenShown = true;
                        }
                        break;
                }
                // Once the iterator passes the number of active brands,
                // all active brands have been tried
                if (i++ > AdsBrand.activeBrandNumber()) {
                    isCurrentBrandOff = !isCurrentBrandOff;
                }
            }
        } else {
            click_count++;
        }

        // The new count is committed on every call, so the cycle carries over across instances and
        // app restarts.
        prefs.edit().putInt("KEY_CLICKCOUNT", click_count).commit();
    }

    /**
     * The detector keeps the context from its first creation; a different context passed later is
     * ignored. An ad is tried only when the detector reports a single tap.
     */
    public void showInterstitialAdsForOneClick(MotionEvent e, Context context) {
        // The detector is kept, as a tap is only known from the down and up events together.
        if (singleTapDetector == null) {
            singleTapDetector = new GestureDetector(context, new SingleTapConfirm());
        }
        boolean eventconsumed = singleTapDetector.onTouchEvent(e);
        if (eventconsumed) {
            showInterstitialAds();
        }
    }

    /**
     * The first button starts the Play review flow and marks the app rated; the other button
     * leaves it unrated, so the next eligible launch asks again.
     */
    private void rateDialog() {
        TCLDialogUtility.showInteractiveAlertDialog(context,
                context.getString(R.string.rating_message),
                context.getString(R.string.like_our_app),
                context.getString(R.string.yes),
                context.getString(R.string.no), new TCLDialogUtility.IDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(int buttonId, String msg) {
                        if (buttonId == 1) {
                            googleRating();
                            prefs.edit().putBoolean(KEY_IS_RATED, true).commit();
                        }
                    }
                });
    }

    /**
     * With an interval of 3, launches 3, 6, 9 are eligible. A missing count reads as 1 and never
     * matches an interval above 1.
     */
    public void rating() {
        boolean isRated = prefs.getBoolean(KEY_IS_RATED, false);
        int launches_number = prefs.getInt(KEY_NUMBER_LAUNCHES, 1);
        // An interval of zero or less skips all prompts and avoids a modulo by zero.
        if (NUMBER_OF_LAUNCHES_TO_GET_RATE_DIALOG > 0 && launches_number % NUMBER_OF_LAUNCHES_TO_GET_RATE_DIALOG == 0) {
            if (!isRated) {
                popUpRate();
            } else {
                // Already rated: ask for the Google rating at most 3 times
                int googleRating = prefs.getInt(RATED_IN_GOOGLE_RATING, 0);
                if (googleRating < 3) {
                    googleRating();
                    prefs.edit().putInt(RATED_IN_GOOGLE_RATING, ++googleRating).commit();
                }
            }
        }
    }

    public void popUpRate() {
        if (USE_GOOGLE_RATE) {
            googleRating();
        } else {
            rateDialog();
        }
    }

    private void googleRating() {
        // Gets a ReviewInfo and then launches the review flow on the Activity. If launching fails,
        // the Play Store page opens instead; a failed request is ignored.
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            // Redirect and open playstore to rate
                            launchAppStore(context, context.getPackageName());
                        }
                    });

                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        }
                    });
                }
            }
        });

        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {


            }
        });
    }

    /**
     * Consumes only the up event of a single tap, so GestureDetector.onTouchEvent returns true
     * once per tap.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * With an interval of 5, launches 5, 10, 15 qualify. At 15 both this and a rate interval of 3
     * match, so both prompts can appear.
     */
    public void premiumVersionDialog() {
        if (isPremiumVersion()) {
            return;
        }
        int launches_numbers = prefs.getInt(KEY_NUMBER_LAUNCHES, 1);
        if (NUMBER_OF_LAUNCHES_TO_GET_PREMIUM_VERSION_DIALOG > 0 && launches_numbers % NUMBER_OF_LAUNCHES_TO_GET_PREMIUM_VERSION_DIALOG == 0) {
            showPremiumDialog(context);
        }
    }

    /**
     * Uses the passed context to show the dialog, while clickOnPurchase uses the context stored in
     * this instance.
     */
    public void showPremiumDialog(Context context) {
        TCLDialogUtility.showInteractiveAlertDialog(context,
                context.getString(R.string.premium_version_message),
                context.getString(R.string.remove_ads),
                context.getString(R.string.go_ahead),
                context.getString(R.string.not_yet), new TCLDialogUtility.IDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(int buttonId, String msg) {
                        if (buttonId == 1) {
                            clickOnPurchase();
                        }
                    }

                });
    }

    public static void launchAppStore(Context context, String appPackageName) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(context, goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Google play app not found!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs recreate 3000 ms later on the calling thread's looper. The rebuilt Activity starts
     * after the premium flag has been committed.
     */
    private void sleep3SecondsAndReCreate() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ((Activity) context).recreate();
            }
        }, 3000);
    }

    /**
     * Logs a fixed line, then starts the intent on the given context; a null intent starts
     * nothing.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
