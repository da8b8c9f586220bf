package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * Shows the videos of one stored playlist. It takes the playlist through its constructor, hence
 * the ValidFragment suppression, and keeps it in its arguments, so a fragment recreated by the
 * system through the no-argument constructor has it too.
 */
@SuppressLint("ValidFragment")
public class LocalVideoFragment extends BaseFragment implements
		OnItemClickListener {

	private ListView listView;
	private ArrayList<OrangeVideoYoutube> videos;
	private PlaylistVideoAdapter listAdapter;
	private SmallVideoAdapter2 gridAdapter;

	private RelativeLayout loadingLayout;
	private TextView emptyText;

	private FavoriteManager favoriteManager;
	private Playlist2 playlist;

	public LocalVideoFragment() {
	}

	@SuppressLint("ValidFragment")
	public LocalVideoFragment(Playlist2 playlist) {
		this.playlist = playlist;
		Bundle arguments = new Bundle();
		arguments.putSerializable("playlist", playlist);
		setArguments(arguments);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// getAction() may be null, which would throw on equals.
			if (action.equals("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL")) {
				loadVideos();
			} else if (action
					.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
				updateAdapter();
			}
		}
	};

	@Override
	protected void initViews(View view) {
		favoriteManager = new FavoriteManager(activity);
		playlist = (Playlist2) getArguments().getSerializable("playlist");

		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.layoutLoading);
		emptyText = (TextView) view.findViewById(R.id.tvNodata);
		emptyText.setText("");
		listView = (ListView) view.findViewById(R.id.listView);

		listAdapter = new PlaylistVideoAdapter(activity, playlist);
		gridAdapter = new SmallVideoAdapter2(activity, playlist);

		listView.setOnItemClickListener(this);
		updateAdapter();
		loadVideos();
		registerReceiver();
	}

	/**
	 * The list adapter is used when isListView is true and the small/grid adapter otherwise.
	 */
	private void updateAdapter() {
		if (isListMode()) {
			listView.setAdapter(listAdapter);
		} else {
			listView.setAdapter(gridAdapter);
		}
	}

	private boolean isListMode() {
		return ((OrangeMainActivity) activity).isListView;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * Loads on a plain thread and posts the result back, because adapters, views and the list a tap
	 * reads may only be changed on the UI thread. No cancellation: a load finishing after the view
	 * is gone still runs the UI update.
	 */
	private void loadVideos() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<OrangeVideoYoutube> loaded = favoriteManager.getPlaylistVideos(playlist);

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						videos = loaded;
						listAdapter.setVideos(videos);
						gridAdapter.setVideos(videos);
						loadingLayout.setVisibility(View.GONE);
						if (videos != null && videos.size() > 0) {
							emptyText.setText("");
						} else {
							emptyText.setText("No video");
						}
					}
				});
			}
		}).start();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArrayList<OrangeVideoYoutube> listResult = new ArrayList<OrangeVideoYoutube>();
		// videos is null until the first load completes, so a click before that throws.
		int size = videos.size();

		// Large lists are cut to 51 items starting at the clicked video
		if (size > 150) {
			// Same 51-item window as elsewhere. For example, with size 160 and position 150, items
			// 150 down to 100 are sent, and the clicked video becomes index 0.
			if (position >= size - 50) {
				for (int i = position; i >= position - 50; i--) {
					listResult.add(videos.get(i));
				}
				position = 0;

			} else if (position < size - 50) {
				for (int i = position; i <= position + 50; i++) {
					listResult.add(videos.get(i));
				}
				position = 0;
			}
		} else {
			listResult = videos;
		}

		Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
		intent.putParcelableArrayListExtra("list",
				listResult);
		intent.putExtra("pos", position);
		activity.sendBroadcast(intent);
		((OrangeMainActivity) activity).enterPlayerMode();
	}

}
