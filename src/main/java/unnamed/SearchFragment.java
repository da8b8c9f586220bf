/*
 * Searches YouTube for a typed query in one of five modes taken from the segmented radio group:
 * three video orderings, playlists and channels. Results show in a single list that swaps adapters
 * to match the mode. search cancels earlier work, builds a fresh helper and fetches a first page
 * on a BackgroundTask. Once one search completes, coming to rest at the list bottom calls
 * loadNextPage, which appends pages through that same helper. The mode is re-read from the radio
 * group before each fetch and each tap, and handleBack closes an open detail page first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.widget.SegmentedRadioGroup;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements OnScrollListener,
        OnItemClickListener, OnCheckedChangeListener {

    private ListView resultList;
    private VideoAdapter2 videoAdapter;
    private PlaylistSearchAdapter2 playlistAdapter;
    private PlaylistSearchAdapter channelAdapter;
    /**
     * The last first-page results for each mode; null until a search of that mode completes, and
     * each adapter is first handed that null.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private List<VideoStream> playlists;
    private List<VideoInfo> channels;
    private View loadingView;
    private TextView emptyView;
    private SegmentedRadioGroup filterGroup;
    private FragmentNavigator navigator;
    private PlaylistDetailFragment playlistDetail;
    private ChannelDetailFragment channelDetail;
    private InputMethodManager inputManager;

    /**
     * Replaced by every non-blank search, so loadNextPage always asks for pages of the latest
     * search.
     */
    private YouTubeHelper2 api;

    private BackgroundTask pendingSearchTask = null;
    /**
     * Running first-page fetch, cancelled by each later call to search.
     */
    private BackgroundTask searchTask = null;
    /**
     * Running next-page fetch, cancelled by the next page load or by a non-blank search.
     */
    private BackgroundTask scrollTask = null;

    /**
     * Last query given to search; it starts empty, so radio changes and page loads do nothing
     * until a search is made.
     */
    private String query = "";
    private VideoStreams.SearchOrder order = VideoStreams.SearchOrder.Relevance;
    /**
     * Radio id last read by applySearchOrder; onCheckedChanged compares the new id against it to
     * spot a real mode change.
     */
    private int checkedId = R.id.button_relevance;
    /**
     * Set when any search completes and never cleared, so it gates pagination only until the first
     * result arrives.
     */
    private boolean loaded = false;
    /**
     * Written by onScroll; true while the last list row, footer included, is on screen.
     */
    private boolean atBottom = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.hteck.playermusic.action.ADD_TO_PLAYLIST_SEARCH")) {

            } else if (action
                    .equals("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {

            } else if (action
                    .equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
                // This refresh redraws the video adapter's rows from its current list; the
                // playlist and channel adapters are not touched.
                videoAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initViews(View view) {
        api = new YouTubeHelper2(activity);

        // Detail pages are added into the host activity's R.id.root container.
        navigator = new FragmentNavigator(getActivity(), R.id.root);

        inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        loadingView = view.findViewById(R.id.layoutLoading);
        emptyView = (TextView) view.findViewById(R.id.tvNoVideo);
        emptyView.setText("Search on Youtube");

        filterGroup = (SegmentedRadioGroup) view
                .findViewById(R.id.radioGroup);
        filterGroup.setOnCheckedChangeListener(this);

        resultList = (ListView) view.findViewById(R.id.listViewVideo);
        videoAdapter = new VideoAdapter2(activity);
        videoAdapter.setVideos(videos);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        // The footer goes on before any setAdapter call below, because older Android versions
        // reject addFooterView once an adapter is set.
        addFooter();
        playlistAdapter = new PlaylistSearchAdapter2(activity);
        playlistAdapter.setPlaylists(playlists);

        channelAdapter = new PlaylistSearchAdapter(activity);
        channelAdapter.setItems(channels);

        // Reads the checked button first so the adapter set below matches the mode the radio group
        // already shows.
        applySearchOrder();
        if (order == VideoStreams.SearchOrder.Playlists) {
            resultList.setAdapter(playlistAdapter);
        } else if (order == VideoStreams.SearchOrder.Channels) {
            resultList.setAdapter(channelAdapter);
        } else {
            resultList.setAdapter(videoAdapter);
        }

        registerSearchReceiver();
    }

    private void registerSearchReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_SEARCH");
        filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
        activity.registerReceiver(receiver, filter);
    }

    private boolean footerAdded = false;
    private View footerView;

    /**
     * Inflates and adds a footer only while the flag says none is on, so repeated calls still
     * leave one footer.
     */
    public void addFooter() {
        if (!footerAdded) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.layout_footer, null, false);
            resultList.addFooterView(footerView);
            footerAdded = true;
        }
    }

    /**
     * Removes only a footer that addFooter put on, and clears the flag so addFooter can add a new
     * one.
     */
    public void removeFooter() {
        if (footerAdded) {
            resultList.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * The query is stored even when blank, so a later radio change re-runs whatever was last
     * typed.
     */
    public void search(String query) {

        this.query = query;

        if (pendingSearchTask != null) {
            pendingSearchTask.cancel();
        }

        hideKeyboard();
        // Clears the hint text before results or an error message arrive.
        emptyView.setText("");

        if (searchTask != null) {
            searchTask.cancel();
        }
        // A blank query ends here, with the earlier search cancelled and the shown results left as
        // they are.
        if (TextUtils.isEmpty(query.trim())) {
            return;
        }
        // A next page of the old results must not land in the new ones.
        if (scrollTask != null) {
            scrollTask.cancel();
        }

        loadingView.setVisibility(View.VISIBLE);
        // Reads the checked mode now, so doInBackground fetches for the mode chosen at the moment
        // of this call.
        applySearchOrder();
        // A helper of its own, so a cancelled search's page tokens never reach this one's pages.
        api = new YouTubeHelper2(activity);

        searchTask = new BackgroundTask(activity) {
            List<VideoStream> playlistResults = null;
            List<VideoInfo> channelResults = null;
            ArrayList<OrangeVideoYoutube> videoResults = null;

            @Override
            protected void doInBackground() {
                // The results stay with this task until it completes, so a search cancelled by a
                // later one never overwrites the later one's results.
                if (SearchFragment.this.order == VideoStreams.SearchOrder.Playlists) {
                    playlistResults = api.searchPlaylists(SearchFragment.this.query);
                } else if (SearchFragment.this.order == VideoStreams.SearchOrder.Channels) {
                    channelResults = api.searchChannels(SearchFragment.this.query);
                } else {
                    videoResults = api.searchVideosByOrder(SearchFragment.this.query,
                            SearchFragment.this.order);

                }
            }

            @Override
            protected void onPostExecute() {

                // The filter may have changed since the fetch; a list this task did not fetch is
                // null then, until the search for the new filter completes.
                if (order == VideoStreams.SearchOrder.Playlists) {
                    playlists = playlistResults;
                    resultList.setAdapter(playlistAdapter);
                    playlistAdapter.setPlaylists(playlists);

                    // A first page of 1 to 19 items is taken as the whole result and the loading
                    // footer is dropped. With 0 or 20+ items the footer stays.
                    if (playlists != null && playlists.size() > 0 && 20 > playlists.size()) {
                        removeFooter();
                    }
                    if (playlists != null && playlists.size() > 0) {
                        emptyView.setText("");
                    } else {
                        emptyView
                                .setText("No result. Please check internet and try again!");
                    }
                } else if (order == VideoStreams.SearchOrder.Channels) {
                    channels = channelResults;
                    resultList.setAdapter(channelAdapter);
                    channelAdapter.setItems(channels);

                    // Same 1-to-19 rule as for playlists: 7 channels drop the footer, while 0 or
                    // 25 keep it.
                    if (channels != null && channels.size() > 0 && 20 > channels.size()) {
                        removeFooter();
                    }
                    if (channels != null && channels.size() > 0) {
                        emptyView.setText("");
                    } else {
                        emptyView
                                .setText("No result. Please check internet and try again!");
                    }
                } else {
                    videos = videoResults;
                    resultList.setAdapter(videoAdapter);
                    videoAdapter.setVideos(videos);

                    // The same rule for videos; with exactly 20 the footer stays and paging can
                    // fetch more.
                    if (videos != null && videos.size() > 0 && 20 > videos.size()) {
                        removeFooter();
                    }
                    if (videos != null && videos.size() > 0) {
                        emptyView.setText("");
                    } else {
                        emptyView
                                .setText("No result. Please check internet and try again!");
                    }
                }
                // Enables pagination for all later scrolls, whatever this search returned,
                // including an empty result.
                loaded = true;
                loadingView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);

            }
        };
        searchTask.start();
    }

    /**
     * Maps the checked button to a search order. An id outside the five cases, such as -1 when
     * nothing is checked, leaves order as it was and only updates checkedId.
     */
    private void applySearchOrder() {
        checkedId = filterGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.button_relevance:
                order = VideoStreams.SearchOrder.Relevance;
                break;
            case R.id.button_published:
                order = VideoStreams.SearchOrder.Published;
                break;
            case R.id.button_viewcount:
                order = VideoStreams.SearchOrder.ViewCount;
                break;
            case R.id.button_playlists:
                order = VideoStreams.SearchOrder.Playlists;
                break;
            case R.id.button_channels:
                order = VideoStreams.SearchOrder.Channels;
                break;
        }
    }

    /**
     * getCurrentFocus can return null when nothing has focus; the resulting exception is swallowed
     * and the keyboard is left as it is.
     */
    private void hideKeyboard() {
        try {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs before applySearchOrder has seen the new button, so this.checkedId still holds the old
     * id; a different id with a stored query re-runs that query, and search then reads the new
     * mode.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (this.checkedId != checkedId && !TextUtils.isEmpty(query)) {
            search(query);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int footerViewNumber = resultList.getFooterViewsCount();

        // Taps on the footer row fall past the adapter's items and are ignored: 20 results plus
        // one footer give a count of 21, so position 20 is skipped.
        if (position < parent.getCount() - footerViewNumber) {
            // Re-reads the mode so the tapped item is cast to the type the current mode shows.
            applySearchOrder();
            if (order == VideoStreams.SearchOrder.Playlists) {

                VideoStream playlist = (VideoStream) parent
                        .getItemAtPosition(position);
                if (playlist == null) {
                    return;
                }
                // A new playlist page opens only when none is showing, so a quick second tap does
                // not stack another one.
                if (playlistDetail == null || !playlistDetail.isVisible()) {
                    playlistDetail = new PlaylistDetailFragment(playlist);
                    navigator.addFragment(playlistDetail, true);
                    ((OrangeMainActivity) getActivity())
                            .showOnlyMenu(new Integer[]{R.id.actionSort});
                    ((OrangeMainActivity) getActivity()).lockDrawer();

                }
            } else if (order == VideoStreams.SearchOrder.Channels) {
                VideoInfo channel = (VideoInfo) parent
                        .getItemAtPosition(position);
                if (channel == null) {
                    return;
                }
                // A new channel page opens only when none is showing, so a quick second tap does
                // not stack another one.
                if (channelDetail == null || !channelDetail.isVisible()) {
                    channelDetail = new ChannelDetailFragment(channel);
                    navigator.addFragment(channelDetail, true);
                    ((OrangeMainActivity) getActivity())
                            .showOnlyMenu(new Integer[]{R.id.actionSort});
                    ((OrangeMainActivity) getActivity()).lockDrawer();
                }
            } else {
                ArrayList<OrangeVideoYoutube> listResult = new ArrayList<OrangeVideoYoutube>();
                int size = videoAdapter.getVideos().size();

                // Large lists are cut to 51 items starting at the clicked video
                if (size > 150) {
                    // With 200 videos, a tap at 180 (not below 150) collects 180 down to 130 in
                    // reverse order, and a tap at 10 collects 10 up to 60. Either way the tapped
                    // video comes first, so position becomes 0.
                    if (position >= size - 50) {
                        for (int i = position; i >= position - 50; i--) {
                            listResult.add(videoAdapter.getVideos().get(i));
                        }
                        position = 0;

                    } else if (position < size - 50) {
                        for (int i = position; i <= position + 50; i++) {
                            listResult.add(videoAdapter.getVideos().get(i));
                        }
                        position = 0;
                    }
                } else {
                    // At 150 videos or fewer, the adapter's own list is sent whole and the tapped
                    // position is kept.
                    listResult = videoAdapter.getVideos();
                }

                // The list goes under the list extra and the start index under pos, then the main
                // activity switches to its player.
                Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
                intent.putParcelableArrayListExtra("list",
                        listResult);
                intent.putExtra("pos", position);
                activity.sendBroadcast(intent);
                ((OrangeMainActivity) activity).enterPlayerMode();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first item 15 with 5 visible out of 20 total means the last row, possibly
        // the footer, is showing.
        if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No paging before a search completes; after that, only a move to idle while at the bottom
        // loads a page.
        if (loaded) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Do pagination..
                    if (atBottom) {
                        loadNextPage();
                    }
                    break;
            }
        }
    }

    /**
     * Appends the helper's next page of the latest search to the adapter of the current mode.
     */
    private void loadNextPage() {
        hideKeyboard();

        // Cancel unfinished task
        if (scrollTask != null) {
            scrollTask.cancel();
        }

        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Picks which next-page call to make from the radio selection at this moment.
        applySearchOrder();

        scrollTask = new BackgroundTask(activity) {
            List<VideoStream> playlistResults = null;
            List<OrangeVideoYoutube> videoResults = null;
            List<VideoInfo> channelResults = null;

            @Override
            protected void doInBackground() {
                if (SearchFragment.this.order == VideoStreams.SearchOrder.Playlists) {
                    playlistResults = api.nextPlaylistSearchPage();
                } else if (SearchFragment.this.order == VideoStreams.SearchOrder.Channels) {
                    channelResults = api.nextChannelSearchPage();
                } else {
                    videoResults = api.nextVideoSearchPage();
                }
            }

            @Override
            protected void onPostExecute() {

                // order is read again on completion; a filter change starts a new search, which
                // cancels this task first.
                if (SearchFragment.this.order == VideoStreams.SearchOrder.Playlists) {
                    playlistAdapter.addPlaylists(playlistResults);
                } else if (SearchFragment.this.order == VideoStreams.SearchOrder.Channels) {
                    channelAdapter.appendItems(channelResults);
                } else {
                    videoAdapter.addVideos(videoResults);
                }
            }
        };
        scrollTask.start();
    }

    /**
     * Returns false after popping an open playlist or channel page, and true when no detail page
     * is visible.
     */
    public boolean handleBack() {

        if ((playlistDetail != null && playlistDetail.isVisible())
                || (channelDetail != null && channelDetail.isVisible())) {
            // Close the open detail page
            navigator.popBackStack();

            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews so the activity stops delivering to this
        // fragment's receiver.
        activity.unregisterReceiver(receiver);
    }

}
