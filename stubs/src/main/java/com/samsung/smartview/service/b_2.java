package com.samsung.smartview.service;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the session cipher of the Samsung SmartView SDK (kept under its shipped name),
 * which cannot be had here: a() decrypts what a paired 2014-16 TV sends, AES in ECB mode with
 * PKCS#5 padding under the session key, the encrypted bytes written as a list of byte values
 * ("[12,-3,…]", brackets optional).
 */
public class b_2 {

	private final byte[] key;

	public b_2(byte[] key) {
		this.key = key;
	}

	/** The decrypted text, or "" when the bytes do not decrypt under the key. */
	public String a(String encrypted) {
		String[] values = encrypted.replace("[", "").replace("]", "").split(",");
		byte[] bytes = new byte[values.length];
		try {
			for (int i = 0; i < values.length; i++) {
				bytes[i] = (byte) Integer.parseInt(values[i].trim());
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (NumberFormatException | GeneralSecurityException e) {
			return "";
		}
	}
}
