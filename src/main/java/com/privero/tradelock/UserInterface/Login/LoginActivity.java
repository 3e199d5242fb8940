/*
 * Chooses and runs the app's entry screen: language choice on first use, a password form when a
 * password is enabled, or a jump straight to ScanActivity otherwise. layout() binds the views and
 * listeners and may start a biometric prompt. onCreate then reads the FIRST_USE_APP and
 * ENABLE_PASSWORD preferences to decide which panel to show. Labels come from the
 * TranslationManager singleton, and changing the language re-applies them. Every successful path
 * (Apply on the language panel, a matching password or a passed biometric check) leads to
 * startScanActivity.
 */
package com.privero.tradelock.UserInterface.Login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;

import java.util.concurrent.Executor;

public class LoginActivity extends AppCompatActivity {

    // ----------------------------------------------------------------------
    //  VARIABLES
    // ----------------------------------------------------------------------
    Button btnLogin;
    Button btnSelectLanguage;
    EditText edtPasswordLogin;
    LinearLayout lytLogin, lytSelectLanguage;
    RadioGroup rgLanguages;
    TextView txtHdInfoLanguages, txtHdLogin;
    /**
     * Language index later written to LANGUAGE_ID; the radio listener maps buttons to 0..10, and 3
     * matches both the Russian button checked in layout() and the setLanguage(3) used on first
     * use.
     */
    int SelectedLanguage = 3; // default russian

    private BiometricManager biometricManager;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    // ----------------------------------------------------------------------
    //  ACTIVITY EVENTS
    // ----------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run before applyTranslations and either setLanguage, because those write to views
        // and btnSelectLanguage that are only found here.
        layout();

        applyTranslations();

        // FIRST_USE_APP defaults to true, so a fresh install always shows the language panel; it
        // turns false only when btnSelectLanguage is tapped.
        if(SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.FIRST_USE_APP, getBaseContext(), true)) {
            // Switches to index 3 and re-translates every label, matching the radio button checked
            // in layout().
            setLanguage(3);
            lytLogin.setVisibility(View.GONE);
            lytSelectLanguage.setVisibility(View.VISIBLE);
        } else if (SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.ENABLE_PASSWORD, getBaseContext(), false)) {
            setLanguage();
            lytSelectLanguage.setVisibility(View.GONE);
            lytLogin.setVisibility(View.VISIBLE);
        } else {
            // With no password enabled, the user is sent on to scanning without seeing either
            // panel.
            setLanguage();
            startScanActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Selects the language and then re-applies all labels, so a radio change is shown at once.
     */
    void setLanguage(int lngId) {
        TranslationManager.getInstance().selectLanguage(lngId);
        btnSelectLanguage.setText(TranslationManager.getInstance().getWord("actApply"));
        applyTranslations();
    }

    /**
     * Reads the stored LANGUAGE_ID; unlike setLanguage(int), it refreshes only the Apply button,
     * not the other labels.
     */
    void setLanguage() {
        int lngId = SharedPreferencesControl.getDefaultsI(SharedPreferencesControl.LANGUAGE_ID, getBaseContext());
        TranslationManager.getInstance().selectLanguage(lngId);
        btnSelectLanguage.setText(TranslationManager.getInstance().getWord("actApply"));
    }


    void layout() {

        lytLogin = findViewById(R.id.lytLogin);
        lytSelectLanguage = findViewById(R.id.lytSelectLanguage);
        edtPasswordLogin = findViewById(R.id.edtPasswordLogin);
        txtHdInfoLanguages = findViewById(R.id.txtHdInfoLanguages);
        txtHdLogin = findViewById(R.id.txtHdLogin);

        // The prompt is started here, during onCreate, before onCreate picks a panel, so it shows
        // whenever this flag is true, whichever branch then runs.
        if (SharedPreferencesControl.getDefaultPass(SharedPreferencesControl.IS_THERE_PASWORD, getBaseContext(), false )) {
            biometricManager = BiometricManager.from(getApplicationContext());
            Executor executor = ContextCompat.getMainExecutor(getApplicationContext());
            // Only logs the device's biometric state; authenticate below is called whatever the
            // result.
            checkBiometricStatus(biometricManager);

            biometricPrompt = new BiometricPrompt(LoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // A passed biometric check skips the password form entirely.
                    startScanActivity();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            });


            // The negative button is labelled "login"; pressing it dismisses the prompt and leaves
            // the password form in view.
            promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle("Biometric login for the app").setNegativeButtonText("login").build();
            biometricPrompt.authenticate(promptInfo);
        }

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the typed text with the stored PASSWORD string; on a mismatch the field
                // keeps its text and only a toast is shown.
                if (edtPasswordLogin.getText().toString().equals(SharedPreferencesControl.getDefaultS(SharedPreferencesControl.PASSWORD, getBaseContext()))) {
                    startScanActivity();
                } else {
                    UIUtility.ShowToastMessage(getBaseContext(), TranslationManager.getInstance().getWord("actWrongPassword"));
                }
            }

        });

        // Returning false leaves the editor's default action handling in place.
        edtPasswordLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    event.getKeyCode();
                }
                return false;
            }
        });


        btnSelectLanguage = findViewById(R.id.btnSelectLanguage);
        btnSelectLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing FIRST_USE_APP and storing the chosen index means the next launch takes
                // the password or direct-scan branch with that language.
                SharedPreferencesControl.setDefaultsB(SharedPreferencesControl.FIRST_USE_APP, false, getBaseContext());
                SharedPreferencesControl.setDefaultsI(SharedPreferencesControl.LANGUAGE_ID, SelectedLanguage, getBaseContext());
                startScanActivity();
            }
        });

        rgLanguages = findViewById(R.id.rgLanguages);
        // Checked before the listener is attached, so this initial check does not run it.
        rgLanguages.check(R.id.rbRussian);
        rgLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = findViewById(checkedId);
                // Also fires for the button being unchecked; this guard acts only on the newly
                // checked one.
                if (rb.isChecked()) {

                    switch (checkedId) {
                        case R.id.rbTur:
                            SelectedLanguage = 0;
                            break;
                        case R.id.rbEng:
                            SelectedLanguage = 1;
                            break;
                        case R.id.rbDutch:
                            SelectedLanguage = 2;
                            break;
                        case R.id.rbRussian:
                            SelectedLanguage = 3;
                            break;
                        case R.id.rbIbrani:
                            SelectedLanguage = 4;
                            break;
                        case R.id.rbItalian:
                            SelectedLanguage = 5;
                            break;
                        case R.id.rbGerman:
                            SelectedLanguage = 6;
                            break;
                        case R.id.rbFrench:
                            SelectedLanguage = 7;
                            break;
                        case R.id.rbPortuguese:
                            SelectedLanguage = 8;
                            break;
                        case R.id.rbSpanish:
                            SelectedLanguage = 9;
                            break;
                        case R.id.rbArabic:
                            SelectedLanguage = 10;
                            break;

                        // An unknown id re-checks Russian, which runs this listener again and sets
                        // index 3.
                        default:
                            rgLanguages.check(R.id.rbRussian);
                            break;
                    }
                    // Example: tapping rbEng sets 1, and setLanguage(1) re-translates the labels
                    // now; the choice is saved only when Apply is tapped.
                    setLanguage(SelectedLanguage);
                }
            }
        });
    }
    /**
     * Each of the four listed canAuthenticate results gets a log line; other results are ignored.
     */
    private void checkBiometricStatus(BiometricManager biometricManager) {
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("ContentValues", "checkBiometricStatus: The user hasn't enrolled with any biometric configuration in this device");
                break;
        }
    }

    /**
     * Reads views bound in layout(), so calling it earlier would hit null fields.
     */
    void applyTranslations() {

        txtHdInfoLanguages.setText(TranslationManager.getInstance().getWord("actLanguageSelectionHeader"));
        btnSelectLanguage.setText(TranslationManager.getInstance().getWord("actApply"));
        edtPasswordLogin.setHint(TranslationManager.getInstance().getWord("actLoginPlaceHolder_1"));
        txtHdLogin.setText(TranslationManager.getInstance().getWord("actLoginHeader"));
        btnLogin.setText(TranslationManager.getInstance().getWord("actApply"));
    }

    /**
     * This activity is not finished here, so it stays beneath ScanActivity.
     */
    void startScanActivity() {
        startActivity(new Intent(LoginActivity.this, ScanActivity.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Leaving the body empty means Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // Disabled back button activity
    }

}
