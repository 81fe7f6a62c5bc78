package zaldavan.llock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the lock screen when the screen goes off. MyService registers it while it runs.
 */
public class lockScreenReceiver extends BroadcastReceiver {
    public static boolean isScreenOn;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent lock = new Intent(context, lockscreen.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
