/*
 * Callback that receives a stream's title and station name.
 */
package com.mivorio.dev137436.app254372;

public interface MetadataListener {
   void onMetadata(String title, String stationName);
}
