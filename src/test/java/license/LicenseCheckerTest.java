/*
 * Checks that LicenseChecker's request code carries the machine code and that it refuses foreign
 * or malformed licences. The licence helper AES-encrypts a payload, adds two characters on each
 * side of the hex, and Base64-encodes the result.
 */
package license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bellerex.util.security.AESUtil;
import com.bellerex.util.security.MD5Util;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class LicenseCheckerTest {

	private final LicenseChecker checker = new LicenseChecker();

	private static String licence(String payload) {
		return Base64.getEncoder().encodeToString(("ab" + new AESUtil("abcd").encryption(payload) + "cd").getBytes());
	}

	@Test
	void requestCodeCarriesTheMachineCode() {
		// Decrypting the request code and hashing the result must give the checker's own MD5
		// machine code.
		String machineCode = new AESUtil("AESSEED_PORPRO").decryption(checker.encryptMachineCode());
		assertEquals(checker.getMachineCodeMd5(), MD5Util.getCrypt(machineCode));
	}

	@Test
	void licenceForAnotherMachineIsRefused() {
		// A payload that starts with another machine's hash must yield status 1.
		assertEquals(1, checker.checkLicense(licence(MD5Util.getCrypt("another machine") + "N20260101L0")));
	}

	@Test
	void payloadWithoutLayoutIsRefused() {
		assertEquals(1, checker.checkLicense(licence(MD5Util.getCrypt("another machine") + "X20260101Lnone")));
	}

}
