package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

/**
 * When metadata arrives, fills parent's fields from item and metadata, then sets ready before
 * showDialog(2).
 */
final class AudioplayerActivity$17 implements TrackMetadataListener {

	AudioplayerActivity$17(AudioplayerActivity parent2, AudioItem audioItem) {
		super();
		this.parent = parent2;
		this.item = audioItem;
	}
	
	final AudioplayerActivity	parent;
	
	final AudioItem						item;
	
	@Override
	public final void onMetadata(final TrackMetadata metadata) {
		this.parent.removeDialog(3);
		AudioplayerActivity.access$4500(this.parent);
		this.parent.title = this.item.title;
		if (metadata != null) {
			this.parent.artist = metadata.artist;
			this.parent.album = metadata.album;
			this.parent.genre = metadata.genre;
		}
		else {
			// Missing metadata leaves empty strings, not null.
			this.parent.artist = ""; 
			this.parent.album = "";
			this.parent.genre = "";
		}
		// Lyrics are always cleared, whatever the metadata holds.
		this.parent.lyrics = "";
		this.parent.sourceUrl = this.item.url;
		{
			AudioplayerActivity.access$4300(this.parent);
			this.parent.ready = true;
			AudioplayerActivity.access$4700(this.parent);
		}
		this.parent.showDialog(2);
	}
}
