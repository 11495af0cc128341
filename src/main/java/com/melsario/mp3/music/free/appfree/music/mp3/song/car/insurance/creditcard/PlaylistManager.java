/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Cancel requests are handled at once in
 * onStartCommand on the main thread by flagging the service and the active loader or expander;
 * onHandleIntent then dispatches the queued actions. Loading fills the static current playlist.
 * Expanding builds a new playlist from four string-array resources, replaces the current one and
 * may save it, and saving writes the current playlist to a file. Each status change is also
 * committed to shared preferences, so other components can read it through the static query
 * helpers.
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

public class PlaylistManager extends IntentService {
	// IntentService parameters
	public static final String	   ACTIONS_PREFIX =
		"com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590141279_6396305694"+ ".PlaylistManager.";
	/**
	 * Load requests read EXTRA_FILENAME and, optionally, EXTRA_MAX_AGE_MILLISECS; when that extra
	 * is absent, onHandleIntent uses one day.
	 */
	public static final String     ACTION_LOAD = ACTIONS_PREFIX+ "action.LOAD";
	public static final String     EXTRA_MAX_AGE_MILLISECS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * Expand requests read the four resource-id extras, plus EXTRA_FILENAME and
   * EXTRA_SAVE_AFTER_EXPANDING to save the result afterwards.
   */
  public static final String     ACTION_EXPAND = ACTIONS_PREFIX+ "action.EXPAND";
	public static final String     ACTION_SAVE = ACTIONS_PREFIX+ "action.SAVE";
  public static final String     ACTION_CANCEL = ACTIONS_PREFIX+ "action.CANCEL";
  public static final String     EXTRA_FILES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILES_RES_ID";
	public static final String     EXTRA_TITLES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TITLES_RES_ID";
	public static final String     EXTRA_DESCRIPTIONS_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String     EXTRA_TRACK_TYPES_RES_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String     EXTRA_FILENAME = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME";
	public static final String     EXTRA_SAVE_AFTER_EXPANDING = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Holds a PlaylistStatus name in error and not-loaded broadcasts, so receivers can tell which
	 * operation failed and how.
	 */
	public static final String     EXTRA_STATUS = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.STATUS";
	// LocalBroadcastManager parameters
	private static final String   BROADCAST_PLAYLIST_NOT_LOADED =
			ACTIONS_PREFIX+ "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Sent after a successful load with the filename and the loaded playlist's id.
	 */
	public static final String    BROADCAST_PLAYLIST_LOADED = 
			ACTIONS_PREFIX+ "broadcast.PLAYLIST_LOADED";
	public static final String    EXTRA_PLAYLIST_ID = "com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.PLAYLIST_ID";
	private static final String   BROADCAST_PLAYLIST_EXPANDED =
			ACTIONS_PREFIX+ "broadcast.PLAYLIST_EXPANDED";
	private static final String   BROADCAST_ERROR = 
			ACTIONS_PREFIX+ "broadcast.ERROR";
	private static final String   BROADCAST_PLAYLIST_SAVED =
			ACTIONS_PREFIX+ "broadcast.PLAYLIST_SAVED";

	/**
	 * Static, so it outlives a single service instance; load and expand replace it, and expand and
	 * save read it as their input.
	 */
	private static Playlist        currentPlaylist;

	private LocalBroadcastManager  localBroadcastManager;
	/**
	 * Volatile because cancel and onDestroy on the main thread write these while the worker thread
	 * is using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a cancel request sets this, and nothing clears it, so any load or expansion still
	 * queued in this instance also reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; onDestroy checks it and every error broadcast includes
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public PlaylistManager() {
		super("Audioplayer_1590141279_6396305694_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, so no broadcast can be sent before onCreate.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left running so the file write is not interrupted; in every
		// other status an active loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isStarted())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while the worker may be busy, so cancellation must act here
		// rather than wait in the queue. The intent is still passed to super, so it is also queued
		// and then ignored by onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A value of 0, as createLoadIntent sends, turns off the freshness check in
			// loadPlaylist.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Checked after loading because a cancel may arrive during the load; an expander
				// left from an earlier expansion counts as well.
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
					if (playlist != null) {
						if (playlist != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// A successful load replaces the shared playlist before the broadcast
							// is sent, so receivers can read it right away.
							currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}
					}
					else {
						// A null result without cancellation means loadPlaylist set NOT_FOUND,
						// STALE or ERROR_LOADING; that status is forwarded.
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(localIntent);
					}
				}
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist = currentPlaylist;
			String playlistId = null;
			String filename;
			int filesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			boolean saveAfterExpanding;
			// Expansion needs an already loaded current playlist. Resource ids default to 0 when
			// the extras are missing.
			if (playlist != null) {
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename (null) still passes this test. For example, with the flag
				// true and no filename, savePlaylist later sets ERROR_SAVING and broadcasts an
				// error.
				saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final Playlist expandedPlaylist;
			playlistId = playlist.id;
			// Stops before any resources are read if a cancel already arrived.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				expandedPlaylist = null;
				return;
			}
			else if (playlist == null) {
				expandedPlaylist = null;
			}
			else {
				final Resources res = getResources();
				if (res == null) {
					expandedPlaylist = null;
				}
				else {
					// The expander takes the id, name, source, extra, sourceKind and flags of the
					// current playlist and gets its tracks from the four arrays.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if (expander != null) {
						// Each id must name a string-array resource; otherwise getStringArray
						// throws Resources.NotFoundException, for example for the default 0.
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						expander.source = playlist.source;
						expander.extra = playlist.extra;
						expander.sourceKind = playlist.sourceKind;
						expander.flags = playlist.flags;
						expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes)
								.build();
					}
					else {
						expandedPlaylist = null;
					}
				}
			}
			// Checked after build because a cancel can mark the expander while it is running.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else {
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the expanded playlist before the broadcast, and
					// before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(localIntent);
					}
					// Saving runs after the expanded broadcast, so receivers see PLAYLIST_EXPANDED
					// first and then PLAYLIST_SAVED or ERROR.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever playlist is current at the time this intent is handled, loaded or
			// expanded.
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * Returns null unless the file was found, not cancelled and fresh enough. It sets the status
	 * on every path except a cancelled loader.
	 */
	private Playlist loadPlaylist(String filename, final long maxAge) {
		// Stored in the field so cancel and onDestroy can mark it. Age example: start 10,000 ms
		// and timestamp 4,000 give age 6,000, which is over a maxAge of 5,000 and so STALE. A
		// timestamp later than the start time gives a negative age and is also STALE.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = startTime - loader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Every failure path ends in ERROR_SAVING plus an error broadcast: a null playlist, a null or
	 * empty filename, or an IOException. Only success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one that wraps the playlist, so onDestroy sees a
			// saving loader and leaves it alone.
			if ((loader = new Playlist.PlaylistLoader(playlist)) != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Updates both the field and the persisted copy, so the static query helpers match the running
	 * service.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590141279_6396305694.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously; this runs on the worker thread, so the main thread
				// is not blocked.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Audioplayer_1590141279_6396305694.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A maxAge of 0 means a file of any age is accepted as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}
	
	/**
	 * Null filename or id is left out of the broadcast, so receivers must check whether those
	 * extras are present.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}
	
	static public String getActionPrefix() {
		return ACTIONS_PREFIX;
	}
}
