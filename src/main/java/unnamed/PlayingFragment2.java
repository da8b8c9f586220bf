/*
 * Shows the current play queue as a selectable list, with a loading view until a non-empty queue
 * is shown. setVideos may be called before initViews: its values are stored and applied once the
 * views exist. Tapping a row broadcasts every non-footer item with the tapped position, and a
 * reload broadcast refreshes the list on the UI thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

public class PlayingFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, StoragePaths {

	private ArrayList<OrangeVideoYoutube> videos;
	private int selectedIndex;
	private SelectableVideoAdapter adapter;
	private ListView listView;
	private View loadingLayout;
	/**
	 * Set at the end of initViews; until then setVideos only stores its arguments.
	 */
	private boolean ready;
	/**
	 * Keeps registration and unregistration paired, so the receiver is registered at most once and
	 * onDestroy unregisters it only if it was registered.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void initViews(View v) {
		registerReceiver();
		loadingLayout = v.findViewById(R.id.layoutLoading);
		loadingLayout.setVisibility(View.VISIBLE);
		listView = (ListView) v.findViewById(R.id.listView);
		adapter = new SelectableVideoAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ready = true;
		setVideos(videos, selectedIndex);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playing;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy()", "===========>: onDestroy Playing Fragment");
		if (receiverRegistered) {
			activity.unregisterReceiver(reloadReceiver);
			receiverRegistered = false;
		}

	}

	/**
	 * A null or empty queue shows nothing, so the loading view stays visible.
	 */
	public void setVideos(ArrayList<OrangeVideoYoutube> videos, int selectedIndex) {
		this.videos = videos;
		this.selectedIndex = selectedIndex;
		if (ready && this.videos != null && this.videos.size() > 0) {
			loadingLayout.setVisibility(View.GONE);
			adapter.setVideos(this.videos, this.selectedIndex);
			listView.setSelection(this.selectedIndex);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the list from the adapter view, leaving out the footer rows at the end; e.g. 10
	 * rows with 1 footer give 9 items. The loading view stays up until the next non-empty
	 * setVideos hides it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		loadingLayout.setVisibility(View.VISIBLE);
		int footerViewsCount = listView.getFooterViewsCount();
		ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
		for (int i = 0; i < parent.getCount() - footerViewsCount; i++) {
			OrangeVideoYoutube item = (OrangeVideoYoutube) parent.getItemAtPosition(i);
			list.add(item);
		}
		Intent sendIntent = new Intent("action.stream.playing");
		sendIntent.putParcelableArrayListExtra("key_list_Song", list);
		sendIntent.putExtra("key_position", position);
		activity.sendBroadcast(sendIntent);
	}

	private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.reload.playlist".equals(intent.getAction())) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};

	private void registerReceiver() {
		if (!receiverRegistered) {
			// Also listens for the system time tick, but onReceive acts only on the reload action.
			final IntentFilter timerFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
			timerFilter.addAction("action.reload.playlist");
			activity.registerReceiver(reloadReceiver, timerFilter);
			receiverRegistered = true;
		}
	}

}
