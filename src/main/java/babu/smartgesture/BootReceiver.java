/*
 * Relaunches MainActivity after boot in a new task, marked with the "onboot" extra; NEW_TASK is
 * needed because a receiver's context is not an activity and has no task.
 */
package babu.smartgesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts MainActivity when the device has booted. The "onboot" extra tells it to send its task
 * straight to the back, so nothing shows until the screen first turns off.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("onboot", true);
        context.startActivity(i);
    }
}
