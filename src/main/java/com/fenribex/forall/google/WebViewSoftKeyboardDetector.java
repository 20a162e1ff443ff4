/*
 * Turns height changes at an unchanged width into a call to the page's onSoftKeyboard, made
 * through the listener set on this WebView, to report the keyboard as shown or hidden.
 */
package com.fenribex.forall.google;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * A WebView that tells the page when the soft keyboard shows or hides. The activity resizes for
 * the keyboard, so the keyboard is seen as the height shrinking, or growing back, at the same
 * width.
 */
public class WebViewSoftKeyboardDetector extends WebView {

    /**
     * Stays null until setSoftKeyboardListener is called, and size changes before then are
     * dropped.
     */
    private WebAppInterface m_listener = null;

    public WebViewSoftKeyboardDetector(Context context) {
        super(context);
    }

    public void setSoftKeyboardListener(WebAppInterface listener) {
        m_listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) and a change of width, such as a rotation, tell nothing.
        if (m_listener == null || oldh == 0 || w != oldw) return;
        Log.d("WebViewSoftKeyboard", "onSizeChanged h=" + h + " oldh=" + oldh);
        // A shrink sends "1" and a growth back sends "0": at width 480, a change from 800 to 500
        // gives "1", and from 500 to 800 gives "0".
        m_listener.callJSfun("CTJSfromAndroidAPI.onSoftKeyboard(\"" + (h < oldh ? "1" : "0") + "\");");
    }
}
