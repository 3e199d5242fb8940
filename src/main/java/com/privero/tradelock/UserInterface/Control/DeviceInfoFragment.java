/*
 * Shows the details of the device held in UtopicDevice.SelectedUtopicDevice and lets the user
 * rename it, open the update screen, delete it or mark it as the favorite. onActivityCreated
 * registers for replies, sends GET_INFORMATION, binds the views and fills them from cached device
 * values in layout, then schedules one retry after 3 seconds. Replies arrive in onDataReceived,
 * which dispatches on the first character or a "V:" marker and updates both the shared device
 * object and the views. layout must run before applyTranslations, because applyTranslations writes
 * to fields that layout assigns.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Communication.ICommunicationObserver;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.DebugUtility;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;
import com.privero.tradelock.Utility.UtopicApiMessageAdapter;

public class DeviceInfoFragment extends BaseFragment implements ICommunicationObserver {

    TextView txtDeviceName, txtButtonMode;
    TextView txtType;
    TextView txtVersion;
    TextView txtBattery;
    TextView txtUsers;
    TextView txtOperations;
    TextView txtButtonState;
    public Switch swFavorite;

    TextView txtHdDeviceName;
    TextView txtHdType;
    TextView txtHdVersion;
    TextView txtHdBattery;
    TextView txtHdUsers;
    TextView txtHdOperations;
    Button btnDeleteDevice;
    LinearLayout lytButtonState;
    /**
     * Created in onActivityCreated and emptied in onPause, so the delayed retry cannot fire after
     * the fragment pauses.
     */
    Handler autoGetHandler;

    public static boolean bool;

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_device_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        // The observer is registered before the request is sent, so the reply reaches
        // onDataReceived. onPause unregisters it and onResume registers it again.
        CommunicationManager.getInstance().addObserver(this);
        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
        // Views are looked up through the activity, so this must follow super.onActivityCreated,
        // when the fragment's layout is attached.
        layout();
        applyTranslations();
        autoGetHandler = new Handler();
        // Ask again if no battery value has arrived yet
        autoGetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // The text is still empty only if applyBattery has not run, meaning neither a
                    // cached battery value nor a '%' reply was shown; the retry is sent at most
                    // once.
                    if (txtBattery.getText().toString().isEmpty()) {
                        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
                    }
                } catch (Exception e) {
                    DebugUtility.log("[DeviceInfoFragment] [onActivityCreated] autoGetHandler run");
                }
            }
        }, 3000);

        try {
            // The second character of the H value holds the button mode
            String buttonTag = String.valueOf(UtopicDevice.SelectedUtopicDevice.getHvalue().charAt(1));
            // A second character other than 0, 1 or 2 leaves the text unchanged, and a null or
            // one-character H value throws into the empty catch, with the same result.
            if (buttonTag.equals("0")) {
                txtButtonMode.setText("B00");
            } else if (buttonTag.equals("1")) {
                txtButtonMode.setText("B01");
            } else if (buttonTag.equals("2")) {
                txtButtonMode.setText("B02");
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) drops every pending post, including the 3-second retry,
        // and onResume does not schedule it again.
        if (autoGetHandler != null)
            autoGetHandler.removeCallbacksAndMessages(null);
        // Without unregistering, replies received while paused would still write to this
        // fragment's views.
        CommunicationManager.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunicationManager.getInstance().addObserver(this);
    }

    /**
     * The try block stops at the first failure, so a non-numeric cached battery also leaves the
     * user and operation counts unset; the name and listeners below are still set up.
     */
    void layout() {
        swFavorite = getActivity().findViewById(R.id.swFavorite);
        txtDeviceName = getActivity().findViewById(R.id.txtInfoDeviceName);
        txtType = getActivity().findViewById(R.id.txtType);
        txtVersion = getActivity().findViewById(R.id.txtVersion);
        txtBattery = getActivity().findViewById(R.id.txtBattery);
        txtUsers = getActivity().findViewById(R.id.txtUsers);
        txtButtonState = getActivity().findViewById(R.id.txtButtonState);
        txtOperations = getActivity().findViewById(R.id.txtOperations);
        txtButtonMode = getActivity().findViewById(R.id.txtButtonMode);
        lytButtonState = getActivity().findViewById(R.id.lytButtonState);
        try {
            // The "-O" suffix marks an on-key device, e.g. type "NK" shows as "NK-O";
            // onDataReceived builds the same text.
            txtType.setText(UtopicDevice.SelectedUtopicDevice.getType() + (UtopicDevice.SelectedUtopicDevice.isOnKey()?"-O":""));
            txtVersion.setText(UtopicDevice.SelectedUtopicDevice.getVersion());
            // A battery string that is not an integer throws NumberFormatException here, which is
            // caught and logged below.
            applyBattery(Integer.parseInt(UtopicDevice.SelectedUtopicDevice.getBattery()));
            txtUsers.setText(UtopicDevice.SelectedUtopicDevice.getUserCount());
            txtOperations.setText(UtopicDevice.SelectedUtopicDevice.getOperationCount());
        } catch (Exception exp) {
            DebugUtility.log("[DeviceInfoFragment] [Layout] " + exp.getMessage());
        }

        txtHdDeviceName = getActivity().findViewById(R.id.txtHdDeviceName);
        txtHdType = getActivity().findViewById(R.id.txtHdType);
        txtHdVersion = getActivity().findViewById(R.id.txtHdVersion);
        txtHdBattery = getActivity().findViewById(R.id.txtHdBattery);
        txtHdUsers = getActivity().findViewById(R.id.txtHdUsers);
        txtHdOperations = getActivity().findViewById(R.id.txtHdOperations);
        txtDeviceName.setText(UtopicDevice.SelectedUtopicDevice.getName());

        LinearLayout lytDeviceName = getActivity().findViewById(R.id.lytInfoUserName);
        lytDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDeviceNameChangeFragment();
            }
        });

        LinearLayout lytUpdate = getActivity().findViewById(R.id.lytSoftwareVersion);
        lytUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The stored value has the form "type,version": "NK,90" opens the update
                    // screen, while "NK,86" or any other type shows the incompatibility warning;
                    // null or empty does nothing, and a value without a comma throws and is
                    // logged.
                    String versionStr = Database.getInstance(getContext()).getBarrelTypeVersion(UtopicDevice.SelectedUtopicDevice.getMacId());
                    if (versionStr != null && (!versionStr.equals(""))) {
                        String type = versionStr.split(",")[0];
                        int versionInt = Integer.parseInt(versionStr.split(",")[1]);
                        if (type.equals("NK") && versionInt >= 87) {
                            startDeviceUpdateFragment();

                        } else
                            UIUtility.ShowYesDialog(getContext(), TranslationManager.getInstance().getWord("actWarning"), TranslationManager.getInstance().getWord("actVersionIsNotCompitible"), new UIUtility.ResultHandlerOnlyYes() {
                                @Override
                                public void onYes() {

                                }
                            });
                    }
                } catch (Exception e) {
                    DebugUtility.log("[DeviceInfoFragment] [lytSoftwareVersion.onClick] " + e.getMessage());
                }
            }
        });

        btnDeleteDevice = getActivity().findViewById(R.id.btnDeleteDevice);
        btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIUtility.ShowYesNoDialog(DeviceInfoFragment.this.getActivity(), TranslationManager.getInstance().getWord("actWarning"), TranslationManager.getInstance().getWord("actDeleteDeviceAreYouSure"), new UIUtility.ResultHandler() {
                    @Override
                    public void onYes() {

                        // Order matters: the record is deleted and the toast shown before the link
                        // is dropped and the scan screen replaces this one.
                        Database.getInstance(getContext()).deleteDevice(UtopicDevice.SelectedUtopicDevice.getMacId());
                        UIUtility.ShowToastMessage(DeviceInfoFragment.this.getActivity(), TranslationManager.getInstance().getWord("actDeviceDeleted"));
                        CommunicationManager.getInstance().disconnect();
                        SettingsNavigationActivity.instance.startScanActivity();
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        });

        // The listener is attached before the initial setChecked below; setChecked only notifies
        // on a real state change, so checking it here rewrites the same MAC id, and leaving it
        // unchecked writes nothing.
        swFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Only one favorite MAC id is stored, so checking this switch replaces any
                    // other device's favorite status.
                    SharedPreferencesControl.setDefaults(SharedPreferencesControl.FAVORITE_DEVICE_MAC_ID, UtopicDevice.SelectedUtopicDevice.getMacId(), getContext());
                } else {
                    SharedPreferencesControl.setDefaults(SharedPreferencesControl.FAVORITE_DEVICE_MAC_ID, "", getContext());
                }
            }
        });

        // The switch reflects whether the stored favorite MAC id equals this device's; with no
        // favorite saved, the "" default never matches.
        if (SharedPreferencesControl.getDefaultS(SharedPreferencesControl.FAVORITE_DEVICE_MAC_ID, getActivity().getApplicationContext(), "").equals(UtopicDevice.SelectedUtopicDevice.getMacId())) {
            swFavorite.setChecked(true);
        } else {
            swFavorite.setChecked(false);
        }
    }

    /**
     * Relies on layout having assigned the header, button and switch fields, or these calls throw
     * NullPointerException.
     */
    void applyTranslations() {
        txtHdDeviceName.setText(TranslationManager.getInstance().getWord("actDeviceName"));
        txtHdType.setText(TranslationManager.getInstance().getWord("actDeviceType"));
        txtHdVersion.setText(TranslationManager.getInstance().getWord("actSotwareVersion"));
        txtHdBattery.setText(TranslationManager.getInstance().getWord("actPilYuzdesi"));
        txtHdUsers.setText(TranslationManager.getInstance().getWord("actUsers"));
        txtHdOperations.setText(TranslationManager.getInstance().getWord("actOperasyonSayisi"));
        btnDeleteDevice.setText(TranslationManager.getInstance().getWord("actDeleteDevice"));
        swFavorite.setText(TranslationManager.getInstance().getWord("actFavoriteDevice"));
        txtButtonState.setText(TranslationManager.getInstance().getWord("actButtonMode"));
    }

    /**
     * Thresholds are exclusive lower bounds: 80 gives battery_4, 60 battery_3, 30 battery_2, 11
     * battery_1, and 10 or less battery_0.
     */
    private void applyBattery(int percent) {

        ImageView imgBattery = getActivity().findViewById(R.id.imgBattery);
        // Only the first battery value is shown
        if (!(txtBattery.getText().toString().contains("%")) ) {

            // The leading "%" (e.g. "%42") is also the marker the check above looks for, so later
            // readings update the device object but not the display.
            txtBattery.setText("%" + String.valueOf(percent));
            if (percent > 75) {
                imgBattery.setImageResource(R.drawable.battery_4);
            } else if (percent > 50) {
                imgBattery.setImageResource(R.drawable.battery_3);
            } else if (percent > 25) {
                imgBattery.setImageResource(R.drawable.battery_2);
            } else if (percent > 10) {
                imgBattery.setImageResource(R.drawable.battery_1);
            } else {
                imgBattery.setImageResource(R.drawable.battery_0);
            }
        }
    }

    void startDeviceNameChangeFragment() {

        DeviceNameChangeFragment deviceNameChangeFragment = new DeviceNameChangeFragment();
        SettingsNavigationActivity.instance.showFragment(deviceNameChangeFragment, false);
    }

    void startDeviceUpdateFragment() {

        DeviceUpdateFragment deviceUpdateFragment = new DeviceUpdateFragment();
        SettingsNavigationActivity.instance.showFragment(deviceUpdateFragment, false);
    }

    void startUsersMainFragment() {

        UsersMainFragment usersMainFragment = new UsersMainFragment();
        SettingsNavigationActivity.instance.showFragment(usersMainFragment, false);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Decoded with the platform default charset; an empty payload makes charAt(0) below throw,
        // and parse errors in any branch are not caught here.
        String dataStr = new String(data);
        DebugUtility.log("INFO onDataReceived: " + dataStr);

        // '%' battery, 'U' user count (hex), 'C' operation count (hex), "V:" type and version
        if (dataStr.charAt(0) == '%') {
            // "%57" stores "57" on the device and passes 57 to applyBattery.
            String bat = dataStr.substring(1, dataStr.length());
            UtopicDevice.SelectedUtopicDevice.setBattery(bat);
            applyBattery(Integer.parseInt(UtopicDevice.SelectedUtopicDevice.getBattery()));
        } else if (dataStr.charAt(0) == 'U' && dataStr.length() == 3) {
            String value = dataStr.substring(1, dataStr.length());
            int valueInt = Integer.valueOf(value, 16);
            txtUsers.setText(String.valueOf(valueInt));
        } else if (dataStr.charAt(0) == 'C' && dataStr.length() == 5) {
            String value = dataStr.substring(1, dataStr.length());
            int valueInt = Integer.parseInt(value, 16);
            txtOperations.setText(String.valueOf(valueInt));
        } else if (dataStr.contains("V:") && dataStr.contains(",")) {
            // The first two characters are stripped, so "V:" is expected at the start: "V:NK,90"
            // gives type "NK" and version "90".
            String value = dataStr.substring(2, dataStr.length());
            String type = value.split(",")[0];
            String version = value.split(",")[1];
            UtopicDevice.SelectedUtopicDevice.setType(type, version);
            txtType.setText(UtopicDevice.SelectedUtopicDevice.getType() + (UtopicDevice.SelectedUtopicDevice.isOnKey()?"-O":""));
            txtVersion.setText(UtopicDevice.SelectedUtopicDevice.getVersion());
        }
    }
}
