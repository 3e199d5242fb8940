/*
 * Reads the FRAGMENT_NAME extra as a fragment's simple class name, puts the matching settings
 * fragment into frame_layout and sets the header text to match. An unknown or missing name leaves
 * the frame empty. The back key and the back button both start SettingsActivity instead of
 * finishing this screen.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

// shows the app settings screen chosen in SettingsActivity (extra FRAGMENT_NAME)
public class SettingsDetailActivity extends AppCompatActivity {

    ImageButton btnNavBack;
    TextView txtDetailHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_detail);
        layout();
        // A missing extra is null and matches no branch, so nothing is shown.
        showFragment(getIntent().getStringExtra("FRAGMENT_NAME"));
    }

    void layout() {
        txtDetailHeader = findViewById(R.id.txtDetailHeader);
        btnNavBack = findViewById(R.id.btnNavBack);
        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSettingsActivity();
            }
        });
    }

    /**
     * Names are compared with getSimpleName, so renaming a fragment class changes the string the
     * caller has to send.
     */
    void showFragment(String name) {
        BaseFragment fragment;
        if (PasswordFragment.class.getSimpleName().equals(name)) {
            fragment = PasswordFragment.newInstance();
            txtDetailHeader.setText(TranslationManager.getInstance().getWord("actPasswordOpt"));
        } else if (LanguageFragment.class.getSimpleName().equals(name)) {
            fragment = LanguageFragment.newInstance();
            txtDetailHeader.setText(TranslationManager.getInstance().getWord("actLanguageOpt"));
        } else if (ApplicationFragment.class.getSimpleName().equals(name)) {
            fragment = ApplicationFragment.newInstance();
            txtDetailHeader.setText(TranslationManager.getInstance().getWord("actAppSettings"));
        } else if (InfoFragment.class.getSimpleName().equals(name)) {
            fragment = InfoFragment.newInstance();
            txtDetailHeader.setText(TranslationManager.getInstance().getWord("actAppInfo"));
        } else if (HelpFragment.class.getSimpleName().equals(name)) {
            fragment = HelpFragment.newInstance();
            // Unlike the other headers, this one is a fixed English string and is not looked up in
            // TranslationManager.
            txtDetailHeader.setText("Help");
        } else {
            // No fragment is shown, and the header keeps its layout text.
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }

    //opening settings activity
    private void launchSettingsActivity() {
        // A new SettingsActivity is started without finishing this one.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onBackPressed() {
        launchSettingsActivity();
    }
}
