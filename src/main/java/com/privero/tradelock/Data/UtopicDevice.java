/*
 * Represents one TradeLock device, either found in a Bluetooth scan or known only by its MAC
 * address. Live values such as signal strength, battery, user and operation counts and status are
 * kept only on the instance. The name, admin flag, type and version, and the H value are read and
 * written through the Database singleton, keyed by the MAC address. Two instances with the same
 * MAC therefore see the same stored data.
 */
package com.privero.tradelock.Data;

import android.bluetooth.BluetoothDevice;

import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.TranslationManager;

/*
* Utopic Device Class
* Stores the relevant information regarding the TradeLock Devices
* */
public class UtopicDevice
{
    //The currently selected UD
    public volatile static UtopicDevice SelectedUtopicDevice;

    private int Rssi;
    private BluetoothDevice BleDevice;
    private String Battery;
    private int UserCount;
    private int OperationCount;
    /**
     * The key for every Database call in this class. It comes from the Bluetooth device's address
     * or is passed in directly.
     */
    private String MacId;

    private eStatus Status;


    /**
     * Built from a scan result, so the device starts as ONLINE and takes its MAC from the
     * BluetoothDevice. The counts start at -1 and the battery text starts empty until the device
     * reports them.
     */
    public UtopicDevice(BluetoothDevice ble, int rssi)
    {
        Status = eStatus.ONLINE;
        BleDevice = ble;
        MacId = BleDevice.getAddress();
        Rssi=rssi;
        Battery = "";
        UserCount = -1;
        OperationCount = -1;
    }
    /**
     * Built from a MAC alone, so no BluetoothDevice is held and the status starts as SEARCHING.
     */
    public UtopicDevice(String mac)
    {
        Status = eStatus.SEARCHING;
        MacId = mac;
        Rssi=200;
        Battery = "";
        UserCount = -1;
        OperationCount = -1;
    }

    //Getters and setters
    public String getMacId() { return MacId; }
    /**
     * Returns the tag stored in Database when this MAC is recorded, and otherwise the fixed label
     * ROTATOR.
     */
    public String getName() {
        if(Database.getInstance(Globals.APP_CONTEXT).isBarrelIDRecorded(getMacId())){
            return Database.getInstance(Globals.APP_CONTEXT).getBarrelTagByID(getMacId());
        }else{
            return "ROTATOR";
        }
    }

    public int getRssi() {
        return Rssi;
    }


    public void setAdminity(boolean Admin)
    {
        // The admin flag is kept in Database rather than on the instance, so it survives a new
        // UtopicDevice for the same MAC.
        Database.getInstance(Globals.APP_CONTEXT).setBarrelAdminityStatus(MacId,Admin);
    }

    public boolean getAdminity()
    {
        return Database.getInstance(Globals.APP_CONTEXT).isBarrelAdmin(MacId);
    }

    public void setType(String BarrelType,String BarrelVersion)
    {

        // Type and version share one stored string joined by a comma, so setType("A","3") stores
        // "A,3" for the getters below to split.
        Database.getInstance(Globals.APP_CONTEXT).setBarrelTypeVersion(getMacId(),BarrelType+","+BarrelVersion);
    }
    public String getType()
    {
        String temp = Database.getInstance(Globals.APP_CONTEXT).getBarrelTypeVersion(getMacId());
        if(temp!=null && !temp.equals("")){
            // For a stored "A,3" this returns "A", and a null or empty record gives an empty
            // string.
            return temp.split(",")[0];
        }else{
            return "";
        }
    }
    public String getVersion()
    {
        String temp = Database.getInstance(Globals.APP_CONTEXT).getBarrelTypeVersion(getMacId());
        if(temp!=null && !temp.equals("")){
            return temp.split(",")[1];
        }else{
            return "";
        }
    }
    public int getVersionNumber()
    {
        String temp = Database.getInstance(Globals.APP_CONTEXT).getBarrelTypeVersion(getMacId());
        if(temp!=null && !temp.equals("")){
            // Parses the part after the comma as an integer, so "A,3" gives 3, and an empty record
            // gives 0.
            return Integer.parseInt(temp.split(",")[1]);
        }else{
            return 0;
        }
    }
    public boolean isResponsive() {
        // True once a type and version have been stored for this MAC; Database is queried twice
        // for the same value.
        return Database.getInstance(Globals.APP_CONTEXT).getBarrelTypeVersion(getMacId()) != null && !Database.getInstance(Globals.APP_CONTEXT).getBarrelTypeVersion(getMacId()).equals("");
    }

    public boolean isKnown() {
        return Database.getInstance(Globals.APP_CONTEXT).isBarrelIDRecorded(MacId);
    }

    public void setBattery(String battery)
    {
        // Assigns only while the current text is empty, so the first non-empty value is kept and
        // later reports are ignored.
        if(Battery.isEmpty())
            Battery = battery;
    }
    public String getBattery(){ return Battery; }

    public void setUserCount(int count) { UserCount = count; }

    public String getUserCount()
    {
        // -1 is the unset marker from both constructors and is shown as an empty string;
        // getOperationCount uses the same rule.
        return UserCount == -1 ? "" : String.valueOf(UserCount);
    }

    public void setOperationCount(int count) { OperationCount = count; }

    public String getOperationCount()
    {
        return OperationCount == -1 ? "" : String.valueOf(OperationCount);
    }

    public eStatus getStatus()
    {
        return Status;
    }

    public String getStatusString()
    {
        // Maps each status to its translated word through TranslationManager, and any other value
        // falls through to an empty string.
        return Status == eStatus.ONLINE ?
                TranslationManager.getInstance().getWord("actAvailable") :
                Status == eStatus.SEARCHING ?
                        TranslationManager.getInstance().getWord("actSearching") :
                        Status == eStatus.OFFLINE ?
                                TranslationManager.getInstance().getWord("actOffline") :
                                "";
    }

    public void setStatus(eStatus status)
    {
        Status = status;
    }



    public void setHvalue(String hvalue){
        Database.getInstance(Globals.APP_CONTEXT).setHvalue(getMacId(),hvalue);
    }
    public String getHvalue(){
        return Database.getInstance(Globals.APP_CONTEXT).getHvalue(getMacId());
    }
    public boolean isOnKey(){
        String temp = Database.getInstance(Globals.APP_CONTEXT).getHvalue(getMacId());
        // Treats the device as on key whenever the stored H value contains the letter K anywhere.
        if(temp.contains("K")){
            return true;
        }
        return false;
    }

    /**
     * The scan constructor sets ONLINE and the MAC constructor sets SEARCHING; OFFLINE is reached
     * only through setStatus.
     */
    public enum eStatus
    {
        SEARCHING,
        OFFLINE,
        ONLINE,

    };

}
