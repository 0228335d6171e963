/*
 * Maps identifier keys to dmidecode shell commands and runs a command through sh -c, so pipes like
 * the grep one are interpreted.
 */
package com.bellerex.util.os;

import java.util.Map;

public class LinuxSysInfoUtil {
	public static final Map<String, String> linuxcmd = Map.of(
			"sysID", "dmidecode -s system-uuid",
			"motherbordID", "dmidecode -t 2 | grep \"Serial Number\"");
	public static String threadProcess(String command) {
		return SysInfoUtil.output("sh", "-c", command);
	}
}
