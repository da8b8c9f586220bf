/*
 * Fills a list with the locally stored playlists from PlaylistManager. On a tap it adds a screen
 * of that playlist's videos through FragmentNavigator and switches the host's title, menu and
 * drawer to suit it. handleBackPressed undoes those changes while that screen is open, and
 * showCreateDialog stores new playlists. New playlists reach the list through the
 * REFRESH_PLAYLIST_LOCAL broadcast, which the receiver registered in initViews turns into a reload
 * until onDestroy unregisters it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * Lists the stored playlists and pushes the videos of the tapped one over the list. The host
 * activity must be OrangeMainActivity when the player pref is 0 (LocalVideoFragment opens), or
 * MainStreamOrangeActivity when it is 1 (LocalVideoFragment2 opens). The list is read again on
 * REFRESH_PLAYLIST_LOCAL.
 */
public class PlaylistFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyText;
	private View loadingLayout;
	private PlaylistLocalAdapter adapter;
	private PlaylistManager playlistManager;
	private FragmentNavigator navigator;
	/**
	 * The open playlist screen, if any; its visibility decides whether a tap opens another and
	 * whether back closes it.
	 */
	private Fragment detailFragment;
	/**
	 * The host's title from before a playlist screen replaced it, put back by handleBackPressed.
	 */
	private CharSequence savedTitle = "";
	/**
	 * Keeps the receiver from being registered twice if initViews runs again, and lets onDestroy
	 * unregister only what was registered.
	 */
	private boolean receiverRegistered = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action reloads; the filter already limits delivery to it, so other
			// intents are ignored anyway.
			if ("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL".equals(intent.getAction())) {
				loadPlaylists();
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video;
	}

	@Override
	protected void initViews(View root) {
		navigator = new FragmentNavigator(getActivity(), R.id.root);
		playlistManager = new PlaylistManager(activity);
		loadingLayout = root.findViewById(R.id.layoutLoading);
		emptyText = (TextView) root.findViewById(R.id.tvNodata);
		listView = (ListView) root.findViewById(R.id.listView);
		adapter = new PlaylistLocalAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadPlaylists();

		if (!receiverRegistered) {
			activity.registerReceiver(receiver,
					new IntentFilter("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
			receiverRegistered = true;
		}
	}

	private void loadPlaylists() {
		// The list's size is read directly, so PlaylistManager must return a non-null list here,
		// possibly empty.
		ArrayList<Playlist2> playlists = playlistManager.getPlaylists();
		adapter.setPlaylists(playlists);
		loadingLayout.setVisibility(View.GONE);
		emptyText.setText(playlists.size() > 0 ? "" : "No data");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A visible playlist screen blocks a second one from a double tap.
		if (detailFragment != null && detailFragment.isVisible()) return;

		Playlist2 playlist = (Playlist2) adapter.getItem(position);
		// Only values 0 and 1 of the player pref open a screen; any other value ignores the tap.
		if (SessionPrefs.getEnablePlayer(activity) == 0) {
			detailFragment = new LocalVideoFragment(playlist);
			navigator.addFragment(detailFragment, true);
			OrangeMainActivity host = (OrangeMainActivity) activity;
			// Only the sort action stays in the menu, and the drawer is locked while the playlist
			// screen is up.
			host.showOnlyMenu(new Integer[] { R.id.actionSort });
			host.lockDrawer();
			// The title is saved before being replaced so that back can restore it.
			savedTitle = host.currentTitle;
			host.setTitle(playlist.getTitle());
		} else if (SessionPrefs.getEnablePlayer(activity) == 1) {
			detailFragment = new LocalVideoFragment2(playlist);
			navigator.addFragment(detailFragment, true);
			MainStreamOrangeActivity host = (MainStreamOrangeActivity) activity;
			host.showMenuItems(new Integer[] { R.id.actionSort });
			host.lockDrawer();
			savedTitle = host.currentTitle;
			host.setTitle(playlist.getTitle());
		}
	}

	/**
	 * Returns false when back closed a playlist screen and restored the title and menu; true when
	 * there was nothing to close, including before this page was ever shown.
	 */
	public boolean handleBackPressed() {
		if (detailFragment == null || !detailFragment.isVisible()) return true;

		// Back pops the playlist screen and restores the saved title, with the new-playlist action
		// as the only menu item.
		navigator.popBackStack();
		if (SessionPrefs.getEnablePlayer(activity) == 0) {
			((OrangeMainActivity) activity).setTitle(savedTitle);
			((OrangeMainActivity) activity).showOnlyMenu(new Integer[] { R.id.actionNew });
		} else if (SessionPrefs.getEnablePlayer(activity) == 1) {
			((MainStreamOrangeActivity) activity).setTitle(savedTitle);
			((MainStreamOrangeActivity) activity).showMenuItems(new Integer[] { R.id.actionNew });
		}
		return false;
	}

	/**
	 * Asks for a name and stores an empty playlist under it. An empty name, or one already stored,
	 * is refused with a toast.
	 */
	public void showCreateDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Enter new playlist name");
		final EditText nameInput = new EditText(activity);
		dialogBuilder.setView(nameInput);
		// The soft keyboard is forced open so the name can be typed at once.
		nameInput.requestFocus();
		InputMethodManager inputMethod = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethod != null) {
			inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameInput.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(activity, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
				} else if (playlistManager.getPlaylistByName(name) != null) {
					Toast.makeText(activity, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
				} else {
					Playlist2 playlist = new Playlist2();
					playlist.setTitle(name);
					playlistManager.insertPlaylist(playlist);
					// There is no direct reload: the broadcast reaches this fragment's own
					// receiver, which rereads the list, and also any other registered listener.
					activity.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
				}
			}
		});
		dialogBuilder.create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made on the activity in initViews.
		if (receiverRegistered) {
			activity.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
}
