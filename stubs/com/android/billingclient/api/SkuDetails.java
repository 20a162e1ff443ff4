/* Stand-in for the Play Billing Library's SkuDetails: a product's details, read from its JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String m_json;
    private final JSONObject m_parsed;

    public SkuDetails(String json) throws JSONException {
        m_json = json;
        m_parsed = new JSONObject(json);
    }

    public String getSku() {
        return m_parsed.optString("productId");
    }

    /**
     * Package-private here; the library's getType is public.
     */
    String getType() {
        return m_parsed.optString("type");
    }

    public String getOriginalJson() {
        return m_json;
    }
}
