/*
 * Hosts an embedded YouTube player above a tabbed pager of detail pages, and plays through a queue
 * held in videoList at currentIndex. The player arrives asynchronously in onInitializationSuccess.
 * Until then youTubePlayer is null, and the play methods and the receiver skip loading. A new
 * queue and start position arrive by a SET_LIST broadcast, which actionReceiver applies. When a
 * video starts, the tabs are refreshed from the current entry and a background thread records
 * history. When a video ends, the repeat and shuffle flags pick the next index. setFullscreen
 * resizes the player fragment and shows or hides the bottom layout, and handleBackPress leaves
 * fullscreen first.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.widget.PagerSlidingTabStrip;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerFragment extends BaseFragment implements AdapterView.OnItemClickListener, YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.PlaylistEventListener {

    private InputMethodManager inputMethodManager;
    /**
     * Holds the last dialog shown. showPlaylistDialog dismisses it if it is still showing before
     * replacing it, and showNewPlaylistDialog overwrites the field.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    private View layoutParent;
    private View layoutBottom;

    /**
     * Set by findViews once layoutParent and layoutBottom are looked up. setFullscreen and the
     * bottom-layout helpers touch those views only when this is true, so they can be called before
     * initViews without touching unset views.
     */
    private boolean initialized = false;

    /**
     * Pager pages in tab order: info, related, description, playing.
     */
    private List<BaseFragment> pages;

    private ViewPager viewPager;
    private RelatedVideosFragment relatedFragment;
    private VideoInfoFragment infoFragment;
    private DescriptionFragment descriptionFragment;
    private PlayingFragment playingFragment;
    private VideoDetailPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Null until the YouTube library reports successful initialization; every use outside the init
     * callback checks for null first.
     */
    public YouTubePlayer youTubePlayer;

    /**
     * Starts empty. SET_LIST replaces it together with currentIndex, so the index always refers to
     * a position in the list it was set with.
     */
    private ArrayList<OrangeVideoYoutube> videoList = new ArrayList<>();
    private int currentIndex;
    /**
     * Snapshot taken when the add-to-playlist dialog opens. The item listener indexes it with the
     * dialog's position, so its order must match the titles array built from it.
     */
    ArrayList<Playlist2> playlists;

    private Random random = new Random();
    private FavoriteManager favoriteManager;
    private PlaylistManager playlistManager;

    /**
     * repeatOne is consulted only in onVideoEnded, where it takes priority over shuffle. playNext
     * and playPrevious ignore it.
     */
    private boolean repeatOne;
    private boolean shuffle;

    /**
     * Last values passed to setFullscreen. handleBackPress reads fullscreen and passes landscape
     * back unchanged.
     */
    private boolean fullscreen;
    private boolean landscape;
    private YouTubePlayerSupportFragment youTubeFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player;
    }

    /**
     * Replaces the fragment view's params with LinearLayout params of the given size and requests
     * a new layout. A null fragment is ignored.
     */
    private void setFragmentSize(Fragment fragment, int width, int height) {
        if (fragment != null) {
            View fragmentView = fragment.getView();
            fragmentView.setLayoutParams(new LinearLayout.LayoutParams(
                    width, height));
            fragmentView.requestLayout();
        }
    }

    /**
     * Chooses one of three layouts. Fullscreen landscape shows the bottom layout, gives the player
     * a wrap-content height and turns the player's own fullscreen off. Fullscreen portrait hides
     * the bottom layout and stretches the player to its parent, with the player's fullscreen on.
     * Not fullscreen hides the bottom layout, wraps the height and uses the minimal style. The
     * flags are stored even while the player is null.
     */
    public void setFullscreen(boolean fullscreen, boolean landscape) {
        this.fullscreen = fullscreen;
        this.landscape = landscape;
        if (fullscreen) {
            if (landscape) {
                if (initialized) {
                    showBottomLayout();
                    layoutParent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                setFragmentSize(youTubeFragment, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(false);
                    youTubePlayer
                            .setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
                }
            } else {
                if (initialized) {
                    hideBottomLayout();
                    layoutParent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                setFragmentSize(youTubeFragment, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreen(true);
                    youTubePlayer
                            .setPlayerStyle(com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);

                }
            }
        } else {
            if (initialized) {
                layoutParent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                hideBottomLayout();
            }
            setFragmentSize(youTubeFragment, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

            }
        }
    }

    private void hideBottomLayout() {
        if (initialized) {
            layoutBottom.setVisibility(View.GONE);
        }
    }

    private void showBottomLayout() {
        if (initialized) {
            layoutBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews(View view) {
        playlistManager = new PlaylistManager(activity);
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        youTubeFragment = (YouTubePlayerSupportFragment) getChildFragmentManager()
                .findFragmentById(R.id.youtube_fragment);
        // Initialization is asynchronous. The outcome arrives at this fragment's
        // onInitializationSuccess or onInitializationFailure.
        youTubeFragment.initialize(SessionPrefs.getRandomApiKey(activity), this);
        favoriteManager = new FavoriteManager(getActivity());
        // findViews must run before anything that shows or hides the bottom layout, because it
        // sets initialized.
        findViews(view);
        initPager(view);
        // Registered last, after the pages exist; it stays registered until onDestroy.
        registerActionReceiver();
    }

    private void initPager(View view) {
        infoFragment = new VideoInfoFragment();
        relatedFragment = new RelatedVideosFragment();
        descriptionFragment = new DescriptionFragment();
        playingFragment = new PlayingFragment();
        pages = new ArrayList<>();
        pages.add(infoFragment);
        pages.add(relatedFragment);
        pages.add(descriptionFragment);
        pages.add(playingFragment);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With the limit equal to the page count, all four pages are kept alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        // Uses the activity's fragment manager rather than this fragment's child manager to host
        // the pages.
        pagerAdapter = new VideoDetailPagerAdapter(getActivity()
                .getSupportFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        // Every callback is empty, so this listener changes nothing about paging.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void registerActionReceiver() {
        // The filter accepts many actions, but onReceive acts only on SET_LIST. The bookmark
        // branch is empty, and any other action falls through untouched.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.UPDATE_VIDEO_DETAIL");
        filter.addAction("com.hteck.playermusic.action.BOOK_MARK");
        filter.addAction("com.hteck.playermusic.action.SET_CURRENT_PLAYLIST");
        filter.addAction("com.hteck.playermusic.action.SERVICE_IS_CONNECTED");
        filter.addAction("com.hteck.playermusic.action.VOLUME_UP");
        filter.addAction("com.hteck.playermusic.action.VOLUME_DOWN");
        filter.addAction("com.hteck.playermusic.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.hteck.playermusic.action.UPDATE_DOWNLOAD_STATUS");
        filter.addAction("com.hteck.playermusic.action.UPDATE_TITLE");
        filter.addAction("com.hteck.playermusic.action.UPDATE_SELECTED");
        filter.addAction("com.hteck.playermusic.action.SEEKBAR");
        filter.addAction("com.hteck.playermusic.action.UPDATE_BUFFER");
        filter.addAction("com.hteck.playermusic.action.STATUS_LOADING");
        filter.addAction("com.hteck.playermusic.action.STATUS_LOADING_MORE");
        filter.addAction("com.hteck.playermusic.action.STATUS_START");
        filter.addAction("com.hteck.playermusic.action.STATUS_PLAY");
        filter.addAction("com.hteck.playermusic.action.STATUS_PAUSE");
        filter.addAction("com.hteck.playermusic.action.STATUS_STOP");
        filter.addAction("com.hteck.playermusic.action.NOTIFICATION_CLOSE");
        filter.addAction("com.hteck.playermusic.action.SHOW_MESSAGE");
        filter.addAction("com.hteck.playermusic.action.SET_LIST");
        // Registered on the activity; onDestroy removes it through the same activity reference.
        getActivity().registerReceiver(actionReceiver, filter);
    }

    private void findViews(View view) {
        layoutParent = view.findViewById(R.id.layoutParent);
        layoutBottom = view.findViewById(R.id.layoutBottom);
        // Marked initialized before hiding, so the bottom layout starts hidden, matching the
        // non-fullscreen state.
        initialized = true;
        hideBottomLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and removes the receiver. Any exception is printed and swallowed, so
        // onDestroy never throws from here.
        try {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
            activity.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when it consumed the back press by leaving fullscreen and telling the activity
     * to exit player mode. Returns true when the caller should handle back itself.
     */
    public boolean handleBackPress() {
        if (fullscreen) {
            setFullscreen(false, landscape);
            ((OrangeMainActivity) activity).exitPlayerMode();
            return false;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rebroadcasts the current queue with the clicked position. This fragment's own receiver
        // picks it up, so the switch goes through the same path as any other list change.
        Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
        intent.putParcelableArrayListExtra("list", videoList);
        intent.putExtra("pos", position);
        activity.sendBroadcast(intent);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Kept so setFullscreen, playNext, playPrevious and the receiver can load videos from now
        // on.
        this.youTubePlayer = youTubePlayer;
        // fullscreen control flag
        this.youTubePlayer.setFullscreenControlFlags(8);
        // A restored player goes on with its own video.
        if (!wasRestored && videoList != null && videoList.size() > 0)
            this.youTubePlayer.loadVideo(videoList.get(currentIndex).getVideoId());
        // Listeners are attached here, so the state, playlist and playback callbacks below start
        // only after initialization.
        this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        this.youTubePlayer.setPlayerStateChangeListener(this);
        this.youTubePlayer.setPlaylistEventListener(this);
        this.youTubePlayer.setPlaybackEventListener(this);
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // Errors are only logged; playback does not move to another entry.
        Log.e("onError()", "===========>: " + errorReason);
    }

    @Override
    public void onLoaded(String s) {
        Log.e("onLoaded()", "===========>: onLoaded");
    }

    @Override
    public void onLoading() {
        Log.e("onLoaded()", "===========>: onLoading");
    }

    /**
     * repeatOne reloads the same index. Otherwise shuffle picks any index in [0, size), which may
     * be the current one again. Plain mode steps forward and wraps; with 3 videos, index 2 ends
     * and currentIndex becomes 0. The load happens only while the player exists.
     */
    @Override
    public void onVideoEnded() {
        Log.e("onLoaded()", "===========>: onVideoEnded");
        if (isRepeatOne()) {
            if (youTubePlayer != null) {
                youTubePlayer.loadVideo(videoList.get(currentIndex).getVideoId());
            }
        } else {
            if (youTubePlayer != null) {
                if (isShuffle()) {
                    currentIndex = random.nextInt(videoList.size());
                } else {
                    if (currentIndex < videoList.size() - 1) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                    }
                }
                youTubePlayer.loadVideo(videoList.get(currentIndex).getVideoId());
            }
        }
    }

    @Override
    public void onVideoStarted() {
        // Runs on every start, including repeats, so the tabs refresh and history is recorded each
        // time.
        Log.e("onLoaded()", "===========>: onVideoStarted");
        updateTabs();
        recordHistory();
    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onPaused() {
        Log.e("onLoaded()", "===========>: onPaused");
    }

    @Override
    public void onPlaying() {
        Log.e("onLoaded()", "===========>: onPlaying");
    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onStopped() {
        Log.e("onLoaded()", "===========>: onStopped");
    }

    @Override
    public void onNext() {
        Log.e("onLoaded()", "===========>: onNext");
    }

    @Override
    public void onPlaylistEnded() {
        Log.e("onLoaded()", "===========>: onPlaylistEnded");
    }

    @Override
    public void onPrevious() {
        Log.e("onLoaded()", "===========>: onPrevious");
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.hteck.playermusic.action.BOOK_MARK")) {
            } else if (action.equals("com.hteck.playermusic.action.SET_LIST")) {
                // Everything is validated before any field changes. A missing list, or pos outside
                // [0, size), leaves the queue as it was; for example, pos 5 with 5 items is
                // rejected.
                ArrayList<OrangeVideoYoutube> list = intent.getParcelableArrayListExtra("list");
                int pos = intent.getIntExtra("pos", 0);
                if (list == null || pos < 0 || pos >= list.size()) {
                    return;
                }
                // The extra is read without a type check, so each element is tested. A single
                // element of another type rejects the whole list.
                for (Object item : list) {
                    if (!(item instanceof OrangeVideoYoutube)) {
                        return;
                    }
                }
                videoList = list;
                currentIndex = pos;
                // If the player is not ready, the queue is only stored. onInitializationSuccess
                // later loads the entry at currentIndex.
                if (youTubePlayer != null) {
                    youTubePlayer.loadVideo(videoList.get(currentIndex)
                            .getVideoId());
                }
            }
        }
    };

    /**
     * Uses the same index step as onVideoEnded, but ignores repeatOne.
     */
    public void playNext() {
        if (youTubePlayer != null) {
            if (isShuffle()) {
                currentIndex = random.nextInt(videoList.size());
            } else {
                if (currentIndex < videoList.size() - 1) {
                    currentIndex++;
                } else {
                    currentIndex = 0;
                }
            }
            youTubePlayer.loadVideo(videoList.get(currentIndex).getVideoId());
        }
    }

    /**
     * Steps back and wraps from the first entry to the last. With 4 videos, index 0 becomes 3.
     * Shuffle picks a random index instead.
     */
    public void playPrevious() {
        if (youTubePlayer != null) {
            if (isShuffle()) {
                currentIndex = random.nextInt(videoList.size());
            } else {
                if (currentIndex > 0) {
                    currentIndex--;
                } else {
                    currentIndex = videoList.size() - 1;
                }
            }
            youTubePlayer.loadVideo(videoList.get(currentIndex).getVideoId());
        }
    }

    /**
     * Builds a watch URL from the current entry's video id and hands it to ShareUtils.
     */
    public void openInBrowser() {
        ShareUtils.openUrl(activity, "https://www.youtube.com/watch?v="
                + videoList.get(currentIndex).getVideoId());
    }

    /**
     * Stores the current entry, then broadcasts so other screens refresh. The bookmark action also
     * reaches this fragment's receiver, where its branch is empty.
     */
    public void addToFavorites() {
        favoriteManager.addToFavorites(videoList.get(currentIndex));
        activity.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
        activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
    }

    /**
     * Broadcasts the current entry under the videoObject extra. This fragment does not listen for
     * that action.
     */
    public void addToAccount() {
        Intent intent = new Intent("wotube.intent.add.video.account");
        intent.putExtra("videoObject", videoList.get(currentIndex));
        activity.sendBroadcast(intent);
    }

    /**
     * Shows the existing playlist titles as items, in the same order as playlists. Picking one
     * adds the current entry with addVideoToPlaylistOnce. The positive button opens the
     * new-playlist dialog instead. Both handlers read currentIndex at click time, so if playback
     * moved on meanwhile, the newer entry is used.
     */
    public void showPlaylistDialog() {
        playlists = playlistManager.getPlaylists();
        String[] titles = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            titles[i] = playlists.get(i).getTitle();
        }
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Add to playlist");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(titles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Playlist2 currentPlaylist = playlists.get(which);
                if (currentPlaylist != null) {
                    favoriteManager.addVideoToPlaylistOnce(videoList.get(currentIndex), currentPlaylist);
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        dialogBuilder.setPositiveButton("New Playlist",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final OrangeVideoYoutube video = videoList.get(currentIndex);
                        showNewPlaylistDialog(video);
                    }
                });
        // Only one dialog is tracked, so an open one is closed before the new one takes the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The soft keyboard is forced open while the dialog is built, so the name field is ready for
     * typing.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Enter new playlist name");
        final EditText input = new EditText(activity);
        dialogBuilder.setView(input);
        input.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The name is trimmed, so whitespace-only input counts as empty and shows
                        // a toast. A name that already exists also shows a toast. Otherwise the
                        // playlist is inserted, the returned id is set on it so
                        // addVideoToPlaylistOnce can link the video, and a refresh broadcast is
                        // sent.
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            Playlist2 playlist = playlistManager
                                    .getPlaylistByName(name);
                            if (playlist == null) {
                                playlist = new Playlist2();
                                playlist.setTitle(name);
                                long newId = playlistManager
                                        .insertPlaylist(playlist);
                                playlist.setId(newId);
                                favoriteManager.addVideoToPlaylistOnce(video,
                                        playlist);
                                activity.sendBroadcast(new Intent(
                                        "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                            } else {
                                Toast.makeText(activity, "Fail! Playlist name is exists",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "Fail! Playlist name is not null",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Pushes the current entry to the info, related and description pages, and the whole queue
     * with its index to the playing page.
     */
    private void updateTabs() {
        infoFragment.setVideo(videoList.get(currentIndex));
        relatedFragment.setVideo(videoList.get(currentIndex));
        descriptionFragment.setVideoId(videoList.get(currentIndex).getVideoId());
        playingFragment.updateList(videoList, currentIndex);
    }

    /**
     * Runs on a new thread and reads currentIndex when the thread runs, so it records whatever
     * entry is current then. An unstored video is saved and added to history. A stored one has its
     * stored fields copied into the queue entry, and is added to history only when its stored
     * dislike count is 0. Each history update is followed by history and playlist refresh
     * broadcasts.
     */
    private void recordHistory() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (videoList != null && videoList.size() > 0) {
                    final OrangeVideoYoutube video = favoriteManager
                            .getVideoById(videoList.get(currentIndex)
                                    .getVideoId());
                    if (video == null) {
                        favoriteManager.saveVideo(videoList.get(currentIndex));
                        favoriteManager
                                .addToHistory(videoList.get(currentIndex));
                        activity.sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.UPDATE_HISTORY"));
                        activity.sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    } else {
                        videoList.get(currentIndex).copyFrom(video);
                        if (video.getDislikes() == 0) {
                            favoriteManager.addToHistory(videoList
                                    .get(currentIndex));
                            activity.sendBroadcast(new Intent(
                                    "com.hteck.playermusic.action.UPDATE_HISTORY"));
                            activity.sendBroadcast(new Intent(
                                    "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * The mode accessors take effect at the next video end or next/previous request; they do not
     * change the video now playing.
     */
    public boolean isRepeatOne() {
        return repeatOne;
    }

    public void setRepeatOne(boolean repeatOne) {
        this.repeatOne = repeatOne;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }
}
