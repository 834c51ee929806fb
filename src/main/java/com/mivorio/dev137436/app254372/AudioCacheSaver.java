/*
 * Runs as an IntentService. It takes FILENAME and the parcelled AudioCacheMap from the intent,
 * rewrites the private app file with DataOutputStream, and broadcasts the outcome in the default
 * category. The field order here must match AudioCacheLoader, which reads the same fields in the
 * same order.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to the app file named by FILENAME: a record count, then per record
 * uri, state name, downloaded flag, progress and file path. AudioCacheLoader reads it back.
 * Answers SAVED or ERROR, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev137436.app254372.extra.AUDIO_CACHE");
        String action = "com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.SAVED";
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, MODE_PRIVATE)))) {
            out.writeInt(cache.items.size());
            for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
                CacheItem item = entry.getValue();
                out.writeUTF(entry.getKey());
                // The state is stored by enum name, so renaming a CacheState value stops files
                // written before the rename from loading.
                out.writeUTF(item.kind.name());
                out.writeBoolean(item.pinned);
                out.writeInt(item.position);
                // writeUTF needs a non-null string and allows at most 65535 encoded bytes.
                out.writeUTF(item.title);
            }
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.ERROR";
        }
        // The SAVED or ERROR broadcast carries only the file name, not the map.
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
        sendBroadcast(result);
    }
}
