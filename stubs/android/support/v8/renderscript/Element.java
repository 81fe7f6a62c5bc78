/*
 * Stand-in for the RenderScript support engine: the pixel format, always 8-bit ARGB here.
 */
package android.support.v8.renderscript;

public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
