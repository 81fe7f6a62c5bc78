/*
 * Tests the lock screen's music panel against a fake playing app, with native graphics so text and
 * bitmaps measure as on a phone. setUp commits the panel and blurred-album preferences first, then
 * builds the lock screen, and only then registers a MediaController whose session binder is a
 * dynamic proxy that logs media keys and seeks into received. Each test drives the panel's views,
 * or the controller's shadow, and checks what reached the session. Assertions cover the text and
 * the wallpaper made from the album art, the transport buttons and scrubber, pause and resume of
 * progress updates, and closing the panel.
 */
package zaldavan.llock;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zaldavan.llock.AppTestSupport.*;

/** The music panel on the lock screen (real text measures, as on a phone), driving a playing app whose session records what reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPanelTest {
    Application app;
    ActivityController<lockscreen> controller;
    lockscreen ls;
    MediaController player;
    /** The media keys (down and up) and seeks that reached the playing app's session. */
    final List<String> received = new ArrayList<>();
    /**
     * After setUp the art's left half is red and its right half blue, so the seam at x = 150 lets
     * the wallpaper test detect blurring as pixels that hold both colours.
     */
    final Bitmap art = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        startListener(app);
        // commit() writes synchronously, so the activity built on the next line already sees both
        // flags.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("musicPanel", true)
                .putBoolean("blurAlbum", true).commit();
        controller = Robolectric.buildActivity(lockscreen.class).setup();
        ls = controller.get();
        idle();
        // Only four session methods are answered. Any other call falls through to a default return
        // value, so the MediaController can be built and queried without a real session.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFlags":
                            return (long) MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
                        case "sendMediaButton":
                            // The second argument carries the KeyEvent, recorded as
                            // "action:keycode". ACTION_DOWN is 0 and ACTION_UP is 1, so "0:88" is
                            // the press of KEYCODE_MEDIA_PREVIOUS.
                            KeyEvent key = (KeyEvent) args[1];
                            received.add(key.getAction() + ":" + key.getKeyCode());
                            return true;
                        case "seekTo":
                            received.add("seek:" + args[1]);
                            return null;
                        case "asBinder":
                            return new Binder();
                    }
                    Class<?> type = method.getReturnType();
                    // A proxy returning null for a primitive return type throws
                    // NullPointerException, so primitives get their zero value read from a
                    // one-element array (0, 0L, false). Void and object types get null.
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
        // The token wraps the proxy under this process's uid.
        player = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
        art.eraseColor(Color.RED);
        new Canvas(art).drawRect(150, 0, 300, 300, paint(Color.BLUE));
        // Duration is 100000 ms and no album is set, which the expected "Unknown" album text and
        // the seek arithmetic below both depend on.
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 100000)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, art).build());
        // The controller is added only after the activity exists, so the panel must pick up a
        // session that appears while the screen is already showing.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        idle();
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void metadataFillsThePanelAndTheWallpaper() {
        assertEquals("Song", text(ls, R.id.title_text));
        assertEquals("Band", text(ls, R.id.artist_text));
        // No album key was put in the metadata, so the panel falls back to "Unknown".
        assertEquals("Unknown", text(ls, R.id.album_text));
        assertEquals(View.VISIBLE, ls.findViewById(R.id.music_panel).getVisibility());
        // The clock, the date and the notification list stand above the panel.
        Rect panel = new Rect(), date = new Rect(), list = new Rect();
        ls.findViewById(R.id.music_panel).getGlobalVisibleRect(panel);
        assertTrue(ls.findViewById(R.id.dateView).getGlobalVisibleRect(date) && date.bottom <= panel.top);
        assertTrue(ls.findViewById(R.id.notificationList).getGlobalVisibleRect(list) && list.bottom <= panel.top);
        ImageView wallpaper = (ImageView) ls.findViewById(R.id.mainWallpaper2);
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        // The 300-pixel art is shown as a 200-pixel-wide bitmap, so the blue/red seam lands at x =
        // 150 × 200 / 300 = 100.
        assertEquals(200, shown.getWidth());
        // Pixel 97 lies just left of the seam, in the red half. Any blue in it means the image was
        // blurred across the seam.
        int edge = shown.getPixel(97, 100);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
    }

    @Test
    public void controlsReachThePlayingApp() {
        // With no playback state yet, play/pause sends KEYCODE_MEDIA_PLAY (126). Once
        // STATE_PLAYING is delivered, the same button sends PAUSE (127). Each click yields a down
        // and an up event.
        ls.findViewById(R.id.prev_button).performClick();
        ls.findViewById(R.id.play_pause_button).performClick();
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).setActions(PlaybackState.ACTION_SEEK_TO).build());
        idle();
        ls.findViewById(R.id.play_pause_button).performClick();
        ls.findViewById(R.id.next_button).performClick();
        assertEquals(Arrays.asList("0:88", "1:88", "0:126", "1:126", "0:127", "1:127", "0:87", "1:87"), received);

        received.clear();
        SeekBar seek = (SeekBar) ls.findViewById(R.id.track_scrubber);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point in the middle of the bar count as a tap that jumps
        // progress there.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, seek.getWidth() / 2f, 5, 0));
        assertTrue(seek.getProgress() > 0);
        // The seek target is the 100000 ms duration scaled by progress over max, computed as a
        // long. For example, progress 50 of max 100 gives "seek:50000".
        assertEquals(Arrays.asList("seek:" + 100000L * seek.getProgress() / seek.getMax()), received);

        // The seek bar rests while the screen is paused and follows the track again once it resumes; a stream's zero duration is no divisor.
        int paused = seek.getProgress();
        controller.pause();
        // A position of 60000 of 100000 ms is 60 % of the track. While paused, the bar must keep
        // its old progress.
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 60000, 1).build());
        idle();
        assertEquals(paused, seek.getProgress());
        controller.resume();
        idle();
        // After resume the bar shows 60 % of max, so 60 when max is 100.
        assertEquals(seek.getMax() * 6 / 10, seek.getProgress());
        shadowOf(player).executeOnMetadataChanged(new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 0).build());
        // No assertion follows the zero-duration metadata: the test only requires that delivering
        // it throws nothing.
        idle();
    }

    @Test
    public void closeStopsThePlayerAndDropsTheArt() {
        ls.findViewById(R.id.exit_buttons).performClick();
        idle();
        // Closing sends PAUSE (127) and then STOP (86), each as a down/up pair.
        assertEquals(Arrays.asList("0:127", "1:127", "0:86", "1:86"), received);
        assertNull(med.bit);
        // The wallpaper view is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ls.findViewById(R.id.mainWallpaper2).getVisibility());
    }
}
