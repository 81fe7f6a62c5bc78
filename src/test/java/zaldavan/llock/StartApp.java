/*
 * Builds the activity named by a system property, or else the package's launch intent, and runs it
 * through Robolectric's lifecycle before inspecting its window. start gives the package manager
 * the app icon and, for the lockscreen class only, starts a listener through AppTestSupport, both
 * before the activity is built. After the main looper has run for three seconds, printTexts walks
 * the decor view, and the same view is then drawn into a bitmap.
 */
package zaldavan.llock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher, or -Dactivity=NAME. Prints the texts
 * on screen and writes target/NAME.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // A name without a dot is taken as relative to the package, so -Dactivity=lockscreen
        // becomes the package name plus ".lockscreen"; a dotted name is used as given.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + "." + name);
        // Android gives each installed app its manifest icon; Robolectric's package manager has none.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        if (intent.getComponent().getClassName().equals(lockscreen.class.getName()))
            AppTestSupport.startListener(app);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs queued main-looper work, including messages delayed up to three seconds, so the
        // printed texts and the image show their effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen (" + intent.getComponent().getShortClassName() + "):");
        printTexts(screen);
        // setup() has measured and laid out the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Dots are dropped from the short class name, so ".lockscreen" gives
        // target/lockscreen.png; the target folder must already exist or opening the stream fails.
        File png = new File("target", intent.getComponent().getShortClassName().replace(".", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or wholly clipped view is skipped along with its subtree, so only texts that
        // could be seen are printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        // TextViews with empty text, buttons included, print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
