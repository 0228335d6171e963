/*
 * Decodes Base64 text and reads the bytes as UTF-8. Invalid Base64 throws
 * IllegalArgumentException.
 */
package com.bellerex.util.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {
	public String decryption(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
