/*
 * SQLite store, opened as a singleton on the application context, with four tables that each carry
 * a lock's mac. barrels has one row per mac, while the other three tables hold any number of rows
 * per mac. Most barrel getters and setters go through shared helpers that turn a missing row or a
 * NULL value into "" or false, and an update for an unknown mac changes nothing. Rows are read
 * back in insertion (rowid) order, and deleteDevice clears a mac from all four tables. Raising the
 * version drops and recreates every table.
 */
package com.privero.tradelock.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privero.tradelock.UserInterface.Control.User;
import com.privero.tradelock.UtopicApi.DeviceSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLite store of the known locks (barrels), their OTP templates, users and OTP records, keyed by MAC.
 */
public class Database extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "tradelock.db";
    /**
     * Raising this runs onUpgrade, which drops every table with all its stored data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * This order sets the keys of each row map, and setOtpTemplates also stores each name as its
     * own value.
     */
    private static final String[] OTP_TEMPLATE_COLUMNS = {"actGuest", "actAdministrator", "actRoomService", "actMaintenance", "actRunner"};
    /**
     * mac is left out because every query here already filters on it.
     */
    private static final String[] OTP_RECORD_COLUMNS = {"user_tag", "otp_code", "user_start", "user_end", "creation_date"};

    private static Database instance;

    public static synchronized Database getInstance(Context context)
    {
        // The application context keeps the singleton from holding on to an Activity.
        if(instance == null)
            instance = new Database(context.getApplicationContext());
        return instance;
    }

    private Database(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The auto_lock_time and auto_lock_type defaults must match enum constant names, because
        // getBarrelSettings reads them back with valueOf.
        db.execSQL("CREATE TABLE barrels (mac TEXT PRIMARY KEY, name TEXT, tag TEXT, admin INTEGER DEFAULT 0, type_version TEXT DEFAULT '', "
                + "h_value TEXT DEFAULT '', get_users INTEGER DEFAULT 1, auto_lock INTEGER DEFAULT 0, delayed_lock INTEGER DEFAULT 0, "
                + "auto_lock_time TEXT DEFAULT 'SEC15', auto_lock_type TEXT DEFAULT 'FULL')");
        // These tables have no key, so inserting for the same mac adds a row instead of replacing
        // one.
        db.execSQL("CREATE TABLE otp_templates (mac TEXT, actGuest TEXT, actAdministrator TEXT, actRoomService TEXT, actMaintenance TEXT, actRunner TEXT)");
        db.execSQL("CREATE TABLE users (mac TEXT, id INTEGER, numb INTEGER, type INTEGER, label TEXT)");
        db.execSQL("CREATE TABLE otp_records (mac TEXT, user_tag TEXT, otp_code TEXT, user_start TEXT, user_end TEXT, creation_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The upgrade is destructive: every table is dropped before onCreate rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS barrels");
        db.execSQL("DROP TABLE IF EXISTS otp_templates");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS otp_records");
        onCreate(db);
    }

    // Barrels

    public void addNewBarrel(String mac, String name, String tag)
    {
        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("tag", tag);
        values.put("get_users", 1);
        // A replace deletes any row with this mac first, so admin, type_version, h_value and the
        // lock settings fall back to their column defaults.
        getWritableDatabase().insertWithOnConflict("barrels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isBarrelIDRecorded(String mac)
    {
        Cursor c = getReadableDatabase().rawQuery("SELECT mac FROM barrels WHERE mac = ?", new String[]{mac});
        // True when at least one row matches.
        boolean recorded = c.moveToFirst();
        c.close();
        return recorded;
    }

    public ArrayList<String> getBarrelIDs()
    {
        ArrayList<String> ids = new ArrayList<String>();
        // rowid follows insertion, so a barrel re-added through addNewBarrel's replace gets a new
        // row and may move to the end.
        Cursor c = getReadableDatabase().rawQuery("SELECT mac FROM barrels ORDER BY rowid", null);
        while(c.moveToNext())
            ids.add(c.getString(0));
        c.close();
        return ids;
    }

    public String getBarrelTagByID(String mac) { return getBarrelText(mac, "tag"); }

    public void updateBarrelTag(String mac, String tag) { setBarrelValue(mac, "tag", tag); }

    public void setBarrelAdminityStatus(String mac, boolean admin) { setBarrelValue(mac, "admin", admin ? 1 : 0); }

    public boolean isBarrelAdmin(String mac) { return getBarrelFlag(mac, "admin"); }

    public void setBarrelTypeVersion(String mac, String typeVersion) { setBarrelValue(mac, "type_version", typeVersion); }

    public String getBarrelTypeVersion(String mac) { return getBarrelText(mac, "type_version"); }

    public void setHvalue(String mac, String hvalue) { setBarrelValue(mac, "h_value", hvalue); }

    public String getHvalue(String mac) { return getBarrelText(mac, "h_value"); }

    public boolean getUserGetOnConnection(String mac) { return getBarrelFlag(mac, "get_users"); }

    public void setUserGetOnConnection(String mac, boolean get) { setBarrelValue(mac, "get_users", get ? 1 : 0); }

    public DeviceSettings getBarrelSettings(String mac)
    {
        DeviceSettings settings = new DeviceSettings();
        // For an unknown mac the DeviceSettings keeps its own constructor values.
        Cursor c = getReadableDatabase().rawQuery("SELECT auto_lock, delayed_lock, auto_lock_time, auto_lock_type FROM barrels WHERE mac = ?", new String[]{mac});
        if(c.moveToFirst()) {
            settings.setAutoLock(c.getInt(0) == 1);
            settings.setDelayedLock(c.getInt(1) == 1);
            // valueOf throws IllegalArgumentException if the stored text is not an exact constant
            // name.
            settings.setAutolockTime(DeviceSettings.AutoLockTime.valueOf(c.getString(2)));
            settings.setAutolockType(DeviceSettings.AutoLockType.valueOf(c.getString(3)));
        }
        c.close();
        return settings;
    }

    public void setBarrelSettings(String mac, DeviceSettings settings)
    {
        ContentValues values = new ContentValues();
        values.put("auto_lock", settings.getAutolock() ? 1 : 0);
        values.put("delayed_lock", settings.getDelayedLock() ? 1 : 0);
        values.put("auto_lock_time", settings.getAutolockTime().name());
        values.put("auto_lock_type", settings.getAutolockType().name());
        // Updates only; if the mac has no barrel row, nothing is stored.
        getWritableDatabase().update("barrels", values, "mac = ?", new String[]{mac});
    }

    public void deleteDevice(String mac)
    {
        // Each delete runs on its own, not inside one transaction.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("barrels", "mac = ?", new String[]{mac});
        db.delete("otp_templates", "mac = ?", new String[]{mac});
        db.delete("users", "mac = ?", new String[]{mac});
        db.delete("otp_records", "mac = ?", new String[]{mac});
    }

    // OTP templates

    public ArrayList<HashMap<String,String>> getOtpTemplates(String mac)
    {
        return getRows("otp_templates", OTP_TEMPLATE_COLUMNS, mac);
    }

    public void setOtpTemplates(String mac)
    {
        ContentValues values = new ContentValues();
        values.put("mac", mac);
        // The row gets each column name as its value, for example actGuest = "actGuest"; a second
        // call for the same mac adds another row.
        for(String column : OTP_TEMPLATE_COLUMNS)
            values.put(column, column);
        getWritableDatabase().insert("otp_templates", null, values);
    }

    // Users

    public ArrayList<User> getUsers(String mac, int type)
    {
        ArrayList<User> users = new ArrayList<User>();
        // The type argument is bound as text, and SQLite's INTEGER affinity on the column makes
        // the comparison numeric; rows are sorted by id, then numb, and a NULL label becomes "".
        Cursor c = getReadableDatabase().rawQuery("SELECT id, numb, type, label FROM users WHERE mac = ? AND type = ? ORDER BY id, numb", new String[]{mac, String.valueOf(type)});
        while(c.moveToNext())
            users.add(new User(c.getInt(0), c.getInt(1), c.getInt(2), c.isNull(3) ? "" : c.getString(3)));
        c.close();
        return users;
    }

    public void deleteUser(String mac, int id, int numb)
    {
        // A user row is identified by mac, id and numb together.
        getWritableDatabase().delete("users", "mac = ? AND id = ? AND numb = ?", new String[]{mac, String.valueOf(id), String.valueOf(numb)});
    }

    // OTP records

    public ArrayList<HashMap<String,String>> getOtpRecords(String mac)
    {
        return getRows("otp_records", OTP_RECORD_COLUMNS, mac);
    }

    public void updateOtpRecordTag(String mac, String otp_code, String tag)
    {
        ContentValues values = new ContentValues();
        values.put("user_tag", tag);
        // Renames every record of this mac that has this code.
        getWritableDatabase().update("otp_records", values, "mac = ? AND otp_code = ?", new String[]{mac, otp_code});
    }

    public void deleteOtpRecord(String otp_code)
    {
        // Matches by code alone, across every mac.
        getWritableDatabase().delete("otp_records", "otp_code = ?", new String[]{otp_code});
    }

    // Helpers

    private String getBarrelText(String mac, String column)
    {
        String value = "";
        Cursor c = getReadableDatabase().query("barrels", new String[]{column}, "mac = ?", new String[]{mac}, null, null, null);
        // Gives "" both for an unknown mac and for a NULL column.
        if(c.moveToFirst() && !c.isNull(0))
            value = c.getString(0);
        c.close();
        return value;
    }

    private boolean getBarrelFlag(String mac, String column)
    {
        boolean value = false;
        Cursor c = getReadableDatabase().query("barrels", new String[]{column}, "mac = ?", new String[]{mac}, null, null, null);
        // A NULL column reads as 0 from getInt, so it also yields false.
        if(c.moveToFirst())
            value = c.getInt(0) == 1;
        c.close();
        return value;
    }

    private void setBarrelValue(String mac, String column, String value)
    {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Changes no row when the mac is not in barrels.
        getWritableDatabase().update("barrels", values, "mac = ?", new String[]{mac});
    }

    private void setBarrelValue(String mac, String column, int value)
    {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update("barrels", values, "mac = ?", new String[]{mac});
    }

    private ArrayList<HashMap<String,String>> getRows(String table, String[] columns, String mac)
    {
        ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
        Cursor c = getReadableDatabase().query(table, columns, "mac = ?", new String[]{mac}, null, null, "rowid");
        while(c.moveToNext()) {
            HashMap<String,String> row = new HashMap<String,String>();
            for(int i = 0; i < columns.length; i++)
                row.put(columns[i], c.isNull(i) ? "" : c.getString(i));
            rows.add(row);
        }
        c.close();
        return rows;
    }
}
