/*
 * Shows the type and software version of UtopicDevice.SelectedUtopicDevice, each after a
 * translated label. Tapping the info row opens DeviceUpdateInfo and hands it both lines exactly as
 * displayed. The back key returns to the device info tab.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

// Update screen: the lock's type and software version, and a link to the update info lines.
public class DeviceUpdateFragment extends BaseFragment {

    TextView txtUpdateType, txtUpdateVersion, txtUpdateInfo;
    LinearLayout lytUpdateInfo;

    public static DeviceUpdateFragment newInstance() {
        return new DeviceUpdateFragment();
    }

    /**
     * The fragment manager needs a public no-argument constructor to recreate the fragment.
     */
    public DeviceUpdateFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_update, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        layout();
        applyTranslations();
    }

    @Override
    public void onBackPressed() {
        // Goes back to the info tab, not to the settings list.
        SettingsNavigationActivity.instance.showKnobInfo();
    }

    void layout() {
        txtUpdateType = getActivity().findViewById(R.id.txtUpdateType);
        txtUpdateVersion = getActivity().findViewById(R.id.txtUpdateVersion);
        txtUpdateInfo = getActivity().findViewById(R.id.txtUpdateInfo);
        lytUpdateInfo = getActivity().findViewById(R.id.lytUpdateInfo);

        lytUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUpdateInfo f = DeviceUpdateInfo.newInstance();
                // The label text is passed along as shown, so each entry is the translated label,
                // ": ", and the value, not the raw type or version.
                f.Infos = new String[]{txtUpdateType.getText().toString(), txtUpdateVersion.getText().toString()};
                // false gives the forward slide.
                SettingsNavigationActivity.instance.showFragment(f, false);
            }
        });
    }

    void applyTranslations() {
        // SelectedUtopicDevice must be set before this screen opens; it is read here without a
        // null check.
        txtUpdateType.setText(TranslationManager.getInstance().getWord("actDeviceType") + ": " + UtopicDevice.SelectedUtopicDevice.getType());
        txtUpdateVersion.setText(TranslationManager.getInstance().getWord("actSotwareVersion") + ": " + UtopicDevice.SelectedUtopicDevice.getVersion());
        txtUpdateInfo.setText(TranslationManager.getInstance().getWord("actUpdateInfo"));
    }
}
