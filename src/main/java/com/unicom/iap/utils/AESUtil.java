/*
 * Encrypts and decrypts text with a key string, and turns every failure into a null result instead
 * of an exception. Both methods build their cipher through cipher(), so the two sides always
 * derive the same 16-byte key.
 */
package com.unicom.iap.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥取 key 的 UTF-8 字节，补零或截断为 16 字节；AES/ECB/PKCS5Padding，密文为 Base64 文本。
 */
public final class AESUtil {

	public static String encrypt(String text, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(
					text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			// Any failure gives null, including a null text or key.
			return null;
		}
	}

	/**
	 * 不抛异常：text 或 key 为空、密钥不对、密文不是 Base64 时返回 null。
	 */
	public static String decrypt(String text, String key) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(
					Base64.getDecoder().decode(text));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// Arrays.copyOf pads with zero bytes or cuts to 16. A 5-byte key becomes its 5 bytes plus
		// 11 zeros, and a 20-byte key keeps its first 16 bytes, so keys sharing their first 16
		// bytes act alike.
		byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}
}
