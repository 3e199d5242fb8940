/*
 * Covers the per-lock settings reached from btnSettings on the control screen: the info tab, the
 * software update screens, renaming, auto lock, and links to other setup screens. openSettings
 * learns the lock first and can run runner lines beforehand, such as changing the lock's type or
 * version, so the info screens show what the lock reported. Checks read back through Database and
 * shared preferences to prove that the UI stored each change.
 */
package com.privero.tradelock.UserInterface.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.UtopicApi.DeviceSettings;
import com.privero.tradelock.stubs.LockStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LockSettingsTest extends PhoneCase {
    private static final String MAC = LockStandIn.MAC;

    // Learns the lock as "Front door" (after the given lines) and opens its settings.
    private void openSettings(String... first) {
        learnFrontDoor(first);
        run("tap btnSettings");
    }

    private Database db() {
        return Database.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void infoShowsTheLockKeepsTheFavouriteAndDeletesTheLock() {
        openSettings();
        // Type NK, version 90, 80% battery, 2 users and 17 operations are what the lock reports
        // when no earlier line changes them.
        assertShows(run("show"), "fragment: DeviceInfoFragment", "txtInfoDeviceName: Front door", "txtType: NK",
                "txtVersion: 90", "txtBattery: %80", "txtUsers: 2", "txtOperations: 17", "swFavorite: Favorite device [off]");
        run("tap swFavorite");
        // The favourite is kept as the lock's mac in shared preferences.
        assertEquals(MAC, SharedPreferencesControl.getDefaultS("FAVORITE_DEVICE_MAC_ID", RuntimeEnvironment.getApplication()));
        assertShows(run("tap btnDeleteDevice", "tap button1", "show"), "activity: ScanActivity", "toast: Device deleted");
        assertFalse(db().isBarrelIDRecorded(MAC));
    }

    @Test
    public void softwareVersionOpensTheUpdateScreenAndItsInfo() {
        openSettings();
        assertShows(run("tap lytSoftwareVersion", "show"), "fragment: DeviceUpdateFragment", "txtUpdateVersion: Software version: 90");
        // The update info list shows the type and version the lock reported during learning.
        assertShows(run("tap lytUpdateInfo", "show"), "fragment: DeviceUpdateInfo",
                "lstInfos[0]: Device type: NK", "lstInfos[1]: Software version: 90");
        assertShows(run("back", "show"), "fragment: DeviceUpdateFragment");
    }

    @Test
    public void versionBelow87ShowsTheWarningInstead() {
        // Version 86 is below 87, so tapping the software row keeps the info fragment and shows
        // the incompatibility message instead of opening the update screen.
        openSettings("lock type NK 86");
        String printed = run("tap lytSoftwareVersion", "show");
        assertShows(printed, "fragment: DeviceInfoFragment", "message: This device's version is not compatible");
    }

    @Test
    public void renameStoresANonEmptyNameAndShowsItEverywhere() {
        openSettings();
        // The typed name is blank, so confirm must stay on the rename fragment and the stored name
        // must stay unchanged.
        assertShows(run("tap lytInfoUserName", "type edtDeviceName  ", "tap btnConfirm", "show"), "fragment: DeviceNameChangeFragment");
        assertEquals("Front door", db().getBarrelTagByID(MAC));
        assertShows(run("type edtDeviceName Back door", "tap btnConfirm", "show"), "fragment: DeviceInfoFragment", "txtInfoDeviceName: Back door");
        assertEquals("Back door", db().getBarrelTagByID(MAC));
        // The new name must also reach the control screen header after going back.
        assertShows(run("tap btnNavBack", "show"), "activity: ControlNavigationActivity", "txtDeviceName: Back door");
    }

    @Test
    public void autoLockIsStoredAndKeptAndTheEntriesOpenTheirScreens() {
        openSettings();
        // Two increases from the 15-second default give 45, matching the SEC45 that must be stored
        // in the database.
        assertShows(run("tap lytTabSettings", "tap swSemiAuto", "tap btnIncrease", "tap btnIncrease", "show"),
                "swSemiAuto: Auto lock [on]", "txtAutoLockingDuration: 45", "txtDayModeStatus: Enabled");
        DeviceSettings stored = db().getBarrelSettings(MAC);
        assertTrue(stored.getAutolock());
        assertEquals(DeviceSettings.AutoLockTime.SEC45, stored.getAutolockTime());
        // Switching tabs and back reloads the settings screen, and the value must stay 45 both on
        // screen and in storage.
        assertShows(run("tap lytTabInfo", "tap lytTabSettings", "show"), "swSemiAuto: Auto lock [on]", "txtAutoLockingDuration: 45");
        assertEquals(DeviceSettings.AutoLockTime.SEC45, db().getBarrelSettings(MAC).getAutolockTime());
        // The day mode screen is expected to show the times 12:00 and 08:00.
        assertShows(run("tap lytDayModes", "show"), "fragment: DayModeFragment", "12:00", "08:00");
        assertShows(run("tap lytTabSettings", "tap lytAdvancedSettingsHeader", "show"), "fragment: DeviceAdvancedSettings");
        assertShows(run("tap lytTabSettings", "tap lytSetupWizard", "show"), "activity: QuickSetupActivity");
    }

    @Test
    public void autoLockStepsStayWithin15And60Seconds() {
        openSettings();
        // A decrease at 15 stays at 15, and four increases go 30, 45, 60 and then stay at 60, so
        // the value is held within both ends.
        assertShows(run("tap lytTabSettings", "tap swSemiAuto", "tap btnDecrease", "show"), "txtAutoLockingDuration: 15 sec");
        assertShows(run("tap btnIncrease", "tap btnIncrease", "tap btnIncrease", "tap btnIncrease", "show"), "txtAutoLockingDuration: 60 sec");
        assertEquals(DeviceSettings.AutoLockTime.SEC60, db().getBarrelSettings(MAC).getAutolockTime());
    }
}
