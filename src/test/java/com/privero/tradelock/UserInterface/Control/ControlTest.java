/*
 * Tests the control screen against the lock that the phone runner connects to: learning a lock,
 * reconnecting, opening and locking, battery reports, reset, denied access and leaving. The
 * transcript shows traffic to the lock as "lock <" lines and replies as "lock >" lines, so tests
 * use regexes to pull values such as the device key out of it. learnFrontDoor leaves
 * ControlNavigationActivity on top, and some tests cast it and pass raw bytes to onDataReceived.
 */
package com.privero.tradelock.UserInterface.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SecurityModule;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.R;
import com.privero.tradelock.stubs.LockStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlTest extends PhoneCase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String MAC = LockStandIn.MAC;

    @Test
    public void learnsANewLockAndStoresItsKeyEncrypted() {
        String printed = learnFrontDoor();
        // The key is whatever follows DEV_KEY: up to the first non-word character; the same key
        // must then appear in the first UNLOCK command and in SecurityModule's stored data.
        Matcher key = Pattern.compile("lock > DEV_KEY:(\\w+)").matcher(printed);
        assertTrue(printed, key.find());
        assertShows(printed, "txtHeader: Learning the device...", "lock < GET_KEY\n", "lock < UNLOCK:" + key.group(1),
                "txtDeviceName: Front door", "txtBattery: %80", "txtState: Unlocked");
        assertEquals(key.group(1), SecurityModule.getdata(MAC));
        assertTrue(Database.getInstance(ctx).isBarrelIDRecorded(MAC));
        assertEquals("Front door", Database.getInstance(ctx).getBarrelTagByID(MAC));
    }

    @Test
    public void controlsAKnownLock() {
        learnFrontDoor();
        String printed = run("restart", "wait 5000", "show");
        // After a restart the app reconnects to the learned lock and sends information and time
        // requests; the reported type and version are stored together as "NK,90".
        assertShows(printed, "activity: ControlNavigationActivity", "lock: connected", "lock < GET_INFORMATION:", "lock < SET_TIME:", "txtBattery: %80");
        assertEquals(1f, top().findViewById(R.id.btnSettings).getAlpha(), 0f);
        assertEquals("NK,90", Database.getInstance(ctx).getBarrelTypeVersion(MAC));
        printed = run("tap btnOpen", "wait 1000", "show");
        // split returns one more piece than there are matches, so subtracting one counts UNLOCK
        // commands: one from learning plus one from this tap.
        assertEquals(2, printed.split("lock < UNLOCK:").length - 1);
        assertShows(printed, "txtState: Unlocked #0081C7");
        assertShows(run("away 1000", "tap btnLockFull", "wait 1000", "show"), "txtState: Locked #AE2220");
    }

    @Test
    public void batteryIconFollowsTheLevelAndOnlyTheFirstValueShows() {
        learnFrontDoor();
        ControlNavigationActivity control = (ControlNavigationActivity) top();
        // A second report is ignored while txtBattery already shows a value, which is why the loop
        // below clears the text and sets SelectedUtopicDevice before each report.
        control.onDataReceived("%20".getBytes());
        assertShows(run("show"), "txtBattery: %80");
        // Each pair is a level and the icon it must show. It fixes the boundaries: 76 gives
        // battery_4, 75 battery_3, 50 battery_2, 25 and 11 battery_1, and 10 battery_0. The low
        // battery message appears only at 25 or below.
        int[][] levels = {{76, R.drawable.battery_4}, {75, R.drawable.battery_3}, {50, R.drawable.battery_2},
                {25, R.drawable.battery_1}, {11, R.drawable.battery_1}, {10, R.drawable.battery_0}};
        for (int[] level : levels) {
            ((TextView) control.findViewById(R.id.txtBattery)).setText("");
            UtopicDevice.SelectedUtopicDevice = new UtopicDevice(MAC);
            control.onDataReceived(("%" + level[0]).getBytes());
            ImageView icon = control.findViewById(R.id.imgBattery);
            assertEquals("%" + level[0], level[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("%" + level[0], level[0] <= 25, run("show").contains("Low battery"));
            // OK is tapped in every round, so a low battery message cannot carry over into the
            // next level.
            run("tap btnOk");
        }
    }

    @Test
    public void aLowBatteryShowsTheWarning() {
        assertShows(learnFrontDoor("lock battery 20"), "txtBattery: %20", "txtBatteryMessageHeader: Low battery");
    }

    @Test
    public void aResetLockIsUnknownAndCanBeDeleted() {
        learnFrontDoor();
        // After a reset the lock answers NOID when the app reconnects, so the app shows the
        // unknown-device dialog, whose button1 deletes the lock.
        assertShows(run("lock reset", "restart", "wait 8000", "show"), "lock > NOID", "alertTitle: Unknown device");
        assertShows(run("tap button1", "show"), "activity: ScanActivity", "toast: Device deleted");
        assertFalse(Database.getInstance(ctx).isBarrelIDRecorded(MAC));
    }

    @Test
    public void deniedAccessShowsTheWarning() {
        assertFalse(learnFrontDoor().contains("DND"));
        assertShows(run("lock deny on", "tap btnOpen", "show"), "lock > DND", "message: Access denied.");
        String printed = run("tap button1", "tap button1", "wait 10000", "show", "back", "wait 8000", "show");
        // After the warning is dismissed the app must not retry sending, and going back must
        // disconnect and return to the scan screen.
        assertFalse(printed, printed.contains("Sending..."));
        assertShows(printed, "lock < DISCONNECT:", "lock: link closed", "activity: ScanActivity");
    }

    @Test
    public void leavingDisconnectsAndShowsTheScanScreen() {
        learnFrontDoor();
        String printed = run("tap btnNavBack", "show", "wait 6000", "show");
        assertShows(printed, "txtHeader: Disconnecting...", "lock < DISCONNECT:", "lock: link closed", "activity: ScanActivity");
        // Connected must not appear after leaving, so the app may not reconnect while waiting on
        // the scan screen.
        assertFalse(printed, printed.contains("lock: connected"));
    }
}
