/*
 * Drives billing through a RunningApp's bridge, as the page would, against a BillingClient whose
 * static catalogue, owned purchases, paid flag and setup code each test sets up. Store answers are
 * posted to the main looper, so each test calls the bridge, drains the looper with app.scripts()
 * and compares the scripts the page received.
 */
package com.fenribex.forall.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play billing as the page drives it through the running app's bridge, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private RunningApp app;

    /**
     * The store's state is static and outlives each test, so every test starts from this reset.
     */
    @Before
    public void start() {
        // An empty store whose setup answers OK and whose flows go unpaid.
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.paid = false;
        BillingClient.setupResponse = BillingClient.BillingResponseCode.OK;
        app = new RunningApp();
    }

    @Test
    public void connectsOnceTheSetupAnswers() {
        // The call returns true at once, but the setup answer is only posted, so isConnectPay
        // stays false until scripts() runs it.
        assertTrue(app.bridge.startInitJSGooglePay());
        assertFalse(app.bridge.isConnectPay());
        app.scripts();
        assertTrue(app.bridge.isConnectPay());
    }

    @Test
    public void failedSetupAnswersTheWaitingPurchaseAndResumeConnectsAgain() {
        BillingClient.setupResponse = 3; // BILLING_UNAVAILABLE
        app.bridge.startInitJSGooglePay();
        // A purchase requested while setup is pending returns 0 and is answered later; when setup
        // fails, the page gets the setup's code 3 and an empty list.
        assertEquals(0, app.bridge.sendPay("a", "", ""));
        assertEquals(List.of("CTJSfromAndroidAPI.onResultSendPay(\"3\",\"[]\");"), app.scripts());
        assertTrue(app.bridge.isDisconnect());

        BillingClient.setupResponse = BillingClient.BillingResponseCode.OK;
        // Resuming after the failed setup starts a new connection, which now answers OK.
        app.controller.pause().resume();
        app.scripts();
        assertTrue(app.bridge.isConnectPay());
    }

    @Test
    public void ownedPurchasesReachThePageEncodedTwice() throws Exception {
        assertEquals(List.of(), connect());
        Purchase purchase = own("token");
        assertTrue(app.bridge.getUserQueryPurchases());
        List<String> scripts = app.scripts();
        // The list is the first argument, encoded once; each item's purchase field is encoded a
        // second time, while signedId holds the signature unencoded.
        JSONObject item = new JSONArray(decode(arguments(scripts.get(0), "onUpdatePurchaseUser").get(0))).getJSONObject(0);
        assertEquals(purchase.getSignature(), item.getString("signedId"));
        assertEquals(purchase.getOriginalJson(), decode(item.getString("purchase")));

        // Initialising again while connected sends the same purchase update again.
        app.bridge.startInitJSGooglePay();
        assertEquals(scripts, app.scripts());
    }

    @Test
    public void productDetailsReachThePageAndAreKept() {
        String a = sku("a"), b = sku("b");
        connect();
        // The ids must arrive as a JSON array; the page then gets code 0 and both products' JSON
        // in one encoded array.
        assertEquals(0, app.bridge.getItemsMarket("[\"a\",\"b\"]"));
        assertEquals(List.of(call("onGetItemsMarket", "0", "[" + a + "," + b + "]")), app.scripts());
        assertTrue(app.bridge.isValueMap("a"));
        assertFalse(app.bridge.isEmptyMap());
        // Text that is not a JSON array is refused at once with 5001.
        assertEquals(5001, app.bridge.getItemsMarket("not an array"));
    }

    @Test
    public void purchaseGoesUnpaidUnlessPaidAndAnItemNotListedIsRefused() throws Exception {
        String a = sku("a");
        connect();
        app.bridge.getItemsMarket("[\"a\"]");
        app.scripts();
        // With paid false the flow answers USER_CANCELED, which reaches the page as code 1 and an
        // empty list.
        assertEquals(0, app.bridge.sendPay("a", "account", "profile"));
        assertEquals(List.of(call("onResultSendPay", "1", "[]")), app.scripts());

        BillingClient.paid = true;
        assertEquals(0, app.bridge.sendPay("a", "account", "profile"));
        // A paid flow answers code 0 with the new purchase, whose JSON carries the account id that
        // was passed to sendPay.
        List<String> paid = arguments(app.scripts().get(0), "onResultSendPay");
        assertEquals("0", paid.get(0));
        JSONObject purchase = new JSONObject(decode(new JSONArray(decode(paid.get(1))).getJSONObject(0).getString("purchase")));
        assertEquals("a", purchase.getString("productId"));
        assertEquals("account", purchase.getString("obfuscatedAccountId"));
        // The bought purchase is now owned, so the next query sends the same encoded list that the
        // purchase answer carried.
        app.bridge.getUserQueryPurchases();
        assertEquals(List.of("CTJSfromAndroidAPI.onUpdatePurchaseUser(\"" + paid.get(1) + "\");"), app.scripts());

        // An id missing from the kept details makes the bridge ask for details again, and that
        // answer holds only a; the purchase is then refused with 5009.
        app.bridge.sendPay("zz", "", "");
        assertEquals(List.of(call("onGetItemsMarket", "0", "[" + a + "]"), call("onResultSendPay", "5009", "[]")),
                app.scripts());
    }

    @Test
    public void callsDuringSetupWaitForTheConnection() {
        String a = sku("a");
        // A purchase owned before connecting reaches the page as soon as setup finishes, ahead of
        // the calls that waited, which follow in call order.
        own("token");
        app.bridge.startInitJSGooglePay();
        assertEquals(0, app.bridge.getItemsMarket("[\"a\"]"));
        assertEquals(0, app.bridge.sendPay("a", "", ""));
        List<String> scripts = app.scripts();
        assertEquals(3, scripts.size());
        assertTrue(scripts.get(0).startsWith("CTJSfromAndroidAPI.onUpdatePurchaseUser("));
        assertEquals(List.of(call("onGetItemsMarket", "0", "[" + a + "]"), call("onResultSendPay", "1", "[]")),
                scripts.subList(1, 3));
    }

    @Test
    public void cancelSendPayDropsTheWaitingPurchase() {
        sku("a");
        app.bridge.startInitJSGooglePay();
        app.bridge.sendPay("a", "", "");
        // Cancelling before setup answers means the queued purchase never reaches the store or the
        // page, but the connection still completes.
        app.bridge.cancelSendPay();
        assertEquals(List.of(), app.scripts());
        assertTrue(app.bridge.isConnectPay());
    }

    @Test
    public void consumingAPurchaseAnswersThePageAndDropsIt() {
        own("token");
        connect();
        // Consuming an owned token answers code 0 and removes the token from the owned list, so
        // the next query sends no script.
        app.bridge.handlePurchase("token");
        assertEquals(List.of("CTJSfromAndroidAPI.onResultSetPayUser(\"0\");"), app.scripts());
        app.bridge.getUserQueryPurchases();
        assertEquals(List.of(), app.scripts());

        // A token that nobody owns gets the store's ITEM_NOT_OWNED code back.
        app.bridge.handlePurchase("unknown");
        assertEquals(List.of("CTJSfromAndroidAPI.onResultSetPayUser(\"" + BillingClient.BillingResponseCode.ITEM_NOT_OWNED + "\");"),
                app.scripts());
    }

    private List<String> connect() {
        app.bridge.startInitJSGooglePay();
        return app.scripts();
    }

    /** Puts an in-app product in the store's catalogue and returns its JSON. */
    private static String sku(String id) {
        // The type must be inapp, because the store's details query returns only products that
        // match the queried type.
        String json = "{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"price\":\"1.00\"}";
        try {
            BillingClient.catalogue.put(id, new SkuDetails(json));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return json;
    }

    private static Purchase own(String token) {
        try {
            Purchase purchase = new Purchase("{\"productId\":\"a\",\"purchaseToken\":\"" + token + "\"}", "signature");
            BillingClient.owned.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The script that calls the page's callback with a code and an encoded list. */
    private String call(String name, String code, String list) {
        // Encoding with the bridge's own encodeToString keeps the expected script independent of
        // the encoding scheme.
        return "CTJSfromAndroidAPI." + name + "(\"" + code + "\",\"" + app.bridge.encodeToString(list) + "\");";
    }

    private String decode(String s) {
        return app.bridge.decodeToString(s);
    }

    /** The quoted arguments of a script that calls the page's callback. */
    private static List<String> arguments(String script, String name) {
        String prefix = "CTJSfromAndroidAPI." + name + "(\"";
        assertTrue(script, script.startsWith(prefix) && script.endsWith("\");"));
        // Drops the prefix and the closing quote, parenthesis and semicolon (three characters),
        // then splits at quote-comma-quote, so an argument that contains that sequence is split as
        // well.
        return Arrays.asList(script.substring(prefix.length(), script.length() - 3).split("\",\""));
    }
}
