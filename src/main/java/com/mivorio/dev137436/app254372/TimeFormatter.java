/*
 * Uses the 3600000 ms hour boundary to decide whether an hour field is shown, then formats the
 * millisecond count as a Date.
 */
package com.mivorio.dev137436.app254372;

import java.util.Date;

/**
 * Playback position text: 0 gives "0:00", 61000 gives "1:01", an hour or more "1:00:05".
 */
final class TimeFormatter {

	static String format(int ms) {
		return DateFormatCache.getFormat(ms < 3600000 ? "m:ss" : "H:mm:ss", false).format(new Date(ms));
	}

}
