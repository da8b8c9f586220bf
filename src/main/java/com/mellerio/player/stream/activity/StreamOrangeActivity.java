/*
 * Runs a video player screen that starts and binds MyService, hands it a video list, a start
 * position and a SurfaceView holder, then keeps seek bar, timers, buttons and the title in step
 * with what the service reports. Intent extras feed readIntentExtras, which starts the service;
 * onServiceConnected then either attaches the list and plays, or resumes showing an existing
 * session when opened from a controller. After that, broadcasts caught by playbackReceiver drive
 * most screen updates, while button taps call the service directly. playerService, playlist,
 * position, surfaceHolder and surfaceReady are shared by all these paths, so each caller checks
 * them before use. The screen also switches layout by orientation and handles volume, quality,
 * local playlists, favorites and adding to an account playlist.
 */
package com.mellerio.player.stream.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.playerservice.MyService;
import com.mellerio.player.widget.PagerSlidingTabStrip;
import com.mellerio.player2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionNames;
import unnamed.PlaylistActions;
import unnamed.YouTubeHelper;
import unnamed.AccountManager;
import unnamed.VideoDetailPagerAdapter;
import unnamed.Playlist2;
import unnamed.VideoStream;
import unnamed.BaseFragment;
import unnamed.DescriptionFragment;
import unnamed.VideoInfoFragment;
import unnamed.PlaylistManager;
import unnamed.FavoriteManager;
import unnamed.PlayingFragment2;
import unnamed.RelatedVideosFragment;
import unnamed.StoragePaths;
import unnamed.FileUtils;
import unnamed.VolumePreferences;
import unnamed.TimeUtils2;
import unnamed.MediaUtils;
import unnamed.SessionPrefs;
import unnamed.ShareUtils;

/**
 * The activity is its own SurfaceHolder callback and the click listener for every control, so
 * onClick switches on view ids. downloadDir, used to build cache file paths, is not declared here
 * and comes through the implemented StoragePaths type.
 */
@SuppressWarnings("deprecation")
public class StreamOrangeActivity extends ActionBarActivity implements SurfaceHolder.Callback,
        View.OnClickListener, StoragePaths {
    /**
     * Guards registerReceivers and onDestroy so the receiver is registered once and unregistered
     * only if it was registered.
     */
    private boolean receiverRegistered = false;
    public final String logTag = "StreamPlayer";
    // UI Components
    private InputMethodManager inputMethodManager;
    /**
     * Reused by every dialog method; each one builds a new builder and stores the result in
     * dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Holds the dialog on screen, if any; menu methods dismiss it before showing a new one so only
     * one stays visible.
     */
    private AlertDialog dialog;
    private RelativeLayout surfaceLayout;
    private LinearLayout viewPagerLayout;
    private VolumePreferences volumePrefs;
    private TextView songNameView;
    private YouTubeHelper youtubeAccountLoader;
    private AccountManager accountManager;
    private FavoriteManager favoriteManager;
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistManager;
    private AudioManager audioManager;
    public List<OrangeVideoYoutube> videos;
    DisplayMetrics displayMetrics;
    /**
     * Set by pausePlayback and cleared by startPlayback; onVideoChanged reads it to keep a paused
     * session paused after a video switch.
     */
    private boolean paused = false;
    /**
     * Last duration in milliseconds read from the service; used as the seek bar maximum and as the
     * base for the buffered part.
     */
    private int duration = 0;
    int currentPosition = 0;
    private boolean surfaceReady = false;
    /**
     * Milliseconds since the last tap; updateProgress adds progressIntervalMs per progress
     * broadcast and onClick resets it to 0.
     */
    private int controlsTimeout = 0;
    private final int progressIntervalMs = 1000;
    private final int controlsHideDelayMs = 4000;
    /**
     * True while the user drags the progress bar, so progress broadcasts do not move the thumb
     * under the finger.
     */
    private boolean seeking = false;
    /**
     * True when the screen was opened with the Click_controller extra; then onServiceConnected
     * resumes display of the running session instead of loading a new list.
     */
    private boolean fromController = false;
    /**
     * Set once bindService is called, so onDestroy unbinds only a connection that was made.
     */
    private boolean serviceBound = false;
    /**
     * The list the service plays; readIntentExtras and the stream broadcasts replace it, and
     * position indexes into it.
     */
    private ArrayList<OrangeVideoYoutube> playlist = new ArrayList<>();
    private boolean shuffleOn = false;
    private boolean repeatOn = false;
    private boolean hdQuality = true;
    /**
     * Follows the current orientation; updateLayoutForOrientation picks the landscape or portrait
     * layout from it.
     */
    private boolean landscape = false;
    int topPadding = 0, reserved = 0, seekbarWidth = 0;
    // Values
    private int position;
    private ActionBar actionBar;
    private CharSequence originalTitle;
    private CharSequence currentTitle;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private ProgressBar loadingProgress;
    private LinearLayout topLayout;
    private SeekBar progressSeekBar;
    private TextView nowDurationText;
    private TextView durationText;
    private Button btnAddTo, btnShare;
    private LinearLayout qualityLayout;
    private Button btn360, btn720;
    private RelativeLayout bottomLayout;
    private Button btnShuffle;
    private Button btnRepeat;
    private Button btnPrev, btnPlayPause, btnNext, btnSetting, btnQuality,
            btnVoice;
    private SeekBar skVoice;
    private LinearLayout layoutSeekbar;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Set to a locally built MyService in startPlaybackService, replaced by the bound instance in
     * onServiceConnected, and set to null on disconnect.
     */
    private MyService playerService;
    /**
     * Receives player and app broadcasts registered in registerReceivers and updates the screen on
     * the main thread; several actions in the filter have no branch here and are ignored.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each progress broadcast refreshes timers and the seek bar, and also advances the
            // auto-hide counter of the controls.
            if ("action.media.progress.updated".equals(action)) {
                updateProgress();
            } else if ("action.media.play".equals(action)) {
            } else if ("action.media.ready".equals(action)) {
                // The service reports the media is prepared, so playback starts and the loading
                // spinner is hidden.
                startPlayback();
            } else if ("action.update.surface.view".equals(action)) {
                // The holder is handed over only after surfaceChanged has set surfaceReady, since
                // a holder without a ready surface cannot show video.
                if (playerService != null && surfaceHolder != null
                        && surfaceReady) {
                    playerService.setSurfaceHolder(surfaceHolder);
                }
            } else if ("action.media.controller.ui.reloaded"
                    .equals(action)) {
                loadingProgress.setVisibility(View.GONE);
                updatePlayButton();
            } else if ("action.media.buffering.updated".equals(action)) {
                // Download mode 0 takes the buffered percent from the broadcast; a value of 0 is
                // skipped so the buffered bar is not reset between updates.
                if (SessionPrefs.getDownload(StreamOrangeActivity.this) == 0) {
                    int percentUpdate = intent.getIntExtra("percentUpdate", 0);
                    if (percentUpdate > 0) {
                        updateBufferProgress(percentUpdate);
                    }
                }
            } else if ("action.media.completed".equals(action)) {
            } else if ("action.media.video.changed".equals(action)) {
                onVideoChanged();
            } else if ("action.media.waiting.for.loading"
                    .equals(action)) {
                loadingProgress.setVisibility(View.VISIBLE);
            } else if ("action.reload.bookmark".equals(action)
                    || "action.booked.video.on".equals(action)
                    || "action.booked.video.off".equals(action)
                    || "action.add.to.playlist".equals(action)
                    || "action.exist.in.playlist".equals(action)
                    || "action.add.to.favorite".equals(action)
                    || "action.exist.in.favorite".equals(action)
                    || "action.delete.from.favorite".equals(action)) {
            } else if ("action.update.download.status".equals(action)) {
                // Download mode 1 reads the percent from the service instead, since progress then
                // comes from the download rather than the stream buffer.
                if (SessionPrefs.getDownload(StreamOrangeActivity.this) == 1) {
                    if (playerService != null)
                        updateBufferProgress(playerService.getDownloadPercent());
                }
            } else if ("action.buffer.100".equals(action)) {
                if (SessionPrefs.getDownload(StreamOrangeActivity.this) == 1) {
                    if (playerService != null)
                        updateBufferProgress(100);
                }
            } else if ("action.play.stream".equals(action)) {
                // Plays another index of the list already held by the service; position is stored
                // even when the service is absent, so a later connect plays it.
                int position = intent.getIntExtra("key_position",
                        0);
                StreamOrangeActivity.this.position = position;
                if (playerService != null) {
                    playerService.playSongAt(position);
                    loadFragments();
                }
            } else if ("action.stream.playing".equals(action)) {
                int position = intent.getIntExtra("key_position",
                        0);

                StreamOrangeActivity.this.position = position;
                // Replaces the whole list from the extras before playing, so the service, the
                // fragments and this screen index the same list.
                playlist = intent
                        .getParcelableArrayListExtra("key_list_Song");
                if (playerService != null) {
                    playerService.setVideoList(playlist);
                    playerService.playSongAt(position);
                    loadFragments();
                }
            } else if ("action.stream.related".equals(action)) {
                int position = intent.getIntExtra("key_position",
                        0);
                StreamOrangeActivity.this.position = position;
                // Same flow as the branch above: the list from the extras replaces the current
                // one, then the service plays the given index and the fragments reload.
                playlist = intent
                        .getParcelableArrayListExtra("key_list_Song");
                if (playerService != null) {
                    playerService.setVideoList(playlist);
                    playerService.playSongAt(position);
                    loadFragments();
                }
            } else if ("action.show.error.hint".equals(action)) {
                // Any open dialog is closed first so the error dialog is not stacked on top of
                // another one.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showErrorDialog();
            } else if ("action.show.start.caching".equals(action)) {
                showCachingToast();
            } else if ("action.play.at.position".equals(action)) {
                if (playerService != null) {
                    // Clears the buffered part of the seek bar for the new position, then closes
                    // an open dialog.
                    updateBufferProgress(0);
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } else if ("action.finish.activity".equals(action)) {
                finish();
            } else if ("wotube.intent.add.video.account2".equals(action)) {
                // When the account is not connected the video is kept and pendingAddVideo set;
                // loadPlaylist adds it after sign-in leads to a playlist reload.
                pendingVideo = intent.getParcelableExtra("videoObject");
                if (accountManager.isConnected()) {
                    PlaylistActions.addVideoToAccountPlaylist(
                            StreamOrangeActivity.this,
                            pendingVideo, youtubeAccountLoader, playlistItems);
                } else {
                    pendingAddVideo = true;
                    sendSignInBroadcast();
                }
            } else if ("wotube.intent.reload.youtube.playlist".equals(action)) {
                loadPlaylist(youtubeAccountLoader);
            } else if (ActionNames.ACTION_RELOAD_ACCOUNT.equals(action)) {
                reloadPlaylist();
            }
        }
    };
    /**
     * Set when an add-to-account request arrives before sign-in; loadPlaylist clears it once it
     * has added pendingVideo.
     */
    private boolean pendingAddVideo = false;
    private OrangeVideoYoutube pendingVideo = new OrangeVideoYoutube();
    /**
     * Account playlists loaded by loadPlaylist on a background thread; passed to PlaylistActions
     * when adding a video to one.
     */
    private ArrayList<VideoStream> playlistItems = new ArrayList<VideoStream>();

    /**
     * Bridges the bound service into this screen; the work in onServiceConnected is skipped when
     * surfaceHolder is null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Replaces the instance built in startPlaybackService with the one returned by the
            // local binder, so later calls go to the running service.
            playerService = ((MyService.LocalBinder) binder).getService();
            if (surfaceHolder != null) {
                Log.e(logTag, "-----------------  onServiceConnected()");
                // Sync the repeat icon and, with a known service, the buffered part of the seek
                // bar before choosing the start path.
                updateRepeatButton();
                // Controller path: the service already plays, so controls are shown and the screen
                // is refreshed from the service state instead of restarting playback.
                if (fromController) {
                    showControls();
                    loadingProgress.setVisibility(View.GONE);
                    if (surfaceHolder != null && surfaceReady) {
                        playerService.setSurfaceHolder(surfaceHolder);
                        updateProgress();
                        onVideoChanged();
                    } else {
                        Log.e(logTag, "Surface is null");
                        onVideoChanged();
                    }

                } else {
                    if (playerService != null) {
                        // New session path: the list from the intent goes to the service and the
                        // surface is attached if ready, before playback starts at position.
                        attachService(playerService, playlist);
                        // then, play song
                        playerService.playSongAt(position);
                    }

                }

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time the player screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_stream);
        // Static flags read by MainStreamOrangeActivity and by onStop, onResume and exitPlayer
        // here; this resets them for a new player session.
        MainStreamOrangeActivity.isClose = false;
        MainStreamOrangeActivity.isBackgroundToPlay = true;
        MainStreamOrangeActivity.isStarted = false;
        initAll();
    }

    /**
     * Order matters: views must be found before the pager, layout and volume setup use them, and
     * the receiver must be registered before readIntentExtras starts the service that sends
     * broadcasts.
     */
    private void initAll() {
        initActionBar();
        findViews();
        initViewPager();
        applyWindowFlags();
        registerReceivers();
        readIntentExtras();
        initAccounts();
        initPlayerVolumeControl();
        initVolumeControl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home arrow closes the player the same way as the menu close entry.
            case android.R.id.home:
                exitPlayer();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Hides the status bar for landscape playback by setting full screen and clearing the forced
     * non-full-screen flag.
     */
    private void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Inverse of hideStatusBar: forces the status bar back for portrait.
     */
    private void showStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sets the window flags and then the view layout for the orientation read in findViews.
     */
    private void applyWindowFlags() {
        if (landscape)
            hideStatusBar();
        else
            showStatusBar();
        updateLayoutForOrientation();
    }

    private void initActionBar() {
        // Keeps the title before renaming it; setTitle later writes video titles into the action
        // bar, which starts hidden.
        currentTitle = originalTitle = getTitle();
        actionBar = getSupportActionBar();
        actionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Playing");
        actionBar.hide();
    }

    /**
     * Also reads the starting orientation and creates the preference, favorites and keyboard
     * helpers used by later dialogs.
     */
    private void findViews() {
        layoutSeekbar = (LinearLayout) findViewById(R.id.layoutSeekbar);
        songNameView = (TextView) findViewById(R.id.tvSongName);
        topPadding = getResources().getDimensionPixelSize(
                R.dimen.top_padding);
        volumePrefs = new VolumePreferences(this);
        favoriteManager = new FavoriteManager(this);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Orientations other than portrait or landscape leave the landscape flag at its previous
        // value.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        surfaceLayout = (RelativeLayout) findViewById(R.id.layoutSurfaceView);
        viewPagerLayout = (LinearLayout) findViewById(R.id.layoutViewpager);
        surfaceView = (SurfaceView) findViewById(R.id.activity_stream_player_surface);
        loadingProgress = (ProgressBar) findViewById(R.id.activity_stream_pbLoading);
        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        progressSeekBar = (SeekBar) findViewById(R.id.skProgress);
        nowDurationText = (TextView) findViewById(R.id.tvNowDuration);
        durationText = (TextView) findViewById(R.id.tvDuration);
        btnAddTo = (Button) findViewById(R.id.btnAddto);
        btnShare = (Button) findViewById(R.id.btnShare);
        qualityLayout = (LinearLayout) findViewById(R.id.layoutQuality);
        btn360 = (Button) findViewById(R.id.btn360);
        btn720 = (Button) findViewById(R.id.btn720);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        btnShuffle = (Button) findViewById(R.id.btnShuffle);
        btnRepeat = (Button) findViewById(R.id.btnRepeat);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnPlayPause = (Button) findViewById(R.id.btnPlayPause);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnVoice = (Button) findViewById(R.id.btnVoice);
        skVoice = (SeekBar) findViewById(R.id.skVoice);
        btnSetting.setOnClickListener(this);
        btnQuality = (Button) findViewById(R.id.btnQuality);

        btnAddTo.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnQuality.setOnClickListener(this);
        btn360.setOnClickListener(this);
        btn720.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.currentTitle = title;
        actionBar.setTitle(currentTitle);
    }

    /**
     * The four pager fragments; loadFragments pushes the current video into each one whenever the
     * video changes.
     */
    private VideoInfoFragment detailFragment;
    private RelatedVideosFragment relatedFragment;
    private DescriptionFragment commentsFragment;
    private PlayingFragment2 playlistFragment;
    private ViewPager viewPager;
    private VideoDetailPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments;

    /**
     * Builds the four-page pager in a fixed order: details, related, description, then the playing
     * list.
     */
    private void initViewPager() {
        detailFragment = new VideoInfoFragment();
        relatedFragment = new RelatedVideosFragment();
        commentsFragment = new DescriptionFragment();
        playlistFragment = new PlayingFragment2();
        Log.e("StreamActivity", "initViewPager()----> : ");
        fragments = new ArrayList<BaseFragment>();
        fragments.add(detailFragment);
        fragments.add(relatedFragment);
        fragments.add(commentsFragment);
        fragments.add(playlistFragment);
        viewPager = (ViewPager) findViewById(R.id.activity_stream_view_pager);
        // Keeps all four fragments alive off screen, so loadFragments can update pages that are
        // not visible.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new VideoDetailPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.layout_playing_tabs);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Builds one filter for all player and app actions and registers playbackReceiver once per
     * activity instance.
     */
    private void registerReceivers() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_TIME_TICK);
            intentFilter.addAction("action.media.buffering.updated");
            intentFilter.addAction("action.media.completed");
            intentFilter.addAction("action.media.error");
            intentFilter.addAction("action.media.ready");
            intentFilter.addAction("action.media.waiting.for.loading");
            intentFilter.addAction("action.media.progress.updated");
            intentFilter.addAction("action.media.video.changed");
            intentFilter
                    .addAction("action.media.controller.ui.reloaded");
            intentFilter.addAction("action.update.surface.view");
            intentFilter.addAction("action.media.play");
            intentFilter.addAction("action.play.video.at.position");
            intentFilter.addAction("action.media.repeat.on");
            intentFilter.addAction("action.media.repeat.off");
            intentFilter.addAction("action.reload.bookmark");
            intentFilter.addAction("action.booked.video.on");
            intentFilter.addAction("action.booked.video.off");
            intentFilter.addAction("action.add.to.playlist");
            intentFilter.addAction("action.exist.in.playlist");
            intentFilter.addAction("action.add.to.favorite");
            intentFilter.addAction("action.exist.in.favorite");
            intentFilter.addAction("action.delete.from.favorite");
            intentFilter.addAction("action.update.download.status");
            intentFilter
                    .addAction("action.change.to.play.local");
            intentFilter
                    .addAction("action.buffer.100");
            intentFilter
                    .addAction("action.play.stream");
            intentFilter
                    .addAction("action.show.error.hint");
            intentFilter
                    .addAction("action.show.start.caching");
            intentFilter
                    .addAction("action.play.at.position");
            intentFilter
                    .addAction("action.finish.activity");
            intentFilter
                    .addAction("action.stream.related");
            intentFilter
                    .addAction("action.stream.playing");
            intentFilter
                    .addAction("wotube.intent.add.video.account2");
            intentFilter
                    .addAction("wotube.intent.reload.youtube.playlist");
            intentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
            // Register for broadcasts; only this app's own broadcasts reach the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(playbackReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(playbackReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            this.unregisterReceiver(playbackReceiver);
            receiverRegistered = false;
        }
        if (serviceBound)
            unbindService(serviceConnection);
    }

    /**
     * Resets playlistItems to an empty list, loads account playlists on a new thread, then on the
     * main thread adds a pending video if one is waiting.
     */
    private void loadPlaylist(final YouTubeHelper helper) {
        playlistItems = new ArrayList<VideoStream>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so loadPlaylists may block; the result replaces
                // playlistItems before the main-thread step reads it.
                playlistItems = helper.loadPlaylists();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the add so a later reload does not add the
                        // same pending video again.
                        if (pendingAddVideo) {
                            pendingAddVideo = false;
                            PlaylistActions.addVideoToAccountPlaylist(
                                    StreamOrangeActivity.this,
                                    pendingVideo, helper, playlistItems);
                        }
                    }
                });
            }
        }).start();
    }

    protected void reloadPlaylist() {
        loadPlaylist(youtubeAccountLoader);
    }

    /**
     * Asks the app to start account sign-in; a later reload broadcast leads back to loadPlaylist.
     */
    protected void sendSignInBroadcast() {
        sendBroadcast(new Intent("wotube.intent.signin.account"));
    }

    /**
     * Creates the account helpers once and preloads account playlists when already signed in, so
     * add-to-account works without waiting.
     */
    private void initAccounts() {
        if (youtubeAccountLoader == null)
            youtubeAccountLoader = new YouTubeHelper(this);
        accountManager = new AccountManager(this);
        if (accountManager.isConnected())
            loadPlaylist(youtubeAccountLoader);
    }

    private void showCachingToast() {
        Toast.makeText(this, "Start caching ...", Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes duration, current time and seek bar from the service on each progress broadcast;
     * it does nothing while the service is absent or inactive.
     */
    private void updateProgress() {
        if (playerService != null && playerService.isActive()) {
            duration = playerService.getDuration();
            progressSeekBar.setMax(duration);
            // Times are shown in whole seconds: a duration of 185000 ms gives 185 seconds to
            // format.
            durationText.setText(TimeUtils2.formatDuration(playerService.getDuration() / 1000));
            currentPosition = playerService.getCurrentPosition();
            nowDurationText.setText(TimeUtils2.formatDuration(currentPosition / 1000));
            if (!seeking)
                progressSeekBar.setProgress(currentPosition);
            // hide the controls once they have been idle long enough
            controlsTimeout = controlsTimeout + progressIntervalMs;
            if (controlsTimeout > controlsHideDelayMs)
                hideControls();

            // The seek listener is set on each tick; dragging sets seeking, and releasing seeks to
            // the thumb position in milliseconds.
            progressSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            seeking = false;
                            seekTo(progressSeekBar.getProgress(),
                                    progressSeekBar.getProgress());
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            seeking = true;
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // While dragging, the current time text follows the thumb, so the user
                            // sees the target time before releasing.
                            if (seeking) {
                                nowDurationText.setText(TimeUtils2
                                        .formatDuration(progress / 1000));
                            }
                        }
                    });
        }

    }

    /**
     * Draws the buffered part as a share of the duration: 200000 ms at 45 percent gives 90000 as
     * secondary progress.
     */
    private void updateBufferProgress(int percentUpdate) {
        if (playerService != null)
            duration = playerService.getDuration();
        // int arithmetic: duration times percent must stay below Integer.MAX_VALUE, which holds
        // for durations under about 21.4 million ms at 100 percent.
        int bufferLength = ((duration * percentUpdate) / 100);
        progressSeekBar.setSecondaryProgress(bufferLength);
    }

    /**
     * Seeks the service and moves the bar and time text at once, without waiting for the next
     * progress broadcast.
     */
    private void seekTo(int msec, int progress) {
        playerService.seekTo(msec);
        progressSeekBar.setProgress(progress);
        nowDurationText.setText(TimeUtils2.formatDuration(progress / 1000));
    }

    /**
     * Reloads title, fragments and play state after the service moves to another video; it needs
     * the service position to be a valid index into playlist.
     */
    private void onVideoChanged() {
        if (playerService == null)
            return;
        position = playerService.getPosition();
        songNameView.setText(playlist.get(position).getTitle());
        setTitle(playlist.get(position).getTitle());
        loadFragments();
        if (playerService != null && playerService.getCurrentVideo() != null) {
            // Re-applies the user's paused state to the new video, so a paused session stays
            // paused after next or previous.
            if (playerService.isActive()) {
                if (paused)
                    pausePlayback();
                else
                    startPlayback();
            }
            updatePlayButton();
        }
    }

    /**
     * Starts the service, shows the pause icon and refreshes the duration; it only runs while the
     * service is active, and hides the spinner either way.
     */
    public void startPlayback() {
        loadingProgress.setVisibility(View.GONE);
        if (playerService != null && playerService.isActive()) {
            Log.i(logTag, " ");
            Log.i(logTag, "startPlayingVideo");
            playerService.play();
            btnPlayPause.setBackgroundResource(R.drawable.video_icon_selector_playpause);
            duration = playerService.getDuration();
            progressSeekBar.setMax(duration);
            durationText.setText(TimeUtils2.formatDuration(playerService.getDuration() / 1000));
            loadingProgress.setVisibility(View.GONE);
            paused = false;
        }
    }

    /**
     * Pauses the service and swaps to the play icon; the loading spinner is shown while paused.
     */
    public void pausePlayback() {
        if (playerService != null && playerService.isActive()) {
            Log.i(logTag, " ");
            Log.i(logTag, "pausePlayingVideo");

            playerService.pause();
            loadingProgress.setVisibility(View.VISIBLE);
            Log.i(logTag, "------------------------------pausePlayingVideo : visible");
            btnPlayPause.setBackgroundResource(R.drawable.video_icon_selector_play);
            paused = true;
        }
    }

    /**
     * The holder must be set up before binding, because onServiceConnected skips its work while
     * surfaceHolder is null.
     */
    private void startPlaybackService() {
        initSurfaceView();
        // A local instance is used until onServiceConnected swaps in the bound one; broadcasts
        // handled meanwhile call this local instance.
        playerService = new MyService(this);
        Intent intent = new Intent(this, MyService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Chooses the icon from the service state: STARTED shows the pause icon, PAUSED the play icon;
     * END and ERROR leave it as it is.
     */
    protected void updatePlayButton() {
        if (playerService != null)
            switch (playerService.getState()) {
                case STARTED:
                    btnPlayPause.setBackgroundResource(R.drawable.video_icon_selector_playpause);
                    break;
                case PAUSED:
                    btnPlayPause.setBackgroundResource(R.drawable.video_icon_selector_play);
                    break;
                case END:
                    break;
                case ERROR: {
                    Log.i(logTag, "-----------------  case ERROR");
                    break;
                }
            }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        if (playerService != null && surfaceHolder != null) {
            playerService.setSurfaceHolder(surfaceHolder);
        } else {
            Log.e(logTag, "Service is null");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Passes the stored holder only when its surface is valid; without the service it waits
        // for onServiceConnected or surfaceChanged.
        if (playerService != null) {
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                playerService.setSurfaceHolder(surfaceHolder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Detaches the surface from the service only if the service still holds this holder, then
        // drops the holder so onResume builds a new one.
        if (playerService != null && playerService.getSurfaceHolder() == surfaceHolder) {
            playerService.setSurfaceHolder(null);
        } else {
            Log.i(logTag, "surfaceDestroyed - Not same surface, don't do anything");
        }
        surfaceHolder = null;
    }

    private void initSurfaceView() {
        surfaceHolder = surfaceView.getHolder();
        Log.i(logTag, "-----------------  initSurfaceView()");
        // Before Honeycomb video surfaces need the push-buffer type; newer versions set it
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registers this activity for surface created, changed and destroyed events, which drive
        // surfaceReady and surface handoff.
        surfaceHolder.addCallback(this);
    }

    /**
     * Reads repeat, shuffle and quality only on the controller path, then starts the service only
     * when a non-empty list arrived.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromController = extras.getBoolean("Click_controller", false);
            if (fromController) {
                repeatOn = extras.getBoolean("repeat", false);
                shuffleOn = extras.getBoolean("shuffle", false);
                hdQuality = extras.getBoolean("hd_quality", true);
            }
            playlist = getIntent()
                    .getParcelableArrayListExtra("key_list_Song");
            // Without the key_position extra getInt returns 0, so the first video plays.
            position = extras.getInt("key_position");
            if (playlist != null && playlist.size() > 0) {
                Log.i(logTag, "Intent => Playlist : " + playlist.size());
                Log.i(logTag, "Intent => Position : " + position);
                Log.i(logTag, "Intent => Song     : "
                        + playlist.get(position).getTitle());
                setTitle(playlist.get(position).getTitle());
                songNameView.setText(playlist.get(position).getTitle());
                startPlaybackService();
            }
        }
    }

    /**
     * Error dialog with Cancel and Feedback; Feedback opens an email chooser with the app label in
     * the subject.
     */
    private void showErrorDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_hint_2));
        dialogBuilder.setMessage(getString(R.string.error_hint_1));
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Feedback",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "support@studio.example", null));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Feedback " + getAppName(getApplicationContext()));
                        startActivity(Intent.createChooser(sendIntent,
                                "Send email..."));

                    }
                });

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Reads the label from the application's label resource id.
     */
    private static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Gives the list to the service and attaches the surface when already ready; otherwise
     * surfaceChanged attaches it later.
     */
    private void attachService(MyService s, ArrayList<OrangeVideoYoutube> videoList) {
        playerService = s;
        playlist = videoList;
        // set list
        s.setVideoList(playlist);
        // set surface
        if (surfaceHolder != null && surfaceReady) {
            s.setSurfaceHolder(surfaceHolder);

        }

        Log.i(logTag, "-------------" + " SET SERVICE " + "------------------ ");
        if (s != null) {
            List<OrangeVideoYoutube> songs = s.getVideoList();
            int songpos = s.getPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(logTag, "--------------- onStop() : Stream Activity : isHD = "
                + SessionPrefs.getHd(this));
        if (SessionPrefs.getHd(this) != 0) {
            showPlaybackNotification();
        } else if (MainStreamOrangeActivity.isBackgroundToPlay && playerService != null) {
            playerService.pause();
        }
    }

    /**
     * Turns on the service notification when background play is flagged and there is a media
     * player or the player has not ended.
     */
    private void showPlaybackNotification() {
        Log.i(logTag, "showNotiAtMainActivity : Stream Activity");
        if (MainStreamOrangeActivity.isBackgroundToPlay
                && playerService != null
                && (MyService.mediaPlayer != null || playerService
                .getState() != MyService.PlayerState.END)) {

            playerService.setNotificationActive(true);
            playerService.refreshNotification();
        }
    }

    /**
     * Removes the service notification on return to the screen, but only when the player setting
     * equals 1 and a notification is active.
     */
    private void hideNotification() {
        if (SessionPrefs.getEnablePlayer(this) == 1) {
            if (playerService != null && playerService.isNotificationActive()) {
                playerService.stopNotification();
            }
        }
    }

    /**
     * Maps the stored repeat mode to its icon: 0 none, 1 repeat one, 2 repeat all; other values
     * leave the icon unchanged.
     */
    private void updateRepeatButton() {
        if (SessionPrefs.getRepeatInt(this) == 0) {
            btnRepeat.setBackgroundResource(R.drawable.video_icon_repeat_no_normal);
        } else if (SessionPrefs.getRepeatInt(this) == 1) {
            btnRepeat.setBackgroundResource(R.drawable.video_icon_repeat_1_normal);
        } else if (SessionPrefs.getRepeatInt(this) == 2) {
            btnRepeat.setBackgroundResource(R.drawable.video_icon_repeat_all_normal);
        }
        // Also refreshes the buffered bar from the service download percent.
        if (playerService != null)
            updateBufferProgress(playerService.getDownloadPercent());
    }

    /**
     * Hides top bar, bottom bar and the quality picker together; showControls restores only the
     * two bars.
     */
    private void hideControls() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        qualityLayout.setVisibility(View.GONE);
    }

    private void showControls() {
        // showing bars
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Sends the current video to the four fragments; with a null or empty list the fragments keep
     * their old content.
     */
    private void loadFragments() {
        Log.e(logTag,
                "------------------------------- Load Fragment");
        if (playlist != null && playlist.size() > 0) {
            detailFragment.setVideo(playlist.get(position));
            relatedFragment.setVideo(playlist.get(position));
            commentsFragment.setVideoId(playlist.get(position).getVideoId());
            playlistFragment.setVideos(playlist, position);
        }
    }

    @Override
    public void onClick(View view) {
        // Any tap resets the idle counter, so controls stay visible for the next few progress
        // ticks.
        controlsTimeout = 0;
        switch (view.getId()) {
            case R.id.activity_stream_player_surface:
                // Taps on the video toggle the controls, judged by the bottom bar visibility.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            case R.id.btnAddto:
                OrangeVideoYoutube video = getCurrentVideo();
                if (video != null)
                    showAddToPlaylistDialog(video);
                break;
            case R.id.btnShare:
                OrangeVideoYoutube videoShare = getCurrentVideo();
                if (videoShare != null)
                    ShareUtils.shareLink(this,
                            "https://www.youtube.com/watch?v="
                                    + videoShare.getVideoId());
                break;
            case R.id.btnSetting:
                if (playerService != null) {
                    OrangeVideoYoutube videoSetting = playerService
                            .getCurrentVideo();
                    if (videoSetting != null) {
                        // In download mode 1 the menu with a delete option is shown only if the
                        // video is stored, its file exists and getCommentCount() is 1, the same
                        // test as isVideoCached.
                        if (SessionPrefs.getDownload(this) == 1) {
                            OrangeVideoYoutube video2 = favoriteManager
                                    .getVideoById(videoSetting.getVideoId());
                            if (video2 != null) {
                                // Cache file path is downloadDir plus the video id plus .mp4, for
                                // example video id abc gives downloadDir + abc.mp4.
                                cachePath = downloadDir
                                        + videoSetting.getVideoId() + ".mp4";
                                File file = new File(cachePath);
                                if (!file.exists()
                                        || video2.getCommentCount() != 1) {
                                    showVideoMenu(videoSetting);
                                } else {
                                    showCachedVideoMenu(videoSetting);
                                }
                            } else {
                                showVideoMenu(videoSetting);
                            }
                        } else {
                            showVideoMenu(videoSetting);
                        }
                    }
                }
                break;
            case R.id.btn360:
                switchTo360();
                // The quality picker closes after a choice, whether or not the quality actually
                // changed.
                qualityLayout.setVisibility(View.GONE);
                break;
            case R.id.btn720:
                switchTo720();
                qualityLayout.setVisibility(View.GONE);
                break;
            case R.id.btnPrev:
                if (playerService != null)
                    playerService.playPrevious();
                break;
            case R.id.btnShuffle:
                // Toggles shuffle based on the service state, not the local shuffleOn flag.
                if (playerService != null) {
                    if (playerService.isShuffle())
                        disableShuffle();
                    else
                        enableShuffle();
                }
                break;
            case R.id.btnRepeat:
                // Cycles the stored repeat mode 0 to 1 to 2 and back to 0, updating the icon each
                // step; the service is not called here.
                if (SessionPrefs.getRepeatInt(this) == 0) {
                    SessionPrefs.setRepeatInt(this, 1);
                    btnRepeat
                            .setBackgroundResource(R.drawable.video_icon_repeat_1_normal);
                } else if (SessionPrefs.getRepeatInt(this) == 1) {
                    SessionPrefs.setRepeatInt(this, 2);
                    btnRepeat
                            .setBackgroundResource(R.drawable.video_icon_repeat_all_normal);
                } else if (SessionPrefs.getRepeatInt(this) == 2) {
                    SessionPrefs.setRepeatInt(this, 0);
                    btnRepeat
                            .setBackgroundResource(R.drawable.video_icon_repeat_no_normal);
                }
                break;
            case R.id.btnPlayPause:
                // Ignored unless the service is active; a STARTED state pauses, any other active
                // state starts.
                if (playerService != null && playerService.isActive()) {
                    if (playerService.getState() == MyService.PlayerState.STARTED) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
                break;
            case R.id.btnQuality:
                toggleQualityMenu();
                break;
            case R.id.btnNext:
                if (playerService != null)
                    playerService.playNext();
                break;
        }
    }

    /**
     * Turns shuffle on in the service, broadcasts the change so other screens can follow, and
     * shows the focused icon.
     */
    private void enableShuffle() {
        if (playerService != null) {
            shuffleOn = true;
            sendBroadcast(new Intent("action.media.shuffle.on"));
            playerService.setShuffle(shuffleOn);
            btnShuffle
                    .setBackgroundResource(R.drawable.video_icon_shuffle_focused);
        }
    }

    /**
     * Mirror of enableShuffle: broadcasts the off action and restores the normal icon.
     */
    private void disableShuffle() {
        if (playerService != null) {
            shuffleOn = false;
            sendBroadcast(new Intent("action.media.shuffle.off"));
            playerService.setShuffle(shuffleOn);
            btnShuffle
                    .setBackgroundResource(R.drawable.video_icon_selector_shuffle);
        }
    }

    /**
     * Shows the 360/720 picker if it is hidden and hides it otherwise.
     */
    private void toggleQualityMenu() {
        if (qualityLayout.getVisibility() == View.GONE) {
            qualityLayout.setVisibility(View.VISIBLE);
        } else {
            qualityLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Landscape shows only the video, with the volume bar and title over it, and hides pager and
     * tabs; controls are shown with a fresh idle counter.
     */
    private void showLandscapeLayout() {
        hideStatusBar();
        // ActionBar
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.hide();
        //
        btnVoice.setVisibility(View.VISIBLE);
        skVoice.setVisibility(View.VISIBLE);

        songNameView.setVisibility(View.VISIBLE);
        // Show SurfaceView only
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The surface container takes the whole screen in landscape.
        surfaceLayout.setLayoutParams(params);
        surfaceLayout.setVisibility(View.VISIBLE);
        viewPagerLayout.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The progress bar container gets a landscape width from resources.
        seekbarWidth = getResources().getDimensionPixelSize(
                R.dimen.seekbar_landscape);
        params2.width = seekbarWidth;
        layoutSeekbar.setLayoutParams(params2);
        controlsTimeout = 0;
        showControls();
    }

    /**
     * Height for a width at a 1280 by 720 frame shape: a width of 1080 gives 1080 * 720 / 1280 =
     * 607, rounded down.
     */
    public int scaleByAspect(int w) {
        return w * 720 / 1280;
    }

    /**
     * Portrait puts the video at the top, sized by screen width, with tabs and pager below, and
     * hides the volume bar and title line.
     */
    private void showPortraitLayout() {
        showStatusBar();
        // ActionBar
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.hide();
        //
        songNameView.setVisibility(View.GONE);
        //
        btnVoice.setVisibility(View.GONE);
        skVoice.setVisibility(View.GONE);
        // Scale SurfaceView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The surface height follows the display width so video keeps its 1280 by 720 frame shape.
        params.height = scaleByAspect(displayMetrics.widthPixels);
        surfaceLayout.setLayoutParams(params);
        surfaceLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewPagerLayout.setLayoutParams(params2);
        viewPagerLayout.setVisibility(View.VISIBLE);
        //
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Tab strip height comes from the indicator_h dimension.
        params3.height = getResources().getDimensionPixelSize(
                R.dimen.indicator_h);
        tabStrip.setLayoutParams(params3);
        tabStrip.setVisibility(View.VISIBLE);
        //
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewPager.setLayoutParams(params4);
        viewPager.setVisibility(View.VISIBLE);
        //
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The progress bar container gets the portrait width from resources.
        seekbarWidth = getResources().getDimensionPixelSize(
                R.dimen.seekbar_w);
        params5.width = seekbarWidth;
        layoutSeekbar.setLayoutParams(params5);
    }

    /**
     * Applies the layout that matches the landscape flag.
     */
    private void updateLayoutForOrientation() {
        if (landscape) {
            showLandscapeLayout();
        } else {
            showPortraitLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // switch between landscape and portrait mode
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        updateLayoutForOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceHolder == null) {
            initSurfaceView();
        }
        updateRepeatButton();

        // The notification is only needed while the screen is hidden, so it is removed on return.
        hideNotification();
        // Mirror of onStop: with an HD session value of 0 playback was paused when leaving, so it
        // resumes here.
        if (SessionPrefs.getHd(this) == 0) {
            // restart playback
            if (playerService != null)
                playerService.play();
        }
    }

    /**
     * Lists local playlists by title; picking one adds the video once, and New Playlist opens the
     * name dialog for the same video.
     */
    private void showAddToPlaylistDialog(final OrangeVideoYoutube video) {
        // Stored in a field because showNewPlaylistDialog, reached only from this dialog, uses it
        // to check and insert names.
        playlistManager = new PlaylistManager(this);
        playlists = playlistManager.getPlaylists();
        // Items follow the playlist order, so the index from the click maps straight back into
        // playlists.
        String[] items = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getTitle();
        }

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Add to playlist");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Playlist2 playlist = playlists.get(which);
                if (playlist != null && video != null) {
                    favoriteManager.addVideoToPlaylistOnce(video, playlist);
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        dialogBuilder.setPositiveButton("New Playlist",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showNewPlaylistDialog(video);
                    }
                });
        // A menu dialog may still be open, so it is closed before this one is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Asks for a name and creates a playlist with the video in it; relies on playlistManager set
     * by showAddToPlaylistDialog.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Enter new playlist name");
        final EditText input = new EditText(this);
        dialogBuilder.setView(input);
        input.requestFocus();
        if (inputMethodManager != null) {

            // Forces the soft keyboard open so the user can type the name right away.
            inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED, 0);

        }
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is trimmed; empty names and names that already exist are rejected with
                // a toast.
                String playlistName = input.getText().toString().trim();
                if (!TextUtils.isEmpty(playlistName)) {
                    Playlist2 check = playlistManager
                            .getPlaylistByName(playlistName);
                    if (check == null) {
                        Playlist2 newPlaylist = new Playlist2();
                        newPlaylist.setTitle(playlistName);
                        // The id returned by the insert is stored on the object before the video
                        // is added, so the add refers to the new row.
                        newPlaylist.setId(playlistManager.insertPlaylist(newPlaylist));
                        favoriteManager.addVideoToPlaylistOnce(video,
                                newPlaylist);
                        // Tells other screens to reload local playlists after the insert.
                        sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    } else {
                        Toast.makeText(StreamOrangeActivity.this, "Fail! Playlist name is exists",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(StreamOrangeActivity.this, "Fail! Playlist name is not null",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Returns the service's current video, or null while no service is set.
     */
    private OrangeVideoYoutube getCurrentVideo() {
        OrangeVideoYoutube video;
        if (playerService != null) {
            video = playerService.getCurrentVideo();
        } else {
            video = null;
        }
        return video;
    }

    /**
     * Switches to 360p only while the service is active in high quality; a cached video cannot
     * change quality, so a toast is shown instead.
     */
    private void switchTo360() {
        if (playerService != null && playerService.isActive() && playerService.isHighQuality()) {
            if (isVideoCached()) {
                Toast.makeText(this, "Can't change quality", Toast.LENGTH_SHORT)
                        .show();
            } else {
                set360Quality();
            }
        }

    }

    /**
     * Shows the spinner while the service reloads at the lower quality; on the controller path the
     * spinner is hidden again at once.
     */
    private void set360Quality() {
        if (playerService != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            Log.i(logTag, "-------------------------------- set360 : visible");
            playerService.setHighQuality(false);
            btnQuality.setText("360P");
            if (fromController)
                loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of switchTo360: switches to 720p only when active and currently in low quality and
     * not cached.
     */
    private void switchTo720() {
        if (playerService != null && playerService.isActive() && !playerService.isHighQuality()) {
            if (isVideoCached()) {
                Toast.makeText(this, "Can't change quality", Toast.LENGTH_SHORT)
                        .show();
            } else {
                set720Quality();
            }
        }

    }

    /**
     * Asks the service for high quality and labels the button 720P, with the same spinner rule as
     * set360Quality.
     */
    private void set720Quality() {
        if (playerService != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            Log.i(logTag, "-------------------------------- set720 : visible");
            playerService.setHighQuality(true);
            btnQuality.setText("720P");
            if (fromController)
                loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * A video counts as cached only if a stored record exists, its mp4 file exists under
     * downloadDir and the record's getCommentCount() is 1.
     */
    private boolean isVideoCached() {
        boolean isCached = false;
        if (playerService != null) {
            OrangeVideoYoutube video = playerService.getCurrentVideo();
            if (video != null) {
                video = favoriteManager.getVideoById(video.getVideoId());
                if (video == null) {
                    // not stored locally, so nothing is cached
                    return false;
                }
                Log.i(logTag, "-----------------0 : " + video.getTitle());
                // Also updates the shared cachePath field, which the setting button sets the same
                // way.
                cachePath = downloadDir + video.getVideoId() + ".mp4";
                File file = new File(cachePath);
                if (!file.exists() || video.getCommentCount() != 1) {
                    isCached = false;
                    Log.i(logTag, "-----------------2");
                } else {
                    Log.i(logTag, "-----------------1");
                    isCached = true;
                }
            } else {
                Log.i(logTag, "-----------------3");
                isCached = false;
            }
        } else {
            Log.i(logTag, "-----------------4");
            isCached = false;
        }

        return isCached;
    }

    /**
     * Closes the activity and updates the background playback flags of MainStreamOrangeActivity.
     */
    private void exitPlayer() {
        // Finishes with a slide transition and marks the player closed so background play is not
        // resumed by MainStreamOrangeActivity.
        this.finish();
        overridePendingTransition(R.anim.left_in,
                R.anim.right_out);

        // Background property
        MainStreamOrangeActivity.isClose = true;
        MainStreamOrangeActivity.isBackgroundToPlay = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back clears the stored close flag, removes the notification and then runs the same exit
        // steps as the home arrow.
        SessionPrefs.setClose(this, false);
        hideNotification();
        exitPlayer();
    }

    /**
     * Binds the volume bar to the system music stream: its range is 0 to the stream maximum, and
     * each step is one volume index.
     */
    public void initVolumeControl() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        skVoice.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        skVoice.setKeyProgressIncrement(1);
        skVoice.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each call replaces the previous one, so only the last stream set here is in effect.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_RING);
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        skVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Every bar change, user or program, writes the music volume; 0 shows the muted
                // icon and any other value the sound-on icon.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
                if (progress == 0) {
                    btnVoice.setBackgroundResource(R.drawable.video_icon_volume_off_normal);
                } else {
                    btnVoice.setBackgroundResource(R.drawable.video_icon_volume_on_normal);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // One step up on the music stream, then the bar reads back the real volume since
                // the system may clamp it.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                skVoice.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                btnVoice.setBackgroundResource(R.drawable.video_icon_volume_on_normal);
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0);
                skVoice.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                // After a step down, the muted icon appears only when the volume reaches 0.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    btnVoice.setBackgroundResource(R.drawable.video_icon_volume_off_normal);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    /**
     * Stores player volume as a fraction scaled by 100 on the bar: 0.75 shows as 75, and releasing
     * at 40 saves 0.4 and sends it to the service.
     */
    private void initPlayerVolumeControl() {
        skVoice.setProgress((int) (volumePrefs.getVolume() * 100));
        skVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float volume = seekBar.getProgress() / 100f;
                volumePrefs.setVolume(volume);
                if (playerService != null)
                    playerService.setVolume(volume);
            }
        });
    }

    /**
     * Action menu for a video with no cached file; item indices 0 to 5 match the item array order.
     */
    private void showVideoMenu(final OrangeVideoYoutube video) {
        String[] items = new String[]{"Add to playlist",
                "Add to Youtube Account", "Add to favorites", "Download Ringtone",
                "Close Player", "Cancel"};
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showAddToPlaylistDialog(video);
                        break;
                    case 1:
                        // Sent as a broadcast so the receiver of this activity handles it,
                        // including the sign-in path when not connected.
                        Intent addAccountIntent = new Intent(
                                "wotube.intent.add.video.account2");
                        addAccountIntent.putExtra("videoObject", video);
                        sendBroadcast(addAccountIntent);
                        break;
                    case 2:
                        // After adding to favorites, two broadcasts tell other screens to refresh
                        // bookmarks and local playlists.
                        favoriteManager.addToFavorites(video);
                        sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.BOOK_MARK"));
                        sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        ShareUtils.openUrl(StreamOrangeActivity.this,
                                "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 4:
                        // Stores the close flag as true before exiting, unlike back, which stores
                        // false.
                        SessionPrefs.setClose(StreamOrangeActivity.this, true);
                        exitPlayer();
                        break;
                    case 5:
                        if (StreamOrangeActivity.this.dialog != null
                                && StreamOrangeActivity.this.dialog.isShowing()) {
                            StreamOrangeActivity.this.dialog.dismiss();
                        }
                        break;
                }
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private String cachePath = "";

    /**
     * Action menu for a cached video; the same as showVideoMenu with a delete entry at index 3,
     * which shifts later indices up by one.
     */
    private void showCachedVideoMenu(final OrangeVideoYoutube video) {
        String[] items = new String[]{"Add to playlist",
                "Add to Youtube Account", "Add to favorites", "Delete cached file",
                "Download Ringtone", "Close Player", "Cancel"};
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showAddToPlaylistDialog(video);
                        break;
                    case 1:
                        Intent addAccountIntent = new Intent(
                                "wotube.intent.add.video.account2");
                        addAccountIntent.putExtra("videoObject", video);
                        sendBroadcast(addAccountIntent);
                        break;
                    case 2:
                        favoriteManager.addToFavorites(video);
                        sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.BOOK_MARK"));
                        sendBroadcast(new Intent(
                                "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        deleteCachedFile(video);
                        break;
                    case 4:
                        ShareUtils.openUrl(StreamOrangeActivity.this,
                                "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 5:
                        SessionPrefs.setClose(StreamOrangeActivity.this, true);
                        exitPlayer();
                        break;
                    case 6:
                        if (StreamOrangeActivity.this.dialog != null
                                && StreamOrangeActivity.this.dialog.isShowing()) {
                            StreamOrangeActivity.this.dialog.dismiss();
                        }
                        break;
                }
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Deletes the cached copy on a background thread: clears the download mark in the store, asks
     * screens to reload, removes the mp4 file, then shows a toast on the main thread.
     */
    private void deleteCachedFile(final OrangeVideoYoutube video) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                OrangeVideoYoutube item = favoriteManager
                        .getVideoById(video.getVideoId());
                if (video != null) {
                    favoriteManager.clearDownload(item);
                    sendBroadcast(new Intent("action.reload.playlist"));
                    // The path uses the same downloadDir + id + .mp4 pattern as isVideoCached, so
                    // after this the video no longer counts as cached.
                    FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(StreamOrangeActivity.this, "This cached file has been deleted",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();

    }

}
