/*
 * Runs the app's main screen: a navigation drawer that swaps content pages into the root
 * container, a player fragment in its own frame, and a small video surface that floats over the
 * content and can be dragged or tapped. On creation it starts and binds the playback service,
 * seeds a "Quick Playlist", builds the views and drawer, registers one broadcast receiver, and
 * restores any stored account by refreshing its access token on a worker thread. Account actions
 * such as sign-in and adding a video to an account playlist arrive as broadcasts and are handled
 * by that receiver. The lifecycle callbacks use stored preferences and the service state to decide
 * whether playback resumes, pauses or moves to a notification.
 */
package com.mellerio.player.stream.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.playerservice.MyService;
import com.mellerio.player.widget.CircularImageView;
import com.mellerio.player2.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionHelper;
import unnamed.ActionNames;
import unnamed.PlaylistActions;
import unnamed.TokenRefresher;
import unnamed.YouTubeHelper;
import unnamed.AccountManager;
import unnamed.PlaylistFragment;
import unnamed.VideoListFragment;
import unnamed.YoutubeVideosFragment;
import unnamed.AboutMenuAdapter;
import unnamed.DrawerMenuAdapter;
import unnamed.CategoryMenuAdapter;
import unnamed.MainMenuAdapter;
import unnamed.SearchSuggestionAdapter;
import unnamed.Playlist2;
import unnamed.VideoStream;
import unnamed.FragmentNavigator;
import unnamed.ImageLoader;
import unnamed.PlaylistManager;
import unnamed.FavoriteManager;
import unnamed.BookmarkFragment;
import unnamed.HistoryFragment2;
import unnamed.PlayerFragment2;
import unnamed.PlaylistFragment2;
import unnamed.StreamViralSearchFragment;
import unnamed.ViralVideoFragment;
import unnamed.ItemActionListener;
import unnamed.NetworkUtils;
import unnamed.SessionPrefs;
import unnamed.ShareUtils;

/**
 * Implements the surface callbacks so the floating SurfaceView's holder can be handed to the
 * playback service, and the touch listener so that floating player can be dragged or tapped.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainStreamOrangeActivity extends ActionBarActivity implements
		View.OnClickListener, SurfaceHolder.Callback, View.OnTouchListener,
		ItemActionListener {

	/**
	 * Shown in the action bar while the drawer is open; the drawer toggle swaps it with
	 * currentTitle when the drawer opens and closes.
	 */
	private CharSequence menuTitle = "Menu";
	/**
	 * Title of the current page, updated by each drawer click and restored when the drawer closes.
	 */
	public CharSequence currentTitle = "All";

	private DrawerLayout drawerLayout;
	private View drawerLeftView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Reassigned several times: initFragments first points it at the player frame and then at
	 * R.id.root, and restoreMainView and the category click each build a fresh navigator on
	 * R.id.root.
	 */
	private FragmentNavigator pageSwitcher;

	/**
	 * The six toolbar actions that showMenuItems hides and shows; the repeat and shuffle items are
	 * not in this list, so showMenuItems never changes them.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * Ids that restoreMainView passes to showMenuItems when the main view comes back.
	 */
	private ArrayList<Integer> menuItemIds = new ArrayList<Integer>();

	private TextView accountNameView;
	private TextView accountEmailView;
	private CircularImageView accountImageView;
	private ImageView accountArrowView;
	ListView collectionListView;
	ListView categoryListView;
	ListView aboutListView;
	ListView accountListView;
	private ImageLoader accountImageLoader;

	private SearchView searchView;
	private MenuItem searchMenuItem;
	private MenuItem newMenuItem;
	private MenuItem nextMenuItem;
	private MenuItem previousMenuItem;
	private MenuItem optionMenuItem;
	private MenuItem repeatMenuItem;
	private MenuItem shuffleMenuItem;
	private MenuItem sortMenuItem;

	private ViewGroup rootLayout;
	private FrameLayout playerContainer;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private ProgressBar loadingProgress;
	/**
	 * Starts as a locally constructed service object so it is non-null before binding completes;
	 * onServiceConnected replaces it with the bound instance.
	 */
	private MyService playerService;

	private InputMethodManager inputMethodManager;

	private StartAppAd startAppAd ;
	com.facebook.ads.InterstitialAd interstitialAd;
	/**
	 * Filled on a worker thread by loadAllVideosAsync; the field is assigned before the
	 * NOTIFY_ALL_VIDEO broadcast is sent, so that broadcast signals when readers can use it.
	 */
	public List<OrangeVideoYoutube> allVideos;

	// Fragments
	private PlaylistFragment2 playlistPage;
	private StreamViralSearchFragment searchPage;
	private HistoryFragment2 historyPage;
	private BookmarkFragment favoritePage;
	private ViralVideoFragment categoryPage;
	private PlaylistFragment accountPlaylistsPage;
	private VideoListFragment subscriptionsPage;
	private YoutubeVideosFragment whatToWatchPage;
	private PlayerFragment2 playerController;

	private Context appContext;
	private boolean isPortrait;
	public boolean isListView = true;
	/**
	 * Static flags are shared by every instance of this activity and can be read without a
	 * reference to it.
	 */
	public static boolean isClose;
	public static boolean isBackgroundToPlay;
	/**
	 * Chooses the dialog behind the "new" action: true opens the local playlist page's dialog,
	 * false opens the account playlist dialog.
	 */
	private boolean isPlaylistMode;
	/**
	 * Chooses whether a configuration change puts the player fragment into fullscreen.
	 */
	private boolean isPlayerAttached;
	/**
	 * When true, restoreMainView leaves the drawer locked.
	 */
	public boolean hasAccountPlaylist;
	/**
	 * Set when an account add is requested while signed out; loadPlaylistEntries clears it and
	 * performs the add once the account playlists have loaded.
	 */
	private boolean pendingAddVideo = false;
	String searchText = "";

	private AccountManager accountStore;
	private YouTubeHelper playlistStore;
	DrawerMenuAdapter accountAdapter;
	private FavoriteManager favoriteManager;

	/**
	 * Video waiting to be added to an account playlist; set from the "add video" broadcast and
	 * read by loadPlaylistEntries.
	 */
	private OrangeVideoYoutube pendingVideo = new OrangeVideoYoutube();

	public final String logTag = "PLAYER";

	/**
	 * Tracks whether a drawing surface currently exists: set in surfaceChanged and cleared in
	 * surfaceDestroyed.
	 */
	private boolean surfaceReady = false;

	/**
	 * Receives every action added in registerActionReceiver. Adding a video to the account happens
	 * at once when signed in; otherwise the video is stored, pendingAddVideo is set and sign-in
	 * starts, and loadPlaylistEntries completes the add later.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The notification's close action ends this screen; onDestroy then stops the service.
			if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFICATION_CLOSE")) {
				finish();
			} else if (action.equals("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL")) {
				loadAllVideosAsync();
			} else if ("action.media.waiting.for.loading".equals(action)) {
				// The spinner shown here is hidden again by onMediaReady once the service reports
				// the media ready.
				loadingProgress.setVisibility(View.VISIBLE);
			} else if ("action.media.ready".equals(action)) {
				onMediaReady();
			} else if ("action.finish.activity".equals(action)) {
				finish();
			} else if (ActionNames.ACTION_RELOAD_ACCOUNT.equals(action)) {
				// Sent after every launch-time token refresh, whether or not it succeeded;
				// rebuilds the account list and reloads the account playlists.
				onPlaylistReload();
			} else if ("wotube.intent.signin.account".equals(action)) {
				signIn();
			}  else if ("wotube.intent.reload.youtube.playlist".equals(action)) {
				loadPlaylistEntries(playlistStore);
			} else if ("wotube.intent.add.video.account".equals(action)) {
				pendingVideo = intent
						.getParcelableExtra("videoObject");
				if (accountStore.isConnected()) {
					PlaylistActions.addVideoToAccountPlaylist(appContext,
							pendingVideo, playlistStore, playlistEntries);
				} else {
					pendingAddVideo = true;
					signIn();
				}

			} else if (action.equals("wotube.intent.remove.video.account")) {
				OrangeVideoYoutube orangeVideoYoutube = intent
						.getParcelableExtra("videoObject");
				PlaylistActions.removeVideoFromAccountPlaylist(context,
						playlistStore, orangeVideoYoutube);
			}

		}
	};



	/**
	 * The order of steps matters: accountStore must exist before initViews because the drawer
	 * setup reads the sign-in state, and initViews must run before initAccount because signing out
	 * locally refits the account list view that initViews finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		isStarted = true;

		// getShowAdmob picks the ad network: 0 loads a StartApp ad, 1 loads a Facebook
		// interstitial; any other value shows no launch ad.
		if (ShareUtils.isAdsEnabled(this)) {
			if (SessionPrefs.getShowAdmob(this) == 0) {
				loadStartAppAd();
			} else if (SessionPrefs.getShowAdmob(this) == 1) {
				showInterstitialAd();
			}
		}

		appContext = MainStreamOrangeActivity.this;

		// Keeps playerService non-null until the real bound instance arrives in
		// onServiceConnected.
		playerService = new MyService(this);
		attachService(playerService);

		// The service is started as well as bound, so it keeps running when this activity unbinds,
		// until stopService is called.
		startAndBindService();

		// Runs on every creation of this activity.
		Playlist2 playlist2 = new Playlist2();
		playlist2.setTitle("Quick Playlist");
		new PlaylistManager(this).insertPlaylist(playlist2);

		// initViews also calls loadAllVideosAsync directly, so the video list is loaded even
		// before this activity's receiver is registered.
		Intent intent = new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL");
		sendBroadcast(intent);

		accountStore = new AccountManager(this);

		initViews();
		initAccount();
	}


	/**
	 * Initializes the StartApp SDK with ids from resources. If no ad is cached it loads one and
	 * shows it 500 ms after it arrives, then preloads the next; if one is already ready it is
	 * shown at once and the next is preloaded. A failed load shows nothing.
	 */
	private void loadStartAppAd() {
		String devId = getResources().getString(R.string.developer_startapp_id);
		String appId = getResources().getString(R.string.startapp_id);

		StartAppSDK.init(this, devId, appId, true);

		startAppAd = new StartAppAd(this);
		if (!startAppAd.isReady()) {
			startAppAd.loadAd(new AdEventListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					// new Handler() binds to the looper of the thread that runs this callback.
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
		}else{
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Fills in state that the later steps need: favoriteManager must exist before
	 * loadAllVideosAsync reads it on its thread, and playerController is created by initFragments
	 * before setFullscreen is called on it.
	 */
	private void initViews() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		surfaceView = (SurfaceView) findViewById(R.id.drag_drop_surface_view);
		loadingProgress = (ProgressBar) findViewById(R.id.drag_drop_pbLoading);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.red_of_app));
		setTitle("VideoTube");

		favoriteManager = new FavoriteManager(MainStreamOrangeActivity.this);
		loadAllVideosAsync();

		initFragments();
		initDrawerViews();
		setLoading(false);
		playerController.setFullscreen(false, isPortrait);

		// Registered only after the fragments and views exist, because the handled actions touch
		// them.
		registerActionReceiver();
		setTitle(currentTitle);

	}

	/**
	 * Hides the drawer indicator and keeps the drawer closed; unlockDrawer reverses both.
	 */
	public void lockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Returns to the page list: a fresh navigator on the root container, the saved menu items, the
	 * app title, and an unlocked drawer unless an account playlist is open.
	 */
	public void restoreMainView() {
		pageSwitcher = new FragmentNavigator(MainStreamOrangeActivity.this,
				R.id.root);

		// toArray copies the list into an array of exactly the right size.
		Integer[] arr = new Integer[menuItemIds.size()];
		showMenuItems(menuItemIds.toArray(arr));

		setTitle("VideoTube");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		if (!hasAccountPlaylist) {
			unlockDrawer();
		}
		setLoading(false);
		isPlayerAttached = false;
	}

	/**
	 * Runs only for configuration changes this activity declares it handles. An orientation that
	 * is neither portrait nor landscape leaves isPortrait unchanged. The floating player is placed
	 * again because the screen width and height swap, e.g. 1080x1920 becomes 1920x1080.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			isPortrait = true;
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			isPortrait = false;

		if (isPlayerAttached) {
			setLoading(true);
			playerController.setFullscreen(true, isPortrait);
		} else {
			setLoading(false);
			playerController.setFullscreen(false, isPortrait);
		}
		layoutPlayerView();
	}

	/**
	 * Undoes the work done at creation: removes the receiver registered in initViews, hides the
	 * notification, unbinds, stops the started service, and broadcasts a download cancel.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);

		if (playerService != null) {
			playerService.stopNotification();
		}
		unbindService(playerConnection);
		stopService(new Intent(this, MyService.class));
		sendBroadcast(new Intent("action.cancel.download"));
	}

	@Override
	public void onBackPressed() {
		// Each handler is asked in turn and evaluation stops at the first false, so later pages
		// are not asked. Exit is offered only when every handler returns true; otherwise the
		// drawer is unlocked again.
		if (playerController.handleBackPressed()) {
			if (searchPage.handleBackPressed()
					&& playlistPage.handleBackPressed()
					&& subscriptionsPage.handleBack()
					&& accountPlaylistsPage.handleBack()) {
				// When getHd is 0, or the service has reached END, the dialog offers only yes or
				// no; otherwise the dialog also offers to keep playing in the background.
				if (SessionPrefs.getHd(this) == 0) {
					showExitInBackgroundDialog();
				} else {
					if (playerService != null) {
						if (playerService.getState() == MyService.PlayerState.END) {
							showExitInBackgroundDialog();
						} else {
							showExitDialog();
						}
					} else {
						showExitDialog();
					}

				}
			} else {
				unlockDrawer();
			}
		}
	}

	/**
	 * ACTION_RELOAD_ACCOUNT is added twice; an IntentFilter keeps each action once, so this has no
	 * effect.
	 */
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hteck.playermusic.action.NOTIFICATION_CLOSE");
		intentFilter.addAction("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL");
		intentFilter.addAction("action.media.waiting.for.loading");
		intentFilter.addAction("action.media.ready");
		intentFilter.addAction("action.finish.activity");
		intentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
		intentFilter.addAction("wotube.intent.signin.account");
		intentFilter.addAction("wotube.intent.add.video.account");
		intentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
		intentFilter.addAction("wotube.intent.reload.youtube.playlist");
		intentFilter.addAction("wotube.intent.remove.video.account");

		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, intentFilter);
		}
	}

	/**
	 * Reads every stored video off the main thread, then broadcasts NOTIFY_ALL_VIDEO so listeners
	 * can read allVideos.
	 */
	private void loadAllVideosAsync() {
		// get all videos
		new Thread(new Runnable() {
			@Override
			public void run() {
				allVideos = favoriteManager.getAllVideos();
				sendBroadcast(new Intent("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO"));
			}
		}).start();
	}

	/**
	 * The player fragment goes into the playing frame through its own navigator. The four content
	 * pages are then placed into the root container one after another, so the category page,
	 * placed last, is the one showing. Its first load is passed the string "10" as it stands.
	 */
	private void initFragments() {
		playerController = new PlayerFragment2();
		pageSwitcher = new FragmentNavigator(MainStreamOrangeActivity.this,
				R.id.framePlaying);
		pageSwitcher.replaceFragment(playerController, false);

		pageSwitcher = new FragmentNavigator(MainStreamOrangeActivity.this,
				R.id.root);
		searchPage = new StreamViralSearchFragment();
		playlistPage = new PlaylistFragment2();
		favoritePage = new BookmarkFragment();
		historyPage = new HistoryFragment2();
		categoryPage = new ViralVideoFragment();
		whatToWatchPage = new YoutubeVideosFragment();
		subscriptionsPage = new VideoListFragment();
		accountPlaylistsPage = new PlaylistFragment();

		pageSwitcher.replaceFragment(whatToWatchPage, false);
		pageSwitcher.replaceFragment(accountPlaylistsPage, false);
		pageSwitcher.replaceFragment(subscriptionsPage, false);
		pageSwitcher.replaceFragment(categoryPage, false);
		categoryPage.reloadWithMaxResults("10");

		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		playerContainer = (FrameLayout) findViewById(R.id.framing);
	}

	/**
	 * Builds a new account adapter on each call, refits the list height and refreshes the header,
	 * so the drawer follows sign-in state changes.
	 */
	private void setupAccountList() {
		accountAdapter = new DrawerMenuAdapter(this);
		accountListView.setAdapter(accountAdapter);
		ShareUtils.fitListHeight(accountListView);
		updateAccountInfo();
	}

	/**
	 * Signed out, the header shows a fixed label and the default avatar with the email hidden;
	 * signed in, it shows the stored name, email and picture.
	 */
	private void updateAccountInfo() {
		if (!accountStore.isConnected()) {
			accountNameView.setText("My Account");
			accountEmailView.setVisibility(View.GONE);
			accountImageView
					.setImageResource(R.drawable.default_user_avatar);
		} else {
			accountEmailView.setVisibility(View.VISIBLE);
			accountNameView.setText(accountStore.getName());
			accountEmailView.setText(accountStore.getEmail());
			accountImageLoader.displayImage(accountStore.getPicture(),
					accountImageView, true);
		}
	}

	/**
	 * Starts true to match the account list being visible; toggleAccountList flips it together
	 * with the arrow image and the list's visibility.
	 */
	private boolean isAccountListShown = true;

	private void toggleAccountList() {
		if (isAccountListShown) {
			accountArrowView.setBackgroundResource(R.drawable.arrow_up);
			isAccountListShown = false;
			accountListView.setVisibility(View.GONE);
		} else {
			accountArrowView.setBackgroundResource(R.drawable.arrow_down);
			isAccountListShown = true;
			accountListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the drawer views and wires four menus: account, collection, category and about. Each
	 * click closes the drawer first, and most also pop the back stack before replacing the page.
	 */
	private void initDrawerViews() {
		accountImageLoader = new ImageLoader(this, -1);
		accountNameView = (TextView) findViewById(R.id.tvAccountName);
		accountEmailView = (TextView) findViewById(R.id.tvEmail);
		accountImageView = (CircularImageView) findViewById(R.id.imageAccount);
		accountArrowView = (ImageView) findViewById(R.id.imgDownUp);

		accountArrowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleAccountList();
			}
		});

		drawerLeftView = findViewById(R.id.layoutLeft);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		collectionListView = (ListView) findViewById(R.id.listViewCollection);
		categoryListView = (ListView) findViewById(R.id.listViewCategory);
		aboutListView = (ListView) findViewById(R.id.listViewAbout);
		accountListView = (ListView) findViewById(R.id.listViewAcc);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		accountAdapter = new DrawerMenuAdapter(this);
		accountListView.setAdapter(accountAdapter);
		updateAccountInfo();
		accountListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						drawerLayout.closeDrawer(drawerLeftView);
						pageSwitcher.popBackStack();

						// Entries are matched by their exact text, so the titles in the adapter
						// and the strings below must agree.
						String title = (String) accountAdapter
								.getItem(position);
						// While signed out, any account entry starts sign-in instead of opening a
						// page.
						if (accountStore.isConnected()) {
							if (title.equals("What To Watch")) {
								pageSwitcher.replaceFragment(whatToWatchPage,
										false);
								// Flushes the pending replace so the fragment is attached before
								// loadCategory runs; the "Favorites" branch loads without this
								// step.
								getSupportFragmentManager().executePendingTransactions();
								whatToWatchPage.loadCategory(
										"What To Watch", 0);
								currentTitle = title;

								showMenuItems(new Integer[] { R.id.actionSort });
							} else if (title.equals("Uploaded")) {
								pageSwitcher.replaceFragment(whatToWatchPage,
										false);
								getSupportFragmentManager().executePendingTransactions();
								whatToWatchPage.loadCategory(
										"Uploaded", 0);
								currentTitle = title;
								showMenuItems(new Integer[] { R.id.actionSort });

							} else if (title.equals("Liked Videos")) {
								pageSwitcher.replaceFragment(whatToWatchPage,
										false);
								getSupportFragmentManager().executePendingTransactions();
								whatToWatchPage.loadCategory(
										"Liked Videos", 0);
								currentTitle = title;
								showMenuItems(new Integer[] { R.id.actionSort });
							} else if (title
									.equals("Favorites")) {
								pageSwitcher.replaceFragment(whatToWatchPage,
										false);
								whatToWatchPage.loadCategory(
										"Favorites", 0);
								currentTitle = title;
								showMenuItems(new Integer[] { R.id.actionSort });
							} else if (title
									.equals("My Playlists")) {
								pageSwitcher.replaceFragment(
										accountPlaylistsPage, false);
								accountPlaylistsPage.reload();
								currentTitle = title;
								showMenuItems(new Integer[] { R.id.actionNew });
								// Makes the "new" action create an account playlist rather than a
								// local one.
								isPlaylistMode = false;
							} else if (title
									.equals("Subscriptions")) {
								pageSwitcher.replaceFragment(subscriptionsPage,
										false);
								subscriptionsPage.loadVideos();
								// An empty array hides all six managed menu items.
								showMenuItems(new Integer[0]);
								currentTitle = title;

							} else if (title
									.equals("Logout")) {
								showLogoutDialog();
								// Logout keeps the title that is already shown.
								currentTitle = getSupportActionBar().getTitle();

							}
						} else {
							signIn();
						}
					}
				});
		ShareUtils.fitListHeight(accountListView);

		// Collection menu
		MainMenuAdapter collectionAdapter = new MainMenuAdapter(this);
		collectionListView.setAdapter(collectionAdapter);
		collectionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						drawerLayout.closeDrawer(drawerLeftView);
						pageSwitcher.popBackStack();

						// Positions 0 to 3 open search, playlists, favorites and history; any
						// other position only closes the drawer and pops the back stack.
						switch (position) {
						case 0:
							pageSwitcher.replaceFragment(searchPage, false);
							// showMenuItems also collapses the search view, so this branch does
							// not need its own collapse call.
							showMenuItems(new Integer[] { R.id.actionSearch });
							currentTitle = "Search";
							break;

						case 1:
							pageSwitcher.replaceFragment(playlistPage, false);
							searchMenuItem.collapseActionView();
							showMenuItems(new Integer[] { R.id.actionNew });
							currentTitle = "Playlist";
							// Makes the "new" action open the local playlist dialog.
							isPlaylistMode = true;

							break;

						case 2:
							searchMenuItem.collapseActionView();
							pageSwitcher.replaceFragment(favoritePage, false);
							showMenuItems(new Integer[] { R.id.actionSort });
							currentTitle = "Favorite";

							break;

						case 3:
							searchMenuItem.collapseActionView();
							pageSwitcher.replaceFragment(historyPage, false);
							showMenuItems(new Integer[] { R.id.actionSort });
							currentTitle = "History";

							break;
						}
					}
				});
		ShareUtils.fitListHeight(collectionListView);

		// Category menu
		CategoryMenuAdapter categoryAdapter = new CategoryMenuAdapter(this);
		categoryListView.setAdapter(categoryAdapter);
		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The title comes from categoryNames by position while the reload value
						// comes from the adapter's item, so the adapter's order must match that
						// array; position 5, for example, titles the page "Music".
						currentTitle = categoryNames[position];
						searchMenuItem.collapseActionView();
						drawerLayout.closeDrawer(drawerLeftView);
						pageSwitcher = new FragmentNavigator(
								MainStreamOrangeActivity.this, R.id.root);
						pageSwitcher.popBackStack();

						// Replaces only when the category page is hidden, so an already visible
						// page is reloaded in place rather than added again.
						if (!categoryPage.isVisible()) {
							pageSwitcher.replaceFragment(categoryPage, false);
						}

						String cat = (String) parent.getItemAtPosition(position);

						categoryPage.reloadWithMaxResults(cat);
						showMenuItems(new Integer[] { R.id.actionSort });

					}
				});
		ShareUtils.fitListHeight(categoryListView);

		// About menu
		AboutMenuAdapter aboutAdapter = new AboutMenuAdapter(this);
		aboutListView.setAdapter(aboutAdapter);
		aboutListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						drawerLayout.closeDrawer(drawerLeftView);

						// Positions 0 to 4 open the store rating page, the developer page, a share
						// sheet, a feedback email and the about dialog; other positions only close
						// the drawer.
						switch (position) {
						case 0:
							openPlayStoreRating();
							break;

						case 1:
							openDeveloperPage();
							break;

						case 2:
							shareApp();
							break;

						case 3:
							sendFeedback();
							break;

						case 4:
							showAboutDialog();
							break;
						}
					}
				});
		ShareUtils.fitListHeight(aboutListView);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Besides driving the indicator icon, the toggle swaps the action bar title between
		// menuTitle and currentTitle as the drawer opens and closes.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				MainStreamOrangeActivity.this.setTitle(currentTitle);
			}

			public void onDrawerOpened(View drawerView) {
				MainStreamOrangeActivity.this.setTitle(menuTitle);
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * Overrides the activity's setTitle, so every title set in this class, including those from
	 * the drawer toggle, is shown in white through this HTML wrapper.
	 */
	public void setTitle(CharSequence title) {
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#FFFFFF'>" + title + "</font>"));
	}

	/**
	 * Syncs the drawer indicator after any saved state is restored, so the icon matches whether
	 * the drawer is open.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerLayout != null)
			drawerToggle.syncState();
	}

	/**
	 * Stores the menu items and fills menuItems, which showMenuItems needs; drawer clicks that
	 * call showMenuItems rely on this having run first. Only the sort action is visible at first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		searchMenuItem = menu.findItem(R.id.actionSearch);
		sortMenuItem = menu.findItem(R.id.actionSort);
		newMenuItem = menu.findItem(R.id.actionNew);
		previousMenuItem = menu.findItem(R.id.actionPrevious);
		nextMenuItem = menu.findItem(R.id.actionNext);
		optionMenuItem = menu.findItem(R.id.actionOption);
		repeatMenuItem = menu.findItem(R.id.actionRepeat);
		shuffleMenuItem = menu.findItem(R.id.actionShuffle);

		menuItems.add(searchMenuItem);
		menuItems.add(sortMenuItem);
		menuItems.add(newMenuItem);
		menuItems.add(previousMenuItem);
		menuItems.add(nextMenuItem);
		menuItems.add(optionMenuItem);

		showMenuItems(new Integer[] { R.id.actionSort });

		searchView = (SearchView) ActionHelper
				.getActionView(searchMenuItem);
		final SearchSuggestionAdapter searchSuggestionAdapter = new SearchSuggestionAdapter(
				this);
		searchView.setSuggestionsAdapter(searchSuggestionAdapter);

		searchView
				.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String newText) {
						hideKeyboard();
						searchView.clearFocus();

						Log.e("onQueryTextSubmit()", "===========>: " + newText);

						searchPage.search(newText);

						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves typing to the SearchView's default handling.
						return false;
					}
				});

		// Set an on item click listener to the search view suggestion
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			// Reads the "name" column of the clicked suggestion, trims it and searches for it.
			// setQuery is called with submit false, so the text is shown without firing
			// onQueryTextSubmit a second time. Returns true even when there is no cursor, so the
			// default handling never runs.
			@Override
			public boolean onSuggestionClick(int position) {
				Cursor cursor = searchSuggestionAdapter.getCursor();
				if (cursor != null) {
					cursor.moveToPosition(position);
					String suggestion = cursor.getString(cursor
							.getColumnIndex("name"));

					suggestion = suggestion.trim();
					Log.e("onSuggestionClick()", "===========>: " + suggestion);

					searchPage.search(suggestion);
					hideKeyboard();
					searchView.setQuery(suggestion, false);
					searchView.clearFocus();
				}
				return true;
			}
		});

		// Both listeners return true, so the search action may always expand and collapse.
		ActionHelper.setOnActionExpandListener(searchMenuItem,
				new ActionHelper.ActionExpandListener() {
					@Override
					public boolean onActionCollapse(MenuItem menuItem) {
						return true;
					}

					@Override
					public boolean onActionExpand(MenuItem menuItem) {
						return true;
					}
				});

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Same chain as onBackPressed; when every handler returns true the drawer is toggled
			// instead of showing an exit dialog.
			if (playerController.handleBackPressed()) {
				if (searchPage.handleBackPressed()
						&& playlistPage.handleBackPressed()
						&& subscriptionsPage.handleBack()
						&& accountPlaylistsPage.handleBack()) {
					if (drawerLayout.isDrawerOpen(drawerLeftView))
						drawerLayout.closeDrawer(drawerLeftView);
					else
						drawerLayout.openDrawer(drawerLeftView);
				} else {
					unlockDrawer();
				}
			}

			return true;

		case R.id.actionSort:
			// Flips between list and grid layout; isListView is updated before CHANGE_VIEW is
			// broadcast, so receivers see the new value.
			if (isListView) {
				sortMenuItem.setIcon(R.drawable.ic_action_view_as_list_large);
				isListView = false;
			} else {
				sortMenuItem.setIcon(R.drawable.ic_action_view_as_list);
				isListView = true;
			}
			Intent intent = new Intent("com.hteck.playermusic.action.CHANGE_VIEW");
			sendBroadcast(intent);
			break;

		case R.id.actionNew:

			if (isPlaylistMode) {
				playlistPage.showCreateDialog();
			} else {
				PlaylistActions.showCreatePlaylistDialog(appContext,
						playlistStore);
			}

			break;

		case R.id.actionSearch:

			break;

		case R.id.actionPrevious:
			playerController.playPrevious();
			break;

		case R.id.actionNext:
			playerController.playNext();
			break;

		case R.id.actionRepeat:

			// Each menu title names the action the next tap will perform, so after turning repeat
			// on it reads "Turn Off Repeat".
			if (playerController.isRepeat()) {
				playerController.setRepeat(false);
				repeatMenuItem.setTitle("Turn On Repeat");
				Toast.makeText(this, "Repeat OFF", Toast.LENGTH_SHORT).show();
			} else {
				playerController.setRepeat(true);
				repeatMenuItem.setTitle("Turn Off Repeat");
				Toast.makeText(this, "Repeat ON", Toast.LENGTH_SHORT).show();

			}

			break;

		case R.id.actionShuffle:

			if (playerController.isShuffle()) {
				playerController.setShuffle(false);
				shuffleMenuItem.setTitle("Turn On Shuffle");
				Toast.makeText(this, "Shuffle OFF", Toast.LENGTH_SHORT).show();
			} else {
				playerController.setShuffle(true);
				shuffleMenuItem.setTitle("Turn Off Shuffle");
				Toast.makeText(this, "Shuffle ON", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.actionAddToPlaylist:
			playerController.showAddToPlaylistDialog();
			break;

		case R.id.actionAddToAccountPlaylist:
			playerController.sendToAccount();
			break;

		case R.id.actionAddToFavorite:
			playerController.bookmarkCurrent();

			break;

		case R.id.actionShare:
			playerController.shareVideo();

			break;

		case R.id.actionDownloadRingtone:
			ShareUtils.openUrl(MainStreamOrangeActivity.this,
					"http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Every handled case returns true; home has already returned, and unknown ids go to the
		// superclass.
		return true;
	}

	/**
	 * Hides every managed item, then shows each one whose id appears in the array. Ids not in
	 * menuItems are ignored and repeated ids do no harm; with {actionSort}, only sort stays
	 * visible out of the six.
	 */
	public void showMenuItems(Integer[] menu) {

		searchMenuItem.collapseActionView();
		Log.e("onlyShowMenu()", "===========>: " + menu.length);
		// first, invisible all item
		for (int i = 0; i < menuItems.size(); i++) {
			menuItems.get(i).setVisible(false);
		}

		// then show the requested items
		for (int i = 0; i < menuItems.size(); i++) {

			for (int j = 0; j < menu.length; j++) {
				if (menuItems.get(i).getItemId() == menu[j]) {
					menuItems.get(i).setVisible(true);

				}

			}

		}

	}

	/**
	 * If no view has focus, getCurrentFocus() returns null and the exception this causes is
	 * swallowed, so this method never throws.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager != null && inputMethodManager.isActive())
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), 0);
			searchView.clearFocus();
		} catch (Exception e) {
		}
	}

	/**
	 * Floating player size from dimension resources; set by layoutPlayerView and used to clamp
	 * dragging.
	 */
	int playerWidth = 0;
	int playerHeight = 0;

	/**
	 * Distance from the finger to the container's top-left margin at touch-down, so a drag keeps
	 * the grabbed point under the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;

	/**
	 * A touch is treated as a tap when at most 250 ms pass between down and up.
	 */
	long touchDownTime = 0;
	long touchUpTime = 0;
	long touchDuration = 0;

	int screenWidth = 0;
	int screenHeight = 0;
	int playerMaxTop = 0;
	int playerMaxLeft = 0;

	private DisplayMetrics displayMetrics;

	/**
	 * Uses raw screen coordinates. Example: touching down at x=500 with leftMargin 400 gives
	 * offset 100, and moving to x=700 sets leftMargin to 600. Left is clamped to [0, width -
	 * playerWidth]; top is clamped to 0 up to the screen height minus the view, action bar and
	 * status bar heights.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {

			touchDownTime = System.currentTimeMillis();
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			touchOffsetX = x - lParams.leftMargin;
			touchOffsetY = y - lParams.topMargin;

			break;

		}

		case MotionEvent.ACTION_UP: {

			touchUpTime = System.currentTimeMillis();
			touchDuration = touchUpTime - touchDownTime;
			Log.i("PLAYER", "deltaTime : " + touchDuration);
			// Quick touches open the full player; because only elapsed time is checked, a short
			// fast drag also counts.
			if (touchDuration <= 250) {
				openPlayerActivity();
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			layoutParams.leftMargin = x - touchOffsetX;
			layoutParams.topMargin = y - touchOffsetY;
			// Negative right and bottom margins stop RelativeLayout from shrinking the view when
			// its left or top margin pushes it against the edge.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;

			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			if (layoutParams.leftMargin < 0) {
				layoutParams.leftMargin = 0;
			}

			if (layoutParams.leftMargin > displayMetrics.widthPixels
					- playerWidth) {
				layoutParams.leftMargin = displayMetrics.widthPixels
						- playerWidth;
			}

			if (layoutParams.topMargin < 0) {
				layoutParams.topMargin = 0;
			}

			// Example: screen height 1920, view 300, action bar 168 and status bar 72 give a
			// maximum topMargin of 1380.
			if (layoutParams.topMargin > displayMetrics.heightPixels
					- v.getHeight() - getActionBarHeight() - getStatusBarHeight()) {
				layoutParams.topMargin = displayMetrics.heightPixels
						- v.getHeight() - getActionBarHeight()
						- getStatusBarHeight();
			}

			v.setLayoutParams(layoutParams);
			break;
		}
		}

		rootLayout.invalidate();
		// Returning true consumes ACTION_DOWN, which is needed to receive the following move and
		// up events.
		return true;

	}

	/**
	 * Resolves the theme's action bar size in pixels, or 0 when the theme does not define it.
	 */
	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		return 0;
	}

	private void setLoading(boolean loading) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}
	}

	/**
	 * Opens the store page for the package name saved in preferences.
	 */
	private void openPlayStoreRating() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
				+ SessionPrefs.getMorePackageName(MainStreamOrangeActivity.this)));
		startActivity(intent);
	}

	private void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
		sharingIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id="
								+ SessionPrefs
										.getMorePackageName(MainStreamOrangeActivity.this));
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, "Sharing..."));
	}

	/**
	 * Opens the developer page using the name returned by getLikePackageName.
	 */
	private void openDeveloperPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("https://play.google.com/store/apps/developer?id="
						+ SessionPrefs
								.getLikePackageName(MainStreamOrangeActivity.this)));
		startActivity(intent);
	}

	/**
	 * Builds a mailto intent whose subject includes the app name and lets the user pick an email
	 * app.
	 */
	private void sendFeedback() {
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "feedback@mail.example", null));
		email.putExtra(Intent.EXTRA_SUBJECT,
				"Feedback " + ShareUtils.getAppName(this));
		startActivity(Intent.createChooser(email, "Send email..."));
	}

	/**
	 * Fills the about layout with the app name, version and contact email from resources; both
	 * buttons only dismiss.
	 */
	private void showAboutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("About");
		View view = getLayoutInflater().inflate(R.layout.dialog_about, null);
		builder.setView(view);

		TextView appName = (TextView) view.findViewById(R.id.about_name);
		TextView appVersion = (TextView) view.findViewById(R.id.about_version);
		TextView appEmail = (TextView) view.findViewById(R.id.about_email);

		appName.setText(ShareUtils.getAppName(this));
		appVersion.setText("Version : " + ShareUtils.getVersionName(this));
		appEmail.setText(getResources().getString(R.string.email));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	/**
	 * Bridges binding to the floating surface: once connected, the bound service replaces the
	 * local one and receives any holder that already exists. On disconnect only the surface view
	 * reference is cleared.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			surfaceView = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {

			playerService = ((MyService.LocalBinder) service).getService();

			if (surfaceHolder != null) {
				playerService.setSurfaceHolder(surfaceHolder);
				Log.e("PLAYER", "-----------------  onServiceConnected()");
			}
		}
	};

	/**
	 * Marks the activity as started and not paused, refreshes the token in the background when
	 * signed in, and then either restores playback or, when isClose is set, hides the player and
	 * stops the service.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isStarted = true;
		isPaused = false;

		if (accountStore.isConnected()) {
			refreshTokenInBackground();
		}

		if(!SessionPrefs.isClose(this)){
			restorePlayback();
		}else{
			playerContainer.setVisibility(View.GONE);
			// Since && binds tighter than ||, this runs when both the service and its static
			// player exist, or whenever the service state is anything but END.
			if(playerService != null && MyService.mediaPlayer != null || playerService.getState() != MyService.PlayerState.END){
				playerService.stopAll();
				Log.i("PLAYER", "-----------------  onResume() 99999999999999999999999999999999");
			}
		}

		// hide the notification
		if (playerService != null && playerService.isNotificationActive()) {
			playerService.stopNotification();
		}

	}

	// region status bar height
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;

	}

	//region set up UI player view
	private void layoutPlayerView() {
		playerWidth = getResources().getDimensionPixelSize(R.dimen.player_width);
		playerHeight = getResources().getDimensionPixelSize(R.dimen.player_height);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		playerMaxTop = screenHeight - getActionBarHeight() - playerHeight
				- getStatusBarHeight();
		playerMaxLeft = screenWidth - playerWidth;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				playerWidth, playerHeight);
		params.setMargins(playerMaxLeft, playerMaxTop, 0, 0);

		playerContainer.setLayoutParams(params);
		// Attaches the drag and tap handling to the floating container.
		playerContainer.setOnTouchListener(this);

	}
	//endregion set up UI player view

	private void initSurfaceView() {

		surfaceHolder = surfaceView.getHolder();
		Log.e("PLAYER", "initSurfaceView()");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		surfaceHolder.addCallback(this);

	}

	/**
	 * Hands the current holder to the service; if the service is not yet available,
	 * onServiceConnected hands it over when binding completes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("PLAYER", "-----------------  surfaceChanged()");
		surfaceReady = true;


		if (playerService != null && surfaceHolder != null) {
			playerService.setSurfaceHolder(surfaceHolder);
		} else {
			Log.e("PLAYER", "Service is null");
		}
	}

	/**
	 * Nothing is needed here because surfaceChanged always follows creation and hands over the
	 * holder.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Detaches the holder only if the service still holds this activity's holder, so a holder set
	 * from elsewhere is left in place.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("PLAYER", "-----------------  surfaceDestroyed()");
		surfaceReady = false;

		if (playerService != null
				&& playerService.getSurfaceHolder() == surfaceHolder) {
			playerService.setSurfaceHolder(null);
		} else {
			Log.i(logTag, "surfaceDestroyed - Not same surface, don't do anything");
		}

		surfaceHolder = null;

	}

	/**
	 * Stores the service and passes it any existing holder, the same handover onServiceConnected
	 * does for the bound instance.
	 */
	private void attachService(MyService service) {

		playerService = service;

		if (surfaceHolder != null) {
			service.setSurfaceHolder(surfaceHolder);
		}
	}

	/**
	 * Static lifecycle flags shared across instances; onCreate and onResume set isStarted, and
	 * onResume clears isPaused.
	 */
	public static boolean isPaused = false;

	public static boolean isStarted = false;

	/**
	 * Starting before binding keeps the service alive after unbind; BIND_AUTO_CREATE creates it if
	 * it is not running.
	 */
	private void startAndBindService() {
		Intent intent = new Intent(this, MyService.class);
		startService(intent);
		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * With && binding tighter than ||, the service is asked to play whenever its state is not END.
	 * The floating player is then shown, its surface set up and its position set; otherwise the
	 * container is hidden and playback paused.
	 */
	private void restorePlayback() {
		if(playerService != null && MyService.mediaPlayer != null || playerService.getState() != MyService.PlayerState.END){
			playerService.play();
			playerService.stopNotification();

			// show play view and controller bar layout
			playerContainer.setVisibility(View.VISIBLE);
			initSurfaceView();
			layoutPlayerView();

		}else{
			playerContainer.setVisibility(View.GONE);
			if(playerService != null && MyService.mediaPlayer != null || playerService.getState() != MyService.PlayerState.END){
				playerService.pause();
			}
		}
	}

	/**
	 * Starts playback and hides the spinner only when the service reports itself active; otherwise
	 * the spinner stays visible.
	 */
	public void onMediaReady() {
		if (playerService != null && playerService.isActive()) {
			playerService.play();
			loadingProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * When getHd is nonzero, playback continues with a notification; when it is 0 the service is
	 * paused.
	 */
	@Override
	protected void onStop() {
		Log.i("PLAYER","------------------------------ ON STOP : Main Activity");
		super.onStop();

		if (SessionPrefs.getHd(this) != 0) {
			if (isStarted)
				pausePlayback();
		} else {
			if (isStarted && playerService != null) {
				playerService.pause();
			}
		}
	}

	/**
	 * Does not pause anything: it marks the notification active and shows it, so playback
	 * continues in the background.
	 */
	private void pausePlayback() {
		if(playerService != null && MyService.mediaPlayer != null || playerService.getState() != MyService.PlayerState.END) {
			playerService.setNotificationActive(true);
			playerService.showNotification();
		}
	}


	/**
	 * Yes stops the service, closes the screen and may show an exit ad; the neutral button goes to
	 * the home screen while playback continues; no just dismisses.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_exit_title));
		builder.setMessage(getString(R.string.dialog_exit_message));
		builder.setPositiveButton(getString(R.string.yes_label),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (playerService != null)
							playerService.stopService();
						finish();
						showAdOnExit();
					}
				});

		builder.setNegativeButton(getString(R.string.no_label), null);
		builder.setNeutralButton(getString(R.string.play_label),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goHomeInBackground();
					}
				});

		builder.create().show();
	}

	/**
	 * Same as showExitDialog but without the option to keep playing in the background.
	 */
	private void showExitInBackgroundDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_exit_title));
		builder.setMessage(getString(R.string.dialog_exit_message_no_do_in_background));
		builder.setPositiveButton(getString(R.string.yes_label),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (playerService != null)
							playerService.stopService();
						finish();
						showAdOnExit();
					}
				});

		builder.setNegativeButton(getString(R.string.no_label), null);
		builder.create().show();
	}

	/**
	 * Shows an exit ad only with a network connection. Mode 0 uses startAppAd, which exists only
	 * after loadStartAppAd has run; mode 1 loads a new Facebook interstitial.
	 */
	private void showAdOnExit() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (SessionPrefs.getShowAdmob(this) == 0) {
				startAppAd.onBackPressed();
			} else if (SessionPrefs.getShowAdmob(this) == 1) {
				showInterstitialAd();
			}
		}
	}

	/**
	 * Brings up the home screen instead of finishing, so this activity and the service stay alive,
	 * then shows the playback notification.
	 */
	private void goHomeInBackground() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		if(playerService != null && MyService.mediaPlayer != null || playerService.getState() != MyService.PlayerState.END){
			playerService.setNotificationActive(true);
			playerService.showNotification();
		}
	}

	/**
	 * Hands the service's video list, position, repeat and shuffle state to the full player screen
	 * and slides it in; nothing happens while the service is null.
	 */
	private void openPlayerActivity() {

		Log.i("PLAYER", "-------------------------> Click controller");

		if (playerService != null) {

			Intent intent = new Intent(MainStreamOrangeActivity.this,
					StreamOrangeActivity.class);

			intent.putExtra("Click_controller", true);
			intent.putParcelableArrayListExtra("key_list_Song",
					playerService.getVideoList());
			intent.putExtra("key_position", playerService.getPosition());
			intent.putExtra("repeat", playerService.isRepeat());
			intent.putExtra("shuffle", playerService.isShuffle());

			startActivity(intent);
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);

		}
	}

	private String cachedEmail = "";

	/**
	 * playlistStore is created first because the refresh's reload broadcast loads playlists
	 * through it. Both a stored email and an access token are needed to try a refresh; otherwise
	 * local account state is cleared.
	 */
	private void initAccount() {
		playlistStore = new YouTubeHelper(this);
		cachedEmail = accountStore.getEmail();

		if (!TextUtils.isEmpty(cachedEmail)
				&& !TextUtils.isEmpty(accountStore.getAccessToken())) {
			refreshTokenOnLaunch();
		} else {
			signOutLocal();
		}
	}

	/**
	 * Request code 123 identifies the login result when it returns.
	 */
	private void startOAuthLogin() {
		Intent intent = new Intent(this, OrangeOAuthActivity.class);
		startActivityForResult(intent, 123);

	}

	/**
	 * Clears local account state before opening the login screen, so the new login starts from
	 * signed out. Offline, only a toast is shown.
	 */
	private void signIn() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			signOutLocal();
			try {
				startOAuthLogin();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(MainStreamOrangeActivity.this,
					"You don't internet connection. Please try again!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Exchanges the refresh token for a new access token on a worker thread. The token and the
	 * connected flag are stored only when a response arrives; a response without "access_token"
	 * throws JSONException and leaves them unchanged. The reload broadcast is sent on the UI
	 * thread either way.
	 */
	private void refreshTokenOnLaunch() {
		new Thread(new Runnable() {
			JSONObject tokenJson = null;

			public void run() {
				TokenRefresher tokenRefresher = new TokenRefresher();
				try {
					tokenJson = tokenRefresher.requestAccessToken(
							ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET,
							ActionNames.REFRESH_GRANT_TYPE,
							accountStore.getRefreshAccessToken());

					if (tokenJson != null) {
						accountStore.setAccessToken(tokenJson
								.getString("access_token"));
						accountStore.setConnected(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(
								ActionNames.ACTION_RELOAD_ACCOUNT);
						sendBroadcast(intent);
					}
				});
			}
		}).start();
	}

	/**
	 * Same refresh as refreshTokenOnLaunch but without the reload broadcast, so returning to the
	 * screen does not rebuild the drawer.
	 */
	private void refreshTokenInBackground() {
		new Thread(new Runnable() {
			JSONObject tokenJson = null;

			public void run() {
				TokenRefresher tokenRefresher = new TokenRefresher();
				try {
					tokenJson = tokenRefresher.requestAccessToken(
							ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET,
							ActionNames.REFRESH_GRANT_TYPE,
							accountStore.getRefreshAccessToken());

					if (tokenJson != null) {
						accountStore.setAccessToken(tokenJson
								.getString("access_token"));
						accountStore.setConnected(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the account list for the new sign-in state, then loads the account playlists, which
	 * also completes any pending add.
	 */
	private void onPlaylistReload() {
		setupAccountList();
		loadPlaylistEntries(playlistStore);
	}

	/**
	 * The flag is cleared and stored data wiped before the list is rebuilt, so the header shows
	 * the signed-out view.
	 */
	private void signOutLocal() {
		accountStore.setConnected(false);
		accountStore.clear();
		setupAccountList();
	}

	/**
	 * CookieSyncManager must be created before CookieManager is used on older platform versions.
	 * The token is posted to the revoke endpoint on a worker thread; network errors are ignored,
	 * and cookies are removed afterwards either way so a web login does not reuse the session.
	 */
	public void revokeGoogleAccess() {
		CookieSyncManager.createInstance(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		final String token = accountStore.getAccessToken(); // read before the logout clears it
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(
							ActionNames.revokeUrl + "?token=" + token);
					client.execute(post);
				} catch (IOException e) {
				}
				cookieManager.removeAllCookie();
			}
		}).start();
	}

	/**
	 * The dialog cannot be cancelled by tapping outside it; yes revokes access remotely and then
	 * signs out locally, no just closes the dialog.
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm logout")
				.setMessage(
						getApplicationContext().getResources().getString(
								R.string.log_out))
				.setCancelable(false)
				.setPositiveButton(
						getApplicationContext().getResources().getString(
								R.string.yes_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								revokeGoogleAccess();
								signOutLocal();
							}
						})
				.setNegativeButton(
						getApplicationContext().getResources().getString(
								R.string.no_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Indexed by category list position to set the page title, so its 15 entries must follow the
	 * category adapter's order.
	 */
	public String[] categoryNames = new String[] { "All", "Autos & Vehicles",
			"Comedy", "Entertainment", "Film & Animation", "Music", "Gaming",
			"Howto & Style", "News & Politics", "People & Blogs",
			"Pets & Animals", "Science & Technology", "Sports",
			"Travel & Events", "Education" };

	/**
	 * Account playlists used when adding a video to the account; replaced as a whole by
	 * loadPlaylistEntries.
	 */
	public ArrayList<VideoStream> playlistEntries = new ArrayList<VideoStream>();

	/**
	 * Empties the list at once, loads the playlists on a worker thread, then on the UI thread
	 * completes an add that was waiting for sign-in. The pending flag is cleared before adding, so
	 * the add runs once.
	 */
	private void loadPlaylistEntries(final YouTubeHelper helper) {
		playlistEntries = new ArrayList<VideoStream>();

		new Thread(new Runnable() {
			public void run() {
				playlistEntries = helper.loadPlaylists();
				runOnUiThread(new Runnable() {
					public void run() {
						if (pendingAddVideo) {
							pendingAddVideo = false;
							PlaylistActions.addVideoToAccountPlaylist(
									appContext, pendingVideo, helper,
									playlistEntries);
						}
					}
				});
			}
		}).start();
	}

	//region show Facebook interstitial ads
	public void showInterstitialAd() {
		interstitialAd = new InterstitialAd(MainStreamOrangeActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");

		//bind listener
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(com.facebook.ads.Ad ad, AdError adError) {
				interstitialAd.destroy();
				loadStartAppAd();
				Log.e("loadInterstitialAd", "onError() : " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}
	//endregion
	
}
