/*
 * Provides a null-or-empty check and removes every whitespace character from a string.
 */
package com.bellerex.util.lang;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
	public static String trimAll(String s) {
		return s.replaceAll("\\s", "");
	}
}
