/*
 * Records a finished audio download in a saved cache map, using a background IntentService. A
 * SET_DOWNLOADED request loads the map file named in its extras, stores the key's path, sets it
 * pinned with DOWNLOADED status, and saves the map. The outcome goes out as a SAVED, CANCELLED or
 * ERROR local broadcast that carries the request's extras. onStartCommand runs on the main thread,
 * moves the service to the foreground on Android O and later, and handles CANCEL through the
 * shared runningTask. onHandleIntent does the load and save on the worker thread, and isForeground
 * tells each exit path whether stopForeground is still owed.
 */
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

public class AudioCacheUpdater extends IntentService {

    /**
     * Shared by the channel made in onCreate and the notification built in onStartCommand, so the
     * foreground notification on O and later is posted to that channel.
     */
    private static String channelId = "audio_cache";

    /**
     * One fixed id for every request, so each foreground start replaces the same notification
     * instead of adding another.
     */
    private static int notificationId = R.id.audio_cache_save_notification;

    /**
     * True only after startForeground has run; every exit path checks it, so stopForeground is
     * called once and the flag is clear for the next queued intent.
     */
    private boolean isForeground;

    /**
     * Task of the load or save in progress. The worker thread writes it, and onStartCommand and
     * onDestroy read it on the main thread to cancel it; it is null when nothing runs.
     */
    private CancellableTask runningTask;

    private LocalBroadcastManager broadcastManager;

    /**
     * IntentService uses this name for its single worker thread.
     */
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept because the result broadcasts from onHandleIntent and both helpers all go through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from O, which matches the O-only startForeground in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here lets a load or save still running on the worker thread stop when the
        // service is torn down.
        if (runningTask != null) {
            runningTask.cancel();
            runningTask = null;
        }

        if (isForeground)
        {
            stopForeground(true);
            isForeground = false;
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread for each start, before the intent joins the worker queue, so a
     * CANCEL takes effect while a SET_DOWNLOADED is still running rather than waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Every non-null intent, CANCEL included, enters the foreground here on O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
            // Cancel only flags the task; the worker sees the flag after load or save returns and
            // sends CANCELLED. stopSelf leads to onDestroy, which cancels again and clears the
            // field.
            if (action != null && action.equals("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.CANCEL")) {
                if (runningTask != null) {
                    runningTask.cancel();
                }
                stopForeground(true);
                isForeground = false;
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, so a CANCEL also reaches the
        // worker, where it matches no work.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Handles one queued intent at a time on the worker thread; every early return leaves the
     * foreground itself, and the end of the method does so otherwise.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {

                // All three extras are required; a null or zero-length file name, key or path
                // sends ERROR and ends the request before any file is read.
                String cacheFileName = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUDIO_CACHE_FILENAME");
                if (cacheFileName == null || cacheFileName.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String key = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.KEY");
                if (key == null || key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }
                String filePath = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PATH");
                if (filePath == null || filePath.length() <= 0) {
                    sendErrorBroadcast(intent);
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // Stays empty when load finds no saved file, so the first update writes a map
                // holding just this entry.
                AudioCacheMap audioCacheMap = new AudioCacheMap();

                // A CANCEL arriving during the load cancels this task. A cancelled load sends
                // CANCELLED and skips the save. The worker reads its own reference, because
                // onDestroy clears the field on the main thread.
                CancellableTask task = runningTask = new DownloadTask();
                try {
                    // Receiving the task lets load stop early once CANCEL flags it.
                    audioCacheMap.load(this, cacheFileName, task);

                    if (task.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        runningTask = null;
                        if (isForeground) {
                            stopForeground(true);
                            isForeground = false;
                        }
                        return;
                    }

                    // Cleared so a later CANCEL does not target a load that has finished.
                    runningTask = null;
                }
                catch (FileNotFoundException e) {
                    // no saved cache map yet; continue with an empty one
                }
                catch (IOException e) {
                    // Any read failure other than a missing file ends the request with ERROR, so
                    // save never runs after a failed read.
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    runningTask = null;
                    if (isForeground) {
                        stopForeground(true);
                        isForeground = false;
                    }
                    return;
                }

                // The entry is keyed by the key, stores the file path as its path, and is marked
                // available and DOWNLOADED.
                audioCacheMap.setFilePath(key, filePath);
                audioCacheMap.setPinned(key, true);
                audioCacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);

                if (cacheFileName != null && cacheFileName.length() > 0) {
                    // A fresh task is stored so a CANCEL arriving now cancels the save rather than
                    // the finished load.
                    task = runningTask = new DownloadTask();
                    try {
                        audioCacheMap.save(this, cacheFileName, task);
                        // Checked after save returns; a cancelled save reports CANCELLED instead
                        // of SAVED.
                        if (task.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            if (isForeground) {
                                stopForeground(true);
                                isForeground = false;
                            }
                            return;
                        }
                        runningTask = null;
                        // Listeners get SAVED with every extra of the request, so they can match
                        // the result to its key and path.
                        Intent newIntent = new Intent();
                        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.SAVED");
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            newIntent.putExtras(intent.getExtras());
                        }
                        broadcastManager.sendBroadcast(newIntent);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // A write failure is reported as ERROR, and control falls through to the
                        // foreground cleanup at the end.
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

        // Shared exit for a successful save, a write error, CANCEL and unknown actions; the early
        // returns do this cleanup themselves.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * Both helpers copy the request's extras into the result so receivers can tell which entry it
     * concerns; they differ only in the action they send.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.CANCELLED");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            newIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(newIntent);
    }

    /**
     * Sent for missing extras, read failures and write failures.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCacheUpdater.broadcast.ERROR");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            newIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(newIntent);
    }

}
