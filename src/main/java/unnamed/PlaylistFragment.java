/*
 * Lists playlists fetched through YouTubeHelper in a ListView backed by PlaylistAdapter2, and
 * pages in more when scrolling stops at the end. reload and loadMore each run their fetch in a
 * BackgroundTask, cancelling any earlier one, and the footer row marks that more can be requested.
 * Broadcasts trigger reloads or the edit and delete actions. These address playlists by position
 * in the same list object the adapter shows once a load completes. Clicking a playlist pushes a
 * PlaylistDetailFragment and adjusts the host's menu, drawer and title, which handleBack restores.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private YouTubeHelper playlistLoader;
	private PlaylistAdapter2 adapter;
	private ListView listView;
	private ArrayList<VideoStream> playlists;
	private AccountManager accountManager;
	private TextView emptyText;
	private RelativeLayout loadingLayout;
	private FragmentNavigator navigator;
	private PlaylistDetailFragment detailFragment;
	private View footerView;
	/**
	 * Set at the end of initViews. reload and loadMore return early until then because they use
	 * the views found there.
	 */
	private boolean initialized = false;
	private boolean footerShown = false;
	private BackgroundTask loadTask;
	private boolean atListEnd = false;
	private CharSequence savedTitle = "";
	/**
	 * This becomes true when a load has been shown and is cleared at the start of loadMore, so
	 * scroll events cannot stack requests.
	 */
	private boolean loadFinished = false;
	
	@Override
	protected void initViews(View root) {
		navigator = new FragmentNavigator(getActivity(), R.id.root);
		accountManager = new AccountManager(activity);
		adapter = new PlaylistAdapter2(activity);
		loadingLayout = (RelativeLayout) root.findViewById(R.id.layoutLoading);
		listView = (ListView) root.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);		
		listView.setAdapter(adapter);
		
		emptyText = (TextView) root.findViewById(R.id.tvNodata);
		emptyText.setText("");
		
		if (playlistLoader == null) {
			playlistLoader = new YouTubeHelper(activity);
		}
		
		registerReceivers();
		
		initialized = true;
		
	}
	
	public void reload() {
		// This is assigned before the initialized check, so even an early return leaves playlists
		// empty rather than null.
		playlists = new ArrayList<VideoStream>();
		
		if (!initialized) return;
		
		loadingLayout.setVisibility(View.VISIBLE);
		
		resetList();
		
		if (loadTask != null) loadTask.cancel();
		
		loadTask = new BackgroundTask(activity) {
			
			@Override
			protected void doInBackground() {
				playlists = playlistLoader.loadPlaylists();
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				loadingLayout.setVisibility(View.GONE);
				// setItems keeps this very list, so later addItems appends also land in playlists
				// and broadcast positions index both alike.
				adapter.setItems(playlists);
				loadFinished = true;
				
				if (playlists.size() > 0) {
					emptyText.setText("");
				} else {
					emptyText.setText("No data");
				}
				
				// With 25 or more results the footer is added, which lets an idle scroll at the
				// end call loadMore; a smaller first result shows no footer.
				if (playlists.size() >= 25) {
					showFooter();
				}
			}
			
		};
		
		loadTask.start();
	}
	
	public void loadMore() {
		// This is cleared before the guards. If a guard returns early, loadFinished stays false
		// and onScrollStateChanged stops calling loadMore until a later reload completes.
		loadFinished = false;
		if (!initialized) return;
		if (playlistLoader == null) return;
		// More exist only while the reported total exceeds the rows shown. With a total of 40 and
		// 25 shown it fetches; once 40 are shown, it returns here, and the check after appending
		// removes the footer.
		if (playlistLoader.getTotalResults() <= adapter.getCount()) return;
		
		if (loadTask != null) loadTask.cancel();
		
		loadTask = new BackgroundTask(activity) {
			
			private ArrayList<VideoStream> newPlaylists = new ArrayList<VideoStream>();
			
			@Override
			protected void doInBackground() {
				newPlaylists = playlistLoader.loadNextPlaylists();
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				adapter.addItems(newPlaylists);
				loadFinished = true;
				
				if (playlistLoader.getTotalResults() <= adapter.getCount()) {
					hideFooter();
				}
			}
			
		};
		
		loadTask.start();
		
	}
	
	private void resetList() {
		
		// Shows the loading layout, blanks the message and leaves the list empty with no footer.
		// The showFooter and hideFooter calls cancel out, and the adapter is re-attached with a
		// fresh list that becomes playlists.
		if (loadingLayout.getVisibility() == View.GONE) loadingLayout.setVisibility(View.VISIBLE);
		emptyText.setText("");
		
		showFooter();
		
		playlists = new ArrayList<VideoStream>();
	
		if (adapter != null) {
			listView.setAdapter(adapter);
			adapter.setItems(playlists);
		}
		
		hideFooter();
	}
	
	/**
	 * Inflates and adds a footer view unless one is shown, so hideFooter always removes the one
	 * footer.
	 */
	public void showFooter() {
		if (footerShown) return;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.layout_footer, null, false);
		listView.addFooterView(footerView);
		
		footerShown = true;
	}
	
	public void hideFooter() {
		if (footerShown) {
			listView.removeFooterView(footerView);
			footerShown = false;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video;
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		// Footer rows follow the playlist rows, so positions from count minus footer count upward
		// are skipped. With 25 playlists and one footer, position 25 is ignored.
		int footerCount = listView.getFooterViewsCount();
		
		if (position >= adapterView.getCount() - footerCount) {
			return;
		}
		
		VideoStream selectedItem = (VideoStream) adapterView.getItemAtPosition(position);
		
		if (selectedItem == null) return;

		
		
		// avoid create playlist detail multi times
		if (detailFragment != null) {
			if (detailFragment.isVisible()) return;
		}
		
		detailFragment = new PlaylistDetailFragment(selectedItem);
		navigator.addFragment(detailFragment, true);
		
		// Pref values 0 and 1 select the host activity type for the casts; any other value opens
		// the detail without menu, drawer or title changes. The current title goes into savedTitle
		// for handleBack.
		if (SessionPrefs.getEnablePlayer(activity) == 0) {
			
			((OrangeMainActivity)getActivity()).showOnlyMenu(new Integer[]{Integer.valueOf(R.id.actionSort)});
			((OrangeMainActivity)getActivity()).lockDrawer();
			savedTitle = ((OrangeMainActivity)getActivity()).currentTitle;
			((OrangeMainActivity)getActivity()).setTitle(selectedItem.getUrl());
			
		} else if(SessionPrefs.getEnablePlayer(activity) == 1) {
			
			((MainStreamOrangeActivity)getActivity()).showMenuItems(new Integer[]{Integer.valueOf(R.id.actionSort)});
			((MainStreamOrangeActivity)getActivity()).lockDrawer();
			savedTitle = ((MainStreamOrangeActivity)getActivity()).currentTitle;
			((MainStreamOrangeActivity)getActivity()).setTitle(selectedItem.getUrl());
			
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			atListEnd = true;
		}
		else {
			atListEnd = false;
		}
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only after scrolling stops at the end.
		if (atListEnd == true && scrollState == SCROLL_STATE_IDLE && loadFinished) {
			loadMore();
		}
	}
	
	private void registerReceivers() {
		// Each of the six custom actions has a branch in onReceive; the edit and delete actions
		// come from PlaylistAdapter2's option dialog.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction("wotube.intent.delete.youtube.playlist");
		filter.addAction("wotube.intent.edit.youtube.playlist");
		filter.addAction("wotube.intent.reload.youtube.playlist");
		filter.addAction("wotube.intent.enable.youtube.progress");
		filter.addAction("wotube.intent.load.details");
		filter.addAction("wotube.intent.reload.video.account");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private boolean isValidPosition(int position) {
		// Rejects any position while playlists is null and any position that no longer fits the
		// list. For example, index 3 fails after a reload leaves 3 playlists.
		return playlists != null && position >= 0 && position < playlists.size();
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws for a receiver that is not registered; here it is logged
		// instead of escaping onDestroy.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (action.equals("wotube.intent.reload.youtube.playlist")) {
			
				reload();
			
			} else if (action.equals("wotube.intent.edit.youtube.playlist")) {
				
				int position = intent.getIntExtra("this.Position", 0);
				if (!isValidPosition(position)) return;
				PlaylistActions.editPlaylist(context, playlistLoader, playlists.get(position));
				
			} else if (action.equals("wotube.intent.delete.youtube.playlist")) {
			
				int position = intent.getIntExtra("this.Position", 0);
				if (!isValidPosition(position)) return;
				PlaylistActions.deletePlaylist(context, playlistLoader, playlists.get(position));
			
			} else if(action.equals("wotube.intent.reload.video.account")) {
				
				reload();
				
			} else if (action.equals("wotube.intent.enable.youtube.progress")) {
				
				// This only clears the list and shows the loading layout; no fetch starts here.
				resetList();
				
			} else if (action.equals("wotube.intent.load.details")) {
				
				int position = intent.getIntExtra("this.Position", 0);
				if (!isValidPosition(position)) return;
				selectedItem = playlists.get(position);
			}
		}
	};
    public VideoStream selectedItem;

	/**
	 * Returns false when it consumed the back press by popping a visible detail fragment, and true
	 * when nothing was popped.
	 */
	public boolean handleBack() {
		boolean canback = true;
		
		if (detailFragment != null) {
			if (detailFragment.isVisible()) {
				navigator.popBackStack();
				
				// Restores the title saved in onItemClick and shows only the actionNew menu item,
				// for the host chosen by pref 0 or 1.
				if (SessionPrefs.getEnablePlayer(activity) == 0) {
					
					((OrangeMainActivity)getActivity()).setTitle(savedTitle);
					((OrangeMainActivity)getActivity()).showOnlyMenu(new Integer[]{Integer.valueOf(R.id.actionNew)});
					
				} else if(SessionPrefs.getEnablePlayer(activity) == 1) {
					
					((MainStreamOrangeActivity)getActivity()).setTitle(savedTitle);
					((MainStreamOrangeActivity)getActivity()).showMenuItems(new Integer[]{Integer.valueOf(R.id.actionNew)});
					
				}
				
				canback = false;
			}
		}
		
		return canback;
	}
}
