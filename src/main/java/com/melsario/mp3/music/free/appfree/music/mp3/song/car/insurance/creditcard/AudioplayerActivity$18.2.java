package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Same fields as AudioplayerActivity$17 with no metadata, but here access$4700 runs before the
 * fields are set and before ready is true.
 */
final class AudioplayerActivity$18 implements Runnable {

	AudioplayerActivity$18(AudioplayerActivity parent2, AudioItem audioItem) {
		super();
		this.parent = parent2;
		this.item = audioItem;
	}
	
	final AudioplayerActivity	parent;
	final AudioItem						item;
	
	@Override
	public final void run() {
		this.parent.removeDialog(3);
		AudioplayerActivity.access$4500(this.parent);
		AudioplayerActivity.access$4700(this.parent);
		this.parent.title = this.item.title;
		this.parent.artist = "";
		this.parent.album = "";
		this.parent.genre = "";
		this.parent.lyrics = "";
		this.parent.sourceUrl = this.item.url;
		AudioplayerActivity.access$4300(this.parent);
		this.parent.ready = true;
		this.parent.showDialog(2);
	}
}
