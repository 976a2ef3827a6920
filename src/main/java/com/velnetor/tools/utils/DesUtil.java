/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding and returns Base64 of the cipher
 * bytes, or "" on any failure.
 */
package com.velnetor.tools.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（密码字段），结果为 Base64
 */
public class DesUtil {

    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
            return Base64.encode(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e("DesUtil", e);
            return "";
        }
    }
}
