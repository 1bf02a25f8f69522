/*
 * Runs a gesture launcher with two screens: a settings screen that binds drawn gestures to
 * installed apps by their labels, and a full-screen gesture pad shown over the lock screen after
 * the display turns off. drawui builds the settings screen. It fills every binding spinner from
 * one sorted list of app labels and restores the saved bindings from the "Config" preferences, and
 * onItemSelected writes changes back. On screen-off, mReceiver swaps in the overlay layout, takes
 * the wake lock, brings this activity forward and sets wasScreenOn. Double tap, onUserLeaveHint
 * and the next screen-off clear that flag again. myGestureHandler matches each stroke against the
 * raw gesture library, plays an animation and, a second later, starts the app whose label equals
 * the stored binding, or toggles the flashlight for L.
 */
package babu.smartgesture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnItemSelectedListener so that all nine binding spinners built in drawui report to
 * one onItemSelected, which tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Name of the private preferences file that holds both toggle values and the gesture-to-label
     * bindings. The binding keys are gesture letters, and the toggle keys are the button captions.
     */
    public static final String MY_PREFS_NAME = "Config";
    /**
     * Installed applications, fetched again on each recognized gesture. The list is kept in a
     * field because the delayed launch runnables read it about a second later when they search for
     * a label match.
     */
    List<ApplicationInfo> apps;
    /**
     * Static, so every instance shares it. MyPhoneStateListener sets it true on ringing or
     * off-hook and false on idle. While it is true, a screen-off takes the exit branch of
     * mReceiver instead of entering gesture mode.
     */
    public static Boolean phoneRinging = false;
    /**
     * Named gesture templates from the raw resource, loaded once in onCreate. onGesturePerformed
     * matches each finished stroke against this library and dispatches on the name of the best
     * entry.
     */
    private GestureLibrary gLib;
    /**
     * Created with screen-off as its first action. As a field initializer it exists before
     * onCreate, which adds two more actions to this same filter before registering mReceiver with
     * it.
     */
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    /**
     * True while gesture mode is active. The screen-off receiver sets it, and double tap,
     * onUserLeaveHint and the next screen-off clear it. While it is true, onResume leaves the
     * overlay in place instead of rebuilding the settings screen, and onKeyDown swallows the back
     * key.
     */
    public boolean wasScreenOn = false;
    private LinearLayout playArea;
    /**
     * Dim-screen wake lock, built once in onCreate. It is acquired when gesture mode starts and
     * released on the exit paths, so the pad stays lit while the screen would otherwise be off.
     */
    PowerManager.WakeLock screenLock;
    TelephonyManager telephony;
    /**
     * A single listener instance, reused for every call-state registration that the screen-off
     * receiver makes.
     */
    final PhoneStateListener phoneStateListener = new MyPhoneStateListener();
    /**
     * Rebuilt on each screen-off around a new GestureDoubleTap. The overlay's touch listener feeds
     * it, so double taps are seen alongside the drawn strokes.
     */
    GestureDetector gestureDetector;
    /**
     * Looked up again before each use, because setContentView swaps the whole layout and earlier
     * references would point at views that are no longer shown.
     */
    ImageView imageView;
    /**
     * These gesture fields hold app labels, not package names. drawui fills them from preferences
     * or fixed defaults, onItemSelected overwrites them, and the launch runnables compare them
     * with the labels of the installed apps.
     */
    String sixGestureApp;
    String bGestureApp;
    String eGestureApp;
    String lGestureApp;
    String zGestureApp;
    String oGestureApp;
    String qGestureApp;
    String vGestureApp;
    String sGestureApp;
    String sevenGestureApp;
    /**
     * The settings scroll view. Any scroll change shows the interstitial once it has loaded.
     */
    ScrollView scroller;
    /**
     * Replaced with a fresh instance on every drawui call. It is shown on scroll, on a spinner
     * choice, on an upward swipe and on the back key, each time only if isLoaded reports true.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Mirror of the "Run in Background" preference, holding 1 or 0. drawui and onBtnClicked keep
     * it in step with the stored value whenever they start or stop GestureService.
     */
    int runInBackground;
    /**
     * Mirror of the "Enable Double tap" preference, which defaults to 1. GestureDoubleTap reads it
     * at every double tap, so a toggle change takes effect without re-entering gesture mode.
     */
    int doubleTapEnabled;
    ToggleButton toggleButton1;
    ToggleButton toggleButton2;
    Button policyButton;
    /**
     * Y coordinates of the last activity-level touch down and touch up. onTouchEvent compares the
     * two to detect an upward swipe.
     */
    private float mTouchPosition;
    private float mReleasePosition;
    private Spinner spinner4;
    /**
     * Set in onGesturePerformed and read about a second later by the launch runnables, which use
     * it to fetch app labels and launch intents.
     */
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity appear above the keyguard, wake the display, keep it
        // on and cover the status bar. The screen-off receiver depends on them when it brings this
        // activity forward over a locked, dark screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        playArea = findViewById(R.id.playArea);
        // Builds the settings screen and restores the bindings. With the run-in-background
        // preference at its default of 1, this call also starts GestureService.
        drawui();
        // ACQUIRE_CAUSES_WAKEUP turns the display on at acquire, so entering gesture mode right
        // after a screen-off lights the screen again. ON_AFTER_RELEASE keeps the screen lit
        // briefly after release. The lock is created here once and acquired again on each
        // screen-off.
        screenLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock
                ( PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK,
                        "sm:Wakelock");
        // No stroke can be recognized without the library, so a failed load finishes the activity.
        gLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
        if (!gLib.load()) {
            finish();
        }

        try {
            // mReceiver hears screen-off, close-system-dialogs and phone-state broadcasts for the
            // whole life of the activity, and onDestroy unregisters it. Only the first two actions
            // have a branch in onReceive.
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
            Intent i=this.getIntent();
            // A launch that carries onboot=true sends the task straight to the background. The
            // receiver is then registered without the settings screen staying in view.
            boolean boot=i.getBooleanExtra("onboot", false);
            if (boot){
                moveTaskToBack(true);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Error dialog for a device without a camera flash. Its OK button finishes the whole activity,
     * not just the dialog. torch calls it only on the API 23 and later path.
     */
    public void showNoFlashError() {
        AlertDialog alert = new AlertDialog.Builder(MainActivity.this).create();
        alert.setTitle("Oops!");
        alert.setMessage("Flash not available in this device...");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        alert.show();
    }
 /**
  * The torch state as this activity tracks it. It flips only after the camera call succeeds, so a
  * failed toggle leaves it unchanged and the next L gesture tries the same direction again.
  */
 Boolean torchon = false;
 /**
  * The legacy camera that holds the torch on below API 23, released when the torch goes off.
  */
 Camera camera;
    /**
     * Toggles the flashlight and records the state in torchon. From API 23 it uses
     * CameraManager.setTorchMode on the first camera id. Earlier releases open the legacy Camera
     * and set the torch flash mode, then turn it off and release the camera.
     */
    public void torch() {
        // The outer try catches anything the inner handlers miss, such as an empty camera id list,
        // and toasts the exception message through the base context.
        try{
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               // On API 23 and later, the flash feature is checked first and a device without one
               // gets the error dialog. The legacy branch has no such check and relies on its own
               // catch instead.
               if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
               {
                   showNoFlashError();
                   return;
               }
 CameraManager mCameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
 // Index 0 takes the first camera id the system lists. With no cameras, the indexing throws and
 // the outer catch reports it.
 String mCameraId = mCameraManager.getCameraIdList()[0];
       try {
           if (!torchon) {
               // setTorchMode works on the camera id alone, so no Camera object or preview is kept
               // on this path.
               mCameraManager.setTorchMode(mCameraId, true);
               torchon = true;
           } else {
               mCameraManager.setTorchMode(mCameraId, false);
               torchon = false;
           }
       } catch (CameraAccessException e){
           Toast.makeText(this.getApplicationContext(), "Unable to access the Flashlight", Toast.LENGTH_SHORT).show();
       }
   } else{
       try {
           if (!torchon) {
               // The opened camera stays in the field because the off branch needs the same
               // instance to reset the flash mode and release it.
               camera = Camera.open();
               Camera.Parameters p=camera.getParameters();
               p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
               camera.setParameters(p);
               // Preview starts only after the torch mode is set. The off branch stops the preview
               // and releases the camera, which frees it for other apps.
               camera.startPreview();
               torchon = true;
           } else {
               Camera.Parameters p=camera.getParameters();
               p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
               camera.setParameters(p);
               camera.stopPreview();
               camera.release();
               torchon = false;
           }

       } catch (Exception ex) {
           // If a toast with the application context also fails, the fallback toasts the cause's
           // message through the base context.
           try {
               Toast.makeText(this.getApplicationContext(), "Unable to access the Flashlight", Toast.LENGTH_SHORT).show();
           } catch (Exception e){
               Toast.makeText(this.getBaseContext(), e.getCause().getMessage(), Toast.LENGTH_SHORT).show();
           }
       }
   }
   } catch (Exception c){
                Toast.makeText(this.getBaseContext(), c.getMessage(), Toast.LENGTH_SHORT).show();
            }
    }
    // Shows the gesture animation, then launches the app bound to the recognized gesture.
    class myGestureHandler implements GestureOverlayView.OnGesturePerformedListener {

        @Override
        public void onGesturePerformed
                (GestureOverlayView gestureOverlayView, Gesture gesture) {
            try {
            ArrayList<Prediction> predictions = gLib.recognize(gesture);
            // The GIF view becomes visible before the score test, so even a stroke that is
            // rejected below reveals it.
            imageView = findViewById(R.id.viewGif);
            imageView.setVisibility(View.VISIBLE);

            // Only the best prediction counts, and only above a score of 1.0. For example, a best
            // match of "S" at 2.3 takes the S branch, while a best match at 0.7 does nothing
            // further.
            if (predictions.size() > 0 && predictions.get(0).score > 1.0) {

                String foundResult = predictions.get(0).name;
                packageManager = getPackageManager();
                // Apps are listed now and kept in fields, so the runnable that fires a second
                // later searches this list rather than fetching its own.
                apps = packageManager.getInstalledApplications(0);
                // Each branch maps several template names to one binding: "o", "O" and "0" all use
                // oGestureApp. A name that no branch lists leads to no launch and no message.
                if ("o".equals(foundResult)
                        || "O".equals(foundResult)
                        || "0".equals(foundResult)) {

                    // Glide decodes the GIF into imageView, and onResourceReady fires once the
                    // resource is ready. Returning false from either callback lets Glide still
                    // update the target itself, so the animation appears.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.o)
                            .listener(
                                            new RequestListener<GifDrawable>() {
                                                @Override
                                                public boolean
                                                onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                              boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GifDrawable resource, Object model,
                                                                               Target<GifDrawable> target,
                                                                               DataSource dataSource,
                                                                               boolean isFirstResource) {
                                                    // java.util.Timer runs the task on its own thread
                                                    // after 1000 ms, which lets the animation play for
                                                    // about a second. The launch work is then posted
                                                    // back to the UI thread with runOnUiThread, where
                                                    // the toast and drawui in the catch also run.
                                                    new java.util.Timer().schedule(
                                                            new java.util.TimerTask() {
                                                                @Override
                                                                public void run() {
                                                                    MainActivity.this.runOnUiThread(
                                                                            new Runnable() {
                                                                                public void run() {
                                                                                    try {
                                                                                        // Takes the first installed app whose label equals
                                                                                        // oGestureApp exactly. With no match, the loop ends
                                                                                        // silently. If two apps share the label, the one
                                                                                        // earlier in the list opens.
                                                                                        for (ApplicationInfo info: apps) {

                                                                                            if (((String) packageManager.getApplicationLabel(info)).equals(oGestureApp)) {
                                                                                                String p = info.packageName;
                                                                                                // The launch intent is looked up by the package name
                                                                                                // of the matched app, because the binding itself
                                                                                                // stores only the label.
                                                                                                Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                                startActivity(startApp);
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    catch(Exception e){
                                                                                        // Any exception while starting the app lands here.
                                                                                        // The user is asked to pick another app, and drawui
                                                                                        // replaces the overlay with the settings screen so a
                                                                                        // new binding can be chosen.
                                                                                        Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                        drawui();

                                                                                    }
                                                                                }
                                                                            });
                                                                }
                                                            }, 1000);

                                                    return false;
                                                }
                                            })
                            .into(imageView);
                } else if ("C".equals(foundResult) || "c".equals(foundResult)||"e".equals(foundResult)||"E".equals(foundResult)){
                    // C, c, e and E all count as the e gesture. They launch eGestureApp through
                    // the same delayed label search as the O branch.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.e)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {

                                                                                    // The label comparison is exact and case-sensitive,
                                                                                    // so it must match the label getApplicationLabel
                                                                                    // returns at launch time. A label that changed since
                                                                                    // it was saved finds nothing.
                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(eGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);

                }else if ("q".equals(foundResult) || "Q".equals( foundResult)){
                    // q and Q launch qGestureApp through the same one-second delayed search.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.q)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {

                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(qGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);
                } else if ("L".equals(foundResult)) {
                    // L is the only branch that launches no app. Its runnable just clears and
                    // hides the animation view after a second, and the torch toggles right after
                    // this load request.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.l)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {


                                                                                // Looked up again on the UI thread. Clearing the
                                                                                // drawable as well as hiding the view leaves it
                                                                                // empty until the next gesture loads a new
                                                                                // animation.
                                                                                imageView = findViewById(R.id.viewGif);
                                                                                imageView.setImageDrawable(null);

                                                                                imageView.setVisibility(View.GONE);
                                                                            }
                                                                            catch(Exception e){
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);
                    // torch runs immediately after the load request, without waiting for the
                    // animation. Each recognized L flips the flashlight once, on or off according
                    // to torchon.
                    torch();
                } else if ("I".equals(foundResult) || "Z".equals(foundResult)
                        || "z".equals(foundResult) || "2".equals(foundResult) || "N".equals(foundResult)){
                    // I, Z, z, 2 and N all share zGestureApp, with the same flow as the O branch.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.z)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {


                                                                                // The same first-match label search as the other
                                                                                // launching branches, here against zGestureApp.
                                                                                for (ApplicationInfo info: apps) {

                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(zGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);
                } else if ("b".equals(foundResult) || "B".equals(foundResult)){
                    // b and B launch bGestureApp after the one-second delay.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.b)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {
                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(bGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);
                } else if ("6".equals(foundResult)){
                    // Only the exact name "6" reaches sixGestureApp.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.six)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {

                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(sixGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);

                } else if ("v".equals(foundResult) || "V".equals(foundResult)){
                    // v and V launch vGestureApp.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.v)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {

                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(vGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);

                } else if ("s".equals(foundResult) || "S".equals(foundResult)){

                    // s and S launch sGestureApp.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.s)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {

                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(sGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);

                } else if ("7".equals( foundResult) || "Y".equals(  foundResult) || "y".equals(foundResult)){

                    // 7, Y and y launch sevenGestureApp. This is the last branch, so any other
                    // accepted name ends here with only the GIF view shown.
                    Glide.with(MainActivity.this)
                            .asGif()
                            .load(R.drawable.seven)
                            .listener(
                                    new RequestListener<GifDrawable>() {
                                        @Override
                                        public boolean
                                        onLoadFailed (@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                                      boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                                       Target<GifDrawable> target,
                                                                       DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            new java.util.Timer().schedule(
                                                    new java.util.TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            MainActivity.this.runOnUiThread(
                                                                    new Runnable() {
                                                                        public void run() {
                                                                            try {
                                                                                for (ApplicationInfo info: apps) {
                                                                                    if (((String) packageManager.getApplicationLabel(info)).equals(sevenGestureApp)) {
                                                                                        String p = info.packageName;
                                                                                        Intent startApp = getPackageManager().getLaunchIntentForPackage(p);
                                                                                        startActivity(startApp);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            catch(Exception e){
                                                                                Toast.makeText(getApplicationContext(), "Cannot open App, Please Select another one for this gesture.", Toast.LENGTH_LONG).show();
                                                                                drawui();

                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }, 1000);

                                            return false;
                                        }
                                    })
                            .into(imageView);
                    }
            }
        } catch (Exception e) {

            }

        }
    }


    /**
     * Click handler for both toggle buttons, told apart by view id. Each branch writes its
     * preference and updates the mirror field, and toggle 1 also starts or stops GestureService. A
     * view that is not a ToggleButton throws on the cast, and the empty catch leaves everything
     * unchanged.
     */
    public void onBtnClicked(View v) {
        try {
            boolean checked = ((ToggleButton) v).isChecked();

            switch (v.getId()) {
                case R.id.toggleButton1:
                    // Check if toggled on/off.
                    if (checked) {
                        // Work happens only when the view reports itself pressed. Otherwise the
                        // button flips visually while the preference, the field and the service
                        // stay as they were.
                        if (v.isPressed()) {
                            Toast.makeText(getApplicationContext(), "Enabled Run in Background", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putInt("Run in Background", 1);
                            editor.apply();
                            runInBackground = 1;
                            // Starting a service that is already running only delivers another
                            // start command to it, so repeated enabling does no harm.
                            Intent intent = new Intent(this, GestureService.class);
                            startService(intent);
                        }
                    } else {
                        if (v.isPressed()) {
                            Toast.makeText(getApplicationContext(), "Disabled Run in Background", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putInt("Run in Background", 0);
                            editor.apply();
                            runInBackground = 0;
                            Intent intent = new Intent(this, GestureService.class);
                            // Stopping also matters for the next drawui call. With the stored 0,
                            // drawui no longer starts the service on its own.
                            stopService(intent);
                        }
                    }
                    break;

                case R.id.toggleButton2:
                    if (checked) {
                        if (v.isPressed()) {
                            Toast.makeText(getApplicationContext(), "Enabled Double tap", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putInt("Enable Double tap", 1);
                            // No service or listener changes here. GestureDoubleTap reads the
                            // field at the next double tap.
                            doubleTapEnabled = 1;
                            editor.apply();
                        }
                    } else {
                        if (v.isPressed()) {
                            Toast.makeText(getApplicationContext(), "Disabled Double tap", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                            editor.putInt("Enable Double tap", 0);
                            doubleTapEnabled = 0;
                            editor.apply();
                        }
                    }
                    break;
            }

        } catch (Exception e) {
        }
    }
    /**
     * Rebuilds the settings screen from scratch: layout, ads, toggle states, the nine spinners and
     * their bindings. onCreate, onResume, the receiver and failed launches call it. One try wraps
     * the whole body, so an exception at any step silently skips every step after it, including
     * attaching the spinner listeners.
     */
    public void drawui(){
        try {
            // Replacing the content view discards the overlay and any earlier settings views, so
            // every lookup and listener below is redone on each call. The action bar, which the
            // receiver hides, is shown again.
            setContentView(R.layout.activity_main);
            getSupportActionBar().show();
            MobileAds.initialize(getApplicationContext(),
                    "ca-app-pub-0000000000000000~0000000000");
            // A new interstitial is created on each call, and the previous instance is dropped.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            // The interstitial uses interstitialRequest and the banner uses adRequest. Both are
            // field initializers, so they already exist when onCreate calls this method.
            mInterstitialAd.loadAd(interstitialRequest);
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
            mInterstitialAd.loadAd(interstitialRequest);
            imageView = findViewById(R.id.viewGif);
            scroller = findViewById(R.id.scroll);
            toggleButton1 = findViewById(R.id.toggleButton1);
            toggleButton2 = findViewById(R.id.toggleButton2);
            policyButton = findViewById(R.id.button2);
            // Opens the policy page in a browser. If no activity can handle the intent, the
            // exception is caught and ignored.
            policyButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-info.example"));
                        startActivity(browserIntent);
                    } catch (Exception e){

                    }

                }
            });
            scroller.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {
                                // Fires on every scroll change, so the interstitial shows as soon
                                // as it has loaded and the user scrolls.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();

                                }


                        }
                    });

            SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            int run = prefs.getInt("Run in Background", 1); //1 is to start toggle on.
            // Only the checked state is set here. A stored 0 leaves the toggle as the layout
            // declares it and leaves a running service alone.
            if(run == 1){
                toggleButton1.setChecked(true);
                Intent intent = new Intent(this, GestureService.class);
                startService(intent);
            }
            runInBackground = run;
            int tap = prefs.getInt("Enable Double tap", 1); //1 is to start toggle on.

            // As with the first toggle, a stored 0 leaves the layout's default state.
            if(tap == 1){
                toggleButton2.setChecked(true);
            }
            doubleTapEnabled = tap;
             // Nine spinners, with ids 1 to 3 and 5 to 10. In order they bind gestures 6, b, e, q,
             // O, S, V, 7 and Z.
             final Spinner spinner1 = findViewById(R.id.spinner1);
            final Spinner spinner2 = findViewById(R.id.spinner2);
            final Spinner spinner3 = findViewById(R.id.spinner3);
            final Spinner spinner5 = findViewById(R.id.spinner5);
            final Spinner spinner6 = findViewById(R.id.spinner6);
            final Spinner spinner7 = findViewById(R.id.spinner7);
            final Spinner spinner8 = findViewById(R.id.spinner8);
            final Spinner spinner9 = findViewById(R.id.spinner9);
            final Spinner spinner10 = findViewById(R.id.spinner10);

            final PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            List <String> appList = new ArrayList <String>();
            // Both branches of the flag test add the same label, so every installed app appears,
            // system apps included. Two apps with the same label appear twice.
            for (ApplicationInfo packageInfo: packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    appList.add((String) pm.getApplicationLabel(packageInfo));
                } else {
                    appList.add((String) pm.getApplicationLabel(packageInfo));

                }
            }

            // The natural String order is case-sensitive, so a label starting with "Z" sorts
            // before one starting with "a".
            Collections.sort(appList);
            // One adapter backs all nine spinners. getPosition returns the first index whose entry
            // equals the label.
            ArrayAdapter <String>adapter = new ArrayAdapter <String>(this, android.R.layout.simple_spinner_item, appList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner1.setAdapter(adapter);
            spinner2.setAdapter(adapter);
            spinner3.setAdapter(adapter);
            spinner5.setAdapter(adapter);
            spinner6.setAdapter(adapter);
            spinner7.setAdapter(adapter);
            spinner8.setAdapter(adapter);
            spinner9.setAdapter(adapter);
            spinner10.setAdapter(adapter);
            // Preference keys, one per bound gesture. They match the keys onItemSelected writes. L
            // is absent because that gesture toggles the torch.
            String[] gestures={"6","b","e","L","q","O","S","V","7","Z"};
            for(String g:gestures){
                // An empty string, the default, means nothing was saved for this key. Otherwise
                // the saved label is selected in its spinner and copied into its field.
                String app = prefs.getString(g, "");

                if (!(app.equals(""))) {

                    if((g.equals("6"))) {
                        spinner1.setSelection(adapter.getPosition(app));
                        sixGestureApp = app;
                    }
                    if((g.equals("b"))) {
                        spinner2.setSelection(adapter.getPosition(app));
                        bGestureApp = app;
                    }
                    if((g.equals("e"))) {
                        spinner3.setSelection(adapter.getPosition(app));
                        eGestureApp = app;
                    }
                    if((g.equals("q"))) {
                        spinner5.setSelection(adapter.getPosition(app));
                        qGestureApp = app;
                    }
                    if((g.equals("O"))) {
                        spinner6.setSelection(adapter.getPosition(app));
                        oGestureApp = app;
                    }
                    if((g.equals("S"))) {
                        spinner7.setSelection(adapter.getPosition(app));
                        sGestureApp = app;
                    }
                    if((g.equals("V"))) {
                        spinner8.setSelection(adapter.getPosition(app));
                        vGestureApp = app;
                    }
                    if((g.equals("7"))) {
                        spinner9.setSelection(adapter.getPosition(app));
                        sevenGestureApp = app;
                    }
                    if((g.equals("Z"))) {
                        spinner10.setSelection(adapter.getPosition(app));
                        zGestureApp = app;
                    }


                } else {
                    // With nothing saved, each gesture falls back to a fixed label. The field is
                    // set even if no installed app carries that label, and the gesture then finds
                    // no match and opens nothing.
                    if((g.equals("6"))) {

                        sixGestureApp = "Calculator";
                        spinner1.setSelection(adapter.getPosition(sixGestureApp));

                    }
                    if((g.equals("b"))) {

                        bGestureApp = "YouTube";

                        spinner2.setSelection(adapter.getPosition(bGestureApp));
                    }
                    if((g.equals("e"))) {

                        eGestureApp = "Camera";

                        spinner3.setSelection(adapter.getPosition(eGestureApp));


                    }
                    if((g.equals("q"))) {

                        qGestureApp = "Music";

                        spinner5.setSelection(adapter.getPosition(qGestureApp));


                    }
                    if((g.equals("O"))) {

                        oGestureApp = "Facebook";

                        spinner6.setSelection(adapter.getPosition(oGestureApp));


                    }
                    if((g.equals("S"))) {

                        sGestureApp = "SHAREit";

                        spinner7.setSelection(adapter.getPosition(sGestureApp));


                    }
                    if((g.equals("V"))) {

                        vGestureApp = "Video";

                        spinner8.setSelection(adapter.getPosition(vGestureApp));


                    }
                    if((g.equals("7"))) {

                        sevenGestureApp = "WhatsApp";

                        spinner9.setSelection(adapter.getPosition(sevenGestureApp));


                    }
                    if((g.equals("Z"))) {

                        zGestureApp = "Maps";

                        spinner10.setSelection(adapter.getPosition(zGestureApp));


                    }



                    }




            }

            // The listeners are attached only after the saved or default selections are in place.
            spinner1.setOnItemSelectedListener(this);
            spinner2.setOnItemSelectedListener(this);
            spinner3.setOnItemSelectedListener(this);
            spinner5.setOnItemSelectedListener(this);
            spinner6.setOnItemSelectedListener(this);
            spinner7.setOnItemSelectedListener(this);
            spinner8.setOnItemSelectedListener(this);
            spinner9.setOnItemSelectedListener(this);
            spinner10.setOnItemSelectedListener(this);
    }
        catch(Exception e){}
}
    /**
     * Persists a spinner choice by storing the label under that spinner's gesture key and in the
     * matching field, so the next gesture uses it without a restart. For example, picking a label
     * on spinner9 stores it under "7" and sets sevenGestureApp, which the 7, Y and y gestures then
     * launch. Afterwards a loaded interstitial is shown.
     */
    @Override
    public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
        try{
        Spinner spinner = (Spinner) parent;

        if (spinner.getId() == R.id.spinner1
                || spinner.getId() == R.id.spinner2
                || spinner.getId() == R.id.spinner3
                || spinner.getId() == R.id.spinner5
                || spinner.getId() == R.id.spinner6
                || spinner.getId() == R.id.spinner7
                || spinner.getId() == R.id.spinner8
                || spinner.getId() == R.id.spinner9
                || spinner.getId() == R.id.spinner10){

            // The adapter holds plain labels, so toString yields the label itself.
            String selectedItem = parent.getItemAtPosition(position).toString();
            SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            if (spinner.getId() == R.id.spinner1) {

                editor.putString("6", selectedItem);
                sixGestureApp =selectedItem;
            }  else if (spinner.getId() == R.id.spinner2) {

                editor.putString("b", selectedItem);
                bGestureApp =selectedItem;
            }
                else if (spinner.getId() == R.id.spinner3) {

                editor.putString("e", selectedItem);
                eGestureApp =selectedItem;
            } else if (spinner.getId() == R.id.spinner5) {

                editor.putString("q", selectedItem);
                    qGestureApp =selectedItem;

            } else if (spinner.getId() == R.id.spinner6) {

                editor.putString("O", selectedItem);
                    oGestureApp =selectedItem;

            } else if (spinner.getId() == R.id.spinner7) {

                editor.putString("S", selectedItem);
                    sGestureApp =selectedItem;

            } else if (spinner.getId() == R.id.spinner8) {

                editor.putString("V", selectedItem);
                    vGestureApp =selectedItem;

            } else if (spinner.getId() == R.id.spinner9) {

                editor.putString("7", selectedItem);
                sevenGestureApp = selectedItem;


            } else if (spinner.getId() == R.id.spinner10) {

                editor.putString("Z", selectedItem);
                    zGestureApp =selectedItem;

            }
            // One asynchronous apply covers whichever key the chain above set.
            editor.apply();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();

            }
        }
        }
        catch(Exception e){}
    }

    @Override
    public void onNothingSelected(AdapterView <?> parent) {

    }
    /**
     * Rebuilds the settings screen only when the keyguard is not restricting input and gesture
     * mode is off. Otherwise the overlay the receiver installed stays on screen.
     */
    @Override
    public void onResume () {
        KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (!myKM.inKeyguardRestrictedInputMode()) if (!wasScreenOn) {
            drawui();
        }
        super.onResume();
    }
    /**
     * Checks for an upward swipe on touches that no child view consumed. A down at y=800 and an up
     * at y=300 give 500 > 0, which shows a loaded interstitial. Any upward movement qualifies,
     * even one pixel, and the event still goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchPosition = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mReleasePosition = event.getY();
            if (mTouchPosition - mReleasePosition > 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

        }

        return super.onTouchEvent(event);
    }
    /**
     * Keeps phoneRinging in step with the call state. The screen-off receiver registers it through
     * TelephonyManager.listen.
     */
    public class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try{
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d("DEBUG", "IDLE");
                        phoneRinging = false;
                        break;
                    // Off-hook counts as ringing too, so gesture mode stays off for the whole call
                    // and not just while the phone rings.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.d("DEBUG", "OFFHOOK");
                        phoneRinging = true;
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:
                         Log.d("DEBUG", "RINGING");
                        phoneRinging = true;
                    break;
                }
            } catch (Exception e)
            {

            }

        }
    }
    /**
     * Back-key handling depends on gesture mode. While it is active, the method returns false
     * without reaching super, so the default back handling is skipped. Otherwise a loaded
     * interstitial shows, the task moves back when the device is unlocked and this process is
     * foreground or visible, and the key still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            try {
                if (wasScreenOn) {
                    return false;
                }
                else if (!wasScreenOn){
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                    }
                    KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                    if (!myKM.inKeyguardRestrictedInputMode()) {
                        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                        // getMyMemoryState fills in the importance of this process, which the test
                        // below reads.
                        ActivityManager.getMyMemoryState(myProcess);
                        if(myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            moveTaskToBack(true);
                        }


                        }
                    }
            } catch(Exception e){
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A double tap on the gesture overlay leaves gesture mode, but only when double tap is
     * enabled. The task goes to the back, the wake lock is freed, and
     * wasScreenOn is cleared so the next screen-off starts gesture mode again.
     */
    class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returns true in every case, so a double tap is consumed even when the feature is
         * disabled.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try{
            if(doubleTapEnabled==1) {
                moveTaskToBack(true);
                // The isHeld check lets this run after another exit path has already released the
                // lock.
                if (screenLock.isHeld()) {
                    screenLock.release();
                }
                wasScreenOn = false;
                Toast.makeText(getApplicationContext(), "Double Tap", Toast.LENGTH_SHORT).show();
            }
            } catch (Exception p){

            }
            return true;
        }


    }

   /**
    * Plain requests with no options. The same two objects are reused for every ad load across
    * drawui calls.
    */
   AdRequest adRequest = new AdRequest.Builder()
            .build();
    AdRequest interstitialRequest = new AdRequest.Builder()
            .build();
    /**
     * Left empty and without a super call, so nothing is added to the saved state. The annotation
     * silences lint's check for that call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered. After this, a screen-off no longer
        // enters gesture mode through this instance.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Runs when the user leaves the task, for example with Home. In gesture mode it sends the task
     * back, clears the flag and frees the wake lock, much like the double-tap exit but without
     * checking the toggle.
     */
    @Override
    protected void onUserLeaveHint(){
        try{
            if(wasScreenOn){
                moveTaskToBack(true);
                wasScreenOn = false;
                if (screenLock.isHeld()) {
                    screenLock.release();
                }
            }

        } catch(Exception e){

        }
        super.onUserLeaveHint();
    }

    /**
     * Drives gesture mode. Each screen-off first inflates the overlay and wires the recognizer,
     * the call listener and the double-tap detector, and only then decides. If gesture mode is off
     * and no call is active, it takes the wake lock and brings this activity forward; otherwise it
     * exits gesture mode. Power off once enters the pad, and power off again leaves it.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {

            try {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    // The overlay layout replaces the settings screen before the enter-or-exit
                    // decision. On exit, drawui restores the settings screen again.
                    setContentView(R.layout.l2);
                    GestureOverlayView gestures = findViewById(R.id.overlay);
                    // Gesture strokes draw in green and uncertain ones in red.
                    gestures.setGestureColor(Color.GREEN);
                    gestures.setUncertainGestureColor(Color.RED);
                    getSupportActionBar().hide();
                    // Added to a freshly inflated overlay, so handlers from earlier screen-offs
                    // stay with views that are no longer shown.
                    gestures.addOnGesturePerformedListener(new myGestureHandler());
                    telephony = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
                    // Registered here rather than in onCreate. The listener updates phoneRinging,
                    // which the test below reads.
                    telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    final GestureDoubleTap myGesture = new GestureDoubleTap();
                    gestureDetector = new GestureDetector(MainActivity.this, myGesture);
                    // Enters only when gesture mode is not already active and no call is ringing
                    // or in progress. A screen-off during a call falls to the exit branch.
                    if (!wasScreenOn && !phoneRinging) {

                            // Wake locks count acquires by default, so releasing a held lock first
                            // keeps the count at one, and a single release later lets the screen
                            // go off.
                            if (screenLock.isHeld()) {
                                screenLock.release();
                            }
                        screenLock.acquire();
                        // SINGLE_TOP with REORDER_TO_FRONT brings the existing activity forward
                        // instead of stacking a new one. ACTION_MAIN with the launcher category
                        // matches the intent a tap on the app icon sends.
                        Intent i = new Intent(MainActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(i);
                        // Set once the activity has been asked forward. From here on, onResume,
                        // onKeyDown, onUserLeaveHint and the next screen-off treat the pad as
                        // active.
                        wasScreenOn = true;
                        gestures.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent mv) {
                                // Each overlay touch goes to the double-tap detector, and the
                                // listener returns whatever the detector returns.
                                return gestureDetector.onTouchEvent(mv);
                            }
                        });
                        }
                    else if(wasScreenOn || phoneRinging){
                        // Exit path, also taken during a call. It sends the task back, restores
                        // the settings screen, drops the double-tap hook and the wake lock, and
                        // clears the flag so the next screen-off enters again.
                        moveTaskToBack(true);
                     drawui();
                        gestures.setOnTouchListener(null);
                        if (screenLock.isHeld()) {
                            screenLock.release();
                        }
                        wasScreenOn = false;
                    }      }

                // Sent when system dialogs close, for example on Home or recents. The settings
                // screen is rebuilt if the device is unlocked, and wasScreenOn is left as it is.
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (!myKM.inKeyguardRestrictedInputMode()) {

                    drawui();
                    }
                }

            } catch (Exception e) {
            }
        }
    };
}
