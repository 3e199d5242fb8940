/*
 * Plays a Bluetooth LE lock inside Robolectric's Bluetooth shadows: install must run first, as it
 * sets the main-thread handler, registers the connection interceptor, and adds an advertisement
 * carrying the Nordic UART service and the name. Each new GATT link gets that service, and the
 * app's callback is wrapped in Link so every characteristic write reaches onCommand. onCommand
 * parses colon-separated ASCII commands, hands out a random key on the first GET_KEY, and answers
 * NOID to any other command whose second field is not that key. Replies are queued 50 ms apart
 * through the app's own callback and are dropped once the link closes or is replaced. command()
 * lets a test change the battery, type and version, admin and denial flags, and range, or forget
 * the key.
 */
package com.privero.tradelock.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.privero.tradelock.UtopicApi.DeviceManager;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.UUID;

/*
 * A plain stand-in for the Bluetooth LE door lock, which is a device and is not rebuilt; it lets
 * the app's own code run under Robolectric.
 */
public class LockStandIn {

    public static final String MAC = "C0:FF:EE:00:00:01";
    private static final String NAME = "TradeLock";
    private static final long ANSWER_GAP_MS = 50;
    // Android reports a connection that never comes up (GATT error 133) after about 30 s
    private static final long CONNECT_FAIL_MS = 30000;
    private static final int GATT_ERROR = 133;

    private String key;
    private int battery = 80;
    private String type = "NK";
    private String version = "90";
    private String hValue = "H1";
    private int users = 2;
    private int operations = 0x0010;
    private boolean admin = true;
    private boolean denied = false;
    private String dayTimes = "12000800";
    private boolean inRange = true;
    private boolean deleteReady = false;

    private Handler handler;
    private BluetoothLeScanner scanner;
    private ScanResult advertisement;

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean connected;
    private long nextAnswerAt;

    public LockStandIn() {
    }

    /** Puts the lock in range of the app's Bluetooth: advertising and accepting connections. */
    public void install(Context app) {
        handler = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisingBytes()));
        advertisement = new ScanResult(device, record, -50, 0);
        scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(advertisement);
    }

    /** The words after "lock"; returns a short confirmation line. */
    public String command(String args) {
        String[] w = args.trim().split("\\s+");
        String usage = "lock commands: battery N | type T V | admin on|off | deny on|off | range in|out | reset";
        if (w[0].equals("battery") && w.length == 2 && w[1].matches("\\d{1,3}")) {
            battery = Integer.parseInt(w[1]);
            return "lock battery " + battery;
        } else if (w[0].equals("type") && w.length == 3) {
            type = w[1];
            version = w[2];
            return "lock type " + type + " version " + version;
        } else if (w[0].equals("admin") && w.length == 2 && isOnOff(w[1])) {
            admin = w[1].equals("on");
            return "lock admin " + w[1];
        } else if (w[0].equals("deny") && w.length == 2 && isOnOff(w[1])) {
            denied = w[1].equals("on");
            return "lock deny " + w[1];
        } else if (w[0].equals("range") && w.length == 2 && (w[1].equals("in") || w[1].equals("out"))) {
            setInRange(w[1].equals("in"));
            return "lock range " + w[1];
        } else if (w[0].equals("reset") && w.length == 1) {
            key = null;
            return "lock reset: key forgotten";
        }
        return usage;
    }

    private boolean isConnected() {
        return connected && !shadowOf(gatt).isClosed();
    }

    private static boolean isOnOff(String word) {
        return word.equals("on") || word.equals("off");
    }

    // Out of range the scan no longer finds the lock and an open link drops.
    private void setInRange(boolean in) {
        if (in == inRange)
            return;
        inRange = in;
        Set<ScanResult> results = ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
        if (in) {
            results.add(advertisement);
        } else {
            results.remove(advertisement);
            if (isConnected()) {
                final BluetoothGatt link = gatt;
                handler.post(() -> shadowOf(link).notifyDisconnection(MAC));
            }
        }
    }

    // Flags, the complete list of 128-bit service UUIDs (the UART service) and the complete local name.
    private static byte[] advertisingBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        UUID uuid = DeviceManager.NORDIC_UART_SERVICE;
        byte[] uuidBytes = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array();
        out.write(17);
        out.write(0x07);
        out.write(uuidBytes, 0, 16);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(DeviceManager.NORDIC_UART_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(DeviceManager.NORDIC_UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(DeviceManager.NORDIC_UART_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(DeviceManager.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);

        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        notifyCharacteristic = notify;
        connected = false;
        final BluetoothGattCallback link = new Link(appCallback);
        shadowGatt.setGattCallback(link);

        // Posted, so that the app's connectGatt has returned before it hears of the connection.
        if (inRange)
            handler.postDelayed(() -> shadowOf(newGatt).notifyConnection(MAC), ANSWER_GAP_MS);
        else
            handler.postDelayed(() -> {
                if (!shadowOf(newGatt).isClosed())
                    link.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            }, CONNECT_FAIL_MS);
    }

    private void onCommand(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.US_ASCII);
        System.out.println("lock < " + text);
        String[] f = text.split(":");
        String op = f[0];

        if (op.equals("GET_KEY")) {
            if (key == null) {
                key = String.format("%08x", new SecureRandom().nextInt());
                answer("DEV_KEY:" + key);
            } else {
                answer("*");
            }
            return;
        }
        if (f.length < 2 || !f[1].equals(key)) {
            answer("NOID");
            return;
        }
        if (denied && (op.equals("UNLOCK") || op.equals("LOCK_FULL"))) {
            answer("DND");
            return;
        }
        switch (op) {
            case "GET_INFORMATION":
                answer("%" + battery);
                answer("V:" + type + "," + version);
                answer("H:" + hValue);
                answer(String.format("U%02X", users));
                answer(String.format("C%04X", operations));
                if (admin)
                    answer("ADM");
                break;
            case "UNLOCK":
                operations++;
                answer("*");
                answer("OPB");
                answer("OPR");
                break;
            case "LOCK_FULL":
                answer("*");
                answer("CLB");
                answer("CLR");
                break;
            case "SET_TIME":
                answer("*");
                break;
            case "GET_USERS":
                answer(String.format("U%02X", users));
                break;
            case "GET_AUTO_LOCK_DAY_TIMES":
                answer("L" + dayTimes);
                break;
            case "GET_READY_FOR_DELETE_USER":
                deleteReady = true;
                answer("DELS");
                break;
            case "DELETE_USER":
                if (deleteReady) {
                    deleteReady = false;
                    if (users > 0)
                        users--;
                    answer("DOK");
                }
                break;
            case "DISCONNECT":
                final BluetoothGatt link = gatt;
                handler.postAtTime(() -> {
                    if (isConnected() && gatt == link)
                        shadowOf(link).notifyDisconnection(MAC);
                }, nextAnswerTime());
                break;
            default:
                break;
        }
    }

    // Answers leave one by one, ANSWER_GAP_MS apart, through the app's own callback.
    private void answer(final String text) {
        final BluetoothGatt link = gatt;
        handler.postAtTime(() -> {
            if (!isConnected() || gatt != link)
                return;
            System.out.println("lock > " + text);
            notifyCharacteristic.setValue(text.getBytes(StandardCharsets.US_ASCII));
            appCallback.onCharacteristicChanged(link, notifyCharacteristic);
        }, nextAnswerTime());
    }

    private long nextAnswerTime() {
        nextAnswerAt = Math.max(nextAnswerAt, SystemClock.uptimeMillis()) + ANSWER_GAP_MS;
        return nextAnswerAt;
    }

    // Passes the events the app listens to on to its callback; the app's writes reach the lock here.
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                System.out.println(connected ? "lock: connected" : "lock: link closed");
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            onCommand(characteristic.getValue());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(g, characteristic, value);
        }
    }
}
