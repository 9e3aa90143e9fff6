/*
 * Hashes text into 32 lowercase hex digits. Downloaded images are named by the MD5 of their URL,
 * so the same URL gives the same file name.
 */
package com.fenravo.game.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 计算字符串的MD5值
	 * @return UTF-8字节的MD5，32位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff mask gives a value from 0 to 255, so each byte prints as exactly two
				// digits; byte -1 prints "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
