/*
 * Small image helpers: a GIF extension check, drawing a drawable resource into a bitmap, and
 * rotating a photo to match its EXIF orientation.
 */
package com.zenvora.chat.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * 图片工具
 */
public class ImageUtil {

    public static boolean isGif(String extension) {
        // The check ignores case and handles null, so "GIF" matches and null gives false. The
        // extension is expected without a leading dot.
        return "gif".equalsIgnoreCase(extension);
    }

    /**
     * 把资源图（位图或形状）画成 Bitmap
     */
    public static Bitmap getBitmapFromDrawableRes(int res) {
        Drawable drawable = NimUIKit.getContext().getResources().getDrawable(res);
        // Drawables with no intrinsic size, such as color drawables, report -1. Clamping to 1
        // keeps createBitmap from failing and yields a 1×1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 按照片的 EXIF 方向旋转
     */
    public static Bitmap rotateBitmapInNeeded(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degree;
        try {
            // Only plain 90, 180 and 270 rotations are handled. Mirrored orientations, a missing
            // tag and unreadable files all return the input bitmap unchanged.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A new bitmap is returned and the input is left as it is. For 90 or 270 degrees, the
        // width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
