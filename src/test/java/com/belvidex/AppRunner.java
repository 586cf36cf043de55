package com.belvidex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the backend replacement and then the app the way Android does, with its settings pointing at it.
 * The app keeps its state in statics: a test starts it once; each test class runs in a JVM of its own.
 */
public final class AppRunner {
    static String backendUrl;

    static synchronized String startBackend() throws Exception {
        // One server per JVM; the shutdown hook stops it when the JVM exits.
        if (backendUrl == null) {
            Process backend = new ProcessBuilder("python3", "stubs/backend/server.py", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()));
            String line = out.readLine();
            // The first line the server prints must end with its host and port after the last
            // space.
            backendUrl = "http://" + line.substring(line.lastIndexOf(' ') + 1);
            // The server's output is read to the end so the pipe never fills and stalls it. As a
            // daemon, the thread does not keep the JVM alive.
            Thread drain = new Thread(() -> out.lines().forEach(l -> {}));
            drain.setDaemon(true);
            drain.start();
        }
        return backendUrl;
    }

    /** Stores what an earlier run of the app left in its NSUserDefaults, such as the signed-in driver's "dc" and "pin". */
    public static void stored(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("NSUserDefaults", 0).edit().putString(key, value).commit();
    }

    /** Starts MainActivity with the given intent (null: the launcher's) and runs it until the UIKit window is up. */
    public static MainActivity start(Intent intent) throws Exception {
        ShadowLog.stream = System.out;
        String url = startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // Written before the activity is built, so the app's first requests already go to the stub
        // server.
        app.getSharedPreferences("NSUserDefaults", 0).edit().putString("baseUrl", url + "/api")
                .putString("mapsGatewayUrl", url).putString("toiletMapUrl", url).commit();
        // Granted up front so no permission prompt interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        // Android installs the manifest's providers (Picasso takes its context from its own); Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (intent == null) intent = new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the UIKit window and a first controller; on timeout it returns anyway.
        runUntil(() -> AppDelegate.instance().window != null && top() != null, 20000);
        return activity;
    }

    /** Gives the device a GPS fix, as Android's LocationManager would. */
    public static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        // A 10 m accuracy, stamped with the current wall and elapsed clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper in step with real time, so that background work and delayed performs both go on. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    public static boolean runUntil(BooleanSupplier done, long ms) {
        // Each step advances the looper clock by 50 ms, then sleeps 20 ms so background threads
        // can post their results. A limit that is not a multiple of 50 rounds up: 120 ms gives 3
        // steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        // One last check after the limit; an interrupt ends the wait with false.
        return done.getAsBoolean();
    }

    /** Types into a text field and taps a button, as a user does. */
    public static void type(UITextField field, String text) {
        ((EditText) field.getWidget()).setText(text);
    }

    public static void tap(UIView view) {
        view.getWidget().performClick();
        // Lets the click handler and the work it posts run.
        run(200);
    }

    /** Taps the shown control laid over (or being) the text, as a user taps a tile, a menu row, a bar or alert button. */
    public static void tapText(String text) {
        // A showing dialog is searched instead of the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = findText((dialog != null && dialog.isShowing() ? dialog.getWindow()
                : com.obbebex.foundation.AndroidContext.activity().getWindow()).getDecorView(), text);
        if (label == null) throw new AssertionError("no " + text + " shown");
        ViewGroup parent = (ViewGroup) label.getParent();
        View button = label.hasOnClickListeners() ? label : null;
        int x = (label.getLeft() + label.getRight()) / 2, y = (label.getTop() + label.getBottom()) / 2;
        // Later children draw on top, so siblings are tried from last to first. Only the label's
        // siblings are searched, in the parent's coordinates, where the label's centre lies.
        for (int i = parent.getChildCount() - 1; i >= 0 && button == null; i--) {
            View b = parent.getChildAt(i);
            if (b.hasOnClickListeners() && b.isShown() && b.getLeft() <= x && x < b.getRight() && b.getTop() <= y && y < b.getBottom()) button = b;
        }
        if (button == null) throw new AssertionError("no button over " + text);
        button.performClick();
        run(200);
    }

    static TextView findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Signs in on the sign-in screen and runs until the main menu shows. */
    public static boolean signIn(String dc, String pin) {
        // Only valid while the sign-in screen is on top.
        SignInViewController signIn = (SignInViewController) top();
        type(signIn.dcNumberText, dc);
        type(signIn.pinNumberText, pin);
        tap(signIn.signInButton);
        return runUntil(() -> AppDelegate.instance().getMainMenuNavViewController() != null
                && menuTop() instanceof MainMenu, 15000);
    }

    /** The texts of the dialog shown last, or an empty list. */
    public static List<String> alertTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new, empty list when no dialog is showing.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** The controller on top of the window's navigation controller; null while the storyboard's is still empty. */
    public static UIViewController top() {
        return ((UINavigationController) AppDelegate.instance().window.rootViewController()).getCurrentViewController();
    }

    /** The controller on top of the main menu's navigation controller. */
    public static UIViewController menuTop() {
        return AppDelegate.instance().getMainMenuNavViewController().getCurrentViewController();
    }

    /** The texts of the views that are shown. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        // Depth first in child order; empty texts are left out and repeated ones kept.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Draws the window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file must have a parent directory; it is created if missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
