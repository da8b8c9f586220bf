/*
 * Shows the videos of one playlist, passed as a VideoInfo in the fragment arguments, in a ListView
 * that uses a list or a grid adapter according to the host activity's isListView flag. initViews
 * sets up helpers and views, starts loadPlaylist and registers a receiver for refresh and
 * view-change broadcasts, which onDestroy unregisters. loadPlaylist fetches the first page off the
 * UI thread, fills both adapters, adds a footer row when the page looks full and then attaches an
 * adapter. Stopping a scroll at the end calls loadMoreVideos, which fetches the next page through
 * the same YouTubeHelper2, with the loaded flag holding back a second fetch while one is running.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistDetailFragment3 extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ItemActionListener {

	private VideoAdapter2 listAdapter;

	private StreamViralVideoAdapter gridAdapter;

	/**
	 * Holds the first page returned by the loader; later pages go to an adapter through addVideos
	 * rather than into this field.
	 */
	private ArrayList<OrangeVideoYoutube> videos;

	private YouTubeHelper2 playlistLoader;

	private ListView listView;

	private InputMethodManager inputMethodManager;

	private ProgressBar progressBar;

	private View footerView;

	/**
	 * Set by onScroll when the last row, footer included, is on screen.
	 */
	private boolean atEnd = false;

	/**
	 * False before the first page arrives and while a further page is fetched;
	 * onScrollStateChanged only loads more while it is true.
	 */
	private boolean loaded = false;

	private VideoInfo playlist;
	private String playlistId;
	private PlaylistManager playlistManager;
	private FavoriteManager dataSource;
	private View emptyView;

	/**
	 * Khoi tao
	 * 
	 * @param playlist
	 */
	public PlaylistDetailFragment3(VideoInfo playlist) {
		this.playlist = playlist;
		this.playlistId = playlist.getId();
		Bundle args = new Bundle();
		// Storing the playlist in the arguments lets a fragment recreated with the no-argument
		// constructor find it again in initViews.
		args.putSerializable("playlist", playlist);
		setArguments(args);
	}
	/**
	 * The system recreates the fragment with this one; initViews then reads playlist from the
	 * arguments.
	 */
	public PlaylistDetailFragment3(){}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist_detail;
	}

	@Override
	protected void initViews(View view) {
		// Read from the arguments on every setup, so both constructors lead to the same playlist
		// field; this requires the arguments set by the one-argument constructor.
		playlist = (VideoInfo) getArguments().getSerializable("playlist");
		playlistLoader = new YouTubeHelper2(activity);
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistManager = new PlaylistManager(activity);
		dataSource = new FavoriteManager(activity);
		emptyView = view.findViewById(R.id.layoutNoData);
		progressBar = (ProgressBar) view.findViewById(R.id.playlist_progressbar);
		listView = (ListView) view.findViewById(R.id.listViewVideo);
		listAdapter = new VideoAdapter2(activity);
		gridAdapter = new StreamViralVideoAdapter(activity);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		loadPlaylist();
		// The adapter is not attached here; loadPlaylist attaches it only once the first page has
		// arrived.
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		filter.addAction("action.reload.playlist");
		activity.registerReceiver(updateReceiver, filter);
	}

	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(updateReceiver);
		((MainStreamOrangeActivity) getActivity()).showMenuItems(new Integer[] { R.id.actionSearch });
	}

	/***
	 * Lay danh sach cac video tu playlist
	 */
	private void loadPlaylist() {
		hideKeyboard();
		// With an empty id nothing is fetched and no adapter is attached.
		if(!TextUtils.isEmpty(playlist.getId())){
			progressBar.setVisibility(View.VISIBLE);
			// Load các video từ playlist
			(new Thread(new Runnable() {
				public void run() {

					videos = playlistLoader.getVideosByPlaylist(playlist.getThumbnail());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.GONE);
							listAdapter.setVideos(videos);
							gridAdapter.setVideos(videos);
							// Set before the empty check, so scrolling may ask for more even after
							// a short page; loadMoreVideos then decides from the loader's result
							// count.
							loaded = true;
							if (videos != null && videos.size() > 0) {
								emptyView.setVisibility(View.GONE);
								// A first page of 20 or more may be followed by another, so the
								// footer is added as a loading row; a page of 12 gets no footer.
								if (videos.size() >= 20L) {
									footerView = LayoutInflater.from(activity).inflate(R.layout.layout_footer, null);
									listView.addFooterView(footerView);
								}
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							// Attached after any footer has been added.
							updateAdapter();
						}
					});
				}
			})).start();
		}
	}

	private void updateAdapter() {
		if (isListMode()) {
			listView.setAdapter(listAdapter);
		} else {
			listView.setAdapter(gridAdapter);
		}
	}

	private boolean isListMode() {
		return ((MainStreamOrangeActivity) activity).isListView;
	}

	private void loadMoreVideos() {
		// A getResultCount() below 20, for example 8, is taken to mean there is no further page:
		// the footer is removed and no fetch starts.
		if (20L > playlistLoader.getResultCount()) {
			Log.i("DEV_LOG", "---------------------------------");
			Log.i("DEV_LOG", "NUMBER_OF_VIDEOS_RETURNED : " + 20L);
			Log.i("DEV_LOG", "getLoadedVideos()         : " + playlistLoader.getResultCount());
			// Remove loading view if all videos loaded
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
		} else {
			hideKeyboard();

			Log.e("DEV_LOG", "---------------------------------");
			Log.e("DEV_LOG", "NUMBER_OF_VIDEOS_RETURNED : " + 20L);
			Log.e("DEV_LOG", "getLoadedVideos()         : " + playlistLoader.getResultCount());
			// Cleared before the thread starts, so further idle-at-end scroll events cannot start
			// a second fetch until this one returns.
			loaded = false;
			(new Thread(new Runnable() {

				// A field of the Runnable, so the inner UI-thread runnable can read the page the
				// worker fetched.
				List<OrangeVideoYoutube> moreVideos = null;

				public void run() {
					moreVideos = playlistLoader.nextPlaylistItemsPage();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							loaded = true;
							// Update list adapter
							if (moreVideos != null && moreVideos.size() > 0) {
								if (isListMode()) {
									listAdapter.addVideos(moreVideos);
								} else {
									gridAdapter.addVideos(moreVideos);
								}
							} else {
								// A null or empty page ends paging by removing the footer; loaded
								// is already true again, so a later scroll still reaches
								// loadMoreVideos and its count check.
								if (footerView != null) {
									listView.removeFooterView(footerView);
								}
							}
						}
					});
				}
			})).start();
		}
	}

	private void hideKeyboard() {
		try {
			// Any failure, such as getCurrentFocus() returning null when no view has focus, is
			// caught and leaves the keyboard as it is.
			if (inputMethodManager.isActive())
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 15, 5 visible and 20 in total gives 15 + 5 = 20, so the last row,
		// possibly the footer, is showing.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atEnd = true;
		} else {
			atEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More videos load only when scrolling stops at the end and after the first page, or the
		// page asked for last, has loaded.
		if (loaded && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atEnd) {
			loadMoreVideos();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<OrangeVideoYoutube> mList = null;
		int listSize = videos.size();
		if (position >= listSize) return; // the loading row
		// Same windowing as the other lists: above 150 items a 51-item slice is taken, backwards
		// near the end and forwards elsewhere, and position becomes 0.
		if (listSize > 150) {
			if (position >= listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				for (int i = position; i >= position - 50; i--) {
					mList.add(videos.get(i));
				}
				position = 0;
			} else if (position < listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				for (int i = position; i <= position + 50; i++) {
					mList.add(videos.get(i));
				}
				position = 0;
			}
		} else {
			mList = videos;
		}

		Intent intent = new Intent(activity, StreamOrangeActivity.class);
		intent.putParcelableArrayListExtra("key_list_Song", (ArrayList<OrangeVideoYoutube>) mList);
		intent.putExtra("key_position", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Although it is declared after the methods, this field initializer runs before the
	 * constructor body, so registerReceiver in initViews always finds it set.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both adapters are refreshed because both received the first page and either may be
			// attached.
			if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
			} else if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
				updateAdapter();
			} else if ("action.reload.playlist".equals(action)) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(listAdapter != null){
							listAdapter.notifyDataSetChanged();
						}
						
						if(gridAdapter != null){
							gridAdapter.notifyDataSetChanged();
						}
						
					}
				});
			}

		}
	};
}
