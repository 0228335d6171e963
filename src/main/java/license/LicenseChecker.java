/*
 * Derives a machine fingerprint from hardware identifiers and validates a license string against
 * it. getMachineCode picks OS-specific identifiers (CPU and drive C serials on Windows, system and
 * motherboard serials from shell commands on Linux, the hardware UUID on macOS) and falls back to
 * MAC addresses when those yield nothing. The fingerprint is then hashed with MD5 or AES-encrypted
 * with a fixed seed. checkLicense undoes Base64 and then AES, using a password taken from the
 * string's edges, and parses the plaintext into a fingerprint hash, a trial flag, a start date and
 * a day allowance.
 */
package license;

import com.bellerex.util.lang.StringUtil;
import com.bellerex.util.os.LinuxSysInfoUtil;
import com.bellerex.util.os.OSInfoUtil;
import com.bellerex.util.os.SysInfoUtil;
import com.bellerex.util.security.AESUtil;
import com.bellerex.util.security.Base64Util;
import com.bellerex.util.security.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChecker {
	static Logger logger = LoggerFactory.getLogger(LicenseChecker.class);
	private static final String AES_SEED="AESSEED_PORPRO";
	/**
	 * checkLicense compares a license's leading segment with this hash, so any change to
	 * getMachineCode invalidates every license already issued.
	 */
	protected String getMachineCodeMd5(){
		return MD5Util.getCrypt(getMachineCode());
	}
	/**
	 * Uses the fixed class seed, unlike checkLicense, whose AES password comes from each license
	 * string.
	 */
	protected String encryptMachineCode(){
		AESUtil aes=new AESUtil(AES_SEED);
		return aes.encryption(getMachineCode());
	}
	private String getMachineCode() {
		String code=null;
		// Exceptions from the OS probes are swallowed, and unmatched OS names set nothing; either
		// way code stays null and the MAC fallback is used.
		try {
			String os=OSInfoUtil.getOSname().name();
			if("Windows".equals(os)) {
				String cpuSer = SysInfoUtil.getCpuId();
				String hdSer = SysInfoUtil.getHDId("C");
				code = cpuSer+hdSer;
			}else if("Linux".equals(os)) {
				String sysID = LinuxSysInfoUtil.threadProcess(LinuxSysInfoUtil.linuxcmd.get("sysID"));
				String motherbordID = LinuxSysInfoUtil.threadProcess(LinuxSysInfoUtil.linuxcmd.get("motherbordID"));
				// Both values are normalised only when the label is present; otherwise the raw
				// outputs are joined, and a null output becomes the text "null".
				if (motherbordID !=null && motherbordID.indexOf("Serial Number:") >= 0) {
					motherbordID = StringUtil.trimAll(motherbordID).replaceAll("SerialNumber:", "");
					sysID = StringUtil.trimAll(sysID);
				}
				code = sysID+motherbordID;
			}else if("Mac_OS_X".equals(os)) {
				code=getMacUuid();
			}
		} catch (Exception e) {
		}
		// The fallback can itself return "" when no interface qualifies, so the fingerprint may be
		// empty.
		if(StringUtil.isEmpty(code)) {
			return getNetworkAddresses();
		} 
		return code;
		
	}
	private String getNetworkAddresses() {
		StringBuilder ids=new StringBuilder();
		try {
			Enumeration<NetworkInterface> en= NetworkInterface.getNetworkInterfaces();
			while(en.hasMoreElements()) {
				NetworkInterface nwi=en.nextElement();
				byte[] mac=nwi.getHardwareAddress();
				// Each qualifying address becomes hyphen-separated uppercase hex, e.g. bytes 0x00
				// 0x1A 0x2B give "00-1A-2B", and addresses are joined with no separator in
				// enumeration order.
				if(mac != null && nwi.isUp() && !nwi.isLoopback() &&  !nwi.isVirtual() && !nwi.isPointToPoint()) {
					 StringBuilder sb = new StringBuilder();
					 int len=mac.length;
					 for(int i=0; i<len; i++) {
						 sb.append(String.format("%02X%s",mac[i], (i < mac.length - 1) ? "-" : ""));
				     }
					 // Drops any interface whose display name contains "virtual" in any case, even
					 // when isVirtual() returned false.
					 if(nwi.getDisplayName().toLowerCase().indexOf("virtual") >=0) {
						 // skip virtual adapters
					 }else {
						 ids.append(sb.toString());
					 }
				}
			}
		} catch (Exception e) {
			logger.error("取得本机mac和ip信息发成错误。",e);
		}
		return ids.toString();
	}
	public String getMacUuid() throws IOException, InterruptedException {
		String command = "system_profiler SPHardwareDataType | awk '/UUID/ { print $3; }'";
		StringBuffer id = new StringBuffer();
		Process process = Runtime.getRuntime().exec(command);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = "";
		while((line = bufferedReader.readLine())!=null) {
			id.append(line);
		}
		// If the output lacks "UUID: ", indexOf returns -1 and substring throws; getMachineCode
		// catches this and falls back to MAC addresses.
		String uuid =id.toString().substring(id.indexOf("UUID: "),id.length()).replace("UUID: ", "");
		// The output is read to the end before waitFor, so the process cannot stall on a full
		// output pipe.
		process.waitFor();
		bufferedReader.close();
		return uuid;
	}
	protected int checkLicense(final String content){
		int status=0; //0,正版  1,盗版  2,过期
		SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd");
		String now=sdf.format(new Date());
		Base64Util buEn=new Base64Util();
		String afterBase64String = buEn.decryption(content);
		//前2位与最后2位拼接为AES的密码
		String AESPass=afterBase64String.substring(0, 2)+afterBase64String.substring(afterBase64String.length()-2, afterBase64String.length());
		AESUtil aes=new AESUtil(AESPass);
		// The ciphertext is the middle without the four password characters, e.g. decoded
		// "ab<cipher>yz" decrypts "<cipher>" with password "abyz"; input shorter than four
		// characters throws.
		String c=aes.decryption(afterBase64String.substring(2, afterBase64String.length()-2));
		// Plaintext layout, read from the last 'L', is <md5><flag><8-digit start date>L<days>: i-9
		// is the flag, i-8 to i is the date and the digits after L are the allowance.
		int i=c.lastIndexOf('L');
		Pattern ptn_is_num = Pattern.compile("[0-9]+");
		Pattern ptn_isY_N = Pattern.compile("['Y','N']");
		Matcher m0=ptn_is_num.matcher(c.substring(i+1, c.length()));
		Matcher m1=ptn_isY_N.matcher( c.substring(i-9, i-8) );
		boolean isnum=m0.matches();
		boolean isYn=m1.matches();

		if(isnum&&isYn){
			int allowDays=Integer.parseInt(c.substring(i+1, c.length()));
			String freeDayString=c.substring(i-8, i);
			String isY_N_String= c.substring(i-9, i-8);
			// A malformed layout and a hash from another machine both give status 1.
			if(c.substring(0, i-9).equals(getMachineCodeMd5())){
				if("N".equals(isY_N_String)){
					status=0;
				}else if("Y".equals(isY_N_String)){
					int betweenDay=daysBetween(freeDayString,now);
					// A trial past its allowance gives 2; otherwise the result is elapsed days
					// plus 3, e.g. 10 days of 30 returns 13, so the caller gets the elapsed days
					// back by subtracting 3.
					status=betweenDay>allowDays?2:betweenDay+3;
				}else{
					status=1;
				}
			}else{
				status=1;
			}
		}else{
			status=1;
		}

		return status;
	}
	private static int daysBetween(String smdate,String bdate)
	{
		Calendar cal = parseDate(smdate);
		long time1 = cal.getTimeInMillis();
		cal = parseDate(bdate);
		long time2 = cal.getTimeInMillis();                 //总毫秒数相减，算出天数
		// Both calendars are local midnights, and integer division truncates toward zero.
		long between_days=(time2-time1)/(1000*3600*24);
		return Integer.parseInt(String.valueOf(between_days));
	}
	private static Calendar parseDate(String ss){
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields so only the date counts; the string's month is 1-based,
		// so 1 is subtracted for Calendar's 0-based months.
		cal.clear();
		cal.set(Integer.parseInt(ss.substring(0, 4)), Integer.parseInt(ss.substring(4, 6))-1, Integer.parseInt(ss.substring(6, 8)));
		return cal;
	}
}
