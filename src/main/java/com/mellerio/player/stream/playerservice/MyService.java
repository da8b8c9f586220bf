/*
 * Runs an Android service, both bound and started, that plays a list of videos through one shared
 * MediaPlayer. For each track it picks a cached local file, a known stream URL, or a link lookup
 * on a background thread. playSongAt picks and wraps the index, then prepareMediaPlayer releases
 * the old player, builds a new one and sets its source. The listener callbacks move the
 * PlayerState and broadcast readiness, buffering and errors, while play and pause drive playback
 * and a one-second handler loop reports progress. Broadcast and notification intents switch
 * repeat, shuffle, downloads and tracks, and database updates run on short-lived threads.
 */
package com.mellerio.player.stream.playerservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.mellerio.player.entity.OrangeVideoYoutube;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import unnamed.FavoriteManager;
import unnamed.MediaUtils;
import unnamed.NotificationHelper;
import unnamed.QualityLevels;
import unnamed.SessionPrefs;
import unnamed.StoragePaths;
import unnamed.VideoDownloader;
import unnamed.VolumePreferences;

public class MyService extends Service implements  MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,  StoragePaths {

	/**
	 * Starts at END because no player exists yet; isActive, getDuration and getCurrentPosition all
	 * read this field rather than asking the player.
	 */
	private PlayerState state = PlayerState.END;
	/**
	 * Static, so every instance and caller shares the same player; releasePlayer nulls it, and
	 * every public control checks it for null first.
	 */
	public static MediaPlayer mediaPlayer;
	private FavoriteManager favoriteManager;
	private NotificationHelper notificationHelper;

	/**
	 * Kept in step with highQuality: both start at the high setting, and setHighQuality maps true
	 * to High and false to Low.
	 */
	private QualityLevels.Quality quality = QualityLevels.Quality.High;
	private boolean highQuality = true;

	/**
	 * Holds the pending link-lookup thread. prepareMediaPlayer and stopAll interrupt it so that a
	 * stale lookup drops its result.
	 */
	private Thread loadingThread;
	public ArrayList<OrangeVideoYoutube> videoList;
	private String localFilePath = "";
	/**
	 * Set together with songIndex in playSongAt; the notification code indexes videoList with this
	 * value, while getCurrentVideo uses songIndex.
	 */
	public int position;
	private int downloadPercent = 0;
	private VideoDownloader downloadManager;

 
	/**
	 * Set by onError and cleared by playSongAt; while it is true, onCompletion does not move to
	 * another track.
	 */
	private boolean errorOccurred = false;
	private LocalBinder binder = new LocalBinder();
	private boolean receiverRegistered = false;
	private SurfaceHolder surfaceHolder;

	/**
	 * Handles the in-app broadcasts that registerActionReceiver subscribes to; each branch
	 * compares the action string and does one small update.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if("action.media.repeat.on".equals(action)) {
					isRepeat = true;
					Log.i("Debug", "isRepeat : " + isRepeat);
					setRepeat(true);

			} else if("action.media.repeat.off".equals(action)) {
				isRepeat = false;
				Log.i("Debug", "isRepeat : " + isRepeat);
				setRepeat(false);

			} else if("action.media.shuffle.on".equals(action)) {
				isShuffle = true;
				Log.i("Debug", "isShuffle : " + isShuffle);
				setShuffle(true);

			} else if("action.media.shuffle.off".equals(action)) {
				isShuffle = false;
				Log.i("Debug", "isShuffle : " + isShuffle);
				setShuffle(false);
			} else if("action.change.to.play.local".equals(action)) {
				// Reloads only while audio is actually playing. The position is read before
				// prepareMediaPlayer because releasing the player makes getCurrentPosition return
				// 0.
				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					int current = getCurrentPosition();
					prepareMediaPlayer(videoList.get(songIndex));
					seekTo(current);
				}
			} else if("action.cancel.download".equals(action)) {
				cancelDownload();
			} else if("action.update.download.status".equals(action)) {
				// Download progress is stored in downloadPercent only when downloading is enabled
				// (value 1).
				if(SessionPrefs.getDownload(getApplicationContext()) == 1) {
					int currentBuffer = intent.getIntExtra("percent", 0);
				 	setDownloadPercent(currentBuffer);
				}
			} else if("action.download.complete".equals(action)) {
				if(SessionPrefs.getDownload(getApplicationContext()) == 1) {
					Toast.makeText(MyService.this.getApplicationContext(), "Cached complete", Toast.LENGTH_SHORT).show();
				}
			} else if("action.cant.find.link".equals(action)) {
			} else if("action.download.done.hehe".equals(action)) {
				// The id comes from the extra and is looked up again, so a finished download for a
				// video with no record changes nothing.
				String id = intent.getStringExtra("SONG_TO_UPDATE_DOWNLOAD");
				favoriteManager =  new FavoriteManager(MyService.this.getApplicationContext());
				OrangeVideoYoutube song = favoriteManager.getVideoById(id);
				if(song != null) {
					updateDownloadStatus(song, MyService.this.getApplicationContext());
				}
			}
		}
	};
  
	public ArrayList<OrangeVideoYoutube> getVideoList() {
		return videoList;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list are visible
	 * to playSongAt and getCurrentVideo.
	 */
	public void setVideoList(ArrayList<OrangeVideoYoutube> videoList) {
		this.videoList = videoList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationHelper = new NotificationHelper(getApplicationContext());
	}
	
	public MyService() {
		
	}
	
	public MyService(Context context) {
 	}

	@Override
	public IBinder onBind(Intent intent) {
		// Registering here as well as in onStartCommand means a bound-only client still gets the
		// receiver; the receiverRegistered flag prevents a second registration.
		registerActionReceiver();
		return binder;
	}
	/**
	 * Lets an in-process client that binds reach this same service instance and call its public
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, so the action
		// is read only when an intent exists.
		if(intent != null) {
			String action = intent.getAction();
			if(action != null && action.equals("action.notification.back")) {
				playPrevious();
			} else if(action != null && action.equals("action.notification.pause")) {
				// The pause action toggles: in STARTED it pauses, in PAUSED or PREPARED it plays,
				// and the notification is redrawn with the matching play flag.
				if(isActive()) {
					if(state == PlayerState.STARTED) {
						pause();
						notificationHelper.showMainThumbNotification(getVideoList().get(getPosition()), false);
					} else {
						play();
						notificationHelper.showMainThumbNotification(getVideoList().get(getPosition()), true);
					}
				}
			} else if(action != null && action.equals("action.notification.next")) {
				playNext();
			} else if(action != null && action.equals("action.notification.close")) {
				// Close clears the notification and frees the player, then tells the activity to
				// finish.
				stopNotification();
				releasePlayer();
				sendBroadcast(new Intent("action.finish.activity"));
			}
		}
		registerActionReceiver();
		return START_STICKY;
	}
	
	private VolumePreferences volumePrefs;
	/**
	 * Safe to call many times: the preferences object is created once, and the receiver is
	 * registered only while receiverRegistered is false.
	 */
	private void registerActionReceiver() {
		if(volumePrefs == null) {
			volumePrefs = new VolumePreferences(getApplicationContext());
		}
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.media.repeat.on");
			filter.addAction("action.media.repeat.off");
			filter.addAction("action.media.shuffle.on");
			filter.addAction("action.media.shuffle.off");
			filter.addAction("action.quality.hd");
			filter.addAction("action.quality.sd");
			filter.addAction("action.change.to.play.local");
			filter.addAction("action.cancel.download");
			filter.addAction("action.update.download.status");
			filter.addAction("action.download.complete");
			filter.addAction("action.cant.find.link");
			filter.addAction("action.download.done.hehe");
			// From Android 13 on, a runtime receiver must state whether it is exported;
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(actionReceiver, filter);
			}
			receiverRegistered = true;
		}
	}


	/**
	 * Builds a fresh player for the video and starts async preparation; playback itself waits for
	 * play() after onPrepared. Any failure is only logged and leaves the new player in IDLE.
	 */
	private void prepareMediaPlayer(OrangeVideoYoutube video) {
		Log.i("Debug", "-----------------  prepareMediaPlayer()");
		// Interrupting the previous lookup makes its thread return without preparing, so a late
		// result cannot replace this track.
		if (loadingThread != null) {
			loadingThread.interrupt();
		}
		releasePlayer();
		showNotification();
		mediaPlayer = new MediaPlayer();
		state = PlayerState.IDLE;
		mediaPlayer.setLooping(false);
		
		if(volumePrefs == null) {
			VolumePreferences pref = new VolumePreferences(getApplicationContext());
			// Volume is applied right after creation, because setVolume does nothing while
			// mediaPlayer is null.
			setVolume(pref.getVolume());
		} else {
			setVolume(volumePrefs.getVolume());
		}
		
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

		// A player prepared with no holder plays audio only; setSurfaceHolder attaches a display
		// later.
		if (surfaceHolder != null) {
			try {
				mediaPlayer.setDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			FavoriteManager dbManager = new FavoriteManager(
					getApplicationContext());
			// The database record decides the source: without one the video is always streamed or
			// looked up; with one a cached file may be used.
			OrangeVideoYoutube song = dbManager.getVideoById(video.getVideoId());

			// not in the database: stream it
			if (song == null) {
				Log.e("Debug", "-----------------  song = null");
				// An empty URL means no usable link is known yet, so parseAndPlay fetches links on
				// a background thread and prepares again from there.
				String url = resolveStreamUrl(video);
				if (TextUtils.isEmpty(url)) {
					Log.e("Debug", "-----------------  song = null - 1 : parseLinksAndPlay");
					parseAndPlay(video);
				} else {
					Log.e("Debug", "-----------------  song = null - 2 : setDataSource");
					mediaPlayer.setDataSource(MyService.this,
							Uri.parse(url));
					mediaPlayer.prepareAsync();
				}
			}
			// in the database: play the local file if it is there, else stream it
			else {
				localFilePath = downloadDir
						+ song.getVideoId() + ".mp4";
				// The local file is used only when it exists and the record's count equals 1; a
				// partly written file whose record is not marked falls through to streaming.
				if (new File(localFilePath)
						.exists() && song.getCommentCount() == 1) {
					// The running download is stopped because the file is already complete, and
					// the percent is forced to 100 so the UI shows a full cache.
					cancelDownload();
					Log.e("Debug", "-----------------  CHANGE TO PLAY LOCAL");
					setDownloadPercent(100);
 					mediaPlayer.setDataSource(localFilePath);
					mediaPlayer.prepareAsync();
					// play() reads this flag once to send the buffer-100 broadcast, then clears
					// it.
					localPlayback = true;
				} else {
					String url = resolveStreamUrl(video);
					if (TextUtils.isEmpty(url)) {
						Log.e("Debug", "-----------------  song # null - 1 : parseLinksAndPlay");
						parseAndPlay(video);
					} else {
						Log.e("Debug", "-----------------  song # null - 2 : setDataSource");
						mediaPlayer.setDataSource(MyService.this,
								Uri.parse(url));
						mediaPlayer.prepareAsync();
					}
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stopping the progress loop first keeps a pending tick from reading a released player; state
	 * becomes END only when there was a player.
	 */
	public void releasePlayer() {
		stopProgressUpdates();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			state = PlayerState.END;
		}
	}
	
	/**
	 * Stops all three activities: the download, the link lookup and the player.
	 */
	public void stopAll() {
		cancelDownload();
		if (loadingThread != null) {
			loadingThread.interrupt();
		}
		releasePlayer();
	}

	/**
	 * IDLE after a player is created, PREPARED from onPrepared, STARTED and PAUSED from play and
	 * pause, END after release, ERROR from onError.
	 */
	public enum PlayerState {
		IDLE, PREPARED, STARTED, PAUSED, STOP, END, ERROR

	}

	private Handler progressHandler = new Handler();
	private boolean progressRunning = false;
	private boolean stopRequested = false;

	/**
	 * Last position polled by the progress loop; notifyMediaReady seeks back to it, which makes a
	 * reload of the same track resume there, while playSongAt resets it to 0.
	 */
	private int progressMillis = 0;

	/**
	 * Each tick posts the next one only while playback is STARTED and the loop is running, so the
	 * loop ends by itself after a pause or error. One tick happens every 1000 ms.
	 */
	private void scheduleProgressUpdate() {
		progressHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// stopService sets this flag, so a tick that is still queued finishes the service
				// instead of broadcasting progress.
				if (stopRequested) {
					stopSelf();
				} else {
					if ((getState() == PlayerState.STARTED) && progressRunning) {
						progressMillis = MyService.this.getCurrentPosition();
						scheduleProgressUpdate();
						// notify UI to update current position
						sendBroadcast(new Intent("action.media.progress.updated"));
						// With no display attached, the UI is asked every second to provide its
						// surface again.
						if(surfaceHolder == null) {
							sendBroadcast(new Intent("action.update.surface.view"));
						}
					} else {
						progressRunning = false;
					}
				}
			}
		}, 1000);
	}

	private void startProgressUpdates() {
		// The flag keeps a second call from starting a parallel chain of posted ticks.
		if (!progressRunning) {
			progressRunning = true;
			scheduleProgressUpdate();
		}
	}

	private void stopProgressUpdates() {
		// Passing null removes every pending callback on this handler, which ends the tick chain.
		progressHandler.removeCallbacksAndMessages(null);
		progressRunning = false;
	}

	public PlayerState getState() {
		return state;
	}

	/**
	 * Does nothing unless the player is PREPARED, STARTED or PAUSED. Progress updates stop here
	 * and restart in onSeekComplete once the seek lands.
	 */
	public void seekTo(int msec) {
		if (mediaPlayer != null && isActive()) {
			Thread thread = new Thread(new Runnable() {  
				@Override
				public void run() {
					mediaPlayer.seekTo(msec);
					stopProgressUpdates();
				}
			});
			// Run on the caller's thread, so a release right after or onSeekComplete keeps its
			// order.
			thread.run();
		}
	}

	/**
	 * Returns -1 whenever the player is missing or not prepared, so callers must treat negative
	 * values as unknown.
	 */
	public int getDuration() {
		if (mediaPlayer == null || (state != PlayerState.PAUSED
				&& state != PlayerState.PREPARED && state != PlayerState.STARTED)) {
			return -1;
		} else {
			return mediaPlayer.getDuration();
		}
	}

	/**
	 * Returns 0 when no player exists, when the state is not PAUSED or STARTED, or when the player
	 * throws.
	 */
	public int getCurrentPosition() {
		int res = 0;
		if (mediaPlayer != null
				&& (state == PlayerState.PAUSED || state == PlayerState.STARTED)) {
			try {
				res = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				res = 0;
			}
		}
		return res;
	}

	public boolean isActive() {
		return state == PlayerState.PAUSED || state == PlayerState.PREPARED
				|| state == PlayerState.STARTED;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	/**
	 * Sets the holder used for video display and attaches it to the player.
	 * 
	 * @param h
	 *            SurfaceHolder to set for video display
	 * @return true if a media player exists
	 */
	public boolean setSurfaceHolder(SurfaceHolder h) {
		surfaceHolder = h;
		boolean res = false;
		if (mediaPlayer != null) {
			Log.e("Debug", "changeSurfaceView : != null");
			if (surfaceHolder != null) {
				Log.i("Debug", "surfaceHolder not null");
				mediaPlayer.setDisplay(surfaceHolder);
			} else {
				Log.i("Debug", "surfaceHolder is null");
				// When the display goes away, a non-zero HD preference rebuilds the player without
				// a display so audio continues; otherwise playback pauses.
				if(SessionPrefs.getHd(getApplicationContext()) != 0) {
					prepareMediaPlayer(getCurrentVideo());
 				} else {
					pause();
				}
 			}
			if(surfaceHolder != null) {
				// A holder whose surface is missing or invalid cannot show video, so the track is
				// prepared again from scratch.
				if(surfaceHolder.getSurface() == null || (!surfaceHolder.getSurface().isValid())) {
					Log.i("Debug", "blaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
					prepareMediaPlayer(getCurrentVideo());
				}
			}
 
			res = true;
		} else {
			Log.e("Debug", "changeSurfaceView : == null");
		}
		return res;
	}

	// MediaPlayer.OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("Debug", "-----------------  onCompletion" + "  -------------------");
		// The repeat preference value 1 replays the same index; any other value advances with
		// playNext, which follows shuffle.
		state = PlayerState.STARTED;
		if (!errorOccurred) {
			if (SessionPrefs.getRepeatInt(getApplicationContext()) == 1) {
				playSongAt(songIndex);
			} else {
				playNext();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Values 0 and 100 are not broadcast, so the UI gets only partial buffering progress.
		if (percent > 0 && percent < 100) {
			Intent intent = new Intent("action.media.buffering.updated");
			intent.putExtra("percentUpdate", percent);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Preparing does not start playback. The ready broadcast waits until a video height is
		// known, either here or in onVideoSizeChanged while still PREPARED.
		state = PlayerState.PREPARED;
		Log.e("Debug", "-----------------  onPrepared");
		recordHistory();
		// checks to see if we're getting videoWidth and videoHeight from
		// onVideoSizeChanged
		// before we attempt to start playing.
		if (mediaPlayer.getVideoHeight() > 0) {
			notifyMediaReady();
		}
	}

	/**
	 * Resumes at progressMillis when it is above zero, for example after a reload of the same
	 * track; a new track from playSongAt starts at 0.
	 */
	private void notifyMediaReady() {
		Log.i("Debug", "-----------------  notifyMediaReadyToPlay");
		sendBroadcast(new Intent("action.media.ready"));
		if (progressMillis > 0) {
			mediaPlayer.seekTo(progressMillis);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes the platform call onCompletion next, and errorOccurred, set first,
		// keeps that call from skipping to another track. The lookup threads also call this method
		// directly when no link is found.
		errorOccurred = true;
		state = PlayerState.ERROR;
		stopProgressUpdates();
		Log.e("Debug", "-----------------  onError : " + what + " " + extra);
 		sendBroadcast(new Intent("action.show.error.hint"));
 		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("Debug", "-----------------  onInfo");
		// Buffering start and end become waiting and ready broadcasts, so the UI can show and hide
		// a loading state while playing.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Log.i("Debug", "-----------------  MEDIA_INFO_BUFFERING_START");
			sendBroadcast(new Intent("action.media.waiting.for.loading"));
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			Log.i("Debug", "-----------------  MEDIA_INFO_BUFFERING_END");
			sendBroadcast(new Intent("action.media.ready"));
		}
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		startProgressUpdates();
	}

	private boolean localPlayback = false;
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.e("Debug", "-----------------  onVideoSizeChanged");
		if (state == PlayerState.PREPARED) {
			notifyMediaReady();
		}
	}

	public void setVolume(float value) {
		// Calls during ERROR are skipped, as are calls made before a player exists.
		if (mediaPlayer != null && state != PlayerState.ERROR) {
			mediaPlayer.setVolume(value, value);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		// Unregisters only when registered, since unregistering an unknown receiver throws.
		if (receiverRegistered) {
			unregisterReceiver(actionReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Requires a player in PREPARED, STARTED or PAUSED; it returns false otherwise. The state
	 * becomes STARTED even when the player was already playing.
	 */
	public boolean play() {
		boolean res = false;
		if (mediaPlayer != null && isActive()) {
			if (!mediaPlayer.isPlaying()) {
					Thread thread = new Thread(new Runnable() {
					@Override
						public void run() {
						mediaPlayer.start();
						sendBroadcast(new Intent("action.media.controller.ui.reloaded"));
						if(localPlayback) {
							sendBroadcast(new Intent("action.buffer.100"));
							localPlayback = false;
						}
					}
				});
					// Run on the caller's thread, so a pause, play or release right after keeps its
					// order.
					thread.run();
			}
			state = PlayerState.STARTED;
			startProgressUpdates();
			res = true;
		}
		return res;
	}

	public boolean pause() {
		Log.i("TUAN", "PAUSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSEEEEEEEEEEE");
		stopProgressUpdates();
		boolean res = false;
		// Only a STARTED player can be paused; in any other state the call just stops the progress
		// loop and returns false.
		if (state == PlayerState.STARTED && mediaPlayer != null) {
			// The player is paused on the caller's thread, so a quick play() call already sees
			// PAUSED and a paused player.
			state = PlayerState.PAUSED;

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
					mediaPlayer.pause();
					sendBroadcast(new Intent("action.media.controller.ui.reloaded"));
					}
				});
				thread.run();

			res = true;
		}
		return res;
	}

	/**
	 * Wraps the index at both ends: with 5 videos, index 5 becomes 0 and index -1 becomes 4. With
	 * an empty or null list the index is used unchanged.
	 */
	public void playSongAt(int index) {
		cancelDownload();
		sendBroadcast(new Intent("action.play.at.position"));
		errorOccurred = false;
		setDownloadPercent(0);
		ArrayList<OrangeVideoYoutube> videoList = getVideoList();
		if (videoList != null && videoList.size() > 0) {
			if (index >= videoList.size()) {
				index = 0;
			} else if (index < 0) {
				index = videoList.size() - 1;
			}
		}

		sendBroadcast(new Intent("action.media.waiting.for.loading"));
		Log.i("TUAN", "Position : " + index);
		setPosition(index);
		songIndex = index;
		OrangeVideoYoutube video = getCurrentVideo();
		if (video != null) {
		   	// Both database tasks run on their own threads, so the video's record may not exist
		   	// yet when prepareMediaPlayer looks it up below.
		   	insertSongIfMissing(video);
			updateBookedStatus(video);
		}
		
		stopProgressUpdates();
		// Clearing the saved position makes notifyMediaReady start the new track at 0 instead of
		// the old track's position.
		progressMillis = 0;
		state = PlayerState.IDLE;

		sendBroadcast(new Intent("action.media.video.changed"));
		prepareMediaPlayer(getCurrentVideo());
	}

 	public void playPrevious() {
		if (getVideoList() != null && getVideoList().size() > 0) {
			// Shuffle picks any index, including the current one, so previous and next can replay
			// the same track.
			if (isShuffle) {
				playSongAt(randomBetween(0, getVideoList().size() - 1));
			} else {
				playSongAt(songIndex - 1);
			}
		}
	}

	public void playNext() {
		if (getVideoList() != null && getVideoList().size() > 0) {
			if (isShuffle) {
				playSongAt(randomBetween(0, getVideoList().size() - 1));
			} else {
				playSongAt(songIndex + 1);
			}
		}
	}

	/**
	 * Both ends are inclusive: randomBetween(0, 4) calls nextInt(5) and gives 0 to 4.
	 */
	public int randomBetween(int start, int end) {
		Random rand = new Random();
		return rand.nextInt((end - start) + 1) + start;
	}

	public boolean isNotificationActive() {
		return notificationActive;
	}

	public void setNotificationActive(boolean notificationActive) {
		this.notificationActive = notificationActive;
	}

  	public void stopNotification() {
		if (notificationHelper != null) {
			notificationHelper.cancelNotification();
			setNotificationActive(false);
		}
	}

	public void showNotification() {
		// Shown only after something has set notificationActive; the item is taken from position,
		// not songIndex.
		if (isNotificationActive()) {
			notificationHelper.showMainThumbNotification(getVideoList()
					.get(getPosition()), true);
		}
	}

	public void refreshNotification() {
		if (isNotificationActive()) {
			notificationHelper.showStreamThumbNotification(getVideoList().get(
					getPosition()), true);
		}
	}

	public OrangeVideoYoutube getCurrentVideo() {
		 // Reads songIndex; an empty or null list gives null.
		 if(videoList != null && videoList.size() > 0) {
			 return videoList.get(songIndex);
		 }
		 return null;
	}
 
	/**
	 * Tries the link for the current quality first, then falls back on highQuality: the download
	 * URL when present, else the stream URL. An empty result sends prepareMediaPlayer into a link
	 * lookup.
	 */
	private String resolveStreamUrl(OrangeVideoYoutube video) {
		String streamUrl = "";
		if (video != null) {
			streamUrl = resolveUrlForQuality(quality);
			if (TextUtils.isEmpty(streamUrl)) {
				if (isHighQuality()) {
					if(!TextUtils.isEmpty(video.getDownloadUrl())) {
						streamUrl = video.getDownloadUrl();
					} else {
						streamUrl = video.getStreamUrl();
					}
				} else {
					if(!TextUtils.isEmpty(video.getDownloadUrl())) {
						streamUrl = video.getStreamUrl();
					} else {
						streamUrl = video.getStreamUrl();
					}
				}
			}
		}
		return streamUrl;
	}

	private String resolveUrlForQuality(QualityLevels.Quality quality) { 
		 String link = "";
		  OrangeVideoYoutube video = getCurrentVideo();
		 // Switches on the quality field: High gives the download URL, Medium the stream URL, and
		 // any other level gives an empty string.
		 switch (MyService.this.quality) {
		 case High:
			 link = video.getDownloadUrl();
			 break;
		 case Medium:
			 link = video.getStreamUrl();
			 break;
		 default:
			 break;
		 }  
		 return link;
	}

	public void setQuality(QualityLevels.Quality quality) {
		if (this.quality != quality) {
			this.quality = quality;
			// The player is rebuilt only when the new quality yields a non-empty link; otherwise
			// the quality is stored for the next preparation.
			if (!TextUtils.isEmpty(resolveUrlForQuality(quality))) {
				prepareMediaPlayer(getCurrentVideo());
			}
		}
	}

	/**
	 * Fetches links off the main thread. A download URL containing "signature" is prepared and
	 * cached; anything else gets one more try in parseAndPlayAfterError.
	 */
	private void parseAndPlay(final OrangeVideoYoutube video) {
		sendBroadcast(new Intent("action.media.waiting.for.loading"));
		loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = MediaUtils.loadStreamUrls(getApplicationContext(),	video);
				// A newer prepare interrupted this lookup: the track chosen since stays.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				if (result) {
					// Clearing the field before prepareMediaPlayer keeps that call from
					// interrupting this thread, which it would otherwise treat as a stale lookup.
					if (loadingThread != null && !loadingThread.isInterrupted()) {
 						loadingThread = null;
					}
					if(!TextUtils.isEmpty(video.getDownloadUrl())) {
						if(video.getDownloadUrl().contains("signature")) {
							Log.e("TUAN", "Abc : " +  video.getDownloadUrl());
							Log.e("TUAN", "signature - yes ");
							prepareMediaPlayer(video);
							startDownload(video);
						} else {
							Log.e("TUAN", "signature - noooooooooo ");
							parseAndPlayAfterError(video);
						}
					} else {
						parseAndPlayAfterError(video);
					}
 				} else {
 					Log.e("TUAN", "getVideoStreamingUrls : false");
 					// The error is reported only while this thread is still the current lookup,
 					// while the broadcast is sent in every failure case.
 					if (loadingThread != null && !loadingThread.isInterrupted()) {
						loadingThread = null;
						onError(mediaPlayer, 0, -10);
					}
					
					sendBroadcast(new Intent("action.cant.find.link"));
				}
		}
		});
		loadingThread.start();
	}
	
	/**
	 * Second lookup attempt. Unlike the first, an empty download URL still prepares the video, and
	 * any failure ends the attempts.
	 */
	private void parseAndPlayAfterError(final OrangeVideoYoutube video) {
 		Log.e("TUAN", "parser when errorrrrrrrrrr get from server ");
		loadingThread = new Thread(new Runnable() {
 			@Override
			public void run() {
				boolean result = MediaUtils.loadStreamUrls(getApplicationContext(),	video);
				// A newer prepare interrupted this lookup: the track chosen since stays.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				if (result) {
					if (loadingThread != null && !loadingThread.isInterrupted()) {
 						loadingThread = null;
					}
 					if(!TextUtils.isEmpty(video.getDownloadUrl())) {
						if(video.getDownloadUrl().contains("signature")) {
							prepareMediaPlayer(video);
							startDownload(video);
						} else {
							// A second link without "signature" fails as a failed lookup does.
							onError(mediaPlayer, 0, -10);
							sendBroadcast(new Intent("action.cant.find.link"));
						}
					
					} else {
						prepareMediaPlayer(video);
						startDownload(video);
					}
 				} else {
					if (loadingThread != null && !loadingThread.isInterrupted()) {
						loadingThread = null;
						onError(mediaPlayer, 0, -10);
					}

					sendBroadcast(new Intent("action.cant.find.link"));
				}
			}
		});
		loadingThread.start();
	}


	public boolean isHighQuality() {
		return highQuality;
	}

	public void setHighQuality(boolean highQuality) {
		if (this.highQuality != highQuality) {
			this.highQuality = highQuality;
			// With Low, setQuality finds no link and does not reload, so the reload below always
			// does; with High, setQuality may already have reloaded once.
			if (highQuality) {
				setQuality(QualityLevels.Quality.High);
			} else {
				setQuality(QualityLevels.Quality.Low);
			}
			// The position is taken before the reload, because prepareMediaPlayer releases the
			// player and getCurrentPosition would then return 0.
			int current = getCurrentPosition();
			prepareMediaPlayer(getCurrentVideo());
			seekTo(current);
		}
	}

	public void stopService() {
		// Setting the flag before stopSelf makes any tick still queued end the service as well,
		// instead of restarting the broadcasts.
		stopRequested = true;
		releasePlayer();
		stopSelf();
	}

	/**
	 * Index into videoList for getCurrentVideo, playNext and playPrevious; playSongAt keeps it
	 * equal to position.
	 */
	private int songIndex = 0; 
	private boolean isRepeat = false;
	private boolean isShuffle = false;
	private boolean notificationActive;
	 

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isShuffle() {
		return isShuffle;
	}

	public void setShuffle(boolean isShuffle) {
		this.isShuffle = isShuffle;
	}

	/**
	 * Runs on each onPrepared. A video with no record is saved first so that the history entry has
	 * a row to point at, and the UI is told to reload history either way.
	 */
	private void recordHistory() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FavoriteManager dbManager = new FavoriteManager(
						MyService.this.getApplicationContext());
				OrangeVideoYoutube video = getCurrentVideo();
				if (video != null) {
					OrangeVideoYoutube fetch = dbManager.getVideoById(video.getVideoId());
					if (fetch == null) {
					 	
						Log.i("Debug","Insert song to database before update history");
						dbManager.saveVideo(video);
						dbManager.addToHistory(video);
						sendBroadcast(new Intent("action.reload.history"));
					} else {
						dbManager.addToHistory(fetch);
						sendBroadcast(new Intent("action.reload.history"));
					}
				}
			}  
		});
		thread.start();

	}
	
	private void insertSongIfMissing(final OrangeVideoYoutube video) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FavoriteManager dbManager = new FavoriteManager(
						MyService.this.getApplicationContext());
				OrangeVideoYoutube song = dbManager.getVideoById(video.getVideoId());
				if (song == null) {
					dbManager.saveVideo(video);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Likes of 0 or a missing record send booked-off, positive likes send booked-on, and negative
	 * values send nothing.
	 */
	private void updateBookedStatus(final OrangeVideoYoutube video) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("Debug","-----------------  " + video.getTitle());
				FavoriteManager dbManager = new FavoriteManager(
						MyService.this.getApplicationContext());
				OrangeVideoYoutube song = dbManager.getVideoById(video.getVideoId());
				if (song != null) {
					if(song.getLikes() == 0) {
						sendBroadcast(new Intent("action.booked.video.off"));
					}
					
					else if(song.getLikes() > 0) {
						sendBroadcast(new Intent("action.booked.video.on"));
					}
				} else {
					sendBroadcast(new Intent("action.booked.video.off"));
				}
			}
		});
		thread.start();
	}

	public void updateDownloadStatus(final OrangeVideoYoutube video, final Context context) {
		Thread thread = new Thread(new Runnable() {
 			@Override
			public void run() {
 				if(video != null) {
					FavoriteManager dbManager = new FavoriteManager(context);
					// Stores 1 as the marker that the local file is complete, matching the check
					// in prepareMediaPlayer.
					dbManager.updateDownload(video, 1);
 					Log.i("Debug", "----------------- updateDownload() : " + video.getTitle());
				}
 			}
 		});
		thread.start();
	}

 	private void startDownload(OrangeVideoYoutube video) {
		// Caching starts only with an active network and the download preference set to 1;
		// otherwise the video just streams.
		if(isNetworkConnected(getApplicationContext()) && SessionPrefs.getDownload(getApplicationContext()) == 1) {
			Log.e("Debug", "-----------------  START DOWNLOAD : " + video.getTitle());
			downloadManager = VideoDownloader.getInstance(getApplicationContext());
			downloadManager.startDownload(video);
		}
	 }
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing manager or network list
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
 
		boolean result = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo[] allNetworkInfo = conManager.getAllNetworkInfo();
			if (allNetworkInfo != null) {
				for (int i = 0; i < allNetworkInfo.length; i++) {
					NetworkInfo.State networkState = allNetworkInfo[i]
							.getState();
					if (networkState == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Stops the shared downloader by clearing its running flag.
	 */
	private void cancelDownload() {
		Log.e("Debug", "-----------------  CANCEL DOWNLOAD");
		downloadManager = VideoDownloader.getInstance(getApplicationContext());
		downloadManager.setRunning(false);
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(int downloadPercent) {
		this.downloadPercent = downloadPercent;
	}


 	/**
 	 * Message 1 shows the broken-link toast and message 2 the no-network toast; every message is
 	 * reported as handled.
 	 */
 	private Handler messageHandler = new Handler(new Handler.Callback() {
 		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1) {
    			Toast.makeText(getApplicationContext(), "The video link is broken", Toast.LENGTH_SHORT).show(); 
 			} else if(msg.what == 2) {
				Toast.makeText(getApplicationContext(), "No Network", Toast.LENGTH_SHORT).show();

			}
			return true;
		}
	});

}
