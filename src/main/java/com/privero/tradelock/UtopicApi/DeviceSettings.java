/*
 * Plain holder of one lock's auto lock options. A new instance has delayed and auto lock off, the
 * time at SEC15 and the type FULL.
 */
package com.privero.tradelock.UtopicApi;

/**
 * Auto lock settings of one device, as stored per lock in the Database.
 */
public class DeviceSettings
{
    public enum AutoLockTime { SEC15, SEC30, SEC45, SEC60 }

    /**
     * FULL is the only type, so setAutolockType can store only FULL or null.
     */
    public enum AutoLockType { FULL }

    private boolean DelayedLock = false;
    private boolean AutoLock = false;
    private AutoLockTime AutolockTime = AutoLockTime.SEC15;
    private AutoLockType AutolockType = AutoLockType.FULL;

    public boolean getDelayedLock() { return DelayedLock; }
    public void setDelayedLock(boolean delayedLock) { DelayedLock = delayedLock; }

    public boolean getAutolock() { return AutoLock; }
    public void setAutoLock(boolean autoLock) { AutoLock = autoLock; }

    public AutoLockTime getAutolockTime() { return AutolockTime; }
    public void setAutolockTime(AutoLockTime time) { AutolockTime = time; }

    public AutoLockType getAutolockType() { return AutolockType; }
    public void setAutolockType(AutoLockType type) { AutolockType = type; }
}
