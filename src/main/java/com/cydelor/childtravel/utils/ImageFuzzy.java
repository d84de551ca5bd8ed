/*
 * Box-blurs a bitmap by running the same horizontal blur twice over the pixel array. Each pass
 * writes its output transposed, so the second pass blurs the original columns and also transposes
 * the data back. The result is a new ARGB_8888 bitmap of the input's size.
 */
package com.cydelor.childtravel.utils;

import android.graphics.Bitmap;

/** Blurs a bitmap, for card backgrounds. */
public class ImageFuzzy {
    private static final int RADIUS = 5;

    /** A box blur: each pixel becomes the mean of the square of RADIUS around it, in two passes. */
    public static Bitmap BoxBlurFilter(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] in = new int[width * height], out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        blur(in, out, width, height);
        // After the first pass the data holds height rows of width pixels, so the two sizes swap
        // for the second pass, whose output lands back in in.
        blur(out, in, height, width);
        return Bitmap.createBitmap(in, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Blurs each row of in and writes it transposed into out. */
    private static void blur(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so border pixels average fewer samples. With
                // RADIUS 5, a pixel at x = 0 averages 6 pixels and an inner pixel averages 11.
                for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
                    int p = in[y * width + i];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel, and writing to x * height + y stores
                // the row transposed.
                out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
