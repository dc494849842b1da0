package cogm.iphogggnex.cameraproffgg.views;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Stand-in for the GL filter engine the effect views were built on: no OpenGL runs here and no
 * such engine can be had, so the three views filter in software with android.graphics instead.
 * <p>
 * A config (see EffectsUtils.getEffectsChild) is a list of steps separated by spaces, each
 * "name" or "name:value", applied in order; "" is the original picture:
 * <ul>
 * <li>colour steps, gathered into one ColorMatrix: sat:s, contrast:c, bright:b (-255..255),
 * tint:RRGGBB, fade:f (lifts the blacks to f), hue:degrees, sepia, invert;</li>
 * <li>pixel steps: blur:r, soft:r (half blurred), sketch, vignette:v (0..1), bulge:k (negative
 * pinches), swirl:a (radians), wave:a. Lengths are in pixels of a picture 256 px on its long
 * side, so a thumbnail and a full photo look alike.</li>
 * </ul>
 * The intensity (0..1) blends the original (0) with the full effect (1).
 */
final class SoftwareFilter {

    private SoftwareFilter() {
    }

    /**
     * Returns a new bitmap of the same size; source is only read.
     */
    static Bitmap apply(Bitmap source, String config, float intensity) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] original = new int[w * h];
        source.getPixels(original, 0, w, 0, 0, w, h);
        int[] result = filter(original, w, h, config);
        if (result != original) {
            blend(original, result, Math.max(0f, Math.min(1f, intensity)));
        }
        return Bitmap.createBitmap(result, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns the fully filtered pixels, or the same array when the config has no step.
     */
    private static int[] filter(int[] original, int w, int h, String config) {
        if (config == null || config.trim().length() == 0) {
            return original;
        }
        float scale = Math.max(w, h) / 256f;
        int[] pixels = original.clone();
        ColorMatrix matrix = null;
        for (String step : config.trim().split("\\s+")) {
            int colon = step.indexOf(':');
            String name = colon < 0 ? step : step.substring(0, colon);
            String value = colon < 0 ? "" : step.substring(colon + 1);
            ColorMatrix colour = colourStep(name, value);
            if (colour != null) {
                if (matrix == null) {
                    matrix = colour;
                } else {
                    matrix.postConcat(colour);
                }
                continue;
            }
            if (matrix != null) {
                applyMatrix(pixels, matrix);
                matrix = null;
            }
            float v = value.length() > 0 ? Float.parseFloat(value) : 0f;
            if (name.equals("blur")) {
                pixels = blur(pixels, w, h, Math.max(1, Math.round(v * scale)));
            } else if (name.equals("soft")) {
                int[] blurred = blur(pixels, w, h, Math.max(1, Math.round(v * scale)));
                blend(pixels, blurred, 0.5f);
                pixels = blurred;
            } else if (name.equals("sketch")) {
                pixels = sketch(pixels, w, h, Math.max(1, Math.round(2 * scale)));
            } else if (name.equals("vignette")) {
                vignette(pixels, w, h, v);
            } else if (name.equals("bulge") || name.equals("swirl") || name.equals("wave")) {
                pixels = distort(pixels, w, h, name, v, scale);
            }
        }
        if (matrix != null) {
            applyMatrix(pixels, matrix);
        }
        return pixels;
    }

    private static ColorMatrix colourStep(String name, String value) {
        ColorMatrix m = new ColorMatrix();
        if (name.equals("sat")) {
            m.setSaturation(Float.parseFloat(value));
        } else if (name.equals("contrast")) {
            float c = Float.parseFloat(value);
            float t = 128f * (1f - c);
            m.set(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
        } else if (name.equals("bright")) {
            float b = Float.parseFloat(value);
            m.set(new float[]{1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
        } else if (name.equals("tint")) {
            int rgb = Integer.parseInt(value, 16);
            m.setScale(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f);
        } else if (name.equals("fade")) {
            float f = Float.parseFloat(value);
            float k = (255f - f) / 255f;
            m.set(new float[]{k, 0, 0, 0, f, 0, k, 0, 0, f, 0, 0, k, 0, f, 0, 0, 0, 1, 0});
        } else if (name.equals("hue")) {
            double a = Math.toRadians(Float.parseFloat(value));
            float cos = (float) StrictMath.cos(a);
            float sin = (float) StrictMath.sin(a);
            float lr = 0.213f, lg = 0.715f, lb = 0.072f;
            m.set(new float[]{
                    lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                    lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                    lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                    0, 0, 0, 1, 0});
        } else if (name.equals("sepia")) {
            m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
        } else if (name.equals("invert")) {
            m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        } else {
            return null;
        }
        return m;
    }

    private static void applyMatrix(int[] pixels, ColorMatrix matrix) {
        float[] a = matrix.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            pixels[i] = (p & 0xFF000000)
                    | clamp(a[0] * r + a[1] * g + a[2] * b + a[4]) << 16
                    | clamp(a[5] * r + a[6] * g + a[7] * b + a[9]) << 8
                    | clamp(a[10] * r + a[11] * g + a[12] * b + a[14]);
        }
    }

    /**
     * to = from + (to - from) * t, channel by channel; from's alpha is kept.
     */
    private static void blend(int[] from, int[] to, float t) {
        for (int i = 0; i < to.length; i++) {
            int o = from[i], f = to[i];
            int r = (o >> 16) & 0xFF, g = (o >> 8) & 0xFF, b = o & 0xFF;
            to[i] = (o & 0xFF000000)
                    | clamp(r + (((f >> 16) & 0xFF) - r) * t) << 16
                    | clamp(g + (((f >> 8) & 0xFF) - g) * t) << 8
                    | clamp(b + ((f & 0xFF) - b) * t);
        }
    }

    /**
     * Box blur, a horizontal then a vertical pass, twice.
     */
    private static int[] blur(int[] pixels, int w, int h, int radius) {
        int[] a = pixels.clone();
        int[] b = new int[a.length];
        for (int pass = 0; pass < 2; pass++) {
            boxPass(a, b, w, h, radius, 1, w);
            boxPass(b, a, h, w, radius, w, 1);
        }
        return a;
    }

    /**
     * Averages each line of n pixels (step apart) over [i - radius, i + radius], edges clamped.
     * Lines are lineStep apart and there are lines of them.
     */
    private static void boxPass(int[] in, int[] out, int n, int lines, int radius, int step, int lineStep) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[base + Math.max(0, Math.min(n - 1, k)) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = (sa / size) << 24 | (sr / size) << 16 | (sg / size) << 8 | (sb / size);
                int p = in[base + Math.min(n - 1, i + radius + 1) * step];
                int q = in[base + Math.max(0, i - radius) * step];
                sa += (p >>> 24) - (q >>> 24);
                sr += ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
                sg += ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
                sb += (p & 0xFF) - (q & 0xFF);
            }
        }
    }

    /**
     * Pencil sketch: the grey picture colour-dodged with its blurred negative.
     */
    private static int[] sketch(int[] pixels, int w, int h, int radius) {
        int[] grey = new int[pixels.length];
        int[] negative = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int y = luma(p);
            grey[i] = y;
            int n = 255 - y;
            negative[i] = 0xFF000000 | n << 16 | n << 8 | n;
        }
        negative = blur(negative, w, h, radius);
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int n = negative[i] & 0xFF;
            int y = n >= 255 ? 255 : Math.min(255, grey[i] * 255 / (255 - n));
            out[i] = (pixels[i] & 0xFF000000) | y << 16 | y << 8 | y;
        }
        return out;
    }

    /**
     * Darkens towards the corners: by amount at the corners, by nothing at the centre.
     */
    private static void vignette(int[] pixels, int w, int h, float amount) {
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
        float max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = max == 0 ? 0 : ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                float k = 1f - amount * d;
                int i = y * w + x;
                int p = pixels[i];
                pixels[i] = (p & 0xFF000000) | clamp(((p >> 16) & 0xFF) * k) << 16
                        | clamp(((p >> 8) & 0xFF) * k) << 8 | clamp((p & 0xFF) * k);
            }
        }
    }

    /**
     * Each pixel takes the colour of a displaced source pixel (nearest, clamped to the picture).
     * bulge and swirl act inside the circle of radius min(w, h) / 2, wave everywhere.
     */
    private static int[] distort(int[] pixels, int w, int h, String name, float v, float scale) {
        int[] out = new int[pixels.length];
        float cx = w / 2f, cy = h / 2f;
        float radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                float sx = x + 0.5f, sy = y + 0.5f;
                float r = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (name.equals("wave")) {
                    sx += v * scale * (float) StrictMath.sin(2 * Math.PI * y / (64 * scale));
                    sy += v * scale * (float) StrictMath.sin(2 * Math.PI * x / (64 * scale));
                } else if (r < 1f && r > 0f) {
                    if (name.equals("bulge")) {
                        float k = (float) StrictMath.pow(r, v);
                        sx = cx + dx * k;
                        sy = cy + dy * k;
                    } else {
                        double angle = v * (1f - r) * (1f - r);
                        float cos = (float) StrictMath.cos(angle), sin = (float) StrictMath.sin(angle);
                        sx = cx + dx * cos - dy * sin;
                        sy = cy + dx * sin + dy * cos;
                    }
                }
                int ix = Math.max(0, Math.min(w - 1, (int) Math.floor(sx)));
                int iy = Math.max(0, Math.min(h - 1, (int) Math.floor(sy)));
                out[y * w + x] = pixels[iy * w + ix];
            }
        }
        return out;
    }

    private static int luma(int p) {
        return (((p >> 16) & 0xFF) * 77 + ((p >> 8) & 0xFF) * 150 + (p & 0xFF) * 29) >> 8;
    }

    private static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5f);
    }
}
