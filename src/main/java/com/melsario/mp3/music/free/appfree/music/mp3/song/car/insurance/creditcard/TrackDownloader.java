/*
 * Runs as an AsyncTask: doInBackground builds the status page URL from its first argument, fetch
 * downloads the page and parse turns its line into a DownloadResult. Failures go through fail,
 * which records a code and a message in fields written on the background thread and read in
 * onPostExecute. There the listener hears onStatus before the inherited onPostExecute delivers the
 * result. Only the DownloadListener constructor reports status; with a plain TrackInfoCallback a
 * failure shows only as an empty result.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the figures of a Shoutcast station from its status page, /7.html on the stream's server,
 * whose line reads "current listeners,status,peak,max,unique listeners,bitrate,song title".
 * A page that cannot be read or parsed gives DownloadResult.empty().
 * <p>
 * A DownloadListener also hears why it failed, through onStatus, before onDownloaded:
 * <ul>
 * <li>-1: the status page could not be fetched (no connection, or an answer other than 200); the
 * message says why.</li>
 * <li>-3: the page was fetched but holds no status line; the message is the page's text.</li>
 * </ul>
 */
public class TrackDownloader extends TrackInfoTask<String> {
    static final int STATUS_UNREACHABLE = -1;
    static final int STATUS_MALFORMED = -3;

    public interface DownloadListener {
        void onStatus(String msg, int code);

        void onDownloaded(DownloadResult result);
    }

    private final DownloadListener listener;
    private String statusMessage;
    /**
     * Stays 0 on success, which is how onPostExecute tells that no onStatus is due.
     */
    private int statusCode;

    public TrackDownloader(TrackInfoCallback callback) {
        super(callback);
        listener = null;
    }

    public TrackDownloader(final DownloadListener listener) {
        // The wrapping callback ignores start and stop and forwards only the result to
        // onDownloaded.
        super(new TrackInfoCallback() {
            public void onStart() {
            }

            public void onStop() {
            }

            public void onTrackInfoLoaded(DownloadResult result) {
                listener.onDownloaded(result);
            }
        });
        this.listener = listener;
    }

    @Override
    protected DownloadResult doInBackground(String... uris) {
        String page;
        try {
            // Resolving an absolute path keeps the scheme, host and port and replaces the path and
            // query, so a stream at /stream on port 8000 leads to /7.html on the same host and
            // port; a malformed URI throws MalformedURLException, an IOException, so it also ends
            // as -1.
            page = fetch(new URL(new URL(uris[0]), "/7.html"));
        } catch (IOException e) {
            return fail(STATUS_UNREACHABLE, e.toString());
        }
        DownloadResult result = parse(page);
        return result != null ? result : fail(STATUS_MALFORMED, page);
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        if (listener != null && statusCode != 0) {
            listener.onStatus(statusMessage, statusCode);
        }
        super.onPostExecute(result);
    }

    private DownloadResult fail(int code, String message) {
        statusCode = code;
        statusMessage = message;
        return DownloadResult.empty();
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Shoutcast servers send the page only to browsers, and the stream to anything else.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Connecting and each read time out after 10 s; the SocketTimeoutException is an
            // IOException and ends as -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request; any answer but 200 becomes an IOException whose
            // text, such as "HTTP 404 Not Found", becomes the -1 message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Parses a status page: its text without the tags is the status line. The six figures must be
     * whole numbers; the song title is the rest of the line, commas included, and "" when it is
     * missing. Returns null for a line with fewer than six fields or a figure that is no number.
     */
    static DownloadResult parse(String page) {
        // Tags are stripped before splitting, and the limit of 7 keeps commas in the title:
        // "<body>12,1,40,100,9,128,A, B</body>" gives the figures 12,1,40,100,9,128 and the title
        // "A, B".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Exactly six fields, with no title, are accepted.
        if (fields.length < 6) {
            return null;
        }
        int[] figures = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                figures[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new DownloadResult(figures[0], figures[1], figures[2], figures[3], figures[4], figures[5],
                fields.length == 7 ? fields[6] : "");
    }
}
