/*
 * Shows one switch that turns the stored AUTO_CONNECTION preference on or off, with a translated
 * label and switch text. After the host activity is created, layout reads the preference into the
 * switch and attaches a listener that writes each change back. applyTranslations then fills in the
 * texts, and it must run second because it uses the views that layout binds.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

public class ApplicationFragment extends BaseFragment {

    Switch swAutoConnection;
    TextView txtAutoConnection;

    public static ApplicationFragment newInstance() {
        return new ApplicationFragment();
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_application, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isAlive = true;
        layout();
        applyTranslations();
    }


    void layout(){
        // Views are looked up through the activity, not the fragment's own view, which works
        // because the fragment view is already attached when onActivityCreated runs.
        swAutoConnection = getActivity().findViewById(R.id.swAutoConnection);
        txtAutoConnection = getActivity().findViewById(R.id.txtAutoConnection);
        // An unset preference reads as true, so auto connection starts enabled when nothing has
        // been stored yet.
        boolean isAutoConnectionActive = SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.AUTO_CONNECTION,getActivity().getBaseContext(),true);
        swAutoConnection.setChecked(isAutoConnectionActive);

        // The listener is attached after setChecked, so loading the saved state does not write it
        // back; every later toggle is stored at once.
        swAutoConnection.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesControl.setDefaultsB(SharedPreferencesControl.AUTO_CONNECTION,isChecked,getActivity().getBaseContext());
            }
        });
    }

    void applyTranslations(){
        txtAutoConnection.setText(TranslationManager.getInstance().getWord("actAutoConnectionDef"));
        swAutoConnection.setText(TranslationManager.getInstance().getWord("actAutoConnectionHeader"));
    }
}
