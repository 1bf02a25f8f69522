/*
 * A started service with no work of its own: onBind returns null, and START_STICKY asks the system
 * to recreate it if its process is killed.
 */
package babu.smartgesture;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The "Run in Background" service. MainActivity starts it while the setting is on and stops it
 * when the setting is turned off; it keeps running until then.
 */
public class GestureService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
