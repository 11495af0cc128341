/*
 * Lists the screen's tracks, plays them through a bound AudioService and shows track info on
 * request. onCreate builds the playlist straight from four resource arrays, or builds it empty and
 * has Audioplayer_1590143543_1d825fc9ba_PlaylistManager load or expand it, with the answer coming
 * back by local broadcast. onStart binds the service and registers both receivers; onStop undoes
 * both and has the manager save an expandable list. The service connection and both receivers lead
 * into showPlaylist and updatePlaybackUi. Track info runs from a loading dialog through a
 * background read to a handler that fills the trackInfo fields, fills the dialog view and shows
 * the info dialog.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * The audio player: lists its tracks (tones shipped as assets and a stream) and plays them through
 * a bound AudioService. A list with a stream comes through the player's own playlist manager, as
 * the radio's does. A long press on a track offers its track info: a stream's station status, or
 * a file's tags.
 */
public class AudioplayerActivity extends AndromoActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {

    /**
     * Dialog ids used with showDialog and removeDialog and switched on in onCreateDialog, so the
     * two values must differ.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOADING = 3;
    /**
     * The load, expand and save requests all use this name, so a list saved in onStop is the one
     * loaded by the next onCreate.
     */
    private static final String PLAYLIST_FILE = "AudioplayerActivity_playlist.json";

    /**
     * Shared by every instance; isParentReachable asks it whether the "material" theme is in use.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /**
     * Why the last station status page could not be read; the stream's info then shows it.
     */
    String lastStatusMessage;
    /**
     * The trackInfo fields hold what the info dialog shows and outlive its view. The handlers set
     * them before showDialog, and onSaveInstanceState and onCreate carry them under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoFileName;
    /**
     * True from the moment the info dialog is shown until its dismiss listener runs; a restore
     * re-shows the dialog only while it is set.
     */
    boolean showingTrackInfo;

    /**
     * Inflated by onCreateDialog and null before that, so the fill and scroll helpers do nothing
     * until the dialog has been built once.
     */
    private View trackInfoView;
    /**
     * The running track info read. onDestroy cancels it, and the success handlers null it once
     * they show their result.
     */
    private AsyncTask<?, ?, ?> pendingTask;

    /**
     * Non-null only between onServiceConnected and onStop or a disconnect, so every use is guarded
     * by a null check.
     */
    private AudioService audioService;
    private LocalBroadcastManager broadcastManager;
    /**
     * Can be swapped for the manager's list or the service's own list object; showPlaylist hands
     * each new one to the adapter.
     */
    private Playlist playlist;
    /**
     * Fixed in onCreate. It also decides whether onStop asks the manager to save the list.
     */
    private boolean playlistExpandable;
    private RecyclerView recyclerView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a LocalBinder, or the cast throws; its serviceRef gives the
            // service instance.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            // Showing the list at once lets a service that already plays this list lend its list
            // object, with its current index, to the screen.
            showPlaylist();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every service state change refreshes the controls and redraws all rows.
            updatePlaybackUi();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * The manager's list, loaded or expanded, becomes the list shown and played; a list that it
     * could not load is expanded from the arrays.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NOT_LOADED means no saved copy could be read, so the list is built from the arrays
            // instead; LOADED and EXPANDED both take the other branch.
            if (Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EVENT_NOT_LOADED.equals(intent.getAction())) {
                expandPlaylist();
            } else {
                playlist = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getCurrentPlaylist();
                showPlaylist();
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Up navigation is offered only under the material theme.
        return themeChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.AudioplayerActivity_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.AudioplayerActivity_activity_title);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the radio controls layout. NO_ID leaves the inflated root with
        // its own id, and the play, pause, stop and title views are looked up only after inflate.
        musicControlsStub.setLayoutResource(R.layout.radio_controls);
        musicControlsStub.setInflatedId(View.NO_ID);
        musicControlsStub.inflate();
        playButton = (ImageButton) findViewById(R.id.play);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        titleView = (TextView) findViewById(R.id.track_title);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        // The player shows no position.
        findViewById(R.id.time_current).setVisibility(View.GONE);

        // The list's assets lie in the folder named after it. An expandable list is empty until
        // the manager loads its saved copy; any other list is built at once from the arrays.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "AudioplayerActivity";
        // Decided from the track types and files arrays alone. The result picks between an empty
        // list filled later and a list built at once.
        playlistExpandable = Playlist.isExpandable(this, R.array.AudioplayerActivity_track_types, R.array.AudioplayerActivity_track_files);
        if (playlistExpandable) {
            playlist = expander.build();
            // The manager replies by broadcast, which playlistReceiver handles once onStart has
            // registered it.
            startService(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
        } else {
            playlist = expander.loadTracks(this, R.array.AudioplayerActivity_track_files, R.array.AudioplayerActivity_track_titles, R.array.AudioplayerActivity_track_descriptions, R.array.AudioplayerActivity_track_types).build();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is the adapter's click and context-menu listener. The list given here is
        // replaced through setPlaylist whenever the playlist changes.
        recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1598926401_1d3e71e84e));

        // Present only after recreation. The restored fields let onRestoreInstanceState rebuild
        // the info dialog with its old contents.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoGenre = savedInstanceState.getString("TrackInfoGenre");
            trackInfoComment = savedInstanceState.getString("TrackInfoComment");
            trackInfoFileName = savedInstanceState.getString("TrackInfoFileName");
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The content ad is requested here and again whenever onDelayedAdLoad fires.
        AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed. The connection comes later through
        // onServiceConnected, and until then audioService stays null.
        bindService(new Intent(AudioService.ACTION_START, null, this, AudioService.class), playerConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(audioReceiver, filter);
        // The manager's three events share one receiver, which tells them apart by action.
        filter = new IntentFilter(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EVENT_LOADED);
        filter.addAction(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EVENT_NOT_LOADED);
        filter.addAction(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EVENT_EXPANDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding does not call onServiceDisconnected, so the reference is cleared here by hand.
        unbindService(playerConnection);
        audioService = null;
        broadcastManager.unregisterReceiver(audioReceiver);
        broadcastManager.unregisterReceiver(playlistReceiver);
        // An expandable list is handed to the manager as its current list and saved under
        // PLAYLIST_FILE on every stop, so the next launch finds its saved copy.
        if (playlistExpandable) {
            Audioplayer_1590143543_1d825fc9ba_PlaylistManager.setCurrentPlaylist(playlist);
            startService(new Intent(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.ACTION_SAVE, null, this, Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class).putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE));
        }
    }

    /**
     * The manager builds the list from the four arrays, in the folder and with the id of the empty
     * list, and saves it.
     */
    private void expandPlaylist() {
        // The current list is set before the service starts, so the manager expands this list
        // object; its answer comes back through playlistReceiver.
        Audioplayer_1590143543_1d825fc9ba_PlaylistManager.setCurrentPlaylist(playlist);
        startService(new Intent(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.ACTION_EXPAND, null, this, Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_FILES_RES_ID, R.array.AudioplayerActivity_track_files)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.AudioplayerActivity_track_titles)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.AudioplayerActivity_track_descriptions)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.AudioplayerActivity_track_types)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE)
                .putExtra(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
    }

    /**
     * A service that already plays this list keeps its index and state, so its list is shown.
     */
    private void showPlaylist() {
        // When the service already plays an equal list, its object is adopted, so the screen shows
        // and plays from the service's current index. With no service bound, the screen's own list
        // is kept.
        if (audioService != null && playlist.isSameAs(audioService.getPlaylist())) {
            playlist = audioService.getPlaylist();
        }
        ((TrackListAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
        updatePlaybackUi();
    }

    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no result handler touches this
            // activity after it is destroyed.
            pendingTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The loading dialog is not carried over: onDestroy cancels its task.
        removeDialog(DIALOG_TRACK_INFO_LOADING);
        super.onSaveInstanceState(bundle);
        // The keys must match those read back in onCreate.
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoGenre", trackInfoGenre);
        bundle.putString("TrackInfoComment", trackInfoComment);
        bundle.putString("TrackInfoFileName", trackInfoFileName);
    }

    /**
     * The info dialog shows again after recreation. Where the activity has restored it already,
     * showDialog only shows that one.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (showingTrackInfo) {
            showDialog(DIALOG_TRACK_INFO);
        }
    }

    @Override
    public void onTrackSelected(int index) {
        // The adapter may report a negative index, which is ignored here rather than passed to
        // play, where -1 has its own meaning.
        if (index >= 0) {
            play(index);
        }
    }

    /**
     * Index -1 resumes or plays the current track, or the first.
     */
    private void play(int index) {
        // Without a bound service the request is dropped, so a tap made before the connection
        // arrives does nothing.
        if (audioService != null) {
            // The service is given this list before every play, so it always plays the list on
            // screen. The index travels as EXTRA_TRACK_INDEX with the service's own play action.
            audioService.setPlaylist(playlist);
            startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class).putExtra(AudioService.EXTRA_TRACK_INDEX, index));
        }
    }

    @Override
    public void onClick(View v) {
        // Every control needs the bound service, because the action strings come from it.
        if (audioService == null) {
            return;
        }
        if (v.getId() == R.id.play) {
            // Play passes the list's current index, so it resumes or restarts that track.
            play(playlist.getCurrentIndex());
        } else if (v.getId() == R.id.pause) {
            startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
        } else if (v.getId() == R.id.stop) {
            startService(new Intent(audioService.getStopAction(), null, this, AudioService.class));
        }
    }

    /**
     * While the service holds this list, shows its track, and pause instead of play while it plays.
     */
    private void updatePlaybackUi() {
        // The controls count as active only when the service holds this same list. While another
        // list plays, the screen shows play and an empty title.
        boolean active = audioService != null && playlist.isSameAs(audioService.getPlaylist());
        boolean playing = active && audioService.isPlaying();
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        // A stopped service leaves the title empty even while its list is this one.
        titleView.setText(active && !audioService.isStopped() ? audioService.getNowPlayingText() : "");
    }

    /**
     * Each item id carries the track index.
     */
    @Override
    public void populateContextMenu(ContextMenu menu, int index) {
        // If there is no item at the index, the menu gets no header and no entry.
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The item id is the track index, read back by onContextItemSelected. For example, a
            // long press on the third row adds an entry with id 2.
            menu.add(0, index, 0, R.string.audio_context_menu_track_info);
        }
    }

    /**
     * "Track info": the loading dialog shows while a stream's station status or a file's tags are
     * read off the main thread.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu item id is the track index that populateContextMenu stored.
        final AudioItem item = playlist.getItem(menuItem.getItemId());
        // The loading dialog is shown before the task starts; whichever handler runs removes it.
        showDialog(DIALOG_TRACK_INFO_LOADING);
        if (item.type.isStream()) {
            // A stream's status is fetched from its uri. The listener keeps a failure message and
            // then calls showStationInfo with the result.
            pendingTask = new TrackDownloader(new StationStatusListener(this, item)).execute(item.uri);
        } else {
            // A file's tags are read in doInBackground. The Runnable returned by readTags runs on
            // the main thread in onPostExecute.
            pendingTask = new AsyncTask<Void, Void, Runnable>() {
                @Override
                protected Runnable doInBackground(Void... params) {
                    return readTags(item);
                }

                @Override
                protected void onPostExecute(Runnable showResult) {
                    showResult.run();
                }
            }.execute();
        }
        return true;
    }

    /**
     * Reads the tags of an asset track. Returns what is to run on the main thread: the tags handed
     * to TrackTagsListener, or UntaggedTrackInfo when the file has none, or TrackInfoFailure when it
     * cannot be read.
     */
    private Runnable readTags(final AudioItem item) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The asset path is the list's folder, a slash, then the item's uri; for example,
            // folder f and uri x.mp3 give "f/x.mp3".
            AssetFileDescriptor file = getAssets().openFd(playlist.folder + "/" + item.uri);
            try {
                // The offset and length limit the retriever to this asset's bytes within the
                // descriptor. The descriptor is closed in every case once the data source is set.
                retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            final TrackMetadata metadata = new TrackMetadata();
            metadata.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            metadata.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            metadata.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            // Only album, artist and genre are checked; the title is never taken from the tags.
            if (metadata.album == null && metadata.artist == null && metadata.genre == null) {
                return new UntaggedTrackInfo(this, item);
            }
            return new Runnable() {
                @Override
                public void run() {
                    new TrackTagsListener(AudioplayerActivity.this, item).onTrackMetadata(metadata);
                }
            };
        } catch (IOException | RuntimeException e) {
            return new TrackInfoFailure(this);
        } finally {
            // Runs on every path, including both returns, so the retriever is always released.
            TrackInfoTask.release(retriever);
        }
    }

    /**
     * Shows a stream's info: the station's song title and status, or why its status page could not
     * be read.
     */
    private void showStationInfo(AudioItem item, DownloadResult result) {
        // The loading dialog goes first, then the finished task reference, and the old view is
        // scrolled back to the top before new text is set.
        removeDialog(DIALOG_TRACK_INFO_LOADING);
        clearPendingTask();
        resetTrackInfoScroll();
        String sep = System.getProperty("line.separator");
        // For example, item "Radio" with song "Hits" gives "Radio", a blank line, then "Hits". An
        // empty song title leaves only "Radio".
        trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + sep + sep + result.getSongTitle() : item.title;
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoGenre = "";
        // Only the instance returned by DownloadResult.empty() means that the page gave nothing.
        if (result != DownloadResult.empty()) {
            // A nonzero status reads as online. Each figure gets its own line from a format
            // string: current and unique listeners, peak, maximum and bitrate.
            trackInfoComment = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + sep + getString(R.string.metadata_peak_listeners, result.peakListeners) + sep + getString(R.string.metadata_max_listeners, result.maxListeners) + sep + getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            // The message kept by StationStatusListener.onStatus; if none was kept, it is null and
            // the comment line is hidden.
            trackInfoComment = lastStatusMessage;
        }
        trackInfoFileName = item.fileName;
        // If the dialog already exists, its view is updated here. On the first show,
        // onCreateDialog fills the new view from the same fields.
        fillTrackInfoView();
        showingTrackInfo = true;
        showDialog(DIALOG_TRACK_INFO);
    }

    private void clearPendingTask() {
        // Once a result is shown there is nothing left for onDestroy to cancel.
        pendingTask = null;
    }

    /**
     * Fills the info dialog's views from the fields, once the dialog exists.
     */
    private void fillTrackInfoView() {
        if (trackInfoView != null) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle);
            fillTrackInfoLine(R.id.artist_heading, R.id.artist_text, trackInfoArtist);
            fillTrackInfoLine(R.id.album_heading, R.id.album_text, trackInfoAlbum);
            fillTrackInfoLine(R.id.genre_heading, R.id.genre_text, trackInfoGenre);
            fillTrackInfoLine(R.id.comment_heading, R.id.comment_text, trackInfoComment);
            fillTrackInfoLine(R.id.file_name_heading, R.id.file_name_text, trackInfoFileName);
        }
    }

    /**
     * An empty or null value hides its heading and text.
     */
    private void fillTrackInfoLine(int headingId, int textId, String value) {
        // For example, "" or null gives GONE for both heading and text, and "Rock" gives VISIBLE.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        text.setText(value);
        text.setVisibility(visibility);
    }

    private void resetTrackInfoScroll() {
        if (trackInfoView != null) {
            // Brings a reused view back to the top, so new info is not shown scrolled to where the
            // last one was left.
            trackInfoView.scrollTo(0, 0);
        }
    }

    /**
     * Hears a stream's station status: the message of a failed read is kept for the info.
     */
    static final class StationStatusListener implements TrackDownloader.DownloadListener {
        @Override
        public final void onStatus(String message, int code) {
            // Only an unreachable or malformed status page stores the message. All other codes are ignored.
            if (code == TrackDownloader.STATUS_MALFORMED || code == TrackDownloader.STATUS_UNREACHABLE) {
                outer.lastStatusMessage = message;
            }
        }

        @Override
        public final void onDownloaded(DownloadResult result) {
            // Passes the item captured at construction together with the result.
            outer.showStationInfo(item, result);
        }

        /**
         * The activity and item are captured at construction; the result is delivered for this
         * item even if the list changes meanwhile.
         */
        final AudioplayerActivity outer;
        final AudioItem item;

        StationStatusListener(AudioplayerActivity audioplayer, AudioItem audioitem) {
            outer = audioplayer;
            item = audioitem;
        }
    }

    /**
     * Shows a file's tags in the info dialog.
     */
    static final class TrackTagsListener implements TrackMetadataListener {

        @Override
        public final void onTrackMetadata(TrackMetadata metadata) {
            // The loading dialog is removed before the info dialog is shown.
            outer.removeDialog(DIALOG_TRACK_INFO_LOADING);
            outer.clearPendingTask();
            // The title always comes from the item, never from the tags.
            outer.trackInfoTitle = item.title;
            // Null metadata yields empty strings, so no field keeps a value from an earlier track.
            if (metadata != null) {
                outer.trackInfoAlbum = metadata.album;
                outer.trackInfoArtist = metadata.artist;
                outer.trackInfoGenre = metadata.genre;
            } else {
                outer.trackInfoAlbum = "";
                outer.trackInfoArtist = "";
                outer.trackInfoGenre = "";
            }
            // Title and file name always come from the item, and the comment is always cleared.
            outer.trackInfoComment = "";
            outer.trackInfoFileName = item.fileName;
            outer.fillTrackInfoView();
            // The flag is set before the info dialog is shown.
            outer.showingTrackInfo = true;
            outer.resetTrackInfoScroll();
            outer.showDialog(DIALOG_TRACK_INFO);
        }

        final AudioItem item;
        final AudioplayerActivity outer;

        TrackTagsListener(AudioplayerActivity audioplayer, AudioItem audioitem) {
            outer = audioplayer;
            item = audioitem;
        }
    }

    /**
     * Shows the info of a file that has no tags.
     */
    static final class UntaggedTrackInfo implements Runnable {

        @Override
        public final void run() {
            // Fallback without metadata: album, artist, genre and comment are all emptied, while title
            // and file name come from the item.
            outer.removeDialog(DIALOG_TRACK_INFO_LOADING);
            outer.clearPendingTask();
            outer.resetTrackInfoScroll();
            outer.trackInfoTitle = item.title;
            outer.trackInfoAlbum = "";
            outer.trackInfoArtist = "";
            outer.trackInfoGenre = "";
            outer.trackInfoComment = "";
            outer.trackInfoFileName = item.fileName;
            outer.fillTrackInfoView();
            // The flag is set before the info dialog is shown.
            outer.showingTrackInfo = true;
            outer.showDialog(DIALOG_TRACK_INFO);
        }

        final AudioItem item;
        final AudioplayerActivity outer;

        UntaggedTrackInfo(AudioplayerActivity audioplayer, AudioItem audioitem) {
            outer = audioplayer;
            item = audioitem;
        }
    }

    /**
     * Tells that a file's tags could not be read.
     */
    static final class TrackInfoFailure implements Runnable {

        @Override
        public final void run() {
            // The loading dialog is removed first.
            outer.removeDialog(DIALOG_TRACK_INFO_LOADING);
            // No info dialog follows, so the info fields and showingTrackInfo stay as they were.
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final AudioplayerActivity outer;

        TrackInfoFailure(AudioplayerActivity audioplayer) {
            outer = audioplayer;
        }
    }

    /**
     * The info dialog is filled from the fields, so it is whole again when the activity restores
     * it after recreation. Dismissing it clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            // A new view is inflated each time the dialog is built, and the field then points at
            // it, so later fills reach the dialog on screen.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_player_track_info, null);
            fillTrackInfoView();
            // The OK button has no listener of its own and only dismisses; the dismiss listener
            // runs on every way out.
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cleared so that a recreation after dismissal does not show the dialog again.
                    showingTrackInfo = false;
                }
            }).create();
        } else if (id == DIALOG_TRACK_INFO_LOADING) {
            // Built again for every showDialog that follows a removeDialog, because removeDialog
            // discards the dialog.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            return progressDialog;
        }
        // Other ids go to the base class.
        return super.onCreateDialog(id);
    }
}
