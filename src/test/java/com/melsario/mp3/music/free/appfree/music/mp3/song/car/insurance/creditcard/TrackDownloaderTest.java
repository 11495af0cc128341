/*
 * Runs TrackDownloader against a local StationServer that streams tone.wav, and checks what
 * reaches each of the two callback types. It also checks parse directly on status lines. run waits
 * up to 10 seconds for the task's result, then idles the main looper so that callbacks posted
 * there are delivered before the assertions.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackDownloaderTest {
    private StationServer station;
    private String streamUrl;
    private DownloadResult loaded;
    private String statusMessage;
    private int statusCode;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. The file name without its extension, "tone", becomes the
        // station's song title.
        station = new StationServer(0, new File("stubs/host/station/tone.wav"));
        streamUrl = "http://127.0.0.1:" + station.getPort() + "/";
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private void run(TrackDownloader downloader) throws Exception {
        downloader.execute(streamUrl).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stationStatusReachesTheCallback() throws Exception {
        // Opening the stream and reading one byte keeps one listener connected while the
        // downloader asks for the status. That is why the current, peak and unique counts below
        // are all 1.
        InputStream listening = new URL(streamUrl).openStream();
        listening.read();
        run(new TrackDownloader(new TrackInfoCallback() {
            public void onStart() {
            }

            public void onStop() {
            }

            public void onTrackInfoLoaded(DownloadResult result) {
                loaded = result;
            }
        }));
        listening.close();

        assertEquals(1, loaded.currentListeners);
        assertEquals(1, loaded.status);
        assertEquals(1, loaded.peakListeners);
        // 32 and 64 are the server's MAX_LISTENERS and BITRATE constants.
        assertEquals(32, loaded.maxListeners);
        assertEquals(1, loaded.uniqueListeners);
        assertEquals(64, loaded.bitrate);
        assertEquals("tone", loaded.getSongTitle());
    }

    @Test
    public void unreadableStationReportsStatusThenEmptyResult() throws Exception {
        // With the station stopped, the request fails. The listener gets code -1 with a non-empty
        // message, and then the very instance returned by DownloadResult.empty().
        station.stop();
        run(new TrackDownloader(new TrackDownloader.DownloadListener() {
            public void onStatus(String msg, int code) {
                statusMessage = msg;
                statusCode = code;
            }

            public void onDownloaded(DownloadResult result) {
                loaded = result;
            }
        }));

        assertEquals(-1, statusCode);
        assertEquals(true, statusMessage.length() > 0);
        assertSame(DownloadResult.empty(), loaded);
    }

    @Test
    public void statusLineRules() {
        // The HTML tags and the trailing newline are removed, and spaces around numbers are
        // accepted. Everything after the sixth comma, commas included, becomes the title.
        DownloadResult full = TrackDownloader.parse("<html><body>5, 1,9,32,4,128,Song, with, commas</body></html>\n");
        assertEquals(5, full.currentListeners);
        assertEquals(1, full.status);
        assertEquals(9, full.peakListeners);
        assertEquals(32, full.maxListeners);
        assertEquals(4, full.uniqueListeners);
        assertEquals(128, full.bitrate);
        assertEquals("Song, with, commas", full.getSongTitle());

        // Six fields with no seventh give an empty title. Fewer fields, empty input or a
        // non-numeric field give null.
        assertEquals("", TrackDownloader.parse("0,0,0,32,0,0").getSongTitle());
        assertNull(TrackDownloader.parse("<html><body>5,1,9</body></html>"));
        assertNull(TrackDownloader.parse(""));
        assertNull(TrackDownloader.parse("5,1,nine,32,4,128,Song"));
    }
}
