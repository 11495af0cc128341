package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.widget.Toast;

final class AudioplayerActivity$19
    implements Runnable
{

    @Override
    public final void run()
    {
        // Dialog 3 is removed first. The toast uses duration 1, the long length.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity outer;

    AudioplayerActivity$19(AudioplayerActivity audioplayer)
    {
        outer = audioplayer;
    }
}
