package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.widget.Toast;

/**
 * Only removes dialog 3 and shows the toast; no fields change and ready is not set.
 */
final class AudioplayerActivity$19 implements Runnable {

	AudioplayerActivity$19(AudioplayerActivity parent2) {
		super();
		this.parent = parent2;
	}
	final AudioplayerActivity	parent;
	
	@Override
	public final void run() {
		this.parent.removeDialog(3);
		Toast.makeText(this.parent,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
