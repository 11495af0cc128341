/*
 * Stand-in for a Shoutcast radio station, the server that the radio screen's station list points
 * at. Like a Shoutcast (v1) server it streams audio at "/" and answers "/7.html" with its status
 * line: current listeners, status, peak listeners, max listeners, unique listeners, bitrate, song
 * title. The figures are its own: listeners are the open stream connections (unique: their
 * distinct addresses), the peak is the most seen at once, max and bitrate are configured below,
 * and the title is the name of the file it streams, which it sends in a loop at the bitrate.
 *
 * Start it with the JDK alone:  java stubs/host/station/StationServer.java [port] [audio file]
 * (defaults: port 8000, stubs/host/station/tone.wav). Tests start it in-process on port 0.
 */
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationServer {
    static final int MAX_LISTENERS = 32;
    /** In kbit/s; the bundled tone is 8 kHz 8-bit mono, 64 kbit/s. */
    static final int BITRATE = 64;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] audio;
    private final String title;
    private final List<InetAddress> listeners = new ArrayList<>();
    private int peak;

    public StationServer(int port, File audioFile) throws IOException {
        audio = Files.readAllBytes(audioFile.toPath());
        // The title is always the audio file's name without its extension, whereas a Shoutcast
        // server reports the song title that its source sends.
        title = audioFile.getName().replaceFirst("\\.[^.]*$", "");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::stream);
        server.createContext("/7.html", this::status);
        // each listener holds a thread for as long as it listens
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void stream(HttpExchange exchange) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        synchronized (listeners) {
            listeners.add(address);
            peak = Math.max(peak, listeners.size());
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("icy-name", title);
        exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
        exchange.sendResponseHeaders(200, 0);
        int chunk = BITRATE * 1000 / 8 / 10;
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; ; ) {
                int n = Math.min(chunk, audio.length - i);
                out.write(audio, i, n);
                out.flush();
                i = (i + n) % audio.length;
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener left, or the station stops
        } finally {
            synchronized (listeners) {
                listeners.remove(address);
            }
        }
    }

    private void status(HttpExchange exchange) throws IOException {
        String line;
        synchronized (listeners) {
            // The stream status field is always 1 here, unlike a Shoutcast server, which reports 0
            // there while no source feeds the stream.
            line = listeners.size() + ",1," + peak + "," + MAX_LISTENERS + "," + new HashSet<>(listeners).size()
                    + "," + BITRATE + "," + title;
        }
        byte[] page = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File audioFile = new File(args.length > 1 ? args[1] : "stubs/host/station/tone.wav");
        StationServer station = new StationServer(port, audioFile);
        System.out.println("Station \"" + station.title + "\" on http://127.0.0.1:" + station.getPort() + "/");
    }
}
