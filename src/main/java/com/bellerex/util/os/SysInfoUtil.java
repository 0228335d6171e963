/*
 * Reads hardware identifiers by running Windows commands and scraping their output. The output
 * method runs any command and returns its stdout, or empty text on failure.
 */
package com.bellerex.util.os;

import com.bellerex.util.lang.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysInfoUtil {
	private static final Pattern VOLUME_SERIAL = Pattern.compile("[0-9A-F]{4}-[0-9A-F]{4}");
	public static String getCpuId() {
		// Strips the column header and all whitespace, leaving only the ID value.
		return StringUtil.trimAll(output("wmic", "cpu", "get", "ProcessorId").replace("ProcessorId", ""));
	}
	public static String getHDId(String driveLetter) {
		// Keeps the first XXXX-XXXX hex group from the vol listing, or returns empty text if there
		// is none.
		Matcher m = VOLUME_SERIAL.matcher(output("cmd", "/c", "vol", driveLetter + ":"));
		return m.find() ? m.group() : "";
	}
	static String output(String... command) {
		try {
			// Stderr is discarded and stdout is read fully before waitFor, so the child never
			// blocks on a full pipe.
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor();
			return out;
		} catch (IOException e) {
			return "";
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		}
	}
}
