// Stand-in for the Play Billing client (a billing service, not to be had here). There is no store
// to pay in: it holds no purchase and every billing flow ends unpaid, unless a test hands in
// purchases with setPurchasesForTest. It is its own builder.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    private static List<Purchase> purchases = new ArrayList<>();
    private PurchasesUpdatedListener listener;
    private boolean ready;

    /** For tests only: the purchases the store holds from now on. */
    public static void setPurchasesForTest(Purchase... owned) {
        purchases = new ArrayList<>(Arrays.asList(owned));
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Answers at once and always with OK, while the library connects asynchronously and can
        // report a failure.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", purchases.isEmpty() ? "launchBillingFlow: no store, unpaid" : "launchBillingFlow: purchases handed in");
        BillingResult result = new BillingResult(purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        // The outcome reaches the listener before this returns, and the returned code matches it;
        // the library returns OK once the flow opens and reports the outcome later.
        listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : new ArrayList<>(purchases));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
