package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * Listens to a download of item. Completion is passed to access$2900 together with parent and
 * item.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {

	AudioplayerActivity$16(AudioplayerActivity parent2, AudioItem audioItem) {
		super();
		this.parent = parent2;
		this.item = audioItem;
	}
	
	final AudioplayerActivity	parent;
	final AudioItem						item;
	
	@Override
	public final void onDownloadComplete(DownloadResult result) {
		AudioplayerActivity.access$2900(this.parent,this.item,result);
	}
	
	@Override
	public final void onDownloadError(final String message, final int responseCode) {
		// only these two codes keep the message
		if (responseCode == -3 || responseCode == -1)
			this.parent.errorMessage = message;
	}
}
