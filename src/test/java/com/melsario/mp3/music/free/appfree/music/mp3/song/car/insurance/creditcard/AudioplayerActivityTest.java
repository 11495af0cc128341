/*
 * Tests AudioplayerActivity end to end under Robolectric. The screen is opened from the dashboard
 * with a click, its AudioService is bound to a real instance, its assets are known to the media
 * shadows by their offset, and a local station server stands in for the stream. Each open or click
 * is followed by started(), which runs the services the screen started and lays out the list. The
 * cases cover loading and saving the playlist, the playback controls, and the track-info dialog
 * for tagged, untagged, unreadable and streamed tracks, including across recreation.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    private Application app;
    /**
     * Serves tone.wav on a free port (0); the stream case points track 2 at it.
     */
    private StationServer station;
    private AudioService service;
    private ActivityController<AudioplayerActivity> controller;
    private AudioplayerActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        station = new StationServer(0, new File("stubs/host/station/tone.wav"));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Every bindService for AudioService gets this service's binder, so the activity and the
        // test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // An asset is known to the media shadows by its place in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
    }

    @After
    public void tearDown() {
        // Runs after every case, so each test must have called open() to set controller.
        controller.pause().stop().destroy();
        station.stop();
    }

    /** Opens the player as the dashboard does; returns the actions that it started. */
    private List<String> open() throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The dashboard row is found from the position of AudioplayerActivity's class name in
        // activity_000_classes.
        int position = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(AudioplayerActivity.class.getName());
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Builds the player from the intent that the dashboard started on the click.
        controller = Robolectric.buildActivity(AudioplayerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        return started();
    }

    /** Hands the intents that the screen started to their services, and lays out the list; returns their actions. */
    private List<String> started() throws Exception {
        activity = controller.get();
        recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Sets activity and recycler again each time, so after a recreate they refer to the new
        // instance.
        return TestSupport.runStarted(service, recycler);
    }

    private static DataSource asset(String file) throws Exception {
        try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("AudioplayerActivity/" + file)) {
            // The DataSource must use the same text as the transform set in setUp, or tags and
            // exceptions registered through it would not match what the player opens.
            return DataSource.toDataSource("asset at " + fd.getStartOffset());
        }
    }

    private View row(int index) {
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        started();
    }

    /** Long-presses a row and picks "Track info"; the loading dialog shows. */
    private void trackInfo(int index) {
        row(index).performLongClick();
        // The long press shows a list dialog whose first item is Track info; clicking that item
        // starts the tag read and shows the loading dialog, id 3.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Track info", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        Dialog loading = shadowOf(activity).getDialogById(3);
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
    }

    /** Waits for the info dialog; returns its view. */
    private View info() throws Exception {
        // showingTrackInfo turns true once the read is done; by then the loading dialog is gone
        // and the info dialog, id 2, is showing.
        TestSupport.await(() -> activity.showingTrackInfo);
        assertNull(shadowOf(activity).getDialogById(3));
        Dialog info = shadowOf(activity).getDialogById(2);
        assertTrue(info.isShowing());
        // Returns the root view so that ids anywhere in the dialog can be looked up.
        return info.findViewById(R.id.title_text).getRootView();
    }

    private static boolean shown(View info, int id) {
        return info.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstStartExpandsTheListThroughItsManagerAndTheNextLoadsTheSavedList() throws Exception {
        // The first open also sends EXPAND, and the three-track list is then saved to
        // AudioplayerActivity_playlist.json; the second open below sends no EXPAND.
        assertEquals(Arrays.asList("LOAD", "START", "EXPAND"), open());
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Low Tone", text(row(0), R.id.row_title));
        assertEquals("A short 880 Hz tone.", text(row(1), R.id.row_description));
        assertEquals("Melsario Live", text(row(2), R.id.row_title));
        File saved = app.getFileStreamPath("AudioplayerActivity_playlist.json");
        assertTrue(saved.exists());
        controller.pause().stop().destroy();
        // Destroying the screen starts exactly one SAVE.
        assertEquals(Arrays.asList("SAVE"), started());

        // Edits the saved JSON; the second open then shows Deep Tone, so the list came from the
        // file and not from a new expansion.
        Files.write(saved.toPath(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .replace("Low Tone", "Deep Tone").getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("LOAD", "START"), open());
        assertEquals("Deep Tone", text(row(0), R.id.row_title));
        assertEquals(3, recycler.getAdapter().getItemCount());
    }

    @Test
    public void tapPlaysATrackWithTheControlsFollowing() throws Exception {
        open();
        // Registers high_tone.wav as 500 ms long so that the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(asset("high_tone.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        row(1).performClick();
        started();
        assertTrue(service.isPlaying());
        assertEquals("High Tone", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals("Playing", text(row(1), R.id.row_state));
        assertEquals(View.GONE, visibility(R.id.play));
        // While a track plays, play is hidden and pause is shown; pausing and stopping show play
        // again.
        assertEquals(View.VISIBLE, visibility(R.id.pause));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        click(R.id.play);
        assertTrue(service.isPlaying());
        click(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // Stop clears the track title to an empty string.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void trackInfoOfAFileShowsItsTags() throws Exception {
        open();
        // Tags are registered per DataSource; no comment tag is registered, so the comment heading
        // stays hidden.
        ShadowMediaMetadataRetriever.addMetadata(asset("low_tone.wav"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Melsario");
        ShadowMediaMetadataRetriever.addMetadata(asset("low_tone.wav"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(asset("low_tone.wav"), MediaMetadataRetriever.METADATA_KEY_GENRE, "Test");
        trackInfo(0);
        View info = info();
        assertEquals("Low Tone", text(info, R.id.title_text));
        assertEquals("Melsario", text(info, R.id.artist_text));
        assertEquals("Tones", text(info, R.id.album_text));
        assertEquals("Test", text(info, R.id.genre_text));
        assertFalse(shown(info, R.id.comment_heading));
        assertEquals("low_tone.wav", text(info, R.id.file_name_text));
        shadowOf(activity).getDialogById(2).dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the info dialog clears showingTrackInfo.
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void trackInfoOfAFileWithoutTagsShowsTitleAndFileNameOnly() throws Exception {
        open();
        // No tags are registered for high_tone.wav, so the artist, album, genre and comment rows
        // stay hidden.
        trackInfo(1);
        View info = info();
        assertEquals("High Tone", text(info, R.id.title_text));
        assertFalse(shown(info, R.id.artist_heading) || shown(info, R.id.artist_text) || shown(info, R.id.album_text)
                || shown(info, R.id.genre_text) || shown(info, R.id.comment_text));
        assertEquals("high_tone.wav", text(info, R.id.file_name_text));
    }

    @Test
    public void trackInfoOfTheStreamShowsTheStationStatus() throws Exception {
        open();
        ((TrackListAdapter) recycler.getAdapter()).getItem(2).uri = "http://127.0.0.1:" + station.getPort() + "/";
        trackInfo(2);
        View info = info();
        String sep = System.getProperty("line.separator");
        // The title is the track name, a blank line, then the stream title from the server; the
        // comment lists the station's status lines, joined with the platform line separator.
        assertEquals("Melsario Live" + sep + sep + "tone", text(info, R.id.title_text));
        assertEquals(String.join(sep, "Online", "Listeners: 0 (0 unique)", "Peak listeners: 0", "Max listeners: 32", "Bitrate: 64 kbps"),
                text(info, R.id.comment_text));
        assertFalse(shown(info, R.id.artist_text) || shown(info, R.id.file_name_text));
    }

    @Test
    public void trackInfoThatCannotBeReadShowsAToastAndNoInfo() throws Exception {
        open();
        // The retriever throws for low_tone.wav, so the read fails: the loading dialog closes, a
        // toast shows and no info dialog opens.
        ShadowMediaMetadataRetriever.addException(asset("low_tone.wav"), new IllegalArgumentException("unreadable"));
        trackInfo(0);
        TestSupport.await(() -> shadowOf(activity).getDialogById(3) == null);
        assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getDialogById(2));
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void infoDialogSurvivesRecreation() throws Exception {
        open();
        ShadowMediaMetadataRetriever.addMetadata(asset("low_tone.wav"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        trackInfo(0);
        info();
        // Recreation must keep showingTrackInfo and show the same info again; started() first
        // moves activity and recycler to the new instance.
        controller.recreate();
        started();
        assertTrue(activity.showingTrackInfo);
        View info = info();
        assertEquals("Low Tone", text(info, R.id.title_text));
        assertEquals("Tones", text(info, R.id.album_text));
        assertEquals("low_tone.wav", text(info, R.id.file_name_text));
    }

    /** StationStatusListener: only codes -3 (no status line) and -1 (unreachable) keep the message, which the stream's info then shows. */
    @Test
    public void onlyStatusCodesMinus3AndMinus1KeepTheMessage() throws Exception {
        open();
        AudioplayerActivity.StationStatusListener listener = new AudioplayerActivity.StationStatusListener(activity, ((TrackListAdapter) recycler.getAdapter()).getItem(2));
        listener.onStatus("unreachable", -1);
        assertEquals("unreachable", activity.lastStatusMessage);
        listener.onStatus("other", -2);
        listener.onStatus("other", 0);
        assertEquals("unreachable", activity.lastStatusMessage);
        listener.onStatus("no status line", -3);
        // An empty download result opens the info with only the track title, and the kept message
        // becomes its comment.
        listener.onDownloaded(DownloadResult.empty());
        View info = info();
        assertEquals("Melsario Live", text(info, R.id.title_text));
        assertEquals("no status line", text(info, R.id.comment_text));
    }

    /** UntaggedTrackInfo: without tags, no field keeps a value from the track shown before. */
    @Test
    public void fallbackWithoutTagsClearsTheFieldsOfTheTrackBefore() throws Exception {
        open();
        activity.trackInfoArtist = "Old artist";
        activity.trackInfoAlbum = "Old album";
        activity.trackInfoGenre = "Old genre";
        activity.trackInfoComment = "Old comment";
        // Running UntaggedTrackInfo directly must also set showingTrackInfo and show the info
        // dialog, id 2, as the last check confirms.
        new AudioplayerActivity.UntaggedTrackInfo(activity, ((TrackListAdapter) recycler.getAdapter()).getItem(0)).run();
        assertEquals(Arrays.asList("Low Tone", "", "", "", "", "low_tone.wav"), Arrays.asList(activity.trackInfoTitle,
                activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoGenre, activity.trackInfoComment, activity.trackInfoFileName));
        assertTrue(activity.showingTrackInfo && shadowOf(activity).getDialogById(2).isShowing());
    }
}
