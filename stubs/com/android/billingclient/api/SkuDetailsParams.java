/* Stand-in for the Play Billing Library's SkuDetailsParams: the SKUs asked for, of one type. */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> m_skus;
    String m_type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams m_params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            m_params.m_skus = skus;
            return this;
        }

        public Builder setType(String type) {
            m_params.m_type = type;
            return this;
        }

        /**
         * No check here; the library throws if SKUs or type are unset.
         */
        public SkuDetailsParams build() {
            return m_params;
        }
    }
}
