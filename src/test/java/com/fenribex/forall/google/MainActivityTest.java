/*
 * Starts the app under Robolectric and checks two things: that the first URL the WebView loaded
 * was chosen by the default locale, and that the WebView's client answers that URL with the bytes
 * of the matching asset.
 */
package com.fenribex.forall.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: MainActivity shows the web app from the app's assets, with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Locale m_locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(m_locale);
    }

    @Test
    public void startLoadsTheWebAppFromTheAssetsWithTheBridge() throws Exception {
        // Under English the page is google.html; both tests expect the query platform=android.
        Locale.setDefault(Locale.ENGLISH);
        RunningApp app = new RunningApp();
        String url = "https://webapp.example/google.html?platform=android";
        assertEquals(url, shadowOf(app.webView).getLastLoadedUrl());
        assertNotNull(app.bridge);
        assertArrayEquals(asset(app, "google.html"), served(app, url));
    }

    @Test
    public void russianLocaleLoadsTheRussianPage() throws Exception {
        // A Russian default locale picks google-ru.html instead.
        Locale.setDefault(new Locale("ru"));
        RunningApp app = new RunningApp();
        String url = "https://webapp.example/google-ru.html?platform=android";
        assertEquals(url, shadowOf(app.webView).getLastLoadedUrl());
        assertArrayEquals(asset(app, "google-ru.html"), served(app, url));
    }

    private static byte[] served(RunningApp app, String url) throws Exception {
        // WebResourceRequest is an interface, so a proxy answers getUrl with the URL and null for
        // every other method; MyWebViewClient reads only getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        // The request goes to the client that the app set on the WebView, just as a page's request
        // would.
        WebResourceResponse response =
                shadowOf(app.webView).getWebViewClient().shouldInterceptRequest(app.webView, request);
        try (InputStream in = response.getData()) {
            return in.readAllBytes();
        }
    }

    private static byte[] asset(RunningApp app, String name) throws Exception {
        try (InputStream in = app.controller.get().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
