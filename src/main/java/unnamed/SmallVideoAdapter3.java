/*
 * Shows videos in small rows and offers per-video actions, including removing one video from
 * history or clearing all history. The host supplies the list through setVideos. Each bind copies
 * state onto the row's video from the main activity's entry with the same id, fills the row and
 * tags the option button with the video. A tap on that button opens the options dialog, which can
 * lead to the playlist dialog and then the new-playlist dialog. The three dialogs share the dialog
 * and dialogBuilder fields, and the history and favorite actions broadcast so other screens
 * reload.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the click listener for every row's option button; the tapped video is read
 * from the button's tag.
 */
public class SmallVideoAdapter3 extends BaseViewHolderAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Stored as passed to setVideos, not copied; null means getCount returns 0.
	 */
	private ArrayList<OrangeVideoYoutube> videos;

	private ImageLoader imageLoader;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Last dialog created by any of the three dialog methods; the options and playlist dialogs
	 * dismiss it before replacing it if it is still showing.
	 */
	private AlertDialog dialog;

	private FavoriteManager favoriteStore;
	private InputMethodManager inputMethodManager;
	private PlaylistManager playlistRepository;
	/**
	 * Loaded when the playlist dialog opens; its order matches the titles shown, which lets the
	 * item click pick by index.
	 */
	private ArrayList<Playlist2> playlists;

	/**
	 * The context is later cast to OrangeMainActivity during binding, so the adapter must be built
	 * with that activity.
	 */
	public SmallVideoAdapter3(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
		favoriteStore = new FavoriteManager(this.context);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistRepository = new PlaylistManager(this.context);
	}

	@Override
	public int getCount() {
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		// Requires setVideos to have supplied a list; called only for positions below getCount().
		return getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay with a video when the list is replaced.
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_item_small;
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new SmallVideoHolder();
	}

	public ArrayList<OrangeVideoYoutube> getVideos() {
		return videos;
	}

	/**
	 * Replaces the list and redraws; null leaves the view empty.
	 */
	public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	// Copies state from the matching video in the main activity's list
	private void syncWithMainList(OrangeVideoYoutube video) {
		// Works only when the context is OrangeMainActivity; any other context makes the cast
		// throw ClassCastException on the first bind.
		List<OrangeVideoYoutube> mainList = ((OrangeMainActivity) context).videos;
		if (mainList == null || mainList.size() <= 0)
			return;
		OrangeVideoYoutube mainObject = null;
		// The loop runs to the end even after a match, so duplicates leave the last matching
		// entry's state; copyFrom updates the row's video in place.
		for (int i = 0; i < mainList.size(); i++) {
			mainObject = mainList.get(i);
			if (mainObject.getVideoId().equals(
					video.getVideoId())) {
				video.copyFrom(mainObject);
			}
		}
	}

	/**
	 * Caches a row's child views so bindData can refill a recycled row without looking them up
	 * again.
	 */
	class SmallVideoHolder implements ViewHolder {
		TextView titleView;
		TextView publisherView;
		TextView viewCountView;
		ImageView thumbView;
		ImageView optionButton;
		TextView durationView;

		private SmallVideoHolder() {
		}

		@Override
		public void bindViews(View v) {
			optionButton = (ImageView) v.findViewById(R.id.btnOption);
			thumbView = (ImageView) v.findViewById(R.id.imageThumb);
			titleView = (TextView) v.findViewById(R.id.tvTitle);
			publisherView = (TextView) v.findViewById(R.id.tvPublisher);
			viewCountView = (TextView) v.findViewById(R.id.tvViewCount);
			durationView = (TextView) v.findViewById(R.id.tvDuration);

			// All rows share this listener; the video tag written in bindData identifies the
			// tapped row's video.
			optionButton.setOnClickListener(SmallVideoAdapter3.this);
		}

		@Override
		public void bindData(int position) {
			OrangeVideoYoutube video = getVideos().get(position);
			// Syncing first means the title, counts and duration shown come from the main list's
			// entry when the id matches.
			syncWithMainList(video);
			String imageUrl = String.format(
					"http://i1.ytimg.com/vi/%s/mqdefault.jpg",
					video.getVideoId());
			imageLoader.displayImage(imageUrl, thumbView, false);
			titleView.setText(video.getTitle());
			publisherView.setText(video.getChannelTitle());
			// The "views" figure is getFileSize() formatted by ShareUtils.formatCount.
			viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
			optionButton.setTag(video);
		}
	}

	@Override
	public void onClick(View v) {
		OrangeVideoYoutube video = (OrangeVideoYoutube) v.getTag();
		showOptionsDialog(video);
	}

	private void showOptionsDialog(final OrangeVideoYoutube video) {
		// Eight labels map to cases 0 to 7; the two history entries sit at 3 and 4, so share,
		// ringtone and cancel fall at 5, 6 and 7 here. Any change to the array needs the cases
		// renumbered.
		final String[] options = { "Add to playlist", "Add to Youtube Account", "Add to favorite", 
				"Delete from history", "Delete all history", "Share this video", "Download Ringtone" ,"Cancel" };
		this.dialogBuilder = new AlertDialog.Builder(this.context);
		this.dialogBuilder.setTitle(video.getTitle());
		this.dialogBuilder.setCancelable(true);
		this.dialogBuilder.setIcon(R.drawable.ic_launcher);
		this.dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showPlaylistDialog(video);
					break;
				case 1:
				{
					// The video goes to a broadcast receiver as the videoObject extra; its type
					// must be one putExtra accepts, such as Parcelable or Serializable.
					Intent intent = new Intent("wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
				}
					
					break;
				case 2:
					// The favorite is stored before the broadcasts, so receivers reload the
					// updated data.
					favoriteStore.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					// Deletes from history, then refreshes history and local playlists.
					favoriteStore.removeFromHistory(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is removed from history", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					// Removes every history entry, not just the tapped video's, then sends the
					// same two broadcasts as a single removal.
					favoriteStore.clearHistory();
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
					
					break;
				case 5:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 6:
					// Opens a fixed address that does not include the chosen video.
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;
				case 7:
					// Qualified to reach the adapter's field; the callback parameter named dialog
					// shadows it.
					if (SmallVideoAdapter3.this.dialog != null && SmallVideoAdapter3.this.dialog.isShowing()) {
						SmallVideoAdapter3.this.dialog.dismiss();
					}
					break;
				}
			}
		});
		
		// A dialog still open from an earlier tap is closed before the field is overwritten, so it
		// is not left showing without a reference.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = this.dialogBuilder.create();
		this.dialog.show();
	}
	
	private void showPlaylistDialog(final OrangeVideoYoutube video) {
		// Fetched again on each open, so playlists added since the last open are listed.
		playlists = playlistRepository.getPlaylists();
		// With zero playlists the list is empty and only the two buttons are usable.
		String[] items = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++) {
			items[i] = playlists.get(i).getTitle();
		}
		
		this.dialogBuilder = new AlertDialog.Builder(this.context);
		this.dialogBuilder.setTitle("Add to playlist");
		this.dialogBuilder.setCancelable(true);
		this.dialogBuilder.setIcon(R.drawable.ic_launcher);
		this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// which is the tapped title's index, which matches playlists because items was
				// built from it in order.
				Playlist2 playlist = playlists.get(which);
				if (playlist != null && video != null) {
					favoriteStore.addVideoToPlaylistOnce(video, playlist);
				}
			}
			
		});
		this.dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only redraws the rows; nothing is stored.
				notifyDataSetChanged();
			}
		});
		this.dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The same video is passed on so the new playlist can receive it right after it is
				// created.
				showNewPlaylistDialog(video);
			}
		});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
		// No dismiss happens first: the New Playlist button that leads here already closes the
		// playlist dialog when clicked.
		this.dialogBuilder = new AlertDialog.Builder(this.context);
		this.dialogBuilder.setTitle("Enter new playlist name");

		final EditText input = new EditText(this.context);
		this.dialogBuilder.setView(input);
		input.requestFocus();

		if (inputMethodManager != null) {
			// toggleSoftInput flips the keyboard state, raising it here for the text field; if the
			// keyboard was already up it would be hidden instead.
			inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
		this.dialogBuilder.setNegativeButton("Cancel", null);
		this.dialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Trimmed before the empty check: "  Pop  " becomes "Pop", and "   "
						// becomes empty and gets the error toast.
						String value = input.getText().toString().trim();
						if (!TextUtils.isEmpty(value)) {
							// Playlist names are unique: a match by name is refused, and the video
							// is not added to that existing playlist.
							Playlist2 playlist = playlistRepository.getPlaylistByName(value);
							if (playlist == null) {
								playlist = new Playlist2();
								playlist.setTitle(value);
								// The id from the insert is set on the object before the video is
								// linked, so the link points at the saved playlist.
								long id = playlistRepository.insertPlaylist(playlist);
								playlist.setId(id);
								favoriteStore.addVideoToPlaylistOnce(video, playlist);
								// Only a successful creation broadcasts a refresh; both error
								// branches just show a toast.
								context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							} else {
								Toast.makeText(context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog = dialogBuilder.create();
		dialog.show();
	}

}
