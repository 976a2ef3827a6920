/*
 * Downloads an image on a ThreadUtil background thread and decodes it. It stores the bitmap in the
 * memory and disk caches, then posts it to the main thread for display. The url set as the
 * ImageView tag is checked before display, so a view re-bound to another url keeps its newer
 * image.
 */
package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片，存入内存与磁盘缓存后在主线程显示；ImageView 以 url 为 tag，复用的行不会显示旧图
 */
public class NetworkCacheUtil {

    private final MemoryCacheUtil mMemoryCacheUtil;
    private final DiskCacheUtil mDiskCacheUtil;

    public NetworkCacheUtil(MemoryCacheUtil memoryCacheUtil, DiskCacheUtil diskCacheUtil) {
        mMemoryCacheUtil = memoryCacheUtil;
        mDiskCacheUtil = diskCacheUtil;
    }

    public void getBitmapFromNet(final ImageView imageView, final String url) {
        // Set on the calling thread before the download starts, so a later call for the same view
        // replaces the tag first.
        imageView.setTag(url);
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // An undecodable response is neither cached nor shown.
                    if (bitmap == null) return;
                    mMemoryCacheUtil.putImageToMemory(url, bitmap);
                    mDiskCacheUtil.putImageToDisk(url, bitmap);
                    ThreadUtil.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network or IO failures leave the view untouched and cache nothing.
                    LogUtil.e("NetworkCacheUtil", e);
                }
            }
        });
    }
}
