package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

final class AudioplayerActivity$17
    implements TrackMetadataListener
{

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        AudioplayerActivity.access$4500(outer);
        outer.trackInfoTitle = item.title;
        // Null metadata yields empty strings, so no field keeps a value from an earlier track.
        if(trackmetadata != null)
        {
            outer.trackInfoAlbum = trackmetadata.album;
            outer.trackInfoArtist = trackmetadata.artist;
            outer.trackInfoGenre = trackmetadata.genre;
        } else
        {
            outer.trackInfoAlbum = "";
            outer.trackInfoArtist = "";
            outer.trackInfoGenre = "";
        }
        // Title and file name always come from the item, and the comment is always cleared.
        outer.trackInfoComment = "";
        outer.trackInfoFileName = item.fileName;
        AudioplayerActivity.access$4300(outer);
        // The flag is set before dialog 2 is shown.
        outer.showingTrackInfo = true;
        AudioplayerActivity.access$4700(outer);
        outer.showDialog(2);
    }

    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }
}
