/*
 * Started service that registers a lockScreenReceiver for screen-off on creation and unregisters
 * it on destruction. The receiver therefore reacts only while this service instance lives.
 */
package zaldavan.llock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps lockScreenReceiver registered for screen off while it runs.
 */
public class MyService extends Service {
    private lockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new lockScreenReceiver();
        // Screen-off is not delivered to receivers declared in the manifest, so it has to be
        // registered at runtime like this.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
