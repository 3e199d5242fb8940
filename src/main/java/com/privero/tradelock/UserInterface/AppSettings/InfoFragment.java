/*
 * Shows the app version as a translated heading and a version string written straight into a text
 * view. onActivityCreated runs layout first to bind both views, then applyTranslations, which
 * needs the heading already bound.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

public class InfoFragment extends BaseFragment {

    TextView txtHdAppVersion;
    TextView txtAppVersion;

    public static InfoFragment newInstance() {
        return new InfoFragment();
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

        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        layout();
        applyTranslations();
    }

    void layout(){
        txtHdAppVersion = getActivity().findViewById(R.id.txtHdAppVersion);
        txtAppVersion = getActivity().findViewById(R.id.txtAppVersion);
        // put the correct version number
        txtAppVersion.setText("2.6.6");
    }

    void applyTranslations(){
        // Only the heading goes through TranslationManager; the version number stays the same in
        // every language.
        txtHdAppVersion.setText(TranslationManager.getInstance().getWord("actAppVersion"));
    }
}
