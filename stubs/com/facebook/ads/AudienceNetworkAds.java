// Stand-in for Meta Audience Network (an ad service, not to be had here). It starts once per
// application on the main looper, and its ads load while the device is online.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    static final String TAG = "AudienceNetworkAds";
    private static Context initializedApplication;

    public static boolean isInitialized(Context context) {
        return initializedApplication == context.getApplicationContext();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context.getApplicationContext());
    }

    /** Posts onLoaded on the main looper while the device reports a connected network, else onFailed. */
    static void load(Context context, Runnable onLoaded, Runnable onFailed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(network != null && network.isConnected() ? onLoaded : onFailed);
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
    }

    public static class InitSettingsBuilder {

        private final Context application;
        private InitListener listener;

        InitSettingsBuilder(Context application) {
            this.application = application;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initializedApplication = application;
                // The listener is required here, so initialize() without withInitListener throws,
                // whereas Audience Network lets the listener be left out.
                listener.onInitialized(new InitResult());
            });
        }
    }
}
