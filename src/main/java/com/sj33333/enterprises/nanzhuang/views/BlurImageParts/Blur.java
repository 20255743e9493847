package com.sj33333.enterprises.nanzhuang.views.BlurImageParts;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A quick blur of a picture: three passes of a horizontal and a vertical box blur, which come close
 * to a Gaussian blur of the given radius.
 */
public class Blur {

    /** A blurred copy of the bitmap (the original is left as it is), or null for no bitmap. */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of length len, step apart,
     * lineStep between the starts of lines; the edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int div = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.max(0, Math.min(i, len - 1)) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[base + Math.max(0, i - r) * step];
                int pIn = in[base + Math.min(len - 1, i + r + 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
