package com.bellelin.coral.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public final class BitmapUtils {

    private static int sFileCount;

    private BitmapUtils() {
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least req*. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static String generateTempFilePath() {
        return tempFilePath("IMG_");
    }

    public static String cropTempFilePath() {
        return tempFilePath("CROP_");
    }

    public static boolean getFilePathExists(String path) {
        return path != null && new File(path).exists();
    }

    private static synchronized String tempFilePath(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "coral");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + "_" + (sFileCount++) + ".jpg").getPath();
    }
}
