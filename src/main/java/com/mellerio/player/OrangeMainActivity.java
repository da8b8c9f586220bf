/*
 * Main screen of a video player app: a left navigation drawer with four lists (account,
 * collection, category, about) swaps content fragments into the root container, while a draggable
 * player frame sits in a corner or expands to fill the screen. On create it may show an
 * interstitial ad picked by a saved preference, stores a local playlist, builds views and
 * fragments, then loads the account and refreshes its access token on a background thread.
 * Broadcasts link it with the fragments: a registered receiver handles close, reload, sign-in and
 * add/remove-video actions, and the activity broadcasts view-mode, logout and reload events
 * itself. Action-bar items are driven through showOnlyMenu, which needs onCreateOptionsMenu to
 * have filled menuItems first; player mode saves the visible item set and drawer lock state and
 * restores them on exit.
 */
package com.mellerio.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.OnSuggestionListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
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
import unnamed.BookmarkFragment2;
import unnamed.FragmentNavigator;
import unnamed.HistoryFragment;
import unnamed.PlayerFragment;
import unnamed.PlaylistFragment2;
import unnamed.SearchFragment;
import unnamed.ViralVideoFragment;
import unnamed.ImageLoader;
import unnamed.PlaylistManager;
import unnamed.FavoriteManager;
import unnamed.NetworkUtils;
import unnamed.AesDecryptor;
import unnamed.ScreenUtils;
import unnamed.SessionPrefs;
import unnamed.ShareUtils;

@SuppressLint("NewApi")
public class OrangeMainActivity extends ActionBarActivity implements OnClickListener, OnTouchListener {

	/**
	 * Account playlists fragment, shown by the account entry "My Playlists"; it is separate from
	 * playlistFragment, which collection entry 1 shows.
	 */
	private PlaylistFragment playlistsFragment;
	/**
	 * These stay null until onCreateOptionsMenu runs, so showOnlyMenu and the drawer click
	 * handlers that touch searchItem depend on the menu having been inflated.
	 */
	private MenuItem searchItem, sortItem, newItem, optionItem;
	/**
	 * repeatItem and shuffleItem are looked up but not added to menuItems, so showOnlyMenu does
	 * not change their visibility.
	 */
	private MenuItem previousItem, nextItem, repeatItem, shuffleItem;
	private InputMethodManager inputMethodManager;
	private SearchView searchView;

	private FavoriteManager favoriteManager;
	/**
	 * playerFrame holds the player fragment, dragLayout wraps it and is moved by touch, and
	 * controlLayout is hidden while the player fills the screen.
	 */
	private View playerFrame, dragLayout, controlLayout;
	private ViewGroup rootLayout;
	/**
	 * Recomputed on every drag move; screenHeight has the action bar and status bar heights taken
	 * off.
	 */
	private int screenWidth, screenHeight;
	/**
	 * isPortrait is passed to every setFullscreen call; playerShown is true from enterPlayerMode
	 * until exitPlayerMode or the close button.
	 */
	private boolean isPortrait, playerShown;
	private Context context;
	private StartAppAd startAppAd;

	private TextView accountNameView, emailView;
	private CircularImageView accountImage;

	private ImageView dropdownArrow;
	private ImageLoader imageLoader;

	/**
	 * Raw touch position and the drag layout's margins, captured once at the start of each drag
	 * gesture.
	 */
	private int touchStartX;
	private int touchStartY;
	private int startRightMargin;
	private int startBottomMargin;

	/**
	 * Created in loadAccount; account playlist add, remove, create and reload all go through this
	 * helper.
	 */
	private YouTubeHelper playlistStore;

	/**
	 * Written from a background thread by reloadVideos, which broadcasts NOTIFY_ALL_VIDEO after
	 * the assignment.
	 */
	public List<OrangeVideoYoutube> videos;
	/**
	 * Saved by enterPlayerMode so exitPlayerMode unlocks the drawer only when it was unlocked
	 * before player mode began.
	 */
	public boolean drawerWasLocked;

	AccountManager accountManager;
	ListView collectionList, categoryList, aboutList, accountList;
	DrawerMenuAdapter accountAdapter;

	InterstitialAd interstitialAd;
	/** Android drawer implementation **/
	private DrawerLayout drawerLayout;
	private View leftLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Re-created whenever the target container changes: framePlaying while in player mode, root
	 * otherwise. Drawer selections act on whichever instance is current.
	 */
	private FragmentNavigator fragmentSwitcher;

	private SearchFragment searchFragment;
	private PlaylistFragment2 playlistFragment;
	private BookmarkFragment2 favoritesFragment;
	private HistoryFragment historyFragment;
	private ViralVideoFragment categoryFragment;
	private PlayerFragment playerFragment;
	private YoutubeVideosFragment videoListFragment;
	private VideoListFragment subscriptionsFragment;

	/**
	 * Shown while the drawer is open; currentTitle is put back when it closes.
	 */
	private CharSequence drawerMenuTitle = "Menu";
	public CharSequence currentTitle = "Music";

	/**
	 * menuItems holds the six items showOnlyMenu manages; visibleMenuIds holds the ids that were
	 * visible when player mode began.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private ArrayList<Integer> visibleMenuIds = new ArrayList<Integer>();

	/**
	 * Toggled by the sort action, which then broadcasts CHANGE_VIEW.
	 */
	public boolean isListView = true;
	String placeholder = "";
	/**
	 * Video waiting to be added to an account playlist while sign-in runs; loadPlaylistEntries
	 * adds it once pendingVideoAdd is set.
	 */
	private OrangeVideoYoutube pendingVideo = new OrangeVideoYoutube();

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the actions added in registerActionReceiver reach this receiver.
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.hteck.playermusic.action.NOTIFICATION_CLOSE")) {
				finish();
			} else if (action.equals("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL")) {
				// Reloads the favourites list into videos off the main thread.
				reloadVideos();
			} else if (ActionNames.ACTION_RELOAD_ACCOUNT.equals(action)) {

				reloadAccount();

			} else if ("wotube.intent.signin.account".equals(action)) {
				requireSignIn();
			} else if ("wotube.intent.reload.youtube.playlist".equals(action)) {
				// Fetches the account playlists again into playlistEntries.
				loadPlaylistEntries(playlistStore);
			} else if ("wotube.intent.add.video.account".equals(action)) {
				// When connected the video is added now with the current playlistEntries;
				// otherwise pendingVideoAdd makes the next loadPlaylistEntries run, for example
				// after an ACTION_RELOAD_ACCOUNT broadcast, do the add.
				pendingVideo = intent.getParcelableExtra("videoObject");
				if (accountManager.isConnected())
					PlaylistActions.addVideoToAccountPlaylist(OrangeMainActivity.this.context, pendingVideo, playlistStore, playlistEntries);
				else {
					pendingVideoAdd = true;
					requireSignIn();
				}
			} else if (action.equals("wotube.intent.remove.video.account")) {
				OrangeVideoYoutube video = intent.getParcelableExtra("videoObject");
				Log.e("ViralMainActivity", "INTENT_REMOVE_VIDEO_ACCOUNT----> : " + video.getTitle());
				// Here context is the receiver's parameter, not the activity field.
				PlaylistActions.removeVideoFromAccountPlaylist(context, playlistStore, video);
			}

		}
	};

	/**
	 * Called once from setupViews and paired with unregisterReceiver in onDestroy. On Android 13
	 * and later the receiver is registered as not exported, so only broadcasts from this app reach
	 * it.
	 */
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hteck.playermusic.action.NOTIFICATION_CLOSE");
		intentFilter.addAction("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL");

		intentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
		intentFilter.addAction("wotube.intent.signin.account");
		intentFilter.addAction("wotube.intent.add.video.account");

		intentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
		intentFilter.addAction("wotube.intent.reload.youtube.playlist");
		intentFilter.addAction("wotube.intent.remove.video.account");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, intentFilter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: ads, the context field, the local playlist, the account manager, the
		// views, then the account. loadAccount comes last because clearAccount and
		// refreshAccountList use the drawer views that setupViews finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		if (ShareUtils.isAdsEnabled(OrangeMainActivity.this)) {
			// 0 = StartApp, 1 = Facebook
			if (SessionPrefs.getShowAdmob(OrangeMainActivity.this) == 0) {
				showStartAppAd();
			} else if (SessionPrefs.getShowAdmob(OrangeMainActivity.this) == 1) {
				showInterstitialAd();
			}
		}
		context = this;

		// A playlist titled "Quick Playlist" is handed to PlaylistManager on every create, then
		// REFRESH_PLAYLIST_LOCAL is broadcast.
		Playlist2 playlist = new Playlist2();
		playlist.setTitle("Quick Playlist");
		new PlaylistManager(this).insertPlaylist(playlist);
		sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));

		// Must exist before setupViews, because setupDrawer's updateAccountHeader queries it.
		accountManager = new AccountManager(this);
		setupViews();
		loadAccount();

	}

	/**
	 * Initialises the StartApp SDK and creates startAppAd, which showExitAd later uses when the
	 * preference is 0. An ad that is already loaded is shown at once; otherwise one is loaded and
	 * shown once received. Either way another load starts right after showing.
	 */
	private void showStartAppAd() {

		StartAppSDK.init(this, getResources().getString(R.string.developer_startapp_id), getResources().getString(R.string.startapp_id), true);
		startAppAd = new StartAppAd(this);

		if (!startAppAd.isReady()) {
			startAppAd.loadAd(new AdEventListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					// The handler is created on the main thread, so the ad is shown there, 500 ms
					// after it is received.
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

	private void setupViews() {
		// Only the starting orientation is read here; onConfigurationChanged keeps isPortrait
		// current afterwards.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			isPortrait = true;
		else
			isPortrait = false;
		findViewById(R.id.btnFullScreen).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_of_app));
		setTitle("VideoTube");

		favoriteManager = new FavoriteManager(this);

		// Needs favoriteManager, which is set on the line above.
		reloadVideos();

		// createFragments finds the player views that layoutPlayer uses below, and setupDrawer
		// sets up drawerToggle, which the lock and unlock calls need.
		createFragments();
		setupDrawer();

		// hide player
		layoutPlayer(false);
		// The player starts in its small corner layout.
		playerFragment.setFullscreen(false, isPortrait);

		registerActionReceiver();

		setTitle(currentTitle);
	}

	/**
	 * Enters full-screen player mode. The early return keeps a second call from overwriting
	 * visibleMenuIds with the player-mode items, which would stop exitPlayerMode restoring the
	 * real set.
	 */
	public void enterPlayerMode() {
		if (playerShown)
			return;
		if (visibleMenuIds != null)
			visibleMenuIds.clear();
		// Saves the ids visible right now, so exitPlayerMode can restore them.
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.get(i).isVisible()) {

				visibleMenuIds.add(menuItems.get(i).getItemId());
			}
		}
		// remember whether the drawer was already locked before the player took over
		if (drawerLayout.getDrawerLockMode(leftLayout) == DrawerLayout.LOCK_MODE_UNLOCKED) {
			Log.e("showPlayerFragment()", "===========>: false");
			drawerWasLocked = false;
		} else {
			Log.e("showPlayerFragment()", "===========>: true");
			drawerWasLocked = true;
		}
		// From here on, fragment transactions go to the player frame instead of the root
		// container.
		fragmentSwitcher = new FragmentNavigator(this, R.id.framePlaying);
		playerShown = true;
		showOnlyMenu(new Integer[] { R.id.actionPrevious, R.id.actionNext, R.id.actionOption });
		setTitle("Now Playing");
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// The drawer is locked closed and its indicator hidden, so the home button no longer opens
		// it while the player fills the screen.
		lockDrawer();
		dragLayout.setVisibility(View.VISIBLE);
		layoutPlayer(true);

		playerFragment.setFullscreen(true, isPortrait);
	}

	/**
	 * Hides the drawer indicator and keeps the drawer closed against swipes.
	 */
	public void lockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Shows the indicator again and lets the drawer be swiped open.
	 */
	public void unlockDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Undoes enterPlayerMode: the navigator points back at root, the saved menu items reappear,
	 * and the drawer is unlocked only if drawerWasLocked is false.
	 */
	public void exitPlayerMode() {
		fragmentSwitcher = new FragmentNavigator(this, R.id.root);
		// toArray fills this exactly sized array, giving the Integer[] that showOnlyMenu takes.
		Integer[] itemIds = new Integer[visibleMenuIds.size()];
		showOnlyMenu(visibleMenuIds.toArray(itemIds));
		setTitle("VideoTube");
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		if (!drawerWasLocked)
			unlockDrawer();

		layoutPlayer(false);
		playerShown = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		}

		// Lays the player out again for the new screen size in whichever mode it is in.
		if (playerShown) {
			layoutPlayer(true);
			playerFragment.setFullscreen(true, isPortrait);
		} else {
			layoutPlayer(false);
			playerFragment.setFullscreen(false, isPortrait);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupViews.
		unregisterReceiver(actionReceiver);
	}

	@Override
	public void onBackPressed() {

		// The player fragment is asked first; the list fragments are asked only when it returns
		// true. && stops at the first fragment that returns false, so the exit dialog appears only
		// when all four return true, and otherwise the drawer is unlocked.
		if (playerFragment.handleBackPress()) {
			if (searchFragment.handleBack() && playlistFragment.handleBackPressed() && subscriptionsFragment.handleBack() && playlistsFragment.handleBack()) {
				showExitDialog();

			} else
				unlockDrawer();
		}

	}

	/**
	 * Reads all favourites on a worker thread, stores them in videos, then broadcasts
	 * NOTIFY_ALL_VIDEO so listeners read the new list after the assignment.
	 */
	private void reloadVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				videos = favoriteManager.getAllVideos();
				sendBroadcast(new Intent("com.hteck.playermusic.action.NOTIFY_ALL_VIDEO"));
			}
		}).start();

	}

	/**
	 * A temporary navigator puts the player fragment into framePlaying, then the navigator is
	 * pointed at root. The four content fragments are then replaced in turn into root, so
	 * categoryFragment, the last one, is the one left showing.
	 */
	private void createFragments() {
		playerFragment = new PlayerFragment();

		fragmentSwitcher = new FragmentNavigator(this, R.id.framePlaying);
		fragmentSwitcher.replaceFragment(playerFragment, false);
		fragmentSwitcher = new FragmentNavigator(this, R.id.root);

		searchFragment = new SearchFragment();
		playlistFragment = new PlaylistFragment2();
		favoritesFragment = new BookmarkFragment2();
		historyFragment = new HistoryFragment();
		categoryFragment = new ViralVideoFragment();
		videoListFragment = new YoutubeVideosFragment();
		subscriptionsFragment = new VideoListFragment();
		playlistsFragment = new PlaylistFragment();
		fragmentSwitcher.replaceFragment(videoListFragment, false);
		fragmentSwitcher.replaceFragment(playlistsFragment, false);
		fragmentSwitcher.replaceFragment(subscriptionsFragment, false);
		fragmentSwitcher.replaceFragment(categoryFragment, false);

		categoryFragment.reloadWithMaxResults("10");

		// These lookups must come before layoutPlayer is first called; dragLayout gets this
		// activity as its touch listener so it can be dragged.
		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		dragLayout = findViewById(R.id.layoutDrag);
		dragLayout.setOnTouchListener(this);
		controlLayout = findViewById(R.id.layoutControl);
		playerFrame = findViewById(R.id.framePlaying);

	}

	/**
	 * Builds a new adapter so the account items follow the current connection state, runs
	 * fitListHeight on the list again, and updates the header.
	 */
	private void refreshAccountList() {

		accountAdapter = new DrawerMenuAdapter(this);
		accountList.setAdapter(accountAdapter);

		ShareUtils.fitListHeight(accountList);

		updateAccountHeader();
	}

	private void updateAccountHeader() {

		// Signed out: placeholder name, email hidden, default avatar. Signed in: name, email and
		// picture come from accountManager, and the picture loads through imageLoader.
		if (accountManager.isConnected() == false) {
			accountNameView.setText("My Account");
			emailView.setVisibility(View.GONE);
			accountImage.setImageResource(R.drawable.default_user_avatar);
		} else {
			emailView.setVisibility(View.VISIBLE);
			accountNameView.setText(accountManager.getName());
			emailView.setText(accountManager.getEmail());
			imageLoader.displayImage(accountManager.getPicture(), accountImage, true);
		}
	}

	/**
	 * Starts true, matching the account list being visible when the drawer is built.
	 */
	private boolean isAccountListOpen = true;

	/**
	 * Collapsing shows the up arrow and hides the account list; expanding shows the down arrow and
	 * the list.
	 */
	private void toggleAccountList() {

		if (isAccountListOpen) {
			dropdownArrow.setBackgroundResource(R.drawable.arrow_up);
			isAccountListOpen = false;
			accountList.setVisibility(View.GONE);
		} else {
			dropdownArrow.setBackgroundResource(R.drawable.arrow_down);
			isAccountListOpen = true;
			accountList.setVisibility(View.VISIBLE);
		}
	}

	private void setupDrawer() {

		// Created before updateAccountHeader below, which uses it when an account is connected.
		imageLoader = new ImageLoader(this, -1);

		accountNameView = (TextView) findViewById(R.id.tvAccountName);
		emailView = (TextView) findViewById(R.id.tvEmail);
		accountImage = (CircularImageView) findViewById(R.id.imageAccount);
		dropdownArrow = (ImageView) findViewById(R.id.imgDownUp);

		dropdownArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				toggleAccountList();
			}
		});

		leftLayout = findViewById(R.id.layoutLeft);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		collectionList = (ListView) findViewById(R.id.listViewCollection);
		categoryList = (ListView) findViewById(R.id.listViewCategory);
		aboutList = (ListView) findViewById(R.id.listViewAbout);
		accountList = (ListView) findViewById(R.id.listViewAcc);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// set up the drawer's list view with items and click listener

		accountAdapter = new DrawerMenuAdapter(this);
		accountList.setAdapter(accountAdapter);
		updateAccountHeader();

		accountList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every account click closes the drawer and pops the back stack first. When signed
				// out, any entry starts sign-in; when signed in, the clicked label is compared
				// with fixed titles, and an unmatched label does nothing more.
				drawerLayout.closeDrawer(leftLayout);
				fragmentSwitcher.popBackStack();

				String title = (String) accountAdapter.getItem(position);

				if (accountManager.isConnected() == false) {
					requireSignIn();

				} else {

					if (title.equals("What To Watch")) {

						fragmentSwitcher.replaceFragment(videoListFragment, false);
						getSupportFragmentManager().executePendingTransactions(); // its view (which starts empty) before the load
						// The label and 0 are handed to the shared video list fragment, which
						// loads that account list.
						videoListFragment.loadCategory("What To Watch", 0);
						currentTitle = title;
						showOnlyMenu(new Integer[] { R.id.actionSort });

					} else if (title.equals("Uploaded")) {

						fragmentSwitcher.replaceFragment(videoListFragment, false);
						getSupportFragmentManager().executePendingTransactions();
						videoListFragment.loadCategory("Uploaded", 0);
						currentTitle = title;
						showOnlyMenu(new Integer[] { R.id.actionSort });

					} else if (title.equals("Liked Videos")) {
						fragmentSwitcher.replaceFragment(videoListFragment, false);
						getSupportFragmentManager().executePendingTransactions();
						videoListFragment.loadCategory("Liked Videos", 0);
						currentTitle = title;
						showOnlyMenu(new Integer[] { R.id.actionSort });

					} else if (title.equals("Favorites")) {
						fragmentSwitcher.replaceFragment(videoListFragment, false);
						videoListFragment.loadCategory("Favorites", 0);
						currentTitle = title;
						showOnlyMenu(new Integer[] { R.id.actionSort });

					} else if (title.equals("My Playlists")) {
						fragmentSwitcher.replaceFragment(playlistsFragment, false);
						// inPlaylistMode false makes the New action open the account playlist
						// dialog rather than the local one.
						playlistsFragment.reload();
						currentTitle = title;
						showOnlyMenu(new Integer[] { R.id.actionNew });
						inPlaylistMode = false;
					} else if (title.equals("Subscriptions")) {
						fragmentSwitcher.replaceFragment(subscriptionsFragment, false);
						subscriptionsFragment.loadVideos();
						// An empty array hides every managed menu item.
						showOnlyMenu(new Integer[0]);
						currentTitle = title;
					}

					else if (title.equals("Logout")) {
						// Logout only asks for confirmation here; confirmLogout does the revoke
						// and clear.
						confirmLogout();
					}
				}

			}
		});

		ShareUtils.fitListHeight(accountList);

		MainMenuAdapter menuAdapter = new MainMenuAdapter(this);
		collectionList.setAdapter(menuAdapter);

		collectionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(leftLayout);
				fragmentSwitcher.popBackStack();
				// Positions 0 to 3 are search, local playlists, favourites and history; any other
				// position only closes the drawer and pops the back stack.
				switch (position) {
				case 0:
					fragmentSwitcher.replaceFragment(searchFragment, false);
					showOnlyMenu(new Integer[] { R.id.actionSearch });
					currentTitle = "Search";

					break;
				case 1:
					fragmentSwitcher.replaceFragment(playlistFragment, false);
					searchItem.collapseActionView();

					showOnlyMenu(new Integer[] { R.id.actionNew });
					currentTitle = "Playlist";
					// inPlaylistMode true sends the New action to the local playlist fragment's
					// create dialog.
					inPlaylistMode = true;
					break;
				case 2:
					searchItem.collapseActionView();
					fragmentSwitcher.replaceFragment(favoritesFragment, false);
					showOnlyMenu(new Integer[] { R.id.actionSort });
					currentTitle = "Favorite";
					break;
				case 3:
					searchItem.collapseActionView();
					fragmentSwitcher.replaceFragment(historyFragment, false);
					showOnlyMenu(new Integer[] { R.id.actionSort });
					currentTitle = "History";
					break;
				default:
					break;
				}
			}
		});
		ShareUtils.fitListHeight(collectionList);

		CategoryMenuAdapter adapter = new CategoryMenuAdapter(this);
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The title is taken from categoryNames by position, so that array must follow the
				// adapter's row order. The fragment itself gets the adapter's own item at that
				// position.
				currentTitle = categoryNames[position];
				searchItem.collapseActionView();
				drawerLayout.closeDrawer(leftLayout);
				// Pointed at root again so category selection works whichever container the
				// previous navigator targeted.
				fragmentSwitcher = new FragmentNavigator(OrangeMainActivity.this, R.id.root);
				fragmentSwitcher.popBackStack();

				// Replacing only when the fragment is not visible keeps a second category click
				// from swapping the same fragment in again; it is just reloaded.
				if (!categoryFragment.isVisible())
					fragmentSwitcher.replaceFragment(categoryFragment, false);
				String categoryName = (String) parent.getItemAtPosition(position);
				categoryFragment.reloadWithMaxResults(categoryName);
				showOnlyMenu(new Integer[] { R.id.actionSort });

			}
		});
		ShareUtils.fitListHeight(categoryList);

		AboutMenuAdapter aboutAdapter = new AboutMenuAdapter(this);
		aboutList.setAdapter(aboutAdapter);
		aboutList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(leftLayout);
				// Rows 0 to 4: rate, developer page, share, feedback, about.
				switch (position) {
				case 0:

					openRateLink();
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

		ShareUtils.fitListHeight(aboutList);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The toggle swaps the title while the drawer opens and closes and draws the drawer
		// indicator.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				setTitle(currentTitle);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				setTitle(drawerMenuTitle); // change title

			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
	}

	@Override
	public void setTitle(CharSequence title) {

		// Every title, including the ones set through this activity's setTitle calls, goes into an
		// HTML font tag for white text. The title is inserted as it is, so markup characters in it
		// are parsed by Html.fromHtml.
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + title + "</font>"));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState matches the indicator to the drawer's restored open or closed state.
		if (drawerLayout != null)
			drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Fills the item fields and menuItems, then shows only the sort item. Every showOnlyMenu
		// call needs this to have run first.
		getMenuInflater().inflate(R.menu.main, menu);

		searchItem = menu.findItem(R.id.actionSearch);
		sortItem = menu.findItem(R.id.actionSort);
		newItem = menu.findItem(R.id.actionNew);
		previousItem = menu.findItem(R.id.actionPrevious);
		nextItem = menu.findItem(R.id.actionNext);
		optionItem = menu.findItem(R.id.actionOption);
		repeatItem = menu.findItem(R.id.actionRepeat);
		shuffleItem = menu.findItem(R.id.actionShuffle);
		menuItems.add(searchItem);
		menuItems.add(sortItem);
		menuItems.add(newItem);
		menuItems.add(previousItem);
		menuItems.add(nextItem);
		menuItems.add(optionItem);
		showOnlyMenu(new Integer[] { R.id.actionSort });

		searchView = (SearchView) ActionHelper.getActionView(searchItem);
		final SearchSuggestionAdapter searchSuggestionAdapter = new SearchSuggestionAdapter(this);
		searchView.setSuggestionsAdapter(searchSuggestionAdapter);
		// A submitted query hides the keyboard, drops focus and goes to searchFragment; returning
		// true marks the submit as handled.
		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				hideKeyboard();
				searchView.clearFocus();
				Log.e("onQueryTextSubmit()", "===========>: " + query);
				searchFragment.search(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				return false;
			}
		});
		searchView.setOnSuggestionListener(new OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {

				// The cursor is null before any suggestions are loaded; the click is still
				// consumed. A chosen row's "name" column is trimmed, searched and written back
				// into the search box without submitting it again.
				Cursor cursor = searchSuggestionAdapter.getCursor();
				if (cursor != null) {
					cursor.moveToPosition(position);
					String query = cursor.getString(cursor.getColumnIndex("name")).trim();
					Log.e("onSuggestionClick()", "===========>: " + query);
					searchFragment.search(query);
					hideKeyboard();
					searchView.setQuery(query, false);
					searchView.clearFocus();

				}
				return true;
			}
		});
		// Returning true from both lets the search item expand and collapse freely.
		ActionHelper.setOnActionExpandListener(searchItem, new ActionHelper.ActionExpandListener() {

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isSuccess = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home follows the same checks as Back, but when every fragment passes it toggles the
			// drawer instead of opening the exit dialog.
			if (playerFragment.handleBackPress()) {
				if (playlistFragment.handleBackPressed() && searchFragment.handleBack() && subscriptionsFragment.handleBack() && playlistsFragment.handleBack()) {
					if (drawerLayout.isDrawerOpen(leftLayout))
						drawerLayout.closeDrawer(leftLayout);
					else
						drawerLayout.openDrawer(leftLayout);
				} else
					unlockDrawer();
			}

			break;
		case R.id.actionSort:

			// Switches between list and grid icons and flips isListView, then broadcasts
			// CHANGE_VIEW so the list screens redraw.
			if (isListView) {
				sortItem.setIcon(R.drawable.ic_action_view_as_list_large);
				isListView = false;
			} else {
				sortItem.setIcon(R.drawable.ic_action_view_as_list);
				isListView = true;

			}
			sendBroadcast(new Intent("com.hteck.playermusic.action.CHANGE_VIEW"));

			break;
		case R.id.actionNew:

			// inPlaylistMode is set by the drawer: local playlists use the fragment's dialog,
			// account playlists use PlaylistActions with playlistStore.
			if (inPlaylistMode) {
				playlistFragment.showCreateDialog();

			} else {
				PlaylistActions.showCreatePlaylistDialog(context, playlistStore);

			}

			break;
		case R.id.actionSearch:

			break;
		case R.id.actionPrevious:
			playerFragment.playPrevious();
			break;
		case R.id.actionNext:
			playerFragment.playNext();
			break;

		case R.id.actionRepeat:

			// Each title names the action the next tap performs, so it reads the opposite of the
			// current state.
			if (playerFragment.isRepeatOne()) {
				playerFragment.setRepeatOne(false);
				repeatItem.setTitle("Turn On Repeat");
				Toast.makeText(OrangeMainActivity.this, "Repeat OFF", Toast.LENGTH_SHORT).show();
			} else {
				playerFragment.setRepeatOne(true);
				repeatItem.setTitle("Turn Off Repeat");
				Toast.makeText(OrangeMainActivity.this, "Repeat ON", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.actionShuffle:

			if (playerFragment.isShuffle()) {
				playerFragment.setShuffle(false);
				shuffleItem.setTitle("Turn On Shuffle");
				Toast.makeText(OrangeMainActivity.this, "Shuffle OFF", Toast.LENGTH_SHORT).show();
			} else {
				playerFragment.setShuffle(true);
				shuffleItem.setTitle("Turn Off Shuffle");
				Toast.makeText(OrangeMainActivity.this, "Shuffle ON", Toast.LENGTH_SHORT).show();
			}
			break;

		// The remaining actions apply to the video loaded in the player fragment.
		case R.id.actionAddToPlaylist:
			playerFragment.showPlaylistDialog();

			break;
		case R.id.actionAddToAccountPlaylist:

			playerFragment.addToAccount();

			break;
		case R.id.actionAddToFavorite:
			playerFragment.addToFavorites();
			break;

		case R.id.actionShare:
			playerFragment.openInBrowser();
			break;
		case R.id.actionDownloadRingtone:
			// Opens a fixed external page through ShareUtils.
			ShareUtils.openUrl(OrangeMainActivity.this, "http://app.toneshub.com/?cid=YOUR_TONESHUB_CID&artist=Artist+Name&song=Song+Title");

			break;

		default:
			// Ids not handled above go to the default handling.
			isSuccess = super.onOptionsItemSelected(item);
			break;
		}
		return isSuccess;
	}

	/**
	 * Hides every managed item, then shows those whose id appears in itemIds; ids that are not in
	 * menuItems are ignored. For example {actionSort} leaves only the sort item visible.
	 * searchItem must already be set, since the search view is collapsed first.
	 */
	public void showOnlyMenu(Integer[] itemIds) {
		searchItem.collapseActionView();

		Log.e("onlyShowMenu()", "===========>: " + itemIds.length);
		for (int i = 0; i < menuItems.size(); i++) {
			menuItems.get(i).setVisible(false);
		}
		for (int i = 0; i < menuItems.size(); i++) {
			for (int j = 0; j < itemIds.length; j++) {

				if (menuItems.get(i).getItemId() == itemIds[j])
					menuItems.get(i).setVisible(true);
			}
		}

	}

	/**
	 * Any exception here is swallowed, for example when no view has focus and getCurrentFocus
	 * returns null.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager != null && inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			}
			searchView.clearFocus();
		} catch (Exception e) {

		}
	}

	/**
	 * Set on the first event of a drag and cleared on ACTION_UP, so the start position is captured
	 * once per gesture.
	 */
	private boolean isTouching = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// The layout is anchored at the bottom right, so the margins grow as the finger moves left
		// or up. Example: touchStartX 500, startRightMargin 20, finger now at 470 gives a new
		// rightMargin of 20 + (500 - 470) = 50.
		if (!isTouching) {

			touchStartX = (int) event.getRawX();
			touchStartY = (int) event.getRawY();

			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			startRightMargin = lParams.rightMargin;
			startBottomMargin = lParams.bottomMargin;

			isTouching = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			isTouching = false;
			break;
		case MotionEvent.ACTION_MOVE:

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			int x_cord = (int) event.getRawX();
			int y_cord = (int) event.getRawY();

			int newRightMargin, newBottomMargin;
			newRightMargin = startRightMargin + (touchStartX - x_cord);
			newBottomMargin = startBottomMargin + (touchStartY - y_cord);

			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();

			// The status bar height comes from the system "status_bar_height" dimension resource.
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = getResources().getDimensionPixelSize(resId);

			screenWidth = ScreenUtils.getScreenWidth(this);
			screenHeight = ScreenUtils.getScreenHeight(this) - getActionBarHeight() - statusBarHeight;
			// Each axis is checked on its own; a step that would push the view off screen on one
			// axis is dropped for that axis only. Example: screenHeight 1680 and view height 300
			// accept bottom margins from 0 to 1380.
			if (newRightMargin >= 0 && newRightMargin + width <= screenWidth) {
				layoutParams.rightMargin = newRightMargin;
			}

			if (newBottomMargin >= 0 && newBottomMargin + height <= screenHeight) {
				layoutParams.bottomMargin = newBottomMargin;
			}

			view.setLayoutParams(layoutParams);
			break;
		default:
			break;
		}
		rootLayout.invalidate();
		// Returning true consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * Resolves the theme's actionBarSize to pixels, or 0 when the theme does not define it.
	 */
	private int getActionBarHeight() {

		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

		return 0;
	}

	/**
	 * Full screen hides the controls and makes the frame and drag layout fill the parent with zero
	 * margins. The small mode shows the controls, uses the player_width dimension with
	 * wrap-content height, and sets margins of a fiftieth of the shorter screen side; 1080 x 1920
	 * gives 1080 / 50 = 21 px after integer division.
	 */
	private void layoutPlayer(boolean fullscreen) {
		int width = ScreenUtils.getScreenWidth(this);
		int height = ScreenUtils.getScreenHeight(this);

		int shortSide = width;
		if (width >= height) {
			shortSide = height;
		}

		if (fullscreen) {
			controlLayout.setVisibility(View.GONE);
			playerFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			playerFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			int margin = 0;

			RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
			dragParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dragParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			dragParams.bottomMargin = margin;
			dragParams.rightMargin = margin;

		} else {
			controlLayout.setVisibility(View.VISIBLE);
			int playerWidth = getResources().getDimensionPixelSize(R.dimen.player_width);
			int playerHeight = getResources().getDimensionPixelSize(R.dimen.player_height);

			playerFrame.getLayoutParams().width = playerWidth;
			playerFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			int margin = shortSide / 50;
			RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
			dragParams.bottomMargin = margin;
			dragParams.rightMargin = margin;

			dragParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			dragParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

	}

	@Override
	public void onClick(View v) {
		// The full-screen button enters player mode. Close pauses the player and hides the drag
		// layout, but only clears playerShown; the menu items, drawer lock and navigator are left
		// as they are.
		switch (v.getId()) {
		case R.id.btnFullScreen:
			enterPlayerMode();
			layoutPlayer(true);
			break;
		case R.id.btnClose:
			playerFragment.youTubePlayer.pause();
			dragLayout.setVisibility(View.GONE);
			playerShown = false;
			break;
		default:
			break;
		}

	}

	private void showExitDialog() {

		// With getShowStore equal to 1, a fourth entry opens an address decrypted at runtime,
		// which moves Exit from index 3 to index 4.
		if (SessionPrefs.getShowStore(this) == 1) {
			final String[] items = { "Like This Application", "Share This Application", "More Application", "Web Download App", "Exit" };
			AlertDialog.Builder ab = new AlertDialog.Builder(OrangeMainActivity.this);
			ab.setTitle("Please Select");
			ab.setCancelable(true);
			ab.setIcon(R.drawable.ic_launcher);
			ab.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openRateLink();
						break;
					case 1:
						shareApp();

						break;
					case 2:
						openDeveloperPage();
						break;
					case 3:
						ShareUtils.openUrl(OrangeMainActivity.this, AesDecryptor.decrypt2("XAtQ9hl/IQBKvseYNxSGmqb4NIAs2j7CCDBckH1QeseFQvHIMClszXvQxQ/E/BFK"));

						break;
					case 4:
						// The exit ad is requested just before finish, so the activity closes
						// right after the request.
						showExitAd();
						finish();
						break;
					}
				}
			});
			ab.create().show();
		}

		else {
			final String[] items = { "Like This Application", "Share This Application", "More Application", "Exit" };
			AlertDialog.Builder ab = new AlertDialog.Builder(OrangeMainActivity.this);
			ab.setTitle("Please Select");
			ab.setCancelable(true);
			ab.setIcon(R.drawable.ic_launcher);
			ab.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						openRateLink();
						break;
					case 1:
						shareApp();

						break;
					case 2:
						openDeveloperPage();
						break;
					case 3:
						showExitAd();
						finish();
						break;
					}
				}
			});
			ab.create().show();
		}
	}

	/**
	 * Does nothing without a network. Otherwise preference 0 hands off to StartApp's back-press ad
	 * on startAppAd, which showStartAppAd creates, and 1 loads a new Facebook interstitial.
	 */
	private void showExitAd() {
		if (!NetworkUtils.isNetworkAvailable(OrangeMainActivity.this)) {
			return;
		} else {
			if (SessionPrefs.getShowAdmob(OrangeMainActivity.this) == 0) {
				startAppAd.onBackPressed();
			} else if (SessionPrefs.getShowAdmob(OrangeMainActivity.this) == 1) {
				showInterstitialAd();
			}
		}

	}

	private void openRateLink() {
		// The store page is built from a package name in SessionPrefs, not from this app's own
		// package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SessionPrefs.getMorePackageName(OrangeMainActivity.this))));

	}

	private void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, "Sharing...");
		share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + SessionPrefs.getMorePackageName(OrangeMainActivity.this));
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, "Sharing..."));
	}

	private void openDeveloperPage() {
		// The developer page id also comes from SessionPrefs.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + SessionPrefs.getLikePackageName(OrangeMainActivity.this))));

	}

	private void sendFeedback() {
		// Opens a mailto chooser whose subject carries the app name.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + ShareUtils.getAppName(OrangeMainActivity.this));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	private void showAboutDialog() {

		// Shows name, version and email in a dialog; both buttons only dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(OrangeMainActivity.this);
		builder.setTitle("About");
		View v = getLayoutInflater().inflate(R.layout.dialog_about, null);
		builder.setView(v);

		TextView aboutName = (TextView) v.findViewById(R.id.about_name);
		TextView aboutVersion = (TextView) v.findViewById(R.id.about_version);
		TextView aboutEmail = (TextView) v.findViewById(R.id.about_email);

		aboutName.setText(ShareUtils.getAppName(OrangeMainActivity.this));
		aboutVersion.setText("Version : " + ShareUtils.getVersionName(OrangeMainActivity.this));
		aboutEmail.setText(getResources().getString(R.string.email));

		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNegativeButton("Cancel", null);
		builder.create().show();

	}

	/**
	 * Set from accountManager in loadAccount.
	 */
	private String cachedEmail = "";
	/**
	 * Replaced as a whole by loadPlaylistEntries, whose worker thread assigns the fetched list.
	 */
	private ArrayList<VideoStream> playlistEntries = new ArrayList<VideoStream>();
	private boolean inPlaylistMode = false;
	/**
	 * Set by the receiver when an add was requested while signed out, and cleared by
	 * loadPlaylistEntries just before it does the add.
	 */
	private boolean pendingVideoAdd = false;

	/**
	 * Creates playlistStore, then refreshes the token only when both the saved email and the
	 * access token are non-empty; otherwise it resets to the signed-out state.
	 */
	private void loadAccount() {

		playlistStore = new YouTubeHelper(OrangeMainActivity.this);
		cachedEmail = accountManager.getEmail();

		if (!TextUtils.isEmpty(cachedEmail) && !TextUtils.isEmpty(accountManager.getAccessToken())) {
			refreshAccessToken();
		} else {

			clearAccount();
		}
	}

	private void launchOAuth() {

		// Starts the sign-in activity with request code 123.
		startActivityForResult(new Intent(OrangeMainActivity.this, OrangeOAuthActivity.class), 123);
	}

	/**
	 * Needs a network. The current account is cleared first so sign-in starts from the signed-out
	 * state, and any exception from starting the activity is only printed.
	 */
	private void requireSignIn() {

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			clearAccount();

			try {

				launchOAuth();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(OrangeMainActivity.this, "You don't internet connection. Please try again!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the stored refresh token on a worker thread. A non-null response stores the new access
	 * token and marks the account connected; a JSON error is printed. In every case
	 * ACTION_RELOAD_ACCOUNT is then broadcast on the UI thread, and the receiver handles it with
	 * reloadAccount.
	 */
	private void refreshAccessToken() {

		Thread thread = new Thread(new Runnable() {

			JSONObject response = null;

			@Override
			public void run() {

				TokenRefresher refresher = new TokenRefresher();
				try {
					response = refresher.requestAccessToken(ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET, ActionNames.REFRESH_GRANT_TYPE, accountManager.getRefreshAccessToken());
					if (response != null) {

						accountManager.setAccessToken(response.getString("access_token"));
						accountManager.setConnected(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					public void run() {

						sendBroadcast(new Intent(ActionNames.ACTION_RELOAD_ACCOUNT));
					}
				});

			}
		});
		thread.start();
	}

	/**
	 * Same refresh as refreshAccessToken but with no broadcast, so the drawer and playlists are
	 * not reloaded afterwards.
	 */
	private void refreshTokenSilently() {

		Thread thread = new Thread(new Runnable() {

			JSONObject response = null;

			@Override
			public void run() {

				TokenRefresher refresher = new TokenRefresher();
				try {
					response = refresher.requestAccessToken(ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET, ActionNames.REFRESH_GRANT_TYPE, accountManager.getRefreshAccessToken());
					if (response != null) {

						accountManager.setAccessToken(response.getString("access_token"));
						accountManager.setConnected(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * Rebuilds the account list and header, then fetches account playlists, which also completes
	 * any pending add.
	 */
	private void reloadAccount() {

		refreshAccountList();
		loadPlaylistEntries(playlistStore);
	}

	/**
	 * Marks the account disconnected and clears it, rebuilds the drawer list so the header shows
	 * the placeholder, then broadcasts the logout action.
	 */
	private void clearAccount() {

		accountManager.setConnected(false);
		accountManager.clear();
		refreshAccountList();
		sendBroadcast(new Intent("wotube.intent.logout.account"));
	}

	/**
	 * Revoke Google access token
	 */
	public void revokeGoogleToken() {
		// On older platform versions CookieSyncManager.createInstance must run before
		// CookieManager is used.
		CookieSyncManager.createInstance(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		final String token = accountManager.getAccessToken(); // read before the logout clears it
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The revoke request is posted with the token in the query string; I/O errors are
				// ignored, and all cookies are removed either way.
				try {
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.execute(new HttpPost(ActionNames.revokeUrl + "?token=" + token));

				} catch (IOException e) {

				}
				cookieManager.removeAllCookie();
			}
		}).start();

	}

	/**
	 * Confirm logout account
	 */

	public void confirmLogout() {
		// The dialog can't be cancelled by tapping outside; only Yes (revoke, then clear) or No
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm logout");
		builder.setMessage(getApplicationContext().getResources().getString(R.string.log_out));
		builder.setCancelable(false);
		builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.yes_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				revokeGoogleToken();
				clearAccount();

			}
		});
		builder.setNegativeButton(getApplicationContext().getResources().getString(R.string.no_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Renews the access token in the background on each resume while an account is connected.
		if (accountManager.isConnected())
			refreshTokenSilently();
	}

	private void loadPlaylistEntries(final YouTubeHelper helper) {
		// playlistEntries is replaced with an empty list at once, so an add that runs before the
		// fetch ends sees no playlists.
		playlistEntries = new ArrayList<VideoStream>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				playlistEntries = helper.loadPlaylists();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The flag is cleared before the add, so a later load does not add the
						// same video again.
						if (pendingVideoAdd) {
							pendingVideoAdd = false;
							PlaylistActions.addVideoToAccountPlaylist(context, pendingVideo, helper, playlistEntries);
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Builds a new interstitial on each call and shows it as soon as it loads; on a load error it
	 * is destroyed and a StartApp ad is shown instead.
	 */
	public void showInterstitialAd() {
		interstitialAd = new InterstitialAd(OrangeMainActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onError(com.facebook.ads.Ad ad, AdError adError) {
				interstitialAd.destroy();
				showStartAppAd();
				Log.e("loadInterstitialAd", "onError() : " + adError.getErrorMessage());
			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {

			}
		});

		interstitialAd.loadAd();

	}

	/**
	 * Indexed by drawer row position for the title, so the order must match CategoryMenuAdapter's
	 * rows.
	 */
	public String[] categoryNames = new String[] { "All", "Autos & Vehicles", "Comedy", "Entertainment", "Film & Animation", "Music", "Gaming", "Howto & Style", "News & Politics",
			"People & Blogs", "Pets & Animals", "Science & Technology", "Sports", "Travel & Events", "Education" };

}
