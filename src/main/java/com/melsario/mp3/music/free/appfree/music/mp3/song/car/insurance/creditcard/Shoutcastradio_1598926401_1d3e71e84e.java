package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click, track-click and context-menu listener, which is why refreshPlaylistView
 * passes this instance to the TrackListAdapter three times.
 */
public class Shoutcastradio_1598926401_1d3e71e84e extends AndromoActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {

	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog; the info dialog and its
	 * loading spinner must use different ids so removeDialog on one leaves the other alone.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_LOADING = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult only continues a pending
	 * sound request when this code comes back.
	 */
	private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

	private static boolean firstLaunch = true;

	/**
	 * Static, so one checker is shared by every instance of this screen; isParentReachable asks it
	 * whether the current theme is the material one.
	 */
	private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" and put back into the
	 * title view in onCreate, and the Stopped and now-playing handlers compare it with the
	 * no_track string.
	 */
	private String statusText;
	/**
	 * A value of -1 means the app name id has not been looked up yet; onCreate resolves it once,
	 * and it is used for the fallback share text.
	 */
	int appNameId = -1;

	private int toolbarColor;

	/**
	 * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
	 * hold the service after onStop has unbound; most uses check it for null first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * When this is null, download and delete requests are sent to AudioCacheService as
	 * started-service intents instead of direct calls.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Local broadcast manager used to register and unregister the three receivers; the broadcasts
	 * they listen for stay inside this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Cancelled and dropped in onStop so a background sync does not outlive the visible screen.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Starting icon colour, replaced by applyToolbarColor once a toolbar theme or a tint colour is
	 * available.
	 */
	private int iconColor = -536870913;
	private int tintedIconColor = -536870913;

	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog; onSaveInstanceState reads the scroll position from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog's scroll view, saved across recreation and reset
	 * to 0 whenever fresh info is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by the track info dialog; onPrepareDialog hides a section whose text is null or
	 * empty, and all of them survive recreation through the saved bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Track whose info is being fetched; it is saved as a parcelable so a recreated screen reopens
	 * the loading dialog, and it is cleared when the info arrives or loading is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * Background task fetching track info, cancelled in onDestroy and when the loading dialog is
	 * cancelled.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Compared with a stream's uri in isNewMetadata; a stream whose uri equals it is shown with
	 * empty info instead of being downloaded.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist has to go through PlaylistManager (load, expand, save) rather than
	 * being built once from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 starts as soon as both the playlist and the service are ready; every path
	 * that acts on it resets it to false.
	 */
	private boolean startFromBeginning;

	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action item; it is null before the menu exists and when the refresh item was
	 * removed, in which case startRefreshAnimation only records startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh animation that was requested before the menu existed;
	 * onCreateOptionsMenu starts it and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
	 * the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is open; its OK button and cancel reset it, and a true
	 * value at recreation makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Current playlist; after a service connection or reload it may be the very instance the
	 * service holds, so index and state changes are seen by both.
	 */
	private Playlist playlist;

	/**
	 * Only cleared here, when the cache service disconnects.
	 */
	private CacheController cacheController;

	// Player UI elements
	private SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; stopBlinker, the blinker and progressRunnable use it only
	 * after that lookup has happened.
	 */
	private TextView timeView;
	/**
	 * Set to null in several places so the next updatePlaybackUi rereads the now-playing text from
	 * the service.
	 */
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the previous one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Sound type (1 ringtone, 2 notification, 3 alarm) and track index of a request waiting on the
	 * write-settings screen or the storage permission; -1 in either means nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * serviceBound turns true only once the connection arrives, while bindRequested turns true as
	 * soon as bindService is called; onStart checks both to avoid a second bind while one is
	 * pending.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;


	/**
	 * Switches for the context menu entries; with these values populateContextMenu adds the share
	 * entry but not the ringtone, notification or alarm entries.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = true;

	/**
	 * Toggled by the blinker each time it runs, so the time view alternates between shown and
	 * hidden.
	 */
	private boolean timeVisible = false;

	/**
	 * Created with the activity, so runnables posted from task callbacks run on the UI thread
	 * where dialogs may be changed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Screen rotation recorded in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" extra, -1 when absent; it is used once and then reset
	 * so a later reconnect or refresh does not replay it.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Binding to the player service; on connection it reconciles the activity's playlist with the
	 * service's and runs any pending auto-play.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is a LocalBinder, so the service object is taken directly from its
			// serviceRef rather than through IPC.
			audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
			serviceBound = true;

			timeDisplayEnabled();
			updatePlaybackUi();
			// Resumes the blinking time display when the service is paused on this playlist.
			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinker();
			}
			// When the service already holds a non-empty playlist equal to ours, the activity
			// adopts the service's instance and gives it to the adapter; when the service holds
			// nothing, ours goes to the service; a different non-empty service playlist is left
			// alone.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setCachingEnabled(cachingEnabled());
						cachingEnabled();
						// update UI display list
						TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setCachingEnabled(cachingEnabled());
				}
				cachingEnabled();

				// An auto-play index takes priority over startFromBeginning, and both are cleared.
				// Example: started with AutoPlayTrack=2, index 2 plays on connection and
				// autoPlayTrackIndex returns to -1.
				if (autoPlayTrackIndex >= 0) {
					playTrackAt(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					startFromBeginning = false;
					return;
				}
				if (startFromBeginning) {
					playTrackAt(0);
					startFromBeginning = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Binding to the cache service; on connection it selects the shared cache file and queues this
	 * screen's own cache file to be merged into it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
			cacheBound = true;

			// The cache file is selected before the merge is queued, so the merge has a target.
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.queueMerge("Shoutcastradio_1598926401_1d3e71e84e_cache.dat");
			cachingEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheController = null;
			cachingEnabled();
		}
	};

	/**
	 * Runs whatever the Blinker schedules; each run flips the time view. Example: timeVisible
	 * false hides the view and becomes true, so the next run shows it again.
	 */
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public final void run() {
			if (timeView != null) {
				if (timeVisible) {
					timeView.setVisibility(View.VISIBLE);
				} else {
					timeView.setVisibility(View.INVISIBLE);
				}

				timeVisible = !timeVisible;
			}
		}
	});

	/**
	 * Updates the time (and the seek bar when present) from the service's position, then
	 * reschedules itself 1000 ms later only while the service is still playing, so the loop ends
	 * by itself on pause or stop.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					// A position of -1 means the service has no position, shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					timeDisplayEnabled();
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						timeView.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};

	@Override
	protected boolean isParentReachable() {
		// The up navigation to a parent screen is available only under the material theme.
		return themeChecker.isTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string-array resource rather than being listed here.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Activity type reported to analytics.
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1598926401_1d3e71e84e_activity_title);
	}

	@Override
	protected void setContentView() {
		// Uses the shared audio_main layout; the radio controls are added into it in onCreate.
		setContentView(R.layout.audio_main);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Shoutcastradio_1598926401_1d3e71e84e_activity_title);

		// The music controls stub is swapped to the radio controls layout before it is inflated;
		// with NO_ID the inflated view keeps the id from its own layout instead of taking the
		// stub's.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControls = musicControlsStub.inflate();
			// If inflation gives nothing, the stub is hidden so it takes no space.
			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if not already set, and clicks go to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameId == -1) {
			appNameId = AppNames.getNameId(this);
		}

		// true when a track info dialog was showing or loading before recreation
		boolean justOrientationChanged = false;
		// Restores the track info dialog state; a saved pending item also counts as a recreation
		// during info loading, which changes the playlist max age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			justOrientationChanged = showingTrackInfo;
			// The key must match the one written in onSaveInstanceState exactly.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				justOrientationChanged = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if (intent != null) {
			// This is -1 when the extra is absent, which means no auto-play. A recreated screen
			// leaves it at -1, because the first one has already taken it.
			if (savedInstanceState == null) {
				autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			}
			intent.getBooleanExtra("fromNotification", false);
		}
		startFromBeginning = false;

		// determine which feature set to use
		boolean usePlaylistManager = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isLoadingOrExpanding(this);
		if (!usePlaylistManager) {
			// The track types and files arrays decide whether the list must be expanded by the
			// manager.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is one day on a plain start, and 0 when the activity is recreated
				// with track info showing or loading.
				loadPlaylist(!showingTrackInfo && !justOrientationChanged ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// A playlist that needs no expansion is built here from the four string arrays and
				// shown at once, with no service round trip.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1598926401_1d3e71e84e/radio_playlist_4";
				Playlist.PlaylistExpander loaded = expander.loadTracks(this, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_titles, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_descriptions, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = getPlaylistMode();
				loaded.repeatMode = Playlist.RepeatMode.OFF;
				loaded.ownerClassName = this.getClass().getName();
				playlist = loaded.build();
				refreshPlaylistView();
			}
		} else {// not loading playlist here
			// On recreation these flags were already restored from the bundle, so they are only
			// computed on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types, R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the refresh spinner while the manager is still expanding.
			if (Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 means the icon colour is derived from the toolbar theme.
		applyToolbarColor(-1);
	}

	/**
	 * Works out the icon colour (from the toolbar theme when tintColor is -1, otherwise tintColor
	 * itself) and applies it to the play, pause and stop icons and the title and time texts;
	 * tintedIconColor is computed from the theme but only iconColor is painted.
	 */
	private void applyToolbarColor(int tintColor) {
		if (tintColor == -1) {
			int toolbarTheme = DisplayUtils.getThemeResource(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				iconColor = DisplayUtils.getIconColor(DisplayUtils.getToolbarTheme(this, toolbarTheme));
			}
		} else {
			iconColor = tintColor;
		}

		tintedIconColor = iconColor;
		int toolbarTheme = DisplayUtils.getThemeResource(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			tintedIconColor = DisplayUtils.getTintedIconColor(DisplayUtils.getToolbarTheme(this, toolbarTheme), iconColor);
		}

		ImageView playView = (ImageView) findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseView = (ImageView) findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(iconColor);
		}

		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(iconColor);
		}

		ImageView stopView = (ImageView) findViewById(R.id.stop);
		if (stopView != null) {
			stopView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarSwatch, int tintColor) {
		if (toolbarSwatch != -1) {
			this.toolbarColor = toolbarSwatch;

			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(this.toolbarColor);
			}
		}

		applyToolbarColor(tintColor);
	}

	private static String getRadioEventName() {
		// Yields "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;

				// The START action and player type extra go in the bind intent; BIND_AUTO_CREATE
				// creates the service if it is not running.
				Intent startIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.audio.action.START", null, this, AudioService.class);
				startIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYER_TYPE", 3);
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Receivers are registered only when null, and onStop unregisters and nulls them, so each
		// start-stop pair registers each receiver once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.STATE_CHANGED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// Has no effect until the service is bound and plays this playlist.
		updatePlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus status = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();

		saveListState();

		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader2.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// A requested binding is undone too, whether or not it has connected. bindRequested is
		// reset so the next onStart binds again.
		if (serviceBound || bindRequested) {
			this.unbindService(playerConnection);
			serviceBound = false;

			bindRequested = false;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The view references are dropped so their next use looks them up again.
		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// A running info fetch is cancelled so its callback does not act on a destroyed screen.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}

		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll position is read from the live dialog view, since trackInfoScrollY alone may
		// be stale.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Gives the manager an empty playlist descriptor with this screen's name and modes through the
	 * static setCurrentPlaylist, then starts an EXPAND request carrying the four array ids, the
	 * file name and SAVE_AFTER_EXPANDING; the result comes back as PLAYLIST_EXPANDED or an ERROR
	 * broadcast.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1598926401_1d3e71e84e/radio_playlist_4";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = this.getClass().getName();
		Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_files);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_titles);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_descriptions);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1598926401_1d3e71e84e_track_types);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", "Shoutcastradio_1598926401_1d3e71e84e_playlist.json");
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * scroll position and runs any pending auto-play or start-from-beginning.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1598926401_1d3e71e84e));
		} else {
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListScroll();

		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean isServicePlaying = playlist.isSameAs(audioService.getPlaylist());

				// Plays only if the service is stopped, or paused on a different playlist.
				// Example: with auto-play index 3 and the service already playing this playlist,
				// nothing restarts, but the index is still cleared.
				if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaying)) {
					playTrackAt(autoPlayTrackIndex);
				}

				autoPlayTrackIndex = -1;
			} else {
				if (!startFromBeginning) {
					return;
				}
				boolean isServicePlaying = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaying)) {
					playTrackAt(0);
				}
			}
			startFromBeginning = false;
		}
	}

	@Override
	public final void onTrackSelected(int index) {
		if (index < 0) {
			return;
		}

		playTrackAt(index);
		getRadioEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Moves the playlist to the index, hands the playlist to the service and sends a play intent
	 * with the index; if not yet bound, it also binds with the same intent and the UI updates on
	 * connection.
	 */
	private void playTrackAt(int index) {
		// set the position
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		// The item comes from the adapter, so a track missing there means nothing is sent to the
		// service.
		AudioItem item = (adapter != null ? adapter.getItem(index) : null);

		// stop and play this track
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setCachingEnabled(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TRACK_INDEX", index);
			this.startService(intent);

			// Cleared so updatePlaybackUi rereads the new track's title.
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * A named preferences file, while the list scroll state uses getPreferences, which is private
	 * to this activity.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Applies the repeat mode to the service and the local playlist, stores it under "REPEAT_MODE"
	 * with a synchronous commit, and shows the message if one is given.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, final String messageText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	/**
	 * Sets the shuffle mode on the local playlist and on the service's playlist (which may be the
	 * same object), stores it under "PLAYLIST_MODE" and shows the message if given.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode mode, final String messageText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (messageText != null && messageText.length() > 0) {
			showToast(messageText);
		}
	}

	private Playlist.ShuffleMode getPlaylistMode() {
		// Used as the shuffle mode of newly built playlists and by the shuffle indicator toggle.
		Playlist.ShuffleMode playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.shuffleMode;
			} else if (audioService != null) {
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private static Playlist.RepeatMode getRepeatMode() {
		// Repeat mode given to every playlist PlaylistManagerReceiver accepts.
		return Playlist.RepeatMode.OFF;
	}

	/**
	 * Scrolls to the index saved under "listIndex", or to the top when none was saved.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the first fully visible row (-1, when no row is fully visible, becomes 0) with the
	 * playlist's state name and current index.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int newIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (newIndex == -1) {
				newIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", newIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// refreshMenuItem is cleared when refresh is removed so startRefreshAnimation defers
		// instead of using a stale item.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.refresh:
				// The scroll position is saved before the list is replaced by the expanded
				// playlist.
				saveListState();
				expandPlaylist();

				getRadioEventName();
				getActivityTitleForAnalytics();
				break;
			case R.id.stop: {
				if (audioService != null) {
					this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.share: {
				// Share text prefers the service's current track: now-playing text (unless it is
				// the no_track text) followed by the uri for a remote item; otherwise the
				// playlist's current item via buildShareText; otherwise the app name.
				String share_text = "";

				if (audioService != null && audioService.hasCurrentTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0) {
						if (!title.equals(getString(R.string.no_track))) {
							share_text = getString(R.string.listening_to, title);
						}
					}

					AudioItem servicePlayingItem = audioService.getCurrentItem();
					if (servicePlayingItem != null) {
						if (servicePlayingItem.isRemote()) {
							if (share_text.length() > 0) {
								share_text = share_text + " ";
							}
							share_text = share_text + servicePlayingItem.uri;
						}
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					share_text = buildShareText(currentItem);
				}
				if (share_text.length() == 0) {
					share_text = getString(R.string.listening_to, AppNames.getName(this, appNameId));
				}

				Intent sharing = new Intent(Intent.ACTION_SEND);
				sharing.setType("text/plain");
				sharing.putExtra(Intent.EXTRA_TEXT, share_text);
				startActivity(sharing);
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				consumed = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				consumed = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					consumed = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					consumed = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					consumed = false;
				}
				break;
			default:
				consumed = false;
				break;
		}
		return consumed || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when the service is bound and its playlist counts as the same as this screen's.
	 */
	private boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			return playlist.isSameAs(servicePlaylist);
		}

		return false;
	}

	@Override
	public final void populateContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track index; -1 marks an item not built from a track and goes
		// straight to the parent.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		boolean consumed = true;

		switch (item.getGroupId()) {
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrackAt(position);
				getRadioEventName();
				getActivityTitleForAnalytics();
				break;
			case 15: {
				playTrackAt(position);
				getRadioEventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause and stop are sent only when the chosen track is the service's current track in
			// this playlist.
			case 16: {
				if (audioService != null) {
					boolean isCurrentTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setCachingEnabled(false);
						this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			case 17: {
				if (audioService != null) {
					boolean isCurrentTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setCachingEnabled(false);
						this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			// Restarts the track: the current track seeks to 0, and its cached progress (or any
			// track's, when the cache service is bound) is reset to 0, then the list is redrawn.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setCachingEnabled(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 11: {
				// Downloads a cacheable, non-stream track and plays it when ready: a PLAY intent
				// carrying the index, player type, playlist id, manager prefix, title and a
				// reload-playlist PendingIntent is wrapped in a PendingIntent handed to the
				// download.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isCacheable() && !track.type.isStream()) {
						PendingIntent autoplayIntent;
						// Each PendingIntent gets its own request code; with flags 0, one matching
						// an existing PendingIntent by code and intent would reuse that one's
						// extras.
						int autoplayRequestCode = RequestCodeGenerator.next();
						Playlist contextMenuPlaylist = playlist;

						// item is not yet in cache, so download it and play it when ready
						String itemTitle = track.title;
						Intent playIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYER_TYPE", 3);
						if (contextMenuPlaylist != null) {
							playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYLIST_ID", contextMenuPlaylist.id);
						}
						playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getActionPrefix());
						if (itemTitle != null && !itemTitle.isEmpty()) {
							playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TITLE", itemTitle);
						}
						Intent loadPlaylistServiceIntent = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1598926401_1d3e71e84e_playlist.json");
						playIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodeGenerator.next(), loadPlaylistServiceIntent, 0));

						autoplayIntent = PendingIntent.getService(this, autoplayRequestCode, playIntent, 0);

						if (autoplayIntent != null) {
							if (this.audioCacheService != null) {
								// When the cache service is bound, it downloads directly and fires
								// autoplayIntent to start playback. When it is not bound, the same
								// request goes to AudioCacheService as a started-service intent.
								this.audioCacheService.downloadFile(track.uri, false, true, autoplayIntent);
							} else {
								Intent downloadIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FROM_URI", track.uri);
								downloadIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUTOPLAY_INTENT", autoplayIntent);
								this.startService(downloadIntent);
							}
							getRadioEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case 12: {
				// Downloads a cacheable, non-stream track without playing it.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null && track.isCacheable() && !track.type.isStream()) {
						// item is not yet in cache, so download it and don't do anything else
						if (this.audioCacheService != null) {
							this.audioCacheService.download(track.uri);
						} else {
							Intent downloadIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			}
			case 13: {
				// Cancelling works only through the bound cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						audioCacheService.cancelDownload(track.uri);
					}
				}
				break;
			}
			case 19: {
				// Deletes the track's cached copy, through the bound service or a DELETE intent.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.delete(track.uri);
						} else {
							Intent deleteIntent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.FROM_URI", track.uri);
							this.startService(deleteIntent);
						}
					}
				}
				break;
			}
			case 6: {
				// Remembers the track and shows the loading dialog; onPrepareDialog starts the
				// actual fetch.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						pendingItem = track;
						this.showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;
			}
			case 1: {
				// On Android M and later, writing a system sound needs the write-settings grant
				// first; the storage permission is checked after it.
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(1, position);
					} else {
						showWriteSettingsDialog(1, position);
					}
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(2, position);
					} else {
						showWriteSettingsDialog(2, position);
					}
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(3, position);
					} else {
						showWriteSettingsDialog(3, position);
					}
				}
				break;
			}
			case 4: {
				// Shares the selected track using buildShareText, falling back to the app name.
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						final AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null) {
							String share_text = buildShareText(playlistItem);

							if (share_text.length() == 0) {
								share_text = getString(R.string.listening_to, AppNames.getName(this, appNameId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, share_text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}

				break;
			}
			default: {
				consumed = false;
				break;
			}
		}

		if (consumed) {// action was performed
			return true;
		} else {// group wasn't processed
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Records the sound type and track, then sets the sound at once when storage access is
	 * granted; otherwise it shows a rationale or requests the permission with the sound type as
	 * request code, leaving onRequestPermissionsResult to finish with the recorded track.
	 */
	private void checkStoragePermissionAndSet(final int ringtonePermissionRequestCode, int trackIndex) {
		pendingRequestCode = ringtonePermissionRequestCode;
		pendingTrackIndex = trackIndex;
		int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Once dialog is dismissed, do the actual request,
								// otherwise the dialog will appear on top of it
								ActivityCompat.requestPermissions(Shoutcastradio_1598926401_1d3e71e84e.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});

				// Returns early so the pending values survive until the dialog or permission
				// result uses them.
				return;
			} else {
				// No explanation is necessary, we can request the permission straight away
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtonePermissionRequestCode);
				return;
			}
		} else {
			switch (ringtonePermissionRequestCode) {
				case 1:
					setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
		}

		// Reached only after the sound was set directly, so nothing remains pending.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Records the request, then offers to open the system write-settings screen for this package;
	 * the answer returns through onActivityResult.
	 */
	private void showWriteSettingsDialog(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard"));
						startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	private boolean canWriteSettings() {
		// Before Android M there is no separate write-settings grant, so it counts as allowed.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Expands the refresh item's action view, or records the request until the menu exists.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * startProgressWhenReady is cleared too, so a later menu creation does not start the spinner
	 * again.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes the title, time and play/pause buttons only while the service plays this playlist;
	 * the title is reread only when titleView was cleared, and the progress loop starts when
	 * playing.
	 */
	private void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeView != null) {
					timeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to load the saved playlist file no older than maxAgeMillis; the answer
	 * arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED which triggers an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", "Shoutcastradio_1598926401_1d3e71e84e_playlist.json");
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * The playlist reaches the manager through the static setCurrentPlaylist before the SAVE
	 * request starts; the intent carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.class);
		intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.FILENAME", "Shoutcastradio_1598926401_1d3e71e84e_playlist.json");
		Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Pause shows only when playback runs on this playlist; in every other case play shows.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isRadioPlaying = false;
		if (isPlaying) {
			isRadioPlaying = isPlayingThisPlaylist();
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isRadioPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isRadioPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View underline = trackInfoView.findViewById(R.id.artist_line);
				TextView line = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setText(trackInfoArtist);
						line.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
				}

				// The same heading, underline and text lookup repeats for each section.
				heading = trackInfoView.findViewById(R.id.album_heading);
				underline = trackInfoView.findViewById(R.id.album_line);
				line = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setText(trackInfoAlbum);
						line.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				underline = trackInfoView.findViewById(R.id.year_line);
				line = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setText(trackInfoYear);
						line.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				underline = trackInfoView.findViewById(R.id.shoutcast_line);
				line = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setText(trackInfoShoutcast);
						line.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				underline = trackInfoView.findViewById(R.id.description_line);
				line = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setText(trackInfoDescription);
						line.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset applies after the new text has
							// been laid out.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_LOADING) {
			// Streams fetch metadata with TrackDownloader unless their uri equals lastBadHtml,
			// assets are read through an AssetMetadataTask, and other items through a
			// UrlMetadataTask; every path ends in showTrackInfo.
			final AudioItem item = pendingItem;

			if (item != null) {
				if (item.type.isStream()) {
					if (isNewMetadata(item.uri)) {
						pendingItem = item;
						TrackDownloader downloader = new TrackDownloader(new TrackInfoCallback() {

							public void onStart() {
							}

							public void onStop() {
							}

							public void onTrackInfoLoaded(DownloadResult result) {
								showTrackInfo(item, result);
							}
						});
						pendingTask = downloader;
						downloader.execute(new String[]{item.uri});
					} else {
						showTrackInfo(item, DownloadResult.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback() {

						public void onStart() {
						}

						public void onStop() {
						}

						public void onTrackInfoLoaded(DownloadResult result) {
							showTrackInfo(item, result);
						}
					};

					if (item.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						pendingTask = assetTask;

						try {
							String assetPath = item.uri;
							// The playlist folder is prefixed to the asset path. Example: uri
							// "song.mp3" with folder "music" opens "music/song.mp3".
							String folder = playlist.folder;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared and the
							// dialog shows the item with empty metadata.
							e.printStackTrace();

							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public final void run() {
										removeDialog(DIALOG_TRACK_INFO_LOADING);

										showTrackInfo(item, DownloadResult.empty());
									}
								});
							}
							return;
						}
					} else {
						UrlMetadataTask urlTask = new UrlMetadataTask(callback);
						pendingTask = urlTask;
						urlTask.execute(new String[]{item.uri});
					}
				}
			} else {
				// With nothing to load, the loading dialog is removed through a post, since this
				// runs while the dialog is being prepared.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							removeDialog(DIALOG_TRACK_INFO_LOADING);
						}
					});
				}
			}
		}
	}

	/**
	 * True for a non-null uri that differs from lastBadHtml.
	 */
	private boolean isNewMetadata(String uri) {
		boolean isNew = false;
		if (uri != null && !uri.equals(lastBadHtml)) {
			isNew = true;
		}
		return isNew;
	}

	/**
	 * Clears the pending fetch, then on the UI thread swaps the loading dialog for the filled info
	 * dialog scrolled to the top.
	 */
	private void showTrackInfo(final AudioItem item, final DownloadResult result) {
		pendingTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_TRACK_INFO_LOADING);

					fillTrackInfo(item, result);
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewMetadata(item.uri);
				}
			});
		}
	}

	/**
	 * With a real result (compared by identity with DownloadResult.empty()), the song title goes
	 * under the item title after a blank line, and the status block lists online or offline,
	 * listeners, peak, max and bitrate on separate lines; artist, album and year are always
	 * blanked.
	 */
	private void fillTrackInfo(AudioItem item, DownloadResult result) {
		if (result != null && result != DownloadResult.empty()) {
			String sep = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + sep + sep + result.getSongTitle();
			} else {
				trackInfoTitle = item.title;
			}

			// A status of 0 reads as offline, any other value as online.
			trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + sep + getString(R.string.metadata_peak_listeners, result.peakListeners) + sep + getString(R.string.metadata_max_listeners, result.maxListeners) + sep + getString(R.string.metadata_bitrate, result.bitrate);
		} else {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int whichButton) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			case DIALOG_TRACK_INFO_LOADING:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the loading dialog stops the fetch and removes the dialog so the next
				// request builds it afresh.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;

							removeDialog(DIALOG_TRACK_INFO_LOADING);
						}
					}
				});

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					// can check for the file permission now.
					checkStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts as having telephony when no TelephonyManager is returned; PHONE_TYPE_NONE means the
	 * device has no voice radio.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return hasTelephony;
	}

	/**
	 * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
	 * and a phone radio for ringtones; only then SetRingtoneService gets the item, folder and
	 * sound type.
	 */
	private void setTrackAsRingtone(int trackIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					if (item.type.isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds "title (album, artist, genre)" from the non-empty parts, adds the uri for remote
	 * items, and uses the bare uri when there is no title. Example: "Song", album "Best", artist
	 * "A", no genre gives "Song (Best, A)".
	 */
	private String buildShareText(AudioItem audioItem) {
		String textPart = "";

		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String albumYear = audioItem.album;
				String artistName = audioItem.artist;
				String genre = audioItem.genre;
				boolean hasAlbumYear = (albumYear != null && albumYear.length() > 0);
				boolean hasArtistName = (artistName != null && artistName.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);

				if (hasAlbumYear || hasArtistName || hasGenre) {
					title += " (";
					if (hasAlbumYear) {
						title += albumYear;
						if (hasArtistName) {
							title += ", " + artistName;
						}
						if (hasGenre) {
							title += ", " + genre;
						}
					} else {
						if (hasArtistName) {
							title += artistName;
							if (hasGenre) {
								title += ", " + genre;
							}
						} else {
							if (hasGenre) {
								title += genre;
							}
						}
					}

					title += ")";
				}

				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.uri;
				}
				textPart = title;
			} else {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					textPart = audioItem.uri;
				}
			}
		}

		return getString(R.string.listening_to, textPart);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYER_TYPE", 3);
					this.startService(intent);
					getRadioEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				boolean isServicePlaying = isPlayingThisPlaylist();
				if (isServicePlaying) {
					this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				boolean isServicePlaying = isPlayingThisPlaylist();
				if (isServicePlaying) {
					this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(Playlist.NavigationType.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Toggles between sequential and shuffle with a toast.
				Playlist.ShuffleMode mode = getPlaylistMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

				switch (mode) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setTimeText(String time) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(time);
		}
	}

	private void setTrackTitle(String trackTitle) {
		// statusText is recorded even when the view is missing, so the title survives recreation.
		statusText = trackTitle;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(trackTitle);
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at its path for a non-empty id.
	 */
	private boolean isCachedFileAvailable(String fileId) {
		return audioCacheService != null && fileId != null && fileId.length() > 0
				&& new File(audioCacheService.getFilePath(fileId)).exists();
	}

	private void stopBlinker() {
		// The time view is forced visible so stopping mid-blink does not leave it hidden.
		if (blinker != null && timeView != null) {
			blinker.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes the seek bar if the layout has one, and the time text.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	private void startBlinker() {
		if (blinker != null) {
			blinker.start();
		}
	}

	// hands the given playlist to the service, keeping the service's current track position
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service's playlist differs from ours and from the new one, the method returns
		// and the service keeps its playlist. Otherwise it finds the service's current track in
		// the new playlist (by item, then by uri) when the indexes disagree, copies the playback
		// state and hands the new playlist over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int position = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when its item there is the one the
					// service is playing.
					if (position == -1 || !AudioItem.areSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							position = newPlaylist.indexOf(track);
							if (position == -1) {
								position = newPlaylist.indexOfUri(track.uri);
							}
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private static boolean seekBarEnabled() {
		return false;
	}

	private static boolean timeDisplayEnabled() {
		return true;
	}

	private static boolean nowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Fixed to false, so setCachingEnabled receives false wherever this is passed.
	 */
	private static boolean cachingEnabled() {
		return false;
	}

	/**
	 * Reconciles cache records for the playlist's tracks with the files on disk and the service's
	 * playback, off the UI thread; activity must be assigned before execute, and a true result
	 * redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
		Shoutcastradio_1598926401_1d3e71e84e activity;

		@Override
		protected final Boolean doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean madePlaylistChanges = false;

			// playlist and cache service are required
			if (currentPlaylist != null && activity.audioCacheService != null) {
				// Cache and download-queue settings are read once per run.
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean downloadQueueEnabled = CacheSettings.isDownloadQueueEnabled();
				if (activity.audioService != null) {// audio service available
					boolean isServicePlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist, items are compared with
					// AudioItem.empty() instead of the service's current item.
					AudioItem audioServiceCurrentItem = isServicePlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int count = activity.playlist.size();
					// The loop checks for cancellation on each item so onStop can end it early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isServiceCurrentItem = item.isSameAs(audioServiceCurrentItem);
							// if uri is cached then sync it, otherwise don't touch it
							if (activity.audioCacheService.isTracked(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								// Local items are unpinned when caching is off or their file is
								// gone; downloaded items are pinned when the file exists,
								// otherwise reset to NONE.
								if (cacheItem.isLocal) {
									if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileId))) {
										activity.audioCacheService.setPinned(uri, false);
										madePlaylistChanges = true;
									}
								} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileId)) {
										activity.audioCacheService.setPinned(uri, true);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
									madePlaylistChanges = true;
								}

								CacheItem.CacheStatus status = cacheItem.status;
								// Queued downloads restart when the queue is enabled; a PLAYING or
								// STREAMING mark on anything other than the service's current
								// track becomes STOPPED.
								if (downloadQueueEnabled && status == CacheItem.CacheStatus.QUEUED) {
									if (item.isCacheable() && !item.type.isStream()) {
										activity.audioCacheService.download(item.uri);
									}
								} else if ((status == CacheItem.CacheStatus.PLAYING || status == CacheItem.CacheStatus.STREAMING) && (!isServicePlaying || !isServiceCurrentItem)) {
									activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
									madePlaylistChanges = true;
								}
							}

							// The service's current track gets STREAMING, PLAYING or PAUSED to
							// match the service; in any other state it is skipped.
							if (isServicePlaying && isServiceCurrentItem) {// item is currently playing
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
								}
								madePlaylistChanges = true;
							}
						}
					}
				} else {// audio player unavailable
					// sync cache indicators and file cache to each other, but playback state won't match
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.audioCacheService.isTracked(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
								if (cacheItem.isLocal) {
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileId)) {
										continue;
									}
									activity.audioCacheService.setPinned(uri, false);
								} else {
									if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileId)) {
										activity.audioCacheService.setPinned(uri, true);
									} else {
										activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
									}
								}
								madePlaylistChanges = true;
							}
						}
					}
				}
			}

			return madePlaylistChanges;
		}

		@Override
		protected final void onPostExecute(Boolean madePlaylistChanges) {
			if (!isCancelled() && madePlaylistChanges) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}

	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Applies the manager's results: a loaded or expanded playlist replaces the local one and
		 * is synced to the service, a failed load starts an expansion, and an expansion error
		 * stops the spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// swap the new playlist back into the service if necessary
				boolean isServicePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// The loaded playlist is taken from the manager's static holder, then gets this
				// screen's repeat and shuffle modes.
				Playlist newPlaylist = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();

					// Only the load path saves; an expansion is saved by the manager itself
					// through SAVE_AFTER_EXPANDING.
					savePlaylist();

					if (isServicePlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					seekBarEnabled();
					timeDisplayEnabled();
					updatePlaybackUi();

					// start blinker if paused
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinker();
					}
					cachingEnabled();
				}
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// refresh playlist
				expandPlaylist();
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isServicePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newPlaylist = Shoutcastradio_1598926401_1d3e71e84e_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();

					if (isServicePlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					cachingEnabled();
				}

				stopRefreshAnimation();
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.Shoutcastradio_1598926401_1d3e71e84e.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra is parsed with valueOf, which throws IllegalArgumentException
				// for a name outside PlaylistStatus.
				String statusCode = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.PlaylistManager.extra.STATUS");
				if (statusCode != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
					switch (status) {
						case ERROR_LOADING: {
							break;
						}
						case ERROR_SAVING: {
							break;
						}
						case ERROR_EXPANDING: {
							stopRefreshAnimation();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			cachingEnabled();
		}

	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast unless the service is playing this playlist, then updates the
		 * controls for state, position, title and error changes.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isServicePlaying = isPlayingThisPlaylist();
			if (!isServicePlaying) {
				return;
			}

			if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.STATE");
				intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.PLAYER_TYPE", 0);
				// Preparing resets the time and shows pause, Stopped clears the controls and the
				// title, Playing restarts the UI refresh, and Paused starts the blinker; the list
				// is redrawn afterwards for its row indicators.
				AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(playerState);
				switch (audioState) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinker();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();

						updatePlayPauseButtons(false);
						stopBlinker();

						// The title is blanked only when it is not already the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						seekBarEnabled();
						timeDisplayEnabled();
						updatePlaybackUi();

						updatePlayPauseButtons(true);
						stopBlinker();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						startBlinker();
						break;
					default:
						break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position comes from the SEEK_POSITION extra, 0 when absent.
					int position = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				} else {
					timeDisplayEnabled();
					int position = intent.getIntExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				nowPlayingTextEnabled();
				String newTitle = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows no_track, and a text arriving while stopped is
				// blanked unless the title already shows no_track.
				if (newTitle != null && newTitle.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						newTitle = "";
					}
				} else {
					newTitle = getString(R.string.no_track);
				}
				setTrackTitle(newTitle);
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.broadcast.ERROR".equals(action)) {
				// The error message replaces the track title.
				String message = intent.getStringExtra("com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

}
