/*
 * Computes the MD5 of a string's UTF-8 bytes or of raw bytes and returns it as lowercase hex, two
 * digits per byte.
 */
package com.garnetia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回 32 位小写十六进制文本
 */
public class MD5 {

	public static String getMD5(String str) {
		return getMD5(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String getMD5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d) {
				// Masking with 0xf drops the sign bits, so the byte 0xAB (-85) gives 'a' then 'b'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is treated as unreachable.
			throw new IllegalStateException(e);
		}
	}
}
