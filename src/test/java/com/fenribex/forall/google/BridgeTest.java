/*
 * Calls the bridge of a freshly started RunningApp as the page would and checks its answers for
 * key files, page storage, orientation, assets and device facts. Locale changes made by a test are
 * undone afterwards, from the default that was captured when JUnit built the test instance.
 */
package com.fenribex.forall.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.provider.Settings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The bridge's own jobs, called as the page calls them on the running app. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Locale m_locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(m_locale);
    }

    @Test
    public void keyFilesAreSavedReadAndDeleted() {
        WebAppInterface bridge = new RunningApp().bridge;
        assertTrue(bridge.saveRegSign("key-1"));
        assertTrue(bridge.saveBackupRegSign("backup-1"));
        assertEquals("key-1", bridge.readRegSign());
        assertEquals("backup-1", bridge.readBackupRegSign());

        // Deleting removes only the key file: reading it then gives an empty string, a second
        // delete returns false, and the backup stays.
        assertTrue(bridge.deleteRegSign());
        assertEquals("", bridge.readRegSign());
        assertFalse(bridge.deleteRegSign());
        assertEquals("backup-1", bridge.readBackupRegSign());

        assertFalse(bridge.isNoSignKey());
        assertTrue(bridge.createNoSignKey());
        assertTrue(bridge.isNoSignKey());
    }

    @Test
    public void pageStorageKeepsItems() {
        WebAppInterface bridge = new RunningApp().bridge;
        assertTrue(bridge.localStorage_saveItem("name", "value"));
        assertEquals("value", bridge.localStorage_readItem("name"));
        // An unknown name reads as an empty string, not null.
        assertEquals("", bridge.localStorage_readItem("unknown"));
    }

    @Test
    public void orientationChoiceIsAppliedAndKeptForTheNextStart() {
        RunningApp app = new RunningApp();
        // Enabling sets FULL_USER on the running activity at once and stores the choice, so a
        // second RunningApp also starts with FULL_USER.
        assertTrue(app.bridge.localStorage_enableOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, app.controller.get().getRequestedOrientation());
        assertTrue(app.bridge.localStorage_readOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, new RunningApp().controller.get().getRequestedOrientation());

        // Disabling falls back to USER_LANDSCAPE and stores false.
        assertTrue(app.bridge.localStorage_disableOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, app.controller.get().getRequestedOrientation());
        assertFalse(app.bridge.localStorage_readOrientation());
    }

    @Test
    public void readsAssetsAndGivesMinusOneForAMissingOne() throws Exception {
        RunningApp app = new RunningApp();
        try (InputStream in = app.controller.get().getAssets().open("google.html")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), app.bridge.readLocalFile("google.html"));
        }
        // A missing asset gives the string "-1" instead of throwing.
        assertEquals("-1", app.bridge.readLocalFile("missing.html"));
    }

    @Test
    public void tellsDeviceFacts() {
        // The answers come from Robolectric's secure settings, the Build shadow and the default
        // locale: the id as stored, the manufacturer, and the locale's language code, so GERMAN
        // gives "de".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "id-42");
        ShadowBuild.setManufacturer("Maker");
        Locale.setDefault(Locale.GERMAN);
        WebAppInterface bridge = new RunningApp().bridge;
        assertEquals("id-42", bridge.getAndroidId());
        assertEquals("de", bridge.getLanguage());
        assertEquals("Maker", bridge.getManufacturer());
    }
}
