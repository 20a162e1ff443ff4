/*
 * Stand-in for the Play Billing Library's BillingClient: billing is a service that is not rebuilt
 * here. It plays the store with static state shared by every client, and answers through
 * callbacks posted to the main thread after each call has returned, as the real service does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's catalogue, by SKU. */
    public static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** The purchases owned. */
    public static final List<Purchase> owned = new ArrayList<>();
    /** Whether a purchase flow gets paid: unpaid unless a test's own call sets it. */
    public static boolean paid = false;
    /** The response that a connection setup gets. */
    public static int setupResponse = BillingResponseCode.OK;

    private final Handler m_main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener m_listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        m_listener = listener;
    }

    /**
     * The context is ignored here; the library's client uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener m_listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here; the library's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(m_listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result = new BillingResult(setupResponse);
        m_main.post(() -> listener.onBillingSetupFinished(result));
    }

    /**
     * skuType is ignored here, so every owned purchase comes back; the library returns only
     * purchases of the asked type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        m_main.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.m_skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null && details.getType().equals(params.m_type)) found.add(details);
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /** Starts the flow; the user then pays, or cancels when the store is unpaid. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        m_main.post(() -> {
            if (!paid) {
                m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase;
            try {
                String json = new JSONObject()
                        .put("productId", params.m_skuDetails.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.m_accountId)
                        .put("obfuscatedProfileId", params.m_profileId).toString();
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes());
                // The signature is a Base64 SHA-256 digest of the JSON, not the Play Store's RSA
                // signature.
                purchase = new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            owned.add(purchase);
            m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        m_main.post(() -> {
            boolean consumed = owned.removeIf(p -> p.getPurchaseToken().equals(params.m_purchaseToken));
            int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            listener.onConsumeResponse(new BillingResult(code), params.m_purchaseToken);
        });
    }
}
