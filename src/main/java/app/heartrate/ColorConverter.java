/*
 * Converts an RGB color to HSV and carries alpha through unchanged; RgbColor and HsvColor are
 * mutable holders for the two forms. Hue comes back as a fraction of the circle in [0, 1), not
 * degrees. v is the largest channel on whatever scale the input uses.
 */
package app.heartrate;

public abstract class ColorConverter {

    public static class RgbColor {
        public float r, g, b, alpha;

        public RgbColor(float r, float g, float b, float alpha) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.alpha = alpha;
        }
    }

    public static class HsvColor {
        public float h, s, v, alpha;

        public HsvColor(float h, float s, float v, float alpha) {
            this.h = h;
            this.s = s;
            this.v = v;
            this.alpha = alpha;
        }
    }

    public static HsvColor rgbToHsv(RgbColor rgbColor) {
        float r = rgbColor.r;
        float g = rgbColor.g;
        float b = rgbColor.b;
        float h, s, v, alpha = rgbColor.alpha;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        // Hue calculation
        h = 0f; // default for undefined
        // A gray input (all channels equal) keeps hue 0. For r=1, g=0.5, b=0: delta is 1, the red
        // branch gives 0.5, and dividing by 6 gives about 0.083, which is 30°.
        if (max != min) {
            if (max == r) {
                // When red is the maximum and b exceeds g, the difference is negative, and adding
                // 6 wraps it. For r=1, g=0, b=0.5: -0.5+6 = 5.5, then 5.5/6 ≈ 0.917.
                h = (g - b) / delta + (g < b ? 6 : 0);
            } else if (max == g) {
                h = (b - r) / delta + 2;
            } else if (max == b) {
                h = (r - g) / delta + 4;
            }
            h /= 6f;
        }

        // Saturation calculation
        s = (max == 0f) ? 0f : delta / max;

        // Value calculation
        v = max;

        return new HsvColor(h, s, v, alpha);
    }
}
