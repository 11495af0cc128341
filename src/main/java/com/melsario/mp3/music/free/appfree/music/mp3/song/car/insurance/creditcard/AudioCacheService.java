/*
 * Runs as an Android service that owns the active audio cache map, starts downloads into it, and
 * saves or loads its index through separate saver and loader services. Work leaves through
 * startService intents to FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater.
 * Results come back as local broadcasts to the four inner receivers registered in onCreate, which
 * update item statuses and rebroadcast this service's own events. currentName and currentCache
 * identify the active index, while savingName, loadingName and queuedName keep saves and loads
 * from overlapping. pendingNames and foregroundCount track downloads in flight and keep the
 * service in the foreground until the last one ends, then save the index if it changed. A static
 * name-to-map registry lets saves, loads and merges find a cache by file name.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public final accessors and setters below delegate to currentCache. They fall back to an
 * empty result or do nothing when currentCache is null, which is the state onDestroy leaves
 * behind.
 */
public class AudioCacheService extends Service implements CacheController
{
    /**
     * Supplies the size argument for every AudioCacheMap this service constructs, so the
     * constructor, onCreate and switchCache all create maps of the same capacity.
     */
    static int getDefaultCacheSize()
    {
        return 1024;
    }

    /**
     * The INTENT_* actions are dispatched in onStartCommand, the BROADCAST_* actions are the local
     * broadcasts this service sends, and the EXTRA_* keys are shared with the helper services and
     * with the receivers of those broadcasts.
     */
    private final static String INTENT_START = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.START";
    private final static String INTENT_SAVE_CACHE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.SAVE_CACHE";
    private final static String INTENT_LOAD_CACHE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.LOAD_CACHE";
    private final static String INTENT_SET_ITEM = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.SET_ITEM";
    public final static String INTENT_DOWNLOAD = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.DOWNLOAD";
    public final static String EXTRA_FROM_URI = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FROM_URI";
    public final static String EXTRA_OVERWRITE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.OVERWRITE";
    public final static String EXTRA_AUTOPLAY = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUTOPLAY";
    public final static String EXTRA_AUTOPLAY_INTENT = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUTOPLAY_INTENT";
    public final static String INTENT_DELETE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.DELETE";
    private final static String BROADCAST_DOWNLOADING = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.DOWNLOADING";
    public final static String BROADCAST_DOWNLOADED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.DOWNLOADED";
    private final static String BROADCAST_ALREADY_IN_CACHE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.ALREADY_IN_CACHE";
    private final static String BROADCAST_LOADED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.LOADED";
    private final static String BROADCAST_SAVED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.SAVED";
    private final static String BROADCAST_CANCELLED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.CANCELLED";
    private final static String BROADCAST_DELETED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.DELETED";
    private final static String BROADCAST_STATUS_CHANGE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.STATUS_CHANGE";
    private final static String BROADCAST_ERROR = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.broadcast.ERROR";
    private final static String EXTRA_FILENAME = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FILENAME";
    private final static String EXTRA_FILE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FILE";
    public final static String EXTRA_TO_PATH = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TO_PATH";
    private final static String EXTRA_ERROR_MESSAGE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ERROR_MESSAGE";
    private final static String EXTRA_STATUS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.STATUS";
    private final static String EXTRA_ONLY_IF_CHANGED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ONLY_IF_CHANGED";
    private final static String EXTRA_MERGE_AND_DELETE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.MERGE_AND_DELETE";

    /**
     * Builds both listeners before onCreate runs, so each map created later can be wired to the
     * same instances. The listener bodies run only when a cache calls back, by which time the
     * service context that getString needs is attached.
     */
    public AudioCacheService()
    {
        currentName = "";
        queuedName = "";
        deleteListener = new AudioCacheMap.FileDeleteListener() {
            @Override
            public void onFileDeleted(String key, String filePath, boolean deleted)
            {
                // A successful delete reported by the map is announced as DELETED with the key and
                // path. A failed one becomes an ERROR broadcast carrying a localized message that
                // names the file path.
                if (deleted)
                {
                    sendDeleted(key, filePath);
                }
                else
                {
                    sendErrorMessage(key, getString(R.string.unable_to_delete_file, filePath));
                }
            }
        };

        // This first map has no statusChangeListener yet; onCreate attaches it once
        // localBroadcastManager exists, because the listener broadcasts through that manager.
        currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        statusChangeListener = new CacheStatusListener() {
            @Override
            public void onStatusChanged(String key, CacheStatus status)
            {
                // Every status change moves lastUsedTime forward, which is what makes isModified
                // return true. A status change is therefore what marks the index as needing a
                // save.
                lastUsedTime = System.currentTimeMillis();
                Intent intent = new Intent();
                intent.setAction(BROADCAST_STATUS_CHANGE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_STATUS, status.name());
                intent.putExtra(EXTRA_FILE, key);
                // Relies on onCreate having set localBroadcastManager. The status travels as its
                // enum name, so receivers must convert it back with CacheStatus.valueOf.
                localBroadcastManager.sendBroadcast(intent);

                // statusListener is optional; when it is set, it gets the same key and status
                // after the broadcast has gone out.
                if ( statusListener!=null )
                {
                    statusListener.onStatusChanged(key, status);
                }
            }
        };
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Assigned in onCreate and used for registering all four receivers and for every outgoing
     * broadcast.
     */
    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate()
    {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // On Android O and later, the "audio_cache" channel must exist before
        // getNotificationBuilder posts a notification with that channel id. It uses low
        // importance, stays hidden on the lock screen, and shows no badge, lights or vibration.
        if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O )
        {
            // create notification channel
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Replaces a null map or the shared AudioCacheMap.EMPTY instance with a fresh one. The
        // listener is attached afterwards in both cases, so the map built in the constructor gets
        // it too.
        if ( currentCache==null || currentCache==AudioCacheMap.EMPTY )
        {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        currentCache.statusChangeListener = statusChangeListener;

        // Each receiver is registered only while its field is null. onDestroy unregisters the
        // receiver and nulls the field, which keeps a second onCreate on the same instance from
        // registering it twice.
        if ( downloaderReceiver==null )
        {
            // Listens for the downloader's DOWNLOADED, DOWNLOADING, PROGRESS, CANCELLED and ERROR
            // events in the default category; FileDownloaderReceiver routes each one to the
            // current cache or to AudioCacheUpdater.
            IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if ( downloaderReceiver!=null )
            {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if ( saverReceiver==null )
        {
            IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if ( saverReceiver!=null )
            {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // With savingName empty, startSaving accepts a save for any name, because its
                // guard only rejects a name equal to the save already in progress.
                savingName = "";
            }
        }

        if ( loaderReceiver==null )
        {
            IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if ( loaderReceiver!=null )
            {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // With loadingName empty, startLoading accepts any name. The loader receiver
                // compares incoming names with this field to decide which results to act on.
                loadingName = "";
            }
        }

        if ( updaterReceiver==null )
        {
            // AudioCacheUpdater reports SAVED, CANCELLED or ERROR for downloads that were
            // forwarded to it because they belonged to a cache other than the current one.
            IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if ( updaterReceiver!=null )
            {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Dispatches on the intent action. START and SET_ITEM run no code, but they still start the
     * service. START_NOT_STICKY tells the system not to recreate the service after it is killed
     * while no new start intents are waiting.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();
        // Expects a non-null intent with a non-null action, since equals is called on the action
        // directly.
        if ( action.equals(INTENT_START) )
        {
        }
        else if ( action.equals(INTENT_SAVE_CACHE) )
        {
            String name = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty filename falls back to currentName. If both are empty,
            // startSaving ignores the request.
            if ( (name==null || name.length()==0) &&
                    currentName!=null && currentName.length()>0 )
            {
                name = currentName;
            }
            // Without ONLY_IF_CHANGED the save always starts. With it, the save starts only when
            // lastUsedTime is later than lastSavedTime.
            if ( !intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || isModified() )
            {
                saveCache(name);
            }
        }
        else if ( action.equals(INTENT_LOAD_CACHE) )
        {
            String name = intent.getStringExtra(EXTRA_FILENAME);
            if ( (name==null || name.length()==0) &&
                    currentName!=null && currentName.length()>0 )
            {
                name = currentName;
            }
            // startLoading ignores an empty name and a name that is already loading, so a repeated
            // LOAD_CACHE for the same file starts the loader only once.
            startLoading(name);
        }
        else if ( action.equals(INTENT_SET_ITEM) )
        {
        }
        else if ( action.equals(INTENT_DOWNLOAD) )
        {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            // The PendingIntent is forwarded to the downloader and fired when the download
            // finishes, but only when the autoplay flag is also true.
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            downloadFile(uri, overwrite, autoplay, autoplayIntent);
        }
        else if ( action.equals(INTENT_DELETE) )
        {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            delete(uri);
        }
        // START_NOT_STICKY applies to every action, including the ones that do nothing.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind, not onBind, when a client binds again
        // after all clients have unbound.
        return true;
    }

    /**
     * Handles results from AudioCacheLoader. Results carrying MERGE_AND_DELETE come from
     * queueMerge: the loaded map absorbs the current one and the source file is deleted. Other
     * results come from startLoading and complete a cache switch.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.LOADED".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                if ( name!=null && name.length()>0 )
                {
                    final boolean merge_and_delete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    if ( merge_and_delete )
                    {
                        // A file with the same name as the current index is never merged into
                        // itself; such a LOADED result is dropped without a broadcast.
                        if ( name!=null && name.length()>0 && !name.equals(currentName) )
                        {
                            // finish loading 2nd cache, merge and delete it
                            final AudioCacheMap secondCache = findCache(name);
                            // The loaded map is looked up by name in the static registry. If
                            // nothing is registered under the name, nothing changes and no LOADED
                            // broadcast is sent.
                            if ( secondCache!=null )
                            {
                                if ( secondCache!=null )
                                {
                                    // Listeners are re-pointed at this service so that status
                                    // changes and deletes in the surviving map reach this
                                    // instance's broadcasts.
                                    secondCache.deleteListener = deleteListener;
                                    secondCache.statusChangeListener = statusChangeListener;
                                    if ( secondCache!=currentCache && currentCache!=null )
                                    {
                                        // merge the current cache into it
                                        secondCache.mergeFrom(currentCache);
                                    }
                                    // The loaded map, now holding the current entries merged into
                                    // it, becomes the current cache and is registered under
                                    // currentName, not under the loaded file's name. Example:
                                    // current "a" holds X and "b" loads with Y; afterwards the map
                                    // under "a" holds Y merged with X, and "b" is removed from the
                                    // registry.
                                    currentCache = secondCache;
                                    registerCache(currentName, currentCache);
                                }
                                final File file = AudioCacheService.this.getFileStreamPath(name);
                                final String filePath = file.getAbsolutePath();
                                // The merged file is resolved with getFileStreamPath, that is,
                                // inside the app's private files directory. It is deleted on a
                                // background task, and the result is ignored.
                                if ( file.exists() )
                                {
                                    // delete the loaded file
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                                        @Override
                                        public void onResult(boolean result)
                                        {
                                            // do nothing
                                        }
                                    });
                                    task.execute(filePath);
                                }
                                // Recording the name as not found makes queueMerge skip it from
                                // now on, whether or not the file delete succeeded.
                                markNotFound(AudioCacheService.this, name);
                                if ( name!=null && name.length()>0 && cacheMaps!=null )
                                {
                                    cacheMaps.remove(name);
                                }
                                // Moving lastUsedTime forward makes isModified true, so the next
                                // saveIfModified writes the merged index under currentName.
                                lastUsedTime = System.currentTimeMillis();
                                sendLoaded(name);
                            }
                        }
                    }
                    else
                    {
                        // A normal load is applied only if its name is still the selected cache.
                        // Results for a name the service has since switched away from change
                        // nothing.
                        if ( name.equals(currentName) )
                        {
                            // switchCache with merge finds the map registered under this name. If
                            // that map is a different object from currentCache, it first absorbs
                            // the entries gathered in the current map while the load was running.
                            switchCache(name, true);
                            if ( name.equals(queuedName) )
                            {
                                queuedName = "";
                            }
                            lastUsedTime = System.currentTimeMillis();
                            sendLoaded(name);
                            loadingName = "";
                        }
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.CANCELLED".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                // Only a cancellation of the load in progress is reported. Results for other names
                // are ignored.
                if ( name!=null && name.equals(loadingName) )
                {
                    sendCancelled(name);
                    loadingName = "";
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                final boolean merge_and_delete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // In merge mode a missing file is only recorded as not found, so later queueMerge
                // calls skip it. No error broadcast is sent, because the merge was requested in
                // the background.
                if ( merge_and_delete )
                {
                    // mark file as not found
                    markNotFound(AudioCacheService.this, name);
                }
                else
                {
                    if ( name!=null && name.equals(loadingName) )
                    {
                        sendError();
                        loadingName = "";
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheLoader.broadcast.ERROR".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                final boolean merge_and_delete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Loader errors during a merge are dropped. Only an error for the load in progress
                // produces an ERROR broadcast and frees loadingName.
                if ( !merge_and_delete )
                {
                    if ( name!=null && name.equals(loadingName) )
                    {
                        sendError();
                        loadingName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheSaver. Each outcome is acted on only when its name matches
     * savingName. savingName is then cleared, and a load waiting in queuedName is started.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.SAVED".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                if ( name!=null && name.equals(savingName) )
                {
                    // Setting lastSavedTime makes isModified false until the next status change
                    // moves lastUsedTime past it.
                    lastSavedTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, name);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingName = "";
                    // The queued load starts only after savingName is cleared, so a load never
                    // begins while this service still tracks a save in progress.
                    if ( queuedName!=null && queuedName.length()>0 )
                    {
                        startLoading(queuedName);
                        queuedName = "";
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.CANCELLED".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                if ( name!=null && name.equals(savingName) )
                {
                    sendCancelled(name);
                    savingName = "";
                    if ( queuedName!=null && queuedName.length()>0 )
                    {
                        startLoading(queuedName);
                        queuedName = "";
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheSaver.broadcast.ERROR".equals(action) )
            {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                if ( name!=null && name.equals(savingName) )
                {
                    sendError();
                    savingName = "";
                    if ( queuedName!=null && queuedName.length()>0 )
                    {
                        startLoading(queuedName);
                        queuedName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader events. An event applies to the current cache when it was started for
     * currentName or when the current map already tracks the URI. A DOWNLOADED event for another
     * cache is also forwarded to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // downloadFile stamps each request with the currentName at that moment, so this tells
            // which index the download belongs to even after the user has switched caches.
            final String eventCacheFileName = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME");
            final boolean eventFileNameEqualsCurrentFileName = eventCacheFileName!=null && eventCacheFileName.equals(currentName);

            if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADING".equals(action) )
            {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ( uri!=null && uri.length()>0 )
                {
                    // The status is set before the DOWNLOADING rebroadcast, so listeners see the
                    // change through both STATUS_CHANGE and DOWNLOADING. addPending works on a
                    // set, so a URI that downloadFile already added is not added twice.
                    if ( eventFileNameEqualsCurrentFileName || currentCache.isTracked(uri) )
                    {
                        final String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        currentCache.setStatus(uri, CacheStatus.DOWNLOADING);
                        addPending(uri);
                        Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction(BROADCAST_DOWNLOADING);
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra(EXTRA_FROM_URI, uri);
                        downloadingIntent.putExtra(EXTRA_TO_PATH, filePath);
                        localBroadcastManager.sendBroadcast(downloadingIntent);
                    }
                }
            }
            if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADED".equals(action) )
            {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ( uri!=null && uri.length()>0 )
                {
                    if ( eventFileNameEqualsCurrentFileName || currentCache.isTracked(uri) )
                    {
                        final String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        // The finished entry is pinned before its status becomes DOWNLOADED, so a
                        // listener reacting to the status change already sees it pinned.
                        currentCache.setPinned(uri, true);
                        currentCache.setStatus(uri, CacheStatus.DOWNLOADED);
                        final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if ( autoplay )
                        {
                            final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if ( autoplayIntent!=null )
                            {
                                try
                                {
                                    // A PendingIntent that has been cancelled throws
                                    // CanceledException; it is ignored, and the rest of the
                                    // completion handling still runs.
                                    autoplayIntent.send();
                                }
                                catch( PendingIntent.CanceledException e )
                                {
                                }
                            }
                        }
                        // This must be computed before the URI is removed from pendingNames,
                        // because isPending would return false afterwards and the foreground count
                        // would never go down.
                        boolean decreaseForegroundCount = eventFileNameEqualsCurrentFileName || isPending(uri);
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                // An empty set is replaced by null. addPending and isPending both
                                // treat null as empty.
                                pendingNames = null;
                            }
                        }
                        sendDownloaded(uri, filePath);

                        // Each showNotification increments foregroundCount, and each finished
                        // download decrements it once. The count is clamped at zero. When the last
                        // download ends, the index is saved if it changed and the foreground
                        // notification is removed. Example: two downloads give a count of 2; the
                        // first completion leaves 1, and the second reaches 0, which saves and
                        // stops the foreground state.
                        if ( decreaseForegroundCount )
                        {
                            foregroundCount--;
                            if ( foregroundCount<=0 )
                            {
                                foregroundCount = 0;
                                saveIfModified();
                                stopForeground(true);
                            }
                        }
                    }
                    if ( !eventFileNameEqualsCurrentFileName )
                    {
                        // send message to AudioCacheUpdater
                        final String filePath = intent.getStringExtra(EXTRA_TO_PATH);
                        // A download stamped with another cache's name is handed to
                        // AudioCacheUpdater so that the other index records it, even when the
                        // branch above also updated the current map. The updater needs a non-empty
                        // cache name, key and path.
                        if ( eventCacheFileName!=null &&
                                !eventCacheFileName.isEmpty() &&
                                uri!=null &&
                                !uri.isEmpty() &&
                                filePath!=null &&
                                !filePath.isEmpty() )
                        {
                            Intent alienIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheUpdater.class);
                            // copy original intent extras
                            if ( intent!=null )
                            {
                                // All extras of the downloader's broadcast are copied first. The
                                // three puts that follow then set the cache name, key and path
                                // under the updater's own keys.
                                alienIntent.putExtras(intent.getExtras());
                            }
                            // own extras
                            alienIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME", eventCacheFileName);
                            alienIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY", uri);
                            alienIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PATH", filePath);
                            // startForegroundService is needed to start a service from the
                            // background on Android O and later. The started service must then
                            // call startForeground promptly.
                            ContextCompat.startForegroundService(AudioCacheService.this, alienIntent);
                        }
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.PROGRESS".equals(action) )
            {
                // PROGRESS events do not change cache state. They only update the shared
                // notification for downloads that belong to the current cache.
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ( uri!=null &&
                        uri.length()>0 &&
                        (eventFileNameEqualsCurrentFileName || currentCache.isTracked(uri)) )
                {
                    final long bytesDownloaded = intent.getLongExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PROGRESS_BYTES", 0L);
                    final long totalSize = intent.getLongExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TOTAL_BYTES", 0L);

                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    if ( toPath==null )
                    {
                        toPath = "";
                    }
                    else
                    {
                        // Reduces the path to its last segment for the notification text:
                        // "/dir/track.mp3" becomes "track.mp3". A path with only backslashes is
                        // split on the last backslash, and a path with no separator is kept whole.
                        int lastCharPos = toPath.lastIndexOf('/');
                        if ( lastCharPos<0 )
                        {
                            lastCharPos = toPath.lastIndexOf('\\');
                        }
                        if ( lastCharPos>=0 )
                        {
                            toPath = toPath.substring(lastCharPos + 1);
                        }
                    }

                    // The cached builder is mutated and reused, so this text and progress stay on
                    // it until the next setter call. Both byte counts are narrowed to int, which
                    // keeps values below 2^31 unchanged. A total of 0 gives a zero-width bar.
                    Notification notification = getNotificationBuilder()
                            .setContentText(toPath)
                            .setProgress((int)totalSize, (int)bytesDownloaded, false)
                            .build();
                    // Posting under the same id that showNotification passed to startForeground
                    // replaces the foreground notification instead of adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.CANCELLED".equals(action) )
            {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ( uri!=null &&
                        uri.length()>0 &&
                        (eventFileNameEqualsCurrentFileName || currentCache.isTracked(uri)) )
                {
                    // The status is set to CANCELLED for any URI that applies to the current
                    // cache. The pending entry and the foreground count change only when the
                    // download was started for this cache name or is still pending.
                    currentCache.setStatus(uri, CacheStatus.CANCELLED);
                    boolean decreaseForegroundCount = eventFileNameEqualsCurrentFileName || isPending(uri);
                    if ( decreaseForegroundCount )
                    {
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                pendingNames = null;
                            }
                        }
                        foregroundCount--;
                        if ( foregroundCount<=0 )
                        {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.ERROR".equals(action) )
            {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if ( uri!=null &&
                        uri.length()>0 &&
                        (eventFileNameEqualsCurrentFileName ||
                                currentCache.isTracked(uri)) )
                {
                    // A non-empty message from the downloader is rebroadcast as ERROR, carried in
                    // EXTRA_FILE. Without one, sendError sends ERROR with an empty EXTRA_FILE.
                    currentCache.setStatus(uri, CacheStatus.ERROR);
                    final String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if ( errorMessage!=null && errorMessage.length()>0 )
                    {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_ERROR);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_FILE, errorMessage);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    }
                    else
                    {
                        sendError();
                    }
                    // Cleanup mirrors CANCELLED: the URI leaves pendingNames and the count drops,
                    // so a failed download releases the foreground state just as a finished one
                    // does.
                    boolean decreaseForegroundCount = eventFileNameEqualsCurrentFileName || isPending(uri);
                    if ( decreaseForegroundCount )
                    {
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                pendingNames = null;
                            }
                        }
                        foregroundCount--;
                        if ( foregroundCount<=0 )
                        {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that were forwarded because they belonged to
     * another cache. Only those still listed in pendingNames affect the foreground count.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.SAVED".equals(action) )
            {
                final String uri = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY");
                if ( uri!=null && uri.length()>0 )
                {
                    final String filePath = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PATH");
                    // Autoplay is read from the updater's broadcast and fired when present, the
                    // same way as in FileDownloaderReceiver, with a cancelled PendingIntent
                    // ignored.
                    final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if ( autoplay )
                    {
                        final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if ( autoplayIntent!=null )
                        {
                            try
                            {
                                autoplayIntent.send();
                            }
                            catch( PendingIntent.CanceledException e )
                            {
                            }
                        }
                    }
                    // A pending URI gets the full completion: removal from pendingNames, a
                    // DOWNLOADED broadcast, and the count decrement with save-and-stop at zero. A
                    // URI that is not pending still gets the DOWNLOADED broadcast.
                    if ( isPending(uri) )
                    {
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                pendingNames = null;
                            }
                        }
                        sendDownloaded(uri, filePath);
                        foregroundCount--;
                        if ( foregroundCount<=0 )
                        {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                    else
                    {
                        sendDownloaded(uri, filePath);
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.CANCELLED".equals(action) )
            {
                final String uri = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY");
                if ( uri!=null && uri.length()>0 )
                {
                    // CANCELLED and ERROR from the updater broadcast nothing. They only release
                    // the pending entry and the foreground slot.
                    if ( isPending(uri) )
                    {
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                pendingNames = null;
                            }
                        }
                        foregroundCount--;
                        if ( foregroundCount<=0 )
                        {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ( "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.ERROR".equals(action) )
            {
                final String uri = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY");
                if ( uri!=null && uri.length()>0 )
                {
                    if ( isPending(uri) )
                    {
                        if ( pendingNames!=null )
                        {
                            pendingNames.remove(uri);
                            if ( pendingNames.isEmpty() )
                            {
                                pendingNames = null;
                            }
                        }
                        foregroundCount--;
                        if ( foregroundCount<=0 )
                        {
                            foregroundCount = 0;
                            saveIfModified();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new LocalBinder that holds this service instance.
        return new LocalBinder<>(this);
    }

    /**
     * An empty currentName means no named index is selected; saveIfModified then does nothing,
     * because startSaving rejects empty names.
     */
    private String currentName;
    private String queuedName;

    /**
     * Shared by every map this service adopts, so deletes in any of them reach sendDeleted or
     * sendErrorMessage.
     */
    private AudioCacheMap.FileDeleteListener deleteListener;
    private AudioCacheMap currentCache;
    private CacheStatusListener statusChangeListener;
    private CacheStatusListener statusListener;
    /**
     * Null when empty. Holds the URIs that have a download started by this service and not yet
     * finished.
     */
    private Set<String> pendingNames; // list of files currently being downloaded
    /**
     * Counts showNotification calls that no completion, cancellation or error has matched yet; it
     * is clamped so it never goes below zero.
     */
    private int foregroundCount;

    private String savingName; // file name of currently saving cache index
    private String loadingName; // file name of currently loading cache index

    /**
     * isModified compares these two times. Status changes and merges move lastUsedTime forward,
     * and a confirmed save moves lastSavedTime forward.
     */
    private long lastUsedTime;
    private long lastSavedTime;
    private NotificationManager notificationManager;
    /**
     * Created once by getNotificationBuilder and then reused for the initial download notification
     * and every progress update.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static, so the registry outlives a single service instance. It maps index file names to maps
     * and is created on the first registerCache call.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    private void showNotification(Notification notification)
    {
        // Every call increments the counter, even when a foreground notification is already
        // showing. startForeground with the same id just replaces it.
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    private void saveIfModified()
    {
        // Saves under currentName only when something changed since the last confirmed save. An
        // empty currentName makes startSaving ignore the call.
        if ( isModified() )
        {
            startSaving(currentName, currentCache);
        }
    }

    private void saveCache(String name)
    {
        startSaving(name, currentCache);
    }

    private void startSaving(String name, AudioCacheMap cache)
    {
        // Skips a save whose name is already in progress. A save under a different name replaces
        // savingName, so only the latest save's result is acted on. The intent carries only the
        // name, which is why the map is first published in the static registry under that name.
        if ( name!=null && name.length()>0 && cache!=null && !name.equals(savingName) )
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(name, cache);
            intent.putExtra(EXTRA_FILENAME, name);
            savingName = name;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    final void startLoading(String name)
    {
        // A name that is already loading is not started again. Starting a load also clears
        // queuedName when that name was the queued one.
        if ( name!=null &&
                name.length()>0 &&
                !name.equals(loadingName) )
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, name);
            loadingName = name;
            startService(intent);
            if ( name.equals(queuedName) )
            {
                queuedName = "";
            }
        }
    }

    public static void registerCache(String name, AudioCacheMap cacheMap)
    {
        // An empty or null name is ignored. A null map removes the name, and any other map
        // replaces what was registered under it.
        if ( name!=null && name.length()>0 )
        {
            if ( cacheMaps==null )
            {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if ( cacheMaps!=null )
            {
                if ( cacheMap!=null )
                {
                    cacheMaps.put(name, cacheMap);
                }
                else
                {
                    cacheMaps.remove(name);
                }
            }
        }
    }

    public static AudioCacheMap findCache(String name)
    {
        AudioCacheMap cacheMap = null;
        // Returns null for a null or empty name, before any registration, or for an unknown name.
        if ( name!=null && name.length()>0 && cacheMaps!=null )
        {
            cacheMap = cacheMaps.get(name);
        }
        return cacheMap;
    }

    public final void selectCache(String name)
    {
        // name must not be null, since length is called directly. Selecting the current name does
        // nothing.
        if ( name.length()>0 )
        {
            if ( currentCache!=null )
            {
                if ( name.equals(currentName) )
                {
                    return;
                }
                // When no name is selected yet, the unnamed map's entries are merged into the
                // selected cache, so downloads tracked before any selection are kept.
                if ( currentName==null || currentName.length()<=0 )
                {
                    // switch & merge:
                    switchCache(name, true);
                    return;
                }
                // The outgoing cache is registered and saved under its old name before the switch.
                // The switch does not merge, so the two indexes stay separate.
                registerCache(currentName, currentCache);
                saveCache(currentName);
            }
            // switch:
            switchCache(name, false);
        }
    }

    public final void queueMerge(String name)
    {
        // Loads another index in the background so that its entries can be merged into the current
        // one and its file deleted. The work finishes in AudioCacheLoaderReceiver's merge branch.
        if ( name.length()>0 )
        {
            boolean notFound = false;
            if ( name.length()>0 )
            {
                SharedPreferences globalSp = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if ( globalSp!=null )
                {
                    notFound = globalSp.getBoolean("notfound_" + name, false);
                }
            }
            // Names recorded by markNotFound are skipped, and so is the current name, since
            // merging it into itself would make no sense.
            if ( !notFound && !name.equals(currentName) )
            {
                // load the file to merge and delete it later
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(AudioCacheService.EXTRA_FILENAME, name);
                intent.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, true);
                startService(intent);
            }
        }
    }

    /**
     * An unregistered name gets a fresh empty map, which becomes current at once while its file
     * loads. When LOADED arrives for this name, the loader receiver calls switchCache(name, true),
     * which merges the current map into whatever is then registered under the name, if that is a
     * different object.
     */
    private void switchCache(String name, boolean merge)
    {
        AudioCacheMap newCacheMap = findCache(name);
        if ( newCacheMap==null )
        {
            // create new cache
            currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
            currentCache.statusChangeListener = statusChangeListener;
            registerCache(name, currentCache);
            // start loading it
            startLoading(name);
        }
        else
        {
            // restore
            newCacheMap.deleteListener = deleteListener;
            newCacheMap.statusChangeListener = statusChangeListener;
            // Merging is done only on request and only between two different map objects, so a map
            // never merges into itself.
            if ( merge && currentCache!=null && newCacheMap!=currentCache )
            {
                // merge
                newCacheMap.mergeFrom(currentCache);
            }
            currentCache = newCacheMap;
        }
        // currentName is set in both branches, so the loader receiver's check against currentName
        // accepts the load started above.
        currentName = name;
    }

    private boolean isModified()
    {
        // Example: lastUsedTime 5000 and lastSavedTime 4000 give true. Both start at 0, so a new
        // instance counts as unmodified until its first status change.
        return lastUsedTime>lastSavedTime;
    }

    private void addPending(String uri)
    {
        if ( pendingNames==null )
        {
            // ArraySet ignores duplicates, so the DOWNLOADING broadcast adding a URI that
            // downloadFile already added leaves one entry.
            pendingNames = new ArraySet<>();
        }
        pendingNames.add(uri);
    }

    final boolean isPending(String uri)
    {
        return pendingNames!=null && uri!=null && pendingNames.contains(uri);
    }

    public final boolean download(String uri)
    {
        // Starts a download with no overwrite and no autoplay; the return value is the same as
        // downloadFile's.
        return downloadFile(uri, false, false, null);
    }

    private NotificationCompat.Builder getNotificationBuilder()
    {
        // The builder is created lazily on the "audio_cache" channel and then shared. Each build
        // reflects every setter applied to it so far, including progress from earlier downloads.
        if ( notificationBuilder==null )
        {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Returns true if the file is already pending, already in the cache,
     * or its download was started
     */
    public final boolean downloadFile(
            final String uri,
            boolean overwrite,
            boolean autoplay,
            PendingIntent autoplayIntent)
    {
        // Returns true at once for a URI that is already pending, with no new broadcast. Returns
        // false when there is no cache, the URI is empty, or NetworkMonitorService.isConnected()
        // is false. Otherwise it returns true after reporting an existing file or starting a
        // download.
        if ( isPending(uri) )
        {
            return true;
        }
        if ( currentCache!=null && uri!=null && uri.length()>0 )
        {
            if ( !overwrite && currentCache.isCached(uri) )
            {
                final String filePath = currentCache.getFilePath(uri);
                // A cached entry whose file has disappeared falls through and is downloaded again.
                // When the file exists, the entry is marked READY and ALREADY_IN_CACHE is
                // broadcast.
                if ( new File(filePath).exists() )
                {
                    currentCache.setStatus(uri, CacheStatus.READY);
                    sendAlreadyInCache(uri, filePath);
                    return true;
                }
            }
            if ( NetworkMonitorService.isConnected() )
            {
                currentCache.setStatus(uri, CacheStatus.QUEUED);
                final File dir = new File(currentCache.getDirectory());
                // The result of mkdirs is ignored; a directory that already exists leaves it
                // returning false with no effect.
                dir.mkdirs();

                // The generated path is stored in the map first, and the intent reads it back from
                // there, so the map and the downloader always agree on the target.
                final String filePath = currentCache.generateFilePath(uri);
                currentCache.setFilePath(uri, filePath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TO_PATH, currentCache.getFilePath(uri));
                intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Stamping the current name lets FileDownloaderReceiver route the result to
                // AudioCacheUpdater if the user switches caches before the download finishes.
                intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME", currentName);
                intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TIMESTAMP", System.currentTimeMillis());
                if ( autoplayIntent!=null )
                {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }
                // The downloader always receives false here. The overwrite parameter only decides
                // whether the already-cached check above is skipped.
                intent.putExtra(EXTRA_OVERWRITE, false);

                // exclude some mime types
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // The downloader receives text/html as a type it must not accept, which applies to
                // responses that return a web page instead of audio.
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.UNACCEPTABLE_MIME_TYPES",
                        unacceptableMimeTypes);

                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // The notification goes up, and the count increases, before the downloader starts,
                // so each started download holds exactly one foreground slot until one of the
                // completion paths releases it.
                showNotification(notification);
                startService(intent);
                addPending(uri);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String uri)
    {
        // Only a queued or downloading entry sends a cancel request. The outcome comes back as a
        // CANCELLED broadcast handled in FileDownloaderReceiver.
        if ( currentCache!=null && uri!=null && uri.length()>0 )
        {
            final CacheStatus status = currentCache.getStatus(uri);
            if ( status==CacheStatus.QUEUED || status==CacheStatus.DOWNLOADING )
            {
                Intent intent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.action.CANCEL", null,
                        getApplicationContext(),
                        FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME", currentName);
                startService(intent);
            }
        }
    }

    public final boolean delete(final String key)
    {
        // Works only when there is a current cache, a non-empty key, and
        // NetworkMonitorService.isConnected() reports true. It returns true whenever the key is
        // cached, even when the stored path is empty and nothing is deleted.
        if ( currentCache!=null &&
                key!=null &&
                key.length()>0 &&
                NetworkMonitorService.isConnected() )
        {
            if ( currentCache.isCached(key) )
            {
                // mark as not cached, but make sure to delete it
                final String filePath = currentCache.getFilePath(key);
                // When the file exists, the entry is reset only after the background delete
                // succeeds. When the file is missing, the entry is unpinned and set READY at once,
                // and no DELETED broadcast is sent.
                if ( filePath!=null && filePath.length()>0 )
                {
                    final File file = new File(filePath);
                    if ( file.exists() )
                    {
                        // The result may come after onDestroy has cleared currentCache, so the
                        // callback keeps the map that the delete was started on.
                        final AudioCacheMap cache = currentCache;
                        FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                            @Override
                            public void onResult(boolean result)
                            {
                                if ( result )
                                {
                                    cache.setPinned(key, false);
                                    cache.setStatus(key, CacheStatus.READY);
                                    sendDeleted(key, filePath);
                                }
                                else
                                {
                                    sendErrorMessage(key,
                                            getString(R.string.unable_to_delete_file, filePath));
                                }
                            }
                        });
                        task.execute(filePath);
                    }
                    else
                    {
                        // Same reset as the success callback, done synchronously because there is
                        // no file to remove.
                        currentCache.setPinned(key, false);
                        currentCache.setStatus(key, CacheStatus.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string when no cache is current, as in the other path getters.
     */
    public final String getDirectory()
    {
        if ( currentCache!=null )
        {
            return currentCache.getDirectory();
        }
        else
        {
            return "";
        }
    }

    public final CacheItem getCacheItem(String key)
    {
        if ( currentCache!=null )
        {
            return currentCache.getCacheItem(key);
        }
        else
        {
            // CacheItem.empty() stands in for a missing cache, so callers get an object rather
            // than null.
            return CacheItem.empty();
        }
    }

    public final boolean isTracked(String key)
    {
        if ( currentCache!=null )
        {
            return currentCache.isTracked(key);
        }
        else
        {
            return false;
        }
    }

    public final boolean isCached(String key)
    {
        if ( currentCache!=null )
        {
            return currentCache.isCached(key);
        }
        else
        {
            return false;
        }
    }

    public final void setPinned(String key, boolean pinned)
    {
        if ( currentCache!=null )
        {
            currentCache.setPinned(key, pinned);
        }
    }

    public final void setProgress(String key, int progress)
    {
        if ( currentCache!=null )
        {
            currentCache.setProgress(key, progress);
        }
    }

    public final void setStatus(String key, CacheStatus status)
    {
        if ( currentCache!=null )
        {
            currentCache.setStatus(key, status);
        }
    }

    public final void setProgressStatus(String key, int progress, CacheStatus status)
    {
        if ( currentCache!=null )
        {
            currentCache.setProgressStatus(key, progress, status);
        }
    }

    public final String getFilePath(String key)
    {
        if ( currentCache!=null )
        {
            return currentCache.getFilePath(key);
        }
        else
        {
            return "";
        }
    }

    public final String getFileName(String key)
    {
        if ( currentCache!=null )
        {
            return currentCache.getFileName(key);
        }
        else
        {
            return "";
        }
    }

    /**
     * Receivers are unregistered first, so no late broadcast can change state during teardown.
     * Resetting savingName before saveIfModified lets the final save start even if a save under
     * the same name was still tracked. The save must run before currentCache is nulled, because
     * startSaving needs the map.
     */
    @Override
    public void onDestroy()
    {
        if ( downloaderReceiver!=null )
        {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if ( saverReceiver!=null )
        {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingName = "";
        }
        if ( loaderReceiver!=null )
        {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingName = "";
        }
        if ( updaterReceiver!=null )
        {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfModified();

        if ( currentCache!=null )
        {
            // detach listeners from the cache
            currentCache.statusChangeListener = null;
            // Listeners are detached so that callbacks from the map, which stays reachable through
            // the static registry, no longer reach this destroyed service.
            currentCache.deleteListener = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    // BROADCAST TRANSMISSION

    final void sendDownloaded(String fromUri, String toPath)
    {
        // Sent both for downloads of the current cache and for downloads confirmed by
        // AudioCacheUpdater, always carrying the source URI and the local path.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendAlreadyInCache(String fromUri, String toPath)
    {
        // Sent by downloadFile when the file already exists and no download is started; listeners
        // can use the path right away.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void sendLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void sendCancelled(String fileName)
    {
        // Used by both the loader and the saver receivers, so the filename extra is the only way
        // for listeners to tell which operation was cancelled.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void sendDeleted(String uri, String filePath)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void sendError()
    {
        // An empty EXTRA_FILE with no message is the generic error form; the loader, the saver and
        // downloader errors without a message all use it.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void sendErrorMessage(String fileName, String errorMessage)
    {
        // Carries both the key and a readable message; used for failed deletes from the map
        // listener and from the delete task.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    // remembers file names that were not found
    private static void markNotFound(Context context, String fileName)
    {
        // Writes "notfound_" plus the name as true in the private "AudioCacheService" preferences,
        // the same key that queueMerge reads. apply writes to disk asynchronously, but later reads
        // in this process already see the value.
        if ( fileName!=null && fileName.length()>0 )
        {
            SharedPreferences globalSp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if ( globalSp!=null )
            {
                SharedPreferences.Editor editor = globalSp.edit();
                if ( editor!=null )
                {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }
}
