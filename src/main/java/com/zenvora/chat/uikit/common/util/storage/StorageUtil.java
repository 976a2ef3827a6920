/*
 * Builds the path of the Camera folder under the public DCIM directory, creating the folder first
 * if it is absent.
 */
package com.zenvora.chat.uikit.common.util.storage;

import android.os.Environment;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtil {

    /**
     * 系统相册目录，以分隔符结尾
     */
    public static String getSystemImagePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir = new File(dir, "Camera");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
