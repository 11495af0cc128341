/*
 * Drives the FileDownloader service in-process against a local web server from TestSupport. Each
 * request is an intent with package-prefixed extras for the source URI, destination path and
 * optional settings. run() hands the intent straight to onHandleIntent on a freshly created
 * service, so the download happens on the test thread. Broadcasts are captured by
 * TestSupport.listen, which must be set up before the run, and actions() reduces them to their
 * action suffixes. A new server is started before every test and stopped after it.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.PKG;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.actions;
import static com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.TestSupport.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Extra keys are the package prefix PKG plus a name, the same full keys the broadcasts carry
     * back.
     */
    private static final String FROM_URI = PKG + "extra.FROM_URI";
    private static final String TO_PATH = PKG + "extra.TO_PATH";
    private static final String TIMESTAMP = PKG + "extra.TIMESTAMP";

    private final Context app = RuntimeEnvironment.getApplication();
    private TestSupport web;

    @Before
    public void setUp() throws Exception {
        web = new TestSupport();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private Intent request(String uri, File to) {
        // A null destination puts a null TO_PATH extra, which is the missing-parameter case in the
        // error test.
        return new Intent(app, FileDownloader.class).putExtra(FROM_URI, uri).putExtra(TO_PATH, to == null ? null : to.getPath());
    }

    private ServiceController<FileDownloader> run(Intent request) {
        // create() runs only onCreate; the request is then handled directly and synchronously.
        // Idling the main looper delivers broadcasts posted there before the assertions read them.
        // The controller is returned so a caller can destroy the service or send it further
        // commands.
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, request).create();
        controller.get().onHandleIntent(request);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void downloadsUrlIntoDirectoryUnderNameFromUrl() throws Exception {
        List<Intent> got = listen("FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.DOWNLOADED");
        // The destination is a directory, so the file takes its name, song.mp3, from the URL's
        // last segment. The "tag" extra, 7, must appear on every broadcast, and the accept header
        // must reach the server unchanged.
        run(request(web.url("/song.mp3"), app.getFilesDir()).putExtra(PKG + "extra.ACCEPT_HEADER", "audio/*").putExtra("tag", 7));

        File file = new File(app.getFilesDir(), "song.mp3");
        assertEquals("abc", new String(Files.readAllBytes(file.toPath())));
        assertEquals("audio/*", web.accept);
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), actions(got));
        for (Intent broadcast : got) {
            assertEquals(7, broadcast.getIntExtra("tag", 0));
        }
        // The served body "abc" is 3 bytes, so the PROGRESS broadcast reports 3.
        assertEquals(3L, got.get(1).getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        // The DOWNLOADED broadcast carries the resolved path, which is the directory plus the name
        // taken from the URL.
        assertEquals(file.getPath(), got.get(2).getStringExtra(TO_PATH));
    }

    @Test
    public void existingFileIsReturnedWithoutRequestWhenOverwriteIsOff() throws Exception {
        File file = new File(app.getFilesDir(), "kept.mp3");
        Files.write(file.toPath(), "old".getBytes());
        List<Intent> got = listen("FileDownloader.broadcast.DOWNLOADED");
        // With overwrite off and the target already present, the server gets no hit, DOWNLOADED
        // still names the file, and its old contents stay.
        run(request(web.url("/song.mp3"), file).putExtra(FileDownloader.EXTRA_OVERWRITE, false));

        assertEquals(0, web.hits.get());
        assertEquals(file.getPath(), got.get(0).getStringExtra(TO_PATH));
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void missingParameterHttpErrorAndRefusedTypeEndInError() {
        List<Intent> got = listen("FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.DOWNLOADED");
        File to = new File(app.getFilesDir(), "to.mp3");
        // Three failing requests, in order: no destination path, a URL the server answers with
        // 404, and a page whose type, text/html, is in the refused list. Each must send ERROR and
        // none may send DOWNLOADED, and the refused download must leave no file behind.
        run(request(web.url("/song.mp3"), null));
        run(request(web.url("/missing.mp3"), to));
        run(request(web.url("/page"), to).putStringArrayListExtra(PKG + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html"))));

        assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), actions(got));
        assertEquals(app.getString(R.string.error_invalid_parameters), got.get(0).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));
        assertTrue(got.get(1).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("404"));
        assertTrue(got.get(2).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertFalse(to.exists());
    }

    /**
     * Sends a CANCEL to a downloader whose request was /a.mp3 stamped 1000; true if it cancelled.
     * The downloader is destroyed first, so that only onStartCommand sees the CANCEL.
     */
    private boolean cancels(String uri, long stamp) throws Exception {
        // The target exists and overwrite is off, so the run ends without a network request. That
        // leaves a service whose request was /a.mp3 stamped 1000.
        File file = new File(app.getFilesDir(), "kept.mp3");
        file.createNewFile();
        ServiceController<FileDownloader> controller = run(request(web.url("/a.mp3"), file).putExtra(FileDownloader.EXTRA_OVERWRITE, false).putExtra(TIMESTAMP, 1000L));
        controller.destroy();
        // Listening starts after destroy, so only a broadcast caused by the CANCEL counts.
        List<Intent> got = listen("FileDownloader.broadcast.CANCELLED");
        Intent cancel = new Intent(PKG + "FileDownloader.action.CANCEL").putExtra(FROM_URI, uri).putExtra(TIMESTAMP, stamp);
        controller.get().onStartCommand(cancel, 0, 2);
        ShadowLooper.idleMainLooper();
        return !got.isEmpty();
    }

    @Test
    public void cancelMustNameTheRequestAndBeNoOlderThanIt() throws Exception {
        // The same URI stamped 1000 cancels, and a null URI cancels even when stamped 1. The right
        // URI stamped 900, older than 1000, does not cancel. Another URI does not cancel even with
        // the newer stamp 2000.
        assertTrue(cancels(web.url("/a.mp3"), 1000));
        assertTrue(cancels(null, 1));
        assertFalse(cancels(web.url("/a.mp3"), 900));
        assertFalse(cancels(web.url("/b.mp3"), 2000));

        // The service queues a CANCEL for its worker too, as it does every intent: there it is no request.
        List<Intent> got = listen("FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.CANCELLED");
        // A CANCEL handled through onHandleIntent has no destination, yet it sends neither ERROR
        // nor CANCELLED.
        run(new Intent(PKG + "FileDownloader.action.CANCEL").putExtra(FROM_URI, web.url("/b.mp3")));
        assertEquals(Arrays.asList(), actions(got));
    }

    @Test
    public void bufferIsFivePercentOfTotalButAtLeastTwoMegabytes() {
        // The listener is an inner class, so it is created through a service instance. Its URI and
        // intent play no part in the buffer rule.
        FileDownloader.DownloadProgressListener listener = Robolectric.buildService(FileDownloader.class).create().get().new DownloadProgressListener("u", new Intent());
        // Five percent of 100,000,000 is 5,000,000, which is above the floor. Five percent of
        // 10,000,000 is 500,000, which is below it, so the 2,097,152-byte (2 MiB) floor is used
        // instead.
        listener.setTotalBytes(100000000);
        assertEquals(5000000, listener.getBufferSize());
        listener.setTotalBytes(10000000);
        assertEquals(2097152, listener.getBufferSize());
    }
}
