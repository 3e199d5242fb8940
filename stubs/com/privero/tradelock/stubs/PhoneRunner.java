package com.privero.tradelock.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.Control.ControlNavigationActivity;
import com.privero.tradelock.UserInterface.Login.LogoActivity;
import com.privero.tradelock.UserInterface.Scan.ScanActivity;
import com.privero.tradelock.Utility.Globals;
import com.privero.tradelock.Utility.TranslationManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Does the phone's part under Robolectric (not part of the app): launches LogoActivity as the home
// screen would, follows the activity stack, answers permission requests, lets time pass and runs
// the commands typed on standard input (the README lists them).
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhoneRunner {

    private static final int STEP_MS = 100;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<PermissionsRequest> seenRequests = Collections.newSetFromMap(new IdentityHashMap<>());
    private PermissionsRequest asked;
    private Activity asking;
    private boolean home;
    private int toastsShown;
    private Application app;
    private LockStandIn lock;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneRunner.class);
        for (Failure failure : result.getFailures())
            System.out.println("failure: " + failure.getTrace());
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
            if (!line.trim().isEmpty())
                run(line);
    }

    // Opens the app in a new process, with the lock stand-in in range.
    public void start() {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        lock = new LockStandIn();
        lock.install(app);
        launch();
    }

    // Carries out one input line and gives back what it printed.
    public String run(String line) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            line = line.trim();
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            int passMs = 1000;
            try {
                if (words[0].equals("wait")) passMs = Integer.parseInt(words[1].trim());
                else command(words[0], words.length > 1 ? words[1] : "");
            } catch (Throwable e) {
                printError(e);
            }
            try {
                pass(passMs);
            } catch (Throwable e) {
                printError(e);
            }
        } finally {
            System.out.flush();
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    // A new process starts with the app's static fields at their first values.
    static void newProcess() {
        // Only the statics named here are put back, whereas a real new process starts every class
        // afresh, so any other static field of the app keeps its value across restart here.
        Database old = ReflectionHelpers.getStaticField(Database.class, "instance");
        if (old != null) old.close();
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(CommunicationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScanActivity.class, "isAutoConnectionDone", false);
        ReflectionHelpers.setStaticField(ControlNavigationActivity.class, "lastState", "");
        ReflectionHelpers.setStaticField(ControlNavigationActivity.class, "isBatteryReceived", false);
        ControlNavigationActivity.isVisible = false;
        UtopicDevice.SelectedUtopicDevice = null;
        Globals.APP_CONTEXT = null;
        Globals.ACTIVITY_STARTED = false;
        TranslationManager.getInstance().selectLanguage(3);
    }

    // ---- commands

    void command(String cmd, String rest) throws Exception {
        String[] args = rest.split("\\s+");
        switch (cmd) {
            case "show": show(); break;
            case "tap": {
                View v = findView(args[0]);
                // performClick runs the click listener even on a disabled view, unlike a finger on
                // a phone, whose touch a disabled view ignores, so tap can press a button the user
                // could not.
                if (v != null) v.performClick();
                break;
            }
            case "type": {
                String[] parts = rest.split("\\s+", 2);
                View v = findView(parts[0]);
                if (v != null) ((EditText) v).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "item":
            case "longitem": {
                View v = findView(args[0]);
                if (v == null) break;
                ListView list = (ListView) v;
                int n = Integer.parseInt(args[1]);
                View row = row(list, n, true);
                long id = list.getAdapter().getItemId(n);
                if (cmd.equals("item")) list.performItemClick(row, n, id);
                else list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
                break;
            }
            case "back": {
                Dialog dialog = openDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            }
            case "allow": answer(true); break;
            case "deny": answer(false); break;
            case "away": away(Integer.parseInt(args[0])); break;
            case "restart": restart(); break;
            case "sql": sql(rest); break;
            case "lock": System.out.println(lock.command(rest)); break;
            default: System.out.println("unknown command");
        }
    }

    void answer(boolean allow) {
        if (asked == null) {
            System.out.println("no permission asked");
            return;
        }
        PermissionsRequest request = asked;
        asked = null;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result goes straight to the asking activity. Android, after repeated denials,
        // answers later requests by itself without showing a dialog, but here every new request
        // waits for allow or deny.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // the home key, then back to the app from the recent apps after ms
    void away(int ms) {
        ActivityController<? extends Activity> left = topController();
        left.pause().stop();
        home = true;
        // While away, pass still follows the stack and opens any activity the app starts, whereas
        // Android 10 and later blocks most activity starts from an app that is in the background.
        pass(ms);
        home = false;
        left.restart().resume();
    }

    void restart() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) stack.get(i).pause().stop();
            stack.get(i).destroy();
        }
        stack.clear();
        showTasks();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            for (int t = 0; t < 7000; t += STEP_MS) looper.idleFor(Duration.ofMillis(STEP_MS));
        } catch (RuntimeException e) {
            printError(e);
        }
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.reset();
        asked = null;
        newProcess();
        launch();
    }

    void sql(String statement) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(app.getDatabasePath("tradelock.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            String word = statement.trim().toLowerCase(Locale.ROOT);
            if (word.startsWith("select") || word.startsWith("pragma") || word.startsWith("with")) {
                try (Cursor c = db.rawQuery(statement, null)) {
                    while (c.moveToNext()) {
                        List<String> cells = new ArrayList<>();
                        for (int i = 0; i < c.getColumnCount(); i++)
                            cells.add(c.isNull(i) ? "" : c.getString(i));
                        System.out.println(String.join(" | ", cells));
                    }
                }
            } else {
                db.execSQL(statement);
                System.out.println("ok");
            }
        } catch (Exception e) {
            System.out.println("sql error: " + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
    }

    // ---- the activity stack

    void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LogoActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent);
        pass(0);
    }

    // runs what is due, then lets ms pass in small steps, following the stack after each
    void pass(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        follow();
        for (int t = 0; t < ms; t += STEP_MS) {
            looper.idleFor(Duration.ofMillis(Math.min(STEP_MS, ms - t)));
            follow();
        }
    }

    void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
        showTasks();
        ActivityController<? extends Activity> top = topController();
        PermissionsRequest request = top == null ? null : shadowOf(top.get()).getLastRequestedPermission();
        if (request != null && seenRequests.add(request)) {
            asked = request;
            asking = top.get();
            List<String> names = new ArrayList<>();
            for (String p : request.requestedPermissions) names.add(p.replace("android.permission.", ""));
            System.out.println("permission asked: " + String.join(", ", names));
        }
    }

    // as Android orders it: the one below pauses, the new one comes up, then the one below stops
    void open(Intent intent) {
        ComponentName component = intent.getComponent();
        // On a phone this intent opens the system permission dialog. Here it opens nothing, and
        // follow later prints the request, which waits for an allow or deny command.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
        // Intents for other apps are only printed, and the stack stays as it is. A phone would
        // open the matching app's activity and pause the top one here.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("opened outside the app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + component.getClassName());
        }
        ActivityController<? extends Activity> below = topController();
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
    }

    void close(int i) {
        ActivityController<? extends Activity> closing = stack.remove(i);
        if (closing.get() == asking) asked = null;
        if (i < stack.size()) {
            closing.destroy();
            return;
        }
        closing.pause();
        ActivityController<? extends Activity> below = topController();
        if (below != null) below.restart().resume();
        closing.stop().destroy();
    }

    void showTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        ActivityController<? extends Activity> top = topController();
        task.topActivity = top != null && !home ? top.get().getComponentName()
                : new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app is closed");
        return topController().get();
    }

    // ---- the screen

    void show() {
        ActivityController<? extends Activity> top = topController();
        System.out.println("activity: " + (top == null ? "-" : top.get().getClass().getSimpleName()));
        if (top != null && top.get() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top.get()).getSupportFragmentManager().getFragments())
                if (f.isVisible()) System.out.println("fragment: " + f.getClass().getSimpleName());
        }
        if (top != null) print(top.get().getWindow().getDecorView());
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = describe(v);
        if (line != null) System.out.println(line);
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int n = 0; list.getAdapter() != null && n < list.getAdapter().getCount(); n++) {
                List<String> texts = new ArrayList<>();
                collectTexts(row(list, n, false), texts);
                System.out.println(idName(v) + "[" + n + "]: " + String.join(" | ", texts));
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    String describe(View v) {
        String id = idName(v);
        String alpha = v.getAlpha() < 1 ? " (alpha " + v.getAlpha() + ")" : "";
        if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            return id + ": " + b.getText() + (b.isChecked() ? " [on]" : " [off]") + alpha;
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            String hint = e.length() == 0 && e.getHint() != null ? " [" + e.getHint() + "]" : "";
            return id + ": " + e.getText() + hint + alpha;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.length() == 0 && id.equals("-")) return null;
            return id + ": " + t.getText() + colour(t) + alpha;
        }
        if (v instanceof ImageView) return id + ": (image)" + alpha;
        return null;
    }

    // the colour, unless it is black, the plain colour of that kind of view or the app's colorText
    String colour(TextView t) {
        int c = t.getCurrentTextColor();
        int plain;
        try {
            plain = t.getClass().getConstructor(Context.class).newInstance(t.getContext()).getCurrentTextColor();
        } catch (ReflectiveOperationException e) {
            plain = new TextView(t.getContext()).getCurrentTextColor();
        }
        if (c == plain || c == ContextCompat.getColor(app, R.color.colorText) || (c & 0xFFFFFF) == 0) return "";
        return String.format(" #%06X", c & 0xFFFFFF);
    }

    void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    // row n of the list as laid out on a 1080x1920 screen (scrolled to it when asked)
    View row(ListView list, int n, boolean scroll) {
        layout(list);
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        if (row == null && scroll) {
            list.setSelection(n);
            layout(list);
            row = list.getChildAt(n - list.getFirstVisiblePosition());
        }
        return row != null ? row : list.getAdapter().getView(n, null, list);
    }

    void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    // the latest dialog still showing that belongs to the top activity (or to no activity)
    Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Activity top = stack.isEmpty() ? null : top();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top)) return d;
        }
        return null;
    }

    // a visible view with that id name (the app's or android's), in the open dialog first
    View findView(String name) {
        Resources res = app.getResources();
        int appId = res.getIdentifier(name, "id", app.getPackageName());
        int androidId = res.getIdentifier(name, "id", "android");
        Dialog dialog = openDialog();
        View v = dialog == null ? null : find(dialog.getWindow().getDecorView(), appId, androidId);
        if (v == null && !stack.isEmpty()) v = find(top().getWindow().getDecorView(), appId, androidId);
        if (v == null) System.out.println("no view " + name);
        return v;
    }

    View find(View v, int appId, int androidId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() != View.NO_ID && (v.getId() == appId || v.getId() == androidId)) return v;
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), appId, androidId);
                if (found != null) return found;
            }
        }
        return null;
    }

    String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "-";
        }
    }

    void printError(Throwable e) {
        System.out.println("error: " + e);
        while (e.getCause() != null && e.getCause() != e) e = e.getCause();
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("com.privero.tradelock")) {
                System.out.println("  at " + frame);
                break;
            }
        }
    }
}
