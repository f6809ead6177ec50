/*
 * Shared timestamp pattern with millisecond precision, such as 2020-01-01 00:00:00.000.
 */
package utils;

import java.text.SimpleDateFormat;

public class Formatters {

	public static final SimpleDateFormat DATE_TIME_SECONDS_MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
}
