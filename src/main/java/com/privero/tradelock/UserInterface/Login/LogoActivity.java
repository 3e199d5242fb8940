/*
 * Splash screen that gets the Bluetooth scan and connect permissions on Android 12 (API 31) and
 * later, then routes onward. It records whether both are held in the "isRequestOk" preference.
 * When they are missing, routing waits for onRequestPermissionsResult.
 * firstLoginAndPasswordControl picks the language and, after a short delay, opens LoginActivity on
 * first use or when a password is enabled, and ScanActivity otherwise.
 */
package com.privero.tradelock.UserInterface.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.TranslationManager;

public class LogoActivity extends Activity {

    private static final int PASS_TIME_FIRST_MS = 1000;
    private static final int PASS_TIME_MS = 500;
    private static final int REQUEST_PERMISSION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);


        // Below API 31 this check is always false, so the flag becomes true with no request.
        if(isBluetoothRequestNecessary()){
            SharedPreferencesControl.setDefaultsB("isRequestOk", false, getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQUEST_PERMISSION);
            }
        } else
            SharedPreferencesControl.setDefaultsB("isRequestOk", true, getApplicationContext());

        // Set only once, by the first activity instance that finds it null.
        if(Globals.APP_CONTEXT == null)
            Globals.APP_CONTEXT = getApplicationContext();

        // On API 31 and later, routing happens here only if both permissions were already held;
        // otherwise it waits for the permission result.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            firstLoginAndPasswordControl();
        }else {
            if (SharedPreferencesControl.getDefaultsB("isRequestOk", getApplicationContext(), false))
                firstLoginAndPasswordControl();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isRequestOk = false;
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If either permission is still missing after the answer, the flag stays false and
                // no routing happens from this branch.
                if (grantResults.length > 0 && isBluetoothRequestNecessary()) {
                    isRequestOk = false;
                    SharedPreferencesControl.setDefaultsB("isRequestOk", false, getApplicationContext());
                    // asked once more after the first request, not again after that
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && permissions.length > 1) {
                        requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN}, REQUEST_PERMISSION);
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isRequestOk = true;
                    SharedPreferencesControl.setDefaultsB("isRequestOk", isRequestOk, getApplicationContext());
                    firstLoginAndPasswordControl();
                }
            }
        }
    }

    void firstLoginAndPasswordControl(){

        int delayTime;
        boolean isFirstLogin = SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.FIRST_USE_APP, getBaseContext(), true);
        // Example: on first use the delay is 1000 ms and the language is index 3; with a password
        // enabled it is 500 ms and the stored language is used.
        if(isFirstLogin || SharedPreferencesControl.getDefaultsB(SharedPreferencesControl.ENABLE_PASSWORD, getBaseContext(), false)) {
            delayTime=PASS_TIME_MS;
            if (isFirstLogin) {
                setLanguage(3);
                delayTime=PASS_TIME_FIRST_MS;
            } else setLanguage();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoginActivity();

                }
            }, delayTime);
        }else{
            setLanguage();
            // Without first use or a password, ScanActivity opens after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanActivity();
                }
            }, PASS_TIME_MS);

        }
    }

    /**
     * True only on API 31 and later when either BLUETOOTH_SCAN or BLUETOOTH_CONNECT is not
     * granted.
     */
    boolean isBluetoothRequestNecessary(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)){

            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    void setLanguage(int lngId) {
        TranslationManager.getInstance().selectLanguage(lngId);
    }

    void setLanguage() {
        int lngId = SharedPreferencesControl.getDefaultsI(SharedPreferencesControl.LANGUAGE_ID, getBaseContext());
        TranslationManager.getInstance().selectLanguage(lngId);
    }

    void startLoginActivity() {
        startActivity(new Intent(LogoActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    void startScanActivity() {
        startActivity(new Intent(LogoActivity.this, ScanActivity.class));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
