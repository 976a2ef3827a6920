/*
 * Stores and reads bitmaps as PNG files in the app cache directory, naming each file after the hex
 * hash code of its url. Until the app context is available, reads return null and writes are
 * skipped.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnetor.tools.JrmfClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片磁盘缓存：应用缓存目录下 jrmf_image/，文件名为 url 的哈希
 */
public class DiskCacheUtil {

    private File getFile(String url) {
        Context context = JrmfClient.getAppContext();
        if (context == null) return null;
        File dir = new File(context.getCacheDir(), "jrmf_image");
        // Creates the folder on every call, so a cleared cache directory is recreated before
        // writing.
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public Bitmap getBitmapFromDisk(String url) {
        File file = getFile(url);
        // A file that exists but cannot be decoded also yields null.
        return file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getPath());
    }

    public void putImageToDisk(String url, Bitmap bitmap) {
        File file = getFile(url);
        if (file == null) return;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            LogUtil.e("DiskCacheUtil", e);
        }
    }
}
