/*
 * Drives the app-wide settings screens through PhoneCase's text commands and checks both the
 * printed transcript and what lands in shared preferences. Each test starts on the scan screen and
 * opens btnSettings, then taps rows whose layout ids open a fragment inside
 * SettingsDetailActivity; btnNavBack goes back one level. Assertions match substrings of the
 * runner's "id: text [state]" lines, so they depend on that exact format.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.Utility.TranslationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppSettingsTest extends PhoneCase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void menuOpensEachScreenOrTheBrowserAndGoesBackToScan() {
        startAtScan();
        run("tap btnSettings");
        // Each pair is a menu row id and the fragment it must open; going back after each one
        // keeps the loop on SettingsActivity, so the next tap reaches the menu.
        String[][] entries = {{"lytPassword", "PasswordFragment"}, {"lytLanguage", "LanguageFragment"},
                {"lytApplication", "ApplicationFragment"}, {"lytInfo", "InfoFragment"}, {"lytHelp", "HelpFragment"}};
        for (String[] e : entries) {
            assertShows(run("tap " + e[0], "show"), "activity: SettingsDetailActivity", "fragment: " + e[1]);
            assertShows(run("tap btnNavBack", "show"), "activity: SettingsActivity");
        }
        // These two rows open no screen in the app; the runner reports the VIEW intent instead,
        // and the app stays on the menu, which the following back tap relies on.
        assertShows(run("tap lytVideos", "tap lytFaq"), "opened outside the app: android.intent.action.VIEW https://www.youtube.com/channel/",
                "opened outside the app: android.intent.action.VIEW https://www.lockmaker.example/rotator.pdf");
        assertShows(run("tap btnNavBack", "show"), "activity: ScanActivity");
    }

    @Test
    public void passwordSettingsStoreOnlyAMatchAndTheSwitchTurnsProtectionOff() {
        startAtScan();
        // Order matters: first an empty form, then a mismatch, and neither may store a password or
        // switch protection on.
        assertShows(run("tap btnSettings", "tap lytPassword", "tap btnChangePassword", "show"), "toast: Password cannot be empty");
        assertShows(run("type edtPassword 12", "type edtPasswordConfirmation 13", "tap btnChangePassword", "show"), "toast: Passwords do not match");
        assertNull(SharedPreferencesControl.getDefaultS("PASSWORD", ctx));
        assertFalse(SharedPreferencesControl.getDefaultsB("ENABLE_PASSWORD", ctx, false));
        assertShows(run("type edtPasswordConfirmation 12", "tap btnChangePassword", "show"), "toast: Password changed");
        assertEquals("12", SharedPreferencesControl.getDefaultS("PASSWORD", ctx));
        assertTrue(SharedPreferencesControl.getDefaultsB("ENABLE_PASSWORD", ctx, false));
        // A mismatch after a password has been saved must not clear the flag that says a password
        // exists.
        run("type edtPasswordConfirmation 13", "tap btnChangePassword");
        assertTrue(SharedPreferencesControl.getDefaultPass("IS_THERE_PASWORD", ctx, false));
        // Turning the switch off must show the warning dialog and hide the password fields;
        // ENABLE_PASSWORD is then read with default true, so only a stored false passes.
        String off = run("tap btnNavBack", "tap lytPassword", "tap swPasswordProtection", "show");
        assertShows(off, "swPasswordProtection: Password protection [off]", "dialog:", "Warning", "Password protection is off.");
        assertFalse(off, off.contains("edtPassword") || off.contains("btnChangePassword"));
        assertFalse(SharedPreferencesControl.getDefaultsB("ENABLE_PASSWORD", ctx, true));
    }

    @Test
    public void languageSettingsShowTheStoredOneAndAChoiceSwitchesTheWords() {
        startAtScan();
        assertShows(run("tap btnSettings", "tap lytLanguage", "show"), "txtDetailHeader: Language", "rbEng: English [on]", "rbGerman: Deutsch [off]");
        run("tap rbGerman");
        // German is stored as 6, which is also its index in the button array of the next test.
        assertEquals(6, SharedPreferencesControl.getDefaultsI("LANGUAGE_ID", ctx));
        assertEquals("Sprache", TranslationManager.getInstance().getWord("actLanguageOpt"));
        assertShows(run("tap btnNavBack", "show"), "txtLanguages: Sprache", "txtPassword: Passwort");
    }

    @Test
    public void languageIdRoundTripsThroughTheRadioButtons() {
        // The array index is the LANGUAGE_ID each button must store; for example, rbGerman at
        // index 6 stores 6, so this order must follow the app's ids.
        String[] buttons = {"rbTur", "rbEng", "rbDutch", "rbRussian", "rbIbrani", "rbItalian", "rbGerman", "rbFrench", "rbPortuguese", "rbSpanish", "rbArabic"};
        startAtScan();
        run("tap btnSettings", "tap lytLanguage");
        for (int id = 0; id < buttons.length; id++) {
            run("tap " + buttons[id]);
            assertEquals(buttons[id], id, SharedPreferencesControl.getDefaultsI("LANGUAGE_ID", ctx));
            String shown = run("tap btnNavBack", "tap lytLanguage", "show");
            // (?s) lets .* span lines, and the leading newline ties the button id to the start of
            // a line, so only that button's own line must end up marked [on].
            assertTrue(shown, shown.matches("(?s).*\n" + buttons[id] + ": [^\n]*\\[on\\].*"));
        }
    }

    @Test
    public void autoConnectionIsOnByDefaultAndTurningItOffIsStored() {
        startAtScan();
        assertShows(run("tap btnSettings", "tap lytApplication", "show"), "swAutoConnection: Auto connection [on]");
        run("tap swAutoConnection");
        // The read defaults to true, so this passes only if false was actually stored.
        assertFalse(SharedPreferencesControl.getDefaultsB("AUTO_CONNECTION", ctx, true));
    }

    @Test
    public void infoShowsTheAppVersion() {
        startAtScan();
        // The version is compared as literal text, so this must change whenever the app version
        // does.
        assertShows(run("tap btnSettings", "tap lytInfo", "show"), "txtAppVersion: 2.6.6");
    }

    @Test
    public void helpOpensTheVideoAndTheQuickIntro() {
        startAtScan();
        assertShows(run("tap btnSettings", "tap lytHelp", "tap lytYouTube"), "opened outside the app: android.intent.action.VIEW https://www.youtube.com/watch?v=0YGxPSq-_L8");
        // The quick intro opens inside the app, and going back must return to the help fragment
        // rather than the menu.
        assertShows(run("tap lytQuickIntro", "show"), "activity: IntroSliderActivity");
        assertShows(run("tap btnNavBack", "show"), "activity: SettingsDetailActivity", "fragment: HelpFragment");
    }
}
