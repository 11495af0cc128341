/*
 * Holds one track's data and classifies it: the type string is parsed to TrackType, fileName is
 * cut from the uri, and isRemote and isCacheable follow from the type and the uri's scheme. Items
 * travel between components as Parcelables, and one shared EMPTY item stands for no track.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a Playlist: an asset (relative to the playlist's folder), a file or URL, or a live
 * stream.
 */
public class AudioItem implements Parcelable {
    /** The kind of a track, as the track_types arrays name it (case is ignored). */
    public enum TrackType {
        ASSET, FILE, STREAM;

        public boolean isStream() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", "FILE");

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String genre;
    /** The last segment of the uri. */
    public String fileName;
    public TrackType type;

    public AudioItem(String uri, String title, String description, String type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        // A fixed locale keeps "file" parsing as FILE under a Turkish default locale, which would
        // upper-case it with a dotted capital I; an unknown name throws IllegalArgumentException.
        this.type = TrackType.valueOf(type.toUpperCase(Locale.US));
        // lastIndexOf gives -1 with no slash, so the whole uri is kept; "music/a.mp3" gives
        // "a.mp3".
        fileName = uri.substring(uri.lastIndexOf('/') + 1);
    }

    /** A stream, or a track fetched over http(s). */
    public boolean isRemote() {
        return type.isStream() || uri.startsWith("http://") || uri.startsWith("https://");
    }

    /** A remote file, which can be downloaded; a live stream cannot. */
    public boolean isCacheable() {
        return !type.isStream() && isRemote();
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** The same track: the same uri and title. */
    public boolean isSameAs(AudioItem other) {
        // Titles are compared null-safely, so two null titles match.
        return other != null && uri.equals(other.uri) && TextUtils.equals(title, other.title);
    }

    /** The one item that stands for no track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The first four writes must follow the constructor's argument order used in
        // createFromParcel; fileName is not written because the constructor derives it again from
        // the uri.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(genre);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
            item.album = in.readString();
            item.artist = in.readString();
            item.genre = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
