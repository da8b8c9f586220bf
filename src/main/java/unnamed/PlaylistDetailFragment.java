/*
 * Shows the videos of one playlist in a ListView. The list uses a list adapter or a grid adapter,
 * chosen by the host activity's isListView flag. initViews sets up helpers, starts loadVideos on a
 * background thread and registers a receiver that refreshes or swaps the adapters; onDestroy
 * unregisters it. Stopping a scroll at the end calls loadMoreVideos, which fetches the next page
 * and appends it to the active adapter. The loaded and loadingMore flags gate these requests. A
 * click hands a video list and a start index to the player chosen by the enable-player pref.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistDetailFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemActionListener {

	private VideoAdapter2 listAdapter;
	private FavoriteManager favoriteManager;
	private SmallVideoAdapter gridAdapter;
	private PlaylistManager playlistManager;
	private InputMethodManager inputMethodManager;
	private View footerView;
	private View emptyView;
	private ListView listView;
	private ArrayList<OrangeVideoYoutube> videos;
	private YouTubeHelper2 videoLoader;
	private ProgressBar progressBar;
	private VideoStream playlist;
	private String playlistTitle;

	/**
	 * Set once the first page is shown; until then onScrollStateChanged never calls
	 * loadMoreVideos.
	 */
	private boolean loaded = false;
	private boolean atListEnd = false;
	/**
	 * True while a next-page fetch runs, so a second one cannot start.
	 */
	private boolean loadingMore = false;

	/**
	 * The system recreates the fragment with the no-arg constructor; initViews then reads playlist
	 * from the arguments that the VideoStream constructor set.
	 */
	public PlaylistDetailFragment() {
	}

	public PlaylistDetailFragment(VideoStream playlist) {
		this.playlist = playlist;
		this.playlistTitle = playlist.getUrl();
		Bundle args = new Bundle();
		args.putSerializable("playlist", playlist);
		setArguments(args);
	}

	@Override
	protected void initViews(View root) {
		playlist = (VideoStream) getArguments().getSerializable("playlist");
		videoLoader = new YouTubeHelper2(activity);
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		playlistManager = new PlaylistManager(activity);
		favoriteManager = new FavoriteManager(activity);
		emptyView = root.findViewById(R.id.layoutNoData);

		progressBar = (ProgressBar) root.findViewById(R.id.playlist_progressbar);
		listView = (ListView) root.findViewById(R.id.listViewVideo);

		listAdapter = new VideoAdapter2(activity);
		gridAdapter = new SmallVideoAdapter(activity);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		loadVideos();

		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		filter.addAction("action.reload.playlist");

		// RECEIVER_NOT_EXPORTED exists from API 33, so older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in initViews; unregisterReceiver throws if the receiver
		// is not registered.
		activity.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// NOTIFY_ALL_VIDEO and the reload action redraw both adapters in place. CHANGE_VIEW
			// instead re-attaches the adapter that matches the current list or grid mode.
			if (action
					.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
			} else if (action
					.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
				updateAdapter();
			} else if ("action.reload.playlist".equals(action)) {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	private void loadVideos() {

		hideKeyboard();

		// TextUtils.isEmpty also covers null. With no title nothing loads, loaded stays false and
		// no adapter is attached.
		if (!TextUtils.isEmpty(playlist.getTitle())) {

			progressBar.setVisibility(View.VISIBLE);

			// The fetch runs off the UI thread, and every view and adapter change is posted back
			// through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					videos = videoLoader.getVideosByPlaylist(playlist
							.getTitle());
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							listAdapter.setVideos(videos);
							gridAdapter.setVideos(videos);
							loaded = true;
							if (videos != null && videos.size() > 0) {
								emptyView.setVisibility(View.GONE);
								// Twenty matches the threshold in loadMoreVideos: 20 or more
								// videos add the footer row, fewer add none.
								if (videos.size() >= 20) {
									footerView = LayoutInflater
											.from(activity)
											.inflate(
													R.layout.layout_footer,
													null);
									listView.addFooterView(footerView);
								}
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							updateAdapter();
						}
					});
				}
			}).start();
		}
	}

	private void updateAdapter() {
		if (isListMode()) {
			listView.setAdapter(listAdapter);
		} else {
			listView.setAdapter(gridAdapter);
		}
	}

	/**
	 * The list flag is read from the host activity chosen by the player pref. Any value other than
	 * 0 means MainStreamOrangeActivity.
	 */
	private boolean isListMode() {
		boolean listMode;
		if(SessionPrefs.getEnablePlayer(activity) == 0) {
			listMode = ((OrangeMainActivity)activity).isListView;
		} else {
			listMode = ((MainStreamOrangeActivity)activity).isListView;
		}
		return listMode;
	}
	
	private void loadMoreVideos() {

		Log.i("PlaylistDetail", "loadMoreResults()");
		// check can load or not
		loadingMore = true;
		// When the helper reports fewer than 20 results, no further page is requested. For
		// example, 12 results removes the footer and stops, while 20 or more starts a background
		// fetch.
		if (20L > videoLoader.getResultCount()) {
			Log.i("PlaylistDetail", "---------------------------------");
			Log.i("PlaylistDetail", "NUMBER_OF_VIDEOS_RETURNED : "
					+ 20L);
			Log.i("PlaylistDetail",
					"getLoadedVideos()         : "
							+ videoLoader.getResultCount());
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
			loadingMore = false;
		} else {
			hideKeyboard();
			Log.e("PlaylistDetail", "---------------------------------");
			Log.e("PlaylistDetail", "NUMBER_OF_VIDEOS_RETURNED : "
					+ 20L);
			Log.e("PlaylistDetail",
					"getLoadedVideos()         : "
							+ videoLoader.getResultCount());
			Log.i("PlaylistDetail", "hahahahahahaha");
			new Thread(new Runnable() {
				List<OrangeVideoYoutube> moreVideos = null;

				@Override
				public void run() {
					moreVideos = videoLoader.nextPlaylistItemsPage();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// This is cleared before the result is checked, so the next idle
							// scroll at the end can request a page whether or not this one was
							// empty.
							loadingMore = false;
							if (moreVideos != null && moreVideos.size() > 0) {
								if (isListMode()) {
									listAdapter.addVideos(moreVideos);
								} else {
									gridAdapter.addVideos(moreVideos);
								}
							} else {
								if (footerView != null) {
									listView.removeFooterView(footerView);
								}
							}
						}
					});
				}
			}).start();

		}

	}

	private void hideKeyboard() {
		try {
			if (inputMethodManager.isActive()) {
				// getCurrentFocus can return null when nothing has focus; the catch absorbs that
				// so hiding the keyboard never stops loading.
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist_detail;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible index of 10 plus 8 visible rows equals a total of 18, so
		// the last row is on screen. The total includes the footer row.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			atListEnd = true;
		} else {
			atListEnd = false;
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
	 *      int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four must hold: the first page is in, no fetch is running, scrolling has stopped,
		// and the last row is visible.
		if (loaded && !loadingMore && scrollState == SCROLL_STATE_IDLE && atListEnd) {
			loadMoreVideos();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {

		ArrayList<OrangeVideoYoutube> videosPlay = new ArrayList<OrangeVideoYoutube>();
		int count = videos.size();
		int pos = position;
		if (position >= count) return; // the loading row
		// long lists: hand the player a window of about 50 videos around the click
		if (count > 150) {
			// Both branches set pos to 0 because the window starts at the clicked video. Near the
			// end the window runs backwards: with 200 videos and a click at 180 it holds videos
			// 180 down to 130, which is 51 entries. Otherwise it runs forward, so a click at 10
			// gives videos 10 to 60. Since count is at least 151, pos - 50 and pos + 50 stay
			// inside the list.
			if (pos >= (count - 50)) {
				for (int i = pos; i >= pos - 50; i--) {
					videosPlay.add(videos.get(i));
				}
				pos = 0;

			} else if (pos <= count - 50) {
				for (int i = pos; i <= pos + 50; i++) {
					videosPlay.add(videos.get(i));
				}
				pos = 0;

			}

		} else {
			// With up to 150 videos the whole list is passed, and pos stays the clicked index.
			videosPlay = videos;
		}

		// With pref 0 the list is broadcast to the in-app player and the main activity enters
		// player mode. Any other value starts StreamOrangeActivity with the list and index as
		// extras.
		if (SessionPrefs.getEnablePlayer(activity) == 0) {
		
			Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
			intent.putParcelableArrayListExtra("list", videosPlay);
			intent.putExtra("pos", pos);
			activity.sendBroadcast(intent);
			((OrangeMainActivity)activity).enterPlayerMode();
		
		} else {
			
			Intent intent = new Intent(activity, StreamOrangeActivity.class);
			intent.putParcelableArrayListExtra("key_list_Song", videosPlay);
			intent.putExtra("key_position", pos);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		
		}
		
	}

}
