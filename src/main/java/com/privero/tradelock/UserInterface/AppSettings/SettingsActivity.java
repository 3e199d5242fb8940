/*
 * Top settings menu. onCreate inflates the layout, layout binds the labels and rows and attaches
 * click listeners, and applyLanguages then sets labels on the views bound earlier. Five rows open
 * SettingsDetailActivity with the simple class name of the fragment to show, and two rows open web
 * pages through ACTION_VIEW. The back arrow returns to ScanActivity, while the system back key is
 * ignored.
 */
package com.privero.tradelock.UserInterface.AppSettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.TranslationManager;

public class SettingsActivity extends AppCompatActivity {

    //all the variables needed in the Activity

    //buttons and layouts
    ImageButton buttonNavBack;
    LinearLayout  lytApplication, lytPassword, lytLanguage, lytInfo , lytHelp, lytFaq, lytVideos;
    TextView txtVideos, txtFaq, txtHelp, txtInfo, txtApplication, txtPassword, txtLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        layout();
        applyLanguages();
    }

    //get all the buttons and etc... by Id and create a listener
    void layout() {

        txtPassword = findViewById(R.id.txtPassword);
        txtLanguages = findViewById(R.id.txtLanguages);
        txtApplication = findViewById(R.id.txtApplication);
        txtInfo = findViewById(R.id.txtInfo);
        txtHelp = findViewById(R.id.txtHelp);
        txtVideos = findViewById(R.id.txtVideos);
        txtFaq = findViewById(R.id.txtFaq);

        // Because onBackPressed is overridden empty, this arrow is how the user leaves the menu
        // for the scan screen.
        buttonNavBack = findViewById(R.id.btnNavBack);
        buttonNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanActivity();
            }
        });

        lytPassword = findViewById(R.id.lytPassword);
        lytLanguage = findViewById(R.id.lytLanguage);
        lytApplication = findViewById(R.id.lytApplication);
        lytInfo = findViewById(R.id.lytInfo);
        lytHelp = findViewById(R.id.lytHelp);
        lytVideos = findViewById(R.id.lytVideos);
        lytFaq = findViewById(R.id.lytFaq);

        lytPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value passed is the class's simple name, here "PasswordFragment", so
                // renaming a fragment class changes the string that is sent.
                launchDetailActivity(PasswordFragment.class.getSimpleName());
            }
        });

        lytLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDetailActivity(LanguageFragment.class.getSimpleName());
            }
        });

        lytApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDetailActivity(ApplicationFragment.class.getSimpleName());
            }
        });

        lytInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDetailActivity(InfoFragment.class.getSimpleName());
            }
        });

        lytHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDetailActivity(HelpFragment.class.getSimpleName());
            }
        });

        lytVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video and FAQ rows open fixed web addresses in whatever app handles
                // ACTION_VIEW for them.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCEr0joaxqZU95hgqEks-Tvw"));
                startActivity(browserIntent);
            }
        });

        lytFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lockmaker.example/rotator.pdf"));
                startActivity(browserIntent);
            }
        });
    }

    //opening scan activity
    private void launchScanActivity(){
        // Starts ScanActivity without finishing this activity, so the menu stays on the back stack
        // under the scan screen.
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
        // Calling overridePendingTransition right after startActivity sets the animation for that
        // launch: pull_in_left for the incoming screen and push_out_right for this one.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }

    //opening detail (normal activity) activity
    private void launchDetailActivity(String fragmentName){
        // Every detail screen goes through this one activity, and only the FRAGMENT_NAME string
        // extra chooses the fragment; the transition slides the opposite way to
        // launchScanActivity.
        Intent intent = new Intent(this, SettingsDetailActivity.class);
        intent.putExtra("FRAGMENT_NAME", fragmentName);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    //Making sure Back Button can't be pressed
    @Override
    public void onBackPressed() {
    }

    /**
     * Labels are set once from onCreate, so a language picked in a detail screen appears here only
     * after this activity is created again.
     */
    void applyLanguages(){
        txtPassword.setText(TranslationManager.getInstance().getWord("actPasswordOpt"));
        txtLanguages.setText(TranslationManager.getInstance().getWord("actLanguageOpt"));
        txtApplication.setText(TranslationManager.getInstance().getWord("actAppSettings"));
        txtInfo.setText(TranslationManager.getInstance().getWord("actAppInfo"));
        txtVideos.setText(TranslationManager.getInstance().getWord("actVideos"));
        txtFaq.setText(TranslationManager.getInstance().getWord("actFaq"));
    }
}
