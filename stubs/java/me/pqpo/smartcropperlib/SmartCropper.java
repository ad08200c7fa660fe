/*
 * Stand-in for the document edge detector (SmartCropper), which is not served on Maven Central and
 * runs native OpenCV code. scan() finds the bounding box of the bright (paper) pixels; crop() cuts
 * out the box spanned by the four points, without correcting perspective.
 */
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public final class SmartCropper {

    private SmartCropper() {
    }

    /**
     * The document's corners, top-left, top-right, bottom-right, bottom-left; the whole image when
     * nothing bright is found.
     */
    public static Point[] scan(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = w, top = h, right = -1, bottom = -1;
        int step = Math.max(1, Math.min(w, h) / 200);
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) > 600) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < left || bottom < top) {
            left = 0;
            top = 0;
            right = w - 1;
            bottom = h - 1;
        }
        return new Point[]{new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
    }

    public static Bitmap crop(Bitmap bitmap, Point[] points) {
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = 0, bottom = 0;
        for (Point p : points) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(bitmap.getWidth(), Math.max(right, left + 1));
        bottom = Math.min(bitmap.getHeight(), Math.max(bottom, top + 1));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
