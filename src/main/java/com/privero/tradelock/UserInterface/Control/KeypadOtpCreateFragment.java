/*
 * Shows the type label and start date of the chosen keypad OTP entry, together with the selected
 * user's label. Both fields are set by the calling code before the fragment is shown, and layout
 * reads them without null checks. The back key rebuilds the OTP selection screen for the same
 * user.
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

// Shows the chosen keypad OTP type for the selected user.
public class KeypadOtpCreateFragment extends BaseFragment {

    /**
     * Set by the caller before showing; it is handed back to KeypadOtpSelectFragment on back.
     */
    public User SelectedUser;
    /**
     * Package-private, so only code in this package can set it, and it must be set before
     * onActivityCreated.
     */
    KeypadOtpUser SelectedKeypadUser;

    TextView txtOtpType, txtOtpUser, txtOtpStart;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keypad_otp_create, container, false);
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
        KeypadOtpSelectFragment f = KeypadOtpSelectFragment.newInstance();
        // Passing the user along makes the selection screen reopen for the same person.
        f.SelectedUser = SelectedUser;
        SettingsNavigationActivity.instance.showFragment(f, true);
    }

    void layout() {
        txtOtpType = getActivity().findViewById(R.id.txtOtpType);
        txtOtpUser = getActivity().findViewById(R.id.txtOtpUser);
        txtOtpStart = getActivity().findViewById(R.id.txtOtpStart);
        txtOtpType.setText(SelectedKeypadUser.Label);
        txtOtpUser.setText(SelectedUser.getLabel());
    }

    void applyTranslations() {
        txtOtpStart.setText(TranslationManager.getInstance().getWord("actTimeStart") + ": " + SelectedKeypadUser.StartDate);
    }
}
