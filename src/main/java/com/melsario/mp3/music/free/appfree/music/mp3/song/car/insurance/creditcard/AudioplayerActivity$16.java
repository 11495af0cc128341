package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

final class AudioplayerActivity$16
    implements TrackDownloader.DownloadListener
{
    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 store the message. All other codes are ignored.
        if(i == -3 || i == -1)
        {
            outer.lastStatusMessage = s;
        }
    }

    @Override
    public final void onDownloaded(DownloadResult downloadresult)
    {
        // Passes the item captured at construction together with the result.
        AudioplayerActivity.access$2900(outer, item, downloadresult);
    }

    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }
}
