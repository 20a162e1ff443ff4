/*
 * Drives in-app purchases through the Play Billing client for a web-app bridge: it connects, loads
 * product details, launches a purchase and consumes it, and reports each outcome back through
 * WebAppInterface callbacks. The m_state field tracks the connection. A pending purchase (item,
 * suid, payid) is remembered so that the asynchronous connection-setup and product-query callbacks
 * can resume it once they finish. Product details from getItemsMarket are cached by SKU, and
 * sendPay reads that cache. initialize must run before startConnection or any call that reaches
 * the client, because m_billingClient stays null until then.
 */
package com.fenribex.forall.google.pay;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenribex.forall.google.WebAppInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Registered as the purchases listener in initialize, so results of every launched billing flow
 * arrive in onPurchasesUpdated.
 */
public class MyBillingImpl implements PurchasesUpdatedListener {

    private WebAppInterface m_js_interface;
    private BillingClient m_billingClient;

    /**
     * SKU to details cache, filled only from OK query responses; sendPay can launch a flow only
     * for items found here.
     */
    private Map<String,SkuDetails> m_skuDetailsMap;

    /**
     * Response code of the last failed setup; getItemsMarket returns it when it cannot query
     * because the client is not connected.
     */
    private int m_last_error;
    /**
     * SKU list from the last non-null getItemsMarket call, reused when later calls pass null.
     */
    private List<String> m_items;
    /**
     * Pending purchase; an empty string means no purchase is waiting. It is cleared by
     * cancelSendPay or by onSendPayIfError on a non-OK code.
     */
    private String m_item;
    private String m_suid;
    private String m_payid;
    /**
     * Holds one of the STATE_ constants below; STATE_SEND_CONNECT means setup has been requested
     * but its callback has not arrived.
     */
    private int m_state;

    private static final int STATE_NONE = 0;
    private static final int STATE_SEND_CONNECT = 1;
    private static final int STATE_CONNECT = 2;
    private static final int STATE_DISCONNECT = 3;

    public MyBillingImpl(WebAppInterface js_interface){
        Log.d("MyBillingImpl", "MyBillingImpl");

        m_billingClient = null;
        m_state = STATE_NONE;
        m_js_interface = js_interface;
        m_last_error = 0;
        m_skuDetailsMap = new HashMap<String, SkuDetails>();
        m_items = null;
        m_item = m_suid = m_payid = "";
    }

    public boolean isConnect(){
        Log.d("MyBillingImpl", "isConnect");
        return (m_state == STATE_CONNECT);
    }


    public boolean isDisconnect(){
        Log.d("MyBillingImpl", "isDisconnect");
        return (m_state == STATE_DISCONNECT);
    }

    public boolean isValueMap(final String item){
        Log.d("MyBillingImpl", "isValueMap " + item);
        return m_skuDetailsMap.containsKey(item);
    }

    public boolean isEmptyMap(){
        Log.d("MyBillingImpl", "isEmptyMap");
        return m_skuDetailsMap.isEmpty();
    }

    public void initialize(Context context){
        Log.d("MyBillingImpl", "initialize");
        m_billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        /*запуск соединения*/
        startConnection();
    }

    /**
     * Returns true at once while connected or while setup is in flight, so repeated calls do not
     * start a second connection; the outcome arrives later in the listener.
     */
    public boolean startConnection(){
        Log.d("MyBillingImpl", "startConnection");
        if(m_state == STATE_CONNECT || m_state == STATE_SEND_CONNECT){
            return true;
        }

        m_state = STATE_SEND_CONNECT;
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("MyBillingImpl", "onBillingSetupFinished");
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("MyBillingImpl", "onBillingSetupFinished:connect");
                    m_state = STATE_CONNECT;
                    /*сразу получим информацию о покупках*/
                    getUserQueryPurchases();
                    /*если ждем подключение для покупки*/
                    if(m_item != "") {
                        // With a purchase pending, it pays right away if the item is cached and
                        // the cache is either non-empty or has no SKU list to refetch. Otherwise
                        // it requeries details, and onGetItemsMarket resumes the purchase.
                        // Example: m_items = ["a"], empty map, m_item = "a" gives a requery.
                        int err = -1;
                        if (isEmptyMap() == false || m_items == null || m_items.size() <= 0) {
                            if(isValueMap(m_item)) {
                                err = sendPay(m_item, m_suid, m_payid);
                                onSendPayIfError(err, true);
                                return;
                            }
                        }
                        // getItemsMarket returns 0 once the query is sent, which onSendPayIfError
                        // treats as OK, so nothing is aborted until the details arrive.
                        err = getItemsMarket(null);
                        onSendPayIfError(err, true);
                    }
                    //покупок нет запрос на получение о продажах
                    else if(isEmptyMap() && m_items != null && m_items.size() > 0){
                        /*получим товары*/
                        getItemsMarket(null);
                    }
                }
                else{
                    // Setup failed: the code is kept for getItemsMarket, and any pending purchase
                    // is dropped and reported to the web side.
                    Log.d("MyBillingImpl", "onBillingSetupFinished:disconnect");
                    m_state = STATE_DISCONNECT;
                    m_last_error = billingResult.getResponseCode();
                    onSendPayIfError(m_last_error, true);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.d("MyBillingImpl", "onBillingServiceDisconnected");
                // Only marks the state; the next isStartConnection call, made by any query or by
                // sendPay, starts reconnecting.
                m_state = STATE_DISCONNECT;
            }
        });
        return true;
    }

    /**
     * Starts reconnecting as a side effect and returns false so the caller stops; the setup
     * callback continues the work later.
     */
    public boolean isStartConnection(){
        Log.d("MyBillingImpl", "isStartConnection");
        if(isConnect() == false){
            startConnection();
            return false;
        }
        return true;
    }

    public boolean getUserQueryPurchases(){
        Log.d("MyBillingImpl", "getUserQueryPurchases");
        if(isStartConnection() == false){
            return false;
        }

        // Synchronous query limited to INAPP items; the list is forwarded only on OK, and true is
        // still returned otherwise.
        Purchase.PurchasesResult purchasesResult = this.m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            m_js_interface.onGetUserQueryPurchases(purchasesResult.getPurchasesList());
        }
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("MyBillingImpl", "onPurchasesUpdated response = " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d("MyBillingImpl", "onPurchasesUpdated - " + purchase.getOriginalJson());
                m_js_interface.onResultSendPay(BillingClient.BillingResponseCode.OK, purchases);
            }
        } else {
            // Non-OK results, such as a cancelled flow, are forwarded with their code; purchases
            // may be null here.
            m_js_interface.onResultSendPay(billingResult.getResponseCode(), purchases);
        }
    }

    /**
     * Pass null to reuse the stored SKU list. The query result is delivered later through
     * onGetItemsMarket, so the return value only reflects whether the request could be sent.
     */
    public int getItemsMarket(final List<String> items) {
        Log.d("MyBillingImpl", "getItemsMarket");
        if(items != null) {
            m_items = items;
        }

        if(isStartConnection() == false){
            return m_last_error;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(m_items).setType(BillingClient.SkuType.INAPP);

        m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result of billingResult.getResponseCode & skuDetailsList.
                int err = billingResult.getResponseCode();
                // Only OK responses update the cache; a repeated SKU overwrites its earlier entry.
                if(err == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails dt : skuDetailsList) {
                        m_skuDetailsMap.put(dt.getSku(), dt);
                    }
                }
                // Forwarded whatever the code is, so the web side learns of query failures too.
                onGetItemsMarket(err, skuDetailsList);
            }
        });
        return 0;
    }

    /**
     * Reports the query result and then resumes any pending purchase. If the item is still not
     * among the cached details, the purchase is aborted with code 5009.
     */
    public void onGetItemsMarket(int err, List<SkuDetails> skuDetailsList){

        m_js_interface.onGetItemsMarket(err, skuDetailsList);
        int e = -1;
        /*если ждем покупку*/
        if(m_item != ""){
            if(isValueMap(m_item) == false){
                onSendPayIfError(5009, true);
            }
            else{
                e = sendPay(m_item, m_suid, m_payid);
                onSendPayIfError(e, true);
            }
        }
    }

    /**
     * Stores the pending purchase first so the async paths can resume it. Returns 0 while
     * connecting; otherwise it returns the query or launch response code.
     */
    public int   sendPay(final String item, final String suid, final String payid){
        Log.d("MyBillingImpl", "sendPay (" + item + ", " + suid + ", " + payid + ");");

        m_item = item;
        m_suid = suid;
        m_payid = payid;

        if(isConnect() == false){
            startConnection();
            return 0;
        }
        else if(isEmptyMap() || isValueMap(m_item) == false){
            int err = getItemsMarket(null);
            // send is false because the caller gets the error as the return value instead of a
            // callback.
            onSendPayIfError(err, false);
            return err;
        }

        int err = -1;

        try {
            // Rebuilds SkuDetails from the cached JSON; a parse failure yields code 5001.
            final SkuDetails skuDetails = new SkuDetails(m_skuDetailsMap.get(item).getOriginalJson());

            Log.d("MyBillingImpl", "sendPay skuDetails = " + skuDetails.toString());
            // suid and payid travel with the flow as account and profile identifiers.
            final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(m_suid).setObfuscatedProfileId(m_payid).setSkuDetails(skuDetails).build();
            BillingResult ret = m_billingClient.launchBillingFlow(m_js_interface.getActivity(), billingFlowParams);
            err = ret.getResponseCode();
        } catch (JSONException e) {
            Log.d("MyBillingImpl", "sendPay " + e.getMessage());
            err = 5001;
        }

        Log.d("MyBillingImpl", "sendPay  responseCode " + err);
        onSendPayIfError(err, false);
        return err;
    }


    public void cancelSendPay(){
        m_item = m_suid = m_payid = "";
    }

    /**
     * Acts only when a purchase is pending and err is not OK. send chooses whether the web side
     * also gets onResultSendPay with a null purchase list.
     */
    public void onSendPayIfError(int err, boolean send){
        /*если произошла ошибка выйти*/
        if(m_item != "" && err != BillingClient.BillingResponseCode.OK) {
            m_item = m_suid = m_payid = "";
            if(send){
                m_js_interface.onResultSendPay(err, null);
            }
        }
    }

    /**
     * Consumes the purchase by token so the in-app item can be bought again; the response code
     * reaches the web side through onHandlePurchase.
     */
    public void handlePurchase(final String purchaseToken) {
        Log.d("MyBillingImpl", "handlePurchase(" + purchaseToken + ")");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.d("MyBillingImpl", "onConsumeResponse responseCode = " + billingResult.getResponseCode() + " purchaseToken = " + s);
                onHandlePurchase(billingResult.getResponseCode());
            }
        };
        m_billingClient.consumeAsync(consumeParams, listener);
    }

    public void onHandlePurchase(int err){
        m_js_interface.onHandlePurchase(err);
    }
}
