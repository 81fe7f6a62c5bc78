/*
 * Tests the path from a posted notification to a row on the lock screen's list. AppTestSupport
 * posts notifications to a started listener service, and the lock screen's list adapter renders
 * them. Two preference files are shared: settings holds the defaults read by the filters, and
 * store holds blacklist entries under numbered string keys plus a blackListN count. The tests
 * cover row contents, filter rules, tapping (with and without a pattern lock), swiping away, and
 * long-press blacklisting with and without premium. Every test ends with reset().
 */
package zaldavan.llock;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import billing.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zaldavan.llock.AppTestSupport.*;

/** Notifications on the lock screen: NLService hands them to CentralFragment's rows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    Application app;
    NLService service;
    /**
     * settings is the default preference file. store is the file named "zaldavan.llock", where
     * blacklist entries and counters live.
     */
    SharedPreferences settings, store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = startListener(app);
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        store = app.getSharedPreferences("zaldavan.llock", 0);
    }

    @After
    public void tearDown() {
        reset();
    }

    lockscreen start() {
        // setup() carries the activity through create, start and resume before idle() runs any
        // queued work.
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).setup().get();
        idle();
        return ls;
    }

    ListView list(lockscreen ls) {
        return (ListView) ls.findViewById(R.id.notificationList);
    }

    /** A finger held on a row past the long-press timeout, then lifted. */
    void longPress(lockscreen ls, int position) {
        // getChildAt counts visible children, so position matches the adapter position only while
        // the list is scrolled to the top.
        View row = list(ls).getChildAt(position);
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list(ls).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // The up event keeps down time t but takes a fresh uptime as its event time, after the
        // idle() that follows the down.
        list(ls).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void postedNotificationShowsAsRow() {
        lockscreen ls = start();
        post(service, CHAT, 1, "Anna", "Lunch?", 0);
        // Passing a null convertView asks the adapter to inflate a fresh row, independent of what
        // the ListView has laid out.
        View row = list(ls).getAdapter().getView(0, null, list(ls));
        assertEquals("Anna", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.text)).getText().toString());
        long posted = service.getActiveNotifications()[0].getPostTime();
        // The time column is the notification's post time in HH:mm, in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(posted)), ((TextView) row.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void filterRules() {
        settings.edit().putBoolean("priorityPref", true).commit();
        // blackListN is 2 but only key "1" is filled. One blacklisted package is enough to drop
        // the spam notification below.
        store.edit().putInt("blackListN", 2).putString("1", "com.example.spam").commit();
        post(service, MAIL, 7, "Mail", "Hi", 0);
        lockscreen ls = start();
        // A notification posted before the lock screen starts still appears, so rows are filled
        // from already active notifications at start.
        assertEquals(Arrays.asList("Mail|Hi"), rows(ls));

        post(service, "com.example.spam", 1, "Spam", "Buy", 0);
        // A priority of -1 is dropped while priorityPref is on.
        post(service, CHAT, 2, "Low", "Later", -1);
        // A notification with an empty title gets no row.
        post(service, CHAT, 3, "", "No title", 0);
        post(service, CHAT, 4, "Bob", "Hello", 0);
        settings.edit().putBoolean("privatePref", true).commit();
        // With privatePref on, the row keeps its title but its text is replaced with "New
        // Notification". The flag is then turned off again.
        post(service, CHAT, 5, "Carl", "Secret", 0);
        settings.edit().putBoolean("privatePref", false).commit();
        // A dialer notification's text becomes "Incoming call: tap to answer".
        post(service, "com.android.dialer", 6, "Dad", "Calling", 0);
        settings.edit().putBoolean("notifications", false).commit();
        // Once notifications is false, later posts add no rows.
        post(service, CHAT, 8, "Dan", "Off", 0);
        assertEquals(Arrays.asList("Mail|Hi", "Bob|Hello", "Carl|New Notification", "Dad|Incoming call: tap to answer"), rows(ls));
    }

    @Test
    public void tapOpensItsAppAndClearsIt() {
        installApp(app, CHAT, "Chat");
        lockscreen ls = start();
        String chat = post(service, CHAT, 1, "Anna", "Lunch?", 0);
        String mail = post(service, MAIL, 2, "Mail", "Hi", 0);
        // Tapping the row launches the chat app, cancels only that notification (mail stays
        // active), and finishes the lock screen.
        shadowOf(list(ls)).performItemClick(0);
        idle();
        assertEquals(CHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(Collections.singletonList(mail), activeKeys(service));
        assertFalse(activeKeys(service).contains(chat));
        assertTrue(ls.isFinishing());
    }

    @Test
    public void tapWithPatternSecurityAsksForThePattern() {
        installApp(app, CHAT, "Chat");
        // The stored pattern is "1235". With patternSecurity on, a tap shows the pattern grid
        // instead of opening the app.
        settings.edit().putBoolean("patternSecurity", true).putString("patternPassword", "1235").commit();
        lockscreen ls = start();
        post(service, CHAT, 1, "Anna", "Lunch?", 0);
        shadowOf(list(ls)).performItemClick(0);
        idle();
        assertEquals("Locked: unlock with your pattern", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, list(ls).getVisibility());
        View grid = ls.findViewById(R.id.password_grid_central);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // A wrong pattern starts an animation on the grid and leaves the screen open. The right
        // one opens the tapped app and finishes the screen.
        drawPattern(grid, "14");
        assertNotNull(grid.getAnimation());
        assertFalse(ls.isFinishing());
        drawPattern(grid, "1235");
        assertEquals(CHAT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(ls.isFinishing());
    }

    @Test
    public void swipedRowIsRemovedAndCancelled() {
        lockscreen ls = start();
        post(service, CHAT, 1, "Anna", "Lunch?", 0);
        String mail = post(service, MAIL, 2, "Mail", "Hi", 0);
        ((com.nhaarman.listviewanimations.itemmanipulation.DynamicListView) list(ls)).dismiss(0);
        // The row's removal and the cancel are checked only after two idle passes.
        idle();
        idle();
        assertEquals(Arrays.asList("Mail|Hi"), rows(ls));
        assertEquals(1, list(ls).getCount());
        assertEquals(Collections.singletonList(mail), activeKeys(service));
    }

    @Test
    public void longPressBlacklistsThreeAppsWithoutPremium() {
        installApp(app, CHAT, "Chat");
        settings.edit().putBoolean("lpBlacklist", true).commit();
        lockscreen ls = start();
        post(service, CHAT, 1, "Anna", "Lunch?", 0);
        // Each of the first three long presses blacklists the app and reports a count out of 3.
        // The fourth shows the premium toast and starts nothing.
        for (int i = 1; i <= 3; i++) {
            longPress(ls, 0);
            assertEquals("Notifications blacklisted: " + CHAT + " " + i + "/3", ShadowToast.getTextOfLatestToast());
        }
        longPress(ls, 0);
        assertEquals(app.getString(R.string.getPremiumToast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ls.isFinishing());
        // As in the chooser numbering test, each blacklist writes the package under two
        // consecutive keys, so three of them fill keys 1 to 6.
        assertEquals(CHAT, store.getString("6", ""));
        post(service, CHAT, 2, "Anna", "Again", 0);
        // The existing row stays, but a new post from the blacklisted app adds none.
        assertEquals(Arrays.asList("Anna|Lunch?"), rows(ls));
    }

    @Test
    public void longPressWithPremiumBlacklistsAndClearsAll() {
        // Premium is granted by making the store answer paid and then pressing the buy button.
        Store.setPaidForTest(true);
        Robolectric.setupActivity(buy.class).findViewById(R.id.buyButton).performClick();
        // "no" is set to 4, the value that brings the premium toast in the unpaid buy test. With
        // premium, the long press goes through anyway.
        store.edit().putInt("no", 4).commit();
        settings.edit().putBoolean("lpBlacklist", true).putBoolean("longPressClear", true).commit();
        lockscreen ls = start();
        post(service, CHAT, 1, "Anna", "Lunch?", 0);
        post(service, MAIL, 2, "Mail", "Hi", 0);
        // With longPressClear on, one long press blacklists the chat app (keys "1" and "2", count
        // 2) and clears every row and every active notification, mail included.
        longPress(ls, 0);
        idle();
        assertEquals(CHAT, store.getString("1", ""));
        assertEquals(2, store.getInt("blackListN", 0));
        assertEquals(Collections.emptyList(), rows(ls));
        assertEquals(Collections.emptyList(), activeKeys(service));
    }
}
