/*
 * Checks what WebViewFragment does for the page, in a RunningApp built for each test. It answers
 * file choosers by starting a chooser around an image picker and passing the result back, and
 * keeps its WebView and bridge when the activity is recreated. It also sends height changes to the
 * page as keyboard events and reports network availability from the active network.
 */
package com.fenribex.forall.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the fragment does for the page: image picking, rotation, the soft keyboard, the network check. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private final RunningApp app = new RunningApp();
    private final Uri image = Uri.parse("content://media/external/images/media/1");

    @Test
    public void fileChooserPicksAnImageForThePage() throws Exception {
        WebChromeClient chrome = shadowOf(app.webView).getWebChromeClient();
        List<Uri[]> picked = new ArrayList<>();
        // Returning true tells the WebView that the fragment has taken the callback and will
        // answer it.
        assertTrue(chrome.onShowFileChooser(app.webView, picked::add, null));
        Intent picker = answerChooser(Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The second chooser opens only after the first was answered, so each callback gets its
        // own result: [image] for OK, and an empty array, not null, for the cancel.
        chrome.onShowFileChooser(app.webView, picked::add, null);
        answerChooser(Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] {image}, picked.get(0));
        assertArrayEquals(new Uri[0], picked.get(1));

        // The older WebViews' path, found by name.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        // getMethod finds a public method even on a non-public class, but invoking it then needs
        // setAccessible.
        open.setAccessible(true);
        List<Uri> older = new ArrayList<>();
        open.invoke(chrome, (ValueCallback<Uri>) older::add);
        answerChooser(Activity.RESULT_OK, new Intent().setData(image));
        open.invoke(chrome, (ValueCallback<Uri>) older::add);
        answerChooser(Activity.RESULT_CANCELED, null);
        // The single-Uri path hands over the picked Uri on OK and null on a cancel.
        assertEquals(image, older.get(0));
        assertNull(older.get(1));
    }

    @Test
    public void rotationKeepsTheWebViewAndBridgeWithoutReloading() {
        // Loading a URL before recreation marks the page, so finding the same URL afterwards shows
        // that the fragment did not load again.
        app.webView.loadUrl("about:blank");
        app.controller.recreate();
        WebViewFragment fragment = (WebViewFragment) app.controller.get().getSupportFragmentManager().getFragments().get(0);
        assertSame(app.webView, fragment.getWebView());
        assertSame(app.bridge, shadowOf(app.webView).getJavascriptInterface("AndroidAPP"));
        // The kept WebView is moved into the new activity's linearLayout view.
        assertSame(app.controller.get().findViewById(R.id.linearLayout), app.webView.getParent());
        assertEquals("about:blank", shadowOf(app.webView).getLastLoadedUrl());
        // The kept WebView works in the new activity, not the destroyed one.
        assertSame(app.controller.get(), ((ContextWrapper) app.webView.getContext()).getBaseContext());
    }

    @Test
    public void softKeyboardIsToldToThePage() {
        // Robolectric's WebView has no provider to pass a layout on to View, so the size changes
        // that the framework's layout makes are given here as it gives them.
        WebViewSoftKeyboardDetector webView = (WebViewSoftKeyboardDetector) app.webView;
        // Old height 0 is the first layout, and the width change is a rotation; neither sends a
        // script.
        webView.onSizeChanged(480, 800, 0, 0);
        webView.onSizeChanged(800, 480, 480, 800);
        assertEquals(List.of(), app.scripts());
        // At the same width 480, the height drops from 800 to 500, so the page is told "1".
        webView.onSizeChanged(480, 500, 480, 800);
        assertEquals(List.of("CTJSfromAndroidAPI.onSoftKeyboard(\"1\");"), app.scripts());
        webView.onSizeChanged(480, 800, 480, 500);
        assertEquals(List.of("CTJSfromAndroidAPI.onSoftKeyboard(\"0\");"), app.scripts());
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Activity activity = app.controller.get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network counts as available, and with no active network the check
        // gives false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(WebViewFragment.isNetworkAvailable(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(WebViewFragment.isNetworkAvailable(activity));
    }

    /** Answers the chooser that the fragment started and returns the picker inside it. */
    private Intent answerChooser(int resultCode, Intent data) {
        ShadowActivity activity = shadowOf(app.controller.get());
        // Takes the next started-for-result intent off the shadow's queue, so each chooser is
        // answered once and in order.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // Delivers the result for that intent back to whatever started it, here the fragment.
        activity.receiveResult(started.intent, resultCode, data);
        // The picker travels inside the chooser as EXTRA_INTENT.
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
