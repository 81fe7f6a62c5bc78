/*
 * Reports whether NLService is among the enabled notification listeners. It reads the secure
 * setting that lists them and compares each colon-separated entry with this app's listener as a
 * component name.
 */
package zaldavan.llock;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

/**
 * Tells whether the user has given this app's notification listener access.
 */
public class AccessChecker {

    public static boolean isNotificationAccessEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        ComponentName listener = new ComponentName(context, NLService.class);
        if (listeners != null) {
            for (String name : listeners.split(":")) {
                // unflattenFromString gives null for an entry without a slash, and equals(null) is
                // false, so malformed entries are skipped; a missing setting falls through to
                // false.
                if (listener.equals(ComponentName.unflattenFromString(name)))
                    return true;
            }
        }
        return false;
    }
}
