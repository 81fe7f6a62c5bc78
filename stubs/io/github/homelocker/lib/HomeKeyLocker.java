/*
 * Stand-in for the home-key locking library (no registry serves it): lock adds an overlay window
 * that takes neither touch nor focus, unlock removes it. Callers unlock from new instances, so the
 * overlay is held statically.
 */
package io.github.homelocker.lib;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class HomeKeyLocker {
    private static WindowManager sWindowManager;
    private static View sOverlay;

    public void lock(Activity activity) {
        if (sOverlay != null)
            return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);
        sWindowManager = activity.getWindowManager();
        sOverlay = new View(activity);
        sWindowManager.addView(sOverlay, params);
    }

    public void unlock() {
        if (sOverlay == null)
            return;
        sWindowManager.removeView(sOverlay);
        sOverlay = null;
        sWindowManager = null;
    }
}
