/*
 * Stand-in for the RenderScript support engine: a bitmap's pixels held as ARGB ints.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final Type type;
    final int[] pixels;

    private Allocation(Type type, int[] pixels) {
        this.type = type;
        this.pixels = pixels;
    }

    /**
     * Ignores rs, unlike the support library, where the allocation belongs to that RenderScript
     * context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Type type = new Type(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[type.width * type.height];
        bitmap.getPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
        return new Allocation(type, pixels);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type, new int[type.width * type.height]);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }
}
