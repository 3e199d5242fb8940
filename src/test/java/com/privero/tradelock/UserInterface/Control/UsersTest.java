/*
 * Exercises the users tab of a learned lock: the user list, the keypad one-time code types,
 * deleting a user through the lock, and the stored one-time code records. Users and records are
 * written straight into the database with "sql" runner lines, so the screens show rows that were
 * never created through the UI. Deleting a user depends on two replies from the lock, and one test
 * feeds them by hand to the shown fragment.
 */
package com.privero.tradelock.UserInterface.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.privero.tradelock.Database.Database;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.R;
import com.privero.tradelock.stubs.LockStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

public class UsersTest extends PhoneCase {
    private static final String MAC = LockStandIn.MAC;

    // Learns the lock, opens its settings and stores two users of type 0.
    private void openSettingsWithTwoUsers() {
        learnFrontDoor();
        // Both rows use type 0, the type that storedUsers counts.
        run("tap btnSettings",
                "sql INSERT INTO users(mac,id,numb,type,label) VALUES ('" + MAC + "',1,1,0,'Anna')",
                "sql INSERT INTO users(mac,id,numb,type,label) VALUES ('" + MAC + "',2,2,0,'Ben')");
    }

    private int storedUsers() {
        return Database.getInstance(RuntimeEnvironment.getApplication()).getUsers(MAC, 0).size();
    }

    @Test
    public void usersListOpensTheFiveKeypadTypesAndACreateScreen() {
        openSettingsWithTwoUsers();
        // Each row shows the label and the number separated by " | ".
        assertShows(run("tap lytTabUsers", "tap lytUserList", "show"), "lstUsers[0]: Anna | 1", "lstUsers[1]: Ben | 2");
        assertShows(run("item lstUsers 0", "show"), "fragment: KeypadOtpSelectFragment", "lstOtpUserTypes[0]: Guest",
                "lstOtpUserTypes[1]: Administrator", "lstOtpUserTypes[2]: Room service", "lstOtpUserTypes[3]: Maintenance",
                "lstOtpUserTypes[4]: Runner");
        // Changing the actGuest column in otp_templates changes the first type's label, so the
        // labels come from that table rather than fixed text.
        run("back", "sql UPDATE otp_templates SET actGuest='Visitor'");
        assertShows(run("item lstUsers 0", "show"), "lstOtpUserTypes[0]: Visitor", "lstOtpUserTypes[1]: Administrator");
        assertShows(run("item lstOtpUserTypes 0", "show"), "fragment: KeypadOtpCreateFragment", "txtOtpUser: Anna");
    }

    @Test
    public void deleteUserAsksTheLockThenDeletesAndGoesBack() {
        openSettingsWithTwoUsers();
        run("tap lytTabUsers", "tap lytUserList", "item lstUsers 0", "away 1000");
        String printed = run("tap btnDelete", "tap button1", "show");
        assertShows(printed, "lock < GET_READY_FOR_DELETE_USER:", "toast: User deleted",
                "fragment: UsersFragment", "lstUsers[0]: Ben | 2");
        // The delete command must end in :26 followed by a line break, which \R matches.
        assertTrue(printed.matches("(?s).*lock < DELETE_USER:\\w+:26\\R.*"));
        assertEquals(1, storedUsers());
    }

    @Test
    public void userIsDeletedOnlyAfterDok() {
        openSettingsWithTwoUsers();
        run("tap lytTabUsers", "tap lytUserList", "item lstUsers 0");
        KeypadOtpSelectFragment shown = (KeypadOtpSelectFragment) ((FragmentActivity) top())
                .getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // DELS alone must not remove the user; only the DOK reply that follows does, so the count
        // drops from 2 to 1 only after DOK.
        shown.onDataReceived("DELS".getBytes());
        run("show");
        assertEquals(2, storedUsers());
        shown.onDataReceived("DOK".getBytes());
        assertEquals(1, storedUsers());
    }

    @Test
    public void otpRecordsShowDatesOnlyAndARecordIsRenamedOrDeleted() {
        openSettingsWithTwoUsers();
        String insert = "sql INSERT INTO otp_records(mac,user_tag,otp_code,user_start,user_end,creation_date) VALUES ('" + MAC + "',";
        // The first record has empty start and end times, which the list shows as Unlimited; the
        // other two carry times.
        run(insert + "'actGuest','111111','','','2026-11-30 09:00')",
                insert + "'Cleaner','222222','2026-12-01 10:00','2026-12-02 18:00','2026-11-30 09:05')",
                insert + "'Nanny','333333','2026-12-03 10:00','2026-12-04 18:00','2026-11-30 09:10')");
        // Start and end show only the date part of the stored times, and an actGuest tag is shown
        // as Guest.
        assertShows(run("tap lytTabUsers", "tap lytOtpRecords", "show"), "listOtpRecord[0]: Guest | 111111 | Start: Unlimited | End: Unlimited",
                "listOtpRecord[1]: Cleaner | 222222 | Start: 2026-12-01 | End: 2026-12-02", "listOtpRecord[2]: Nanny");
        // Renaming stores the new tag and keeps the order of the records.
        assertShows(run("longitem listOtpRecord 0", "tap txtLabelUpdate", "type edtTagChange Courier", "tap btnOk", "show"),
                "listOtpRecord[0]: Courier | 111111", "listOtpRecord[1]: Cleaner");
        List<HashMap<String, String>> stored = Database.getInstance(RuntimeEnvironment.getApplication()).getOtpRecords(MAC);
        assertEquals("Courier Cleaner Nanny", stored.get(0).get("user_tag") + " " + stored.get(1).get("user_tag") + " " + stored.get(2).get("user_tag"));
        // Cancel must leave the third record unchanged.
        run("longitem listOtpRecord 2", "tap txtLabelUpdate", "tap btnCancel", "back");
        // Tapping button2 in the confirmation must still delete the record, so Nanny moves up to
        // index 1, no dialog stays open, and two records remain.
        String printed = run("longitem listOtpRecord 1", "tap txtRecordDelete", "tap button2", "show");
        assertShows(printed, "listOtpRecord[1]: Nanny | 333333");
        assertFalse(printed, printed.contains("dialog:"));
        assertEquals(2, Database.getInstance(RuntimeEnvironment.getApplication()).getOtpRecords(MAC).size());
    }
}
