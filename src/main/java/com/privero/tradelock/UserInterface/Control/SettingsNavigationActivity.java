/*
 * Hosts the device settings fragments in frame_layout under the info, settings and users tabs, and
 * opens on the info tab. The static instance lets fragments navigate by calling showFragment,
 * showKnobInfo or showUsersMain. Fragments are swapped by replace without a back stack, so the
 * back key is passed to the shown BaseFragment, which picks the next screen.
 * Globals.ACTIVITY_STARTED is true while this activity is in the foreground.
 */
package com.privero.tradelock.UserInterface.Control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.TranslationManager;

// Device settings host: info, settings and users tabs over one frame for the fragments.
public class SettingsNavigationActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared here, so it refers to the most recently created instance.
     */
    public static SettingsNavigationActivity instance;

    ImageButton btnNavBack;
    LinearLayout lytTabInfo, lytTabSettings, lytTabUsers;
    TextView txtTabInfo, txtTabSettings, txtTabUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_navigation);
        instance = this;
        layout();
        applyTranslations();
        // Each new instance starts on the info tab.
        showKnobInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set to false again in onPause.
        Globals.ACTIVITY_STARTED = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Globals.ACTIVITY_STARTED = false;
    }

    void layout() {
        btnNavBack = findViewById(R.id.btnNavBack);
        lytTabInfo = findViewById(R.id.lytTabInfo);
        lytTabSettings = findViewById(R.id.lytTabSettings);
        lytTabUsers = findViewById(R.id.lytTabUsers);
        txtTabInfo = findViewById(R.id.txtTabInfo);
        txtTabSettings = findViewById(R.id.txtTabSettings);
        txtTabUsers = findViewById(R.id.txtTabUsers);

        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startControlActivity();
            }
        });

        lytTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKnobInfo();
            }
        });

        lytTabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(DeviceSettingsFragment.newInstance(), false);
            }
        });

        lytTabUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUsersMain();
            }
        });
    }

    void applyTranslations() {
        txtTabInfo.setText(TranslationManager.getInstance().getWord("actDeviceInfo"));
        txtTabSettings.setText(TranslationManager.getInstance().getWord("actDeviceSettings"));
        txtTabUsers.setText(TranslationManager.getInstance().getWord("actUsers"));
    }

    /**
     * back true slides the new fragment in from the left, as for a backward step; false slides it
     * in from the right.
     */
    public void showFragment(BaseFragment f, boolean back) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (back)
            transaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right);
        else
            transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left);
        // Replace without addToBackStack, so the system back key never pops fragments;
        // onBackPressed handles back instead.
        transaction.replace(R.id.frame_layout, f);
        transaction.commit();
    }

    public void showKnobInfo() {
        showFragment(DeviceInfoFragment.newInstance(), true);
    }

    public void showUsersMain() {
        // Uses the backward animation, like showKnobInfo.
        showFragment(UsersMainFragment.newInstance(), true);
    }

    // Back goes to the shown fragment, which decides where to go
    @Override
    public void onBackPressed() {
        // onCreate always fills the frame through showKnobInfo, and showFragment accepts only a
        // BaseFragment, so the cast matches what this class puts there.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        fragment.onBackPressed();
    }

    // The control screen finds the link open and reads name, battery and state again
    void startControlActivity() {
        Intent intent = new Intent(this, ControlNavigationActivity.class);
        // A new ControlNavigationActivity is started without finishing this one.
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void startScanActivity() {
        Intent intent = new Intent(this, ScanActivity.class);
        // Uses the same backward slide as the other exits.
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void launchQuickSetupActivity() {
        Intent intent = new Intent(this, QuickSetupActivity.class);
        startActivity(intent);
        // Forward slide, since the wizard opens on top of the settings screens.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
