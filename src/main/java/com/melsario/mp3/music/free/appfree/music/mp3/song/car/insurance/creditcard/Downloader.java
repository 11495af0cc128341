/*
 * Opens the URL, rejects non-2xx answers and listed content types, then copies the body into the
 * target file in full-buffer blocks. After each block it calls back, so the caller can show
 * progress or stop. The callback's setTotalBytes is called before getBufferSize. The streams and
 * the connection are closed however the call ends.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Transfers a resource over HTTP into a file, block by block, reporting progress to a callback.
 */
public class Downloader {

    public interface DownloadCallback {
        /** Size in bytes of each block written; asked after setTotalBytes. */
        int getBufferSize();

        /** The response's content length, or -1 when the server sends none. */
        void setTotalBytes(long totalBytes);

        /** Called after each block with the bytes written so far; returns true to stop. */
        boolean publishProgress(long bytes);
    }

    public static void download(String fromUri, File to, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            final int code = connection.getResponseCode();
            // Integer division groups status codes by hundreds: 200 to 299 pass, while 404 gives 4
            // and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            final String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Only the lower-cased media type is kept: "Audio/MPEG; charset=x" becomes
                // "audio/mpeg", so the set must hold lower-case entries.
                final String mimeType = contentType.split(";")[0].trim().toLowerCase();
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            // getContentLength also gives -1 when the length does not fit in an int.
            callback.setTotalBytes(connection.getContentLength());
            final byte[] buffer = new byte[callback.getBufferSize()];
            long bytes = 0;
            final InputStream in = connection.getInputStream();
            // The target file is created or truncated; stopping through publishProgress leaves
            // whatever was written so far.
            final OutputStream out = new FileOutputStream(to);
            try {
                // Each block fills the whole buffer, except the last one before the end of the body.
                int read = 0;
                while (read != -1) {
                    int filled = 0;
                    // read holds -1 after the end of the body, which ends the outer loop once this
                    // last partial block is written.
                    while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) != -1) {
                        filled += read;
                    }
                    // A body that ends exactly on a block boundary gives one more pass with 0
                    // bytes. With a 4-byte buffer and an 8-byte body, publishProgress sees 4, 8
                    // and then 8 again.
                    out.write(buffer, 0, filled);
                    bytes += filled;
                    // A true answer stops the copy, but the method still returns normally, so
                    // callers cannot tell a stop from a finished download by the return.
                    if (callback.publishProgress(bytes)) {
                        break;
                    }
                }
            } finally {
                // Both streams are closed even when a read or write throws.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
