/*
 * Hosts a YouTube player above a tab pager of detail pages and keeps a play queue (videos plus
 * currentIndex) that decides what the player loads. initViews starts player setup, binds the
 * layout, builds the four detail pages and registers a broadcast receiver, and
 * onInitializationSuccess later hands over the player. A SET_LIST broadcast, which onItemClick
 * here also sends, replaces the queue and loads the chosen entry. playNext, playPrevious and
 * onVideoEnded move currentIndex with wrap-around, shuffle or repeat. Each video start refreshes
 * the detail pages and records the video in local history on a background thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.widget.PagerSlidingTabStrip;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerFragment2 extends BaseFragment implements 
		AdapterView.OnItemClickListener, 
		YouTubePlayer.OnInitializedListener, 
		YouTubePlayer.PlaybackEventListener, 
		YouTubePlayer.PlayerStateChangeListener,
		YouTubePlayer.PlaylistEventListener{

	/**
	 * These views are null until bindViews runs, so every access to them first checks layoutReady.
	 */
	private View parentLayout, bottomLayout;
	/**
	 * Pages in tab order: info, related, description, playing. Each is also kept in its own field
	 * so updateDetailFragments can push the current video to it.
	 */
	private List<BaseFragment> pages;
	private VideoInfoFragment infoFragment;
	private RelatedVideosFragment relatedFragment;
	private DescriptionFragment descriptionFragment;
	private PlayingFragment playingFragment;

	private ViewPager viewPager;
	private VideoDetailPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * Both flags hold the last setFullscreen arguments; handleBackPressed reads fullscreen and
	 * passes landscape back unchanged.
	 */
	private boolean fullscreen;
	private boolean landscape;
	private YouTubePlayerSupportFragment youtubeFragment;
	/**
	 * Null until onInitializationSuccess; the methods that move through the queue check it before
	 * loading anything.
	 */
	public YouTubePlayer player;
	/**
	 * The play queue, replaced wholesale by the SET_LIST receiver; currentIndex points into it and
	 * is kept in 0..size-1 by the receiver's bounds check and the wrap-around in the navigation
	 * methods.
	 */
	private ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
	private int currentIndex;
	private Random random = new Random();

	/**
	 * In onVideoEnded, repeat takes precedence over shuffle. Shuffle alone picks a random entry in
	 * onVideoEnded, playNext and playPrevious.
	 */
	private boolean repeat;
	private boolean shuffle;
	private FavoriteManager favoriteManager;
	private PlaylistManager playlistManager;

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	/**
	 * Snapshot taken when the add-to-playlist dialog opens; the item handler indexes it by the
	 * tapped row, so it must stay aligned with the dialog's title array.
	 */
	ArrayList<Playlist2> playlists;
	private InputMethodManager inputMethodManager;
	/**
	 * Set by bindViews; lets setFullscreen run before initViews without touching unbound views.
	 */
	private boolean layoutReady = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_player;
	}
	
	/**
	 * Gives the fragment's root view fresh LinearLayout params, replacing any weight or margins it
	 * had. A null fragment is skipped, but a non-null fragment must already have a view.
	 */
	private void setFragmentSize(Fragment fragment, int w, int h) {
		if (fragment != null) {
			View view = fragment.getView();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
					h);
			view.setLayoutParams(params);
			view.requestLayout();
		}
	}

	/**
	 * Three layouts. Fullscreen with landscape shows the bottom pages under a wrap-content player
	 * that is not in its own fullscreen mode. Fullscreen without landscape hides them and lets the
	 * player fill the parent in its fullscreen mode. Not fullscreen hides the bottom and uses the
	 * minimal player style. The flags are stored first so handleBackPressed sees them even if the
	 * layout or the player is not ready yet.
	 */
	public void setFullscreen(boolean fullscreen, boolean landscape) {
		this.fullscreen = fullscreen;
		this.landscape = landscape;
		if (this.fullscreen) {
			if (landscape) {
				if (layoutReady) {
					showBottom();
					parentLayout.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				}
				setFragmentSize(youtubeFragment, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				if (player != null) {
					player.setFullscreen(false);
					player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
				}
			} else {
				if (layoutReady) {
					hideBottom();
					parentLayout.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				}
				setFragmentSize(youtubeFragment, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				if (player != null) {
					player.setFullscreen(true);
					player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
				}
			}
		} else {
			if (layoutReady) {
				parentLayout.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				hideBottom();
			}
			setFragmentSize(youtubeFragment, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			if (player != null) {
				player.setFullscreen(false);
				player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			}
		}
	}

	private void hideBottom() {
		if (layoutReady) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void showBottom() {
		if (layoutReady) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews(View v) {
		
		playlistManager = new PlaylistManager(activity);
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		youtubeFragment = (YouTubePlayerSupportFragment) (getChildFragmentManager().findFragmentById(R.id.youtube_fragment));
		// Setup is asynchronous; the player arrives later in onInitializationSuccess and stays
		// null until then.
		youtubeFragment.initialize(SessionPrefs.getRandomApiKey(activity), this);
		favoriteManager = new FavoriteManager(getActivity());
		// bindViews sets layoutReady, which enables the layout branches of setFullscreen.
		bindViews(v);
		initPages(v);
		registerReceivers();
	}

	/**
	 * All four pages are created up front, and the offscreen limit equals the page count so none
	 * is torn down while updateDetailFragments may call into it.
	 */
	private void initPages(View v) {
		infoFragment = new VideoInfoFragment();
		relatedFragment = new RelatedVideosFragment();
		descriptionFragment = new DescriptionFragment();
		playingFragment = new PlayingFragment();
		
		pages = new ArrayList<BaseFragment>();
		pages.add(infoFragment);
		pages.add(relatedFragment);
		pages.add(descriptionFragment);
		pages.add(playingFragment);
		
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(pages.size());
		pagerAdapter = new VideoDetailPagerAdapter(getActivity().getSupportFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip)v.findViewById(R.id.indicator);
		tabStrip.setViewPager(viewPager);
		// Page changes trigger no action here.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	
    /**
     * Subscribes to many actions, but updateReceiver only acts on SET_LIST. The receiver is
     * unregistered in onDestroy.
     */
    private void registerReceivers() {
        final IntentFilter playReceiverIntentFilter = new IntentFilter();
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.UPDATE_VIDEO_DETAIL");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.BOOK_MARK");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.SET_CURRENT_PLAYLIST");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.SERVICE_IS_CONNECTED");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.VOLUME_UP");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.VOLUME_DOWN");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.UPDATE_DOWNLOAD_STATUS");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.UPDATE_TITLE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.UPDATE_SELECTED");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.SEEKBAR");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.UPDATE_BUFFER");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_LOADING");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_LOADING_MORE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_START");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_PLAY");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_PAUSE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.STATUS_STOP");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.NOTIFICATION_CLOSE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.SHOW_MESSAGE");
        playReceiverIntentFilter.addAction("com.hteck.playermusic.action.SET_LIST");
        
        getActivity().registerReceiver(updateReceiver, playReceiverIntentFilter);
    }
	
	/**
	 * layoutReady is set before hideBottom so the bottom pages start hidden rather than being
	 * skipped.
	 */
	private void bindViews(View v) {
		parentLayout = v.findViewById(R.id.layoutParent);
		bottomLayout = v.findViewById(R.id.layoutBottom);
		layoutReady = true;
		hideBottom();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Releases the player if one was handed over and unregisters the receiver added in initViews,
	 * so initViews must have run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			Log.e("onDestroy()", "===========>: player.release()");
		}
		activity.unregisterReceiver(updateReceiver);
	}

	/**
	 * When fullscreen, leaves fullscreen with the same landscape flag, has the activity restore
	 * its main view and returns false; otherwise returns true without changing anything.
	 */
	public boolean handleBackPressed() {
		if (fullscreen) {
			setFullscreen(false, landscape);
			((MainStreamOrangeActivity) activity).restoreMainView();
			return false;
		}
		return true;
	}

	/**
	 * Broadcasts the whole current queue with the tapped position as SET_LIST. This fragment's own
	 * receiver takes it and loads the player at that position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
		intent.putParcelableArrayListExtra("list", videos);
		intent.putExtra("pos", position);
		activity.sendBroadcast(intent);
	}

	/**
	 * Failure is ignored, so player stays null and the queue methods do nothing.
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {
	}

	/**
	 * If SET_LIST arrived before the player, the stored currentIndex is loaded here. The listeners
	 * are attached after any load.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

		player = youTubePlayer;
		player.setFullscreenControlFlags(8);
		// A restored player goes on with its own video.
		if (!wasRestored && videos != null && videos.size() > 0) {
			player.loadVideo(videos.get(currentIndex).getVideoId());
		}
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
		player.setPlayerStateChangeListener(this);
		player.setPlaylistEventListener(this);
		player.setPlaybackEventListener(this);

	}

	@Override
	public void onAdStarted() {
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason errorReason) {
		Log.e("onError()", "===========>: " + errorReason);
	}

	@Override
	public void onLoaded(String arg0) {
		Log.e("onLoaded()", "===========>: onLoaded");
	}

	@Override
	public void onLoading() {
		Log.e("onLoaded()", "===========>: onLoading");
	}

	/**
	 * Repeat reloads the same index. Otherwise it advances like playNext: with 3 videos and
	 * currentIndex 2, non-shuffle wraps to 0, and shuffle may pick the same video again.
	 */
	@Override
	public void onVideoEnded() {
		Log.e("onLoaded()", "===========>: onVideoEnded");
		if (isRepeat() && player != null) {
			player.loadVideo(videos.get(currentIndex).getVideoId());
		} else if (player != null) {
			if (isShuffle()) {
				currentIndex = random.nextInt(videos.size());
			} else if (currentIndex < videos.size() - 1) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
			player.loadVideo(videos.get(currentIndex).getVideoId());
		}
	}

	/**
	 * Every start, including repeats and restored videos, pushes the current entry to the detail
	 * pages and records history.
	 */
	@Override
	public void onVideoStarted() {
		Log.e("onLoaded()", "===========>: onVideoStarted");
		updateDetailFragments();
		updateHistory();
	}

	@Override
	public void onBuffering(boolean b) {
	}

	@Override
	public void onPaused() {
		Log.e("onLoaded()", "===========>: onPaused");
	}

	@Override
	public void onPlaying() {
		Log.e("onLoaded()", "===========>: onPlaying");
	}

	@Override
	public void onSeekTo(int arg0) {
	}

	@Override
	public void onStopped() {
		Log.e("onLoaded()", "===========>: onStopped");
	}

	@Override
	public void onNext() {
		Log.e("onLoaded()", "===========>: onNext");
	}

	@Override
	public void onPlaylistEnded() {
		Log.e("onLoaded()", "===========>: onPlaylistEnded");
	}

	@Override
	public void onPrevious() {
		Log.e("onLoaded()", "===========>: onPrevious");
	}

	/**
	 * Does nothing without a player or with an empty queue. Wraps from last to first; shuffle uses
	 * nextInt(size), which can return the current index.
	 */
	public void playNext() {
		if (player != null && videos.size() > 0) {
			if (isShuffle()) {
				currentIndex = random.nextInt(videos.size());
			} else if (currentIndex < videos.size() - 1) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
			player.loadVideo(videos.get(currentIndex).getVideoId());
		}
	}

	/**
	 * Mirror of playNext going backwards: at index 0 it wraps to size-1, e.g. with 5 videos it
	 * goes to 4.
	 */
	public void playPrevious() {
		if (player != null && videos.size() > 0) {
			if (isShuffle()) {
				currentIndex = random.nextInt(videos.size());
			} else if (currentIndex > 0) {
				currentIndex--;
			} else {
				currentIndex = videos.size() - 1;
			}
			player.loadVideo(videos.get(currentIndex).getVideoId());
		}
	}

	/**
	 * Builds a watch URL from the current entry's id; needs a non-empty queue.
	 */
	public void shareVideo() {
		String videoUrl = "https://www.youtube.com/watch?v=" + videos.get(currentIndex).getVideoId();
		ShareUtils.shareLink(activity, videoUrl);
	}

	/**
	 * Saves the current entry as a favorite, then broadcasts a bookmark notice and a local
	 * playlist refresh.
	 */
	public void bookmarkCurrent() {
		favoriteManager.addToFavorites(videos.get(currentIndex));
		activity.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
		activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
	}

	/**
	 * Broadcasts the current entry as a parcelable extra for another component to handle.
	 */
	public void sendToAccount() {
		Intent i = new Intent("wotube.intent.add.video.account");
		i.putExtra("videoObject", videos.get(currentIndex));
		activity.sendBroadcast(i);
	}

	/**
	 * Lists saved playlists by title. Tapping one adds the current video through
	 * addVideoToPlaylistOnce, and New Playlist opens a name prompt for the same video. Any dialog
	 * still showing is dismissed first, because the dialog field holds only one at a time.
	 */
	public void showAddToPlaylistDialog() {
		playlists = playlistManager.getPlaylists();

		String[] items = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++) {
			items[i] = playlists.get(i).getTitle();
		}

		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Add to playlist");
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);

		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Playlist2 playlist = playlists.get(which);
				if (playlist != null) {
					favoriteManager.addVideoToPlaylistOnce(videos.get(currentIndex), playlist);
				}
			}
		});

		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showNewPlaylistDialog(videos.get(currentIndex));
			}
		});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Forces the soft keyboard open for the name field. On Ok, a trimmed name that is non-empty
	 * and not already used is inserted, the returned id is set on the object, the video is added
	 * and a refresh is broadcast. An empty or taken name only shows a toast.
	 */
	private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Enter new playlist name");

		final EditText nameInput = new EditText(activity);
		dialogBuilder.setView(nameInput);
		nameInput.requestFocus();
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameInput.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					Playlist2 existPl = playlistManager.getPlaylistByName(name);
					if (existPl == null) {
						Playlist2 playlist = new Playlist2();
						playlist.setTitle(name);
						long playlistId = playlistManager.insertPlaylist(playlist);
						playlist.setId(playlistId);
						favoriteManager.addVideoToPlaylistOnce(video, playlist);
						activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					} else {
						Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Pushes the current entry to each detail page, and the whole queue with its index to the
	 * playing page; needs a non-empty queue.
	 */
	private void updateDetailFragments() {
		infoFragment.setVideo(videos.get(currentIndex));
		relatedFragment.setVideo(videos.get(currentIndex));
		descriptionFragment.setVideoId(videos.get(currentIndex).getVideoId());
		playingFragment.updateList(videos, currentIndex);
	}

	/**
	 * Does the lookup and writes off the main thread. An unknown video is saved and added to
	 * history. A known one first copies its stored fields into the queue entry, then goes to
	 * history only when its stored dislikes value is 0.
	 */
	private void updateHistory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (videos != null && videos.size() > 0) {
					OrangeVideoYoutube video = favoriteManager.getVideoById(videos.get(currentIndex).getVideoId());
					if (video == null) {
						favoriteManager.saveVideo(videos.get(currentIndex));
						favoriteManager.addToHistory(videos.get(currentIndex));
						activity.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
						activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					} else {
						videos.get(currentIndex).copyFrom(video);
						if (video.getDislikes() == 0) {
							favoriteManager.addToHistory(videos.get(currentIndex));
							activity.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
							activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
						}
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Only SET_LIST is handled. A null list or a position outside 0..size-1 is ignored and the
	 * queue is left as it was; e.g. pos 3 with a 3-item list is dropped. Otherwise the received
	 * list becomes the queue and plays at once if the player exists; without a player, the index
	 * waits for onInitializationSuccess.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.hteck.playermusic.action.BOOK_MARK")) {

			} else if (action.equals("com.hteck.playermusic.action.SET_LIST")) {
				ArrayList<OrangeVideoYoutube> list = intent.getParcelableArrayListExtra("list");
				int pos = intent.getIntExtra("pos", 0);
				if (list == null || pos < 0 || pos >= list.size()) {
					return;
				}
				videos.clear();
				videos = list;
				currentIndex = pos;
				if (player != null) {
					player.loadVideo(videos.get(currentIndex).getVideoId());
				}
			}
		}

	};

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}
}
