/*
 * Keeps one Bluetooth LE GATT link to a lock as a process-wide singleton. connect opens the link,
 * and the GATT callback discovers services and picks the Nordic UART or the Microchip MLDP
 * service. It then enables notifications and only after that marks the link connected, so sendData
 * drops writes until discovery has finished. Each incoming notification cancels the inactivity
 * timer armed by startWaitRoutine and is posted, like the connect and disconnect events, to a copy
 * of the observer list on the main looper. closeLink is the single teardown path, shared by
 * disconnect, the timer and the platform's disconnect event.
 */
package com.privero.tradelock.Communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privero.tradelock.UtopicApi.DeviceManager;
import com.privero.tradelock.Utility.DebugUtility;

import java.util.ArrayList;
import java.util.List;

/*
* The Bluetooth LE link to one lock: connects, finds the chip's serial service, sends commands
* and passes the lock's replies to the observers on the main thread.
* */
public class CommunicationManager
{
    /**
     * Countdown of 10 s before waitRoutine drops the link; each startWaitRoutine call restarts it
     * and any received data cancels it.
     */
    private static final int WAIT_ROUTINE_MS = 10000;

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static CommunicationManager instance;

    /**
     * Guarded by synchronizing on the list itself; notifications iterate over a copy.
     */
    private final List<ICommunicationObserver> observers = new ArrayList<ICommunicationObserver>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile because GATT callbacks write these fields on a different thread from the callers
     * that read them.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Null until onServicesDiscovered finds a service, so sendData checks connected before
     * touching it.
     */
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Becomes true only once service discovery has set up notifications, not at the GATT connect
     * event.
     */
    private volatile boolean connected = false;
    /**
     * Kept from the last discovered service; closing the link does not reset it.
     */
    private volatile DeviceManager.BluetoothChipType bleType;
    /**
     * Used only in the timeout log message.
     */
    private String lastConnectedMac;

    public static synchronized CommunicationManager getInstance()
    {
        if (instance == null)
            instance = new CommunicationManager();
        return instance;
    }

    public void addObserver(ICommunicationObserver observer)
    {
        synchronized (observers) {
            // A repeated add is ignored, so one observer is never told an event twice.
            if (!observers.contains(observer))
                observers.add(observer);
        }
    }

    public void removeObserver(ICommunicationObserver observer)
    {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * The returned handle is stored at once, so disconnect can close a connection attempt that has
     * not completed; autoConnect false makes it a direct attempt.
     */
    public void connect(Context context, String mac)
    {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        connected = false;
        gatt = manager.getAdapter().getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    public boolean isConnected() { return connected; }

    public DeviceManager.BluetoothChipType getBleType() { return bleType; }

    public void setLastConnectedMac(String mac) { lastConnectedMac = mac; }

    public void sendData(byte[] data)
    {
        // Data is dropped silently while not connected; the write itself is queued by the platform
        // and completes later.
        if (!connected)
            return;
        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect()
    {
        // Local copy because closeLink nulls the field; the later STATE_DISCONNECTED event then
        // fails the g == gatt check and does not close twice.
        BluetoothGatt g = gatt;
        if (g != null)
            g.disconnect();
        closeLink();
    }

    public void startWaitRoutine()
    {
        // Removing first makes a repeated call restart the 10 s countdown instead of queueing a
        // second timeout.
        mainHandler.removeCallbacks(waitRoutine);
        mainHandler.postDelayed(waitRoutine, WAIT_ROUTINE_MS);
    }

    /**
     * Runs on the main thread once 10 s pass with no dataReceived call after startWaitRoutine.
     */
    private final Runnable waitRoutine = new Runnable() {
        @Override
        public void run() {
            DebugUtility.log("No data from " + lastConnectedMac + ", closing the link");
            disconnect();
        }
    };

    private void closeLink()
    {
        // The field is cleared before anything else, so a repeated call finds null and returns
        // without telling observers again.
        BluetoothGatt g = gatt;
        gatt = null;
        connected = false;
        if (g == null)
            return;
        g.close();
        // Cancels a pending timeout so it cannot fire against a link that is already closed.
        mainHandler.removeCallbacks(waitRoutine);
        notifyDisconnected();
    }

    private List<ICommunicationObserver> observersCopy()
    {
        synchronized (observers) {
            // The copy lets an observer add or remove observers from inside its callback without
            // breaking the loop.
            return new ArrayList<ICommunicationObserver>(observers);
        }
    }

    // An observer removed by an earlier one while being told hears nothing.
    private boolean isObserver(ICommunicationObserver observer)
    {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }

    private void notifyConnected()
    {
        // Posting moves every observer call onto the main thread, whichever thread raised the
        // event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICommunicationObserver observer : observersCopy())
                    if (isObserver(observer))
                        observer.onConnected();
            }
        });
    }

    private void notifyDisconnected()
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICommunicationObserver observer : observersCopy())
                    if (isObserver(observer))
                        observer.onDisconnected();
            }
        });
    }

    /**
     * The same array instance reaches every observer.
     */
    private void notifyDataReceived(final byte[] data)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICommunicationObserver observer : observersCopy())
                    if (isObserver(observer))
                        observer.onDataReceived(data);
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connected stays false here; it is set only after discovery has picked the
                // characteristics.
                gatt = g;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                closeLink();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notifyCharacteristic;
            // Nordic is tried first; if neither service exists the method returns with connected
            // still false, so observers get no onConnected.
            BluetoothGattService service = g.getService(DeviceManager.NORDIC_UART_SERVICE);
            if (service != null) {
                bleType = DeviceManager.BluetoothChipType.NORDIC_53382;
                writeCharacteristic = service.getCharacteristic(DeviceManager.NORDIC_UART_WRITE);
                notifyCharacteristic = service.getCharacteristic(DeviceManager.NORDIC_UART_NOTIFY);
            } else {
                service = g.getService(DeviceManager.MICROCHIP_MLDP_SERVICE);
                if (service == null)
                    return;
                bleType = DeviceManager.BluetoothChipType.MICROCHIP_RN420;
                writeCharacteristic = service.getCharacteristic(DeviceManager.MICROCHIP_MLDP_DATA);
                // MLDP uses one characteristic for both sending and receiving.
                notifyCharacteristic = writeCharacteristic;
            }
            // Notifications need both the local switch and the client configuration descriptor
            // written to the lock.
            g.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(DeviceManager.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
            // Set right after queueing the descriptor write, without waiting for that write to
            // complete.
            connected = true;
            notifyConnected();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            dataReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            dataReceived(value);
        }
    };

    private void dataReceived(byte[] data)
    {
        // Data cancels the timeout but does not rearm it; startWaitRoutine must be called again to
        // watch for the next silence.
        mainHandler.removeCallbacks(waitRoutine);
        notifyDataReceived(data);
    }
}
