/*
 * Unit tests for Playlist: navigation at both ends under each repeat mode, shuffle, cancelling an
 * expander, JSON save and load, and whether a resource track list is expandable. Each test gets a
 * fresh three-track playlist named radio from AudioServiceTest.tracks, because JUnit creates a new
 * instance for every test method.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Built anew for each test, so any change to the modes or the index never reaches another
     * test.
     */
    private final Playlist playlist = AudioServiceTest.tracks("radio");

    @Test
    public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
        // With no repeat set, neither automatic nor manual next moves past the last index 2, and
        // previous stops at 0; a false return leaves the index unchanged.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(Playlist.NavigationType.AUTOMATIC));
        assertFalse(playlist.next(Playlist.NavigationType.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());

        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and next from 2 goes back to 0.
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.NavigationType.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());

        // ONE_TRACK repeats only on automatic advance: automatic next stays at 0, while manual
        // next moves on to 1, and previous from 0 still wraps to 2.
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.next(Playlist.NavigationType.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.next(Playlist.NavigationType.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setCurrentIndex(0);
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleNeverPicksTheCurrentTrack() {
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Thirty manual steps, each of which must leave the current index and stay in range, so
        // with three tracks it lands on one of the other two.
        for (int i = 0; i < 30; i++) {
            int before = playlist.getCurrentIndex();
            assertTrue(playlist.next(Playlist.NavigationType.MANUAL));
            assertNotEquals(before, playlist.getCurrentIndex());
            assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
        }
    }

    @Test
    public void cancelledExpansionGivesNoPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("radio", "radio")
                .setTracks(new String[]{"a"}, new String[]{"A"}, new String[]{""}, new String[]{"asset"});
        // setTracks leaves the expander started; after cancel, build gives null and the expander
        // is neither started nor running.
        assertTrue(expander.isStarted());
        expander.cancel();
        assertNull(expander.build());
        assertTrue(expander.isCancelled());
        assertFalse(expander.isStarted() || expander.isRunning());
    }

    @Test
    public void jsonRoundTripKeepsThePlaylist() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        playlist.getItem(1).album = "Album";
        playlist.subtitle = "Sub";
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // Taken before the save, so the timestamp stored in the file must be at least this value.
        long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(playlist).save(app, "p.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "p.json");
        Playlist loaded = loader.toPlaylist(app);
        assertTrue(loader.timestamp >= before);
        assertTrue(loaded.isSameAs(playlist));
        assertEquals("Sub", loaded.subtitle);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, loaded.repeatMode);
        assertEquals(3, loaded.size());
        assertTrue(loaded.getItem(2).isSameAs(playlist.getItem(2)));
        assertEquals("Album", loaded.getItem(1).album);
        // Item 1 must load back as a type that is not a stream.
        assertFalse(loaded.getItem(1).type.isStream());
        assertEquals(1, loaded.indexOfUri(playlist.getUri(1)));

        // Loading a file that was never saved throws FileNotFoundException.
        try {
            loader.load(app, "missing.json");
            throw new AssertionError("no FileNotFoundException");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void listWithARemoteTrackIsExpandable() {
        // The radio's type and file arrays, read from resources, hold a remote track, so the list
        // is expandable.
        assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
                R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files));
    }
}
