/*
 * Adds one hour, 3,600,000 ms, to the current epoch milliseconds.
 */
package app.utils;

public class TimeInterval {

	//the server list is refreshed an hour ahead
	public static long getNextRefreshTime() {
		return System.currentTimeMillis() + 60 * 60 * 1000;
	}
}
