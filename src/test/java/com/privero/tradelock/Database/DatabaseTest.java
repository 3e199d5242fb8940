/*
 * Checks the Database singleton and SecurityModule's file storage under Robolectric: stored
 * settings, per-lock deletion across tables, empty stored files, and getters for an unknown lock.
 * Before each test, open() clears the cached static instance and then calls getInstance. This
 * gives every test a Database bound to its own application object instead of one cached from an
 * earlier test.
 */
package com.privero.tradelock.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.UtopicApi.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private static final String OTHER = "C0:FF:EE:00:00:02";
    private Database db;

    @Before
    public void open() {
        // The field is named by string, so renaming it in Database makes this fail at run time
        // rather than at compile time.
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        db = Database.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsRoundTripAndDefaultWhenNoneStored() {
        db.addNewBarrel(MAC, "ROTATOR", "Front door");
        DeviceSettings plain = db.getBarrelSettings(MAC);
        // A lock with no stored settings must read back with both flags off and the 15-second
        // time, so the defaults come from getBarrelSettings, not from the caller.
        assertFalse(plain.getAutolock() || plain.getDelayedLock());
        assertEquals(DeviceSettings.AutoLockTime.SEC15, plain.getAutolockTime());
        plain.setAutoLock(true);
        plain.setDelayedLock(true);
        plain.setAutolockTime(DeviceSettings.AutoLockTime.SEC45);
        db.setBarrelSettings(MAC, plain);
        DeviceSettings back = db.getBarrelSettings(MAC);
        assertTrue(back.getAutolock() && back.getDelayedLock());
        assertEquals(DeviceSettings.AutoLockTime.SEC45, back.getAutolockTime());
        // The type was never set, so FULL here shows that a round trip keeps the default type next
        // to the changed fields.
        assertEquals(DeviceSettings.AutoLockType.FULL, back.getAutolockType());
    }

    @Test
    public void deleteDeviceRemovesTheLocksRowsInEveryTable() {
        // Both locks get identical rows, so the checks below prove that deletion is limited to one
        // mac rather than clearing whole tables.
        for (String mac : new String[]{MAC, OTHER}) {
            db.addNewBarrel(mac, "ROTATOR", "Door");
            db.setOtpTemplates(mac);
            db.getWritableDatabase().execSQL("INSERT INTO users(mac,id,numb,type,label) VALUES (?,1,1,0,'Anna')", new Object[]{mac});
            db.getWritableDatabase().execSQL("INSERT INTO otp_records(mac,user_tag,otp_code) VALUES (?,'actGuest','1234')", new Object[]{mac});
        }
        db.deleteDevice(MAC);
        // The table name is the assertion message, so a failure says which table kept or lost
        // rows; the other lock must keep exactly one row in each, which expects setOtpTemplates to
        // add one template row.
        for (String table : new String[]{"barrels", "otp_templates", "users", "otp_records"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, "mac = ?", new String[]{MAC}));
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, "mac = ?", new String[]{OTHER}));
        }
    }

    @Test
    public void emptyStoredFilesReadAsAbsent() throws Exception {
        Globals.APP_CONTEXT = RuntimeEnvironment.getApplication();
        // An empty per-lock .ser file must read back as the empty string instead of failing.
        Globals.APP_CONTEXT.openFileOutput(MAC + ".ser", Context.MODE_PRIVATE).close();
        assertEquals("", SecurityModule.getdata(MAC));
        // Even with an empty key file, storedata must report success and the same value must come
        // back from getdata.
        Globals.APP_CONTEXT.openFileOutput("myappkey", Context.MODE_PRIVATE).close();
        assertTrue(SecurityModule.storedata("6d1c", MAC));
        assertEquals("6d1c", SecurityModule.getdata(MAC));
    }

    @Test
    public void gettersOnAnUnknownLockGiveEmptyAndFalse() {
        // None of these getters may throw for a lock that was never added; each falls back to an
        // empty string or false.
        assertFalse(db.isBarrelIDRecorded(MAC));
        assertEquals("", db.getBarrelTagByID(MAC));
        assertEquals("", db.getBarrelTypeVersion(MAC));
        assertEquals("", db.getHvalue(MAC));
        assertFalse(db.isBarrelAdmin(MAC));
        assertFalse(db.getUserGetOnConnection(MAC));
    }
}
