/*
 * Lets the user set a new tag for the selected device. layout binds the text field and confirm
 * button; a click hides the keyboard, trims the input, stores it in the database under the
 * device's MAC id and replaces the screen with a fresh DeviceInfoFragment. Back goes to the
 * activity's knob info screen instead of the previous fragment.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;

public class DeviceNameChangeFragment extends BaseFragment {


    EditText edtDeviceName;
    Button btnConfirm;
    public static User SelectedUser;

    public static DeviceNameChangeFragment newInstance() {
        return new DeviceNameChangeFragment();
    }

    public DeviceNameChangeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_device_name_change, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        layout();
        applyTranslations();
    }

    @Override
    public void onBackPressed () {
        SettingsNavigationActivity.instance.showKnobInfo();
    }

    void layout() {

        edtDeviceName = getActivity().findViewById(R.id.edtDeviceName);
        btnConfirm = getActivity().findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIUtility.hideKeyboard(DeviceNameChangeFragment.this.getActivity());
                String tagStr = edtDeviceName.getText().toString().trim();
                // Empty or whitespace-only input is ignored and the screen stays open.
                if (tagStr.length() > 0) {
                    Database.getInstance(getContext()).updateBarrelTag(UtopicDevice.SelectedUtopicDevice.getMacId(), tagStr);
                    startInfoFragment();
                }
            }
        });

    }

    void applyTranslations() {

        edtDeviceName.setHint(TranslationManager.getInstance().getWord("actChangeDeviceTagPlaceHolder"));
        btnConfirm.setText(TranslationManager.getInstance().getWord("actApply"));
    }

    void startInfoFragment() {

        // A new DeviceInfoFragment is used, so its onActivityCreated runs again: it sends a fresh
        // GET_INFORMATION request and shows the stored values.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_layout, new DeviceInfoFragment());
        // With this entry on the back stack, popping it restores this rename screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
