/*
 * Decodes an image from a file path or a content Uri at reduced resolution in two passes. A
 * bounds-only decode fills in the source size, and computeSampleSize picks an inSampleSize from it
 * and the requested size by doubling and halving. A second decode then reads the scaled pixels.
 * Failures that are caught are logged and give null.
 */
package com.belrazo.binder.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belrazo.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder that decodes images with sampling.
 */
public class BitmapSampler extends DecoderBase {
    private static final String TAG = "BitmapSampler";

    public BitmapSampler() {
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledFile(path, reqWidth, reqHeight, false);
    }

    /**
     * Opens the Uri twice because the bounds pass uses up the first stream; try-with-resources
     * closes each one. It returns null on out-of-memory, a missing Uri, or any read or close
     * error.
     */
    public static Bitmap decodeSampledUri(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) {
        Bitmap result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // This must follow the bounds pass, since it reads outWidth and outHeight from the
            // same options.
            options.inSampleSize = sampleSizeFor(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inMutable = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                result = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
            System.gc();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "decodeFile()", e);
            System.gc();
        } catch (IOException e) {
            Log.e(TAG, "decodeFile()", e);
        }
        return result;
    }

    /**
     * Only the second decode is guarded, where out-of-memory requests garbage collection and
     * returns null. inMutable decides whether the caller may draw on the result.
     */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSizeFor(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }

    //计算最佳的采样率
    public static int sampleSizeFor(BitmapFactory.Options options, int outWidth, int outHeight) {
        // Uses the source size that a bounds-only decode left in options.
        return computeSampleSize(options.outWidth, options.outHeight, outWidth, outHeight);
    }

    /**
     * 此方法来计算出实际的缩放比
     * @param width  真实图片的宽
     * @param height  真实图片的高
     * @param reqWidth   最大宽度
     * @param reqHeight  最大高度
     * @return  采样率
     */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        //采样率，初始为1
        int inSampleSize = 1;
        //若原图比显示的图片宽或高要大
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            //采样率按2的倍数增大
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // Worked example: for 4000x3000 to 1000x750, the halving loop leaves 2. Then 3,000,000
            // pixels against a 1,500,000 budget (twice the requested area) doubles it once more,
            // to 4 and 750,000 pixels, which the step below takes back to 2.
            long totalPixels = width * height / (inSampleSize * inSampleSize);
            // The budget is twice the requested area, and each doubling quarters the pixel count
            // until it fits. For 4000x3000 to 1500x1000 the first loop leaves 2 with 3,000,000
            // pixels, equal to the budget, so neither this loop nor the halving below changes it.
            final long totalReqPixels = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixels) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
            // Halves once when the count has fallen to 85% of the budget or less.
            if (totalPixels <= totalReqPixels * 0.85) {
                inSampleSize /= 2;
            }
        }
        return inSampleSize;
    }
}
