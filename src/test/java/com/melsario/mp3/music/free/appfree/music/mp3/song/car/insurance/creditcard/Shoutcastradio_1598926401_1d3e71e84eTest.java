/*
 * Tests the radio station screen end to end: a local StationServer plays a tone file, and the real
 * AudioService is bound through Robolectric. The screen is opened from the dashboard as the
 * gallery tests do, and TestSupport.runStarted hands each intent it starts to the service. The
 * action names that come back, such as LOAD, START, EXPAND, PLAY and SAVE, show what the screen
 * asked of the service. Every test must call open, because tearDown uses the controller that open
 * sets. Stations are pointed at the local server and given media info through ShadowMediaPlayer,
 * so the shadow player can play them.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1598926401_1d3e71e84eTest {
    private Application app;
    private StationServer station;
    private String stationUrl;
    private AudioService service;
    private ActivityController<Shoutcastradio_1598926401_1d3e71e84e> controller;
    private Shoutcastradio_1598926401_1d3e71e84e activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, and stationUrl is then built from the port the
        // server reports.
        station = new StationServer(0, new File("stubs/host/station/tone.wav"));
        stationUrl = "http://127.0.0.1:" + station.getPort() + "/";
        service = Robolectric.buildService(AudioService.class).create().get();
        // Any bindService call for AudioService gets this instance's binder, so the screen and the
        // test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
    }

    /** Stops the screen, whose receivers would otherwise hear the next test's broadcasts. */
    @After
    public void tearDown() {
        // controller is set only in open, so a test that never opens the screen would fail here.
        controller.pause().stop().destroy();
        station.stop();
    }

    private List<String> open() throws Exception {
        // An AutoPlayTrack of -1 means nothing is played on open, as the tests of open() expect no
        // PLAY action.
        return open(-1);
    }

    /**
     * Opens the radio as the dashboard does, with an AutoPlayTrack extra of autoPlayTrack, then
     * runs what it starts; returns the actions started.
     */
    private List<String> open(int autoPlayTrack) throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ShadowLooper.idleMainLooper();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int position = Arrays.asList(classes).indexOf(Shoutcastradio_1598926401_1d3e71e84e.class.getName());
        ((RecyclerView) dashboard.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        controller = Robolectric.buildActivity(Shoutcastradio_1598926401_1d3e71e84e.class,
                shadowOf(dashboard).getNextStartedActivity().putExtra("AutoPlayTrack", autoPlayTrack)).setup();
        activity = controller.get();
        recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        return runServices();
    }

    /** Hands each intent that the screen started to its service, as Android would; returns their actions. */
    private List<String> runServices() throws Exception {
        return TestSupport.runStarted(service, recycler);
    }

    private View row(int index) {
        // Gives null for a row that is not laid out; both stations fit on screen here.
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
        // A click starts service intents, so they are run at once to keep the service in step with
        // the screen.
        runServices();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks an options menu item; returns the text that it shared, if any. */
    private String pick(int id) throws Exception {
        menu().performIdentifierAction(id, 0);
        runServices();
        // Sharing starts an activity while the other items start none, so items that share nothing
        // return null.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        return sent == null ? null : sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Long-presses a row and picks the entry of its context menu with this title. */
    private void pick(int index, int titleId) {
        row(index).performLongClick();
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        // Titles are collected first so the entry is found by its text; a missing title gives
        // index -1.
        list.performItemClick(null, titles.indexOf(activity.getString(titleId)), 0);
    }

    private AudioItem station(int index) {
        return ((TrackListAdapter) recycler.getAdapter()).getItem(index);
    }

    /** Points a station at an address, where the media player finds a long stream. */
    private void pointAt(int index, String url) {
        station(index).uri = url;
        // 600000 ms, ten minutes, of media with no preparation delay, so the shadow player accepts
        // the address and plays a long stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void stationListShowsEveryStationThroughTheManager() throws Exception {
        // Opening loads the saved list, starts the service and expands the station list, in that
        // order.
        assertEquals(Arrays.asList("LOAD", "START", "EXPAND"), open());
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Melsario Hits", text(row(0), R.id.row_title));
        assertEquals("Hits, all day long.", text(row(0), R.id.row_description));
        assertEquals("Melsario Classics", text(row(1), R.id.row_title));
    }

    @Test
    public void tapPlaysStationButtonsActOnTheServiceAndAFailureIsShown() throws Exception {
        open();
        pointAt(0, stationUrl);
        row(0).performClick();
        assertEquals(Arrays.asList("PLAY"), runServices());
        assertTrue(service.isPlaying());
        assertEquals("Melsario Hits", text(activity.getWindow().getDecorView(), R.id.track_title));
        // Only the playing row shows its state, and the other row hides its state view.
        assertEquals("Playing", text(row(0), R.id.row_state));
        assertEquals(View.GONE, row(1).findViewById(R.id.row_state).getVisibility());
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        // One second of looper time moves the elapsed-time text on to 0:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0:01", text(activity.getWindow().getDecorView(), R.id.time_current));

        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // While paused the time text blinks: it is invisible at the pause and visible again 500 ms
        // later.
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));

        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.pause));

        click(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // Stopping clears the title shown in the player bar.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.track_title));

        // The shadow player throws for station 1's address, so the error message takes the title's
        // place and the play button shows again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(station(1).uri), new IOException("no such station"));
        row(1).performClick();
        runServices();
        assertEquals("no such station", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void autoPlayTrackIsPlayedOnceAndNotAgainWhenTheScreenIsRecreated() throws Exception {
        // Index 1 of the files array is the second station's address, given media info here so
        // auto-play can start it.
        String classics = app.getResources().getStringArray(R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files)[1];
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(classics), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // AutoPlayTrack 1 adds PLAY after the usual three actions.
        assertEquals(Arrays.asList("LOAD", "START", "EXPAND", "PLAY"), open(1));
        assertEquals("Melsario Classics", service.getCurrentItem().title);
        click(R.id.stop);
        controller.recreate();
        activity = controller.get();
        recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // After recreate the extra is still on the intent, yet no PLAY is sent, so the track is
        // played only once per launch.
        assertFalse(runServices().contains("PLAY"));
        assertTrue(service.isStopped());
    }

    @Test
    public void shuffleAndRepeatItemsSetTheModesAndKeepThem() throws Exception {
        open();
        // The modes are kept under PLAYLIST_MODE and REPEAT_MODE, as enum names, in preferences
        // named after the package plus .AudioActivity.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".AudioActivity", 0);
        pick(R.id.shuffle_mode_on);
        pick(R.id.repeat_mode_all);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));

        pick(R.id.shuffle_mode_off);
        pick(R.id.repeat_mode_single);
        // Turning shuffle off sets the SEQUENTIAL mode.
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        pick(R.id.repeat_mode_off);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void shareSendsTheStationPlayingAndItsAddress() throws Exception {
        open();
        pointAt(0, stationUrl);
        row(0).performClick();
        runServices();
        // The share text is "Listening to" followed by the playing station's title and its
        // address.
        assertEquals("Listening to Melsario Hits " + stationUrl, pick(R.id.share));
    }

    @Test
    public void trackInfoShowsTheStationStatus() throws Exception {
        open();
        pointAt(0, stationUrl);
        pick(0, R.string.audio_context_menu_track_info);
        // Dialog id 3 is the progress dialog shown while the station's status is fetched, and it
        // is removed once the info arrives.
        Dialog loading = shadowOf(activity).getDialogById(3);
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // The status is fetched off the main thread, so the test waits until showingTrackInfo
        // turns true.
        TestSupport.await(() -> activity.showingTrackInfo);
        assertNull(shadowOf(activity).getDialogById(3));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        View view = info.findViewById(R.id.scrollview);
        String sep = System.getProperty("line.separator");
        // title_text puts the stream title the local server reports after the station title, with
        // a blank line between them; shoutcast_text lists the server's status lines.
        assertEquals("Melsario Hits" + sep + sep + "tone", text(view, R.id.title_text));
        assertEquals(String.join(sep, "Online", "Listeners: 0 (0 unique)", "Peak listeners: 0", "Max listeners: 32", "Bitrate: 64 kbps"),
                text(view, R.id.shoutcast_text));
        assertEquals("Hits, all day long.", text(view, R.id.description_text));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the info dialog clears showingTrackInfo.
        assertFalse(activity.showingTrackInfo);
    }

    @Test
    public void refreshExpandsThroughTheManagerAndTheListIsLoadedOnTheNextStart() throws Exception {
        open();
        menu().performIdentifierAction(R.id.refresh, 0);
        // The refresh item's action view stays expanded while the EXPAND action is pending and
        // collapses once it has run.
        assertTrue(menu().findItem(R.id.refresh).isActionViewExpanded());
        assertEquals(Arrays.asList("EXPAND"), runServices());
        assertFalse(menu().findItem(R.id.refresh).isActionViewExpanded());
        // Expanding writes the station list to this file in the app's files directory.
        assertTrue(app.getFileStreamPath("Shoutcastradio_1598926401_1d3e71e84e_playlist.json").exists());
        controller.pause().stop().destroy();
        // Destroying the screen starts more service work, which is run here so the service is idle
        // before the screen is opened again.
        runServices();

        // With a saved list, opening loads that list and saves it instead of expanding again.
        assertEquals(Arrays.asList("LOAD", "START", "SAVE"), open());
        assertEquals("Melsario Classics", text(row(1), R.id.row_title));
    }

    @Test
    public void shareTextForms() throws Exception {
        open();
        // With nothing playing, share sends a fixed title with no address.
        assertEquals("Listening to Melsario Music", pick(R.id.share));
        service.getPlaylist().setCurrentIndex(1);
        // Once the playlist's current index is 1, share names station 1 along with its address.
        assertEquals("Listening to Melsario Classics http://localhost:8000/classics", pick(R.id.share));

        AudioItem item = station(0);
        item.album = "Album";
        item.artist = "Artist";
        item.genre = "Pop";
        // Station 0's share text puts album, artist and genre in parentheses, joined by ", ",
        // before a space; clearing album, then artist, drops each in turn, and an empty title
        // drops the whole part.
        String[] expected = {"Melsario Hits (Album, Artist, Pop) ", "Melsario Hits (Artist, Pop) ", "Melsario Hits (Pop) ", ""};
        for (String form : expected) {
            pick(0, R.string.audio_context_menu_share);
            assertEquals("Listening to " + form + "http://localhost:8000/",
                    shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
            // Clears one field per pass, in the order the expected forms assume.
            if (item.album != null) {
                item.album = null;
            } else if (item.artist != null) {
                item.artist = null;
            } else {
                item.title = "";
            }
        }
    }

    @Test
    public void trackInfoOfAStationWhosePageCannotBeReadShowsTitleAndDescriptionOnly() throws Exception {
        open();
        // A port that is bound and then closed at once gives an address where nothing listens, so
        // the station's status page cannot be read.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        pointAt(1, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        pick(1, R.string.audio_context_menu_track_info);
        TestSupport.await(() -> activity.showingTrackInfo);
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Melsario Classics", text(view, R.id.title_text));
        // Without a status page, the status heading and text are hidden and the title has no
        // stream-title line.
        assertEquals(View.GONE, view.findViewById(R.id.shoutcast_heading).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals("Songs from the past decades.", text(view, R.id.description_text));
    }
}
