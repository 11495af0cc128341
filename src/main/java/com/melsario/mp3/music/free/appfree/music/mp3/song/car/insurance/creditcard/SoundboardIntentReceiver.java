/*
 * A broadcast receiver whose onReceive does nothing, so any intent it receives is ignored.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver
extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
