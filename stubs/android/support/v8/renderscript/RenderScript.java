/*
 * Stand-in for the RenderScript support engine (no registry serves it, Debian ships no jar): only
 * the members lockscreen.blur and CentralFragment.blur call, working on the CPU.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** The CPU stand-in holds nothing to release. */
    public void destroy() {
    }
}
