/*
 * Runs as an IntentService. The FILENAME extra names a private app file, read as a record count
 * followed, per record, by uri, state name, downloaded flag, progress and file path, in
 * AudioCacheSaver's order. The map goes out in a broadcast in the default category, together with
 * the file name.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app file named by FILENAME, as AudioCacheSaver writes it, into an AudioCacheMap and
 * answers LOADED with FILENAME and AUDIO_CACHE, or ERROR with FILENAME. A file not saved yet loads
 * as an empty cache, so the service goes on to save it.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
        AudioCacheMap cache = new AudioCacheMap();
        Intent result = new Intent("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.LOADED");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(file)))) {
            // A count of zero or less reads no records.
            for (int n = in.readInt(); n > 0; n--) {
                String uri = in.readUTF();
                CacheItemBuilder builder = new CacheItemBuilder();
                builder.kind = CacheState.valueOf(in.readUTF());
                builder.pinned = in.readBoolean();
                builder.position = in.readInt();
                builder.title = in.readUTF();
                // A uri stored twice in the file keeps its last record.
                cache.items.put(uri, builder.build());
            }
        } catch (FileNotFoundException e) {
            // Nothing saved under this name yet.
        } catch (IOException e) {
            // The records read before the failure stay in the map that is sent; for example, 2 of
            // 5 when the third record is cut short.
            e.printStackTrace();
            result.setAction("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
        result.putExtra("com.mivorio.dev137436.app254372.extra.AUDIO_CACHE", cache);
        sendBroadcast(result);
    }
}
