/* Stand-in for the Play Billing Library's Purchase: a purchase's JSON and signature. */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the purchase JSON once at construction, so malformed input throws there; the getters
 * return the stored JSON, the signature and the token.
 */
public class Purchase {
    private final String m_json;
    private final String m_signature;
    private final JSONObject m_parsed;

    public Purchase(String json, String signature) throws JSONException {
        m_json = json;
        m_signature = signature;
        m_parsed = new JSONObject(json);
    }

    public String getOriginalJson() {
        return m_json;
    }

    public String getSignature() {
        return m_signature;
    }

    public String getPurchaseToken() {
        return m_parsed.optString("purchaseToken");
    }

    public static class PurchasesResult {
        private final BillingResult m_result;
        private final List<Purchase> m_purchases;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            m_result = result;
            m_purchases = purchases;
        }

        public int getResponseCode() {
            return m_result.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return m_purchases;
        }
    }
}
