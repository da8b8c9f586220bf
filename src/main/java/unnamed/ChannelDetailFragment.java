/*
 * Shows the videos of one playlist, loading the first page on a worker thread through
 * YouTubeHelper2 and further pages when scrolling stops at the bottom. Each first page goes to
 * both a PlaylistAdapter and a LibraryAdapter, and the ListView shows the one that matches the
 * host's isListView flag. SessionPrefs.getEnablePlayer decides which host class is read, which
 * menu is restored on destroy and how a click starts playback. The loaded and atBottom fields are
 * set by the load completions and the scroll callbacks, and together they gate each page request.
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

/**
 * The fragment must be built with the VideoInfo constructor, which keeps it in the arguments;
 * initViews reads it from there, also when the system recreates the fragment with the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class ChannelDetailFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, StoragePaths {
    private ArrayList<OrangeVideoYoutube> videos;
    private ListView listView;
    /**
     * Stays false until the first page arrives, so scrolling requests no pages before then, and
     * never when the playlist id is empty.
     */
    private boolean loaded = false;
    /**
     * Recomputed on every onScroll and read when scrolling stops.
     */
    private boolean atBottom = false;
    private View footerView, noDataView;
    private PlaylistAdapter listAdapter;
    private PlaylistManager playlistLoader;
    private FavoriteManager videoLoader;
    private YouTubeHelper2 videoService;
    private ProgressBar progressBar;
    private String playlistName;
    private LibraryAdapter gridAdapter;
    private InputMethodManager inputMethodManager;
    private VideoInfo playlistInfo;

    public ChannelDetailFragment() {
        super();
    }

    /**
     * playlistInfo must be non-null, since getTitle is called on it at once. The Bundle copy is
     * what survives recreation of the fragment.
     */
    public ChannelDetailFragment(VideoInfo playlistInfo) {
        super();
        this.playlistInfo = playlistInfo;
        this.playlistName = playlistInfo.getTitle();
        Bundle args = new Bundle();
        args.putSerializable("playlistInfo", playlistInfo);
        setArguments(args);
    }

    @Override
    protected void initViews(View rootView) {
        // Requires the arguments Bundle. A fragment made with the no-argument constructor and
        // never given arguments throws here.
        playlistInfo = (VideoInfo) getArguments().getSerializable("playlistInfo");
        videoService = new YouTubeHelper2(activity);
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        playlistLoader = new PlaylistManager(activity);
        videoLoader = new FavoriteManager(activity);
        noDataView = rootView.findViewById(R.id.layoutNoData);
        progressBar = (ProgressBar) rootView.findViewById(R.id.playlist_progressbar);
        listView = (ListView) rootView.findViewById(R.id.listViewVideo);
        listAdapter = new PlaylistAdapter(activity);
        gridAdapter = new LibraryAdapter(activity);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The first load starts before the receiver is registered. Its result updates the adapters
        // on the UI thread whenever it arrives.
        loadPlaylistVideos();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
        intentFilter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        intentFilter.addAction("action.reload.playlist");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
        // Restores the host's menu to the search action only. Value 0 expects an
        // OrangeMainActivity host and 1 a MainStreamOrangeActivity host; any other value leaves
        // the menu as it is.
        if (SessionPrefs.getEnablePlayer(activity) == 0)
            ((OrangeMainActivity) getActivity()).showOnlyMenu(
                    new Integer[]{R.id.actionSearch}
            );
        else if (SessionPrefs.getEnablePlayer(activity) == 1)
            ((MainStreamOrangeActivity) getActivity()).showMenuItems(
                    new Integer[]{R.id.actionSearch}
            );
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            } else if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
                updateAdapter();
            } else if ("action.reload.playlist".equals(action)) {
                // Unlike the branch above, this one checks both adapters for null before
                // refreshing them.
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
                if (gridAdapter != null)
                    gridAdapter.notifyDataSetChanged();
            }
        }
    };

    private void loadPlaylistVideos() {
        hideKeyboard();

        // With an empty id nothing starts: the progress bar stays hidden and loaded stays false.
        if (!TextUtils.isEmpty(playlistInfo.getId())) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    videos = videoService
                            .getVideosByPlaylist(playlistInfo.getThumbnail());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            listAdapter.setVideos(videos, "");
                            gridAdapter.setVideos(videos, "");
                            loaded = true;
                            if (videos != null && videos.size() > 0) {
                                noDataView.setVisibility(View.GONE);
                                // A first page of 20 or more is taken to have more pages, so a
                                // footer row is added as a loading indicator. With 19 videos no
                                // footer is added, footerView stays null, and an empty later page
                                // has nothing to remove.
                                if (videos.size() >= 20) {
                                    footerView = LayoutInflater.from(activity).inflate(
                                            R.layout.layout_footer, null);
                                    listView.addFooterView(footerView);
                                }
                            } else
                                noDataView.setVisibility(View.VISIBLE);
                            // setAdapter runs after addFooterView, so a footer added here is
                            // already part of the list the adapter is shown in.
                            updateAdapter();
                        }
                    });
                }
            }).start();
        }
    }

    private void updateAdapter() {
        if (isListMode()) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(gridAdapter);
        }
    }

    /**
     * Value 0 reads the flag from OrangeMainActivity and any other value from
     * MainStreamOrangeActivity; the host must be of the matching class or the cast throws.
     */
    private boolean isListMode() {
        return SessionPrefs.getEnablePlayer(activity) == 0 ?
                ((OrangeMainActivity) activity).isListView : ((MainStreamOrangeActivity) activity).isListView;
    }

    private void loadMoreVideos() {
        hideKeyboard();
        loaded = false;
        new Thread(new Runnable() {
            // Written on the worker thread and read by the UI-thread runnable, which runs only
            // after the assignment.
            List<OrangeVideoYoutube> moreVideos = null;

            @Override
            public void run() {

                moreVideos = videoService.nextPlaylistItemsPage();

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loaded = true;
                        if (moreVideos != null && moreVideos.size() > 0) {
                            if (isListMode()) {
                                // Each page is appended only to the adapter on screen now.
                                listAdapter.appendVideos(moreVideos);
                            } else gridAdapter.appendVideos(moreVideos);
                        } else {
                            // A null or empty page removes the footer. loaded is true again, so
                            // later idle stops at the bottom still request pages.
                            if (footerView != null)
                                listView.removeFooterView(footerView);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard() {
        // Any exception is swallowed, for example when getCurrentFocus returns null because no
        // view has focus.
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), 0);

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_detail;
    }

    @Override
    public void onScroll(AbsListView arg0, int first, int visible, int totalCount) {
        // The bottom counts as reached when the last visible row is the last row, footer included.
        // For example, first 10 plus 10 visible with 20 in total gives true, and with 21 in total
        // gives false.
        if ((first + visible) == totalCount)
            atBottom = true;
        else
            atBottom = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // loaded is false while a page is loading, so an idle stop at the bottom then asks for no
        // second page.
        if (loaded && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (atBottom)
                loadMoreVideos();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>();
        // size is the count of the first page only; pages appended later don't change this list.
        int size = videos.size();
        if (position >= size) return; // the loading row
        // Long lists are cut to a window of at most 51 videos. With 200 videos and a click at 180
        // (over 150), indices 180 down to 130 are added in reverse order. With a click at 100,
        // indices 100 to 150 are added in order. Either way position becomes 0, so the clicked
        // video plays first.
        if (size > 150) {
            if (position > size - 50) {
                for (int i = position; i >= position - 50; i--) {
                    list.add(videos.get(i));
                }
                position = 0;
            } else if (position <= size - 50) {
                for (int i = position; i <= position + 50 && i < size; i++) {
                    list.add(videos.get(i));
                }
                position = 0;
            }
        } else
            list = videos;
        // Mode 0 hands the list to the player by broadcast and switches the host to player mode.
        // Any other mode opens StreamOrangeActivity with the list and index, using a slide
        // transition.
        if (SessionPrefs.getEnablePlayer(activity) == 0) {
            Intent itSetList = new Intent("com.hteck.playermusic.action.SET_LIST");
            itSetList.putParcelableArrayListExtra("list", list);
            itSetList.putExtra("pos", position);
            activity.sendBroadcast(itSetList);
            ((OrangeMainActivity) activity).enterPlayerMode();
        } else {
            Intent intent = new Intent(activity, StreamOrangeActivity.class);
            intent.putParcelableArrayListExtra("key_list_Song", list);
            intent.putExtra("key_position", position);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

}
