/*
 * The tests share an HTTP server whose one handler answers every path and tells the cases apart by
 * path prefix. It counts requests and keeps the last Accept header for the tests to check. The two
 * latches let a test hold a /slow download open: requested signals that the request has arrived,
 * and release, or stop, lets the handler send its body. The static helpers record local broadcasts
 * and run started services on the test thread. await pumps the main looper so that work handed
 * back from other threads can finish.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For the download and cache tests: an HTTP server on 127.0.0.1 (/song.mp3 is "abc" as audio,
 * /page is HTML, /missing… is 404, /slow… waits for release and then sends 3,000,000 bytes),
 * local broadcast capture, and the run of services that the code under test starts.
 */
class TestSupport {
    /**
     * Package name with its trailing dot. listen assumes that the actions it is given are named
     * relative to it.
     */
    static final String PKG = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.";

    final HttpServer server;
    /**
     * Counts every request, including 404s and /slow requests still waiting.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * Written on a server thread and read by the test, hence volatile. It holds null when the last
     * request sent no Accept header.
     */
    volatile String accept;
    final CountDownLatch requested = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);

    TestSupport() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            accept = exchange.getRequestHeaders().getFirst("Accept");
            String path = exchange.getRequestURI().getPath();
            byte[] body = "abc".getBytes();
            if (path.startsWith("/slow")) {
                requested.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // If the handler is interrupted while waiting, it returns without sending any
                    // response.
                    return;
                }
                // The 3,000,000 bytes are all zero.
                body = new byte[3000000];
            }
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
            // /missing still sends the three-byte body, with a 404 status, and the length is given
            // up front.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException stoppedByClient) {
            }
        });
        server.start();
    }

    /** Also lets a waiting /slow request finish. */
    void stop() {
        // The latch is released before the server stops, so a /slow handler is not left blocked on
        // release.
        release.countDown();
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Collects the local broadcasts with these actions, given after the package prefix. */
    static List<Intent> listen(String... actions) {
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(PKG + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    static List<String> actions(List<Intent> got) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : got) {
            // Keeps the text after the last dot, for example "a.b.DONE" gives "DONE".
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return actions;
    }

    /** Runs the main looper until the condition holds, while other threads finish their work. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds. Each round sleeps 10 ms and then idles the main looper, so
        // callbacks posted there by other threads run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Hands each intent that a screen started to its service, as Android would: the bound audio
     * service's own, the others through handOn. Then lays out the screen's list, so that its rows
     * exist. Returns the intents' actions.
     */
    static List<String> runStarted(AudioService audioService, RecyclerView list) throws Exception {
        List<Intent> started = new ArrayList<>();
        // Drains the shadow's queue of started services in start order. Each intent is added to
        // the result only after it has been handled.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; started.add(intent)) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
                ShadowLooper.idleMainLooper();
            } else {
                handOn(intent);
            }
        }
        // An exact 480 by 800 measure and layout makes the RecyclerView create the rows that fit
        // on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return actions(started);
    }

    /** Runs a started IntentService on its intent here, as its worker thread would. */
    static void handOn(Intent intent) throws Exception {
        // getDeclaredMethod finds onHandleIntent only when the service's own class declares it,
        // not when it only inherits it.
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Only onCreate runs. onStartCommand is skipped, and the intent is passed straight to
        // onHandleIntent.
        Service service = Robolectric.buildService(type, intent).create().get();
        type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(service, intent);
        ShadowLooper.idleMainLooper();
    }
}
