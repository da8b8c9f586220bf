/*
 * Shows the videos of one fixed YouTube playlist in a ListView that can switch between a list
 * adapter and a grid adapter, and opens a tapped video at its YouTube watch URL. onCreate sets up
 * the action bar and views, may show an interstitial ad, and starts a background load only when
 * the network is available. The load thread replaces the shared videos field and hands the result
 * to both adapters on the UI thread. Back and the home button both open an exit dialog whose
 * entries depend on a stored store flag, and only its Exit entry finishes the activity.
 */
package com.activity.single.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

import unnamed.AesDecryptor;
import unnamed.ItemActionListener;
import unnamed.NetworkUtils;
import unnamed.SearchGridAdapter;
import unnamed.SearchListAdapter;
import unnamed.SessionPrefs;
import unnamed.ShareUtils;
import unnamed.YouTubeHelper2;

public class SingleSearchActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, ItemActionListener {

    private ActionBar actionBar;
    private CharSequence title;
    private CharSequence originalTitle;
    private ProgressBar progressBar;
    private ListView listView;
    private SearchListAdapter listAdapter;
    private SearchGridAdapter gridAdapter;
    /**
     * Filled by the loader thread and read by onItemClick, and both adapters receive this same
     * list, so a tapped position in either view indexes the same video here.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private YouTubeHelper2 videoLoader;
    private MenuItem sortMenuItem;
    private boolean loading = false;
    /**
     * Created during field initialization with this activity as its context, so it exists before
     * onCreate runs.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * True binds listAdapter and false binds gridAdapter; the sort menu item flips it and
     * updateAdapter reads it.
     */
    public boolean listMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_search);
        // The ad SDK is initialized only when the stored flag is 0, and maybeShowAd checks the
        // same flag, so ads are requested only after this init.
        if (SessionPrefs.getShowAdmob(this)==0)
            StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        setupActionBar();
        setupViews();
        maybeShowAd();
        // Without a network no load is started, and nothing else in this activity starts one
        // later.
        if (NetworkUtils.isNetworkAvailable(this))
            loadVideos();
    }

    private void setupActionBar() {
        // The activity label is copied into both title fields at setup.
        title = originalTitle = getTitle();
        actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red_of_app)));
    }

    private void setupViews() {
        videoLoader = new YouTubeHelper2(this);
        listView = (ListView) findViewById(R.id.activity_single_search_listView);
        progressBar = (ProgressBar) this.findViewById(R.id.activity_single_search_progressBar);
        listAdapter = new SearchListAdapter(this);
        gridAdapter = new SearchGridAdapter(this);
        updateAdapter();
        listView.setOnItemClickListener(this);
    }

    /**
     * Rebinding the same ListView keeps its item click listener, and both adapters already hold
     * the same items, so switching modes needs no reload.
     */
    private void updateAdapter() {
        if (listMode)
            listView.setAdapter(listAdapter);
        else
            listView.setAdapter(gridAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes videos directly because both adapters were given this list in the
        // same order.
        OrangeVideoYoutube item = videos.get(position);
        if (item != null) {
            String videoId = item.getVideoId();
            // ACTION_VIEW on the watch URL lets the system choose which installed app opens the
            // video.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
        }
    }

    private void maybeShowAd() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (SessionPrefs.getShowAdmob(this)==0) {
                showAd();
            }
        }
    }

    private void showAd() {
        // With no ad cached, one is loaded and shown 500 ms after it arrives; otherwise the cached
        // ad is shown at once. In both paths loadAd follows showAd so another ad is requested for
        // the next call.
        if (!startAppAd.isReady()) {
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAppAd.showAd();
                            startAppAd.loadAd();
                        }
                    }, 500);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {

                }
            });
        } else {
            startAppAd.showAd();
            startAppAd.loadAd();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // Store flag 1 adds a "Web Download App" entry at index 3, which moves Exit to index 4.
        // Each switch must stay in step with its own label array, because which is the index of
        // the tapped entry.
        if (SessionPrefs.getShowStore(this)==1) {
            Log.i("MARO", "home 1");
            String[] listdialog = {"Like This Application", "Share This Application", "More Application", "Web Download App", "Exit"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please Select");
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setItems(listdialog, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            openRatePage();
                            break;
                        case 1:
                            shareApp();
                            break;
                        case 2:
                            openDeveloperPage();
                            break;
                        case 3:
                            // The target URL is produced by decrypting a stored string when the
                            // entry is tapped.
                            ShareUtils.openUrl(SingleSearchActivity.this, AesDecryptor.decrypt2("XAtQ9hl/IQBKvseYNxSGmqb4NIAs2j7CCDBckH1QeseFQvHIMClszXvQxQ/E/BFK"));
                            break;
                        case 4:
                            // Exit both finishes the activity and passes the back press on to the
                            // ad object.
                            finish();
                            startAppAd.onBackPressed();
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
        } else {
            // Any other store flag value gives the four-entry menu, with Exit at index 3.
            Log.i("MARO", "home 2");
            String[] listdialog = {"Like This Application", "Share This Application", "More Application", "Exit"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please Select");
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setItems(listdialog, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            openRatePage();
                            break;
                        case 1:
                            shareApp();
                            break;
                        case 2:
                            openDeveloperPage();
                            break;
                        case 3:
                            finish();
                            startAppAd.onBackPressed();
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                return true;
            case R.id.menu_actionSort:
                // Each tap flips listMode, shows the icon of the other mode and rebinds the
                // adapter. sortMenuItem is assigned in onCreateOptionsMenu, which inflates this
                // item before it can be selected.
                if (listMode) {
                    sortMenuItem.setIcon(R.drawable.ic_action_view_as_list_large);
                    listMode = false;
                } else {
                    sortMenuItem.setIcon(R.drawable.ic_action_view_as_list);
                    listMode = true;
                }
                updateAdapter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadVideos() {
        // The list stays hidden behind the progress bar until the background thread reports back.
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // videos is non-null from here until the thread replaces it with the loader's result.
        videos = new ArrayList<OrangeVideoYoutube>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The network fetch runs on a plain background thread because it must stay off the
                // UI thread. The playlist id is fixed in code.
                videos = videoLoader.getLargeVideosByPlaylist("PLPqaPtBslY2F_wBNmIgsR8bM703SYmFqD");
                // Adapters and views may only be touched on the UI thread, so the result is handed
                // over through runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null or empty result leaves the list hidden while the spinner is
                        // removed, so the screen shows neither.
                        if (videos != null && videos.size() > 0) {
                            listAdapter.setItems(videos);
                            gridAdapter.setItems(videos);
                            listView.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        // The sort item is kept so onOptionsItemSelected can change its icon when the view mode
        // toggles.
        sortMenuItem = menu.findItem(R.id.menu_actionSort);
        return super.onCreateOptionsMenu(menu);
    }

    private void openRatePage() {
        // The store link uses a package name read from saved preferences rather than this app's
        // own package.
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + SessionPrefs.getMorePackageName(this))));
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
        // The shared text is the same store link that openRatePage opens, built from the same
        // preference.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + SessionPrefs.getMorePackageName(this));
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Sharing..."));
    }

    private void openDeveloperPage() {
        // The developer page id comes from a different preference value than the one used by the
        // rate and share links.
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id="+SessionPrefs.getLikePackageName(this))));
    }

}
