/*
 * Builds MainActivity through a full Robolectric setup and exposes its controller, the fragment's
 * WebView and the JavaScript interface registered under AndroidAPP. scripts() then runs queued
 * main-thread work and collects what was evaluated on the page.
 */
package com.fenribex.forall.google;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity started under Robolectric, with its fragment's WebView and the page's bridge. */
class RunningApp {
    final ActivityController<MainActivity> controller;
    final WebView webView;
    final WebAppInterface bridge;

    RunningApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the first fragment, since MainActivity adds only one.
        WebViewFragment fragment = (WebViewFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        webView = fragment.getWebView();
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("AndroidAPP");
    }

    /** Runs the main thread's tasks one at a time and returns each script the page got meanwhile. */
    List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Starting from the current value leaves out scripts that were evaluated before this call.
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Compared by reference, so a new string with the same text as the last still counts;
            // if one task evaluates two scripts, only the last is seen.
            if (script != last) scripts.add(last = script);
        }
        return scripts;
    }
}
