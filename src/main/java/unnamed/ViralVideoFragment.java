/*
 * initViews builds the list, binds the three spinners, sets ready and runs a first load. Meanwhile
 * a background read of the country asset builds the spinner adapters when it completes. Each
 * spinner selection stores its filter value and calls reloadWithMaxResults, which clears the list,
 * cancels the running task and fetches a first page with the stored filters and page size. After a
 * first page arrives, coming to rest at the list bottom calls loadMore, which appends the helper's
 * next page. A CHANGE_VIEW broadcast swaps between the list and small adapters.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists videos from an advanced YouTube search, filtered by date, sort order and country spinners,
 * with paging on scroll. Each filter change restarts the list from the first page. It is the
 * category page of both main screens: OrangeMainActivity when the player pref is 0, else
 * MainStreamOrangeActivity.
 */
public class ViralVideoFragment extends BaseFragment implements OnScrollListener,
        OnItemClickListener, OnItemSelectedListener {

    private ListView listView;
    /**
     * Current first-page list; reset replaces it with an empty list, and the fetch then replaces
     * it from the background thread.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private VideoAdapter2 listAdapter;
    private SmallVideoAdapter smallAdapter;

    /**
     * Shared by first-page loads and loadMore, so starting either cancels whichever task it last
     * held.
     */
    private BackgroundTask loadTask;
    private View loadingView;

    private YouTubeHelper2 api;
    /**
     * Guards reloadWithMaxResults against running before initViews has created the views.
     */
    private boolean ready;

    /**
     * Page size passed to the search as text; reloadWithMaxResults overwrites it, and initViews
     * reloads with the stored value.
     */
    private String maxResults = "10";
    /**
     * True after a first page or a full next page arrives; cleared while a next page loads and
     * when a short page ends the results.
     */
    private boolean canLoadMore = false;
    private boolean atBottom = false;

    private FilterSpinnerAdapter dateAdapter;
    private FilterSpinnerAdapter sortAdapter;
    private CountrySpinnerAdapter countryAdapter;

    private Spinner dateSpinner;
    private Spinner sortSpinner;
    private Spinner countrySpinner;

    /**
     * Built in setupSpinners; the order of entries fixes the spinner positions that onItemSelected
     * reads.
     */
    ArrayList<FilterItem> dateOptions;
    ArrayList<FilterItem> sortOptions;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
                updateAdapter();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_soft;
    }

    @Override
    protected void initViews(View view) {
        api = new YouTubeHelper2(activity);

        loadingView = view.findViewById(R.id.layoutLoading);
        listView = (ListView) view.findViewById(R.id.listView);

        listAdapter = new VideoAdapter2(activity);
        smallAdapter = new SmallVideoAdapter(activity);

        // The footer goes on before updateAdapter sets an adapter, which older Android versions
        // require.
        addFooter();
        listView.setOnItemClickListener(this);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);

        updateAdapter();
        bindSpinners(view);
        // Set only once the views and spinner listeners exist, so the reload below and later
        // spinner callbacks can use them.
        ready = true;
        // Country loading runs in the background, and the spinners get their adapters only when it
        // completes.
        loadOptions();
        // Loads the first page with the default filters and whatever page size an earlier call
        // stored.
        reloadWithMaxResults(maxResults);
        registerReceiver();
    }

    /**
     * Empties both adapters and leaves the footer off: addFooter followed by removeFooter removes
     * it whether or not it was on.
     */
    private void reset() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        addFooter();
        videos = new ArrayList<>();
        if (listAdapter != null && smallAdapter != null) {
            listAdapter.setVideos(videos);
            smallAdapter.setVideos(videos);
        }
        removeFooter();
    }

    private boolean footerAdded = false;
    View footerView;

    public void addFooter() {
        if (!footerAdded) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.layout_footer, null, false);
            listView.addFooterView(footerView);
            footerAdded = true;
        }
    }

    public void removeFooter() {
        if (footerAdded) {
            listView.removeFooterView(footerView);
            footerAdded = false;

        }
    }

    /**
     * Also run on each CHANGE_VIEW broadcast; the chosen adapter follows the host activity's
     * isListView flag.
     */
    private void updateAdapter() {
        if (isListMode()) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(smallAdapter);

        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        activity.registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
    }

    /**
     * Casts to the main activity the player pref names: OrangeMainActivity for 0,
     * MainStreamOrangeActivity for any other value.
     */
    private boolean isListMode() {
        return SessionPrefs.getEnablePlayer(activity) == 0 ? ((OrangeMainActivity) activity).isListView
                : ((MainStreamOrangeActivity) activity).isListView;
    }

    /**
     * Stores the size even before initViews runs; the early return then leaves the load to
     * initViews, which reloads with the stored value. A call with 25 before the view exists makes
     * the first load ask for 25.
     */
    public void reloadWithMaxResults(String maxResults) {
        this.maxResults = maxResults;

        if (!ready)
            return;

        loadingView.setVisibility(View.VISIBLE);
        reset();

        // Cancels whichever task loadTask last held, first page or next page, before replacing it.
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new BackgroundTask(activity) {

            @Override
            protected void doInBackground() {
                // Reads the filter fields as they stand when the fetch runs, and takes a key from
                // SessionPrefs on each load.
                videos = api.searchVideosAdvanced(countryFilter, SessionPrefs
                                .getRandomApiKey(activity), ViralVideoFragment.this.maxResults, dateFilter,
                        sortFilter);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                listAdapter.setVideos(videos);
                smallAdapter.setVideos(videos);
                // Paging is enabled after any first page, even a short one.
                canLoadMore = true;

                // The footer comes back only for a first page of 20 or more: 25 adds it, while 12
                // leaves it off after reset removed it.
                if (videos.size() > 0 && 20 <= videos.size()) {
                    addFooter();
                }

                loadingView.setVisibility(View.GONE);

            }
        };
        loadTask.start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // canLoadMore keeps paging off before the first page and while a next page is loading.
        if (canLoadMore) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Do pagination..
                    if (atBottom) {
                        loadMore();
                    }
                    break;
            }
        }
    }

    private void loadMore() {
        // This also cancels a first-page reload still in progress, since both use loadTask.
        if (loadTask != null) {
            loadTask.cancel();
        }
        // Cleared before starting, so further idle-at-bottom events do not start more page loads
        // until this one completes.
        canLoadMore = false;
        loadTask = new BackgroundTask(activity) {
            List<OrangeVideoYoutube> moreVideos = null;

            @Override
            protected void doInBackground() {
                moreVideos = api.loadMoreVideos(SessionPrefs.getRandomApiKey(activity));
            }

            @Override
            protected void onPostExecute() {

                // Appends only to the adapter that is shown now.
                if (isListMode()) {
                    listAdapter.addVideos(moreVideos);
                    Log.e("ViralVideoSoftByFragment", "onPostExcute()----> adapter: ");
                } else {
                    smallAdapter.addVideos(moreVideos);
                    Log.e("ViralVideoSoftByFragment", "onPostExcute()----> adapterSmall: ");
                }
                canLoadMore = true;
                // A next page of 1 to 19 items is taken as the last one: the footer goes and
                // paging stops. With 0 or 20+ paging stays on, so pages of 20 then 8 load twice
                // and then stop.
                if (moreVideos.size() > 0 && 20 > moreVideos.size()) {
                    removeFooter();
                    canLoadMore = false;
                }
            }
        };
        loadTask.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ArrayList<OrangeVideoYoutube> listResult = new ArrayList<>();
        // Reads the list adapter's videos in both view modes; positions past them, such as the
        // footer row, are ignored.
        int size = listAdapter.getVideos().size();
        if (position >= size) return; // the loading row

        // Large lists are cut to 51 items starting at the clicked video
        if (size > 150) {
            // With 160 videos, a tap at 120 is not below 110, so 120 down to 70 are collected in
            // reverse order and position becomes 0.
            if (position >= size - 50) {
                for (int i = position; i >= position - 50; i--) {
                    listResult.add(listAdapter.getVideos().get(i));
                }
                position = 0;

            } else if (position < size - 50) {
                for (int i = position; i <= position + 50; i++) {
                    listResult.add(listAdapter.getVideos().get(i));
                }
                position = 0;
            }
        } else {
            listResult = listAdapter.getVideos();
        }

        // Pref 0 hands the list to the in-app player by broadcast. Any other value starts
        // StreamOrangeActivity with the list and position as extras and a slide transition.
        if (SessionPrefs.getEnablePlayer(activity) == 0) {
            Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
            intent.putParcelableArrayListExtra("list",
                    listResult);
            intent.putExtra("pos", position);
            activity.sendBroadcast(intent);
            ((OrangeMainActivity) activity).enterPlayerMode();
        } else {
            Intent intent = new Intent(activity, StreamOrangeActivity.class);
            intent.putParcelableArrayListExtra("key_list_Song", listResult);
            intent.putExtra("key_position", position);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Starts empty; loadOptions replaces it from the asset before the country adapter is built.
     */
    private ArrayList<SearchSuggestion> countries = new ArrayList<>();
    private String dateFilter = "";
    private String sortFilter = "";
    /**
     * Filter values read by the reload task when it runs; set only through onItemSelected.
     */
    private SearchSuggestion countryFilter = new SearchSuggestion();

    private void loadOptions() {
        countries = new ArrayList<>();
        new BackgroundTask(activity) {

            @Override
            protected void doInBackground() {
                countries = loadCountries();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                setupSpinners();
            }

        }.start();
    }

    /**
     * Always puts an All entry with id -1 first. Each entry of the asset's country array then maps
     * id, name, location and radius into id, title, thumbnail and url. On any read or parse
     * failure the trace is printed and the list built so far is returned, which holds at least the
     * All entry.
     */
    private ArrayList<SearchSuggestion> loadCountries() {
        ArrayList<SearchSuggestion> list = new ArrayList<SearchSuggestion>();
        list.add(new SearchSuggestion(-1, "All", "", ""));
        try {
            String json = ShareUtils.readContent(ShareUtils.loadAsset("count_radius.txt", getActivity()));
            JSONObject object = new JSONObject(json);
            JSONArray countryArray = object.getJSONArray("country");
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject item = countryArray.getJSONObject(i);
                SearchSuggestion country = new SearchSuggestion();
                country.setId(item.getInt("id"));
                country.setTitle(item.getString("name"));
                country.setThumbnail(item.getString("location"));
                country.setUrl(item.getString("radius"));
                list.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only finds the spinners and sets listeners; their adapters come later from setupSpinners,
     * once countries are loaded.
     */
    private void bindSpinners(View view) {
        dateSpinner = (Spinner) view.findViewById(R.id.spinnerDate);
        sortSpinner = (Spinner) view.findViewById(R.id.spinnerSortBy);
        countrySpinner = (Spinner) view.findViewById(R.id.spinnerCountry);

        dateSpinner.setOnItemSelectedListener(this);
        sortSpinner.setOnItemSelectedListener(this);
        countrySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Runs when loadOptions completes, so the country adapter wraps the loaded list.
     */
    private void setupSpinners() {
        dateOptions = new ArrayList<>();
        dateOptions.add(new FilterItem("All time", "all"));
        dateOptions.add(new FilterItem("Last hour", "h"));
        dateOptions.add(new FilterItem("Today", "d"));
        dateOptions.add(new FilterItem("This week", "w"));
        dateOptions.add(new FilterItem("This month", "m"));
        dateOptions.add(new FilterItem("This year", "y"));

        sortOptions = new ArrayList<>();
        sortOptions.add(new FilterItem("Relevance", "relevance"));
        sortOptions.add(new FilterItem("View count", "viewCount"));
        sortOptions.add(new FilterItem("Upload date", "date"));
        sortOptions.add(new FilterItem("Rating", "rating"));

        dateAdapter = new FilterSpinnerAdapter(activity,
                R.layout.simple_spinner_item, dateOptions);
        sortAdapter = new FilterSpinnerAdapter(activity,
                R.layout.simple_spinner_item, sortOptions);
        countryAdapter = new CountrySpinnerAdapter(activity,
                R.layout.simple_spinner_item, countries);

        dateSpinner.setAdapter(dateAdapter);
        sortSpinner.setAdapter(sortAdapter);
        countrySpinner.setAdapter(countryAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {

        // Each spinner stores its chosen value and restarts the list from the first page with the
        // current page size.
        switch (adapterView.getId()) {
            case R.id.spinnerDate:
                dateFilter = dateAdapter.itemAt(position).getValue();
                reloadWithMaxResults(maxResults);
                break;
            case R.id.spinnerSortBy:
                sortFilter = sortAdapter.itemAt(position).getValue();
                reloadWithMaxResults(maxResults);
                break;
            case R.id.spinnerCountry:
                // The whole SearchSuggestion is kept, not a single value, for the search call to
                // read.
                countryFilter = countryAdapter.itemAt(position);
                reloadWithMaxResults(maxResults);
                break;
            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
