// Stand-in for the Play Billing client (a billing service, not to be had here).
// The params are their own builder.
package com.android.billingclient.api;

public class QueryPurchasesParams {

    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    /**
     * Unlike Play Billing, never checks that a type was set.
     */
    public QueryPurchasesParams build() {
        return this;
    }
}
