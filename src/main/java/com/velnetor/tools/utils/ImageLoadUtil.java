/*
 * Shows an image in an ImageView by trying a memory cache, then a disk cache, then the network or
 * a local file. URLs that start with "http" go to the network; anything else is treated as a file
 * path. The three helpers are created once in the singleton's constructor. The network helper gets
 * the same memory and disk caches. A disk hit is copied into memory, while local files are decoded
 * with downsampling and are not cached here.
 */
package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Description:图片加载
 */

public class ImageLoadUtil {

    private MemoryCacheUtil memoryCacheUtil;
    private DiskCacheUtil diskCacheUtil;
    private NetworkCacheUtil networkCacheUtil;

    private static ImageLoadUtil instance = null;

    private ImageLoadUtil() {
        memoryCacheUtil = new MemoryCacheUtil();
        diskCacheUtil = new DiskCacheUtil();
        // The network loader shares these memory and disk cache instances.
        networkCacheUtil = new NetworkCacheUtil(memoryCacheUtil, diskCacheUtil);
    }

    public static ImageLoadUtil getInstance() {

        // Every call takes the class lock, not only the first one.
        synchronized (ImageLoadUtil.class) {
            if (instance == null) {
                instance = new ImageLoadUtil();
            }
        }
        return instance;
    }

    public void loadImage(ImageView imageView, String url) {

        // An empty URL or a null view leaves the view unchanged.
        if (StringUtil.isEmpty(url) || imageView == null) {
            return;
        }

        Bitmap bitmap;

        // 从内存中获取bitmap
        bitmap = memoryCacheUtil.getBitmapFromMemory(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // 从磁盘中获取bitmap
        bitmap = diskCacheUtil.getBitmapFromDisk(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            memoryCacheUtil.putImageToMemory(url, bitmap);
            return;
        }

        // 从网络或本地文件中获取bitmap
        if (url.startsWith("http")) {
            networkCacheUtil.getBitmapFromNet(imageView, url);
        } else {
            getBitmapFromLocal(imageView, url);
        }


    }

    private void getBitmapFromLocal(ImageView imageView, String url) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // This first pass reads only the dimensions and allocates no bitmap; for an unreadable
        // file, both dimensions are -1, so the area is 1 and no sampling is applied.
        BitmapFactory.decodeFile(url, option);
        float w = option.outWidth;
        float h = option.outHeight;
        float max = 300f;
        // Images above 300x300 pixels in area are downsampled. Example: 1200x800 gives 1200/300 =
        // 4, plus 1, so inSampleSize 5; a square image is scaled by its width.
        if (w * h > max * max) {
            int sampleSize = 1;
            if (w >= h && w > max) {
                sampleSize = (int) (w / max);
            } else if (h > w && h > max) {
                sampleSize = (int) (h / max);
            }

            // The +1 always applies once the area check passes, for example 400x200 gives 1+1 = 2;
            // a 500x180 image has an area of exactly 90000, so it is decoded at full size.
            option.inSampleSize = sampleSize + 1;
        }

        option.inJustDecodeBounds = false;
        // This returns null for an unreadable file, leaving the view as it was.
        Bitmap bitmap = BitmapFactory.decodeFile(url, option);
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
