/*
 * Robolectric helpers shared by the lock screen tests. They grant notification access and wire
 * NLService up for binding, and install fake apps in the shadow package manager. They post
 * notifications through the listener, read back the lock screen's rows and texts, and drive the
 * main looper. They also draw patterns on the grid and reset static state. startListener comes
 * first, since post and activeKeys work on the service it returns.
 */
package zaldavan.llock;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import billing.Store;
import io.github.homelocker.lib.HomeKeyLocker;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start runner share: Android's part of starting the app. */
class AppTestSupport {

    /** Notification access granted by the user, the listener running and bindable, as on a phone. */
    static NLService startListener(Application app) {
        ComponentName listener = new ComponentName(app, NLService.class);
        // Writes the same secure setting AccessChecker parses, holding only this listener, so the
        // access check passes.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        // create() runs onCreate, which registers the command receiver and builds the
        // RemoteController.
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // Any bindService for the listener component now connects to the RC binder, which is what
        // the onBind call returns for that action.
        shadowOf(app).setComponentNameAndServiceForBindService(listener,
                service.onBind(new Intent(NLService.BIND_RC_CONTROL_SERVICE)));
        return service;
    }

    /** An installed app with its icon and a launcher activity; this app's own icon is set too. */
    static void installApp(Application app, String pac, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pac;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pac;
        // The package manager reports this label as the app's name.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // The installed app and this app both get an icon, so icon lookups for either package find
        // a drawable.
        pm.setApplicationIcon(pac, app.getDrawable(R.drawable.ic_launcher));
        pm.setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
        // The launcher activity is named pac + ".Main": for package com.example.camera it is
        // com.example.camera.Main.
        ComponentName main = new ComponentName(pac, pac + ".Main");
        pm.addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter makes the activity resolvable when launcher intents are looked up
        // for the package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** A notification posted by an app, handed to the listener as Android would; returns its key. */
    static String post(NLService service, String pac, int id, String title, String text, int priority) {
        Notification n = new Notification.Builder(service).setContentTitle(title).setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher).setPriority(priority).build();
        // The notification joins the shadow's active list first, so getActiveNotifications and the
        // clear commands can find it later.
        String key = shadowOf(service).addActiveNotification(pac, id, n);
        // The new notification is picked out of the active list by key and passed to the listener,
        // which broadcasts it.
        for (StatusBarNotification sbn : service.getActiveNotifications())
            if (sbn.getKey().equals(key))
                service.onNotificationPosted(sbn);
        // Idling delivers that broadcast to registered receivers before the key is returned.
        idle();
        return key;
    }

    /**
     * Keys of the notifications still active, for checking what a clear command removed.
     */
    static List<String> activeKeys(NLService service) {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications())
            keys.add(sbn.getKey());
        return keys;
    }

    /** The lock screen's notification rows, as title|text. */
    static List<String> rows(Activity lockscreen) {
        ListView list = (ListView) lockscreen.findViewById(R.id.notificationList);
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet reads as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            RowItem row = (RowItem) list.getAdapter().getItem(i);
            // Title "Hi" with text "there" gives "Hi|there".
            rows.add(row.getTitle() + "|" + row.getText());
        }
        return rows;
    }

    /** Releases the home key and drops the premium a test bought. */
    static void reset() {
        // Static state survives between tests in one process, so the home key lock and premium
        // flags are cleared here.
        new HomeKeyLocker().unlock();
        Store.setPaidForTest(false);
        buy.key = false;
    }

    static void idle() {
        // Advances the main looper by one second and runs the tasks due by then, such as posted
        // broadcasts and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Current text of the TextView with this id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws a pattern of digits 1-9 (row by row) over a pattern grid. */
    static void drawPattern(View grid, String digits) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < digits.length(); i++) {
            // Digits map to cells 0 to 8 row by row: "1" is cell 0, top left, and "5" is cell 4,
            // the centre.
            int cell = digits.charAt(i) - '1';
            // Centre of the cell: column cell%3 and row cell/3, each plus half a cell; on a
            // 300x300 grid cell 4 is at (150,150).
            float x = (cell % 3 + 0.5f) * grid.getWidth() / 3, y = (cell / 3 + 0.5f) * grid.getHeight() / 3;
            // The first digit puts the finger down and later digits move it through their cells.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // An up on the last cell ends the gesture.
            if (i == digits.length() - 1)
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
