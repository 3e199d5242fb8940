/*
 * Shows the intro layout and leaves it with a left-to-right slide, both from its back button and
 * from the system back key.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.privero.tradelock.R;

// quick intro to the app, opened from HelpFragment
public class IntroSliderActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; its click and the system back key both go through close.
     */
    ImageButton btnNavBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_slider);
        btnNavBack = findViewById(R.id.btnNavBack);
        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    void close() {
        // The transition is overridden right after finish so closing slides out the same way as
        // other back navigations.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
