/*
 * Ends the JVM with exit status zero through System.exit.
 */
package utils;

public class GeneralUtils {

	public static void systemExit() {
		System.exit(0);
	}
}
