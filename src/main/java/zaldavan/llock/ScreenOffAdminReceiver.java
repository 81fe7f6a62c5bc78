package zaldavan.llock;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin whose force-lock policy lets a double tap turn the screen off.
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
