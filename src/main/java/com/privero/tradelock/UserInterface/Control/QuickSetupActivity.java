/*
 * Shows the setup wizard's translated header and description, and sets Globals.ACTIVITY_STARTED to
 * true between onResume and onPause. The back key and the back button both finish the screen with
 * the left-to-right slide.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privero.tradelock.R;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.TranslationManager;

// Setup wizard screen opened from the device settings.
public class QuickSetupActivity extends AppCompatActivity {

    ImageButton btnNavBack;
    TextView txtQuickSetupHeader, txtQuickSetupDef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_setup);
        layout();
        applyTranslations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again in onPause, so the flag is true only while this screen is in the
        // foreground.
        Globals.ACTIVITY_STARTED = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Globals.ACTIVITY_STARTED = false;
    }

    @Override
    public void onBackPressed() {
        // Reusing the button's listener keeps both exits identical.
        btnNavBack.performClick();
    }

    void layout() {
        btnNavBack = findViewById(R.id.btnNavBack);
        txtQuickSetupHeader = findViewById(R.id.txtQuickSetupHeader);
        txtQuickSetupDef = findViewById(R.id.txtQuickSetupDef);

        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever screen started this wizard.
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    void applyTranslations() {
        txtQuickSetupHeader.setText(TranslationManager.getInstance().getWord("actSetupWizard"));
        txtQuickSetupDef.setText(TranslationManager.getInstance().getWord("actSetupWizardDef"));
    }
}
