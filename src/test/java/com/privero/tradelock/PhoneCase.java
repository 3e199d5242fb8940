package com.privero.tradelock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.stubs.PhoneRunner;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app on the phone runner with the lock stand-in, driven as a user would.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class PhoneCase {
    protected final PhoneRunner phone = new PhoneRunner();

    // Runs the lines and gives back what they printed.
    protected String run(String... lines) {
        StringBuilder printed = new StringBuilder();
        for (String line : lines)
            printed.append(phone.run(line));
        return printed.toString();
    }

    protected static void assertShows(String printed, String... parts) {
        for (String part : parts)
            assertTrue("expected \"" + part + "\" in:\n" + printed, printed.contains(part));
    }

    // A returning English user, past the permission request, on the scan screen.
    protected void startAtScan() {
        SharedPreferencesControl.setDefaultsB("FIRST_USE_APP", false, RuntimeEnvironment.getApplication());
        SharedPreferencesControl.setDefaultsI("LANGUAGE_ID", 1, RuntimeEnvironment.getApplication());
        phone.start();
        run("allow");
    }

    // Learns the lock stand-in as "Front door" through the scan screen, after the given lines.
    protected String learnFrontDoor(String... first) {
        startAtScan();
        run(first);
        return run("item lstDevices 0", "type edtTagChange Front door", "tap btnOk", "show", "wait 10000", "show");
    }

    protected Activity top() {
        return phone.top();
    }
}
