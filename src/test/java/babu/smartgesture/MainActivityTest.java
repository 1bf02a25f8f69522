/*
 * Robolectric tests that drive MainActivity as a user would and check its effects on preferences,
 * started activities and services, toasts, dialogs, the torch and the wake lock. Each test first
 * fakes the phone (installed packages through the shadow package manager, saved settings written
 * through prefs(), call state or cameras), then calls launch(), which fills controller and
 * activity for the helpers. A screen-off broadcast switches the activity into gesture mode, where
 * the overlay exists and draw() or doubleTap() feed it touches; a second one switches back.
 * Helpers that use activity need launch() first, and those that use the overlay need screenOff()
 * too.
 */
package babu.smartgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Entry i here and in KEYS belong together: the spinner SPINNERS[i] stores its choice under
     * preference key KEYS[i], in the same order as the fields sixGestureApp through zGestureApp
     * that firstLaunchBindsTheDefaultApps compares.
     */
    static final int[] SPINNERS = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner5,
            R.id.spinner6, R.id.spinner7, R.id.spinner8, R.id.spinner9, R.id.spinner10};
    static final String[] KEYS = {"6", "b", "e", "q", "O", "S", "V", "7", "Z"};
    // Drawn by hand, so never exactly the stored templates.
    static final float[][] Z = {{40, 40}, {240, 50}, {50, 240}, {240, 230}};
    /**
     * Down the left side, then right along the bottom.
     */
    static final float[][] L = {{50, 40}, {40, 300}, {240, 290}};
    /**
     * A zigzag of nearly flat back-and-forth strokes, which scribbleLaunchesNothing expects to
     * match no letter.
     */
    static final float[][] SCRIBBLE = {{40, 40}, {250, 50}, {30, 60}, {240, 70}, {40, 80}, {250, 90}, {30, 100}};
    Application app;
    PackageManager packageManager;
    /**
     * controller and activity are set by launch(); a second launch() replaces both, so tests that
     * restart finish the old activity through controller first.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packageManager = app.getPackageManager();
        // phoneRinging is static, so it outlives each activity and test; without this reset a
        // ringing state from screenOffDuringACallKeepsTheSettingsScreen could carry into later
        // tests.
        MainActivity.phoneRinging = false;
    }

    /** Installs an app, with a launcher entry when launchable, as a phone has it. */
    void install(String label, String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This label is what the package manager reports and what the spinners list for the
        // package.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(packageManager).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // A MAIN/LAUNCHER filter is what getLaunchIntentForPackage looks for; a package
            // installed without it has no launch intent, which
            // letterBoundToAnAppThatCannotOpenWarnsAndShowsSettings relies on.
            shadowOf(packageManager).addIntentFilterForActivity(main, filter);
        }
    }

    SharedPreferences prefs() {
        // Same file the activity uses, so values written before launch() act as saved settings and
        // values read afterwards show what it stored.
        return app.getSharedPreferences(MainActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher entry, as the home screen does. */
    MainActivity launch() {
        return launch(packageManager.getLaunchIntentForPackage("babu.smartgesture"));
    }

    MainActivity launch(Intent intent) {
        // setup() runs create, start and resume and makes the window visible; idle() then runs
        // work the activity posted while starting.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by 50 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper, and the real time that Glide and the launch timer take, until done. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, about 3 s of real sleep and 15 s of looper time; it returns quietly
        // on timeout, so the caller's assertion reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** A press with the finger, so that the view is pressed when it is clicked. */
    static void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre, sent to the root so the touch is hit-tested
        // down to the view as a real finger would be.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Released 50 ms later at the same point, well under the long-press timeout, so it counts
        // as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void screenOff() {
        // Reaches receivers registered at runtime; screenOffTogglesGestureMode shows the activity
        // registers one and drops it on destroy.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    View overlay() {
        // Null outside gesture mode, so draw() and doubleTap() fail unless screenOff() came first.
        return activity.findViewById(R.id.overlay);
    }

    /** Draws one stroke through the corners, as a finger on the gesture pad. */
    void draw(float[][] corners) {
        // Touches go straight to the overlay, so the corners are in its own coordinates.
        long down = SystemClock.uptimeMillis(), t = down;
        overlay().dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        for (int c = 1; c < corners.length; c++) {
            for (int i = 1; i <= 10; i++) {
                // Each segment is split into ten moves 10 ms apart; from (40,40) to (240,50) the
                // first move is at (60,41) and the tenth at (240,50), and Z's three segments give
                // 30 moves with the up 310 ms after the down.
                float x = corners[c - 1][0] + (corners[c][0] - corners[c - 1][0]) * i / 10;
                float y = corners[c - 1][1] + (corners[c][1] - corners[c - 1][1]) * i / 10;
                overlay().dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        float[] last = corners[corners.length - 1];
        overlay().dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
        // One second of looper time lets recognition and the action it triggers run; work that
        // needs real time is awaited with runUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void doubleTap() {
        long t = SystemClock.uptimeMillis();
        // Two taps at (100,100) 100 ms apart, each held 50 ms, so the second down comes 50 ms
        // after the first up.
        for (long at : new long[] {t, t + 100}) {
            overlay().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            overlay().dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        idle();
    }

    void pressBack() {
        // Both halves are sent, since the default back handling starts tracking on the down event
        // and acts on the up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    Intent nextStarted() {
        // Takes the intent off the queue, so each call returns the next one, and null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsScreenListsInstalledAppsSorted() {
        // Calculator has no launcher entry yet is listed, so the spinners show installed packages,
        // not only launchable ones.
        install("YouTube", "com.example.tube", true);
        install("Calculator", "com.example.calc", false);
        launch();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.toggleButton1) instanceof ToggleButton);
        assertTrue(activity.findViewById(R.id.toggleButton2) instanceof ToggleButton);
        assertTrue(activity.findViewById(R.id.button2).isShown());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        for (int id : SPINNERS) {
            Adapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
            List<Object> labels = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                labels.add(adapter.getItem(i));
            }
            // The order is by character code: uppercase C and Y come before lowercase b, so the
            // app itself, listed under its package name, is last.
            assertEquals(Arrays.asList("Calculator", "YouTube", "babu.smartgesture"), labels);
        }
    }

    @Test
    public void firstLaunchBindsTheDefaultApps() {
        // The labels the activity picks when nothing is saved, at the same index as SPINNERS; each
        // is installed so it can be found in the lists.
        String[] defaults = {"Calculator", "YouTube", "Camera", "Music", "Facebook", "SHAREit", "Video", "WhatsApp", "Maps"};
        for (String label : defaults) {
            install(label, "com.example." + label.toLowerCase(), true);
        }
        launch();

        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(defaults[i], ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItem());
        }
        assertEquals(Arrays.asList(defaults), Arrays.asList(activity.sixGestureApp, activity.bGestureApp,
                activity.eGestureApp, activity.qGestureApp, activity.oGestureApp, activity.sGestureApp,
                activity.vGestureApp, activity.sevenGestureApp, activity.zGestureApp));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedAppIsSavedUnderTheGestureKeyAndShownAfterRestart() {
        install("Maps", "com.example.maps", true);
        install("Notes", "com.example.notes", true);
        launch();
        for (int i = 0; i < SPINNERS.length; i++) {
            Spinner spinner = activity.findViewById(SPINNERS[i]);
            // Selecting by position fires the spinner's listener once the looper runs, which saves
            // the label under that spinner's key.
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Notes"));
            idle();
            assertEquals(KEYS[i], "Notes", prefs().getString(KEYS[i], null));
        }
        assertEquals("Notes", activity.zGestureApp);

        // A full teardown and a fresh launch show the choices come back from preferences, not from
        // the old activity.
        controller.pause().stop().destroy();
        launch();
        for (int id : SPINNERS) {
            assertEquals("Notes", ((Spinner) activity.findViewById(id)).getSelectedItem());
        }
    }

    @Test
    public void runInBackgroundToggleSavesAndStartsOrStopsTheService() {
        launch();
        // Run in Background is on by default, so launching starts GestureService at once.
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ToggleButton toggle = activity.findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());

        press(toggle);
        // -1 stands for a missing key; the setting is stored as 0 or 1.
        assertEquals(0, prefs().getInt("Run in Background", -1));
        assertEquals("Disabled Run in Background", ShadowToast.getTextOfLatestToast());
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Drops any other starts left queued, so the next check sees only the start the second
        // press causes.
        shadowOf(app).clearStartedServices();
        press(toggle);
        assertEquals(1, prefs().getInt("Run in Background", -1));
        assertEquals("Enabled Run in Background", ShadowToast.getTextOfLatestToast());
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void doubleTapToggleSavesTheSetting() {
        launch();
        ToggleButton toggle = activity.findViewById(R.id.toggleButton2);

        press(toggle);
        assertEquals(0, prefs().getInt("Enable Double tap", -1));
        assertEquals("Disabled Double tap", ShadowToast.getTextOfLatestToast());

        press(toggle);
        assertEquals(1, prefs().getInt("Enable Double tap", -1));
        assertEquals("Enabled Double tap", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyButtonOpensThePolicyAddress() {
        launch();
        activity.findViewById(R.id.button2).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://app-info.example"), view.getData());
    }

    @Test
    public void screenOffTogglesGestureMode() {
        launch();
        screenOff();
        // The first screen-off enters gesture mode: the overlay appears, the action bar hides, a
        // wake lock is held and the activity brings its own task to the front.
        assertNotNull(overlay());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent front = nextStarted();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
        assertTrue(activity.wasScreenOn);

        // A second screen-off leaves it: the settings layout is back and the wake lock is
        // released.
        screenOff();
        assertNull(overlay());
        assertNotNull(activity.findViewById(R.id.spinner1));
        assertFalse(activity.wasScreenOn);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        controller.pause().stop().destroy();
        // Destroying the activity unregisters its screen-off receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void drawnLetterLaunchesTheBoundApp() throws Exception {
        install("Maps", "com.example.maps", true);
        launch();
        screenOff();
        // Discards the bring-to-front intent from screenOff(), so the next started activity is the
        // app the letter launches.
        nextStarted();
        draw(Z);
        // The launch waits on work that runs in real time, so the test polls; peek leaves the
        // intent in place for the check below.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        ImageView gif = activity.findViewById(R.id.viewGif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertNotNull(gif.getDrawable());
        // Maps is the default for key Z, the last of the defaults in
        // firstLaunchBindsTheDefaultApps.
        assertEquals("com.example.maps", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void letterBoundToAnAppThatCannotOpenWarnsAndShowsSettings() throws Exception {
        install("Helper", "com.example.helper", false);
        // Z is bound through saved preferences to a package with no launch intent, so opening it
        // fails.
        prefs().edit().putString("Z", "Helper").commit();
        launch();
        screenOff();
        nextStarted();
        draw(Z);
        String warning = "Cannot open App, Please Select another one for this gesture.";
        runUntil(() -> warning.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.spinner1));
        // Nothing was started after the bring-to-front intent taken by the earlier nextStarted().
        assertNull(nextStarted());
    }

    @Test
    public void scribbleLaunchesNothing() throws Exception {
        install("Maps", "com.example.maps", true);
        // Every key points to Maps, so any recognized letter would start it.
        for (String key : KEYS) {
            prefs().edit().putString(key, "Maps").commit();
        }
        launch();
        screenOff();
        nextStarted();
        draw(SCRIBBLE);
        // Nothing is expected, so this waits out all 300 rounds before the check.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(nextStarted());
    }

    @Test
    public void letterLTogglesTheTorch() throws Exception {
        // A flash feature and one camera with id "0" let the L gesture switch the torch through
        // CameraManager.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        launch();
        screenOff();
        draw(L);
        // No wait is needed: the torch changes within draw()'s one second of looper time.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        draw(L);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void torchWithoutFlashShowsOopsAndOkCloses() {
        // Without a flash, L shows a dialog whose OK button finishes the activity.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch();
        screenOff();
        draw(L);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops!", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doubleTapLeavesGestureModeOnlyWhenEnabled() {
        launch();
        screenOff();
        // Double tap is on by default, so it leaves gesture mode and sends the task back.
        doubleTap();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals("Double Tap", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.wasScreenOn);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void doubleTapDoesNothingWhenDisabled() {
        // 0 turns double tap off before launch, so the taps then change nothing.
        prefs().edit().putInt("Enable Double tap", 0).commit();
        launch();
        screenOff();
        doubleTap();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.wasScreenOn);
    }

    @Test
    public void screenOffDuringACallKeepsTheSettingsScreen() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone ringing, screen-off sets phoneRinging and stays on the settings screen
        // instead of entering gesture mode.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        launch();
        screenOff();
        assertTrue(MainActivity.phoneRinging);
        assertFalse(activity.wasScreenOn);
        assertNotNull(activity.findViewById(R.id.spinner1));
    }

    @Test
    public void backIsSwallowedInGestureModeAndHomeLeavesIt() {
        launch();
        screenOff();
        // Back is ignored in gesture mode: the task stays in front and the mode stays on.
        pressBack();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(activity.wasScreenOn);

        // userLeaving stands for pressing Home: it leaves gesture mode, releases the wake lock and
        // moves the task back.
        controller.userLeaving();
        assertFalse(activity.wasScreenOn);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backOnSettingsSendsTheTaskBack() {
        launch();
        // On the settings screen, back moves the task back instead of finishing the activity.
        pressBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void closedSystemDialogsRedrawTheSettingsScreen() {
        launch();
        screenOff();
        // Closing system dialogs while in gesture mode puts the settings screen and action bar
        // back.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertNotNull(activity.findViewById(R.id.spinner1));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void bootStartsTheAppInTheBackground() {
        // Reaches the BootReceiver declared in the manifest, whose start request is recorded on
        // the application.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertTrue(start.getBooleanExtra("onboot", false));
        // Launching with that intent carries the onboot extra, so the activity moves its task back
        // at once.
        launch(start);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
