/*
 * Lists the account's subscription videos: loadVideos fetches the first page through YouTubeHelper
 * in a BackgroundTask and hands it to VideoAdapter, and stopping a scroll at the bottom calls
 * loadMoreVideos for the next page. One loadTask is kept, and each new load cancels the previous
 * one, while the loaded flag gates paging and footerShown tracks the footer row. A click opens
 * VideoDetailFragment and retitles the host activity chosen by the SessionPrefs player setting,
 * and handleBack closes it and restores the saved title.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class VideoListFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private VideoAdapter adapter;
	private BackgroundTask loadTask;

	private RelativeLayout loadingLayout;
	private TextView tvNoData;

	private ArrayList<VideoInfo> videos;
	private YouTubeHelper dataSource;

	private View footerView;

	/**
	 * Set true only at the end of initViews; before that, loadVideos only replaces videos and
	 * loads nothing.
	 */
	private boolean isReady = false;
	private boolean footerShown = false;
	private boolean atBottom = false;

	private VideoDetailFragment detailFragment;
	private FragmentNavigator navigator;
	private AccountManager accountManager;
	
	private CharSequence title = "";

	@Override
	protected void initViews(View rootview) {
		navigator = new FragmentNavigator(getActivity(), R.id.root); 
		accountManager = new AccountManager(activity);
		adapter = new VideoAdapter(activity);

		loadingLayout = (RelativeLayout) rootview.findViewById(R.id.layoutLoading);
		listView = (ListView) rootview.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		tvNoData = (TextView) rootview.findViewById(R.id.tvNodata);
		tvNoData.setText("");

		if (dataSource == null) {
			dataSource = new YouTubeHelper(activity);
		}
		isReady = true;

		registerReceiver();
	}

	public void loadVideos() {
		videos = new ArrayList<VideoInfo>();
		if (isReady) {
			loadingLayout.setVisibility(View.VISIBLE);

			resetList();
			if (loadTask != null) {
				loadTask.cancel();
			}
			loadTask = new BackgroundTask(activity) {

				@Override
				protected void doInBackground() {
					videos = dataSource.loadSubscriptions();
				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					loadingLayout.setVisibility(View.GONE);

					adapter.setResults(videos);
					// Set here so onScrollStateChanged may ask for more only after this page is
					// shown.
					loaded = true;
					if (videos.size() > 0) {
						tvNoData.setText("");
					} else {
						tvNoData.setText("No data");
					}
					// A first page of 25 or more adds the footer, matching the getLastItemCount
					// threshold that loadMoreVideos checks.
					if (videos.size() >= 25) {
						showFooter();
					}
				}
			};
			loadTask.start();
		}

	}

	// load next page (more video)
	public void loadMoreVideos() {
		// Cleared before the guard so scroll events during the request do not start another one.
		loaded = false;
		// Pages only after a full last page and while the helper's total exceeds the rows shown: a
		// total of 60 with 50 rows loads more, and a total of 50 with 50 rows does not.
		if (isReady && dataSource != null && dataSource.getLastItemCount() >= 25
				&& dataSource.getTotalResults() > adapter.getCount()) {
			if (loadTask != null) {
				loadTask.cancel();
			}

			loadTask = new BackgroundTask(activity) {
				private ArrayList<VideoInfo> pageVideos = new ArrayList<VideoInfo>();

				@Override
				protected void doInBackground() {

						pageVideos = dataSource.loadNextSubscriptions();

				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					adapter.appendResults(pageVideos);
					
					loaded = true;

					if (dataSource.getTotalResults() <= adapter.getCount()) {
						hideFooter();
					}
				}
			};
			loadTask.start();
		}
	}

	/**
	 * Clears the list to an empty one with the loading view up; the footer is added before
	 * setAdapter and removed after it, so the list always ends without a footer.
	 */
	private void resetList() {
		if (loadingLayout.getVisibility() == View.GONE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		tvNoData.setText("");
		showFooter();
		videos = new ArrayList<VideoInfo>();
		if (adapter != null) {
			listView.setAdapter(adapter);
			adapter.setResults(videos);
		}
		hideFooter();
	}

	public void showFooter() {
		// A shown footer is kept, so repeated calls never stack several footers.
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

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The footer row carries no data, so clicking it yields null and opens nothing; clicks
		// while a detail view is visible are ignored too.
		final VideoInfo video = (VideoInfo) adapter.getItemAtPosition(position);
		if (video != null && (detailFragment == null || !detailFragment.isVisible())) {
			
			detailFragment = new VideoDetailFragment(video);
			navigator.addFragment(detailFragment, true);
			// Setting 0 means the host is OrangeMainActivity and 1 means MainStreamOrangeActivity;
			// the cast fails if the host differs, and any other value opens the detail without
			// changing the menu or the title.
			if(SessionPrefs.getEnablePlayer(activity) ==0){
				((OrangeMainActivity) getActivity()).showOnlyMenu(new Integer[] { R.id.actionSort });
				((OrangeMainActivity) getActivity()).lockDrawer();
				title = ((OrangeMainActivity) getActivity()).currentTitle;
				((OrangeMainActivity) getActivity()).setTitle(video.getTitle());
			}else if(SessionPrefs.getEnablePlayer(activity) ==1){
				((MainStreamOrangeActivity) getActivity()).showMenuItems(new Integer[] { R.id.actionSort });
				((MainStreamOrangeActivity) getActivity()).lockDrawer();
				title = ((MainStreamOrangeActivity) getActivity()).currentTitle;
				((MainStreamOrangeActivity) getActivity()).setTitle(video.getTitle());
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first row 40, 10 visible and 50 in total (footer included) gives 50, so the
		// list is at the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only once scrolling stops at the bottom and no load is running.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && loaded) {
			loadMoreVideos();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction("wotube.intent.load.details");
		getActivity().registerReceiver(receiver, filter);
	}

	private boolean loaded = false;

	/**
	 * Returns false after popping the detail view and restoring the title and menu, and true when
	 * no detail view is showing.
	 */
	public boolean handleBack() {
		if (detailFragment != null && detailFragment.isVisible()) {
			navigator.popBackStack();
			if(SessionPrefs.getEnablePlayer(activity) ==0){
				 ((OrangeMainActivity) getActivity()).setTitle(title);
				((OrangeMainActivity) getActivity()).showOnlyMenu(new Integer[0]);
			}else if(SessionPrefs.getEnablePlayer(activity) ==1){
				 ((MainStreamOrangeActivity) getActivity()).setTitle(title);
				((MainStreamOrangeActivity) getActivity()).showMenuItems(new Integer[0]);
			}
			
			return false;
		} else {
			return true;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wotube.intent.load.details")) {
				intent.getIntExtra("this.Position", 0);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, as when initViews never ran; the catch keeps that from failing onDestroy.
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
