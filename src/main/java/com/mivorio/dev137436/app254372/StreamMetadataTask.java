/*
 * Fetches one ICY metadata block from a stream URL on a background thread and hands the station
 * name and title to a MetadataListener on the main thread. doInBackground passes the URLs to
 * fetchMetadata, which takes the station name from icy-name and the block interval from
 * icy-metaint. When the connection does not report icy-metaint, fetchMetadata scans the raw
 * response for it. It then skips one audio block, collects the metadata bytes and parses them with
 * parseMetadata. onPostExecute delivers the result unless the task was cancelled or detachListener
 * cleared the listener.
 */
package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask {
   private boolean failed;
   private MetadataListener listener;
   private long readStart;
   private long startTime;
   private long timeoutMs;
   private String url;

   public StreamMetadataTask(MetadataListener listener, long timeoutMs) {
      this.failed = false;
      this.listener = listener;
      this.timeoutMs = timeoutMs;
   }

   private StreamInfo fetchMetadata(String... urls) {
      StreamInfo info = new StreamInfo();
      InputStream stream = null;

      try {
         // Only the first URL is used, and getUrl reports it afterwards.
         this.url = urls[0];
         this.startTime = System.currentTimeMillis();
         URLConnection connection = new URL(this.url).openConnection();
         // Sending Icy-MetaData: 1 asks an ICY server to interleave metadata blocks into the audio
         // every icy-metaint bytes.
         connection.setRequestProperty("Icy-MetaData", "1");
         connection.setRequestProperty("Connection", "close");
         connection.setRequestProperty("Accept", "*/*");
         connection.connect();
         Map<String, List<String>> headerFields = connection.getHeaderFields();
         stream = new BufferedInputStream(connection.getInputStream());
         if(headerFields.containsKey("icy-name")) {
            info.stationName = headerFields.get("icy-name").get(0);
         }

         int metaInterval;
         if(!headerFields.containsKey("icy-metaint")) {
            int size = M3uPlaylist.mimeTypes.size() + PlsPlaylist.mimeTypes.size() + AsxPlaylist.mimeTypes.size() + XspfPlaylist.mimeTypes.size();
            List typeList = new ArrayList(size);
            typeList.addAll(M3uPlaylist.mimeTypes);
            typeList.addAll(PlsPlaylist.mimeTypes);
            typeList.addAll(AsxPlaylist.mimeTypes);
            typeList.addAll(XspfPlaylist.mimeTypes);
            // If the response content type matches any MIME type in the combined playlist lists,
            // the task sets failed and returns without reading audio.
            if(HttpUtils.hasContentType(connection, typeList)) {
               this.failed = true;
               return info;
            }

            // The interval header was not reported by the connection, so read the raw response header from the stream.
            CharRingBuffer headerBuffer = new CharRingBuffer(4096);
            long headerStart = System.currentTimeMillis();
            int count = 0;

            // Reads byte by byte until the buffer's startsWithSequence check on CRLFCRLF succeeds
            // or the stream ends, then falls through to the regex below.
            while(true) {
               int read = stream.read();
               if(read != -1) {
                  headerBuffer.addLast((char)read);
                  if(!headerBuffer.startsWithSequence("\r\n\r\n")) {
                     if(this.isCancelled()) {
                        return info;
                     }

                     int next = count + 1;
                     // The time limit is checked about once per 32770 bytes. When count reaches
                     // 32769 it resets to 0, and scanning continues only if the elapsed time is in
                     // [0, timeoutMs). A negative elapsed value also fails.
                     if(count > 32768) {
                        count = 0;
                        long elapsed = System.currentTimeMillis() - headerStart;
                        if(elapsed >= 0L && elapsed < this.timeoutMs) {
                           continue;
                        }

                        this.failed = true;
                        return info;
                     }

                     count = next;
                     continue;
                  }
               }

               // A header line without a match gives -1, which sets failed below.
               Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(headerBuffer.toString());
               if(matcher.find()) {
                  metaInterval = Integer.parseInt(matcher.group(2));
               } else {
                  metaInterval = -1;
               }
               break;
            }
         } else {
            metaInterval = Integer.parseInt(headerFields.get("icy-metaint").get(0));
         }

         if(metaInterval == -1) {
            this.failed = true;
            return info;
         }

         // Skip the audio block; the byte after it gives the metadata length in 16-byte units.
         this.readStart = System.currentTimeMillis();
         StringBuilder builder = new StringBuilder(4080);
         // 4080 is the largest size one length byte can encode (255 * 16). Until the real length
         // byte arrives, this keeps the stop test from firing early.
         int metaLength = 4080;
         int position = 0;

         while(true) {
            int read = stream.read();
            if(read == -1) {
               break;
            }

            ++position;
            // With metaInterval 16000, bytes 1..16000 are audio and byte 16001 is the length. If
            // that byte is 2, metaLength is 32 and bytes 16002..16033 are collected.
            if(position == metaInterval + 1) {
               metaLength = read * 16;
            }

            // Zero bytes inside the block are skipped, so padding never reaches parseMetadata.
            if(position > metaInterval + 1 && position <= metaInterval + 1 + metaLength && read != 0) {
               builder.append((char)read);
            }

            // Stops right after the last metadata byte. A length byte of 0 stops at position 16001
            // with an empty builder.
            if(position > metaInterval + metaLength || this.isCancelled()) {
               break;
            }
         }

         Map metadata = parseMetadata(builder.toString());
         if(metadata.containsKey("StreamTitle")) {
            info.title = (String)metadata.get("StreamTitle");
            info.title = info.title.trim();
         }

         return info;
      } catch (IOException e) {
         return info;
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   private static Map parseMetadata(String metadata) {
      HashMap values = new HashMap();
      // Each ';' part must be letters, then =, then a quoted value, for example StreamTitle='A -
      // B' gives key StreamTitle and value A - B. A value containing ';' is split, so that entry
      // matches nothing and is dropped.
      String[] parts = metadata.split(";");
      Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

      for(int i = 0; i < parts.length; ++i) {
         Matcher matcher = pattern.matcher(parts[i]);
         if(matcher.find()) {
            values.put(matcher.group(1), matcher.group(2));
         }
      }

      return values;
   }

   public final void detachListener() {
      this.listener = null;
   }

   public final String getUrl() {
      // Returns "" before the task has read a URL and after onCancelled clears it.
      return this.url != null ? this.url : "";
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.fetchMetadata((String[])params);
   }

   @Override
   protected final void onCancelled() {
      this.listener = null;
      this.url = "";
      this.readStart = 0L;
   }

   @Override
   protected final void onPostExecute(Object result) {
      StreamInfo info = (StreamInfo)result;
      // The listener is null after detachListener or onCancelled. A null result is reported as two
      // empty strings.
      if(!this.isCancelled() && this.listener != null) {
         if(info != null) {
            this.listener.onMetadata(info.title, info.stationName);
         } else {
            this.listener.onMetadata("", "");
         }
      }

   }
}
