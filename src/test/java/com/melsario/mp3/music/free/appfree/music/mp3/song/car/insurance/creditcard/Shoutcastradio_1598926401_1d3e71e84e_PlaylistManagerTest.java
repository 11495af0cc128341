/*
 * Tests the three playlist managers by calling their onHandleIntent directly on the test thread. A
 * single local broadcast receiver records each broadcast as the last segment of its action,
 * followed by its STATUS extra when there is one. handle clears that record, runs one intent, lets
 * the main looper deliver what was posted, and joins the entries, so most assertions compare one
 * comma-separated string. Each manager's current playlist is read and set through static methods,
 * so a test sets it before it expands or saves. Saved playlists go to FILE in the app's private
 * files, and writeSavedAgo writes one with a forged save time to test the age cut-off.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Shoutcastradio_1598926401_1d3e71e84e_PlaylistManagerTest {
    /**
     * Extra keys for all three managers use this one prefix, both on the intents sent to them and
     * on the STATUS read from their broadcasts.
     */
    private static final String EXTRA = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.";
    /**
     * One private file name that every save and load here shares, so a later load reads what an
     * earlier save or write left.
     */
    private static final String FILE = "Shoutcastradio_1598926401_1d3e71e84e_playlist.json";
    /**
     * Id of the template playlist. After it is expanded and saved, the file loads back with this
     * id, and the PLAY request later in this file asks for a playlist by this id.
     */
    private static final String NAME = "Shoutcastradio_1598926401_1d3e71e84e/radio_playlist_4";
    /**
     * Filled by the receiver in arrival order. handle clears it, but tests that call
     * onHandleIntent themselves must clear it first or see older entries.
     */
    private final List<String> events = new ArrayList<String>();
    private Context app;
    private Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // The greedy pattern removes everything up to the last dot. For example, a
                // PLAYLIST_NOT_LOADED broadcast with STATUS "STALE" is recorded as
                // "PLAYLIST_NOT_LOADED STALE".
                events.add(intent.getAction().replaceAll(".*\\.", "") + (status != null ? " " + status : ""));
            }
        };
        // One filter covers every event of all three prefixes, so the tests that drive the other
        // two managers reuse this receiver.
        String[] prefixes = {Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix(),
                PlaylistManager.getActionPrefix(), Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix()};
        IntentFilter filter = new IntentFilter();
        for (String prefix : prefixes) {
            for (String event : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
                filter.addAction(prefix + "broadcast." + event);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Built through Robolectric so that onCreate has run. The tests then call onHandleIntent
        // on this instance themselves instead of going through a worker thread.
        manager = Robolectric.buildService(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class).create().get();
    }

    /**
     * Builds prefix + "action." + action with FILENAME set. CANCEL intents pass a null file name.
     */
    static Intent intent(String prefix, String action, String filename) {
        return new Intent(prefix + "action." + action).putExtra(EXTRA + "FILENAME", filename);
    }

    /**
     * SAVE_AFTER_EXPANDING makes one expand produce PLAYLIST_EXPANDED and then PLAYLIST_SAVED to
     * FILE. The four array resources supply each track's file, title, description and type.
     */
    static Intent expand(String prefix) {
        return intent(prefix, "EXPAND", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types);
    }

    private String handle(String action, String filename) {
        return handle(intent(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix(), action, filename));
    }

    private String handle(Intent intent) {
        events.clear();
        manager.onHandleIntent(intent);
        // Broadcasts that the manager posted to the main looper are only delivered here. Without
        // this step the joined string could be empty.
        ShadowLooper.idleMainLooper();
        return String.join(", ", events);
    }

    /**
     * A playlist with only its name and title set. An EXPAND fills in its tracks from the array
     * resources, which hold two entries.
     */
    private static Playlist template() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(RuntimeEnvironment.getApplication());
        expander.name = NAME;
        expander.title = "Radio";
        return expander.build();
    }

    private void write(String json) throws Exception {
        FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    private void writeSavedAgo(long millis) throws Exception {
        // The timestamp is now minus millis, so a negative millis puts the save time in the
        // future.
        write("{\"timestamp\":" + (System.currentTimeMillis() - millis)
                + ",\"shuffleMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\",\"tracks\":[]}");
    }

    @Test
    public void loadOfASavedPlaylistBroadcastsLoadedAndMakesItCurrent() throws Exception {
        // A three-item playlist with id "saved", as the assertions below check.
        new Playlist.PlaylistLoader(AudioServiceTest.tracks("saved")).save(app, FILE);
        assertEquals("PLAYLIST_LOADED", handle("LOAD", FILE));
        assertEquals("saved", Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist().id);
        assertEquals(3, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist().size());
    }

    @Test
    public void loadOfAMissingStaleUnreadableOrEmptyNameReportsItsStatus() throws Exception {
        // Loading before any file exists reports NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", handle("LOAD", FILE));
        // A save 23 hours old still loads, while one 25 hours old is STALE, so the cut-off lies
        // between the two.
        writeSavedAgo(23 * 3600 * 1000L);
        assertEquals("PLAYLIST_LOADED", handle("LOAD", FILE));
        writeSavedAgo(25 * 3600 * 1000L);
        assertEquals("PLAYLIST_NOT_LOADED STALE", handle("LOAD", FILE));
        // The intent from createLoadIntent loads the same 25-hour-old file that LOAD rejected as
        // STALE.
        Intent anyAge = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.createLoadIntent(app, FILE);
        assertEquals("PLAYLIST_LOADED", handle(anyAge));
        // A save time one hour in the future is also reported as STALE.
        writeSavedAgo(-3600 * 1000L);
        assertEquals("PLAYLIST_NOT_LOADED STALE", handle("LOAD", FILE));
        write("not json");
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", handle("LOAD", FILE));
        // The other two managers load the same unreadable file without going through handle.
        // events therefore keeps the entry from the previous handle call, which is why three
        // entries are expected.
        Robolectric.buildService(PlaylistManager.class).create().get().onHandleIntent(intent(PlaylistManager.getActionPrefix(), "LOAD", FILE));
        Robolectric.buildService(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class).create().get().onHandleIntent(intent(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix(), "LOAD", FILE));
        ShadowLooper.idleMainLooper();
        assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING, PLAYLIST_NOT_LOADED ERROR_LOADING, PLAYLIST_NOT_LOADED ERROR_LOADING]", events.toString());
        // An empty file name gives an ERROR broadcast instead of PLAYLIST_NOT_LOADED.
        assertEquals("ERROR ERROR_LOADING", handle("LOAD", ""));
    }

    @Test
    public void expandBuildsFromTheArraysBroadcastsExpandedAndSaves() throws Exception {
        // EXPAND works on the current playlist, so the template must be set first.
        Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(template());
        assertEquals("PLAYLIST_EXPANDED, PLAYLIST_SAVED",
                handle(expand(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix())));
        Playlist expanded = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist();
        assertEquals("Radio", expanded.title);
        assertEquals("Melsario Classics", expanded.getItem(1).title);
        // Reads the saved file back with a fresh loader, independently of the manager, to check
        // that the expanded list was written under NAME.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, FILE);
        assertEquals(NAME, loader.toPlaylist(app).id);
        assertEquals(2, loader.toPlaylist(app).size());
    }

    @Test
    public void saveWritesTheCurrentPlaylistOrReportsAnError() throws Exception {
        // With no current playlist, SAVE answers ERROR ERROR_SAVING.
        Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(null);
        assertEquals("ERROR ERROR_SAVING", handle("SAVE", FILE));
        Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(AudioServiceTest.tracks("mine"));
        assertEquals("PLAYLIST_SAVED", handle("SAVE", FILE));
        assertEquals("PLAYLIST_LOADED", handle("LOAD", FILE));
        // Loading a file saved moments earlier leaves the stored status at FRESH.
        assertEquals(PlaylistStatus.FRESH, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(manager));
    }

    @Test
    public void cancelStopsTheExpansionAndLoadThatFollow() {
        Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(template());
        // CANCEL goes through onStartCommand, not onHandleIntent. This one cancel makes both the
        // EXPAND and the LOAD that follow it fail.
        manager.onStartCommand(intent(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix(), "CANCEL", null), 0, 1);
        assertEquals("ERROR CANCELLED_EXPANDING",
                handle(expand(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix())));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(manager));
        assertEquals("ERROR CANCELLED_LOADING", handle("LOAD", FILE));

        PlaylistManager pm = Robolectric.buildService(PlaylistManager.class).create().get();
        PlaylistManager.setCurrentPlaylist(template());
        pm.onStartCommand(intent(PlaylistManager.getActionPrefix(), "CANCEL", null), 0, 1);
        Audioplayer_1590143543_1d825fc9ba_PlaylistManager appm = Robolectric.buildService(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class).create().get();
        Audioplayer_1590143543_1d825fc9ba_PlaylistManager.setCurrentPlaylist(template());
        appm.onStartCommand(intent(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix(), "CANCEL", null), 0, 1);
        // Clears the entries left by the earlier handle calls before the other two managers are
        // run.
        events.clear();
        pm.onHandleIntent(expand(PlaylistManager.getActionPrefix()));
        appm.onHandleIntent(expand(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix()));
        ShadowLooper.idleMainLooper();
        assertEquals("[ERROR CANCELLED_EXPANDING, ERROR CANCELLED_EXPANDING]", events.toString());
    }

    /** A PLAY that waits for the list is given the expanded list, by each of the three managers. */
    @Test
    public void expandHandsTheExpandedListToTheWaitingAudioService() {
        // track_files[1] is the source of the track at index 1. Registering it with a 600000 ms
        // duration and no preparation delay lets the shadow media player prepare that source.
        String classics = app.getResources().getStringArray(R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files)[1];
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(classics), new ShadowMediaPlayer.MediaInfo(600000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Asks for track 1 of the playlist with id NAME while the service holds no playlist, so
        // the service waits for that list to arrive.
        Intent play = new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_PLAYLIST_ID, NAME).putExtra(AudioService.EXTRA_TRACK_INDEX, 1);
        Runnable[] expands = {() -> {
            Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(template());
            manager.onHandleIntent(expand(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix()));
        }, () -> {
            PlaylistManager.setCurrentPlaylist(template());
            Robolectric.buildService(PlaylistManager.class).create().get().onHandleIntent(expand(PlaylistManager.getActionPrefix()));
        }, () -> {
            Audioplayer_1590143543_1d825fc9ba_PlaylistManager.setCurrentPlaylist(template());
            Robolectric.buildService(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class).create().get().onHandleIntent(expand(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix()));
        }};
        for (Runnable expand : expands) {
            // Cleared on every round so that each manager's own expand delivers the list, not the
            // previous round's.
            service.setPlaylist(null);
            service.onStartCommand(play, 0, 1);
            expand.run();
            ShadowLooper.idleMainLooper();
            assertEquals(2, service.getPlaylist().size());
            assertEquals("Melsario Classics", service.getCurrentItem().title);
        }
    }

    @Test
    public void statusReadersAnswerFromTheStoredStatus() {
        assertEquals(PlaylistStatus.UNKNOWN, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(manager));
        // The preferences file is named after the action prefix without its trailing dot, for
        // example "a.b." becomes "a.b". The status is stored there under "STATUS" as the enum
        // constant's name.
        String prefs = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix().replaceAll("\\.$", "");
        // commit writes synchronously, so the status readers on the next line see the new value.
        app.getSharedPreferences(prefs, 0).edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isExpanding(manager));
        assertTrue(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isSavingOrExpanding(manager));
        app.getSharedPreferences(prefs, 0).edit().putString("STATUS", "LOADING").commit();
        assertTrue(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isLoadingOrExpanding(manager));
        // LOADING counts as loading-or-expanding but not as saving-or-expanding.
        assertFalse(Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isSavingOrExpanding(manager));
    }

    /** The audio player's two managers, under their own prefixes and names. */
    @Test
    public void otherManagersExpandSaveAndLoadUnderTheirOwnPrefixes() {
        PlaylistManager pm = Robolectric.buildService(PlaylistManager.class).create().get();
        PlaylistManager.setCurrentPlaylist(template());
        events.clear();
        pm.onHandleIntent(expand(PlaylistManager.getActionPrefix()));
        // This LOAD reads the file that the expand-and-save just above wrote.
        pm.onHandleIntent(intent(PlaylistManager.getActionPrefix(), "LOAD", FILE));
        ShadowLooper.idleMainLooper();
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED]", events.toString());
        assertEquals(2, PlaylistManager.getCurrentPlaylist().size());

        Audioplayer_1590143543_1d825fc9ba_PlaylistManager appm =
                Robolectric.buildService(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class).create().get();
        Audioplayer_1590143543_1d825fc9ba_PlaylistManager.setCurrentPlaylist(template());
        events.clear();
        appm.onHandleIntent(expand(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix()));
        appm.onHandleIntent(intent(Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix(), "LOAD", FILE));
        ShadowLooper.idleMainLooper();
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED]", events.toString());
        // For this manager the assertions read the playlist's name field rather than its id.
        assertEquals(NAME, Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getCurrentPlaylist().name);
        assertEquals("Radio", Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getCurrentPlaylist().title);
    }
}
