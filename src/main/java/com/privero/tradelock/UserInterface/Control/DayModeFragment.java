/*
 * Displays the lock's day mode state and times from DayTimes, which the caller sets before the
 * fragment is shown. Views are looked up through the activity once it exists, and then
 * applyTranslations fills them. The back key returns to DeviceSettingsFragment.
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

// Shows the lock's day mode times from the "L" reply, eight digits HHmmHHmm (start, end).
public class DayModeFragment extends BaseFragment {

    /**
     * Must be set before onActivityCreated runs; applyTranslations reads it without a null check
     * and needs at least eight characters.
     */
    public String DayTimes;

    TextView txtDayModeHeader, txtDayModeState, txtDayStart, txtDayEnd;

    public static DayModeFragment newInstance() {
        return new DayModeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_day_mode, container, false);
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
        SettingsNavigationActivity.instance.showFragment(DeviceSettingsFragment.newInstance(), true);
    }

    void layout() {
        // Views are found through the activity, which works once the fragment's view is attached,
        // as it is by onActivityCreated.
        txtDayModeHeader = getActivity().findViewById(R.id.txtDayModeHeader);
        txtDayModeState = getActivity().findViewById(R.id.txtDayModeState);
        txtDayStart = getActivity().findViewById(R.id.txtDayStart);
        txtDayEnd = getActivity().findViewById(R.id.txtDayEnd);
    }

    void applyTranslations() {
        txtDayModeHeader.setText(TranslationManager.getInstance().getWord("actAutolockTiming"));
        // Same rule as DeviceSettingsFragment: eight zeros means disabled
        if (DayTimes.contains("00000000")) {
            txtDayModeState.setText(TranslationManager.getInstance().getWord("actDisabled"));
            txtDayStart.setVisibility(View.GONE);
            txtDayEnd.setVisibility(View.GONE);
        } else {
            txtDayModeState.setText(TranslationManager.getInstance().getWord("actEnabled"));
            // For example "08301900" gives start 08:30 and end 19:00.
            txtDayStart.setText(TranslationManager.getInstance().getWord("actTimeStart") + ": " + DayTimes.substring(0, 2) + ":" + DayTimes.substring(2, 4));
            txtDayEnd.setText(TranslationManager.getInstance().getWord("actTimeEnd") + ": " + DayTimes.substring(4, 6) + ":" + DayTimes.substring(6, 8));
        }
    }
}
