package com.priretor.common.face;

import java.util.Calendar;

import org.slf4j.Logger;

public class MyUtils {

	/**
	 * Logs at info the milliseconds from start to end with the given format.
	 */
	public static void spend(String format, Calendar start, Calendar end, Logger log) {
		log.info(format, end.getTimeInMillis() - start.getTimeInMillis());
	}
}
