/*
 * A retained Fragment that owns a single long-lived WebView running the bundled web app, plus the
 * JavaScript bridge it exposes as "AndroidAPP". On first creation it builds the WebView, serves
 * app assets through a WebViewAssetLoader, applies the saved orientation and loads a start page
 * chosen by device language. Across configuration changes the same fragment and WebView survive:
 * onDestroyView detaches the WebView, onCreateView points its context at the new activity and adds
 * it to the new layout. It also handles the page's file-chooser requests by starting an image
 * picker and passing the chosen Uri back to the stored WebView callback in onActivityResult.
 */
package com.fenribex.forall.google;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.webkit.WebViewAssetLoader;

import java.io.File;
import java.util.Locale;

public class WebViewFragment extends Fragment {

    /**
     * Kept in a field across rotations because the fragment instance is retained; null means the
     * WebView has not been built yet.
     */
    private WebViewSoftKeyboardDetector m_webView          = null;
    private MyWebViewClient             m_webViewCl        = null;
    private WebAppInterface             m_appInterfaceJS   = null;

    /**
     * Request codes that tell onActivityResult which pending callback, the single-Uri one or the
     * Uri[] one, the picker result belongs to.
     */
    public static final int     FILECHOOSER_RESULTCODE = 1;
    public static final int     FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Pending file-chooser callbacks; each is called once with the picker result and then cleared.
     */
    private ValueCallback<Uri>   mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private static final int     REQUEST_GET_THE_THUMBNAIL = 4000;

    /**
     * True only when there is an active network that reports itself connected.
     */
    static public boolean   isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public WebViewFragment() {
        // Retaining the instance keeps m_webView and m_appInterfaceJS through configuration
        // changes, which the reuse branch in onCreateView relies on.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main, container, false);
        LinearLayout layout = v.findViewById(R.id.linearLayout);
        // A new WebView is built only the first time. After rotation the existing one is reused,
        // moved onto the new activity, and only the billing reconnect runs.
        if (m_webView == null) {
            // Wrapping the activity in a MutableContextWrapper lets the WebView's context be
            // switched to a new activity later without rebuilding the WebView.
            m_webView = new WebViewSoftKeyboardDetector(new MutableContextWrapper(getActivity()));
            setupWebView();
        } else {
            ((MutableContextWrapper)m_webView.getContext()).setBaseContext(getActivity());
            if (m_appInterfaceJS != null) m_appInterfaceJS.onCreateResumeApp();
        }
        // Clears the new layout before adding the one shared WebView into it.
        layout.removeAllViews();
        layout.addView(m_webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onResume() {
        // Reconnects billing on every resume; the null check skips it before setupWebView has
        // created the bridge.
        if (m_appInterfaceJS != null) m_appInterfaceJS.onCreateResumeApp();
        super.onResume();
    }

    /**
     * A View can have only one parent, so the retained WebView must be removed from the old layout
     * here or adding it in the next onCreateView would throw.
     */
    @Override
    public void onDestroyView() {
        // Удаляем webview с переворотом экрана (или когда фрагмент убирается)
        if (getRetainInstance() && (m_webView.getParent() instanceof ViewGroup))
            ((ViewGroup)m_webView.getParent()).removeView(m_webView);
        super.onDestroyView();

    }

    private void setupWebView() {
        // Serves the app's assets as if they were on a web domain over https and http, with "/"
        // mapped to the assets root, so the page loads its files through normal URLs.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .setDomain("webapp.example")
                .setHttpAllowed(true)
                .addPathHandler("/", new WebViewAssetLoader.AssetsPathHandler(getActivity().getApplicationContext()))
                .build();
        m_webViewCl = new MyWebViewClient(assetLoader);
        //
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(m_webViewCl);
        m_webView.setWebChromeClient(getChromeClient());
        //
        m_appInterfaceJS = new WebAppInterface(this);
        // Restores the saved orientation choice before the page loads; otherwise the activity
        // keeps its default orientation.
        if (m_appInterfaceJS.localStorage_readOrientation()) {
            // Переводим в ориентацию юзера
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        // The bridge is registered before loadUrl so the page can already use window.AndroidAPP
        // while it loads.
        m_webView.addJavascriptInterface(m_appInterfaceJS, "AndroidAPP");
        // Passing true clears the disk cache too, so every cold start fetches fresh copies of the
        // web files.
        m_webView.clearCache(true);
        m_webView.setSoftKeyboardListener(m_appInterfaceJS);
        //
        String url = "";
        // Devices whose default language is Russian get the Russian page; every other language
        // gets the default page.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            url = "https://webapp.example/google-ru.html?platform=android";
        } else {
            url = "https://webapp.example/google.html?platform=android";
        }
        Log.v("setupWebView"," url=" + url);
        m_webView.loadUrl(url);

    }

    public WebView getWebView() { return m_webView; }

    private WebChromeClient getChromeClient() {
        return new WebChromeClient() {
            // These openFileChooser overloads are not overrides; older WebView versions look them
            // up by name, while newer ones call onShowFileChooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }
            // Returning true tells WebView this fragment will call the callback itself, which
            // onActivityResult does once the picker returns.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(uploadMsg);
                return true;
            }
        };
    }
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Keeps the callback until the picker returns; only one pending request per kind is
        // stored, so a newer request replaces an older one.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Browser"), FILECHOOSER_RESULTCODE);
    }
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,"Image Browser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }
    private String mCurrentPhotoPath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)  {
        Log.v("onActivityResult"," # onActivityResult # requestCode="+requestCode+" # resultCode="+resultCode);
        // The request code identifies which stored callback should receive the picker result.
        if(requestCode==FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result=null;
            if (intent != null && resultCode == FragmentActivity.RESULT_OK) {
                result = intent.getData();
            }
            // A cancelled pick or missing data passes null, which still completes the WebView's
            // pending request.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        else if(requestCode==FILECHOOSER_RESULTCODE_FOR_ANDROID_5){
            if (null == this.mUploadMessageForAndroid5) {
                return;
            }
            Uri result=null;
            if (intent != null && resultCode == FragmentActivity.RESULT_OK) {
                result = intent.getData();
            }
            if(result!=null){
                Log.v("onActivityResult"," # result.getPath()="+result.getPath());
                Uri[]results = new Uri[]{result};
                mUploadMessageForAndroid5.onReceiveValue(results);
            } else {
                // The Uri[] callback receives an empty array on cancel, so the page's file input
                // is released with no file selected.
                Uri[]results = new Uri[]{};
                mUploadMessageForAndroid5.onReceiveValue(results);
            }
            mUploadMessageForAndroid5 = null;
        }
        else if(requestCode == REQUEST_GET_THE_THUMBNAIL){
            // On success the file is announced to the media scanner and its Uri goes to the Uri[]
            // callback; on any other result the file is deleted if it exists.
            if(resultCode==FragmentActivity.RESULT_OK){

                File file = new File(mCurrentPhotoPath);

                Uri fileUri = Uri.fromFile(file);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                getActivity().sendBroadcast(mediaScanIntent);

                Uri []results = new Uri[]{fileUri};
                mUploadMessageForAndroid5.onReceiveValue(results);
                mUploadMessageForAndroid5 = null;
            }else{

                File file = new File(mCurrentPhotoPath);
                Log.v("onActivityResult", " # file=" + file.exists());
                if(file.exists()){
                    file.delete();
                }
            }
        }

    }
}
