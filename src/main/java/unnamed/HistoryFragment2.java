/*
 * Shows the watch history from FavoriteManager.getHistoryVideos in one ListView, attaching either
 * a list adapter or a grid adapter according to the host activity's isListView flag. initViews
 * creates both adapters, attaches one, starts the first load and registers a receiver that
 * onDestroy unregisters. The receiver rereads on UPDATE_HISTORY, refreshes both adapters on
 * NOTIFY_ALL_VIDEO and on the playlist reload action, and swaps the attached adapter on
 * CHANGE_VIEW. A tap opens StreamOrangeActivity with the history or a 51-item slice of it, plus a
 * start position.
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

public class HistoryFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, ItemActionListener {

	private FavoriteManager dataSource;

	private VideoListAdapter4 gridAdapter;

	/**
	 * Shared by both adapters and onItemClick; it is null until the first read in loadHistory
	 * completes.
	 */
	private ArrayList<OrangeVideoYoutube> videos;

	private VideoListAdapter3 listAdapter;

	private View loadingView;

	private ListView listView;

	private View emptyView;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.hteck.playermusic.action.UPDATE_HISTORY")) {
				// A history update rereads the full list through loadHistory.
				loadHistory();
			} else if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
			} else if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
				updateAdapter();
			} else if ("action.reload.playlist".equals(action)) {
				// Both adapters are notified, since either one may be the attached adapter.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}

						if (gridAdapter != null) {
							gridAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history;
	}

	@Override
	protected void initViews(View view) {
		emptyView = view.findViewById(R.id.layoutNoData);
		loadingView = view.findViewById(R.id.layoutLoading);
		dataSource = new FavoriteManager(activity);
		listView = (ListView) view.findViewById(R.id.listViewVideo);
		listView.setOnItemClickListener(this);
		listAdapter = new VideoListAdapter3(activity);
		gridAdapter = new VideoListAdapter4(activity);
		// The adapter is attached first, then filled by the load, and the receiver is registered
		// last.
		updateAdapter();
		loadHistory();
		registerReceiver();
	}

	private boolean isListMode() {
		// Requires the host to be MainStreamOrangeActivity, or this cast throws
		// ClassCastException.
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
		// Pairs with the registration at the end of initViews.
		activity.unregisterReceiver(updateReceiver);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.UPDATE_HISTORY");
		filter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_FAVORITE");
		filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
		filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		filter.addAction("action.reload.playlist");
		activity.registerReceiver(updateReceiver, filter);
	}

	private void loadHistory() {
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		(new Thread(new Runnable() {
			public void run() {
				// The field is assigned on the worker thread, and the runnable below reads that
				// same field on the UI thread to fill both adapters.
				videos = dataSource.getHistoryVideos();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listAdapter.setVideos(videos);
						gridAdapter.setVideos(videos);
						loadingView.setVisibility(View.GONE);
						// A null or empty history shows the empty view after the loading view is
						// hidden.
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
		// Above 150 entries a 51-entry window is sent instead, and position is reset to 0 because
		// the tapped entry is always first in the window.
		if (listSize > 150) {
			if (position >= listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				// Taps at or after listSize - 50 walk backwards: 160 entries and position 120 give
				// entries 120 down to 70.
				for (int i = position; i >= position - 50; i--) {
					mList.add(videos.get(i));
				}
				position = 0;
			} else if (position < listSize - 50) {
				mList = new ArrayList<OrangeVideoYoutube>();
				// Earlier taps walk forwards: 160 entries and position 5 give entries 5 to 55.
				for (int i = position; i <= position + 50; i++) {
					mList.add(videos.get(i));
				}
				position = 0;
			}
		} else {
			// Lists of 150 or fewer go unchanged with the tapped position.
			mList = videos;
		}

		Intent intent = new Intent(activity, StreamOrangeActivity.class);
		intent.putParcelableArrayListExtra("key_list_Song", (ArrayList<OrangeVideoYoutube>) mList);
		intent.putExtra("key_position", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
