/*
 * Hands out SimpleDateFormat instances cached per thread in a softly referenced map keyed by
 * pattern. Each thread reuses its own formatters, and the collector may drop the cache under
 * memory pressure.
 */
package com.mivorio.dev137436.app254372;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
    private static final ThreadLocal formatCache = new SoftMapThreadLocal();

    public static SimpleDateFormat getFormat(final String formatString, final boolean useLocalTime) {
        Map map =
                (Map) ((SoftReference) formatCache.get()).get();
        // The map was cleared by the collector, so a new one is installed for this thread.
        if (map == null) {
            map = new HashMap();
            formatCache.set(new SoftReference(map));
        }
        SimpleDateFormat result = (SimpleDateFormat) map.get(formatString);
        if (result == null) {
            if (useLocalTime) {
                result = new SimpleDateFormat(formatString, Locale.getDefault());
            } else {
                result = new SimpleDateFormat(formatString, Locale.US);
            }
            // The flag only picks the locale; every format returned uses the UTC time zone.
            result.setTimeZone(TimeZone.getTimeZone("UTC"));
            map.put(formatString, result);
        }
        return result;
    }
}
