/*
 * Copies a file in 8 KB blocks, creating the target's parent directories first.
 */
package com.zenvora.chat.uikit.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 附件文件的存取
 */
public class AttachmentStore {

    /**
     * 复制文件，目标目录不存在时创建
     *
     * @return 复制的字节数，失败时返回 -1
     */
    public static long copy(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // Counts the bytes written. On any failure, -1 is returned and whatever was already
        // written stays at dstPath.
        long total = 0;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream. Stopping on 0 as well also ends the loop for any
            // read that yields no bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return total;
    }
}
