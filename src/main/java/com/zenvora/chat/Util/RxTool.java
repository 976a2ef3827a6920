/*
 * Turns text into a 32-character hex MD5 fingerprint, and rethrows the checked digest or charset
 * errors as an unchecked exception.
 */
package com.zenvora.chat.Util;

import java.security.MessageDigest;

public class RxTool {

    /** The lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String Md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // The 0xff mask stops sign extension, so each byte gives exactly two digits; byte
                // -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
