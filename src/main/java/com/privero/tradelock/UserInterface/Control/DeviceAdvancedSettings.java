/*
 * Shows only a translated header for the advanced settings screen, and the back key returns to
 * DeviceSettingsFragment with the backward slide.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

// Advanced settings screen of the selected lock (header only).
public class DeviceAdvancedSettings extends BaseFragment {

    TextView txtAdvancedHeader;

    public static DeviceAdvancedSettings newInstance() {
        return new DeviceAdvancedSettings();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_advanced_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound and filled here because the activity's view tree is ready by this point.
        isAlive = true;
        layout();
        applyTranslations();
    }

    @Override
    public void onBackPressed() {
        // true selects the backward slide animation in showFragment.
        SettingsNavigationActivity.instance.showFragment(DeviceSettingsFragment.newInstance(), true);
    }

    void layout() {
        // Looked up through the activity rather than the fragment's own view.
        txtAdvancedHeader = getActivity().findViewById(R.id.txtAdvancedHeader);
    }

    void applyTranslations() {
        txtAdvancedHeader.setText(TranslationManager.getInstance().getWord("actAdvancedSettings"));
    }
}
