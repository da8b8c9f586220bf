/*
 * Searches YouTube through YouTubeHelper2 for videos, playlists or channels, chosen by a segmented
 * radio group, and shows the results in one ListView whose adapter follows that choice. search
 * cancels pending tasks, makes a fresh helper, runs the query on a BackgroundTask and, on
 * completion, fills the matching result field and adapter. Once a search has finished, coming to
 * rest at the bottom of the list runs loadNextPage, which appends the helper's next page of the
 * same kind. Taps open a detail fragment for playlists and channels or the player for videos, and
 * handleBackPressed pops a visible detail first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player.widget.SegmentedRadioGroup;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

public class StreamViralSearchFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ItemActionListener {

    /**
     * Replaced by every non-blank search; loadNextPage calls whichever helper the last search
     * made, so paging continues that search.
     */
    private YouTubeHelper2 repository;

    private ListView listView;
    private VideoAdapter2 videoAdapter;
    private PlaylistSearchAdapter2 playlistAdapter;
    private PlaylistSearchAdapter channelAdapter;
    private List<VideoStream> playlists;
    private List<VideoInfo> channels;
    private ArrayList<OrangeVideoYoutube> videos;
    private View loadingView;
    private SegmentedRadioGroup radioGroup;
    private InputMethodManager inputMethodManager;
    private BackgroundTask previousTask = null;
    /**
     * One search task and one next-page task are held; a new one of either kind cancels the one
     * held here first.
     */
    private BackgroundTask searchTask = null;
    private BackgroundTask loadMoreTask = null;

    private View footerView;

    private FragmentNavigator navigator;

    /**
     * The last query given to search; while it is empty, radio changes and scrolling start
     * nothing.
     */
    private String query = "";
    private VideoStreams.SearchOrder sortOrder = VideoStreams.SearchOrder.Relevance;
    /**
     * The radio id that applySearchOrder last read; onCheckedChanged compares against it so
     * reselecting the same button does not search again.
     */
    private int checkedId = R.id.button_relevance;

    private TextView noVideoText;

    /**
     * Set only by a finished search and never cleared, so before the first result no scroll can
     * ask for a next page.
     */
    private boolean searchDone = false;
    /**
     * Rewritten on every scroll callback and read when scrolling stops.
     */
    private boolean atBottom = false;


    private PlaylistDetailFragment playlistDetail;
    private PlaylistDetailFragment3 channelDetail;

    @Override
    protected void initViews(View v) {
        repository = new YouTubeHelper2(activity);

        navigator = new FragmentNavigator(getActivity(), R.id.root);

        inputMethodManager = (InputMethodManager) activity.getSystemService(
                MainStreamOrangeActivity.INPUT_METHOD_SERVICE);


        loadingView = v.findViewById(R.id.layoutLoading);
        noVideoText = (TextView) v.findViewById(R.id.tvNoVideo);
        noVideoText.setText("Search on Youtube");
        radioGroup = (SegmentedRadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        listView = (ListView) v.findViewById(R.id.listViewVideo);
        videoAdapter = new VideoAdapter2(activity);
        // The result fields are null on a first creation; a view rebuilt on the same instance
        // hands the adapters the earlier results.
        videoAdapter.setVideos(videos);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // The footer goes onto the list before any adapter is set on it.
        addFooter();


        playlistAdapter = new PlaylistSearchAdapter2(activity);
        playlistAdapter.setPlaylists(playlists);

        channelAdapter = new PlaylistSearchAdapter(activity);
        channelAdapter.setItems(channels);

        this.applySearchOrder();

        // Shows the adapter for the stored order; applySearchOrder() above has just read that order
        // from the radio group.
        if (sortOrder == VideoStreams.SearchOrder.Playlists) {
            listView.setAdapter(playlistAdapter);
        } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
            listView.setAdapter(channelAdapter);
        } else {
            listView.setAdapter(videoAdapter);
        }

        // Pairs with the unregister in onDestroy.
        registerSearchReceiver();


        // A query kept from before the view was rebuilt is searched again so the list is not left
        // empty.
        if (!TextUtils.isEmpty(this.query)) {
            search(this.query);
        }
    }


    private void registerSearchReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.ADD_TO_PLAYLIST_SEARCH");
        filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO");
        filter.addAction("action.reload.playlist");
        activity.registerReceiver(receiver, filter);
    }

    /**
     * The first two actions are accepted and ignored. NOTIFY_ALL_VIDEO redraws the video adapter
     * at once, while a playlist reload redraws it on the UI thread and skips a null adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.hteck.playermusic.action.ADD_TO_PLAYLIST_SEARCH")
                    || action.equals("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
                // nothing to do for these actions here
            } else if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO")) {
                videoAdapter.notifyDataSetChanged();
            } else if ("action.reload.playlist".equals(action)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    private boolean footerAdded = false;

    public void addFooter() {


        // footerAdded keeps the footer from being added twice; removeFooter() clears it so it can be
        // added again.
        if (!this.footerAdded) {

            LayoutInflater inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the list's layout params are not applied when it is
            // inflated.
            footerView = inflater.inflate(R.layout.layout_footer, null, false);

            listView.addFooterView(footerView);

            footerAdded = true;
        }

    }

    public void removeFooter() {
        if (footerAdded) {
            Log.e("StreamViralSearchFragment", "removeFooterView()----> : ");
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void search(String query) {


        // Stored even when blank; a blank query only cancels the running search and clears the
        // message, without starting a new one.
        this.query = query;

        // Any pending task is cancelled before starting the new one, and the result fields are
        // written only on completion, so only the latest query can write them.
        if (previousTask != null)
            previousTask.cancel();

        this.hideKeyboard();
        noVideoText.setText("");

        if (searchTask != null)
            searchTask.cancel();

        // A whitespace-only query stops here, and the list keeps its old results.
        if (!TextUtils.isEmpty(query.trim())) {
            // A next page of the old results must not land in the new ones.
            if (loadMoreTask != null)
                loadMoreTask.cancel();
            loadingView.setVisibility(View.VISIBLE);
            // Reads the radio group now so the task branches on the current order.
            this.applySearchOrder();
            // A helper of its own, so a cancelled search's page tokens never reach this one's pages.
            repository = new YouTubeHelper2(activity);
            searchTask = new BackgroundTask(activity) {
                // Only the field for the chosen order gets filled; the other two stay null.
                List<VideoStream> playlistResults = null;
                List<VideoInfo> channelResults = null;
                ArrayList<OrangeVideoYoutube> videoResults = null;

                @Override
                protected void doInBackground() {
                    // The branch is chosen from sortOrder when the task runs, and onPostExecute
                    // reads it again. A radio change in between therefore makes onPostExecute read
                    // a result this task did not fill, which is null.
                    if (sortOrder == VideoStreams.SearchOrder.Playlists) {
                        playlistResults = repository.searchPlaylists(StreamViralSearchFragment.this.query);
                    } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
                        channelResults = repository.searchChannels(StreamViralSearchFragment.this.query);
                    } else {
                        videoResults = repository.searchVideosByOrder(StreamViralSearchFragment.this.query,
                                StreamViralSearchFragment.this.sortOrder);
                    }
                }

                @Override
                protected void onPostExecute() {
                    // Each branch stores its result, installs its adapter and keeps the footer
                    // only for a full page. For example, 20 or more results add the footer and 19
                    // remove it. A null or empty result leaves the footer as it was and shows the
                    // no-result message.
                    if (sortOrder == VideoStreams.SearchOrder.Playlists) {
                        playlists = playlistResults;
                        listView.setAdapter(playlistAdapter);
                        playlistAdapter.setPlaylists(playlists);
                        if (playlists != null && playlists.size() > 0) {
                            if (playlists.size() < 20) {
                                StreamViralSearchFragment.this.removeFooter();
                            } else {
                                StreamViralSearchFragment.this.addFooter();
                            }
                        }
                        if (playlists != null && playlists.size() > 0) {
                            noVideoText.setText("");
                        } else {
                            noVideoText.setText("No result. Please check internet and try again!");
                        }
                    } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
                        channels = channelResults;
                        listView.setAdapter(channelAdapter);
                        channelAdapter.setItems(channels);

                        if (channels != null && channels.size() > 0) {
                            if (channels.size() < 20) {
                                StreamViralSearchFragment.this.removeFooter();
                            } else {
                                StreamViralSearchFragment.this.addFooter();
                            }
                        }

                        if (channels != null && channels.size() > 0) {
                            noVideoText.setText("");
                        } else {
                            noVideoText.setText("No result. Please check internet and try again!");
                        }
                    } else {
                        videos = videoResults;
                        listView.setAdapter(videoAdapter);
                        videoAdapter.setVideos(videos);
                        if (videos != null && videos.size() > 0) {
                            if (videos.size() < 20) {
                                StreamViralSearchFragment.this.removeFooter();
                            } else {
                                StreamViralSearchFragment.this.addFooter();
                            }
                        }
                        if (videos != null && videos.size() > 0) {
                            noVideoText.setText("");
                        } else {
                            noVideoText.setText("No result. Please check internet and try again!");
                        }
                    }

                    // From here on, an idle scroll that ends at the bottom may ask for the next
                    // page.
                    searchDone = true;
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            };
            searchTask.start();
        }
    }

    private void applySearchOrder() {

        // An unknown id, such as -1 when no button is checked, matches no case and leaves
        // sortOrder unchanged.
        this.checkedId = radioGroup.getCheckedRadioButtonId();
        switch (this.checkedId) {
            case R.id.button_relevance:
                sortOrder = VideoStreams.SearchOrder.Relevance;
                break;
            case R.id.button_published:
                sortOrder = VideoStreams.SearchOrder.Published;
                break;
            case R.id.button_viewcount:
                sortOrder = VideoStreams.SearchOrder.ViewCount;
                break;
            case R.id.button_playlists:
                sortOrder = VideoStreams.SearchOrder.Playlists;
                break;
            case R.id.button_channels:
                sortOrder = VideoStreams.SearchOrder.Channels;
                break;
        }
    }

    private void hideKeyboard() {
        // getCurrentFocus() returns null when nothing has focus; the catch swallows that and any
        // other failure, so hiding the keyboard never stops a search or a page load.
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // search rereads the order from the group. A different button with a non-empty query
        // therefore re-runs the same query in the new order.
        if (this.checkedId != checkedId && !TextUtils.isEmpty(query)) {
            search(query);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

        int footerCount = listView.getFooterViewsCount();

        // Footer rows sit after the items, so a tap on the footer fails this check and is ignored.
        if (pos < parent.getCount() - footerCount) {

            // The current radio selection decides which type the tapped item is cast to.
            this.applySearchOrder();
            if (sortOrder == VideoStreams.SearchOrder.Playlists) {
                VideoStream playlist = (VideoStream) parent.getItemAtPosition(pos);
                // A new detail is added only while no detail of that kind is visible, so repeated
                // taps do not stack fragments. The host then shows its sort action and locks its
                // drawer.
                if (playlist != null && (playlistDetail == null || !playlistDetail.isVisible())) {
                    playlistDetail = new PlaylistDetailFragment(playlist);
                    navigator.addFragment(playlistDetail, true);
                    ((MainStreamOrangeActivity)getActivity()).
                            showMenuItems(new Integer[] {R.id.actionSort});
                    ((MainStreamOrangeActivity)getActivity()).lockDrawer();
                }
            } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
                VideoInfo channel = (VideoInfo) parent.getItemAtPosition(pos);
                if (channel != null && (channelDetail == null || !channelDetail.isVisible())) {
                    channelDetail = new PlaylistDetailFragment3(channel);
                    navigator.addFragment(channelDetail, true);
                    ((MainStreamOrangeActivity)getActivity()).
                            showMenuItems(new Integer[] {R.id.actionSort});
                    ((MainStreamOrangeActivity)getActivity()).lockDrawer();
                }
            } else {
                ArrayList<OrangeVideoYoutube> listSong = new ArrayList<OrangeVideoYoutube>();

                // long lists: pass only 51 items around the tapped one, starting with it
                int size = videoAdapter.getVideos().size();
                // With 300 results, a tap at 260 sends items 260 down to 210, and a tap at 5 sends
                // items 5 through 55; the player then starts at 0. With 150 or fewer, the list
                // from getVideos() goes as is, together with the tapped position.
                if (size > 150) {
                    if (pos >= size - 50) {
                        for (int i = pos; i >= pos - 50; i--) {
                            listSong.add(videoAdapter.getVideos().get(i));
                        }
                        pos = 0;
                    } else if (pos <= size - 50) {
                        for (int i = pos; i <= pos + 50; i++) {
                            listSong.add(videoAdapter.getVideos().get(i));
                        }
                        pos = 0;
                    }
                } else {
                    listSong = videoAdapter.getVideos();
                }

                Intent intent = new Intent(activity, StreamOrangeActivity.class);
                intent.putParcelableArrayListExtra("key_list_Song", listSong);
                intent.putExtra("key_position", pos);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, which is the footer when one is attached, is on screen. An empty
        // list also counts, since 0 + 0 equals a total of 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested only when scrolling comes to rest at the bottom after a
        // search has finished.
        if (searchDone && scrollState == SCROLL_STATE_IDLE) {
            if (atBottom) {
                this.loadNextPage();
            }
        }
    }

    /**
     * The kind of page is taken from the radio group at call time. The helper continues from the
     * paging state left by the last search or page, so a page of another kind can follow a search
     * of a different order.
     */
    private void loadNextPage() {
        this.hideKeyboard();
        if (loadMoreTask != null)
            loadMoreTask.cancel();

        if (!TextUtils.isEmpty(query)) {
            this.applySearchOrder();

            loadMoreTask = new BackgroundTask(activity) {

                List<VideoStream> playlistResults = null;
                List<OrangeVideoYoutube> videoResults = null;
                List<VideoInfo> channelResults = null;

                @Override
                protected void doInBackground() {
                    if (sortOrder == VideoStreams.SearchOrder.Playlists) {
                        playlistResults = repository.nextPlaylistSearchPage();
                    } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
                        channelResults = repository.nextChannelSearchPage();
                    } else {
                        videoResults = repository.nextVideoSearchPage();
                    }
                }

                @Override
                protected void onPostExecute() {
                    // Pages are appended rather than replacing the list. The footer is not touched
                    // here, so it stays after every page.
                    if (sortOrder == VideoStreams.SearchOrder.Playlists) {
                        playlistAdapter.addPlaylists(playlistResults);
                    } else if (sortOrder == VideoStreams.SearchOrder.Channels) {
                        channelAdapter.appendItems(channelResults);
                    } else {
                        videoAdapter.addVideos(videoResults);
                    }
                }
            };
            loadMoreTask.start();
        }
    }

    /**
     * Returns false after popping a visible playlist or channel detail, and true when neither is
     * showing.
     */
    public boolean handleBackPressed() {
        if ((playlistDetail != null && playlistDetail.isVisible()) ||
                (channelDetail != null && channelDetail.isVisible())) {
            navigator.popBackStack();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerSearchReceiver in initViews.
        activity.unregisterReceiver(receiver);
    }
}
