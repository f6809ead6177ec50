/*
 * Prints a line naming the source, then the exception's stack trace, to standard error. The Class
 * overloads use the class's fully qualified name, and logError behaves the same as logException.
 */
package utils;

public class Logger {

	public static void logException(String source, Exception e) {
		System.err.println(source + ":");
		e.printStackTrace();
	}

	public static void logException(Class<?> source, Exception e) {
		logException(source.getName(), e);
	}

	public static void logError(Class<?> source, Exception e) {
		logException(source.getName(), e);
	}
}
