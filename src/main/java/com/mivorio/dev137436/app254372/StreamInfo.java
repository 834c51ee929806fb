/*
 * Holds one stream's station name and title, both defaulting to empty.
 */
package com.mivorio.dev137436.app254372;

final class StreamInfo {
   String stationName = "";
   String title = "";
}
