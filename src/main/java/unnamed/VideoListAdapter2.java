/*
 * Binds a list of video records to small rows and gives each row an option button that opens a
 * context menu. For each row, bindData merges state from the hosting activity's video list, fills
 * in the text and thumbnail, and shows a cached label. The label appears when a favorite record
 * exists, its comment count is 1, the download setting is 1 and a matching .mp4 exists under
 * downloadDir. onClick uses the same test to pick between two menus, whose items call into the
 * favorites store, the playlist store or broadcasts. All menus share one dialog field, and each
 * new menu dismisses the one still showing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter2 extends BaseViewHolderAdapter implements
		View.OnClickListener, StoragePaths {
	private Context context;
	/**
	 * Held by reference from setVideos and may be null, in which case the list shows no rows.
	 */
	private ArrayList<OrangeVideoYoutube> videos;
	private FavoriteManager favorites;
	/**
	 * The most recently created menu or prompt; it is checked before a new menu is built so two
	 * menus never stay open together.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private InputMethodManager inputMethodManager;
	private PlaylistManager playlistStore;
	/**
	 * Snapshot taken when the picker opens; its click listener indexes this same list, so
	 * positions match the titles shown.
	 */
	private ArrayList<Playlist2> playlists;
	/**
	 * Rebuilt from downloadDir, the video id and ".mp4" on every bind and every option click, so
	 * it only reflects the last row touched.
	 */
	private String cachedFilePath = "";
	private ImageLoader imageLoader;

	public VideoListAdapter2(Context context) {
		this.context = context;
		this.imageLoader = new ImageLoader(context, -1);

		this.favorites = new FavoriteManager(this.context);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistStore = new PlaylistManager(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which gives 0 rows instead of a NullPointerException.
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		// Position must lie in 0..getCount()-1; with a null list this would throw.
		return getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected Context getContext() {
		return this.context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_item_small;
	}

	@Override
	protected BaseViewHolderAdapter.ViewHolder createViewHolder() {
		return new ViewHolder();
	}

	public ArrayList<OrangeVideoYoutube> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
		// The list is kept, not copied, so later changes to it show only after another
		// notifyDataSetChanged.
		this.videos = videos;

		notifyDataSetChanged();
	}

	// Copies the state of the activity's matching video (same id) into this one
	private void mergeFavoriteState(OrangeVideoYoutube video) {

		// Requires the context to be a MainStreamOrangeActivity, or the cast throws
		// ClassCastException.
		List<OrangeVideoYoutube> videoList = ((MainStreamOrangeActivity) (context)).allVideos;

		if (videoList == null || videoList.size() <= 0)
			return;

		// The loop does not stop at the first match, so if ids repeat, the last matching entry is
		// the one copied.
		for (int i = 0; i < videoList.size(); i++) {

			OrangeVideoYoutube other = videoList.get(i);

			if (other.getVideoId().equals(video.getVideoId())) {
				video.copyFrom(other);
			}

		}

	}

	class ViewHolder implements BaseViewHolderAdapter.ViewHolder {
		ImageView optionButton;
		ImageView thumb;
		TextView title;
		TextView publisher;
		TextView viewCount;
		TextView duration;
		TextView cachedLabel;

		private ViewHolder() {
		}

		@Override
		public void bindViews(View view) {
			optionButton = (ImageView) view.findViewById(R.id.btnOption);
			thumb = (ImageView) view.findViewById(R.id.imageThumb);
			title = (TextView) view.findViewById(R.id.tvTitle);
			publisher = (TextView) view.findViewById(R.id.tvPublisher);
			viewCount = (TextView) view.findViewById(R.id.tvViewCount);
			duration = (TextView) view.findViewById(R.id.tvDuration);
			cachedLabel = (TextView) view.findViewById(R.id.tvCached);
			// Every row shares this adapter as its listener; onClick finds the row's video through
			// the tag that bindData sets.
			optionButton.setOnClickListener(VideoListAdapter2.this);
		}

		@Override
		public void bindData(int position) {
			OrangeVideoYoutube video            = getVideos().get(position);

			// Runs on every bind, so the row shows the activity's current copy of the video's
			// state.
			mergeFavoriteState(video);

			// The thumbnail address is built from the video id alone, with the id placed into the
			// %s slot.
			VideoListAdapter2.this.imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumb, false);
			title.setText(video.getTitle());
			publisher.setText(video.getThumbnailUrl());
			viewCount
					.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			duration.setText(TimeUtils2.formatDuration(video.getDuration()));
			optionButton.setTag(video);

			// The file name joins downloadDir, the video id and ".mp4", so a video with id "abc"
			// is looked up as downloadDir + "abc.mp4".
			cachedFilePath = downloadDir + video.getVideoId() + ".mp4";
			File downloadedFile = new File(cachedFilePath);
			OrangeVideoYoutube f = favorites
					.getVideoById(video.getVideoId());
			if (f != null) {
				if (downloadedFile.exists()
						&& f.getCommentCount() == 1) {
					// Inside this branch, a download setting of 0 hides the label and 1 shows it.
					// Any other value leaves the recycled view's earlier visibility unchanged.
					if (SessionPrefs.getDownload(context) == 0) {
						cachedLabel.setVisibility(View.GONE);
					} else if (SessionPrefs.getDownload(context) == 1) {
						cachedLabel.setVisibility(View.VISIBLE);
					}
				} else {
					cachedLabel.setVisibility(View.GONE);
				}
			} else {
				cachedLabel.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View view) {
		OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();
		// This is the same test as in bindData, so the menu with "Delete cached file" opens
		// exactly when the row shows its cached label for setting 1.
		if (SessionPrefs.getDownload(context) == 1) {
			OrangeVideoYoutube f = favorites.getVideoById(video.getVideoId());
			if (f != null) {
				cachedFilePath = downloadDir + video.getVideoId() + ".mp4";
				File downloadedFile = new File(cachedFilePath);
				if (downloadedFile.exists()
						&& f.getCommentCount() == 1) {
					showCachedOptionsDialog(video);
				} else {
					showOptionsDialog(video);
				}
			} else {
				showOptionsDialog(video);
			}
		} else {
			showOptionsDialog(video);
		}
	}

	private void showOptionsDialog(final OrangeVideoYoutube video) {
		// The positions in this array are the case numbers in the switch below, so adding or
		// moving an item means renumbering those cases.
		final String[] options = new String[] { "Add to playlist",
				"Add to Youtube Account", "Delete from favorites",
				"Delete all favorites", "Share this video",
				"Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						Intent intent;
						switch (which) {
						case 0:
							showPlaylistPicker(video);
							break;
						case 1:
							intent = new Intent("wotube.intent.add.video.account");
							intent.putExtra("videoObject", video);

							context.sendBroadcast(intent);
							break;
						case 2:
							// After the store changes, both broadcasts go out so that any
							// listening screens can reload their bookmark and local playlist
							// views.
							favorites.removeFromFavorites(video);

							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							break;

						case 3:
							// This empties the whole favorites store, not just this video, and
							// then sends the same two refresh broadcasts.
							favorites.clearFavorites();

							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 4:
							ShareUtils.shareLink(
									context,
									"https://www.youtube.com/watch?v="
											+ video.getVideoId());
							break;
						case 5:
							ShareUtils.openUrl(
									context,
									"http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
							break;
						case 6:
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							break;
						}
					}
				});
		// Any menu still open is dismissed before the field is overwritten, so the old dialog
		// cannot be left open without a reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
		// "Delete cached file" is inserted at index 3, so every later item sits one higher than in
		// showOptionsDialog, and Cancel is 7 here instead of 6.
		final String[] options = new String[] { "Add to playlist",
				"Add to Youtube Account", "Delete from favorites",
				"Delete cached file", "Delete all favorites",
				"Share this video", "Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						Intent intent;
						switch (which) {
						case 0:
							showPlaylistPicker(video);
							break;
						case 1:
							intent = new Intent("wotube.intent.add.video.account");
							intent.putExtra("videoObject", video);

							context.sendBroadcast(intent);
							break;
						case 2:
							favorites.removeFromFavorites(video);

							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 3:
							// The file work runs on a background thread; see deleteCachedFile.
							deleteCachedFile(video);
							break;
						case 4:
							favorites.clearFavorites();

							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 5:
							ShareUtils.shareLink(
									context,
									"https://www.youtube.com/watch?v="
											+ video.getVideoId());
							break;
						case 6:
							ShareUtils.openUrl(
									context,
									"http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
							break;
						case 7:
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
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

	private void deleteCachedFile(final OrangeVideoYoutube video) {
		// The favorites update and the file delete run off the calling thread. The toast is posted
		// through the handler so that it appears on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// f can be null if the video is no longer a favorite; it is passed to
				// clearDownload as it is.
				OrangeVideoYoutube f = favorites.getVideoById(video
						.getVideoId());
				if (video != null) {
					favorites.clearDownload(f);
					FileUtils.deleteFile(StoragePaths.downloadDir
							+ video.getVideoId() + ".mp4");
					// What 5 matches the only code the handler reacts to.
					handler.sendEmptyMessage(5);
					// Sent after the delete so that listeners of this action can rebuild their
					// playlists.
					context.sendBroadcast(new Intent("action.reload.playlist"));
				}
			}
		}).start();
	}

	private void showPlaylistPicker(final OrangeVideoYoutube video) {
		// With no playlists the menu has no items and only the Cancel and New Playlist buttons
		// remain.
		playlists = playlistStore.getPlaylists();
		String[] options = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++) {
			options[i] = playlists.get(i).getTitle();
		}
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle("Add to playlist");
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Playlist2 playlist = playlists.get(which);
						if (playlist != null && video != null) {
							favorites.addVideoToPlaylistOnce(video, playlist);
						}
					}
				});
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel rebinds every visible row.
						notifyDataSetChanged();
					}
				});
		dialogBuilder.setPositiveButton("New Playlist",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This chains into the name prompt for the same video, which adds it to
						// the new playlist once the playlist is created.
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
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle("Enter new playlist name");
		// The EditText is created in code as the dialog's only view, and the Ok listener reads its
		// text.
		final EditText et = new EditText(this.context);
		dialogBuilder.setView(et);
		et.requestFocus();
		if (inputMethodManager != null) {
			// SHOW_FORCED raises the soft keyboard at once, so the user can type the name without
			// tapping the field.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					0);
		}
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The name is trimmed first, so input made only of spaces counts as empty
						// and gets the error toast.
						String newName = et.getText().toString().trim();
						if (!TextUtils.isEmpty(newName)) {
							Playlist2 p = playlistStore
									.getPlaylistByName(newName);
							// Names must be unique: an existing playlist with this name makes the
							// insert stop and shows a toast.
							if (p == null) {
								p = new Playlist2();
								p.setTitle(newName);
								long id = playlistStore.insertPlaylist(p);
								// The id from insertPlaylist is set before the video is added, so
								// the new link points to the stored row.
								p.setId(id);
								favorites.addVideoToPlaylistOnce(video, p);
								context.sendBroadcast(new Intent(
										"com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							} else {
								Toast.makeText(context,
										"Fail! Playlist name is exists",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,
									"Fail! Playlist name is not null",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// This replaces the dialog field without dismissing anything first, unlike the menus
		// above.
		dialog = dialogBuilder.create();
		dialog.show();
	}
	
	// Message 5: the cached file was deleted
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 5) {
				Toast.makeText(context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
			}
			// Returning true marks every message as handled, including ones with codes other than
			// 5.
			return true;
		}
	});

}
