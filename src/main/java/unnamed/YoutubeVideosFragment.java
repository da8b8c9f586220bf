/*
 * Loads one account video category by name through YouTubeHelper, caches each fetched video that
 * has comments in FavoriteManager, and gives the same list to both LibraryAdapter and
 * PlaylistAdapter, of which updateAdapter attaches one. Stopping a scroll at the bottom pages in
 * more videos; a single loadTask is kept, each new load cancels the previous one, and the loaded
 * flag gates paging. A click passes the videos to the player, by broadcast or by starting
 * StreamOrangeActivity, and a receiver redraws, reloads or swaps the adapter on outside actions.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * Account video list for one category, shown through a grid or a list adapter picked by the host
 * activity's isListView.
 */
public class YoutubeVideosFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemActionListener {

	
	private ListView listView;		
	private BackgroundTask loadTask;

	private RelativeLayout loadingLayout;
	private TextView tvNoData;

	private ArrayList<OrangeVideoYoutube> videos;
	private YouTubeHelper dataSource;
	
	private FavoriteManager cacheManager;

	private View footerView;

	private boolean isReady = false;
	private boolean footerShown = false;
	private boolean atBottom = false;

	/**
	 * Set by loadCategory and read by both tasks and the receiver; the reload action calls equals
	 * on it, so a category must have been loaded first.
	 */
	private String category;
	
	private PlaylistAdapter playlistAdapter;
	private LibraryAdapter libraryAdapter;

	@Override
	protected void initViews(View rootview) {
		loadingLayout = (RelativeLayout) rootview.findViewById(R.id.layoutLoading);
		libraryAdapter = new LibraryAdapter(activity);
		playlistAdapter = new PlaylistAdapter(activity);
		
		cacheManager = new FavoriteManager(activity);

		listView = (ListView) rootview.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// Needs the two adapters created above, and the host activity must be one of the two types
		// isListMode casts to.
		updateAdapter();
		

		tvNoData = (TextView) rootview.findViewById(R.id.tvNodata);
		tvNoData.setText("");

		if (dataSource == null) {
			dataSource = new YouTubeHelper(activity);
		}
		isReady = true; 
		
		resetList(); 

		registerReceivers();
		
	}

	/**
	 * refresh 0 empties the list first; any other value, such as the 1 the receiver's reload
	 * passes, leaves the old rows in place until the new ones arrive.
	 */
	public void loadCategory(String category, final int refresh) {
		this.category = category;
		// While the task runs, videos is empty, so onItemClick returns at its size check and
		// clicks during the load do nothing.
		videos = new ArrayList<OrangeVideoYoutube>();
		if (isReady) {
			loadingLayout.setVisibility(View.VISIBLE);

			if (refresh == 0) {
				resetList(); 
			}

			if (loadTask != null) {
				loadTask.cancel();
			}
			loadTask = new BackgroundTask(activity) {
				private ArrayList<OrangeVideoYoutube> categoryVideos = new ArrayList<OrangeVideoYoutube>();

				@Override
				protected void doInBackground() {
					// Category names must match these strings exactly; any other name leaves
					// the list empty.
					if(YoutubeVideosFragment.this.category.equals("What To Watch")){
						categoryVideos = dataSource.loadActivities();
					}else if(YoutubeVideosFragment.this.category.equals("Uploaded")){
						categoryVideos = dataSource.loadUploads();
					}
					else if(YoutubeVideosFragment.this.category.equals("Liked Videos")){
						categoryVideos = dataSource.loadLikes();
					}else if(YoutubeVideosFragment.this.category.equals("Favorites")){
						categoryVideos = dataSource.loadFavorites();
					}
					
					
					// Runs for whatever list the branch above produced; an unmatched category
					// keeps the initial empty list, so nothing is saved.
					for (OrangeVideoYoutube video : categoryVideos) { 
						// just save any video with comments
						if (video.getCommentCount() > 0) {
							cacheManager.saveVideo(video);
						}
					}
				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					// Handed over only here: a task cancelled while it loads never gets this far.
					videos = categoryVideos;
					loadingLayout.setVisibility(View.GONE);
					// Both adapters get the same list and category, so either one can be attached
					// later without reloading.
					libraryAdapter.setVideos(videos,YoutubeVideosFragment.this.category);
					playlistAdapter.setVideos(videos, YoutubeVideosFragment.this.category);
					
					Log.e("YoutubeVideosFragment.getVideo(...)", "onPostExcute()----> : "+videos.size());
					loaded = true;
					if (videos.size() > 0) {
						tvNoData.setText("");
					} else {
						tvNoData.setText("No data");
					}
					// 25 or more videos add the footer, matching the getLastItemCount threshold
					// that loadNextPage requires.
					if (videos.size() >= 25) {
						showFooter();
					}
				}
			};
			loadTask.start();
		}

	}

	// load next page (more video)
	public void loadNextPage() {
		loaded = false;
		// Counts rows through libraryAdapter whichever adapter is attached; for example a total of
		// 80 with 50 rows loads another page, while 50 of 50 does not.
		if (isReady && dataSource != null && dataSource.getLastItemCount() >= 25
				&& dataSource.getTotalResults() > libraryAdapter.getCount()) {
			if (loadTask != null) {
				loadTask.cancel();
			}

			loadTask = new BackgroundTask(activity) {
				private ArrayList<OrangeVideoYoutube> pageVideos = new ArrayList<OrangeVideoYoutube>();

				@Override
				protected void doInBackground() {
					if (category.equals("What To Watch")) {
						pageVideos = dataSource.loadNextActivities();
					}else if (category.equals("Uploaded")) {
						pageVideos = dataSource.loadNextUploads();
					}else if (category.equals("Liked Videos")) {
						pageVideos = dataSource.loadNextLikes();
					}else if(category.equals("Favorites")){
						pageVideos = dataSource.loadNextFavorites();
					}
					
					for (OrangeVideoYoutube video : pageVideos) {
						// just save any video with comments
						if (video.getCommentCount() > 0) {
							cacheManager.saveVideo(video);
						}
					}
					
				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					// Only libraryAdapter receives the page; playlistAdapter is just asked to
					// redraw.
					libraryAdapter.appendVideos(pageVideos);
					playlistAdapter.notifyDataSetChanged();
					loaded = true;

					// The footer goes once the rows reach the helper's total.
					if (dataSource.getTotalResults() <= libraryAdapter.getCount()) {
						hideFooter();
					}
				}
			};
			loadTask.start();
		}
	}

	/**
	 * Gives both adapters a new empty list with an empty category and reattaches the one the
	 * current mode picks; the footer is added and then removed, so none remains.
	 */
	private void resetList() {
		if (loadingLayout.getVisibility() == View.GONE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		tvNoData.setText("");
		showFooter();
		videos = new ArrayList<OrangeVideoYoutube>();
		if (libraryAdapter != null) {
			libraryAdapter.setVideos(videos, "");
			playlistAdapter.setVideos(videos, "");
			updateAdapter();
		} 
		
		hideFooter();
	}

	public void showFooter() {
		if (!footerShown) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.layout_footer, null, false);
			listView.addFooterView(footerView);
			footerShown = true;
		}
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
		ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
		int size = videos.size();
		if (position >= size) return; // the loading row
		// long lists are cut to a window of about 50 items around the clicked one
		if (size > 150) {
			// Example with 200 videos: clicking 180 takes indices 180 down to 130, 51 videos in
			// reverse order, and clicking 20 takes 20 up to 70. Either way the clicked video comes
			// first, hence position 0. Since size exceeds 150, position-50 stays above 50 in the
			// first branch, so no index goes negative.
			if (position > size - 50) {
				for (int i = position; i >= position-50; i--) {
					list.add(videos.get(i));
				}
				position = 0;
			}else if (position <= size - 50){
				// The i < size bound stops the window at the end of the list.
				for (int i = position; i <= position+50 && i < size; i++) {
					list.add(videos.get(i));
				}
				position = 0;
			}else{
				position = 0;
			}
		} else {
			// Lists of 150 or fewer go whole, with the clicked position unchanged.
			list = videos;
		}

		// Setting 0 hands the list to the player by broadcast and switches OrangeMainActivity into
		// player mode; any other value starts StreamOrangeActivity with the list and position.
		if (SessionPrefs.getEnablePlayer(activity) == 0) {
			Intent i = new Intent("com.hteck.playermusic.action.SET_LIST");
			i.putParcelableArrayListExtra("list", list);
			i.putExtra("pos", position);
			activity.sendBroadcast(i);
			((OrangeMainActivity) activity).enterPlayerMode();
		} else {
			Intent i = new Intent(activity, StreamOrangeActivity.class);
			i.putParcelableArrayListExtra("key_list_Song", list);
			i.putExtra("key_position", position);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (atBottom && scrollState == SCROLL_STATE_IDLE && loaded) {
			loadNextPage();
		}
	}

	private boolean loaded = false;

	/**
	 * Picks the host type from the player setting, 0 for OrangeMainActivity and any other value
	 * for MainStreamOrangeActivity; a host of the other type makes the cast fail.
	 */
	private boolean isListMode() {
		return SessionPrefs.getEnablePlayer(activity) == 0 ? ((OrangeMainActivity) activity).isListView : ((MainStreamOrangeActivity) activity).isListView;
	}
	
	private void updateAdapter() {
		if (isListMode()) {
			this.listView.setAdapter(playlistAdapter);
		} else {
			this.listView.setAdapter(libraryAdapter);
		}
	}
	
	
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction("wotube.intent.removedd.success");
		filter.addAction("action.reload.playlist");
		filter.addAction("wotube.intent.play.started");
		filter.addAction("wotube.intent.reload.video.account");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
		getActivity().registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			// The removal and playlist-reload actions only redraw both adapters from the data they
			// already hold.
			if(action.equals("wotube.intent.removedd.success")){
				if(libraryAdapter !=null)
					libraryAdapter.notifyDataSetChanged();
				
				if(playlistAdapter !=null)
					playlistAdapter.notifyDataSetChanged();
				
			}else if(action.equals("action.reload.playlist")){
				if(libraryAdapter !=null)
					libraryAdapter.notifyDataSetChanged();
				
				if(playlistAdapter !=null)
					playlistAdapter.notifyDataSetChanged();
				
			}
			else if(action.equals("wotube.intent.reload.video.account")) { 
				// Reloads the current category with refresh 1, keeping rows on screen, except for
				// "What To Watch".
				if(!YoutubeVideosFragment.this.category.equals("What To Watch"))
					loadCategory(YoutubeVideosFragment.this.category, 1);
			}else if(action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")){  
				// The view-change action is matched ignoring case and reattaches the adapter for
				// the mode the host now reports.
				updateAdapter();
			}
		} 
	};  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the catch keeps onDestroy from failing.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
