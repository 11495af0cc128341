/*
 * Runs AudioCacheUpdater's SET_DOWNLOADED command in two failing cases and checks its local
 * broadcasts. An intent that lacks any one of the index name, key or path extras must end in ERROR
 * and write no index. A CANCEL that arrives while the index save is blocked must end in CANCELLED,
 * with no SAVED.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.PKG;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.actions;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.handOn;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest {

    @Test
    public void eachMissingExtraEndsInErrorAndWritesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> got = listen("AudioCacheUpdater.broadcast.ERROR", "AudioCacheUpdater.broadcast.SAVED");
        // Each round leaves out one of the three extras; KEY gets a URL and the other two get
        // index.dat, so whenever the index name is given it is index.dat.
        List<String> extras = Arrays.asList("AUDIO_CACHE_FILENAME", "KEY", "PATH");
        for (String missing : extras) {
            Intent intent = new Intent(PKG + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class);
            for (String extra : extras) {
                if (!extra.equals(missing)) {
                    intent.putExtra(PKG + "extra." + extra, extra.equals("KEY") ? "http://host/a.mp3" : "index.dat");
                }
            }
            // handOn runs the intent through the service.
            handOn(intent);
        }
        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), actions(got));
        // No round created the index, so even the rounds that had a filename and a key stopped
        // before saving.
        assertFalse(app.getFileStreamPath("index.dat").exists());
    }

    /**
     * The index is a named pipe here, so the worker's save waits for this test to read it, and a
     * CANCEL comes in while it waits: as on a device, its stopSelf destroys the service.
     */
    @Test
    public void cancelDuringTheSaveEndsInCancelled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File index = app.getFileStreamPath("piped.dat");
        index.getParentFile().mkdirs();
        // mkfifo must be available and exit with 0; the index is then a named pipe, where opening
        // and writing block until the other end is used.
        assertEquals(0, new ProcessBuilder("mkfifo", index.getPath()).start().waitFor());
        List<Intent> got = listen("AudioCacheUpdater.broadcast.CANCELLED", "AudioCacheUpdater.broadcast.SAVED");
        Intent intent = new Intent(PKG + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(PKG + "extra.AUDIO_CACHE_FILENAME", "piped.dat")
                .putExtra(PKG + "extra.KEY", "http://host/a.mp3").putExtra(PKG + "extra.PATH", "a");
        ServiceController<AudioCacheUpdater> controller = Robolectric.buildService(AudioCacheUpdater.class, intent).create();
        // onHandleIntent runs on its own thread because it blocks on the pipe while the test works
        // the other end.
        Thread worker = new Thread(() -> controller.get().onHandleIntent(intent));
        worker.start();
        // More entries than the pipe holds, so the save's write blocks until the test reads.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(index))) {
            // The worker reads the index first: an entry count, then for each entry a key, a path,
            // a boolean, a status name and an int, here 100.
            out.writeInt(3000);
            for (int i = 0; i < 3000; i++) {
                out.writeUTF("http://host/" + i + ".mp3");
                out.writeUTF(app.getFilesDir() + "/" + i);
                out.writeBoolean(true);
                out.writeUTF("DOWNLOADED");
                out.writeInt(100);
            }
        }
        // Opening the pipe for reading lets the worker's save open it for writing; the CANCEL is
        // delivered and the service destroyed before the save's bytes are drained.
        try (InputStream in = new FileInputStream(index)) {
            controller.withIntent(new Intent(PKG + "AudioCacheUpdater.action.CANCEL")).startCommand(0, 2);
            controller.destroy();
            // Draining to end of file unblocks the save's writes so the worker can finish.
            while (in.read(new byte[8192]) != -1) {
            }
        }
        // Waits at most 10 seconds, then idles the looper so the worker's broadcasts are delivered
        // before the check.
        worker.join(10000);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("CANCELLED"), actions(got));
    }
}
