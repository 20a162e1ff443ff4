/* Stand-in for the Play Billing Library's ConsumeParams: the token of the purchase to consume. */
package com.android.billingclient.api;

public class ConsumeParams {
    String m_purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams m_params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            m_params.m_purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No check here; the library's build requires a purchase token.
         */
        public ConsumeParams build() {
            return m_params;
        }
    }
}
