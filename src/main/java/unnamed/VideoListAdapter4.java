/*
 * Backs a list of video rows and turns each row's option button into a context menu for that
 * video. When a row is bound, its item is refreshed from the hosting activity's video list, and a
 * cached label is shown when a stored record and a downloaded file both exist. A tap on the option
 * button opens one of two menus, chosen by the same checks. Menu actions call FavoriteManager and
 * PlaylistManager, send broadcasts, and may chain into a playlist picker and then a name prompt.
 * All menus share one builder field and one dialog field, so opening a new menu dismisses the
 * previous one.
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

/**
 * The adapter is itself the click listener for every row's option button, and the button's tag
 * identifies the row's video. downloadDir is inherited rather than declared here.
 */
public class VideoListAdapter4 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<OrangeVideoYoutube> videos;
	/**
	 * The builder is rebuilt by every menu method, and the dialog field always points at the most
	 * recently created dialog.
	 */
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private InputMethodManager inputMethodManager;
	/**
	 * This is a snapshot taken when the playlist picker opens. The picker's click listener indexes
	 * it by position, so it must stay in step with that dialog's title array.
	 */
	private ArrayList<Playlist2> playlists;
	private PlaylistManager playlistStore;
	private FavoriteManager historyStore;
	/**
	 * Both bindData and onClick overwrite this path, so it holds the file path of whichever row
	 * was bound or clicked last, not a value per row.
	 */
	private String videoFilePath = "";
	// Shows the confirmation toast on the UI thread once a cached file was deleted.
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 5 is the what value that deleteCachedFile sends when its background work finishes.
			case 5:
				Toast.makeText(context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
				break;
			}
			return true;
		}
	});

	/**
	 * The context must be a MainStreamOrangeActivity, because syncWithActivityList casts it on
	 * every bind.
	 */
	public VideoListAdapter4(Context context) {
		this.context = context;
		this.imageLoader = new ImageLoader(context, -1);
		this.historyStore = new FavoriteManager(this.context);
		this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.playlistStore = new PlaylistManager(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and bindData are never reached for it.
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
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
	protected ViewHolder createViewHolder() {
		return new VideoViewHolder();
	}

	public ArrayList<OrangeVideoYoutube> getVideos() {
		return this.videos;
	}

	/**
	 * The caller's list is kept by reference, and notifyDataSetChanged redraws the rows from it.
	 */
	public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * Copies, in place, every activity entry whose id matches into the row item, so with duplicate
	 * ids the last match wins. A null or empty activity list leaves the item unchanged.
	 */
	private void syncWithActivityList(OrangeVideoYoutube video) {
		List<OrangeVideoYoutube> activityVideos = ((MainStreamOrangeActivity) context).allVideos;
		if (activityVideos != null && activityVideos.size() > 0) {
			for (int i = 0; i < activityVideos.size(); i++) {
				OrangeVideoYoutube temp = activityVideos.get(i);
				if (temp.getVideoId().equals(video.getVideoId())) {
					video.copyFrom(temp);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The tag was set in bindData to the video of the row being tapped.
		final OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();
		// The cached menu opens only when the download setting is 1, a stored record exists, the
		// mp4 file exists and the record's comment count is 1. These are the same checks bindData
		// uses for the cached label. For example, with setting 1 and a stored record but no file,
		// the plain menu opens.
		if (SessionPrefs.getDownload(context) == 1) {
			OrangeVideoYoutube orangeVideoYoutube = this.historyStore.getVideoById(video.getVideoId());
			if (orangeVideoYoutube != null) {
				this.videoFilePath = downloadDir + video.getVideoId() + ".mp4";
				File file = new File(this.videoFilePath);
				if (file.exists() && orangeVideoYoutube.getCommentCount() == 1) {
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
		// Array positions are the which values in the switch below, so inserting an entry shifts
		// every later case.
		String itemText[] = { "Add to playlist", "Add to Youtube Account", "Add to favorite", "Delete from history", "Delete all history", "Share this video", "Download Ringtone", "Cancel" };

		this.dialogBuilder = new AlertDialog.Builder(context);
		this.dialogBuilder.setTitle(video.getTitle());
		this.dialogBuilder.setCancelable(true);
		this.dialogBuilder.setIcon(R.drawable.ic_launcher);
		this.dialogBuilder.setItems(itemText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showPlaylistPicker(video);
					break;

				case 1:
					// putExtra requires OrangeVideoYoutube to be Serializable or Parcelable for
					// this to compile.
					Intent videoAdd = new Intent("wotube.intent.add.video.account");
					videoAdd.putExtra("videoObject", video);
					context.sendBroadcast(videoAdd);
					break;

				case 2:
					historyStore.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;

				case 3:
					historyStore.removeFromHistory(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
					break;

				case 4:
					historyStore.clearHistory();
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
					break;

				case 5:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;

				case 6:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;

				case 7:
					// Cancel dismisses the tracked dialog explicitly.
					if (VideoListAdapter4.this.dialog != null && VideoListAdapter4.this.dialog.isShowing()) {
						VideoListAdapter4.this.dialog.dismiss();
					}
					break;
				}
			}
		});

		// The previous dialog is dismissed before the field is reassigned, so it is never left on
		// screen without a reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
		// This is the plain menu with "Delete cached file" inserted at index 3, so cases 3 to 8
		// here are one higher than the matching actions in showOptionsDialog.
		String itemText[] = { "Add to playlist", "Add to Youtube Account", "Add to favorite", "Delete cached file", "Delete from history", "Delete all history", "Share this video",
				"Download Ringtone", "Cancel" };
		this.dialogBuilder = new AlertDialog.Builder(context);
		this.dialogBuilder.setTitle(video.getTitle());
		this.dialogBuilder.setCancelable(true);
		this.dialogBuilder.setIcon(R.drawable.ic_launcher);
		this.dialogBuilder.setItems(itemText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showPlaylistPicker(video);
					break;

				case 1:
					Intent videoAdd = new Intent("wotube.intent.add.video.account");
					videoAdd.putExtra("videoObject", video);
					context.sendBroadcast(videoAdd);
					break;

				case 2:
					historyStore.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;

				case 3:
					// The deletion runs off the calling thread, and its toast comes back through
					// handler.
					deleteCachedFile(video);
					break;

				case 4:
					historyStore.removeFromHistory(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
					break;

				case 5:
					historyStore.clearHistory();
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "Clear all history", Toast.LENGTH_SHORT).show();
					break;

				case 6:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;

				case 7:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;

				case 8:
					if (VideoListAdapter4.this.dialog != null && VideoListAdapter4.this.dialog.isShowing()) {
						VideoListAdapter4.this.dialog.dismiss();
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
		// Steps in order: clear the download record, broadcast a reload, delete the mp4 file, then
		// post message 5 so the toast shows after the file is gone.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lookup can return null if the video is not stored. The check below tests the
				// video argument, not this result, so clearDownload may receive null.
				OrangeVideoYoutube orangeVideoYoutube = historyStore.getVideoById(video.getVideoId());
				if (video != null) {
					historyStore.clearDownload(orangeVideoYoutube);
					context.sendBroadcast(new Intent("action.reload.playlist"));
					FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
					handler.sendEmptyMessage(5);
				}
			}
		}).start();

	}

	private void showPlaylistPicker(final OrangeVideoYoutube video) {
		// The list is reloaded each time the picker opens, so positions match the current store.
		this.playlists = this.playlistStore.getPlaylists();

		// If there are no playlists, the dialog shows only its Cancel and New Playlist buttons.
		String itemText[] = new String[this.playlists.size()];
		for (int i = 0; i < this.playlists.size(); i++) {
			itemText[i] = this.playlists.get(i).getTitle();
		}

		this.dialogBuilder = new AlertDialog.Builder(context);
		this.dialogBuilder.setTitle("Add to playlist");
		this.dialogBuilder.setCancelable(true);
		this.dialogBuilder.setIcon(R.drawable.ic_launcher);
		this.dialogBuilder.setItems(itemText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a position in the snapshot taken when this dialog opened.
				Playlist2 playlist = playlists.get(which);
				if (playlist != null && video != null) {
					historyStore.addVideoToPlaylistOnce(video, playlist);
				}
			}
		});

		this.dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel also redraws the list.
				notifyDataSetChanged();
			}
		});

		this.dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This opens the name prompt, which replaces the dialog field with its own dialog.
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

		this.dialogBuilder = new AlertDialog.Builder(context);
		this.dialogBuilder.setTitle("Enter new playlist name");
		final EditText inputTxt = new EditText(context);
		this.dialogBuilder.setView(inputTxt);
		// The keyboard is forced up before the dialog is shown, so typing can start at once.
		inputTxt.requestFocus();
		if (this.inputMethodManager != null) {
			this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		// A null listener means Cancel only closes the prompt.
		this.dialogBuilder.setNegativeButton("Cancel", null);
		this.dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, so input of only spaces counts as empty and shows the
				// second toast.
				String nameStr = inputTxt.getText().toString().trim();
				if (!TextUtils.isEmpty(nameStr)) {
					// The name lookup keeps titles unique. For example, entering "Rock" when a
					// "Rock" playlist exists shows the failure toast and inserts nothing.
					Playlist2 temp = playlistStore.getPlaylistByName(nameStr);
					if (temp == null) {
						Playlist2 playlist = new Playlist2();
						playlist.setTitle(nameStr);
						// The id returned by the insert is set before the video is added, so the
						// link refers to the stored playlist.
						long id = playlistStore.insertPlaylist(playlist);
						playlist.setId(id);
						historyStore.addVideoToPlaylistOnce(video, playlist);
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

	/**
	 * bindViews looks up the row's child views once per row view, and bindData refills them for
	 * each position.
	 */
	class VideoViewHolder implements ViewHolder {
		ImageView optionButton, thumbnail;
		TextView titleView, publisherView, durationView, viewCountView, cachedLabel;

		@Override
		public void bindViews(View root) {
			this.optionButton = (ImageView) root.findViewById(R.id.btnOption);
			this.thumbnail = ((ImageView) root.findViewById(R.id.imageThumb));
			this.titleView = ((TextView) root.findViewById(R.id.tvTitle));
			this.publisherView = ((TextView) root.findViewById(R.id.tvPublisher));
			this.viewCountView = ((TextView) root.findViewById(R.id.tvViewCount));
			this.durationView = ((TextView) root.findViewById(R.id.tvDuration));
			this.cachedLabel = (TextView) root.findViewById(R.id.tvCached);
			// Every row shares the adapter as listener, and the row's video is told apart by the
			// tag set in bindData.
			this.optionButton.setOnClickListener(VideoListAdapter4.this);
		}

		@Override
		public void bindData(int position) {
			// The item is synced before its fields are read, so the row shows the activity's copy
			// of the values.
			final OrangeVideoYoutube video = getVideos().get(position);
			syncWithActivityList(video);
			// The thumbnail address is built from the video id, not taken from a field of the
			// item.
			imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), this.thumbnail, false);
			this.titleView.setText(video.getTitle());
			this.publisherView.setText(video.getThumbnailUrl());
			this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
			// The tag is reset on every bind, so a reused row view reports its current video when
			// clicked.
			this.optionButton.setTag(video);

			videoFilePath = downloadDir + video.getVideoId() + ".mp4";
			File file = new File(videoFilePath);
			// This runs a store lookup for every bind, on the thread that binds the rows.
			OrangeVideoYoutube stored = historyStore.getVideoById(video.getVideoId());
			if (stored != null) {
				// Inside this branch, setting 0 hides the label and setting 1 shows it. Any other
				// setting leaves the label's visibility as it was before this bind.
				if ((file.exists()) && (stored.getCommentCount() == 1)) {
					if (SessionPrefs.getDownload(context) == 0) {
						this.cachedLabel.setVisibility(View.GONE);
					} else if (SessionPrefs.getDownload(context) == 1) {
						this.cachedLabel.setVisibility(View.VISIBLE);
					}
				}
				else{
					this.cachedLabel.setVisibility(View.GONE);
				}
			}
			else{
				this.cachedLabel.setVisibility(View.GONE);
			}
		}
	}
}
