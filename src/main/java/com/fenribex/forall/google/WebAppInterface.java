/*
 * Bridges a WebView page and native Android services: the page calls the @JavascriptInterface
 * methods synchronously and gets plain values back, while billing results are sent back by
 * building JavaScript call strings and running them through callJSfun. Billing work is delegated
 * to one shared billing object created in the constructor, which receives this instance. Results
 * for the page go through the `on...` methods, which serialize Purchase and SkuDetails objects
 * into JSON-like text and percent-escape it so it fits inside a double-quoted JS string literal.
 * Other methods keep small strings in app-private files, SharedPreferences and bundled assets, and
 * set the activity's requested orientation.
 */
package com.fenribex.forall.google;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenribex.forall.google.pay.MyBillingImpl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class WebAppInterface {

    private static final String  NAME_LOCAL_STORAGE = "HTML5_STORAGE";
    private static final String  NAME_LOCAL_STORAGE_ORIENTATION = "ORIENTATION_HTML5_STORAGE";
    private static final String  FILE_NAME_KEY  = "signkey.ifsk";
    private static final String  FILE_NAME_KEY_BACKUP  = "signkey_bak.ifsk";
    private static final String  FILE_NAME_NO_SIGN  = "no_signkey.ifsk";
    /**
     * Static, so every WebAppInterface shares one billing object and one Android ID, and each new
     * instance replaces both.
     */
    private static MyBillingImpl m_billing = null;
    private static String m_androidId      = null;

    private final WebViewFragment  m_fragment;

    /**
     * Needs a fragment already attached to an activity, because the Android ID is read through the
     * activity's ContentResolver here.
     */
    WebAppInterface(WebViewFragment fragment) {
        Log.d("WebAppInterface", "WebAppInterface");

        m_fragment = fragment;
        m_androidId = Settings.Secure.getString(m_fragment.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        m_billing = new MyBillingImpl(this);
    }

    /**
     * Runs a JavaScript snippet in the page; the value the snippet returns is only logged and
     * never reaches the caller.
     */
    public void      callJSfun(final String strJavaScriptFun) {
        Log.d("WebAppInterface", "callJSfun");
        final WebView wV = m_fragment.getWebView();
        // The bridge methods run on a WebView background thread, while evaluateJavascript must run
        // on the WebView's UI thread, so the call is posted rather than made directly.
        wV.post(new Runnable() {
            @Override
            public void run() {
                wV.evaluateJavascript(strJavaScriptFun, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d("WebAppInterface", "onReceiveValue return = " + s);
                    }
                });
            }
        });
    }

    public FragmentActivity getActivity() {
        return m_fragment.getActivity();
    }
    //**************************
    // E V E N T    F R O M   F R A G M E N T
    //**************************
    /**
     * (от фрагмента)
     * При onCreate/onResume переподключаем оплату
     */
    public void onCreateResumeApp() {
        // Called when a retained WebView is reattached and on every fragment resume; it reconnects
        // only when the billing object reports a disconnect, so a live connection is not
        // restarted.
        Log.d("WebAppInterface", "onCreateResumeApp");
        // (Переподключаем, если вышли из состояния DISCONNECT)
        if (m_billing.isDisconnect()) m_billing.startConnection();
    }


    // P A Y    *******************************************************
    /******************************************************************
    /* 1.startInitJSGooglePay()
    /* 1.1.isConnectPay()
    /* 1.2.isValueMap(id)
    /* 1.3.isEmptyMap()
    /* 1.4.isDisconnect()
    /* 1.5.getAndroidId()
    /* 1.6.getSerialNumber()
    /* 1.7.getManufacturer()
    /* 2.getItemsMarket(json_items)
    /*        Запрос данных с маркета о заданном списке товаров
    /* 3.sendPay(sku,oldsku,accountid)
    /* 4.getUserQueryPurchases()
    /*        Запрос покупок пользователя
    /* 5.handlePurchase(json)
    /* 6.cancelSendPay()
/******************************************************************


    /**
     * (async <--  из JS)
     * Установка соединения с Google pay если его нет,
     * иначе запрос покупок пользователя
     */
    @JavascriptInterface
    public boolean        startInitJSGooglePay() {
        // Returns false only when there is no activity; true means a purchase query or a
        // connection attempt was started, not that billing is connected.
        Log.d("WebAppInterface", "startInitJSGooglePay");
        if (m_fragment.getActivity() == null) return false;
        // When already connected, this refreshes the user's purchases instead of starting a second
        // connection.
        if (m_billing.isConnect())
               m_billing.getUserQueryPurchases();
        else   m_billing.initialize(m_fragment.getActivity());
        return true;
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean        isConnectPay() {
        return m_billing.isConnect();
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean        isValueMap(String id) {
        return m_billing.isValueMap( id);
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean        isEmptyMap() {
        return m_billing.isEmptyMap();
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean        isDisconnect() {
        return m_billing.isDisconnect();
    }


    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean        getUserQueryPurchases() {
        return m_billing.getUserQueryPurchases();
    }

    /**
     * Receives the user's purchase list and sends it to the page as a single encoded JSON array
     * string.
     */
    public void           onGetUserQueryPurchases(List<Purchase> list_purchase) {
        Log.d("WebAppInterface", "onGetUserQueryPurchases");
        //
        //  Строим ответную JSON-строку , в которой элементы (json от приобретенного товара + signed)
        //
        if (list_purchase != null && list_purchase.size() > 0) {
            StringBuilder ret_purchaseList = new StringBuilder("[");
            for (int i = 0; i < list_purchase.size(); i++) {
                if (i > 0) ret_purchaseList.append(",");
                ret_purchaseList.append( getOriginalJsonPurchase(list_purchase.get(i)) );
            }
            ret_purchaseList.append("]");

            // Ответ from Java-->JS: передаем в JS
            String get_purchase_js = "CTJSfromAndroidAPI.onUpdatePurchaseUser(\"" + encodeToString(ret_purchaseList.toString()) + "\");";
            callJSfun(get_purchase_js);
        } else {
            Log.d("onGetUserQueryPurchases", "size 0");
        }
    }


    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public int            getItemsMarket(String json_items) {
        // Expects a JSON array of product ids, for example ["a","b"], which becomes the list [a,
        // b] passed to the billing object; its return code is passed straight back to JS.
        Log.d("WebAppInterface", "getItemsMarket json_items = " + json_items);
        try {
            JSONArray json = new JSONArray(json_items);
            Log.d("WebAppInterface", "getItemsMarket list = " + json.toString());
            //
            List<String> items = new ArrayList<>();
            for (int i=0; i< json.length(); i++){
                items.add(json.getString(i));
            }
            Log.d("WebAppInterface", "getItemsMarket listArr = " + items.toString());
            // Ответ from Java-->JS в методе onGetItemsMarket
            return m_billing.getItemsMarket(items);
        }
        // Ошибка (пройти нельзя)
        catch (JSONException e) {
            Log.d("WebAppInterface", "getItemsMarket json parse error = " + e.getMessage());
        }
        // Reached only when json_items fails to parse as a JSON array.
        return 5001;
    }

    /**
     * Joins the raw SkuDetails JSON of each product into one array text, e.g. two items give
     * "[{...},{...}]", then hands the result code and the escaped array to the page.
     */
    public void           onGetItemsMarket(int result_code, List<SkuDetails> skuDetails_list) {
        Log.d("WebAppInterface", "onGetItemsMarket");
        //
        //  Преобразуем коллекцию skuDetails_list к виду JSON-строки
        //      [{json [item_1]}, ...,{json [item_N]}]
        //
        StringBuilder listString = new StringBuilder("[");
        for (int i = 0; i < skuDetails_list.size(); i++) {
            if (i > 0) listString.append(",");
            listString.append(skuDetails_list.get(i).getOriginalJson());
        }
        listString.append("]");
        Log.d( "onGetItemsMarket", listString.toString() );
        //
        // Ответ from Java-->JS: передаем code + this json-string в JS
        //
        String Ret_sel_items_js = "CTJSfromAndroidAPI.onGetItemsMarket(" + "\"" + result_code + "\",\"" + encodeToString(listString.toString()) + "\");";
        Log.d( "onGetItemsMarket2", Ret_sel_items_js);
        callJSfun(Ret_sel_items_js);
    }


    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public int            sendPay(String sku, String oldSku, String base64AccountId) {
        // The returned int comes straight from the billing object.
        return m_billing.sendPay(sku, oldSku, base64AccountId);
    }
    //
    // Кодировка from Java-->JS служебных символов json-синтаксиса
    //
    public String encodeToString(String s) {
        // "%" is replaced first so the "%" in the later escapes is not escaped again; for example
        // {"a":"%"} becomes %7B%22a%22:%22%25%22%7D, with no raw quote or backslash left to end
        // the JS string literal.
        return s.replace( "%","%25").replace( "\\","%5C").replace( "\"","%22").replace( "{","%7B").replace( "}","%7D");
    }
    //
    // Декодировка from JS-->Java
    //
    public String decodeToString(String s) {
        // Reverses encodeToString in the opposite order, undoing "%25" last so an escaped "%22"
        // (sent as "%2522") comes back as the text "%22" and not as a quote.
        return s.replace( "%7D","}").replace( "%7B","{").replace( "%22","\"").replace( "%5C","\\").replace( "%25","%");
    }
    //
    // Кодировка from Java-->JS объекта покупки (подпись + закодированный json)
    //
    public String getOriginalJsonPurchase(Purchase purchase) {
        // Builds {"signedId":"<signature>","purchase":"<escaped JSON>"}; the purchase JSON is
        // escaped so its quotes do not end the "purchase" string value.
        return "{\"signedId\":\"" + purchase.getSignature() + "\",\"purchase\":\"" + encodeToString( (purchase.getOriginalJson()) ) + "\"}";
    }

    //
    // Ответ from Java-->JS: передаем в функцию ОБРАБОТКИ code+список приобретений (в котором Json от маркета+signed)
    //
    public void           onResultSendPay(int result_code, List<Purchase> list_purchase) {
        // Unlike onGetUserQueryPurchases, this always calls the page: a null list becomes "[]", so
        // JS gets the result code even when nothing was bought.
        Log.d("WebAppInterface", "onResultSendPay");
        StringBuilder code_purchase_js = new StringBuilder("[");
        if (list_purchase != null) {
            for (int i = 0; i < list_purchase.size(); i++) {
                if (i > 0) code_purchase_js.append(",");
                code_purchase_js.append(getOriginalJsonPurchase(list_purchase.get(i)));
            }
        }
        code_purchase_js.append("]");
        Log.d("onResultSendPay", code_purchase_js.toString());
        //
        // Ответ from Java-->JS: передаем code + this json-string в JS
        //
        String Ret_sel_items_js =
                "CTJSfromAndroidAPI.onResultSendPay(" + "\"" + result_code + "\",\"" + encodeToString(code_purchase_js.toString()) + "\");";
        callJSfun(Ret_sel_items_js);
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public void           cancelSendPay() {
        m_billing.cancelSendPay();
    }


    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public void           handlePurchase(String purchaseToken) {
        m_billing.handlePurchase(purchaseToken);
    }

    /**
     * Passes the billing object's handling result code to the page, again as a quoted string.
     */
    public void           onHandlePurchase(int code_result_handle) {
        Log.d("WebAppInterface", "onHandlePurchase");
        // Ответ from Java-->JS: передаем code
        String Ret_handel_js =  "CTJSfromAndroidAPI.onResultSetPayUser(" + "\"" + code_result_handle + "\");";
        callJSfun(Ret_handel_js);
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String         getAndroidId() { return m_androidId; }

    //* (<--  из JS)
    @JavascriptInterface
    public String         getSerialNumber() {
        return Build.SERIAL;
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String         getManufacturer() {
        return Build.MANUFACTURER;
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String         getLanguage() {
        // Returns the default locale's language code, such as "ru", which is the same test
        // setupWebView uses to choose the start page.
        return Locale.getDefault().getLanguage();
    }

    //* (<--  из JS)
    @JavascriptInterface
    public void           exitApp() {
        Log.d("WebAppInterface", "exitApp");
        // Ends the whole process at once, so no activity or fragment lifecycle callbacks run
        // afterwards.
        System.exit(0);
    }
    //* (<--  из JS)
    @JavascriptInterface
    public boolean        saveRegSign(String key) {
        // Returns true only when writing succeeds and reading the file back gives the exact same
        // text, so a partial or failed write reports false.
        Log.d("WebAppInterface", "saveRegSign");
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier key file, and the text is stored as bytes in the
            // platform's default charset.
            fos = m_fragment.getActivity().openFileOutput(FILE_NAME_KEY, FragmentActivity.MODE_PRIVATE);
            fos.write(key.getBytes());
            fos.close();
            Log.d("saveRegSign", "save key ok");
        } catch(Exception e) {
            Log.e("saveRegSign", "error save key" + e.getMessage());
            // Closes the stream if the open succeeded but write or close failed.
            if (fos!=null)try {fos.close();}catch(Exception ex){}
            return false;
        }
        // Проверяем
        return (key.equals(readRegSign()));
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String        readRegSign() {
        Log.d("WebAppInterface", "readRegSign");
        String ret = "";
        FileInputStream fis = null;
        try {
            fis = m_fragment.getActivity().openFileInput(FILE_NAME_KEY);
            // The buffer is sized from available(), and a zero-length file gives a read of 0, so
            // an empty file yields "".
            byte[] bytes = new byte[fis.available()];
               if (fis.read(bytes) > 0) { ret = new String(bytes);
               } else { ret = ""; }
            fis.close();
            Log.d("readRegSign", "read key ok");
        } catch (Exception e) {
            // A missing key file is an exception here, so callers see "" for "no file", "empty
            // file" and "read error" alike.
            ret = "";
            Log.e("readRegSign", "error read key" + e.getMessage());
            if (fis != null) try {fis.close();} catch (Exception ex) {}
        }
        return ret;
    }
    //* (<--  из JS)
    @JavascriptInterface
    public boolean        deleteRegSign() {
        Log.d("WebAppInterface", "deleteRegSign");
        boolean bdel = false;
        try {
            // deleteFile returns false when the file does not exist, so false does not always mean
            // an error.
            bdel =  m_fragment.getActivity().deleteFile(FILE_NAME_KEY);
            Log.d("deleteRegSign", "delete key ok");
        } catch (Exception e) {
            bdel = false;
            Log.e("deleteRegSign", "error delete key" + e.getMessage());
        }
        return bdel;
    }

    //* (<--  из JS)
    @JavascriptInterface
    public boolean         saveBackupRegSign(String key) {
        Log.d("WebAppInterface", "saveBackupRegSign");
        FileOutputStream fos = null;
        try {
            // Writes a separate backup file; unlike saveRegSign it does not read the file back to
            // verify it.
            fos = m_fragment.getActivity().openFileOutput(FILE_NAME_KEY_BACKUP, FragmentActivity.MODE_PRIVATE);
            fos.write(key.getBytes());
            fos.close();
            Log.d("saveBackupRegSign", "save backup key ok");
            return true;
        } catch(Exception e) {
            Log.e("saveBackupRegSign", "error save backup key" + e.getMessage());
            if (fos!=null)try {fos.close();}catch(Exception ex){}
        }
        return false;
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String         readBackupRegSign() {
        Log.d("WebAppInterface", "readBackupRegSign");
        String ret = "";
        FileInputStream fis = null;
        try {
            // Same read logic as readRegSign, but for the backup file; "" on any failure.
            fis = m_fragment.getActivity().openFileInput(FILE_NAME_KEY_BACKUP);
            byte[] bytes = new byte[fis.available()];
            if (fis.read(bytes) > 0) { ret = new String(bytes); } else { ret = ""; }
            fis.close();
            Log.d("readBackupRegSign", "read backup key ok");
        } catch (Exception e) {
            ret = "";
            Log.e("readBackupRegSign", "error read backup key" + e.getMessage());
            if (fis != null) try {fis.close();} catch (Exception ex) {}
        }
        return ret;
    }
    //* (<--  из JS)
    @JavascriptInterface
    public boolean        createNoSignKey() {
        Log.d("WebAppInterface", "createNoSignKey");
        FileOutputStream fos = null;
        try {
            fos = m_fragment.getActivity().openFileOutput(FILE_NAME_NO_SIGN, FragmentActivity.MODE_PRIVATE);
            // The marker content is "1", which is the only value isNoSignKey accepts as true.
            fos.write("1".getBytes());
            fos.close();
            Log.d("createNoSignKey", "create no_sign key ok");
            return true;
        } catch(Exception e) {
            Log.e("createNoSignKey", "error no_sign key" + e.getMessage());
            if (fos!=null)try {fos.close();}catch(Exception ex){}
        }
        return false;
    }
    //* (<--  из JS)
    @JavascriptInterface
    public boolean        isNoSignKey() {
        Log.d("WebAppInterface", "isNoSignKey");
        String  ret = "";
        FileInputStream fis = null;
        try {
            // When the marker file is missing, opening it throws, and the method returns false.
            fis = m_fragment.getActivity().openFileInput(FILE_NAME_NO_SIGN);
            byte[] bytes = new byte[fis.available()];
            if (fis.read(bytes) > 0) { ret = new String(bytes); } else { ret = ""; }
            fis.close();
            Log.d("isNoSignKey", "read res ok");
        } catch (Exception e) {
            Log.d("isNoSignKey", "error read res" + e.getMessage());
            if (fis != null) try {fis.close();} catch (Exception ex) {}
            return false;
        }
        // Есть ли СТРОКА НЕТ РЕГИСТРАЦИОННОГО КЛЮЧА
        return ret.equals("1");
    }

    //* (<--  из JS)
    @JavascriptInterface
    public boolean         localStorage_saveItem(String name, String value) {
        Log.d("WebAppInterface", "localStorage_saveItem");

        try {
            // apply() writes to disk in the background, so true means the value is in the
            // in-memory preferences, not that it has been persisted.
            SharedPreferences sharedPref = m_fragment.getActivity().getSharedPreferences(NAME_LOCAL_STORAGE, FragmentActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(name, value);
            editor.apply();
            //
            Log.d("localStorage_saveItem", "save ok name = " + name );
            return true;
        } catch(Exception e) {
            Log.e("localStorage_saveItem", "error save name = " + name + " msg = "+e.getMessage());
        }
        return false;
    }
    //* (<--  из JS)
    @JavascriptInterface
    public String        localStorage_readItem(String name) {
        Log.d("WebAppInterface", "localStorage_readItem");
        String ret = "";
        try {
            SharedPreferences sharedPref = m_fragment.getActivity().getSharedPreferences(NAME_LOCAL_STORAGE, FragmentActivity.MODE_PRIVATE);
            // A missing key returns "", so JS cannot tell a missing item from one saved as an
            // empty string.
            ret = sharedPref.getString(name, "");
            Log.d("localStorage_readItem", "read ok name = " + name );
        } catch(Exception e) {
            Log.e("localStorage_readItem", "error read name = " + name + " msg = "+e.getMessage());
        }
        return ret;
    }
    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean         localStorage_readOrientation() {
        Log.d("WebAppInterface", "localStorage_readOrientation");
        String ret = "";
        try {
            SharedPreferences sharedPref = m_fragment.getActivity().getSharedPreferences(NAME_LOCAL_STORAGE_ORIENTATION, FragmentActivity.MODE_PRIVATE);
            // Orientation is "enabled" only when the stored value is exactly "1"; a missing key or
            // "" counts as disabled.
            ret = sharedPref.getString("orientation", "");
            Log.d("localStorage_rOrient", "read ok ret = " + ret );
        } catch(Exception e) {
            Log.e("localStorage_rOrient", "error read name = orientation msg = "+e.getMessage());
            return false;
        }
        // Есть ли СТРОКА ориентации в памяти
        return ret.equals("1");
    }


    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean         localStorage_enableOrientation() {
        Log.d("WebAppInterface", "localStorage_enableOrientation");
        // Записываем в кеш
        try {
            SharedPreferences sharedPref = m_fragment.getActivity().getSharedPreferences(NAME_LOCAL_STORAGE_ORIENTATION, FragmentActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Stores "1" first so the choice is kept across restarts, then unlocks rotation
            // through the orientation the user allows.
            editor.putString("orientation", "1");
            editor.apply();
            //
            Log.d("localStorage_eOrient", "save ok");
        } catch(Exception e) {
            Log.e("localStorage_eOrient", "error save enable name = orientation msg = "+e.getMessage());
            return false;
        }
        // посылаем событие
        try {
            m_fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            return true;
        } catch (Exception e) {
            Log.e("localStorage_eOrient", "error setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER); msg = " + e.getMessage());
        }
        return false;
    }

    /**
     * (<--  из JS)
     */
    @JavascriptInterface
    public boolean     localStorage_disableOrientation() {
        Log.d("WebAppInterface", "localStorage_disableOrientation");
        // Записываем в кеш
        try {
            SharedPreferences sharedPref = m_fragment.getActivity().getSharedPreferences(NAME_LOCAL_STORAGE_ORIENTATION, FragmentActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Stores "" rather than removing the key, which localStorage_readOrientation reads as
            // disabled.
            editor.putString("orientation", "");
            editor.apply();
            Log.d("localStorage_dOrient", "save ok");
        } catch(Exception e) {
            Log.e("localStorage_dOrient", "error save disable name = orientation msg = "+e.getMessage());
            return false;
        }
        // посылаем событие
        try {
            // Locks the activity to landscape, in either landscape direction the user chooses.
            m_fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

            return true;
        } catch (Exception e) {
            Log.e("localStorage_eOrient", "error setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE); msg = " + e.getMessage());
        }
        return false;
    }

    //* (<--  из JS)
    @JavascriptInterface
    public String         readLocalFile(String path_file_from_www) {
        Log.d("WebAppInterface", "readLocalFile("+path_file_from_www+")");
        // "-1" is returned when the asset cannot be opened or read, and "" when it exists but is
        // empty.
        String ret = "-1";
        // The path is taken relative to the app's assets root, for example "www/data.json".
        AssetManager am = m_fragment.getActivity().getAssets();
        InputStream is = null;
        try {
            is = am.open(path_file_from_www);
            byte[] bytes = new byte[is.available()];
            if (is.read(bytes) > 0) { ret = new String(bytes); } else { ret = ""; }
            is.close();
            Log.d("WebAppInterface", "readLocalFile ok");
        } catch (Exception e) {
            ret = "-1";
            Log.e("WebAppInterface", "readLocalFile error" + e.getMessage());
            if (is != null) try { is.close();} catch (Exception ex) {}
        }
        return ret;
    }


}
