/*
 * Encrypts and decrypts text with AES under a key derived from a seed string, exchanging
 * ciphertext as lowercase hex. The same seed always yields the same key, so text encrypted by one
 * instance decrypts in any other instance built from that seed.
 */
package com.bellerex.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private final SecretKeySpec key;
	public AESUtil(String seed) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			// Uses the first 16 bytes of the SHA-256 digest, which gives a 128-bit AES key.
			key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	public String encryption(String text) {
		return HexFormat.of().formatHex(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}
	public String decryption(String hex) {
		return new String(crypt(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
	}
	private byte[] crypt(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// A wrong key, bad padding, or input whose length is not a multiple of 16 bytes all
			// end up here.
			throw new IllegalArgumentException("not an AES ciphertext under this key", e);
		}
	}
}
