/*
 * Holds a playlist's tracks and current position, and applies the navigation rules: next and
 * previous move the index according to the shuffle and repeat modes, and return false when
 * playback should stop. PlaylistExpander builds lists by copying its settings and the parallel
 * track arrays into a new Playlist. PlaylistLoader saves and restores them as a JSON file stamped
 * with the save time. items is filled only by those two nested classes, so a Playlist's tracks do
 * not change once it is built; only the index and the public fields do.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current index (-1 for none), moved by next and previous
 * under the shuffle and repeat modes. PlaylistExpander builds one from the string arrays;
 * PlaylistLoader keeps one as JSON in the app's files.
 */
public class Playlist {
    /**
     * The single value is stored by name in the JSON and read back with valueOf.
     */
    public enum PlaylistSource { AUTOMATIC }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** MANUAL is a user's skip; AUTOMATIC is the move when a track ends. */
    public enum NavigationType { MANUAL, AUTOMATIC }

    /**
     * One generator shared by all playlists for shuffle picks.
     */
    private static final Random random = new Random();

    /**
     * isSameAs compares lists by this id; a null id never matches.
     */
    public String id;
    public String name;
    /** The asset folder that asset uris are relative to: the playlist's name. */
    public String folder;
    public PlaylistSource source;
    // Details of the playlist that the managers carry over when they expand it.
    public String extra;
    public String sourceKind;
    public int flags;
    public String title;
    public String author;
    public String subtitle;
    public String coverImage;
    public String summary;
    public String category;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Not written to the JSON, so a loaded list starts as Stopped again.
     */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * setCurrentIndex does no range check, so getCurrentItem returns null for any index outside
     * the list.
     */
    private int currentIndex = -1;

    /**
     * A list with a remote track is expandable: it is built through a playlist manager and kept as
     * JSON that goes stale after a day. A list of local tracks is built at once.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        // The loop follows files, so types needs at least as many entries.
        for (int i = 0; i < files.length; i++) {
            // A throwaway AudioItem with null title and description is built only to ask isRemote.
            if (new AudioItem(files[i], null, null, types[i]).isRemote()) {
                // The first remote track decides; an empty array gives false.
                return true;
            }
        }
        return false;
    }

    /** Nothing needs preparing before lists are compared; kept for the radio screen's call. */
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    /** The same list, by id, whatever its tracks and index. */
    public boolean isSameAs(Playlist other) {
        // Lists with null ids never count as the same, not even one object compared with itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** This very list object, so its index needs no carrying over. */
    public boolean matches(Object other) {
        // A reloaded copy with the same id does not match; only the identical object does.
        return other == this;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** Null for an invalid index. */
    public AudioItem getItem(int index) {
        // Example: with 3 items, getItem(3) and getItem(-1) both return null.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first track that matches wins, so for duplicates the lowest index is returned.
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Compares uris exactly and case-sensitively; a null argument finds nothing.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track, or returns false where there is none. A track that ends repeats
     * under ONE_TRACK; shuffle picks another track at random; past the last track OFF stops and
     * the other repeat modes go back to the first.
     */
    public boolean next(NavigationType type) {
        if (items.isEmpty()) {
            return false;
        }
        // Only the automatic move at the end of a track repeats it; a manual skip under ONE_TRACK
        // moves on as usual.
        if (type == NavigationType.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // Shuffle ignores the repeat mode: with two or more tracks it always returns true, so
        // playback never stops by itself.
        if (shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
            boolean hasCurrent = isValidIndex(currentIndex);
            // With a current track, one fewer value is drawn and draws at or above the current
            // index shift up by one, so the current track is never picked and the others are
            // equally likely. Example: 4 tracks, current index 1, draw from 0 to 2: 0 stays 0, 1
            // becomes 2, 2 becomes 3.
            int index = random.nextInt(hasCurrent ? items.size() - 1 : items.size());
            currentIndex = hasCurrent && index >= currentIndex ? index + 1 : index;
            return true;
        }
        // From -1 this step moves to 0, the first track.
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        // At the end with repeat off, the index stays on the last track.
        if (repeatMode == RepeatMode.OFF) {
            return false;
        }
        // ALL_TRACKS, and ONE_TRACK on a manual skip, wrap to the first track.
        currentIndex = 0;
        return true;
    }

    /** Moves to the previous track; before the first, OFF stays and the repeat modes go to the last. */
    public boolean previous() {
        // Shuffle does not apply here: previous always steps back in list order.
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        // Covers both index 0 and -1; an empty list never wraps.
        if (items.isEmpty() || repeatMode == RepeatMode.OFF) {
            return false;
        }
        // Example: 5 tracks at index 0 with ALL_TRACKS move to index 4.
        currentIndex = items.size() - 1;
        return true;
    }

    /**
     * Builds a playlist from the four parallel string arrays (files, titles, descriptions, track
     * types). cancel() may come from another thread; it is checked before each track.
     */
    public static class PlaylistExpander {
        public String id;
        public String name;
        public PlaylistSource source;
        public String extra;
        public String sourceKind;
        public int flags;
        public String title;
        public String author;
        public String subtitle;
        public String coverImage;
        public String summary;
        public String category;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;

        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] types;
        /**
         * volatile because a builder thread and the main thread both read these flags.
         */
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;

        /** The list's id is then its name. */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander loadTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
            Resources res = context.getResources();
            // build indexes all four arrays in step by the files array, so the other three need at
            // least as many entries.
            return setTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
        }

        public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            // started marks the tracks as ready; build clears it again when it ends.
            started = true;
            return this;
        }

        /** Returns null once cancelled. */
        public Playlist build() {
            running = true;
            try {
                Playlist playlist = new Playlist();
                // Without an id, the name serves as the id that isSameAs later compares.
                playlist.id = id != null ? id : name;
                playlist.name = name;
                // The folder always mirrors the name, here and in fromJson.
                playlist.folder = name;
                playlist.source = source;
                playlist.extra = extra;
                playlist.sourceKind = sourceKind;
                playlist.flags = flags;
                playlist.title = title;
                playlist.author = author;
                playlist.subtitle = subtitle;
                playlist.coverImage = coverImage;
                playlist.summary = summary;
                playlist.category = category;
                playlist.shuffleMode = shuffleMode;
                playlist.repeatMode = repeatMode;
                // null files give an empty playlist rather than an error.
                for (int i = 0; files != null && i < files.length; i++) {
                    // Checked before each track, so a cancel from another thread stops a long list
                    // promptly.
                    if (cancelled) {
                        return null;
                    }
                    playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
                }
                // A cancel that arrives during the last track still discards the result.
                return cancelled ? null : playlist;
            } finally {
                // Reset in finally, so both flags read idle even when a track throws.
                running = false;
                started = false;
            }
        }

        /** Tracks are set and build has not finished. */
        public boolean isStarted() {
            return started;
        }

        /** build is running. */
        public boolean isRunning() {
            return running;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Reads and writes a playlist as JSON with openFileInput / openFileOutput. The file holds the
     * time it was saved, which the managers read as timestamp to judge its age.
     */
    public static class PlaylistLoader {
        public enum LoaderState { IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED }

        /** The managers set CANCELLED from the main thread; load stops between tracks. */
        public volatile LoaderState state = LoaderState.IDLE;
        /** Epoch ms at which the playlist was saved. */
        public long timestamp;
        /**
         * Set by the saving constructor or by a load; toPlaylist returns it.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /** The file was read but held no playlist. */
        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        /** A missing file throws FileNotFoundException. */
        public void load(Context context, String filename) throws IOException {
            state = LoaderState.LOADING;
            InputStream in = context.openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole file is read into memory first, because JSONObject needs the complete
                // text.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                // A missing timestamp throws JSONException, and the load counts as FAILED.
                timestamp = json.getLong("timestamp");
                // Unknown enum names in source, shuffleMode or repeatMode make valueOf throw
                // IllegalArgumentException, which is also caught below.
                playlist = fromJson(json);
                finish(LoaderState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                finish(LoaderState.FAILED);
            } finally {
                in.close();
            }
        }

        /**
         * After a FAILED load this still returns the earlier value, which is null for a fresh
         * loader.
         */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            state = LoaderState.SAVING;
            // The time is taken before writing, so timestamp marks the start of the save.
            timestamp = System.currentTimeMillis();
            // MODE_PRIVATE replaces any earlier file with the same name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // The timestamp is added at the top level of the object toJson builds, next to
                // tracks, which is where load reads it.
                out.write(toJson(playlist).put("timestamp", timestamp).toString().getBytes("UTF-8"));
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
                // Unlike load, a JSON error here is rethrown, wrapped in an IOException.
                throw new IOException(e);
            } finally {
                out.close();
            }
        }

        private void finish(LoaderState end) {
            // A CANCELLED state set in the meantime is kept, so a finished load or save cannot
            // overwrite the cancel.
            if (state != LoaderState.CANCELLED) {
                state = end;
            }
        }

        private Playlist fromJson(JSONObject json) throws JSONException {
            Playlist p = new Playlist();
            p.id = json.optString("id", null);
            p.name = json.optString("name", null);
            p.folder = p.name;
            // source is optional, but an unknown name makes valueOf throw.
            p.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
            p.extra = json.optString("extra", null);
            p.sourceKind = json.optString("sourceKind", null);
            // A missing flags value reads as 0.
            p.flags = json.optInt("flags");
            p.title = json.optString("title", null);
            p.author = json.optString("author", null);
            p.subtitle = json.optString("subtitle", null);
            p.coverImage = json.optString("coverImage", null);
            p.summary = json.optString("summary", null);
            p.category = json.optString("category", null);
            // shuffleMode, repeatMode and tracks are required; a file without any of them fails
            // the load.
            p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray tracks = json.getJSONArray("tracks");
            // A cancel during the load stops adding tracks but still returns the partial list, and
            // finish then leaves the state CANCELLED.
            for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // uri and type are required for each track; the type string goes to AudioItem as
                // read.
                AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
                        track.optString("description", null), track.getString("type"));
                item.album = track.optString("album", null);
                item.artist = track.optString("artist", null);
                item.genre = track.optString("genre", null);
                p.items.add(item);
            }
            return p;
        }

        private static JSONObject toJson(Playlist p) throws JSONException {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : p.items) {
                // putOpt skips null values, so absent fields are left out of the file and
                // optString's null default restores them on load.
                tracks.put(new JSONObject().put("uri", item.uri).putOpt("title", item.title)
                        .putOpt("description", item.description).putOpt("album", item.album)
                        .putOpt("artist", item.artist).putOpt("genre", item.genre)
                        .put("type", item.type.name()));
            }
            // currentIndex and the playback state are not written, so a restored list starts at -1
            // and Stopped; flags is always written, even when 0.
            return new JSONObject().putOpt("id", p.id).putOpt("name", p.name)
                    .putOpt("source", p.source != null ? p.source.name() : null)
                    .putOpt("extra", p.extra).putOpt("sourceKind", p.sourceKind).put("flags", p.flags)
                    .putOpt("title", p.title).putOpt("author", p.author).putOpt("subtitle", p.subtitle)
                    .putOpt("coverImage", p.coverImage).putOpt("summary", p.summary)
                    .putOpt("category", p.category).put("shuffleMode", p.shuffleMode.name())
                    .put("repeatMode", p.repeatMode.name()).put("tracks", tracks);
        }
    }
}
