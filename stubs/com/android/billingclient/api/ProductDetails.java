// Stand-in for the Play Billing client (a billing service, not to be had here).
package com.android.billingclient.api;

public class ProductDetails {

    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
