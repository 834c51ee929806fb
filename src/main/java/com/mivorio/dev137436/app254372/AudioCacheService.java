/*
 * Owns an in-memory audio cache map and keeps it in step with three helper services:
 * AudioCacheLoader reads a map from a file, AudioCacheSaver writes it out, and FileDownloader
 * fetches audio files. Requests arrive through onStartCommand actions or bound calls and are
 * passed on to the helper service. Their results come back as broadcasts to the three receivers
 * registered in onCreate, which update the shared fields and the map, then re-broadcast AudioCache
 * actions to clients. The fields loadingFile, savingFile, pendingLoadFile and pendingSaveFile are
 * the state those receivers share with this class; at most one save and one load are tracked at a
 * time.
 */
package com.mivorio.dev137436.app254372;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Bound and started service that owns the in-memory audio cache map. It forwards every
 * AudioCache query to that map and coordinates save, load and download work done by separate
 * services, whose results come back as broadcasts.
 */
public class AudioCacheService extends Service implements AudioCache {
    private final Handler handler = new Handler();

    /**
     * Each holds the name of the file whose load or save is in flight. Result broadcasts are
     * matched against these, and a request for the same name is skipped while it runs. Both are
     * null until onCreate sets them to an empty string.
     */
    String loadingFile;
    String savingFile;
    boolean loading;
    boolean saving;
    /**
     * A load that queueLoad deferred until the current save finishes; empty when none is waiting.
     */
    String pendingLoadFile = "";
    /**
     * The file the current map was loaded from. It is saved before switching to another file and
     * again in onDestroy, and stays empty until a load completes.
     */
    String pendingSaveFile = "";

    /**
     * Created at construction. onCreate replaces it only when it is null or the shared EMPTY map,
     * and a completed load replaces it with the map read from file.
     */
    AudioCache cache = new AudioCacheMap();

    CacheListener listener;

    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        // The listener is attached before the receivers are registered, so status changes made by
        // the first download broadcasts already reach CacheListenerImpl.
        cache.setListener(new CacheListenerImpl(this));
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137436.app254372.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137436.app254372.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app254372.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);

            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app254372.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app254372.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from delivering these
        // actions to the receivers; earlier versions use the plain two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Receivers are removed before the map is dropped, so no helper-service result can touch
        // cache after it becomes null.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // Writes the loaded file back one last time. Because savingFile was reset above, this save
        // is issued even if a save of the same file was still running. An empty pendingSaveFile,
        // meaning nothing was loaded, skips it.
        saveCache(pendingSaveFile);
        if (cache != null)
            cache.setListener(null);
        // From here on, the query methods return their fallback values and the methods that act on
        // the map do nothing.
        cache = null;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.START")) {
            // nothing to do for this action
        } else if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.SAVE_CACHE")) {
            String path = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
            // A missing or empty FILENAME falls back to the default cache file name, for both
            // SAVE_CACHE and LOAD_CACHE.
            if (path == null || path.length() == 0)
                path = "com.mivorio.dev137436.app254372_cache.dat";
            saveCache(path);
        } else if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.LOAD_CACHE")) {
            String path = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FILENAME");
            if (path == null || path.length() == 0)
                path = "com.mivorio.dev137436.app254372_cache.dat";
            // LOAD_CACHE goes straight to loadCache rather than queueLoad, so the currently loaded
            // file is not saved first.
            loadCache(path);
        } else if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.SET_ITEM")) {
            // nothing to do for this action
        } else if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.DOWNLOAD")) {
            // Missing OVERWRITE and AUTOPLAY extras default to false, and a missing FROM_URI makes
            // download return without doing anything.
            download(intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev137436.app254372.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", false));
        } else if (action.equals("com.mivorio.dev137436.app254372.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.mivorio.dev137436.app254372.extra.FROM_URI"));
        }

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public final CacheItem getItem(String uri) {
        // This and the following query methods delegate to the map. Once onDestroy has set cache
        // to null, they return a neutral value: an empty item, false, an empty string or NONE.
        if (cache != null)
            return cache.getItem(uri);
        return CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String uri) {
        if (cache != null)
            return cache.hasItem(uri);
        return false;
    }

    @Override
    public final String getCacheDirPath() {
        if (cache != null)
            return cache.getCacheDirPath();
        return "";
    }

    @Override
    public final CacheState getStatus(String uri) {
        if (cache != null)
            return cache.getStatus(uri);
        return CacheState.NONE;
    }

    @Override
    public final boolean isCached(String uri) {
        if (cache != null)
            return cache.isCached(uri);
        return false;
    }

    @Override
    public final String getFilePath(String uri) {
        if (cache != null)
            return cache.getFilePath(uri);
        return "";
    }

    @Override
    public final String getSourceUri(String file) {
        if (cache != null)
            return cache.getSourceUri(file);
        return "";
    }

    @Override
    public final String generateFilePath(String uri) {
        if (cache != null) {
            return cache.generateFilePath(uri);
        }
        return "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }


    private void saveCache(String file) {
        if (file != null && file.length() > 0) {
            // A save of a file already in flight is not started twice. The cast assumes cache is
            // an AudioCacheMap, which holds for every value assigned to it in this code.
            if (cache != null && !file.equals(savingFile)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev137436.app254372.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
                // saving and savingFile are set before startService so the saver receiver can
                // match the result to this request.
                saving = true;
                savingFile = file;
                startService(intent);
            }
        }
    }

    void broadcastSaved(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    void loadCache(String file) {
        // Called from LOAD_CACHE, queueLoad and the saver receiver. A second request for the file
        // already loading is skipped. A request for a different file overwrites loadingFile, so
        // the loader receiver then ignores results for the earlier file.
        if (file != null && file.length() > 0)
            if (cache != null) {
                if (!file.equals(loadingFile)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
                    loading = true;
                    loadingFile = file;
                    startService(intent);
                    // If this load was the one queueLoad deferred, it is no longer pending.
                    if (file.equals(pendingLoadFile))
                        pendingLoadFile = "";

                }
            }
    }

    void broadcastLoaded(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    /**
     * The argument is sent in the FILE extra; the downloader receiver passes an error message
     * here.
     */
    void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILE", file);
        sendBroadcast(intent);
    }

    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is set to an empty string, so clients read "" rather than a missing extra.
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILE", "");
        sendBroadcast(intent);
    }

    void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    public final void queueLoad(String file) {
        // Loads a new file without losing changes to the current one. Example: if pendingSaveFile
        // is a.dat, queueLoad("b.dat") sets pendingLoadFile to b.dat and saves a.dat, and the
        // saver receiver then loads b.dat. queueLoad("a.dat") only clears any deferred load, since
        // a.dat is already loaded. When nothing has been loaded yet, the file is loaded at once.
        if (file != null && file.length() > 0) {
            if (pendingSaveFile != null && pendingSaveFile.length() != 0) {
                if (!file.equals(pendingSaveFile)) {
                    pendingLoadFile = file;
                    saveCache(pendingSaveFile);
                } else
                    pendingLoadFile = "";
            } else
                loadCache(file);
        }
    }

    /**
     * The state is sent as its enum name and the URI as the FILE extra; state must be non-null.
     */
    final void broadcastStatusChange(String uri, CacheState state) {

        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.TO_PATH", path);
        sendBroadcast(intent);
    }


    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FILE", uri);
        sendBroadcast(intent);
    }

    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheState status = cache.getStatus(uri);
            // Only an item in DOWNLOADING state gets a CANCEL request to FileDownloader; QUEUED
            // and every other state are left as they are.
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.mivorio.dev137436.app254372.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
                    startService(intent);
                }
            }
        }
    }

    @Override
    public final void setItemStatus(String uri, CacheState status) {
        // The setters below forward to the map and do nothing once cache is null.
        if (cache != null) {
            cache.setItemStatus(uri, status);
        }
    }

    @Override
    public final void setItemProgress(String uri, int progress) {
        if (cache != null) {
            cache.setItemProgress(uri, progress);
        }
    }

    @Override
    public final void setItemProgressState(String uri, int progress, CacheState status) {
        if (cache != null) {
            cache.setItemProgressState(uri, progress, status);
        }
    }

    @Override
    public final void setItemPath(String uri, String path) {
        if (cache != null) {
            cache.setItemPath(uri, path);
        }
    }

    @Override
    public final void setItemDownloaded(String uri, boolean downloaded) {
        if (cache != null) {
            cache.setItemDownloaded(uri, downloaded);
        }
    }

    public final boolean deleteItem(final String uri) {
        boolean result = false;

        if (cache != null && uri != null && uri.length() > 0) {
            // The result is true once the setting is on and the URI is cached, whatever then
            // happens to the file. With caching off, nothing is deleted.
            if (CacheSettings.isCacheEnabled() && cache.isCached(uri)) {
                result = true;
                String path = cache.getFilePath(uri);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    // An existing file is handed to FileDeleteTask, with an ExistsCallback built
                    // from the service, URI and path. A file that is already gone is simply marked
                    // not downloaded and READY here.
                    if (file.exists()) {
                        // delete file
                        new FileDeleteTask(new ExistsCallback(this, uri, path)).execute(path);
                    } else {
                        cache.setItemDownloaded(uri, false);
                        cache.setItemStatus(uri, CacheState.READY);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Re-sends a FileDownloader progress event under the AudioCache DOWNLOADING action, with the
     * same URI and target path.
     */
    final void broadcastDownloading(String uri, String to) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String uri, String to, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.TO_PATH", to);
        intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }


    final public boolean download(String uri, boolean overwrite, final boolean autoplay) {
        boolean result = false;
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                // Unless overwrite is set, a cached item whose file still exists is marked READY
                // and announced as ALREADY_IN_CACHE, and true is returned without a download; this
                // shortcut does not check whether caching is enabled. A cached entry whose file is
                // gone falls through and is downloaded again.
                if (!overwrite && cache.isCached(uri)) {
                    String to = cache.getFilePath(uri);
                    File file = new File(to);
                    if (file.exists()) {
                        cache.setItemStatus(uri, CacheState.READY);
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev137436.app254372.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.TO_PATH", to);
                        intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", autoplay);
                        sendBroadcast(intent);
                        return true;
                    }
                }
                // With caching disabled and no cached file to return, the result stays false.
                if (CacheSettings.isCacheEnabled()) {
                    result = true;
                    cache.setItemStatus(uri, CacheState.QUEUED);
                    File dir = new File(cache.getCacheDirPath());
                    // mkdirs creates the cache directory and any missing parents; its result is
                    // not checked.
                    dir.mkdirs();
                    String to = cache.generateFilePath(uri);
                    cache.setItemPath(uri, to);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.FROM_URI", uri);
                    // The target path is read back from the map after setItemPath has stored the
                    // generated one.
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.TO_PATH", cache.getFilePath(uri));
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.AUTOPLAY", autoplay);
                    // The downloader always gets OVERWRITE false; the overwrite argument only
                    // decides whether the cached shortcut above is skipped.
                    intent.putExtra("com.mivorio.dev137436.app254372.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableTypes = new ArrayList<>();
                    unacceptableTypes.add("text/html");
                    intent.putStringArrayListExtra("com.mivorio.dev137436.app254372.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                    startService(intent);
                }
            }
        }

        return result;
    }
}
