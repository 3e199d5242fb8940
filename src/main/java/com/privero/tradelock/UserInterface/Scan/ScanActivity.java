/*
 * On each resume, rebuilds the device list from the lock MACs stored in the Database, then runs a
 * Bluetooth LE scan for ten seconds, filtered to the Nordic UART and Microchip MLDP services. Each
 * result replaces the row with the same MAC or adds a new row, and when the scan period ends, rows
 * still searching are shown as offline. A row is chosen by a tap, or automatically for the
 * favourite or last connected known lock. Choosing stops the scan, makes that device the selected
 * one and opens ControlNavigationActivity, asking for a name first when the lock is unknown.
 * Scanning stops whenever the activity pauses.
 */
package com.privero.tradelock.UserInterface.Scan;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.AppSettings.SettingsActivity;
import com.privero.tradelock.UserInterface.Control.ControlNavigationActivity;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.UtopicApi.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/*
* Lists the stored locks and the locks the Bluetooth LE scan finds; a tap opens the control screen.
* */
public class ScanActivity extends AppCompatActivity {

    /**
     * Length of one scan. After it, scanPeriodEnd stops scanning and marks the rows that never
     * answered.
     */
    private static final long SCAN_PERIOD_MS = 10000;

    // set once a lock has been opened in this app process, so leaving it does not reopen it
    private static boolean isAutoConnectionDone = false;

    ImageButton btnSettings;
    ListView lstDevices;

    private final ArrayList<UtopicDevice> Devices = new ArrayList<UtopicDevice>();
    private DeviceListAdapter adpDevices;
    private BluetoothLeScanner scanner;
    /**
     * Guards stopScan and the scan callback. Stopping twice, or after a failed start, does
     * nothing, and results that arrive after stopping are dropped.
     */
    private boolean isScanning = false;
    /**
     * MAC to open automatically during this resume. It stays empty when auto connection is off.
     */
    private String autoConnectionMac = "";
    /**
     * Created on the main thread, so scanPeriodEnd runs there, on the same thread as the list
     * updates.
     */
    private final Handler scanHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        layout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so rows found by an earlier scan disappear until
        // they are found again.
        Devices.clear();
        for (String mac : Database.getInstance(this).getBarrelIDs())
            Devices.add(new UtopicDevice(mac));
        adpDevices.notifyDataSetChanged();

        autoConnectionMac = "";
        // Auto connection counts as on when it was never set. The favourite MAC takes precedence,
        // and the last connected device is used only when no favourite is stored.
        if (SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.AUTO_CONNECTION, getApplicationContext(), true)) {
            autoConnectionMac = SharedPreferencesControl.getDefaultS(SharedPreferencesControl.FAVORITE_DEVICE_MAC_ID, getApplicationContext(), "");
            if (autoConnectionMac.isEmpty())
                autoConnectionMac = SharedPreferencesControl.getDefaultS(SharedPreferencesControl.LAST_CONNECTED_DEVICE, getApplicationContext(), "");
        }
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    void layout() {
        btnSettings = findViewById(R.id.btnSettings);
        lstDevices = findViewById(R.id.lstDevices);

        adpDevices = new DeviceListAdapter();
        lstDevices.setAdapter(adpDevices);
        lstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDevice(Devices.get(position));
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // Without a Bluetooth adapter or LE scanner, for instance with Bluetooth off, no scan
        // starts and isScanning stays false.
        if (adapter == null)
            return;
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null)
            return;
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(DeviceManager.NORDIC_UART_SERVICE)).build());
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(DeviceManager.MICROCHIP_MLDP_SERVICE)).build());
        // isScanning is set and the time limit posted before the scan starts, so the first result
        // is not dropped.
        isScanning = true;
        scanHandler.postDelayed(scanPeriodEnd, SCAN_PERIOD_MS);
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
    }

    void stopScan() {
        if (!isScanning)
            return;
        isScanning = false;
        // Removing the pending timer keeps an old scanPeriodEnd from cutting short a later scan.
        scanHandler.removeCallbacks(scanPeriodEnd);
        scanner.stopScan(scanCallback);
    }

    private final Runnable scanPeriodEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // Only rows still SEARCHING change, so rows that answered keep their status.
            for (UtopicDevice device : Devices) {
                if (device.getStatus() == UtopicDevice.eStatus.SEARCHING)
                    device.setStatus(UtopicDevice.eStatus.OFFLINE);
            }
            adpDevices.notifyDataSetChanged();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (!isScanning)
                return;
            // A fresh UtopicDevice carries the latest RSSI and replaces any earlier entry with the
            // same MAC. Example: stored lock AA sits at index 0 and answers, so index becomes 0
            // and the stored row is swapped for the scanned one.
            UtopicDevice device = new UtopicDevice(result.getDevice(), result.getRssi());
            int index = -1;
            // The loop has no break, so if a MAC appeared twice, the last match is the one
            // replaced.
            for (int i = 0; i < Devices.size(); i++) {
                if (Devices.get(i).getMacId().equals(device.getMacId()))
                    index = i;
            }
            if (index >= 0)
                Devices.set(index, device);
            else
                Devices.add(device);
            adpDevices.notifyDataSetChanged();

            // Opens a lock only if it is known and matches the auto connection MAC, and at most
            // once per process. The flag is set before selectDevice, so later results in the same
            // burst cannot open the lock again.
            if (!isAutoConnectionDone && device.getMacId().equals(autoConnectionMac) && device.isKnown()) {
                isAutoConnectionDone = true;
                selectDevice(device);
            }
        }
    };

    void selectDevice(UtopicDevice device) {
        stopScan();
        // A manual choice also sets the flag, so coming back to this screen never opens a lock
        // automatically.
        isAutoConnectionDone = true;
        UtopicDevice.SelectedUtopicDevice = device;
        // Known locks open at once. An unknown lock needs a name first, which is passed on as the
        // SELECTED_TAG extra.
        if (device.isKnown())
            startControlActivity(null);
        else
            showTagDialog();
    }

    void showTagDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.otp_tag_update_dialog);
        TextView txtEnterName = dialog.findViewById(R.id.txtEnterName);
        final EditText edtTagChange = dialog.findViewById(R.id.edtTagChange);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        txtEnterName.setText(TranslationManager.getInstance().getWord("actEnterName"));
        btnOk.setText(TranslationManager.getInstance().getWord("actAdd"));
        btnCancel.setText(TranslationManager.getInstance().getWord("actCancel"));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = edtTagChange.getText().toString().trim();
                // A name that is blank after trimming keeps the dialog open.
                if (tag.isEmpty())
                    return;
                dialog.dismiss();
                startControlActivity(tag);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void startControlActivity(String tag) {
        Intent intent = new Intent(this, ControlNavigationActivity.class);
        if (tag != null)
            intent.putExtra("SELECTED_TAG", tag);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    private class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() { return Devices.size(); }

        @Override
        public UtopicDevice getItem(int i) { return Devices.get(i); }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the row view the list hands back when there is one.
            if (view == null)
                view = LayoutInflater.from(ScanActivity.this).inflate(R.layout.row_device, viewGroup, false);
            UtopicDevice device = Devices.get(i);
            ((TextView) view.findViewById(R.id.txtName)).setText(device.getName());
            ((TextView) view.findViewById(R.id.txtStatus)).setText(device.getStatusString());
            return view;
        }
    }
}
