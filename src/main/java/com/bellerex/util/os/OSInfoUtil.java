/*
 * Classifies the running operating system by the lowercased prefix of the os.name system property,
 * returning Others when no prefix matches.
 */
package com.bellerex.util.os;

public class OSInfoUtil {
	public enum Platform {
		Windows, Linux, Mac_OS_X, Others
	}
	public static Platform getOSname() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows")) {
			return Platform.Windows;
		} else if (os.startsWith("linux")) {
			return Platform.Linux;
		} else if (os.startsWith("mac")) {
			return Platform.Mac_OS_X;
		}
		return Platform.Others;
	}
}
