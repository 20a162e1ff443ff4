/* Stand-in for the Play Billing Library's BillingFlowParams: what a purchase flow buys, for whom. */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails m_skuDetails;
    String m_accountId;
    String m_profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams m_params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_params.m_skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            m_params.m_accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            m_params.m_profileId = profileId;
            return this;
        }

        /**
         * Nothing is checked here; the library's build refuses params without SkuDetails.
         */
        public BillingFlowParams build() {
            return m_params;
        }
    }
}
