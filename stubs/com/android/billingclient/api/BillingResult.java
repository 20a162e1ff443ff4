/* Stand-in for the Play Billing Library's BillingResult: the response code of a call. */
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike the library's result.
 */
public class BillingResult {
    private final int m_responseCode;

    BillingResult(int responseCode) {
        m_responseCode = responseCode;
    }

    public int getResponseCode() {
        return m_responseCode;
    }
}
