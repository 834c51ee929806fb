/*
 * Handles each request on the IntentService worker thread, one at a time. It resolves the source
 * stream and target folder from the intent and inserts a MediaStore audio row flagged for the
 * chosen use. It then copies the bytes into that row and sets it as the system default. One
 * broadcast reports the outcome, and its action switches to ERROR when any caught exception
 * occurs.
 */
package com.mivorio.dev137436.app254372;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification or alarm sound (RINGTONE_TYPE 1, 2 or 4, as in
 * RingtoneManager). The AUDIO_ITEM is an asset under AUDIO_FOLDER or a track in the audio cache;
 * it is copied into the shared Ringtones, Notifications or Alarms folder through MediaStore.
 * Answers RINGTONE_SET, or ERROR with ERROR_MESSAGE (MediaStore refuses a file that is not audio).
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // AUDIO_ITEM is required: item is dereferenced before the try, so an intent without it
        // throws instead of broadcasting ERROR.
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev137436.app254372.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // A missing type defaults to the ringtone, and any value other than alarm or notification
        // also goes to the Ringtones folder.
        String dir = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        Intent result = new Intent("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET");
        // An asset is read from AUDIO_FOLDER, a remote track from where AudioCacheService saved it.
        String path = !item.isAsset() ? AudioCacheMap.EMPTY.generateFilePath(item.getUri())
                : folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
        // Assets keep their file name, while a remote track's name is guessed from its URI by
        // URLUtil; for example, a URI ending in song.mp3 gives song.mp3.
        String name = item.isAsset() ? new File(path).getName() : URLUtil.guessFileName(item.getUri(), null, null);
        // try-with-resources closes the source on every path, including when the insert or the
        // copy throws.
        try (InputStream in = item.isAsset() ? getAssets().open(path) : new FileInputStream(path)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // From Android 10 the row names a relative folder and MediaStore places the file.
            // Before that, the public folder is created and its absolute path is given in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            else {
                File shared = Environment.getExternalStoragePublicDirectory(dir);
                shared.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(shared, name).getPath());
            }
            // insert returns null when the provider refuses the row. Throwing
            // FileNotFoundException sends that case through the same ERROR broadcast.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new FileNotFoundException("MediaStore insert failed: " + name);
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                // The copy moves 8 KB chunks until read returns -1. out is closed by its own try
                // before the default is set, so the file is complete when it becomes the system
                // sound.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
            // Needs the WRITE_SETTINGS grant the user gives in the system settings.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR");
            // The message may be null for exceptions that were built without one.
            result.putExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE", e.getMessage());
        }
        // The broadcast is sent on every outcome, and only its action tells RINGTONE_SET from
        // ERROR.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
