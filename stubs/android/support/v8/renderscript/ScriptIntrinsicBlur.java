/*
 * Stand-in for the RenderScript support engine's blur: a box blur of the set radius, each channel
 * the mean of the pixels within the radius (clipped at the edges).
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private int radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = Math.round(radius);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int w = input.type.width, h = input.type.height;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] sum = new int[4];
                int count = 0;
                for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
                    for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
                        int p = input.pixels[yy * w + xx];
                        for (int c = 0; c < 4; c++)
                            sum[c] += (p >>> (c * 8)) & 0xFF;
                        count++;
                    }
                }
                int blurred = 0;
                for (int c = 0; c < 4; c++)
                    blurred |= (sum[c] / count) << (c * 8);
                output.pixels[y * w + x] = blurred;
            }
        }
    }
}
