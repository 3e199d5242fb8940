/*
 * Users tab with two entries: one opens UsersFragment filtered to type 0, the other opens
 * OtpRecordsFragment, both through SettingsNavigationActivity.showFragment. Back returns to the
 * knob info screen. The views are found in the activity once the fragment is attached, and their
 * labels are then filled from the TranslationManager.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

// Users tab: opens the user list or the OTP records.
public class UsersMainFragment extends BaseFragment {

    LinearLayout lytUserList, lytOtpRecords;
    TextView txtUserList, txtOtpRecords;

    public static UsersMainFragment newInstance() {
        return new UsersMainFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        // layout must run first, because applyTranslations writes into the text views that layout
        // finds.
        layout();
        applyTranslations();
    }

    @Override
    public void onBackPressed() {
        SettingsNavigationActivity.instance.showKnobInfo();
    }

    void layout() {
        lytUserList = getActivity().findViewById(R.id.lytUserList);
        lytOtpRecords = getActivity().findViewById(R.id.lytOtpRecords);
        txtUserList = getActivity().findViewById(R.id.txtUserList);
        txtOtpRecords = getActivity().findViewById(R.id.txtOtpRecords);

        lytUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersFragment f = UsersFragment.newInstance();
                // The type is set before the fragment is shown, because UsersFragment reads it
                // when it lays itself out.
                f.UserOperationalTypesToShow = 0;
                SettingsNavigationActivity.instance.showFragment(f, false);
            }
        });

        lytOtpRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsNavigationActivity.instance.showFragment(OtpRecordsFragment.newInstance(), false);
            }
        });
    }

    void applyTranslations() {
        // getWord falls back to the key itself, so a missing word shows "actUserList" instead of
        // an empty label.
        txtUserList.setText(TranslationManager.getInstance().getWord("actUserList"));
        txtOtpRecords.setText(TranslationManager.getInstance().getWord("actOtpRecords"));
    }
}
