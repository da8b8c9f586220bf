/*
 * Shows the favorites read from FavoriteManager in one ListView that attaches either a list
 * adapter or a grid adapter, following the host activity's isListView flag. initViews builds both
 * adapters, attaches one, starts the first load and then registers a broadcast receiver, which
 * onDestroy unregisters. loadBookmarks reads on a worker thread and gives the result to both
 * adapters on the UI thread, so switching views needs no new read. A tap opens
 * StreamOrangeActivity with the whole list or a 51-item window around the tapped row.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends BaseFragment implements AdapterView.OnItemClickListener, ItemActionListener {

	private FavoriteManager dataSource;

	private VideoListAdapter2 gridAdapter;

	/**
	 * Holds the last list delivered by loadBookmarks and is shared by both adapters and
	 * onItemClick; it stays null until the first read has been delivered.
	 */
	private ArrayList<OrangeVideoYoutube> videos;

	private FavoriteVideoAdapter2 listAdapter;

	private View loadingView;

	private ListView listView;

	private View emptyView;

	/**
	 * Registered in registerReceiver and removed in onDestroy, so it only acts on broadcasts
	 * between initViews and onDestroy.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.hteck.playermusic.action.BOOK_MARK")) {
				// A bookmark change rereads the whole favorites list rather than patching the
				// adapters.
				loadBookmarks();
			} else if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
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

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bookmark;
	}

	@Override
	protected void initViews(View view) {
		emptyView = view.findViewById(R.id.layoutNoData);
		loadingView = view.findViewById(R.id.layoutLoading);
		dataSource = new FavoriteManager(activity);
		listView = (ListView) view.findViewById(R.id.listViewVideo);
		listView.setOnItemClickListener(this);
		listAdapter = new FavoriteVideoAdapter2(activity);
		gridAdapter = new VideoListAdapter2(activity);
		// The adapter is attached before the load, and both adapters later get the same list, so
		// CHANGE_VIEW only swaps which one is attached.
		updateAdapter();
		loadBookmarks();
		registerReceiver();
	}

	private boolean isListMode() {
		// Requires the host to be MainStreamOrangeActivity; any other activity makes this cast
		// throw ClassCastException.
		return ((MainStreamOrangeActivity) activity).isListView;
	}

	private void updateAdapter() {
		if (isListMode()) {
			listView.setAdapter(listAdapter);
		} else {
			listView.setAdapter(gridAdapter);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made at the end of initViews.
		activity.unregisterReceiver(updateReceiver);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.BOOK_MARK");
		filter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_FAVORITE");
		filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		filter.addAction("action.reload.playlist");
		activity.registerReceiver(updateReceiver, filter);
	}

	private void loadBookmarks() {
		loadingView.setVisibility(View.VISIBLE);
		// Hidden during the read so an earlier empty state does not show beside the loading view.
		emptyView.setVisibility(View.GONE);
		(new Thread(new Runnable() {
			public void run() {
				// The read runs off the UI thread. The result is handed to the adapters and to
				// the list a tap reads only inside runOnUiThread.
				final ArrayList<OrangeVideoYoutube> loaded = dataSource.getAllFavorites();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						videos = loaded;
						listAdapter.setVideos(videos);
						gridAdapter.setVideos(videos);
						loadingView.setVisibility(View.GONE);
						// A null or empty result shows the empty view; the loading view is hidden
						// either way.
						if ((videos == null) || (videos.size() <= 0)) {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});

			}
		})).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<OrangeVideoYoutube> mList = null;
		int listSize = videos.size();
		// Lists over 150 items are cut to a 51-item window, and position becomes 0, the tapped
		// item's index in that window.
		if (listSize > 150) {
			if (position >= listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				// Near the end the window runs backwards: with 200 items and position 180 it holds
				// items 180 down to 130, in that order.
				for (int i = position; i >= position - 50; i--) {
					mList.add(videos.get(i));
				}
				position = 0;
			} else if (position < listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				// Otherwise it runs forwards: with 200 items and position 10 it holds items 10 to
				// 60, and because position is below listSize - 50, position + 50 stays in range.
				for (int i = position; i <= position + 50; i++) {
					mList.add(videos.get(i));
				}
				position = 0;
			}
		} else {
			// With 150 items or fewer the whole list is passed and position is left as tapped.
			mList = videos;
		}

		Intent intent = new Intent(activity, StreamOrangeActivity.class);
		// The cast holds because mList is either videos or a new ArrayList.
		intent.putParcelableArrayListExtra("key_list_Song", (ArrayList<OrangeVideoYoutube>) mList);
		intent.putExtra("key_position", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
