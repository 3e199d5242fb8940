package com.privero.tradelock.UserInterface.Scan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.stubs.LockStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScanTest extends PhoneCase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void listsLocksThenATaggedNewLockOpensTheControlScreen() {
        startAtScan();
        // The row is written with sql, beside the app's Database object, so restart is needed for
        // the list to be built from the table again.
        assertShows(run("sql INSERT INTO barrels(mac, name, tag) VALUES ('AA:BB:CC:00:00:09', 'ROTATOR', 'Back door')", "restart", "show"), "lstDevices[0]: Back door | Searching", "lstDevices[1]: ROTATOR | Online");
        assertShows(run("wait 10000", "show"), "lstDevices[0]: Back door | Offline");
        // Picking the second row does not connect at once: the app stays on ScanActivity and asks
        // for a tag in a dialog.
        assertShows(run("item lstDevices 1", "tap btnOk", "show"), "activity: ScanActivity", "dialog:", "btnOk: Add");
        assertShows(run("type edtTagChange Front door", "tap btnOk", "show"), "lock: connected", "activity: ControlNavigationActivity");
        assertEquals("Front door", top().getIntent().getStringExtra("SELECTED_TAG"));
    }

    @Test
    public void autoConnectionOpensTheFavouriteOnlyWhenOn() {
        SharedPreferencesControl.setDefaults("FAVORITE_DEVICE_MAC_ID", LockStandIn.MAC, ctx);
        SharedPreferencesControl.setDefaultsB("AUTO_CONNECTION", false, ctx);
        startAtScan();
        Database.getInstance(ctx).addNewBarrel(LockStandIn.MAC, "ROTATOR", "Front door");
        // Only the AUTO_CONNECTION switch differs between this restart and the next, so it alone
        // decides whether the app goes past the scan screen.
        assertShows(run("restart", "show"), "activity: ScanActivity", "lstDevices[0]: Front door | Online");
        SharedPreferencesControl.setDefaultsB("AUTO_CONNECTION", true, ctx);
        assertShows(run("restart", "show"), "activity: ControlNavigationActivity", "txtDeviceName: Front door");
    }
}
