package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

final class AudioplayerActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // Fallback without metadata: album, artist, genre and comment are all emptied, while title
        // and file name come from the item.
        outer.removeDialog(3);
        AudioplayerActivity.access$4500(outer);
        AudioplayerActivity.access$4700(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoAlbum = "";
        outer.trackInfoArtist = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoFileName = item.fileName;
        AudioplayerActivity.access$4300(outer);
        // The flag is set before dialog 2 is shown.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }
}
