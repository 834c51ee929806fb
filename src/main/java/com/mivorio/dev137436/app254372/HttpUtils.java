/*
 * Tells whether a URL connection's reported content type is one of a list of media types; a
 * connection that reports no type never matches.
 */
package com.mivorio.dev137436.app254372;

import java.net.URLConnection;
import java.util.List;

final class HttpUtils {

	/**
	 * True when the response's content type, without parameters such as "; charset=", is one of
	 * the given types (case ignored).
	 */
	static boolean hasContentType(URLConnection connection, List<String> types) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		// Keeps the part before the first ';', so "audio/x-mpegurl; charset=UTF-8" is compared as
		// "audio/x-mpegurl".
		type = type.split(";")[0].trim();
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

}
