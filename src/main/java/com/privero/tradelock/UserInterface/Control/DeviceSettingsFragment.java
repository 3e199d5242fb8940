/*
 * Shows and edits the lock settings of the selected device: an auto-lock switch with a 15 to 60
 * second duration stepper, a delayed-lock switch, and links to advanced settings, day-mode timing
 * and the setup wizard. On creation it registers as a communication observer, asks the device for
 * its auto-lock day times, binds the views, sets their texts and loads the stored settings into
 * the controls. Each control change calls saveSettings, which reads the stored settings for the
 * device's MAC id, overwrites them from the controls and writes them back. Device replies arrive
 * in onDataReceived, which sets the admin flag or updates the day-mode status and the DayTimes
 * string passed on to DayModeFragment.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Communication.ICommunicationObserver;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UtopicApiMessageAdapter;
import com.privero.tradelock.UtopicApi.DeviceSettings;

public class DeviceSettingsFragment extends BaseFragment implements ICommunicationObserver {

    public static DeviceSettingsFragment newInstance(){
        return new DeviceSettingsFragment();
    }

    Switch swAutoLockModeHeader, swNightMode;
    TextView txtAutoLockModeDef, txtNightModeDef, txtSetupWizard, txtSetupWizardDef;
    ScrollView vScroll;
    LinearLayout lytSemiAuto, lytRecNewDevice, lytSetupWizard, lytNightMode, lytSemiAutoDetails, lytLockingDuration;
    TextView txtAutoLockingDuration;
    Button btnDecrease, btnIncrease;
    /**
     * Step index from 0 to 3 for the auto-lock duration; the shown time is (index + 1) * 15
     * seconds, so 0 is 15 s and 3 is 60 s.
     */
    int AutoLockTimeVal;

    TextView txtAdvencedSettingsHeader, txtLockTimeHeader;
    LinearLayout lytAdvancedSettingsHeader;

    TextView txtDayModeStatus, txtDayModes;
    LinearLayout lytDayModes;

    /**
     * Last day-times reply with its first character dropped; empty until a reply arrives, and
     * handed to DayModeFragment when day modes are opened.
     */
    String DayTimes;

    public DeviceSettingsFragment(){
        AutoLockTimeVal = 0;
        DayTimes = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_knob_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        // The observer is added before the request below is sent, because the reply is handled in
        // onDataReceived.
        CommunicationManager.getInstance().addObserver(this);
        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_AUTO_LOCK_DAY_TIMES));
        layout();
        applyTranslations();
        customizeForDevice();
        // Runs after layout because it writes to the bound views, and after the listeners are
        // attached, so a switch whose state changes here fires its listener and saves.
        applySettingsToUI();
    }

    @Override public void onPause(){
        super.onPause();
        // Removed while paused and added again in onResume.
        CommunicationManager.getInstance().removeObserver(this);
    }

    @Override public void onResume(){
        super.onResume();
        CommunicationManager.getInstance().addObserver(this);
    }

    /**
     * Looks the views up through the activity rather than the fragment's own view, then attaches
     * every click and toggle listener.
     */
    void layout(){
        txtNightModeDef = getActivity().findViewById(R.id.txtNightModeDef);
        txtAutoLockModeDef = getActivity().findViewById(R.id.txtAutoModeDef);
        txtAutoLockingDuration = getActivity().findViewById(R.id.txtAutoLockingDuration);
        txtDayModes = getActivity().findViewById(R.id.txtDayModes);
        txtDayModes.setText(TranslationManager.getInstance().getWord("actAutolockTiming"));
        txtDayModeStatus = getActivity().findViewById(R.id.txtDayModeStatus);
        txtSetupWizard = getActivity().findViewById(R.id.txtSetupWizard);
        txtSetupWizardDef = getActivity().findViewById(R.id.txtSetupWizardDef);

        swNightMode = getActivity().findViewById(R.id.swNightMode);
        swAutoLockModeHeader = getActivity().findViewById(R.id.swSemiAuto);

        vScroll = getActivity().findViewById(R.id.vScroll);

        lytSetupWizard = getActivity().findViewById(R.id.lytSetupWizard);
        lytNightMode = getActivity().findViewById(R.id.lytNightMode);
        lytSemiAuto = getActivity().findViewById(R.id.lytSemiAuto);
        lytRecNewDevice = getActivity().findViewById(R.id.lytRecNewDevice);
        lytSemiAutoDetails = getActivity().findViewById(R.id.lytSemiAutoDetails);
        lytLockingDuration = getActivity().findViewById(R.id.lytLockingDuration);
        lytAdvancedSettingsHeader = getActivity().findViewById(R.id.lytAdvancedSettingsHeader);
        lytAdvancedSettingsHeader.setVisibility(View.VISIBLE);

        lytDayModes = getActivity().findViewById(R.id.lytDayModes);

        txtAdvencedSettingsHeader = getActivity().findViewById(R.id.txtAdvencedSettingsHeader);

        btnDecrease = getActivity().findViewById(R.id.btnDecrease);
        btnIncrease = getActivity().findViewById(R.id.btnIncrease);
        txtLockTimeHeader = getActivity().findViewById(R.id.txtLockTimeHeader);

        lytAdvancedSettingsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAdvancedSettings settings = DeviceAdvancedSettings.newInstance();
                SettingsNavigationActivity.instance.showFragment(settings, false);
            }
        });

        lytDayModes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status text stays empty until onDataReceived handles a day-times reply, so
                // the day-mode screen opens only once DayTimes has been filled.
                if (txtDayModeStatus.getText().length()!=0) {
                    DayModeFragment fragment = DayModeFragment.newInstance();
                    fragment.DayTimes = DayTimes;
                    SettingsNavigationActivity.instance.showFragment(fragment, false);
                }
            }
        });

        lytSetupWizard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsNavigationActivity.instance.launchQuickSetupActivity();
            }
        });

        btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One step down always leaves room to go up, so the increase button gets its
                // normal color back; the decrease button is grayed once the index reaches 0.
                btnIncrease.setTextColor(getResources().getColor(R.color.buttonTextColor));
                if (AutoLockTimeVal>0)
                    AutoLockTimeVal--;
                if (AutoLockTimeVal==0)
                    btnDecrease.setTextColor(getResources().getColor(R.color.actionbar_opacity));

                // Example: index 1 shows (1 + 1) * 15 = 30 followed by the short seconds word.
                txtAutoLockingDuration.setText((""+((AutoLockTimeVal+1)*15)+" "+TranslationManager.getInstance().getWord("actSecondShort")));
                saveSettings();
            }
        });
        btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the decrease handler; the index is capped at 3, where the increase
                // button is grayed out.
                btnDecrease.setTextColor(getResources().getColor(R.color.buttonTextColor));
                if (AutoLockTimeVal<3)
                    AutoLockTimeVal++;
                if (AutoLockTimeVal==3)
                    btnIncrease.setTextColor(getResources().getColor(R.color.actionbar_opacity));
                txtAutoLockingDuration.setText((""+((AutoLockTimeVal+1)*15)+" "+TranslationManager.getInstance().getWord("actSecondShort")));
                saveSettings();
            }
        });

        swNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });

        swAutoLockModeHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves first, then shows the duration details only while auto-lock is on.
                saveSettings();
                if (isChecked)
                    lytSemiAutoDetails.setVisibility(View.VISIBLE);
                else
                    lytSemiAutoDetails.setVisibility(View.GONE);
            }
        });

    }

    void applyTranslations(){
        txtNightModeDef.setText(TranslationManager.getInstance().getWord("actLockWithDelayDefinition"));
        txtAutoLockModeDef.setText(TranslationManager.getInstance().getWord("actAutoLockDef"));
        txtSetupWizard.setText(TranslationManager.getInstance().getWord("actSetupWizard"));
        txtSetupWizardDef.setText(TranslationManager.getInstance().getWord("actSetupWizardDef"));
        swNightMode.setText(TranslationManager.getInstance().getWord("actLockWithDelayHeader"));
        swAutoLockModeHeader.setText(TranslationManager.getInstance().getWord("actAutoLockHeader"));
        txtLockTimeHeader.setText(TranslationManager.getInstance().getWord("actAutoModeTimeHeader"));
        txtAdvencedSettingsHeader.setText(TranslationManager.getInstance().getWord("actAdvancedSettings"));
    }

    void customizeForDevice(){
        UtopicDevice.SelectedUtopicDevice.getType();
    }
    /**
     * Loads the stored settings for the selected device's MAC id into the switches, the step index
     * and the duration text.
     */
    void applySettingsToUI(){
        DeviceSettings settings = Database.getInstance(getContext()).getBarrelSettings(UtopicDevice.SelectedUtopicDevice.getMacId());
        // Set before the switches below change state, because their listeners call saveSettings,
        // which would otherwise store the index's previous value as the duration.
        AutoLockTimeVal = settings.getAutolockTime().ordinal();
        swNightMode.setChecked(settings.getDelayedLock());
        swAutoLockModeHeader.setChecked(settings.getAutolock());
        if (swAutoLockModeHeader.isChecked())
            lytSemiAutoDetails.setVisibility(View.VISIBLE);
        else
            lytSemiAutoDetails.setVisibility(View.GONE);
        // Each branch sets the index and the duration text for one enum value; a value outside
        // these four leaves the text unchanged and keeps the index from its ordinal.
        DeviceSettings.AutoLockTime alt = settings.getAutolockTime();
        if (alt== DeviceSettings.AutoLockTime.SEC15) {
            AutoLockTimeVal=0;
            txtAutoLockingDuration.setText(("15"+TranslationManager.getInstance().getWord("actSecondShort")));
        }
        else if (alt== DeviceSettings.AutoLockTime.SEC30) {
            AutoLockTimeVal=1;
            txtAutoLockingDuration.setText(("30"+TranslationManager.getInstance().getWord("actSecondShort")));
        }
        else if (alt== DeviceSettings.AutoLockTime.SEC45) {
            AutoLockTimeVal=2;
            txtAutoLockingDuration.setText(("45"+TranslationManager.getInstance().getWord("actSecondShort")));
        }
        else if (alt== DeviceSettings.AutoLockTime.SEC60) {
            AutoLockTimeVal=3;
            txtAutoLockingDuration.setText(("60"+TranslationManager.getInstance().getWord("actSecondShort")));
        }
    }
    /**
     * Read-modify-write: the current record is fetched, the auto-lock, delayed-lock, duration and
     * type fields are replaced, and the record is stored again under the same MAC id.
     */
    void saveSettings(){
        DeviceSettings settings = Database.getInstance(getContext()).getBarrelSettings(UtopicDevice.SelectedUtopicDevice.getMacId());
        settings.setAutoLock(swAutoLockModeHeader.isChecked());
        settings.setDelayedLock(swNightMode.isChecked());
        // Maps index 0 to 3 back to SEC15 through SEC60; any other index leaves the stored
        // duration as it was.
        if (AutoLockTimeVal==0)
            settings.setAutolockTime(DeviceSettings.AutoLockTime.SEC15);
        else if (AutoLockTimeVal==1)
            settings.setAutolockTime(DeviceSettings.AutoLockTime.SEC30);
        else if (AutoLockTimeVal==2)
            settings.setAutolockTime(DeviceSettings.AutoLockTime.SEC45);
        else if (AutoLockTimeVal==3)
            settings.setAutolockTime(DeviceSettings.AutoLockTime.SEC60);
        // The auto-lock type is set to FULL on every save, whatever it was before.
        settings.setAutolockType(DeviceSettings.AutoLockType.FULL);
        Database.getInstance(getContext()).setBarrelSettings(UtopicDevice.SelectedUtopicDevice.getMacId(), settings);
    }

    @Override
    public void onDataReceived(byte[] data){
        String rxMessage = new String(data);
        if (rxMessage.contains("ADM"))
            UtopicDevice.SelectedUtopicDevice.setAdminity(true);
        else if (rxMessage.contains("L")){
            // Drops only the first character, so "L12345678" gives "12345678".
            DayTimes = rxMessage.substring(1,rxMessage.length());
            // Any run of eight zeros in the remaining text shows the status as disabled; otherwise
            // it shows enabled.
            if (DayTimes.contains("00000000"))
                txtDayModeStatus.setText(TranslationManager.getInstance().getWord("actDisabled"));
            else
                txtDayModeStatus.setText(TranslationManager.getInstance().getWord("actEnabled"));
        }
    }

    /**
     * Connection changes need no handling on this screen.
     */
    @Override public void onConnected(){};
    @Override public void onDisconnected(){};
}
