/*
 * Covers the app's first screens: the Bluetooth permission request, the first-use language choice,
 * and password login. Tests either call phone.start directly, as on a fresh install, or go through
 * startAtScan, which marks the app as used before and sets English. startProtected stores the
 * password settings before starting, so the login form appears instead of the language list.
 */
package com.privero.tradelock.UserInterface.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.PhoneCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends PhoneCase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartAsksPermissionThenOffersTheLanguages() {
        phone.start();
        // With no stored language the choice defaults to Russian, and the button text follows that
        // language.
        assertShows(run("allow", "show"), "activity: LoginActivity", "rbRussian: Русский [on]", "rbArabic: العربية [off]", "btnSelectLanguage: Применить");
    }

    @Test
    public void deniedPermissionIsAskedOnceMoreAndAGrantInTheSystemSettingsLetsTheAppGoOn() {
        phone.start();
        // A first denial leads to one more request; after a second denial the app must not ask
        // again and stays on the logo screen.
        assertShows(run("deny"), "permission asked: BLUETOOTH_SCAN");
        String printed = run("deny", "show");
        assertFalse(printed, printed.contains("permission asked"));
        assertShows(printed, "activity: LogoActivity");
        // The grant is made through the Robolectric shadow, and a restart must then go on to the
        // language choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        assertShows(run("restart", "show"), "activity: LoginActivity", "rbRussian: Русский [on]");
    }

    @Test
    public void returningUserWithoutPasswordGoesToTheScanScreen() {
        startAtScan();
        assertShows(run("show"), "activity: ScanActivity", "btnSettings");
    }

    @Test
    public void protectedStartShowsThePasswordForm() {
        startProtected();
        String shown = run("show");
        assertShows(shown, "activity: LoginActivity", "txtHdLogin: Log in", "edtPasswordLogin:  [Password]");
        assertFalse(shown, shown.contains("rbRussian"));
    }

    @Test
    public void firstUseLanguageChoiceSwitchesAtOnceAndApplyStoresIt() {
        phone.start();
        // Tapping a language must change the words at once, before Apply is pressed.
        assertShows(run("allow", "tap rbGerman", "show"), "rbGerman: Deutsch [on]", "btnSelectLanguage: Übernehmen", "txtHdInfoLanguages: Sprache wählen");
        assertShows(run("tap btnSelectLanguage", "show"), "activity: ScanActivity");
        assertEquals(6, SharedPreferencesControl.getDefaultsI("LANGUAGE_ID", ctx));
        assertFalse(SharedPreferencesControl.getDefaultsB("FIRST_USE_APP", ctx, true));
    }

    @Test
    public void passwordLoginLetsOnlyTheRightPasswordIn() {
        startProtected();
        assertShows(run("type edtPasswordLogin 99", "tap btnLogin", "show"), "activity: LoginActivity", "toast: Wrong password");
        // A type line with no text empties the field, and an empty entry must be refused like a
        // wrong one.
        assertShows(run("type edtPasswordLogin", "tap btnLogin", "show"), "activity: LoginActivity", "toast: Wrong password");
        assertShows(run("type edtPasswordLogin 1234", "tap btnLogin", "show"), "activity: ScanActivity");
    }

    private void startProtected() {
        SharedPreferencesControl.setDefaultsB("ENABLE_PASSWORD", true, ctx);
        SharedPreferencesControl.setDefaults("PASSWORD", "1234", ctx);
        SharedPreferencesControl.setDefaultPass("IS_THERE_PASWORD", true, ctx);
        startAtScan();
    }
}
