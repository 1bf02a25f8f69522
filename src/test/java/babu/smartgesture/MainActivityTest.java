package babu.smartgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final int[] SPINNERS = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner5,
            R.id.spinner6, R.id.spinner7, R.id.spinner8, R.id.spinner9, R.id.spinner10};
    PackageManager packageManager;

    @Before
    public void setUp() {
        packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        MainActivity.phoneRinging = false;
    }

    /** Installs an app with a launcher entry, as a phone has it. */
    void install(String label, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(packageManager).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(main, filter);
    }

    /** Starts the app from its launcher entry, as the home screen does. */
    MainActivity launch() {
        Intent launcher = packageManager.getLaunchIntentForPackage("babu.smartgesture");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsScreenListsInstalledAppsSorted() {
        install("YouTube", "com.example.tube");
        install("Calculator", "com.example.calc");
        MainActivity activity = launch();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.toggleButton1) instanceof ToggleButton);
        assertTrue(activity.findViewById(R.id.toggleButton2) instanceof ToggleButton);
        assertTrue(activity.findViewById(R.id.button2).isShown());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        List<String> expected = new ArrayList<>(Arrays.asList("Calculator", "YouTube", "babu.smartgesture"));
        Collections.sort(expected);
        for (int id : SPINNERS) {
            Adapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                labels.add((String) adapter.getItem(i));
            }
            assertEquals(expected, labels);
        }
    }
}
