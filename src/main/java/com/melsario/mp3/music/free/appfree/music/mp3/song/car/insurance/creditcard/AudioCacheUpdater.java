package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, while
 * onStartCommand runs on the main thread. That is why CANCEL can take effect while a load or save
 * is still in progress.
 */
public class AudioCacheUpdater extends IntentService {

    private static String channelId = "audio_cache";

    private static int notificationId = R.id.audio_cache_save_notification;

    private boolean isForeground;

    private CancellableTask downloadTask;

    private LocalBroadcastManager broadcastManager;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager mMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on O and later. This one must exist before startForeground uses
        // channelId. Creating it again on every onCreate leaves an existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mMgr.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any load or save that is still running, so the worker stops when the service is
        // torn down.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        if (isForeground)
        {
            stopForeground(true);
            isForeground = false;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            int version = Build.VERSION.SDK_INT;
            // On O and later, every non-null intent, CANCEL included, puts the service in the
            // foreground here on the main thread, before the intent is queued.
            if (version >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();

                isForeground = true;
                startForeground(notificationId, notification);
            }

            final String action = intent.getAction();
            // CANCEL is acted on at once: the running task is cancelled and the service stops. The
            // intent is still passed to super below, so it is also queued, and onHandleIntent
            // ignores it.
            if (action != null && action.equals("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.CANCEL") == true) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                stopForeground(true);
                isForeground = false;
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent and supplies the restart mode.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {

                // Each of the three extras is required. If any is null or empty, the service sends
                // ERROR, leaves the foreground and writes nothing.
                String utf16Filename = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME");
                if (utf16Filename == null || utf16Filename.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String ascii7Key = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY");
                if (ascii7Key == null || ascii7Key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String md5Hash = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PATH");
                if (md5Hash == null || md5Hash.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // The saved map is loaded first so the new entry is added to the existing entries
                // instead of replacing them.
                AudioCacheMap audioCacheMap = new AudioCacheMap();

                // A CANCEL arriving during the load cancels this task. A cancelled load sends
                // CANCELLED and skips the save. The worker reads its own reference, because
                // onDestroy clears the field on the main thread.
                CancellableTask task = downloadTask = new DownloadTask();
                try {
                    audioCacheMap.load(this, utf16Filename, task);

                    if (task.isCancelled() == true) {
                        sendCancelledBroadcast(intent);
                        downloadTask = null;
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    }

                    downloadTask = null;
                }
                catch (FileNotFoundException e) {
                    // no saved cache map yet; continue with an empty one
                }
                catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    downloadTask = null;
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // The entry is keyed by ascii7Key, stores md5Hash as its path, and is marked
                // available and DOWNLOADED.
                audioCacheMap.setFilePath(ascii7Key, md5Hash);
                audioCacheMap.setPinned(ascii7Key, true);
                audioCacheMap.setStatus(ascii7Key, CacheItem.CacheStatus.DOWNLOADED);

                if (utf16Filename != null && utf16Filename.length() > 0) {
                    // A fresh task lets CANCEL interrupt the save. A cancelled save sends
                    // CANCELLED and never SAVED.
                    task = downloadTask = new DownloadTask();
                    try {
                        audioCacheMap.save(this, utf16Filename, task);
                        if (task.isCancelled() == true) {
                            sendCancelledBroadcast(intent);
                            if (isForeground) {
                                stopForeground(true);
                                isForeground = false;
                            }
                            return;
                        }
                        downloadTask = null;
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.SAVED");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            // Result broadcasts carry every extra of the request, so receivers can
                            // match them to the file and key they asked for.
                            newIntent.putExtras(intent.getExtras());
                        }
                        broadcastManager.sendBroadcast(newIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        sendErrorBroadcast(intent);
                    }
                }
                else {
                    sendErrorBroadcast(intent);
                }

            }
            else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }

        // Leaves the foreground on every path that reaches the end: success, save error, or an
        // unrecognised or CANCEL action.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * Local broadcast, delivered only to receivers inside this app's process.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.CANCELLED");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            newIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(newIntent);
        return;
    }

    private void sendErrorBroadcast(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.ERROR");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            newIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(newIntent);
        return;
    }

}
