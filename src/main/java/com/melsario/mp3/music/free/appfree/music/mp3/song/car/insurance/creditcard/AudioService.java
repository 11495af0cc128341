/*
 * Keeps one MediaPlayer for the current track and moves through Stopped, Preparing, Playing and
 * Paused as start commands and player callbacks arrive; every state change is copied into the
 * playlist and broadcast with the player type. A PLAY naming a playlist the service lacks parks
 * the id and index and fires the caller's load PendingIntent; when a manager later reports that
 * playlist, the static offer hook plays it on the main thread. The static instance field, set in
 * onCreate and cleared in onDestroy, is how those static hooks reach the running service.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the current track of the playlist it holds with MediaPlayer: a stream or URL as it is, an
 * asset through its file descriptor. Clients bind it through LocalBinder, start it with the
 * actions below, and hear back through local broadcasts with category DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Stopped is both the start and end state; Preparing lasts from prepareAsync until onPrepared.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.";
    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    /** The running service, for the managers' static hooks. */
    private static AudioService instance;

    /**
     * Taken from each start command's EXTRA_PLAYER_TYPE, keeping the last value when the extra is
     * absent, and sent with every state broadcast.
     */
    public int playerType;
    private LocalBroadcastManager broadcastManager;
    private Playlist playlist;
    private MediaPlayer player;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean cachingEnabled;
    /** A PLAY for a playlist this service does not hold waits here until a manager loads it. */
    private String pendingPlaylistId;
    /**
     * Meaningful only while pendingPlaylistId is non-null; -1 means the current or first track.
     */
    private int pendingTrackIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder around this same service.
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        instance = null;
        super.onDestroy();
    }

    /** START only creates the service; the others act on the playlist it holds. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                onPlay(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                // PAUSE acts only while playing; sent during Preparing it is ignored, and the
                // track starts once prepared.
                if (state == PlaybackState.Playing) {
                    player.pause();
                    setState(PlaybackState.Paused);
                }
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                // MANUAL is the navigation for user skips; the playlist decides whether a next
                // track exists and moves its current index, which play() then starts.
                if (playlist != null && playlist.next(Playlist.NavigationType.MANUAL)) {
                    play(playlist.getCurrentIndex());
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null && playlist.previous()) {
                    play(playlist.getCurrentIndex());
                }
            }
        }
        // The service is not recreated after its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * The paused track resumes; any other track starts over. With the id of a playlist this
     * service does not hold, it sends the PLAYLIST_LOAD_INTENT and plays once a manager hands the
     * list to onPlaylistLoaded.
     */
    private void onPlay(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        // A missing id means the held playlist; a different id defers playback, and whatever is
        // playing keeps playing meanwhile.
        if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlaylistId = playlistId;
            pendingTrackIndex = index;
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            if (loadIntent != null) {
                try {
                    // Without a load intent the request waits until some manager reports a
                    // playlist with this id.
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } else if (state == PlaybackState.Paused && playlist != null && (index < 0 || playlist.isCurrentIndex(index))) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            play(index);
        }
    }

    /** Index -1 plays the current track, or the first. */
    private void play(int index) {
        // The old player is released first, even if the new index turns out to be invalid, so a
        // bad index stops playback.
        releasePlayer();
        if (index < 0 && playlist != null) {
            // A negative current index becomes 0, the first track.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        currentItem = playlist != null ? playlist.getItem(index) : null;
        // With no playlist, or when getItem gives null, the service ends in Stopped.
        if (currentItem == null) {
            setState(PlaybackState.Stopped);
            return;
        }
        // The index is stored before preparing so NEXT, PREVIOUS and the resume check in onPlay
        // work from this track.
        playlist.setCurrentIndex(index);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Preparing, the track change and the new text go out before the data source is set, so if
        // opening then fails, listeners next see Stopped and an ERROR broadcast.
        setState(PlaybackState.Preparing);
        send(new Intent(BROADCAST_TRACK_CHANGED));
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.folder;
                // Asset uris are relative to the playlist's folder: folder "songs" and uri "a.mp3"
                // open songs/a.mp3; with no folder, just a.mp3.
                AssetFileDescriptor fd = getAssets().openFd(folder != null && !"".equals(folder)
                        ? folder + "/" + currentItem.uri : currentItem.uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer no longer needs the descriptor once setDataSource returns, so
                // closing it here does not cut playback.
                fd.close();
            } else {
                player.setDataSource(currentItem.uri);
            }
            // Playback starts in onPrepared; failures during preparation or playback arrive
            // through onError.
            player.prepareAsync();
        } catch (IOException e) {
            fail(e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** Moves on by the playlist's repeat and shuffle modes, or stops at the end. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(Playlist.NavigationType.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    private void fail(String message) {
        // Stopped is broadcast before the error, so receivers see the state change first.
        stop();
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void stop() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        // The playlist keeps the state as well, for code that holds only the playlist.
        state = newState;
        if (playlist != null) {
            playlist.state = newState;
        }
        send(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /** Called by the playlist managers on their worker threads. */
    static void onPlaylistLoaded(Playlist playlist) {
        offer(playlist);
    }

    /** Called with the expanded playlist. */
    static void onPlaylistExpanded(Playlist playlist) {
        offer(playlist);
    }

    /** Plays the pending track if this is the playlist a PLAY is waiting for. */
    private static void offer(final Playlist playlist) {
        // Posting to the main looper moves the managers' worker-thread call onto the thread that
        // runs start commands, so the pending fields are only read and changed on that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // A report for another id, or with no service running, is dropped; clearing the id
                // first means a second report of the same list does not start it again.
                if (service != null && playlist.id != null && playlist.id.equals(service.pendingPlaylistId)) {
                    service.pendingPlaylistId = null;
                    service.setPlaylist(playlist);
                    service.play(service.pendingTrackIndex);
                }
            }
        });
    }

    public PlaybackState getState() {
        return state;
    }

    /** May be null. */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Kept for the audio cache; playback here does not depend on it. */
    public void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
    }

    /** In ms, or -1 when nothing is playing or paused. */
    public int getPosition() {
        // Preparing counts as nothing playing, since the player has no position until it is
        // prepared.
        return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Playing a track over the network. */
    public boolean isStreaming() {
        // A paused or preparing remote track does not count as streaming.
        return isPlaying() && currentItem.isRemote();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // With no playlist the mode is dropped, not kept for the next one.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // SEQUENTIAL is reported when no playlist is held.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The current track's title, else its uri; empty with no track. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        // E.g. an item titled "" with uri a.mp3 shows a.mp3.
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Seeks the playing or paused track and reports the new position. */
    public void seekTo(int position) {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(position);
            // The broadcast carries the requested position, not one read back from the player; in
            // other states the call does nothing.
            send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }
}
