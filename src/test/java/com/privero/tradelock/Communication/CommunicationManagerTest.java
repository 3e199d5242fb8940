/*
 * Robolectric tests of CommunicationManager, UtopicApiMessageAdapter and SecurityModule. The class
 * registers itself as an observer and records what it hears in heard, noting whether data arrived
 * on the main looper. It also stores the chip type seen at connection time.
 */
package com.privero.tradelock.Communication;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static com.privero.tradelock.Utility.UtopicApiMessageAdapter.createOperation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.SecurityModule;
import com.privero.tradelock.PhoneCase;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.UtopicApiMessageAdapter.Operation;
import com.privero.tradelock.UtopicApi.DeviceManager;
import com.privero.tradelock.UtopicApi.DeviceManager.BluetoothChipType;
import com.privero.tradelock.stubs.LockStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunicationManagerTest extends PhoneCase implements ICommunicationObserver {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private BluetoothChipType chipOnConnected;

    /**
     * Reads the chip type inside the callback, so the test sees what the manager had decided when
     * it reported the connection.
     */
    public void onConnected() { chipOnConnected = CommunicationManager.getInstance().getBleType(); }
    public void onDisconnected() { heard.add("disconnected"); }
    /**
     * Appends " on main" only when the callback runs on the main looper, which lets the test check
     * the thread hand-off.
     */
    public void onDataReceived(byte[] data) { heard.add(new String(data) + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : "")); }

    @Test
    public void chipTypeFromTheServiceAndNotificationsReachObserversOnTheMainThread() throws Exception {
        startAtScan();
        CommunicationManager link = CommunicationManager.getInstance();
        link.addObserver(this);
        link.connect(ctx, LockStandIn.MAC);
        assertShows(run("wait 500"), "lock: connected");
        // The device at LockStandIn.MAC must be recognised as the Nordic chip.
        assertEquals(BluetoothChipType.NORDIC_53382, chipOnConnected);
        // This disconnect produces the single "disconnected" entry.
        link.disconnect();
        BluetoothDevice rn4020 = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("C0:FF:EE:00:00:02");
        // Builds an MLDP device whose one characteristic serves for both write and notify, with
        // the config descriptor needed to enable notifications.
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DeviceManager.MICROCHIP_MLDP_DATA, PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(DeviceManager.CLIENT_CHARACTERISTIC_CONFIG, PERMISSION_WRITE));
        BluetoothGattService mldp = new BluetoothGattService(DeviceManager.MICROCHIP_MLDP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mldp.addCharacteristic(data);
        // When the manager connects, the interceptor publishes only the MLDP service and reports
        // the link as up, so chip detection sees only that service.
        shadowOf(rn4020).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(mldp);
            shadowOf(gatt).notifyConnection(rn4020.getAddress());
        });
        link.connect(ctx, rn4020.getAddress());
        run("wait 100");
        assertEquals(BluetoothChipType.MICROCHIP_RN420, chipOnConnected);
        BluetoothGatt gatt = shadowOf(rn4020).getBluetoothGatts().get(0);
        // The notification is raised on a separate thread and joined. The following wait lets the
        // manager deliver it on the main looper, giving "%55 on main".
        Thread chip = new Thread(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, "%55".getBytes()));
        chip.start();
        chip.join();
        run("wait 100");
        // After removal, the "%56" notification must not reach this observer.
        link.removeObserver(this);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, "%56".getBytes());
        run("wait 100");
        // Expects exactly one disconnect and one tagged message: the second link is never closed
        // during the test, and "%56" is absent.
        assertEquals(List.of("disconnected", "%55 on main"), heard);
    }

    @Test
    public void waitRoutineClosesALinkThatHearsNothingForTenSeconds() {
        startAtScan();
        CommunicationManager link = CommunicationManager.getInstance();
        link.connect(ctx, LockStandIn.MAC);
        run("wait 500");
        // 9.5 s after the routine starts, the link must still be up; by 10.5 s it must be closed,
        // bracketing the ten second limit.
        link.startWaitRoutine();
        run("wait 9500");
        assertTrue(link.isConnected());
        assertShows(run("wait 1000"), "lock: link closed");
        assertFalse(link.isConnected());
    }

    @Test
    public void commandsCarryTheStoredKeyTheirParameterAndThePhonesTime() {
        Globals.APP_CONTEXT = ctx;
        // createOperation reads the key stored for the selected device's MAC, so both must be set
        // first.
        UtopicDevice.SelectedUtopicDevice = new UtopicDevice(LockStandIn.MAC);
        SecurityModule.storedata("a1b2c3d4", LockStandIn.MAC);
        assertEquals("GET_KEY", new String(createOperation(Operation.GET_KEY)));
        assertEquals("UNLOCK:a1b2c3d4", new String(createOperation(Operation.UNLOCK)));
        assertEquals("DELETE_USER:a1b2c3d4:0102", new String(createOperation(Operation.DELETE_USER, "0102")));
        // The clock is read before and after building SET_TIME, and either value is accepted, so
        // the test still passes when a second boundary falls between the two reads.
        SimpleDateFormat clock = new SimpleDateFormat("yyyyMMddHHmmss");
        String before = clock.format(new Date());
        String setTime = new String(createOperation(Operation.SET_TIME));
        assertTrue(setTime, setTime.equals("SET_TIME:a1b2c3d4:" + before) || setTime.equals("SET_TIME:a1b2c3d4:" + clock.format(new Date())));
    }

    @Test
    public void securityModuleKeepsDataEncryptedAndGivesEmptyForAMissingFile() throws Exception {
        Globals.APP_CONTEXT = ctx;
        SecurityModule.storedata("a1b2c3d4", "lockkey");
        assertEquals("a1b2c3d4", SecurityModule.getdata("lockkey"));
        // The file lockkey.ser in the app's files dir must not contain the plain value.
        assertFalse(new String(Files.readAllBytes(new File(ctx.getFilesDir(), "lockkey.ser").toPath())).contains("a1b2c3d4"));
        // A name that was never stored gives an empty string instead of an error.
        assertEquals("", SecurityModule.getdata("never-stored"));
    }
}
