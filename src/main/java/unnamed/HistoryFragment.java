/*
 * Lists the user's saved history videos in one ListView and starts playback of the chosen item.
 * initViews wires the list, creates both adapters, picks one through updateAdapter, loads the
 * history off the main thread and registers a broadcast receiver. That receiver later reloads the
 * data, redraws both adapters or swaps the adapter when the view style changes. Both adapters
 * always receive the same list, so a style switch needs no reload. A tap packs every shown video
 * into a broadcast with the tapped position and asks the main activity to enter player mode.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * Shows saved history videos in a single ListView whose adapter switches between list and grid
 * style, following the main activity's isListView flag.
 */
public class HistoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private View noDataView;
    private FavoriteManager historyLoader;
    private View loadingView;
    /**
     * Written by the loader thread in loadHistory, then handed to both adapters on the UI thread.
     */
    private ArrayList<OrangeVideoYoutube> videos;

    private SmallVideoAdapter3 gridAdapter;
    private VideoListAdapter listAdapter;
    @Override
    protected void initViews(View view) {
        noDataView = view.findViewById(R.id.layoutNoData);
        loadingView = view.findViewById(R.id.layoutLoading);

        historyLoader = new FavoriteManager(activity);

        listView = (ListView) view.findViewById(R.id.listViewVideo);
        listView.setOnItemClickListener(this);
        listAdapter = new VideoListAdapter(activity);
        gridAdapter = new SmallVideoAdapter3(activity);
        // updateAdapter must run after both adapters exist, since it may set either one.
        updateAdapter();
        loadHistory();

        registerReceiver();

    }

    /**
     * Swaps the adapter on the single ListView rather than switching views; the data already sits
     * in both adapters.
     */
    private void updateAdapter()
    {
        if(isListMode()) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(gridAdapter);
        }
    }
    private boolean isListMode() {
        // Reads the activity's flag on each call, so a CHANGE_VIEW broadcast picks up the current
        // style; the cast requires the host to be OrangeMainActivity.
        return ((OrangeMainActivity)activity).isListView;
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with registerReceiver in initViews; the receiver lives on the activity, so it must
        // be removed here or it outlives the fragment.
        activity.unregisterReceiver(updateReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.UPDATE_HISTORY");
        filter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_FAVORITE");
        filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
        filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        activity.registerReceiver(updateReceiver, filter);
    }

    /**
     * UPDATE_HISTORY re-queries storage, NOTIFY_ALL_VIDEO redraws both adapters without reloading,
     * and CHANGE_VIEW swaps the adapter.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.hteck.playermusic.action.UPDATE_HISTORY")) {
                loadHistory();
            }
            else if(action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            } else if(action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
                updateAdapter();
            }


        }
    };

    private void loadHistory() {
        // Shows the loading view and hides the empty view before the query, so an earlier empty
        // state does not linger during the reload.
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                videos = historyLoader.getHistoryVideos();
                // Adapters and views may only be touched on the UI thread, so the result is posted
                // back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setVideos(videos);
                        gridAdapter.setVideos(videos);
                        loadingView.setVisibility(View.GONE);
                        // A null list and an empty list both count as no data; the loading view is
                        // hidden in every case.
                        if (videos == null || videos.size() <= 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        // Footer rows are counted by the adapter view but are cut from the end: with 12 rows and 2
        // footers, items 0 to 9 are copied.
        int footerViewsCount = listView.getFooterViewsCount();
        ArrayList<OrangeVideoYoutube> list = new ArrayList<>();
        for(int i=0; i < parentView.getCount() - footerViewsCount; i++) {
            list.add((OrangeVideoYoutube)parentView.getItemAtPosition(i));
        }
        Intent setListIntent = new Intent("com.hteck.playermusic.action.SET_LIST");
        setListIntent.putParcelableArrayListExtra("list", list);
        // position indexes the same order as list, so the receiver of SET_LIST can pick the tapped
        // video out of list.
        setListIntent.putExtra("pos", position);

        activity.sendBroadcast(setListIntent);

        ((OrangeMainActivity)activity).enterPlayerMode();
    }

}
