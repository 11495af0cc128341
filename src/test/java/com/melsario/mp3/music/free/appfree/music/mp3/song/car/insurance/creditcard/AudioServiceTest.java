/*
 * Tests AudioService's play, pause, next, previous and stop commands, its moves at the end of a
 * track under the repeat and shuffle modes, its error reports, and deferred playback of a playlist
 * it must first load. Playback runs on Robolectric's ShadowMediaPlayer, with every track
 * registered as 1000 ms long. A local receiver records each state change or error message in
 * order, and takeEvents returns that record and clears it.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String[] URIS = {"http://localhost/one", "http://localhost/two", "http://localhost/three"};
    private final List<String> events = new ArrayList<String>();
    private Context app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String uri : URIS) {
            // Duration 1000 ms and no preparation delay, so preparing completes on the next looper
            // idle and a track ends once 1000 ms of looper time has passed.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addAction(AudioService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Error broadcasts carry no state extra, so the receiver falls back to the error message,
        // and both kinds go into one ordered list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(AudioService.EXTRA_STATE);
                events.add(state != null ? state : intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
            }
        }, filter);
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // Binding with ACTION_START gives a LocalBinder whose serviceRef is the running service.
        service = (AudioService) ((LocalBinder<?>) created.onBind(new Intent(AudioService.ACTION_START))).serviceRef.get();
        playlist = tracks("radio");
        service.setPlaylist(playlist);
    }

    static Playlist tracks(String id) {
        // Three tracks: the middle one has type file and the outer two have type stream.
        return new Playlist.PlaylistExpander(id, id).setTracks(URIS, new String[]{"One", "Two", "Three"},
                new String[]{"", "", ""}, new String[]{"stream", "file", "stream"}).build();
    }

    private void start(Intent intent) {
        // Calls onStartCommand directly with start id 1, then idles the looper so that preparation
        // and broadcasts finish.
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void start(String action, int trackIndex) {
        // The control commands below pass -1 as the track index, and the checks show they act on
        // the current track.
        start(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex));
    }

    private List<String> takeEvents() {
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }

    @Test
    public void playsPausesResumesStopsAndMovesThroughThePlaylist() {
        start(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Preparing", "Playing"), takeEvents());
        assertEquals("Two", service.getNowPlayingText());
        start(service.getPauseAction(), -1);
        start(service.getPlayAction(), -1);
        // Resuming after a pause goes straight to Playing, with no Preparing.
        assertEquals(Arrays.asList("Paused", "Playing"), takeEvents());
        start(service.getNextAction(), -1);
        // Next moves from index 1 to index 2; the two previous steps then go from 2 to 1 to 0,
        // preparing each time.
        assertEquals(2, playlist.getCurrentIndex());
        start(service.getPreviousAction(), -1);
        start(service.getPreviousAction(), -1);
        assertEquals(URIS[0], service.getCurrentItem().uri);
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing", "Preparing", "Playing"), takeEvents());
        start(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), takeEvents());
        // After a stop the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void trackThatEndsMovesOnByRepeatAndShuffleModes() {
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the last track (index 2) ends after 1000 ms and playback wraps to index
        // 0.
        start(service.getPlayAction(), 2);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // ONE_TRACK replays index 0, and turning shuffle on does not change that.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // With repeat OFF and shuffle on, the end of track 0 moves to another track and keeps
        // playing.
        assertTrue(playlist.getCurrentIndex() != 0 && service.isPlaying());
        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        start(service.getPlayAction(), 2);
        takeEvents();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // With sequential order and repeat OFF, the end of the last track stops playback and sends
        // only Stopped.
        assertEquals(Arrays.asList("Stopped"), takeEvents());
    }

    @Test
    public void failingDataSourceOrPlayerIsReportedAsStoppedThenError() {
        // setDataSource for track 0 throws, which is reported as Stopped followed by the
        // exception's message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[0]), new IOException("no such station"));
        // Track 1 plays, then at 100 ms reports error what=1, extra=-1004; after Stopped, the
        // service reports it as Playback error 1 (-1004).
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(URIS[1])).scheduleErrorAtOffset(100, 1, -1004);
        start(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Stopped", "no such station"), takeEvents());
        start(service.getPlayAction(), 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped", "Playback error 1 (-1004)"), takeEvents());
    }

    @Test
    public void playForAPlaylistItDoesNotHoldWaitsUntilAManagerLoadsIt() throws Exception {
        String file = "saved.json";
        // Writes a playlist with id saved to a file, which the manager loads later.
        new Playlist.PlaylistLoader(tracks("saved")).save(app, file);
        Intent load = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.createLoadIntent(app, file);
        // The service does not hold playlist saved, so instead of playing it fires the load
        // PendingIntent and reports no events.
        start(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 2)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, "saved")
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(app, 1, load, PendingIntent.FLAG_IMMUTABLE)));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(load.getAction(), sent.getAction());
        assertEquals(Arrays.asList(), takeEvents());

        // The manager's onHandleIntent loads the file and hands the list to the service, which
        // then plays its index 2.
        Robolectric.buildService(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class).create().get().onHandleIntent(sent);
        ShadowLooper.idleMainLooper();
        assertEquals("saved", service.getPlaylist().id);
        assertEquals(URIS[2], service.getCurrentItem().uri);
        assertEquals(Arrays.asList("Preparing", "Playing"), takeEvents());
    }
}
