/*
 * Runs playlist work one intent at a time on an IntentService worker thread: LOAD reads a playlist
 * file through a Playlist.PlaylistLoader, EXPAND rebuilds the current playlist from four
 * string-array resources through a Playlist.PlaylistExpander, and SAVE writes the current playlist
 * to a file. A loaded or expanded playlist is kept in a static field that other classes can also
 * read and set, so EXPAND and SAVE act on whatever it holds. Each step's PlaylistStatus is held in
 * a volatile field and also committed to private SharedPreferences, where the static helpers read
 * it. Results go out as local broadcasts that carry a file name, a playlist id or the status name.
 * A CANCEL intent is acted on in onStartCommand on the main thread, marking the loader and
 * expander in use so the worker's later checks report a cancellation instead of a result.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager
extends IntentService {
    /**
     * Within this service it is set only after a successful, uncancelled load or expansion, and it
     * is read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy and the broadcast helpers read
     * it; setStatus is its only writer and mirrors each value to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A new instance replaces this on each EXPAND; it is kept in a field so the main thread can
     * cancel the one in use from onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced on each load and each save, so a CANCEL reaches whichever loader the worker is
     * using at that moment.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by a CANCEL intent and never cleared, so on this service instance any later LOAD with a
     * file name ends as CANCELLED_LOADING, and any later EXPAND with a current playlist ends as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Created in onCreate; every broadcast helper uses it, so none of them can run before
     * onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager() {
        // The name passed to super is used to name the IntentService worker thread.
        super("Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.currentPlaylist;
    }

    /**
     * Callers outside this service can set the playlist too, so EXPAND and SAVE use whatever was
     * set last, not only what LOAD produced.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts stay within this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still loading or saving is marked cancelled when the service goes away,
        // but it is left alone while the status is SAVING, so a save in progress is not cancelled
        // here.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancels an expander that has started or is still running.
        if (this.expander != null && (this.expander.isStarted() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL take effect while
     * onHandleIntent is still busy with an earlier intent. The CANCEL intent is still passed to
     * super and later reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Asks the service to stop once the flag and the cancel marks are set.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME");
                // Defaults to one day. createLoadIntent sends 0 instead, which
                // turns the age check off.
                long maxAgeMillis = intent.getLongExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty file name skips loading and falls through to the ERROR_LOADING
                // branch below.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked only after loadPlaylist returns: a CANCEL that
                    // arrives mid-load drops any playlist that was read and reports
                    // CANCELLED_LOADING, even if the load itself succeeded.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist see the new one.
                                Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(playlist);
                                loadedIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", fileName);
                                loadedIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(loadedIntent);
                            }
                            return;
                        }
                        // Load failures that are not cancellations use this action rather than the
                        // ERROR broadcast, so receivers must listen for both.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                    // No playlist id is known here, so the error carries only the file name.
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist playlist;
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist source = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist();
                // With no current playlist, EXPAND ends as ERROR_EXPANDING with neither a file
                // name nor an id in the broadcast.
                if (source != null) {
                    String playlistId = source.id;
                    // The caller must supply all four ids as string-array resources; each is read
                    // with getStringArray below.
                    int filesResId = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a file name other than empty. A null name still
                    // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before expansion begins ends the step here with the source
                    // id.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, source.id);
                        playlist = null;
                        return;
                    } else if (source != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the source's id and name, then its title,
                            // subtitle, summary and category; setTracks gets the four arrays in
                            // the order files, titles, descriptions, track types.
                            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.title = source.title;
                                this.expander.subtitle = source.subtitle;
                                this.expander.summary = source.summary;
                                this.expander.category = source.category;
                                playlist = this.expander.setTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // A cancel during the build takes precedence: any built playlist is dropped
                    // and the current playlist is left unchanged.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        // EXPANDED is stored and AudioService receives the playlist before it
                        // becomes the current playlist and before the broadcast goes out.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(playlist);
                            expandedIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast on the same thread, so the
                        // status moves on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, fileName);
                        }
                        return;
                    }
                    // Reached when resources were unavailable or the build returned null.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // With no current playlist or no file name, savePlaylist reports ERROR_SAVING.
                this.savePlaylist(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME"));
                return;
            }
            if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the playlist file; returns null if it is missing, stale, cancelled or unreadable.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // The loader is stored in the field before load() runs, so a CANCEL can mark it while the
        // file is being read.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) return null;
        try {
            // The time is taken before load(), so the age is measured against when loading began.
            long now = System.currentTimeMillis();
            this.loader.load(this, fileName);
            // A cancelled load returns without changing the status, so it stays LOADING until
            // onHandleIntent sets CANCELLED_LOADING.
            if (this.loader.isCancelled()) return null;
            if (this.loader.isFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // Age is the current time minus the loader's timestamp. A limit of 0 turns the check
            // off; otherwise a negative age (timestamp in the future) or an age above the limit
            // gives STALE. Example: with the one-day limit of 86,400,000 ms, a timestamp
            // 90,000,000 ms old gives STALE.
            long age = now - this.loader.timestamp;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            // AudioService hears about the playlist here, before onHandleIntent checks for
            // cancellation, so it can be told of a load whose broadcast is later replaced by
            // CANCELLED_LOADING.
            Playlist playlist = this.loader.toPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        }
        catch (FileNotFoundException notFound) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }

    /**
     * A null playlist, a null or empty name, or an IOException from save all end as ERROR_SAVING
     * with an error broadcast; only a completed save reaches SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // The loader is built from the playlist and replaces the field, so a CANCEL during the
            // save reaches this loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
                return;
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the stored copy in step; commit() writes synchronously on the calling
     * thread, so getStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.storeStatus("STATUS", playlistStatus);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status stored in the preferences, or UNKNOWN if none was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // Uses the same preference file and key as storeStatus, so a change to either must be made
        // in both places.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // The name written by storeStatus is mapped back with valueOf, which throws on an
            // unknown name, so renaming a PlaylistStatus constant breaks values already stored.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the stored status, not the field, so they work from any context but
     * reflect only the last step written by setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix() {
        // Prefix of the action and broadcast strings used here; the extra keys use a different
        // prefix, so it does not match them.
        return "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String fileName) {
        // Builds an explicit LOAD intent aimed at this service; the caller still has to start the
        // service with it.
        Intent intent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class);
        intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name, which is why every caller sets the status first; the
     * file name and id are added only when non-null, and receivers tell the kind of failure from
     * the status.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
}
