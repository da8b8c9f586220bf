/*
 * Shows the saved favorite videos in one ListView, using a list or a grid adapter chosen from the
 * host's isListView flag. initViews builds both adapters, loads the favorites on a worker thread
 * and registers a receiver. The load gives the same list to both adapters on the UI thread, so
 * switching modes needs no reload. The receiver reloads on BOOK_MARK, refreshes rows on
 * NOTIFY_ALL_VIDEO and swaps adapters on CHANGE_VIEW; the two other registered actions change
 * nothing here.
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
 * Lists favorites from FavoriteManager through the local or online adapter, chosen by the host's
 * isListView. A click hands the whole list to the player.
 */
public class BookmarkFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private FavoriteManager videoLoader;
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteVideoAdapter listAdapter;
    private SmallVideoListAdapter gridAdapter;
    private View loadingView, noDataView;

    public BookmarkFragment2() {
    }

    @Override
    protected void initViews(View rootView) {
        noDataView = rootView.findViewById(R.id.layoutNoData);
        loadingView = rootView.findViewById(R.id.layoutLoading);

        videoLoader = new FavoriteManager(activity);
        listView = (ListView) rootView.findViewById(R.id.listViewVideo);
        listView.setOnItemClickListener(this);
        listAdapter = new FavoriteVideoAdapter(activity);
        gridAdapter = new SmallVideoListAdapter(activity);
        // The adapter is attached before the load starts, so the list is in place while the
        // loading view shows, and the rows appear when loadVideos completes.
        updateAdapter();
        loadVideos();
        registerReceiver();
    }

    private void updateAdapter() {
        if (isListMode()) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(gridAdapter);
        }
    }

    private boolean isListMode() {
        // Assumes the host is OrangeMainActivity, since the cast throws ClassCastException for any
        // other host. The flag is read on every call, so CHANGE_VIEW picks up its current value.
        return ((OrangeMainActivity) activity).isListView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initViews, so the receiver stays registered until the
        // fragment itself is destroyed.
        activity.unregisterReceiver(receiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hteck.playermusic.action.BOOK_MARK");
        intentFilter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_FAVORITE");
        intentFilter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        intentFilter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
        intentFilter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        activity.registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.hteck.playermusic.action.BOOK_MARK")) {
                loadVideos();
            } else if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            } else if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
                updateAdapter();
            }
        }
    };

    private void loadVideos() {
        // The loading view is shown and the no-data view hidden before the worker starts, so an
        // earlier empty result doesn't stay on screen.
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                videos = videoLoader.getAllFavorites();
                // Adapters and views are changed only on the UI thread, so the result is posted
                // back through runOnUiThread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listAdapter.setVideos(videos);
                        gridAdapter.setVideos(videos);
                        loadingView.setVisibility(View.GONE);
                        if (videos == null || videos.size() <= 0)
                            noDataView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

        // Footer rows count in getCount but aren't videos, so they are left out. For example, 12
        // rows with one footer copies items 0 to 10. The whole list is sent, and pos marks where
        // playback starts.
        int footerCount = listView.getFooterViewsCount();
        ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
        for (int i = 0; i < parent.getCount() - footerCount; i++) {
            OrangeVideoYoutube video = (OrangeVideoYoutube) parent
                    .getItemAtPosition(i);
            list.add(video);
        }
        Intent itSetList = new Intent("com.hteck.playermusic.action.SET_LIST");
        itSetList.putParcelableArrayListExtra("list", list);
        itSetList.putExtra("pos", pos);
        activity.sendBroadcast(itSetList);
        ((OrangeMainActivity) activity).enterPlayerMode();
    }
}
