/*
 * Decodes an image file at the largest power-of-two reduction that still covers the screen.
 * Optionally, it reduces further to stay within the texture limit.
 */
package com.zenvora.chat.uikit.common.util.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 按屏幕大小采样解码图片
 */
public class BitmapDecoder {

    /** 大图的纹理上限 */
    private static final int MAX_TEXTURE_SIZE = 4096;

    public static Bitmap decodeSampledForDisplay(String pathName) {
        return decodeSampledForDisplay(pathName, true);
    }

    /**
     * @param withTextureLimit 为 true 时同时限制在纹理上限内
     */
    public static Bitmap decodeSampledForDisplay(String pathName, boolean withTextureLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. A file that cannot be decoded leaves them
        // non-positive, and null is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int reqWidth = Math.max(dm.widthPixels, 1);
        int reqHeight = Math.max(dm.heightPixels, 1);
        int sample = 1;
        // Doubles the sample while both halved sides still reach the screen. For example,
        // 4320×7680 on a 1080×1920 screen passes at 2160×3840 and at 1080×1920, but 540 falls
        // short, so sample is 4.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // For example, a 10000×500 image keeps sample 1 above, because 250 is shorter than the
        // screen. Here it goes to 2 (5000 is still too wide) and then 4 (2500).
        while (withTextureLimit && (options.outWidth / sample > MAX_TEXTURE_SIZE || options.outHeight / sample > MAX_TEXTURE_SIZE)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(pathName, options);
    }
}
