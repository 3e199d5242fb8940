package com.privero.tradelock.UserInterface.Login;

import com.privero.tradelock.PhoneCase;

import org.junit.Test;

public class StartTest extends PhoneCase {
    @Test
    public void firstStartAsksPermissionThenOffersTheLanguages() {
        phone.start();
        assertShows(run("allow", "show"), "activity: LoginActivity", "rbRussian: Русский [on]", "rbArabic: العربية [off]", "btnSelectLanguage: Применить");
    }
}
