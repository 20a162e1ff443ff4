/*
 * Starts the web app by placing one WebViewFragment in the activity's content view on a first
 * start; on recreation the fragment manager restores that fragment, so none is added.
 */
package com.fenribex.forall.google;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The launcher: shows the web app through one WebViewFragment.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, so a recreated activity gets it back and adds no second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WebViewFragment())
                    .commit();
        }
    }
}
