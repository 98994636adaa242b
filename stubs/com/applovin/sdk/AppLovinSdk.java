// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here). One SDK per
// application; it starts on the main looper, and its ads load while the device is online.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;
    private final Context application;
    private boolean initialized;

    private AppLovinSdk(Context application) {
        this.application = application;
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Ignores the provider, unlike AppLovin MAX, which records it.
     */
    public void setMediationProvider(String mediationProvider) {
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    /** Posts onLoaded on the main looper while the device reports a connected network, else onFailed. */
    public static void load(Context context, Runnable onLoaded, Runnable onFailed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(network != null && network.isConnected() ? onLoaded : onFailed);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
