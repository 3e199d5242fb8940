/*
 * Manages the app password: a button saves a new password once it is typed the same way twice, and
 * a switch turns protection on or off while showing or hiding the entry fields. State lives in
 * shared preferences under PASSWORD, ENABLE_PASSWORD and IS_THERE_PASWORD. layout binds the views,
 * wires both listeners and loads the switch from the stored flags. applyLanguages then sets texts
 * and hints on the views that layout bound, so the two must run in that order.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;

public class PasswordFragment extends BaseFragment {

    public Switch swPasswordProtection;
    public Button btnChangePassword;
    public EditText edtPassword;
    public EditText edtPasswordConfirmation;
    /**
     * Spacer views that are shown and hidden together with the password fields.
     */
    View firstSpace,secondSpace,thirdSpace,forthSpace;
    public static PasswordFragment newInstance() {
        return new PasswordFragment();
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
         return inflater.inflate(R.layout.fragment_password, container, false);
     }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isAlive = true;
        layout();
        applyLanguages();
    }

    //password, password confirmation and what not codes are located here
    void layout(){
        swPasswordProtection = getActivity().findViewById(R.id.swPasswordProtection);
        btnChangePassword = getActivity().findViewById(R.id.btnChangePassword);
        edtPassword = getActivity().findViewById(R.id.edtPassword);
        edtPasswordConfirmation = getActivity().findViewById(R.id.edtPasswordConfirmation);
        firstSpace = getActivity().findViewById(R.id.firstSpace);
        secondSpace = getActivity().findViewById(R.id.secondSpace);
        thirdSpace = getActivity().findViewById(R.id.thirdSpace);
        forthSpace = getActivity().findViewById(R.id.forthSpace);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries are trimmed before they are compared, so " 1234" and "1234 " both
                // become "1234" and match; a field holding only spaces counts as empty.
                String firstPassword = edtPassword.getText().toString().trim();
                String confirmPass = edtPasswordConfirmation.getText().toString().trim();

                // On a mismatch or an empty entry nothing new is saved, and IS_THERE_PASWORD is
                // recomputed from whether a PASSWORD value reads back as non-null, so a password
                // saved earlier keeps the flag set.
                if (firstPassword.length() > 0) {
                    if (firstPassword.equals(confirmPass)) {
                        //Password Changed..
                        //Store the password into the Shared Preferences..
                        SharedPreferencesControl.setDefaults(SharedPreferencesControl.PASSWORD, firstPassword, getActivity().getBaseContext());
                        // Saving a password also turns protection on and records that a password
                        // exists, which is what makes the switch clickable the next time layout
                        // runs.
                        SharedPreferencesControl.setDefaultsB(SharedPreferencesControl.ENABLE_PASSWORD, true, getActivity().getBaseContext());
                        SharedPreferencesControl.setDefaultPass(SharedPreferencesControl.IS_THERE_PASWORD,true,getActivity().getBaseContext());
                        UIUtility.ShowToastMessage(getActivity(), TranslationManager.getInstance().getWord("actPasswordChanged"));
                    } else {
                        //Password doesn't match..
                        SharedPreferencesControl.setDefaultPass(SharedPreferencesControl.IS_THERE_PASWORD,SharedPreferencesControl.getDefaultS(SharedPreferencesControl.PASSWORD, getActivity().getBaseContext()) != null,getActivity().getBaseContext());
                        UIUtility.ShowToastMessage(getActivity(), TranslationManager.getInstance().getWord("actPasswordDoesNotMatch"));
                    }
                } else {
                    //Empty password..
                    SharedPreferencesControl.setDefaultPass(SharedPreferencesControl.IS_THERE_PASWORD,SharedPreferencesControl.getDefaultS(SharedPreferencesControl.PASSWORD, getActivity().getBaseContext()) != null,getActivity().getBaseContext());
                    UIUtility.ShowToastMessage(getActivity(), TranslationManager.getInstance().getWord("actPasswordNull"));
                }
            }
        });
        //Read whether protection is enabled and whether a password has been set
        boolean isPasswordEnabled = SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.ENABLE_PASSWORD, getActivity().getBaseContext(), false);
        // Both flags read as false when never stored, so on first use the switch is off and cannot
        // be tapped until a password has been saved. Clickability is set only here, from the value
        // read when the views are bound.
        boolean isTherePassword = SharedPreferencesControl.getDefaultPass(SharedPreferencesControl.IS_THERE_PASWORD, getActivity().getBaseContext(), false);
        // setChecked runs before the listener is attached, so loading the stored state does not
        // write the preference, change field visibility or show the dialog.
        swPasswordProtection.setChecked(isPasswordEnabled);
        swPasswordProtection.setClickable(isTherePassword);
        swPasswordProtection.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored first on every toggle, before the views change; turning
                // protection off keeps the saved password, since only ENABLE_PASSWORD is written.
                SharedPreferencesControl.setDefaultsB(SharedPreferencesControl.ENABLE_PASSWORD, isChecked, getActivity().getBaseContext());
                    if (isChecked == false) {
                        //hide the password fields
                        edtPassword.setVisibility(View.GONE);
                        edtPasswordConfirmation.setVisibility(View.GONE);
                        btnChangePassword.setVisibility(View.GONE);
                        firstSpace.setVisibility(View.GONE);
                        secondSpace.setVisibility(View.GONE);
                        thirdSpace.setVisibility(View.GONE);
                        forthSpace.setVisibility(View.GONE);

                        // A one-button warning dialog whose onYes does nothing, so confirming it
                        // changes neither the stored state nor the switch.
                        UIUtility.ShowYesDialog(getActivity(), TranslationManager.getInstance().getWord("actWarning"),TranslationManager.getInstance().getWord("actPasswordDisabled"),
                                new UIUtility.ResultHandlerOnlyYes() {
                                    @Override
                                    public void onYes() {
                                    }
                                });
                    } else {
                        //show the password fields
                        edtPassword.setVisibility(View.VISIBLE);
                        edtPasswordConfirmation.setVisibility(View.VISIBLE);
                        btnChangePassword.setVisibility(View.VISIBLE);
                        firstSpace.setVisibility(View.VISIBLE);
                        secondSpace.setVisibility(View.VISIBLE);
                        thirdSpace.setVisibility(View.VISIBLE);
                        forthSpace.setVisibility(View.VISIBLE);
                    }
            }
        });
    }

    /**
     * Sets the switch label, the button text and the two field hints from TranslationManager keys;
     * the hints show only while the fields are visible.
     */
    void applyLanguages(){
        swPasswordProtection.setText(TranslationManager.getInstance().getWord("actEnablePassword"));
        btnChangePassword.setText(TranslationManager.getInstance().getWord("actPasswordHeader"));
        edtPassword.setHint(TranslationManager.getInstance().getWord("actPasswordFirst"));
        edtPasswordConfirmation.setHint(TranslationManager.getInstance().getWord("actPasswordSecond"));
    }

}
