/*
 * Runs playlist load, expand and save requests, which arrive as intents, one at a time on the
 * IntentService worker thread, and reports each outcome as a local broadcast. Each step records a
 * PlaylistStatus through setStatus. That keeps the value in the volatile status field and commits
 * it to private shared preferences, so getStatus and the is... helpers can read it from any
 * context. The static currentPlaylist is the input for expand and save, and a successful load or
 * expand replaces it. Cancel is handled on the main thread in onStartCommand, which sets flags and
 * cancel states that onHandleIntent checks after its long calls return.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on a worker thread. It reports each result by
 * local broadcast and persists the status so other components can read it through getStatus.
 */
public class Audioplayer_1590143543_1d825fc9ba_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate, which runs before any intent is handled, so every broadcast method can use
	 * it without a null check.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile; its
	 * name is also sent as EXTRA_STATUS in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a cancel intent, and nothing in this class sets it back to false, so once set it
	 * stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the loader of the load or save in flight, so the main-thread cancel paths can reach it
	 * while the worker is blocked inside it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives service instances; broadcastLoaded, broadcastExpanded and
	 * setCurrentPlaylist replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Lets other classes in the package supply the playlist that a later expand or save intent
	 * acts on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	//region lifecycle
	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save is left running: savePlaylist sets SAVING before it creates its loader, so the
		// status test keeps a write in progress from being cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
		  loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isStarted() || expander.isRunning()))
		  expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread before the intent is queued, so a cancel reaches a job that
		// is already running instead of waiting behind it.
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// The flag is set first so that a load or expand currently between steps sees it
				// at its next check.
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();

				stopSelf();
			}
		}

		// The cancel intent is still queued here; onHandleIntent ignores it when its turn comes.
		return super.onStartCommand(intent, flags, startId);
	}
	//endregion

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the limit is one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				// An empty filename still goes into the error broadcast, because broadcastError
				// skips only null.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

				else
				{
					playlist = loadPlaylist(filename, maxAge);

					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// replacing whatever status loadPlaylist set, even when a playlist was built.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

					else if (playlist != null)
					{
						if (playlist != null)
							broadcastLoaded(filename, playlist);
					}

					else
						broadcastNotLoaded(filename);
				}
			}

			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local so that a concurrent setCurrentPlaylist cannot swap the
				// playlist partway through the expand.
				Playlist playlist = currentPlaylist;
				if (playlist != null)
				{
					String playlistId = playlist.id;

					// All four ids must name string arrays, because Resources.getStringArray
					// throws Resources.NotFoundException for an id that does not exist, and 0 is
					// the default here.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty test, so with the flag set it reaches
					// savePlaylist, which then reports ERROR_SAVING.
					final boolean shouldSave = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;

					// Checked before any work, so a cancel that arrived earlier skips building the
					// playlist.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}

					else if (playlist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);

								// Copies the source playlist's metadata so the built playlist
								// keeps it; setTracks only supplies the track arrays.
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.subtitle = playlist.subtitle;
								expander.coverImage = playlist.coverImage;

								expandedPlaylist = expander.setTracks(files, titles, descs, types)
										.build();
							}
						}
					}

					// Catches a cancel issued from onStartCommand or onDestroy while setTracks or
					// build was running.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}

					else if (expandedPlaylist != null)
					{
						// AudioService gets the expanded playlist before listeners receive
						// EXPANDED, and the save runs only after both.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
							broadcastExpanded(expandedPlaylist);

						if (shouldSave)
						  savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

				else
				{
					// Reached when no playlist has been loaded or set, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if (ACTION_SAVE.equals(action))
			{
				// SAVING is set before savePlaylist runs, so onDestroy already leaves the loader
				// alone during this step.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			}

			else if (ACTION_CANCEL.equals(action))
			{
				// Nothing to do here. Handled in onStartCommand().
			}
		}
	}

	/**
	 * Returns the loaded playlist only when the file loads, is not cancelled or failed, and is not
	 * older than maxAgeMillis. Every other outcome returns null with the status explaining why,
	 * except a cancel, which leaves LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;

		// Stored in the field so onStartCommand and onDestroy can set its state to CANCELLED while
		// load is still running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();

				loader.load(this, filename);
				if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.isFailed()) return playlist;

				long age = now - loader.timestamp;
				// A limit of 0 or less turns the check off. Otherwise a timestamp in the future
				// (negative age) also counts as stale. For example, with the default 86,400,000 ms
				// and a file saved 90,000,000 ms earlier, the age is over the limit, so the result
				// is STALE and null.
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				// The shared currentPlaylist is not set here; broadcastLoaded sets it only after
				// onHandleIntent has ruled out a cancel.
				playlist = loader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}

			catch (FileNotFoundException ex) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException ex) { ex.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
		}

		return playlist;
	}

	/**
	 * Writes the playlist by wrapping it in a loader. A null playlist, a null or empty filename,
	 * or an IOException all fall through to ERROR_SAVING with an error broadcast; only success
	 * returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so onDestroy can see it; because the status is SAVING by now,
			// onDestroy does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException ex) { ex.printStackTrace(); }
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/* Keeps the status in memory and stores it in the shared preferences. */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// Uses the same key that getStatus reads.
		writeStatusPreference("STATUS", status);
	}

	/**
	 * commit writes synchronously, so the status is readable as soon as setStatus returns. The
	 * preferences name must match getStatus.
	 */
	private void writeStatusPreference(String tag, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590143543_1d825fc9ba.PlaylistManager", MODE_PRIVATE);
		if (prefs == null) return;

		SharedPreferences.Editor edit = prefs.edit();
		if (edit == null) return;

		edit.putString(tag, status.name());
		edit.commit();
	}

	/**
	 * Returns UNKNOWN when nothing has been written. Because the value lives in preferences, it
	 * reports the last status written, even after the service has stopped. Stored values always
	 * come from status.name(), which is what valueOf expects.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590143543_1d825fc9ba.PlaylistManager", MODE_PRIVATE);
		if (prefs == null) return status;

		if (prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static boolean isExpanding(ContextWrapper cw)
	{
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Helper intent to send to PlayListManager
	static Intent createLoadIntent(Context context, String filename)
	{
		return new Intent(ACTION_LOAD, null, context, Audioplayer_1590143543_1d825fc9ba_PlaylistManager.class)
				.putExtra(EXTRA_FILENAME, filename)
				.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	}

	//region broadcasts
	private void broadcastLoaded(String filename, Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(EVENT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The shared playlist is replaced before sending, so receivers calling getCurrentPlaylist
		// see the new one; playlist must not be null because its id is read.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename)
				.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(EVENT_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status name tells receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name())
				.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(EVENT_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(EVENT_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// As in broadcastLoaded, the shared playlist is replaced before receivers are told.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(EVENT_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status name identifies which operation failed and how; filename and id are added
		// only when non-null, so receivers must allow them to be missing.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}
	//endregion

	//region action names
	public final static String ACTION_LOAD = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "action.LOAD";
	public final static String ACTION_EXPAND = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "action.SAVE";
	public final static String ACTION_CANCEL = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "action.CANCEL";
	//endregion

	//region event names
	public static final String EVENT_LOADED = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String EVENT_NOT_LOADED = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String EVENT_SAVED = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String EVENT_EXPANDED = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String EVENT_ERROR = Audioplayer_1590143543_1d825fc9ba_PlaylistManager.getActionPrefix() + "broadcast.ERROR";
	//endregion

	//region extras
	public static final String EXTRA_FILENAME = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.STATUS";
	//endregion

	//region util
	public static String getActionPrefix() { return "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590143543_1d825fc9ba.PlaylistManager."; }
	//endregion

	//region constructor
	public Audioplayer_1590143543_1d825fc9ba_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1590143543_1d825fc9ba_PlaylistManager");
	}
	//endregion
}
