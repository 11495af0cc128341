package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for downloading files in the background.
 */
public class FileDownloader extends IntentService {
    LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in onStartCommand
     * and onDestroy, so these fields are volatile.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;
    private volatile long timestamp;
    volatile DownloadProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting the listener's flag makes a running download stop at its next progress callback.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (ACTION_CANCEL.equals(action)) {
                    String uri = intent.getStringExtra(EXTRA_FROM_URI);
                    long ts = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    // A zero timestamp on either side skips the check. Otherwise the cancel must
                    // be no older than the running request: a request stamped 1000 ignores a
                    // cancel stamped 900, which was meant for an earlier submission of the same
                    // URI.
                    boolean valid = ts == 0 || timestamp == 0 || ts >= timestamp;
                    // A null URI cancels whatever is running. An empty URI never matches, and any
                    // other URI must equal the current request's URI.
                    if (uri == null || (uri.length() > 0 && uri.equals(fromUri) && valid)) {
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                        sendCancelled(fromUri, intent);
                        stopSelf();
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was acted on in onStartCommand. Queued here as well, it is no request.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Stored in fields so onStartCommand can match a cancel against the request in progress.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        // Without a source or destination, only an ERROR broadcast is sent and no download starts.
        if (fromUri == null || toPath == null) {
            final String errorMessage = getString(R.string.error_invalid_parameters);
            sendError(fromUri, errorMessage, intent);
            return;
        }

        final File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the file result, because downloadFile still returns the file when the
        // listener stopped the download.
        if (cancelled) {
            sendCancelled(fromUri, intent);
        } else if (file != null) {
            sendDownloaded(fromUri, file, intent);
        }
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
        if (fromUri == null || toPath == null)
            return null;

        File file = new File(toPath);
        // For a directory destination, the guessed name is placed inside it. The DOWNLOADING and
        // DOWNLOADED broadcasts carry this resolved path.
        if (file.isDirectory()) {
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) {
                file = new File(file, filename);
            } else {
                // Thrown before the try block, so no ERROR broadcast is sent for this case.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
        }

        // With overwrite off, an existing file is returned without any network access, and the
        // caller reports it as DOWNLOADED.
        if (!overwrite && file.exists()) {
            return file;
        }

        final WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        final WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // Without reference counting, the single release in finally undoes the acquire.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // Continue without the lock if acquiring it is unsupported.
                    e.printStackTrace();
                }
            }

            // Resolved path; it replaces the requested TO_PATH in the broadcast.
            final String toFileName = file.getAbsolutePath();
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_DOWNLOADING);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The request's extras are copied so receivers can match broadcasts to requests.
            // FROM_URI and TO_PATH are put afterwards and override the copied values.
            if (intent != null) {
                broadcast.putExtras(intent.getExtras());
            }
            broadcast.putExtra(EXTRA_FROM_URI, fromUri);
            broadcast.putExtra(EXTRA_TO_PATH, toFileName);
            broadcastManager.sendBroadcast(broadcast);

            // Assigned to the field before the download starts, so onStartCommand and onDestroy
            // can reach its cancelled flag.
            progressListener = new DownloadProgressListener(fromUri, new Intent(intent));
            Downloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);

            return file;
        } catch (IOException e) {
            e.printStackTrace();
            sendError(fromUri, e.getMessage(), intent);
        } finally {
            // isHeld guards the case where acquire threw UnsupportedOperationException.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }

        // Reached only after an IOException; the ERROR broadcast has already been sent.
        return null;
    }

    private void sendCancelled(String fromUri, Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_CANCELLED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendDownloaded(String fromUri, File file, Intent intent) {
        final String toFileName = file.getAbsolutePath();
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_DOWNLOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_TO_PATH, toFileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendError(String fromUri, String errorMessage, Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcast);
    }

    final class DownloadProgressListener implements Downloader.DownloadCallback {
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;
        volatile boolean cancelled;

        DownloadProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getBufferSize() {
            // Buffer size is 5% of the total, but at least 2097152 bytes. With 100,000,000 bytes
            // total it is 5,000,000; with 10,000,000 bytes it is 2,097,152. A total of 0, before
            // setTotalBytes is called, also gives 2,097,152.
            return Math.max((int)(totalBytes * 0.05d), 2097152);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        // Return true if stop requested
        @Override
        public final boolean publishProgress(long progressBytes) {
            // Once cancelled, no further PROGRESS broadcasts are sent; the true return value asks
            // the download to stop.
            if (!cancelled) {
                FileDownloader.this.publishProgress(fromUri, progressBytes, totalBytes, originalIntent);
            }
            return cancelled;
        }
    }

    private void publishProgress(String fromUri, long progressBytes, long totalBytes, Intent intent) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PROGRESS);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra(EXTRA_FROM_URI, fromUri);
        broadcast.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcast.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(broadcast);
    }

    /** For internal use. */
    private final static String ACTION_CANCEL = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.action.CANCEL";

    /** The URI of the resource to download. */
    private final static String EXTRA_FROM_URI = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FROM_URI";
    /** Optional time stamp so we don't accidentally cancel a resubmitted request. */
    private final static String EXTRA_TIMESTAMP = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TIMESTAMP";
    /** The file to receive the downloaded resource. If a directory the filename will be guessed. */
    private final static String EXTRA_TO_PATH = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TO_PATH";
    /** Optional parameter to specify a value for the HTTP "Accept" header. */
    private final static String EXTRA_ACCEPT_HEADER = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ACCEPT_HEADER";
    /** ArrayList to specify a list of unacceptable MIME types such as "text/html". */
    private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.UNACCEPTABLE_MIME_TYPES";
    /** Optional boolean to control whether we can overwrite existing destination files or not. Defaults to true. */
    public final static String EXTRA_OVERWRITE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.OVERWRITE";
    /** Total number of bytes supposed to be downloaded. */
    public final static String EXTRA_TOTAL_BYTES = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TOTAL_BYTES";
    /** Number of bytes downloaded so far. */
    public final static String EXTRA_PROGRESS_BYTES = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PROGRESS_BYTES";

    /** Broadcast as downloading begins. TO_PATH may be a modified path from the requested path if a directory was specified. */
    public final static String BROADCAST_DOWNLOADING = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADING";
    /** Broadcast as downloading proceeds. */
    public final static String BROADCAST_PROGRESS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.PROGRESS";
    /** Broadcast when download is complete. TO_PATH will be the final path of the received file. */
    public final static String BROADCAST_DOWNLOADED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.DOWNLOADED";
    /** Broadcast upon cancel. */
    public final static String BROADCAST_CANCELLED = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.CANCELLED";
    /** Broadcast on error. */
    public final static String BROADCAST_ERROR = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.FileDownloader.broadcast.ERROR";
    /** Human readable error message. */
    public final static String EXTRA_ERROR_MESSAGE = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ERROR_MESSAGE";
}
