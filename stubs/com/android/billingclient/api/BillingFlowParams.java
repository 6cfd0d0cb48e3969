// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams: what a billing
// flow is for.
package com.android.billingclient.api;

public final class BillingFlowParams {

    public static final class Builder {

        private Builder() {
        }

        // No store shows the product, so it is not kept.
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
