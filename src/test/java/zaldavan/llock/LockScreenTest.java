/*
 * Robolectric tests of the lock screen activity. Each test starts with notification access granted
 * through startListener. The helpers build and set up a lockscreen, drain the main looper and
 * discard what it started, and read the next started activity as a class name or an action. Others
 * move the horizontal pager and feed the vertical pager a drag and a separate release. The tests
 * cover the screen-off start, the access gate, status texts and side-page launches. They also
 * cover security settings, vertical paging, the double tap that turns the screen off, and pattern
 * unlock.
 */
package zaldavan.llock;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.github.homelocker.lib.HomeKeyLocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zaldavan.llock.AppTestSupport.*;

/** The lock screen itself: its start, gate, texts, pagers and unlocking. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    Application app;
    /**
     * Default shared preferences, where the tests change settings before starting a lock screen.
     */
    SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Access is granted before any lock screen is built; without it create finishes the
        // activity, as the grant-screen test shows.
        startListener(app);
        settings = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        // A lock screen can leave HomeKeyLocker engaged; releasing it keeps each test independent
        // of the last.
        new HomeKeyLocker().unlock();
    }

    lockscreen start() {
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // when the test reads them.
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).setup().get();
        idle();
        // Anything started during startup is dropped, so nextStarted sees only what the test
        // itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return ls;
    }

    String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null)
            return null;
        // Explicit intents give their class and implicit ones their action, e.g.
        // Intent.ACTION_DIAL for the dialer.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Swipes the horizontal pager (the root of the central_composite fragment) to a page. */
    void swipeTo(lockscreen ls, int page) {
        ((ViewPager) ls.findViewById(R.id.central_composite)).setCurrentItem(page);
        // Idling lets the page-change handling run, such as launching a side page's app.
        idle();
    }

    /** Drags a finger over the clock area, up by dy pixels past the touch slop, and leaves it there. */
    static void drag(VerticalPager pager, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 100 in the horizontal middle; the first move of 30 px, all
        // vertical, gets past the slop and the pager intercepts.
        float x = pager.getWidth() / 2f, y = 100;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        // Only this move scrolls, measured from y 70 where the drag began, so scrollY grows by
        // exactly dy, e.g. 100.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 30 - dy, 0));
    }

    static void release(VerticalPager pager) {
        long t = SystemClock.uptimeMillis();
        // The up position is ignored; the pager snaps from its current scrollY.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // The 300 ms snap ends within the second idled, so its page is reported.
        idle();
    }

    @Test
    public void screenOffStartsTheLockScreen() {
        start();
        // Starting the lock screen also starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A recorded startService creates no service under Robolectric, so one is built here to
        // register the screen-off receiver.
        Robolectric.buildService(MyService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(lockscreen.class.getName(), started.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutAccessTheGrantScreenLeadsToTheSetting() {
        // The setting lists another app's listener only, so the component comparison refuses
        // access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "other.app/other.app.Listener");
        // Only create runs; the gate finishes there and starts GrantAccess.
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).create().get();
        assertTrue(ls.isFinishing());
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(GrantAccess.class.getName(), grant.getComponent().getClassName());
        GrantAccess screen = Robolectric.buildActivity(GrantAccess.class, grant).setup().get();
        screen.findViewById(R.id.grant).performClick();
        // The settings intent is implicit, so nextStarted returns its action.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted());
    }

    @Test
    public void showsDateAlarmOwnerAndCharging() {
        // The formatted alarm the lock screen shows after its "Next alarm: " prefix.
        Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Fri 7:00");
        settings.edit().putString("OwnerInfo", "Ann, 555 0100").commit();
        lockscreen ls = start();
        // Full weekday, full standalone month name and unpadded day in the default locale.
        assertEquals(new SimpleDateFormat("EEEE LLLL d").format(new Date()), text(ls, R.id.dateView));
        assertEquals("Next alarm: Fri 7:00", text(ls, R.id.nextAlarm));
        assertEquals(View.VISIBLE, ls.findViewById(R.id.nextAlarm).getVisibility());
        assertEquals("Ann, 555 0100", text(ls, R.id.ownerInfo));
        // The charging text changes only after the battery broadcast is run from the looper.
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals("Charging", text(ls, R.id.chargingState));
    }

    static Intent battery(int status) {
        // Level fixed at 57, so the discharging status reads "Battery 57%".
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57);
    }

    @Test
    public void chargingTextForEachBatteryStatusAndNoAlarmWhenOff() {
        // The "nextAlarm" setting off hides the alarm line even though an alarm is set.
        settings.edit().putBoolean("nextAlarm", false).commit();
        Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Fri 7:00");
        lockscreen ls = start();
        assertEquals(View.GONE, ls.findViewById(R.id.nextAlarm).getVisibility());
        // Indexed by battery status 1 to 5 (unknown, charging, discharging, not charging, full);
        // index 0 is filler, since the loop starts at 1.
        String[] expected = {"", "", "Charging", "Battery 57%", "Not charging", "Battery full"};
        for (int status = 1; status <= 5; status++) {
            app.sendBroadcast(battery(status));
            idle();
            assertEquals(expected[status], text(ls, R.id.chargingState));
        }
        // Switched off without restarting: the next charging broadcast leaves the text empty, so
        // the setting is read again per broadcast.
        settings.edit().putBoolean("chargePref", false).commit();
        app.sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals("", text(ls, R.id.chargingState));
    }

    @Test
    public void disabledLockScreenClosesAtOnce() {
        // The "enable" setting off makes create finish the activity at once.
        settings.edit().putBoolean("enable", false).commit();
        ActivityController<lockscreen> closed = Robolectric.buildActivity(lockscreen.class).create();
        assertTrue(closed.get().isFinishing());
        // Destroy, then idle, so any window removal posted to the looper happens before windows
        // are counted.
        closed.destroy();
        idle();
        // No window stays, the home key's overlay included.
        assertEquals(0, WindowManagerGlobal.getInstance().getViewRootNames().length);
    }

    @Test
    public void swipeRightLaunchesTheChosenApp() {
        installApp(app, "com.example.camera", "Camera");
        // The chosen app goes under "CameraPac" in the app's own named preferences, not the
        // default ones.
        app.getSharedPreferences("zaldavan.llock", 0).edit().putString("CameraPac", "com.example.camera").commit();
        lockscreen ls = start();
        // Page 2 is the right side page; the lock screen opens on page 1.
        swipeTo(ls, 2);
        assertEquals("com.example.camera.Main", nextStarted());
        // Launching the side app also finishes the lock screen.
        assertTrue(ls.isFinishing());
    }

    @Test
    public void swipeRightFallsBackToSecureCameraThenSettings() {
        // No CameraPac is saved, so the right swipe uses the secure still-camera action.
        lockscreen ls = start();
        swipeTo(ls, 2);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA_SECURE", nextStarted());
        // Back to the centre first: setting page 2 again while already on it would not be a page
        // change.
        swipeTo(ls, 1);
        // From now on, starting an activity nothing resolves throws; the secure camera action
        // fails and the settings screen opens instead.
        shadowOf(app).checkActivities(true);
        swipeTo(ls, 2);
        assertEquals(prefs.class.getName(), nextStarted());
    }

    @Test
    public void swipeLeftLaunchesTheDialer() {
        lockscreen ls = start();
        // Page 0 is the left side page, which dials.
        swipeTo(ls, 0);
        assertEquals(Intent.ACTION_DIAL, nextStarted());
        assertTrue(ls.isFinishing());
    }

    @Test
    public void securityDecidesEnablePinAndBlocksSwipes() {
        lockscreen ls = start();
        // With no security setting enablePin is false.
        assertFalse(lockscreen.enablePin);

        // enablePin is worked out at each start, so a new lock screen is built after every change.
        settings.edit().putBoolean("pinSecurity", true).commit();
        ls = start();
        assertTrue(lockscreen.enablePin);
        swipeTo(ls, 2);
        swipeTo(ls, 0);
        // Neither side swipe launches anything while the pin is required, and the lock screen
        // stays.
        assertNull(nextStarted());
        assertFalse(ls.isFinishing());

        // wifiPref on with no Wi-Fi connected still requires the pin.
        settings.edit().putBoolean("wifiPref", true).commit();
        start();
        assertTrue(lockscreen.enablePin);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lifts the pin from the next start on.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start();
        assertFalse(lockscreen.enablePin);
    }

    @Test
    public void verticalDragChangesTextsAndFadesNotifications() {
        lockscreen ls = start();
        VerticalPager pager = (VerticalPager) ls.findViewById(R.id.activity_main_vertical_pager);
        int height = pager.getPageHeight();
        // The pager opens one page height down, on page 1, with page 0 above it.
        assertEquals(height, pager.getScrollY());

        drag(pager, 100);
        idle();
        // A drag up of 100 px moves scrollY from height to height + 100.
        assertEquals(height + 100, pager.getScrollY());
        assertEquals(View.GONE, ls.findViewById(R.id.cameraText).getVisibility());
        assertEquals(View.GONE, ls.findViewById(R.id.chargingState).getVisibility());
        assertEquals("2", text(ls, R.id.lockText));
        // While dragged the side hint and charging text hide, the lock text changes and the list
        // fades to 0.9 after 100 px.
        assertEquals(0.9f, ls.findViewById(R.id.notificationList).getAlpha(), 0.001f);

        release(pager);
        // Released at height + 100, which rounds back to page 1 (height 1000: 1.1 gives 1), and
        // the hint shows again.
        assertEquals(height, pager.getScrollY());
        assertEquals(View.VISIBLE, ls.findViewById(R.id.cameraText).getVisibility());

        // A drag down of 100 px heads for page 0, with its own lock text and the phone hint
        // hidden.
        drag(pager, -100);
        assertEquals("d", text(ls, R.id.lockText));
        assertEquals(View.GONE, ls.findViewById(R.id.phoneText).getVisibility());
        // Released short of halfway, so it snaps back to the centre without unlocking.
        release(pager);
        assertFalse(ls.isFinishing());

        // Half a page plus 10 up: height 1000 gives scrollY 1510, which rounds to page 2, and
        // ending there finishes the lock screen.
        drag(pager, height / 2 + 10);
        release(pager);
        assertTrue(ls.isFinishing());
    }

    @Test
    public void verticalPagerPagesOnlyOnTheCentralPage() {
        // Under pin security a side swipe launches nothing, so the pager can sit on page 2 while
        // the activity stays.
        settings.edit().putBoolean("pinSecurity", true).commit();
        lockscreen ls = start();
        VerticalPager pager = (VerticalPager) ls.findViewById(R.id.activity_main_vertical_pager);
        int height = pager.getPageHeight();
        swipeTo(ls, 2);
        drag(pager, 100);
        // On a side page vertical paging is off, so the drag leaves scrollY at one page height.
        assertEquals(height, pager.getScrollY());
        release(pager);

        swipeTo(ls, 1);
        drag(pager, height / 2 + 10);
        // Back on the centre the same drag scrolls: height 1000 gives 1510.
        assertEquals(height * 3 / 2 + 10, pager.getScrollY());
        release(pager);
        // It snaps to page 2, but under pin security that does not finish the activity, unlike the
        // unsecured drag test.
        assertEquals(2 * height, pager.getScrollY());
        assertFalse(ls.isFinishing());
    }

    @Test
    public void doubleTapOnLockTextTurnsTheScreenOff() {
        lockscreen ls = start();
        View lockText = ls.findViewById(R.id.lockText);
        // Without an active device admin, a double tap only shows the not-enabled toast.
        lockText.performClick();
        lockText.performClick();
        assertEquals(app.getString(R.string.device_admin_not_enabled), ShadowToast.getTextOfLatestToast());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // ScreenOffAdminReceiver is made an active admin, as the force-lock policy requires.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A second of idle between these taps keeps them apart as single taps, so the keyguard
        // stays unlocked.
        lockText.performClick();
        idle();
        lockText.performClick();
        assertFalse(keyguard.isKeyguardLocked());
        // This tap pairs with the previous one into a double tap, and locking the device shows as
        // a locked keyguard.
        lockText.performClick();
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void savedPatternOnASidePageUnlocks() {
        // Saved pattern 1235: the top row left to right, then the centre.
        settings.edit().putBoolean("patternSecurity", true).putString("patternPassword", "1235").commit();
        lockscreen ls = start();
        View grid = ls.findViewById(R.id.password_grid);
        // 159 is the diagonal, not the saved pattern, so the grid gets the shake animation and the
        // activity stays.
        drawPattern(grid, "159");
        assertFalse(ls.isFinishing());
        assertNotNull(grid.getAnimation());
        // The saved pattern unlocks and finishes the lock screen.
        drawPattern(grid, "1235");
        assertTrue(ls.isFinishing());
    }
}
