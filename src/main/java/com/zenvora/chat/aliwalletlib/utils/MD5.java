/*
 * Computes MD5 digests of strings, byte arrays and files and returns them as hex text produced by
 * HexDump.toHex.
 */
package com.zenvora.chat.aliwalletlib.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * 获取字符串的MD5
	 * 
	 * @param pwd
	 *            字符串
	 * @return md5
	 */
	public static String getStringMD5(String pwd) {
		// The trim applies only to this check: null or all-whitespace input returns null, but "  a
		// " is hashed with its spaces.
		if (pwd == null || pwd.trim().length() < 1) {
			return null;
		}
		try {
			byte[] bytes = pwd.getBytes("UTF-8");
			return getMD5(bytes);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 获取byte的MD5
	 * 
	 * @param bytes
	 *            字节数组
	 * @return md5
	 */
	public static String getMD5(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Any failure, including a missing MD5 algorithm, is rethrown unchecked, so callers
			// handle no checked exception.
			return HexDump.toHex(md.digest(bytes));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 获取文件的流MD5
	 * 
	 * @param filePath
	 *            文件路径
	 * @return md5
	 */
	public static String getStreamMD5(String filePath) {
		MessageDigest messageDigest;
		String md5 = null;
		BufferedInputStream in = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			in = new BufferedInputStream(new FileInputStream(filePath));
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of file, which ends the loop, and only the bytes actually
			// read are fed to the digest.
			while ((len = in.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, len);
			}
			in.close();
			md5 = HexDump.toHex(messageDigest.digest());
		} catch (Exception e) {
			// On any failure, such as a missing file, the trace is printed and the method returns
			// null.
			e.printStackTrace();
		} finally {
			// Also runs after the close above on success; closing the already closed stream again
			// has no effect.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}
}
