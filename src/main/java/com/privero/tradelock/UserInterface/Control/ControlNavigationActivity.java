/*
 * Drives the control screen for one selected lock over a Bluetooth link. It reuses the
 * CommunicationManager connection or starts a new one, sends unlock, full-lock, time, information
 * and user requests, and turns the short text replies into lock state, battery level and device
 * data. The activity registers as a connection observer, so onConnected, onDisconnected and
 * onDataReceived bring control back from the link layer. For a device whose barrel ID is not
 * stored yet, a polling state machine asks for the key, stores it, sends unlock and waits for a
 * '*' reply. Leaving by the back button, or staying stopped for five seconds, sends repeated
 * DISCONNECT commands and then closes the link.
 */
package com.privero.tradelock.UserInterface.Control;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Communication.ICommunicationObserver;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.Database.SecurityModule;
import com.privero.tradelock.Database.SharedPreferencesControl;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.AnimationUtility;
import com.privero.tradelock.Utility.DebugUtility;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.ProgressDialogHelper;
import com.privero.tradelock.Utility.RotateLoading;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;
import com.privero.tradelock.Utility.UtopicApiMessageAdapter;
import com.privero.tradelock.UtopicApi.DeviceManager;

import java.util.List;
import java.util.Timer;

/**
 * Added as a link observer in onCreate and again in onResume, and removed in onPause, so
 * connection and data callbacks arrive between those calls.
 */
public class ControlNavigationActivity extends AppCompatActivity implements ICommunicationObserver {
    /**
     * Steps of learning an unknown device: S1 keeps asking for the key, S2 keeps sending unlock
     * once the key is stored, and S3 stops the polling after the device answers '*'. S0 is the
     * idle value before startAutoRecognationTask runs.
     */
    public enum eRecognitionState {
        S0_OFF, S1_GETTING_KEY, S2_SENDING_OPEN, S3_END
    }

    ImageButton btnNavBack;
    ImageButton btnOpen;
    ImageButton btnLockFull;
    ImageButton btnDeviceSettings;
    ImageView imgBattery;
    TextView txtBattery;
    TextView txtState;
    TextView txtDeviceName;
    TextView txtUnlock;
    TextView txtFullyLock;

    /**
     * Reusable disconnecting dialog built in layout. It is not cancelable, so it stays up until
     * the back-button countdown dismisses it.
     */
    Dialog dialog;
    RotateLoading alertLoading;
    TextView alertHeader;

    /**
     * Set when a return to the scan screen was requested while another app was on top; each
     * onCreate resets it.
     */
    private boolean isWatingReturnToScan = false;

    /**
     * Handlers for delayed sends. A new instance replaces the field whenever a new delay is
     * scheduled, and clearAllRunnables calls removeCallbacks on the current instance and then sets
     * the field to null.
     */
    Handler autoTimeSender;
    Handler autoRecognationHandler;
    Handler connectionTimeout;
    Handler autoGetInfoHandler;
    Handler disconnectionHandler;

    Runnable connectionTimeoutRunnable;

    /**
     * These fields are static, so the last lock state and the battery flag outlive this activity
     * instance. onCreate redraws lastState when the screen reopens on a live connection with a
     * cached battery value.
     */
    private static String lastState = "";
    private static int BatteryLevel;
    /**
     * While false, the information poll started in onConnected asks again every three seconds; the
     * first valid '%' reply sets it true.
     */
    private static boolean isBatteryReceived;

    /**
     * Counts NOID replies for this instance. The warning fires only when the count equals exactly
     * two, so it shows at most once per instance.
     */
    private int NoIdCount = 0;

    /**
     * Name the user chose for an unknown device, read from the SELECTED_TAG extra and stored with
     * the barrel record when the key arrives.
     */
    private String SelectedTag;

    public static String last_connect_mac;
    /**
     * True between onResume and onPause; the polling runnables check it and stop reposting while
     * the screen is hidden.
     */
    public static boolean isVisible = false;

    private Timer tmrDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        // Marks the screen as started; the delayed check in onStop disconnects only if this flag
        // is still false five seconds later.
        Globals.ACTIVITY_STARTED = true;

        // Change status bar's color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray2));
        }

        // Add Default OTPs for current device
        if(Database.getInstance(getApplicationContext()).getOtpTemplates(UtopicDevice.SelectedUtopicDevice.getMacId()).size() == 0) {
            Database.getInstance(getApplicationContext()).setOtpTemplates(UtopicDevice.SelectedUtopicDevice.getMacId());
        }

        isWatingReturnToScan = false;

        // Views must be bound and the disconnect dialog built before the translations and the
        // connection branches below use them.
        layout();
        applyTranslations();

        CommunicationManager.getInstance().addObserver(this);

        // if disconnected
        if (!CommunicationManager.getInstance().isConnected()) {

            // set device graphical parameters
            btnOpen.setAlpha(0.2f);
            // Controls stay dimmed to 0.2 until onConnected animates them in. Their click handlers
            // still send only while connected.
            btnLockFull.setAlpha(0.2f);
            txtUnlock.setAlpha(0.2f);
            txtFullyLock.setAlpha(0.2f);

            //check if the device is recognized otherwise learning dialog
            if(Database.getInstance(this.getApplicationContext()).isBarrelIDRecorded(UtopicDevice.SelectedUtopicDevice.getMacId())) {
                // A stored barrel ID means the device was learned earlier, so its saved tag is
                // shown and the battery flag is reset, which lets the poll started in onConnected
                // ask for fresh information.
                txtDeviceName.setText((Database.getInstance(this.getApplicationContext()).getBarrelTagByID(UtopicDevice.SelectedUtopicDevice.getMacId())));
                isBatteryReceived = false;
            }
            else {
                // show Learning dialog if device is not recognized
                try {SelectedTag = getIntent().getStringExtra("SELECTED_TAG");}
                    catch (Exception e) {/* do nothing */}
                // Unknown device: the recognition handlers are created here, because
                // startAutoRecognationTask runs later from onConnected and posts on
                // autoRecognationHandler.
                autoRecognationHandler = new Handler();
                autoTimeSender = new Handler();
                txtDeviceName.setText(SelectedTag);
                ProgressDialogHelper.showLearningDialog(this);
            }
            // start connecting to selected device
            CommunicationManager.getInstance().setLastConnectedMac(UtopicDevice.SelectedUtopicDevice.getMacId());
            // The rest of the setup waits for onConnected, which enables the controls and starts
            // either the polling or the recognition loop.
            CommunicationManager.getInstance().connect(this.getApplicationContext(), UtopicDevice.SelectedUtopicDevice.getMacId());

        }

        // if connected
        else {
            // if recognized device
            if (Database.getInstance(this.getApplicationContext()).isBarrelIDRecorded(UtopicDevice.SelectedUtopicDevice.getMacId())) {

                txtDeviceName.setText((Database.getInstance(this.getApplicationContext()).getBarrelTagByID(UtopicDevice.SelectedUtopicDevice.getMacId())));
                // An empty cached battery means no '%' reply has been seen, so one GET_INFORMATION
                // is sent now. Otherwise the cached value and the static lastState are drawn
                // without asking the device.
                if(UtopicDevice.SelectedUtopicDevice.getBattery().isEmpty()) {
                    isBatteryReceived = false;
                    CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
                }
                else {
                    isBatteryReceived = true;
                    // parseInt relies on the cached battery being numeric; onDataReceived stores
                    // it only after the same parse has succeeded.
                    applyBattery(Integer.parseInt(UtopicDevice.SelectedUtopicDevice.getBattery()));
                    applyState(lastState);
                }
            }
        }
    }

    /**
     * When the screen returns after being stopped, the started flag is set again, so a pending
     * onStop check does not disconnect. If the link has already dropped, the user goes to the scan
     * screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Globals.ACTIVITY_STARTED = true;
        if (!CommunicationManager.getInstance().isConnected())
            startScanActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raising the visibility flag lets polling loops started after this point keep reposting;
        // the observer removed in onPause is added back.
        isVisible = true;
        CommunicationManager.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;

        // Any progress dialog is closed and the scheduled sends are cancelled before the observer
        // is removed, so pending sends stop and replies stop reaching this screen.
        ProgressDialogHelper.finishAlertView();

        clearAllRunnables();
        CommunicationManager.getInstance().removeObserver(this);

        // Clearing the flag arms the disconnect check in onStop.
        Globals.ACTIVITY_STARTED = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // After five seconds, if ACTIVITY_STARTED is still false, the device is told to disconnect
        // and the link is closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Globals.ACTIVITY_STARTED) {
                    // CountDownTimer(1000, 100) ticks about every 100 ms for one second and sends
                    // DISCONNECT on each tick, roughly ten times. It then closes the link in
                    // onFinish, so the command goes out repeatedly before the link is dropped.
                    new CountDownTimer(1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.DISCONNECT));
                        }

                        @Override
                        public void onFinish() {
                            CommunicationManager.getInstance().disconnect();
                        }
                    }.start();
                }
            }
        }, 5000);    //5 seconds
    }

    @Override
    public void onBackPressed()
    {
        // Route hardware back button through the navigation back button
        btnNavBack.performClick();
    }

    /**
     * Binds the views, builds the disconnect dialog once and wires the four buttons. onCreate
     * calls it once, before any view field is used.
     */
    void layout(){
        btnNavBack = findViewById(R.id.btnNavBack);
        btnDeviceSettings = findViewById(R.id.btnSettings);
        btnOpen = findViewById(R.id.btnOpen);
        btnLockFull = findViewById(R.id.btnLockFull);
        txtState = findViewById(R.id.txtState);
        txtDeviceName = findViewById(R.id.txtDeviceName);
        imgBattery = findViewById(R.id.imgBattery);
        txtFullyLock = findViewById(R.id.txtFullyLock);
        txtUnlock = findViewById(R.id.txtUnlock);
        txtBattery = findViewById(R.id.txtBattery);

        // The dialog's spinner is started here, once, so it is already turning whenever the back
        // flow shows the dialog.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        alertHeader = dialog.findViewById(R.id.txtHeader);
        alertHeader.setText(TranslationManager.getInstance().getWord("actDisconnecting"));
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        alertLoading = dialog.findViewById(R.id.rotateloading);
        alertLoading.setLoadingColor(Color.argb(255, 125,125,125));
        alertLoading.start();

        // Back flow: show the dialog and wait six seconds. Then send DISCONNECT on each 100 ms
        // tick for one second, close the link, open the scan screen and dismiss the dialog, about
        // seven seconds in all.
        btnNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                Handler wait_for_dialog = new Handler();
                wait_for_dialog.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new CountDownTimer(1000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.DISCONNECT));
                            }

                            @Override
                            public void onFinish() {
                                CommunicationManager.getInstance().disconnect();
                                startScanActivity();
                                if(dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }
                        }.start();
                    }
                }, 6000);

            }
        });

        btnDeviceSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeviceSettingsActivity();
            }
        });

        // Unlock and full lock both go through sendCommandTwice, which does nothing while
        // disconnected.
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandTwice(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.UNLOCK));
            }
        });

        btnLockFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommandTwice(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.LOCK_FULL));
            }
        });
    }

    /**
     * Label texts come from TranslationManager by key. The dialog header is set again here after
     * layout has already set it.
     */
    void applyTranslations(){
        alertHeader.setText(TranslationManager.getInstance().getWord("actDisconnecting"));
        txtFullyLock.setText(TranslationManager.getInstance().getWord("actFullRoundLock"));
        txtUnlock.setText(TranslationManager.getInstance().getWord("actUnlock"));
    }

    /**
     * Sends the command at once and again 750 ms later, then shows the sending dialog. A state
     * reply such as OPR or CLB closes that dialog through finishAlertView in onDataReceived.
     */
    void sendCommandTwice(final byte[] data){
        if(CommunicationManager.getInstance().isConnected()) {
            CommunicationManager.getInstance().sendData(data);
            // A fresh handler is stored in autoTimeSender, so clearAllRunnables in onPause reaches
            // this pending repeat.
            autoTimeSender = new Handler();
            autoTimeSender.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommunicationManager.getInstance().sendData(data);
                }
            }, 750);

            ProgressDialogHelper.showSendingDialog(this);
            if(UtopicDevice.SelectedUtopicDevice.isResponsive() && isForeground(getApplicationContext()))
                ProgressDialogHelper.showSendingDialog(this);
        }
    }

    /**
     * Opens the scan screen with a slide from the left only when this app's activity is on top.
     * Otherwise it only records the request in isWatingReturnToScan.
     */
    void startScanActivity(){
        if(isForeground(getApplicationContext())) {
            Intent intent = new Intent(this, ScanActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else {
            isWatingReturnToScan = true;
        }
    }

    /**
     * Asks ActivityManager for one running task and compares the package of its top activity with
     * this app's package; true means an activity of this app is on top.
     */
    public boolean isForeground(Context myContext) {
        ActivityManager activityManager = (ActivityManager) myContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().equals(myContext.getPackageName())) return true;
        return false;
    }

    /**
     * Settings slide in from the right, the reverse of the transition used for the scan screen.
     */
    private void startDeviceSettingsActivity(){
        // start settings navigation activity
        Intent intent = new Intent(this, SettingsNavigationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Number of reposts made by the recognition loop; the loop gives up when the count reaches
     * eight.
     */
    private int AutoRecognitionTaskTimeoutCounter;
    private eRecognitionState RecognitionState = eRecognitionState.S0_OFF;
    /**
     * Starts learning with the key request. It resets the counter, enters S1 and runs the first
     * step at once on the calling thread; later steps follow every two seconds through
     * autoRecognationHandler.
     */
    void startAutoRecognationTask(){

        AutoRecognitionTaskTimeoutCounter = 0;
        RecognitionState = eRecognitionState.S1_GETTING_KEY;
        autoRecognationRunnable.run();
    }
    /**
     * One step of the recognition loop, reposted every 2000 ms. With counter values 0 to 7 it
     * sends and reposts, so the ninth run, about 16 seconds after the start, finds the counter at
     * 8 and, unless S3 was reached, disconnects and returns to scanning. onDataReceived drives the
     * transitions: DEV_KEY moves to S2 and '*' moves to S3.
     */
    Runnable autoRecognationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(isVisible) {

                    boolean finished = false;
                    if(RecognitionState == eRecognitionState.S1_GETTING_KEY) {

                        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_KEY));
                        DebugUtility.log("SendMeYourkey");
                    }
                    else if(RecognitionState == eRecognitionState.S2_SENDING_OPEN) {
                        DebugUtility.log("Recog Open Before");
                        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.UNLOCK));
                        DebugUtility.log("Recog Open");
                    }
                    else if(RecognitionState == eRecognitionState.S3_END) {
                        // S3 only closes the learning dialog; finished keeps this run from
                        // reposting and from reaching the timeout check.
                        finished = true;
                        ProgressDialogHelper.finishAlertView();
                        DebugUtility.log("Recog finished");
                    }

                    if(!finished) {
                        if(AutoRecognitionTaskTimeoutCounter == 8) {
                            // turn back to scan activity
                            CommunicationManager.getInstance().disconnect();
                            startScanActivity();
                        }
                        else {
                            AutoRecognitionTaskTimeoutCounter++;
                            autoRecognationHandler.postDelayed(autoRecognationRunnable, 2000);
                        }
                    }
                }
                else {
                    // Hidden screen: no repost is made, so the loop ends here.
                    autoRecognationHandler.removeCallbacks(null);
                }
            }
            catch (Exception ex) {
                DebugUtility.log("[ControlNavigationActivity] [autoRecognationRunnable] " + ex.getMessage());
            }
        }
    };

    /**
     * Stops the pending delayed actions of this screen and drops the handler references; onPause
     * calls it. The recognition runnable itself is cleared together with its posts.
     */
    private void clearAllRunnables(){
        if(tmrDelay != null){
            tmrDelay.cancel();
            tmrDelay.purge();
            tmrDelay = null;
        }

        if(autoTimeSender != null) {
            autoTimeSender.removeCallbacks(null);
            autoTimeSender = null;
        }

        if(autoRecognationRunnable != null && autoRecognationHandler != null) {
            autoRecognationHandler.removeCallbacks(null);
            autoRecognationRunnable = null;
        }

        if(autoGetInfoHandler != null) {
            autoGetInfoHandler.removeCallbacks(null);
            autoGetInfoHandler = null;
        }

        if(connectionTimeout != null) {
            // The connection timeout is removed by its specific runnable rather than with a null
            // argument.
            connectionTimeout.removeCallbacks(connectionTimeoutRunnable);
            connectionTimeout = null;
        }

        if(disconnectionHandler != null) {
            disconnectionHandler.removeCallbacks(null);
            disconnectionHandler = null;
        }
    }

    /**
     * Maps a state code to a label and colour. OPR (unlocked) and OPB (unlocking) show in blue;
     * CLR and C1R (locked) and CLB and C1B (locking) show in red. For example, 'C1B' shows the
     * locking word in red. Any non-null code, even one not listed, becomes lastState; null returns
     * first and keeps the old value.
     */
    private void applyState(String state) {
        int blueColor = Color.parseColor("#0081c7");
        int redColor = Color.parseColor("#ae2220");

        if(state == null)
            return;
        if (state.equals("OPR")) {
            txtState.setText(TranslationManager.getInstance().getWord("actUnlocked"));
            txtState.setTextColor(blueColor);
        } else if (state.equals("OPB")) {
            txtState.setText(TranslationManager.getInstance().getWord("actUnlocking"));
            txtState.setTextColor(blueColor);
        } else if (state.equals("CLR")) {
            txtState.setText(TranslationManager.getInstance().getWord("actLocked"));
            txtState.setTextColor(redColor);
        } else if (state.equals("CLB")) {
            txtState.setText(TranslationManager.getInstance().getWord("actLocking"));
            txtState.setTextColor(redColor);
        } else if (state.equals("C1R")) {
            txtState.setText(TranslationManager.getInstance().getWord("actLocked"));
            txtState.setTextColor(redColor);
        }
        else if (state.equals("C1B")) {
            txtState.setText(TranslationManager.getInstance().getWord("actLocking"));
            txtState.setTextColor(redColor);
        }
        lastState = state;
    }

    /**
     * Draws the battery only once per screen: after the first call the label contains '%', so
     * later values are ignored. The percent sign comes first, so 42 becomes '%42'. Icons: above 75
     * battery_4, 51 to 75 battery_3, 26 to 50 battery_2, 11 to 25 battery_1 with the critical
     * dialog, 1 to 10 battery_0 with the same dialog. Zero or below leaves the icon unchanged.
     */
    private void applyBattery(final int battery) {

        if(!txtBattery.getText().toString().contains("%")) {
            txtBattery.setText("%" + String.valueOf(battery));

            if (battery > 75)
                imgBattery.setImageResource(R.drawable.battery_4);
            else if (battery > 50)
                imgBattery.setImageResource(R.drawable.battery_3);
            else if (battery > 25)
                imgBattery.setImageResource(R.drawable.battery_2);
            else if (battery > 10) {
                // Both low ranges build the same warning dialog; only the icon set afterwards
                // differs.
                final Dialog mDialog = new Dialog(ControlNavigationActivity.this);
                mDialog.setContentView(R.layout.battery_dialog);
                Button btnOk = mDialog.findViewById(R.id.btnOk);
                TextView txtBatteryMessageHeader = mDialog.findViewById(R.id.txtBatteryMessageHeader);
                TextView txtBatteryMessage = mDialog.findViewById(R.id.txtBatteryMessage);
                txtBatteryMessageHeader.setText(TranslationManager.getInstance().getWord("actCriticalBatteryWarning"));
                txtBatteryMessage.setText(TranslationManager.getInstance().getWord("actCriticalBatteryMessage"));
                btnOk.setText(TranslationManager.getInstance().getWord("actOk"));
                mDialog.show();
                mDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                imgBattery.setImageResource(R.drawable.battery_1);
            } else if (battery > 0) {
                final Dialog mDialog = new Dialog(ControlNavigationActivity.this);
                mDialog.setContentView(R.layout.battery_dialog);
                Button btnOk = mDialog.findViewById(R.id.btnOk);
                TextView txtBatteryMessageHeader = mDialog.findViewById(R.id.txtBatteryMessageHeader);
                TextView txtBatteryMessage = mDialog.findViewById(R.id.txtBatteryMessage);
                txtBatteryMessageHeader.setText(TranslationManager.getInstance().getWord("actCriticalBatteryWarning"));
                txtBatteryMessage.setText(TranslationManager.getInstance().getWord("actCriticalBatteryMessage"));
                btnOk.setText(TranslationManager.getInstance().getWord("actOk"));
                mDialog.show();
                mDialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
                imgBattery.setImageResource(R.drawable.battery_0);
            }
            // BatteryLevel is saved only when the display was actually updated.
            BatteryLevel = battery;
        }
    }

    /**
     * Shown for an unknown device. Delete removes the stored record, shows a toast and
     * disconnects; Cancel only disconnects. The dialog is cancelable, so dismissing it any other
     * way leaves the link up.
     */
    public void noIdWarning(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(TranslationManager.getInstance().getWord("actUnknownDeviceTitle"));
        adb.setMessage(TranslationManager.getInstance().getWord("actUnknownDeviceBody"));
        adb.setCancelable(true);
        adb.setPositiveButton(TranslationManager.getInstance().getWord("actDeleteDevice"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Database.getInstance(ControlNavigationActivity.this.getApplicationContext()).deleteDevice(UtopicDevice.SelectedUtopicDevice.getMacId());
                UIUtility.ShowToastMessage(ControlNavigationActivity.this, TranslationManager.getInstance().getWord("actDeviceDeleted"));
                CommunicationManager.getInstance().disconnect();
            }
        });

        adb.setNegativeButton(TranslationManager.getInstance().getWord("actCancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommunicationManager.getInstance().disconnect();
            }
        });

        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Only informs the user: OK just closes the dialog and the link stays connected.
     */
    public void noAccessWarning(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(TranslationManager.getInstance().getWord("actWarning"));
        adb.setMessage(TranslationManager.getInstance().getWord("actAccessDenied"));
        adb.setCancelable(true);
        adb.setPositiveButton(TranslationManager.getInstance().getWord("actOk"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Runs when the link comes up and shows the controls. For a stored device it saves the device
     * as last connected, then after 1.5 seconds schedules the time set and the information poll
     * for the chip type. For an unknown device it starts the recognition loop instead.
     */
    @Override
    public void onConnected() {
        if(connectionTimeout != null)
            connectionTimeout.removeCallbacks(null);
        // Controls dimmed in onCreate are animated in before the connection checks, so they appear
        // even when the method returns early below.
        AnimationUtility.getInstance().appearAnimation(btnOpen);
        AnimationUtility.getInstance().appearAnimation(btnLockFull);
        AnimationUtility.getInstance().appearAnimation(txtUnlock);
        AnimationUtility.getInstance().appearAnimation(txtFullyLock);

        if(!CommunicationManager.getInstance().isConnected() || CommunicationManager.getInstance().getBleType().equals(null))
            return;

        if(Database.getInstance(this.getApplicationContext()).isBarrelIDRecorded(UtopicDevice.SelectedUtopicDevice.getMacId())) {

            // The device is saved in shared preferences at once; the commands wait 1500 ms.
            SharedPreferencesControl.setDefaults(SharedPreferencesControl.LAST_CONNECTED_DEVICE, UtopicDevice.SelectedUtopicDevice.getMacId(), getBaseContext());

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceManager.BluetoothChipType bleType = CommunicationManager.getInstance().getBleType();
                        // RN420 timing from onConnected: the information poll first runs at 3.5 s
                        // and then every 3 s until a battery reply; SET_TIME goes at 4.25 s.
                        if (bleType == DeviceManager.BluetoothChipType.MICROCHIP_RN420) {
                            autoGetInfoHandler = new Handler();
                            autoGetInfoHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The poll stops reposting once the screen is hidden or a
                                        // '%' reply has set isBatteryReceived. GET_USERS goes out
                                        // once per device because its stored flag is cleared
                                        // before the request.
                                        if (isVisible && !isBatteryReceived) {
                                            CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
                                            if (Database.getInstance(getApplicationContext()).getUserGetOnConnection(UtopicDevice.SelectedUtopicDevice.getMacId())) {
                                                Database.getInstance(getApplicationContext()).setUserGetOnConnection(UtopicDevice.SelectedUtopicDevice.getMacId(), false);
                                                CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_USERS));
                                            }
                                            autoGetInfoHandler.postDelayed(this, 3000);
                                        }
                                    } catch (Exception e) {
                                        DebugUtility.log("[ControlNavigationActivity][autoGetInfoHandler.run] " + e.getMessage());
                                    }
                                }
                            }, 2000);

                            autoTimeSender = new Handler();
                            autoTimeSender.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.SET_TIME));
                                }
                            }, 2750);
                            // startWaitRoutine is called right after scheduling, before any of the
                            // delayed sends have gone out.
                            CommunicationManager.getInstance().startWaitRoutine();

                        } else if (bleType == DeviceManager.BluetoothChipType.NORDIC_53382) {
                            autoTimeSender = new Handler();
                            autoTimeSender.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.SET_TIME));
                                }
                            }, 2750);

                            autoGetInfoHandler = new Handler();
                            autoGetInfoHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isVisible && !isBatteryReceived) {
                                            CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
                                            if (Database.getInstance(getApplicationContext()).getUserGetOnConnection(UtopicDevice.SelectedUtopicDevice.getMacId())) {
                                                Database.getInstance(getApplicationContext()).setUserGetOnConnection(UtopicDevice.SelectedUtopicDevice.getMacId(), false);
                                                CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_USERS));
                                            }
                                            autoGetInfoHandler.postDelayed(this, 3000);
                                        }
                                    } catch (Exception e) {
                                        DebugUtility.log("[ControlNavigationActivity][autoGetInfoHandler.run] " + e.getMessage());
                                    }
                                }
                            }, 1000);
                            CommunicationManager.getInstance().startWaitRoutine();
                        }
                    } catch (Exception e){

                    }
                }
            }, 1500);

            // The alert closes at once, not after the 1.5 s delay.
            ProgressDialogHelper.finishAlertView();
        }
        // if unrecognized device
        else {
            // Both supported chip types start the same recognition loop; any other chip type sends
            // no request.
            DeviceManager.BluetoothChipType bleType = CommunicationManager.getInstance().getBleType();
            if (bleType == DeviceManager.BluetoothChipType.MICROCHIP_RN420) {
                startAutoRecognationTask();
            }
            else if (bleType == DeviceManager.BluetoothChipType.NORDIC_53382) {
                startAutoRecognationTask();
            }
        }
    }

    /**
     * A dropped link sends the user back to scanning, or only records that request when another
     * app is on top.
     */
    @Override
    public void onDisconnected() {
        startScanActivity();
    }

    /**
     * Decodes each reply with the platform default charset and dispatches on its text. Branch
     * order matters because several tests use contains: a reply that holds 'DEV_KEY:' or 'ADM'
     * anywhere is taken by those branches before the prefix and exact-match tests below.
     */
    @Override
    public void onDataReceived(byte[] data) {
        // check incoming message on ble utopic data
        String strDataReceived = new String(data);

        DebugUtility.log("onDataReceived: " + strDataReceived);

        // Returning on empty text also keeps the charAt(0) tests below from failing.
        if(strDataReceived.isEmpty())
            return;

        if(strDataReceived.contains("DEV_KEY:")) {
            // Store incoming device key
            SecurityModule.storedata(strDataReceived.substring(8, strDataReceived.length()), UtopicDevice.SelectedUtopicDevice.getMacId());
            Database.getInstance(getApplicationContext()).addNewBarrel(UtopicDevice.SelectedUtopicDevice.getMacId(), UtopicDevice.SelectedUtopicDevice.getName(), SelectedTag);
            RecognitionState = eRecognitionState.S2_SENDING_OPEN;
        }
        else if(strDataReceived.contains("ADM")) {
            // user has admin authorization
            btnDeviceSettings.setAlpha(1.0f);
            UtopicDevice.SelectedUtopicDevice.setAdminity(true);
        }
        else if(strDataReceived.charAt(0) == '%') {
            // Battery reply, for example '%64'. The digits are parsed first only to check them,
            // and a non-numeric value is logged and dropped before anything is stored.
            String battery_str = strDataReceived.substring(1, strDataReceived.length());
            try {
                Integer.parseInt(battery_str);
            } catch (NumberFormatException e) {
                DebugUtility.log("[ControlNavigationActivity][onDataReceived] " + e.getMessage());
                return;
            }
            UtopicDevice.SelectedUtopicDevice.setBattery(battery_str);
            applyBattery(Integer.valueOf(UtopicDevice.SelectedUtopicDevice.getBattery()));
            // The flag is set even when applyBattery ignored the value, and that is what stops the
            // information poll.
            isBatteryReceived = true;
        }
        else if (strDataReceived.equals("OPR") || strDataReceived.equals("OPB") || strDataReceived.equals("CLR") || strDataReceived.equals("CLB") || strDataReceived.equals("C1R") || strDataReceived.equals("C1B") ) {
            // Any of the six state codes closes the sending dialog opened by sendCommandTwice.
            ProgressDialogHelper.finishAlertView();
            applyState(strDataReceived);
        }
        else if(strDataReceived.equals("NOID")){
            NoIdCount++;
            // show unknown device warning on the second NOID while no battery info has arrived
            if(txtBattery.getText().equals("") && NoIdCount == 2)
                noIdWarning();
        }
        else if(strDataReceived.equals("DND")){
            noAccessWarning();
        }
        else if(strDataReceived.contains("H:")) {
            // Everything after the first two characters is kept, so the 'H:' marker must be at the
            // start.
            UtopicDevice.SelectedUtopicDevice.setHvalue(strDataReceived.substring(2));
        }
        else if(strDataReceived.equals("*")) {
            // '*' counts only during S2. It ends recognition, cancels the loop's posts, saves the
            // device as last connected, asks for information once two seconds later and resets the
            // battery flag.
            if(RecognitionState == eRecognitionState.S2_SENDING_OPEN) {
                RecognitionState = eRecognitionState.S3_END;
                autoRecognationHandler.removeCallbacks(null);

                SharedPreferencesControl.setDefaults(SharedPreferencesControl.LAST_CONNECTED_DEVICE, UtopicDevice.SelectedUtopicDevice.getMacId(), getBaseContext());

                autoGetInfoHandler = new Handler();
                autoGetInfoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_INFORMATION));
                    }
                }, 2000);

                isBatteryReceived = false;
            }
        }
        else if(strDataReceived.contains("V:") && strDataReceived.contains(",")) {
            // Version reply, for example 'V:A,12': the two-character marker is cut, the rest is
            // split on commas, and the first two parts are stored as type and version. Extra parts
            // are ignored.
            strDataReceived = strDataReceived.substring(2, strDataReceived.length());
            String[] parts = strDataReceived.split(",");
            if(parts.length < 2)
                return;
            String type_Str = parts[0];
            String version_Str = parts[1];
            DebugUtility.log("type: " + type_Str);
            DebugUtility.log("version: " + version_Str);

            UtopicDevice.SelectedUtopicDevice.setType(type_Str, version_Str);
        }
        else if(strDataReceived.charAt(0) == 'U' && strDataReceived.length() == 3) {
            try {
                int userCount = Integer.valueOf(strDataReceived.substring(1, strDataReceived.length()), 16);
                UtopicDevice.SelectedUtopicDevice.setUserCount(userCount);
            } catch (NumberFormatException e) {
                DebugUtility.log("[ControlNavigationActivity][onDataReceived] " + e.getMessage());
            }
        }
        else if(strDataReceived.charAt(0) == 'C' && strDataReceived.length() == 5) {
            try {
                int opCount = Integer.parseInt(strDataReceived.substring(1, strDataReceived.length()), 16);
                UtopicDevice.SelectedUtopicDevice.setOperationCount(opCount);
            } catch (NumberFormatException e) {
                DebugUtility.log("[ControlNavigationActivity][onDataReceived] " + e.getMessage());
            }
        }
    }
}
