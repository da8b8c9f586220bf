/*
 * Shows the videos of one playlist in a list view, fetching the first page on a background thread
 * and later pages when scrolling stops at the bottom. The same list feeds a PlaylistAdapter and a
 * LibraryAdapter, and updateAdapter picks which one the view shows from the host activity's
 * list-view flag. Broadcasts received while the fragment lives refresh the rows or swap the
 * adapters. Tapping a row hands the list and a position to the player. initViews must run before
 * any scroll or click, because it builds every collaborator.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
public class VideoDetailFragment  extends BaseFragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,ItemActionListener{
    private VideoInfo playlistInfo;
    private PlaylistAdapter listAdapter;
    private LibraryAdapter gridAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    private View footerView;
    private YouTubeHelper2 fetcher;
    private String playlistName;
    private ArrayList<OrangeVideoYoutube> videos;
    /**
     * False while a page request runs, so scrolling cannot start a second one; it also starts
     * false, so no paging happens before the first page arrives.
     */
    private boolean loaded =false;
    /**
     * Set by onScroll whenever the last row is visible.
     */
    private boolean atBottom = false;
    private View emptyView;
    private InputMethodManager inputMethodManager;
    private PlaylistManager playlistDb;
    private FavoriteManager videoDb;
    
    /**
     * Leaves the arguments unset, but initViews reads playlistInfo from them, which only the other
     * constructor provides.
     */
    public VideoDetailFragment(){
    	
    }
    
    @SuppressLint("ValidFragment")
	public VideoDetailFragment(VideoInfo info) {
        playlistInfo = info;
        playlistName = playlistInfo.getTitle();
        // Kept in the arguments so the info survives recreation, when only the empty constructor
        // runs.
        Bundle args = new Bundle();
        args.putSerializable("playlistInfo", info);
        setArguments(args);
    }

	@Override
	protected void initViews(View view) {
		playlistInfo = (VideoInfo) getArguments().getSerializable("playlistInfo");
		fetcher = new YouTubeHelper2(activity);
		inputMethodManager =  (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		playlistDb = new PlaylistManager(activity);
		videoDb = new FavoriteManager(activity);
		
		emptyView = view.findViewById(R.id.layoutNoData);
		progressBar = (ProgressBar)view.findViewById(R.id.playlist_progressbar);
		listView = (ListView)view.findViewById(R.id.listViewVideo);
		listAdapter = new PlaylistAdapter(activity);
		gridAdapter = new LibraryAdapter(activity);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		loadVideos();
		registerReceiver();
		
	}
	private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
		filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        filter.addAction("action.reload.playlist");
        activity.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initViews.
		activity.unregisterReceiver(receiver);
	}
	private void loadVideos(){
        hideKeyboard();
        // With an empty id nothing loads, and the progress bar and empty view keep their current
        // state.
        if (TextUtils.isEmpty(playlistInfo.getId()) == false) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
				
				@Override
				public void run() {
					 // The fetch runs off the UI thread; every view change happens inside
					 // runOnUiThread below.
					 videos = fetcher.getVideosByPlaylist(playlistInfo.getThumbnail());
			         activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
				                  // Both adapters get the same list object with an empty name, so
				                  // the LibraryAdapter menus offer the generic "Delete from
				                  // Playlist" item.
				                  listAdapter.setVideos(videos, "");
				                  gridAdapter.setVideos(videos, "");
				                  loaded = true;
				                  if (videos != null && videos.size() > 0) {
				                      emptyView.setVisibility(View.GONE);
				                      // A footer is added only when the first page has at least 20
				                      // items; 19 items means no footer. loadMore removes it when
				                      // a later page comes back empty.
				                      if (videos.size() >= 20) {
				                          footerView = LayoutInflater.from(activity).inflate(R.layout.layout_footer, null);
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
        // Swapping adapters keeps both filled, so a CHANGE_VIEW broadcast needs no new fetch.
        if (isListMode()) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(gridAdapter);
        }
    }

    /**
     * Kiểm tra xem có đang ở chế độ hiển thị list hay không 
     */
    private boolean isListMode(){
        // A player setting of 0 reads OrangeMainActivity; any other value reads
        // MainStreamOrangeActivity, so the host must match the setting.
        return SessionPrefs.getEnablePlayer(activity)==0?((OrangeMainActivity)activity).isListView:((MainStreamOrangeActivity)activity).isListView;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first two actions are matched ignoring case, the reload action exactly.
            if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
            	listAdapter.notifyDataSetChanged();
            	gridAdapter.notifyDataSetChanged();
            }else if(action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")){
            	updateAdapter();
            	
            }else if("action.reload.playlist".equals(action)){
            	if (listAdapter != null) listAdapter.notifyDataSetChanged();
                if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
            }
        }
    };
    
    private void loadMore() {
        hideKeyboard();
        // Cleared so scroll events cannot start another request until this one finishes.
        loaded = false;
       new Thread(new Runnable() {
    	  List<OrangeVideoYoutube> moreVideos = null;
		@Override
		public void run() {
			 // The next page comes from the fetcher's own paging state, so this only makes sense
			 // after loadVideos has fetched the first page.
			 moreVideos =  fetcher.nextPlaylistItemsPage();
	         activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						loaded = true;
						if (moreVideos != null && moreVideos.size() > 0) {
                          // Only the adapter on screen is appended to. In grid mode,
                          // LibraryAdapter's append grows the same list object held in videos, so
                          // onItemClick sees the new rows.
                          if (isListMode()) {
                              listAdapter.appendVideos(moreVideos);
			         } else {
                              gridAdapter.appendVideos(moreVideos);
			         }
			     } else {
                          // An empty or failed page removes the footer. loaded is already true
                          // again, so stopping at the bottom once more retries.
                          if (footerView != null) listView.removeFooterView(footerView);
                      }
						
				}
			});
			 
		}
	}).start();

	}
	
    private void hideKeyboard() {
        // getCurrentFocus can return null and inputMethodManager is null before initViews; any
        // exception is swallowed so loading continues.
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist_detail;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list gives 0 + 0 == 0, so it counts as being at the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers only when scrolling stops at the bottom with no page loading, so one fling makes
		// one request.
		if (loaded && scrollState == SCROLL_STATE_IDLE && atBottom) {
            loadMore();
        }
		
	}

	/**
	 * Lists over 150 items are cut to a window of up to 51 items and the position is reset to 0.
	 * For size 200, tapping 160 gives items 160 down to 110 in reverse order; tapping 20 gives
	 * items 20 to 70; tapping 150 gives items 150 to 199.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
        int size = videos.size();
        if (position >= size) return; // the loading row
        if(size >150)
        {
	        if(position > size - 50)
	        {
	        	for(int i = position; i >= position - 50; i--)
	        	{
	        		list.add(videos.get(i));
	        	}
	        	position = 0;
	        }
	        else if(position <= size-50)
	        {
	        	for(int i = position; i <= position + 50 && i < size; i++)
	        	{
	        		list.add(videos.get(i));
	        	}
	        	position  = 0;
	        }
        }
        else
        {
        	// Small lists go out as the same object, with the tapped position unchanged.
        	list = videos;
        }
			   
        // A player setting of 0 hands the list to the player by broadcast; otherwise
        // StreamOrangeActivity is started with the list and position as extras.
        if(SessionPrefs.getEnablePlayer(activity) == 0){
			Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
			intent.putParcelableArrayListExtra("list", list);
			intent.putExtra("pos", position);
			activity.sendBroadcast(intent);
			((OrangeMainActivity)activity).enterPlayerMode();
		}else{
			Intent intent = new Intent(activity,StreamOrangeActivity.class);
			intent.putParcelableArrayListExtra("key_list_Song", list);
			intent.putExtra("key_position", position);
	        activity.startActivity(intent);
	        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}

		
	}
 }
