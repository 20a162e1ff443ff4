/*
 * Sends every WebView resource request through the WebViewAssetLoader passed in at construction,
 * so URLs under the loader's domain are answered from the app's files.
 */
package com.fenribex.forall.google;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

/**
 * Answers the WebView's requests from the asset loader, so the app's domain is served from its
 * assets.
 */
public class MyWebViewClient extends WebViewClient {

    private final WebViewAssetLoader m_assetLoader;

    public MyWebViewClient(WebViewAssetLoader assetLoader) {
        m_assetLoader = assetLoader;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The loader returns null for a URL it has no handler for, and a null response lets the
        // WebView fetch that URL itself.
        return m_assetLoader.shouldInterceptRequest(request.getUrl());
    }
}
