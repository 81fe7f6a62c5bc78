/*
 * Tests the first-run pages, settings screen, camera-app chooser, blacklist chooser and clearing,
 * pattern setup, and the unpaid purchase path. Each activity is built with Robolectric as Android
 * would start it. Results are read from started intents, toasts and the two preference files.
 * Blacklist entries are kept as numbered string keys in the "zaldavan.llock" file, with blackListN
 * counting them. Every test ends with reset().
 */
package zaldavan.llock;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import billing.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zaldavan.llock.AppTestSupport.*;

/** First run, settings and the setup screens, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    Application app;
    SharedPreferences settings, store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        store = app.getSharedPreferences("zaldavan.llock", 0);
    }

    @After
    public void tearDown() {
        reset();
    }

    String nextStarted() {
        // Each call takes the next started activity off Robolectric's queue, so successive calls
        // return launches in order. If nothing was started, getComponent() on null fails the test.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    @Config(instrumentedPackages = "zaldavan.llock") // the app's clock reads Robolectric's, as fast as a phone's
    public void firstRunPagesPreviewAndChooseTheSwipeApp() throws Exception {
        // The launcher intent for the app's own package opens FirstRun, as tapping its icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FirstRun firstRun = (FirstRun) Robolectric.buildActivity(FirstRun.class, launch).setup().get();
        idle();
        // Pages are found by type among the fragment manager's fragments. A page not yet attached
        // stays null and fails the test at its click.
        Fragment page3 = null, page4 = null;
        for (Fragment page : firstRun.getSupportFragmentManager().getFragments()) {
            if (page instanceof FirstRunFragment3) page3 = page;
            if (page instanceof FirstRunFragment4) page4 = page;
        }
        // Page 4's preview opens ChooseCamera.
        page4.getView().findViewById(R.id.previewButton).performClick();
        assertEquals(ChooseCamera.class.getName(), nextStarted());

        page3.getView().findViewById(R.id.previewButton).performClick();
        // Robolectric keeps each posted Notification by reference and the builder reuses one, so
        // the taps are sent through the page's two PendingIntents.
        FirstRunFragment3 preview = (FirstRunFragment3) page3;
        // Page 3's preview posts two notifications, starts the lock screen and finishes FirstRun.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(lockscreen.class.getName(), nextStarted());
        assertTrue(firstRun.isFinishing());
        // The first PendingIntent opens the settings screen and the second opens the buy screen.
        preview.pendingIntent.send();
        assertEquals(prefs.class.getName(), nextStarted());
        preview.pendingIntent2.send();
        assertEquals(buy.class.getName(), nextStarted());
    }

    @Test
    public void chooseCameraListsAppsByLabelAndSavesTheTapped() {
        // Apps are installed in reverse alphabetical order, so the assertion below proves the list
        // is sorted by label rather than by install order.
        installApp(app, "com.example.zeta", "Zeta");
        installApp(app, "com.example.alpha", "Alpha");
        ChooseCamera chooser = Robolectric.setupActivity(ChooseCamera.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < chooser.adapter.getCount(); i++)
            titles.add(chooser.adapter.getItem(i).getTitle());
        int alpha = titles.indexOf("Alpha");
        // Both labels must be present: if Zeta were missing, indexOf would return -1 and the check
        // would fail.
        assertTrue(alpha >= 0 && alpha < titles.indexOf("Zeta"));

        shadowOf(chooser.getListView()).performItemClick(alpha);
        assertEquals("com.example.alpha", store.getString("CameraPac", null));
        // Tapping saves the package under CameraPac, toasts the app's label and closes the
        // chooser.
        assertEquals("LockScreen Swipe set to: Alpha", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }

    /**
     * The desc field of each item holds the package name. Returns -1 when no item matches.
     */
    int position(BlacklistChooser chooser, String pac) {
        for (int i = 0; i < chooser.adapter.getCount(); i++)
            if (chooser.adapter.getItem(i).getDesc().equals(pac))
                return i;
        return -1;
    }

    @Test
    public void blacklistedAppShowsNoRowUntilCleared() {
        NLService service = startListener(app);
        installApp(app, "com.example.chat", "Chat");
        lockscreen.pac = "com.example.other";
        BlacklistChooser chooser = Robolectric.setupActivity(BlacklistChooser.class);
        shadowOf(chooser.getListView()).performItemClick(position(chooser, "com.example.chat"));
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).setup().get();
        idle();
        post(service, "com.example.chat", 1, "Anna", "Lunch?", 0);
        // The chat app is blacklisted, so its notification adds no row.
        assertEquals(Collections.emptyList(), rows(ls));

        Robolectric.setupActivity(ClearBlacklist.class).findViewById(R.id.clear).performClick();
        assertEquals("Blacklist cleared", ShadowToast.getTextOfLatestToast());
        post(service, "com.example.chat", 2, "Anna", "Again", 0);
        // After clearing, a new post from the same app shows again on the still-open lock screen.
        assertEquals(Arrays.asList("Anna|Again"), rows(ls));
    }

    @Test
    public void blacklistNumberingAndClearing() {
        installApp(app, "com.example.chat", "Chat");
        installApp(app, "com.example.mail", "Mail");
        BlacklistChooser chooser = Robolectric.setupActivity(BlacklistChooser.class);
        shadowOf(chooser.getListView()).performItemClick(position(chooser, "com.example.chat"));
        shadowOf(chooser.getListView()).performItemClick(position(chooser, "com.example.mail"));
        // Two taps give a count of 4: each package is stored twice, under consecutive keys.
        assertEquals(4, store.getInt("blackListN", 0));
        assertEquals("com.example.chat", store.getString("1", null));
        assertEquals("com.example.chat", store.getString("2", null));
        assertEquals("com.example.mail", store.getString("3", null));
        assertEquals("com.example.mail", store.getString("4", null));
        store.edit().putInt("no", 3).commit();

        Robolectric.setupActivity(ClearBlacklist.class).findViewById(R.id.clear).performClick();
        for (int key = 1; key <= 5; key++)
            assertEquals("", store.getString(String.valueOf(key), null));
        assertEquals(0, store.getInt("blackListN", -1));
        // Clearing resets blackListN to 0 and sets "no" from 3 to 1.
        assertEquals(1, store.getInt("no", -1));
    }

    @Test
    public void drawnPatternIsSavedAndUnlocks() {
        startListener(app);
        patternSet screen = Robolectric.setupActivity(patternSet.class);
        // Drawing "1478" saves it as patternPassword, toasts, and opens the settings screen.
        drawPattern(screen.findViewById(R.id.password_grid), "1478");
        assertEquals("1478", settings.getString("patternPassword", null));
        assertEquals("Pattern set", ShadowToast.getTextOfLatestToast());
        assertEquals(prefs.class.getName(), nextStarted());

        settings.edit().putBoolean("patternSecurity", true).commit();
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).setup().get();
        idle();
        // With patternSecurity on, drawing the saved pattern on the lock screen's grid finishes
        // it.
        drawPattern(ls.findViewById(R.id.password_grid), "1478");
        assertTrue(ls.isFinishing());
    }

    /**
     * Flattens the tree depth-first: each preference is added before the children of a group.
     */
    static void collect(PreferenceGroup group, List<Preference> into) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            into.add(preference);
            if (preference instanceof PreferenceGroup)
                collect((PreferenceGroup) preference, into);
        }
    }

    @Test
    public void settingsHoldEveryPreferenceAndOpenTheSetupScreens() {
        ActivityController<prefs> settingsScreen = Robolectric.buildActivity(prefs.class).setup();
        prefs screen = settingsScreen.get();
        // These five checkboxes are checked on a fresh install, and the list below is unchecked.
        for (String key : Arrays.asList("enable", "statusBar", "chargePref", "nextAlarm", "notifications"))
            assertTrue(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        for (String key : Arrays.asList("immersive", "musicPanel", "patternSecurity", "wifiPref", "blurAlbum",
                "blackT", "darkMain", "darkN", "longPressClear", "lpBlacklist", "priorityPref", "privatePref", "vAnimate"))
            assertFalse(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        assertEquals("", ((EditTextPreference) screen.findPreference("OwnerInfo")).getText());
        assertNull(screen.findPreference("pinSecurity"));
        // On a fresh install pinSecurity is absent from the screen and longPressClear is disabled.
        assertFalse(screen.findPreference("longPressClear").isEnabled());

        List<Preference> all = new ArrayList<>();
        collect(screen.getPreferenceScreen(), all);
        List<String> opened = new ArrayList<>();
        for (Preference preference : all) {
            // Each enabled preference with an intent is clicked and its launch recorded. Comparing
            // sets ignores order and repeats.
            if (preference.getIntent() != null && preference.isEnabled()) {
                preference.performClick(screen.getPreferenceScreen());
                opened.add(nextStarted());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(patternSet.class.getName(),
                ClearBlacklist.class.getName(), ChooseCamera.class.getName(), buy.class.getName())), new HashSet<>(opened));
        Store.setPaidForTest(true);
        Robolectric.setupActivity(buy.class).findViewById(R.id.buyButton).performClick();
        // Pausing and resuming runs the screen through onResume again after the purchase. After
        // that, blacklistApp opens the chooser, which it was not among the launches before buying.
        settingsScreen.pause().resume();
        screen.findPreference("blacklistApp").performClick(screen.getPreferenceScreen());
        assertEquals(BlacklistChooser.class.getName(), nextStarted());

        // Clicking the checkbox flips enable from its default true to false. A lock screen started
        // afterwards finishes at once.
        screen.findPreference("enable").performClick(screen.getPreferenceScreen());
        assertFalse(settings.getBoolean("enable", true));
        startListener(app);
        assertTrue(Robolectric.buildActivity(lockscreen.class).setup().get().isFinishing());
    }

    @Test
    public void buyingAsksTheStoreWhichAnswersUnpaid() {
        NLService service = startListener(app);
        Robolectric.setupActivity(buy.class).findViewById(R.id.buyButton).performClick();
        // With the store answering unpaid, buy.key stays false and a failure toast is shown.
        assertFalse(buy.key);
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());

        settings.edit().putBoolean("lpBlacklist", true).commit();
        store.edit().putInt("no", 4).commit();
        lockscreen ls = Robolectric.buildActivity(lockscreen.class).setup().get();
        idle();
        post(service, "com.example.chat", 1, "Anna", "Lunch?", 0);
        ListView list = (ListView) ls.findViewById(R.id.notificationList);
        // The long-click listener is called directly with a null view. The unpaid user gets the
        // premium toast and no blacklist entry is written.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(app.getString(R.string.getPremiumToast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.getInt("blackListN", 0));
    }
}
