/*
 * Prints this machine's request code and, when a licence is passed as the first argument, its
 * check status.
 */
package license;

public class LicenseExample {
	public static void main(String[] args) {
		LicenseChecker checker = new LicenseChecker();
		System.out.println("request code: " + checker.encryptMachineCode());
		if (args.length > 0) {
			System.out.println("licence status: " + checker.checkLicense(args[0]));
		}
	}
}
