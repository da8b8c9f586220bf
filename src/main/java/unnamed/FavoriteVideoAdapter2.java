/*
 * Binds a list of favorite videos into rows of R.layout.video_item and turns each row's option
 * button into a menu of actions on that video. bindData fills a row, tags the option button with
 * its video and shows a cached badge. onClick reads that tag and opens one of two menus, depending
 * on the download setting and on whether a local .mp4 exists for a favorites record. Menu choices
 * call FavoriteManager or PlaylistManager and then broadcast intents so other screens reload. The
 * dialog field holds whichever menu is up, and cachePath is shared and overwritten by both row
 * binding and clicks.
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

public class FavoriteVideoAdapter2 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {

	/**
	 * May be null until setVideos is called; getCount then reports zero rows, but getItem and
	 * bindData expect a list.
	 */
	private ArrayList<OrangeVideoYoutube> videos;
	private ImageLoader imageLoader;

	private Context context;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private FavoriteManager favoriteManager;
	private InputMethodManager inputMethodManager;
	/**
	 * Snapshot taken each time the add-to-playlist menu opens; its listener indexes into it by the
	 * clicked position, so it must keep the same order as the names array built from it.
	 */
	private ArrayList<Playlist2> playlists;
	private PlaylistManager playlistManager;
	/**
	 * Scratch path written by both onClick and bindData. It is only read right after being set, so
	 * it carries no state between calls.
	 */
	private String cachePath = "";

	/**
	 * Built without an explicit Looper, so it runs on the thread that constructed the adapter. The
	 * worker thread in deleteCachedFile sends what = 5 here so the toast is shown from this
	 * thread. Other codes are ignored but still reported as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 5) {
				Toast.makeText(FavoriteVideoAdapter2.this.context, "This cached file has been deleted",
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	});

	/**
	 * The context must be a MainStreamOrangeActivity, because mergeActivityVideo casts it. It is
	 * also used to build dialogs, so it must be able to host them.
	 */
	public FavoriteVideoAdapter2(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
		favoriteManager = new FavoriteManager(this.context);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistManager = new PlaylistManager(this.context);
	}

	@Override
	public int getCount() {
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		return getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move whenever the list changes.
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_item;
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new FavoriteViewHolder();
	}

	public ArrayList<OrangeVideoYoutube> getVideos() {
		return videos;
	}

	/**
	 * Keeps the caller's list object itself, then asks the list view to redraw.
	 */
	public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * Overwrites the row's video with data from every entry in the activity's allVideos that has
	 * the same videoId. The loop never stops early, so if ids repeat, the last match wins. A null
	 * or empty list leaves the video untouched. The change is made in place, so it stays in this
	 * adapter's list.
	 */
	private void mergeActivityVideo(OrangeVideoYoutube videoYoutube) {
		MainStreamOrangeActivity ac = (MainStreamOrangeActivity) context;
		List<OrangeVideoYoutube> items = ac.allVideos;
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				OrangeVideoYoutube temp = items.get(i);
				if (temp.getVideoId().equals(videoYoutube.getVideoId())) {
					videoYoutube.copyFrom(temp);
				}
			}
		}
	}

	/**
	 * The video comes from the tag that bindData set. The cached menu opens only when all of these
	 * hold: the download setting is 1, favorites has a record for the id, downloadDir + id +
	 * ".mp4" exists, and that record's getCommentCount() is 1. For example, with the setting at 0,
	 * the plain menu always opens.
	 */
	@Override
	public void onClick(View v) {
		final OrangeVideoYoutube video = (OrangeVideoYoutube) v.getTag();
		if (SessionPrefs.getDownload(context) == 1) {
			OrangeVideoYoutube temp = favoriteManager.getVideoById(video.getVideoId());
			if (temp != null) {
				cachePath = downloadDir + video.getVideoId() + ".mp4";
				File f = new File(cachePath);
				if (f.exists() && temp.getCommentCount() == 1) {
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

	/**
	 * The which values follow the order of items: 0 is add to playlist and 6 is Cancel. Reordering
	 * or inserting an entry means renumbering the switch to match.
	 */
	private void showOptionsDialog(final OrangeVideoYoutube video) {
		final String[] items = { "Add to playlist", "Add to Youtube Account", "Delete from favorites",
				"Delete all favorites", "Share this video", "Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(this.context);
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
				case 1:// them video vao account google
					// The whole video goes out as the videoObject extra. This adapter only
					// broadcasts and does no account work itself.
					Intent intent = new Intent("wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;
				case 2:
					// The adapter's own videos list is not edited here, so the row stays until
					// setVideos is called again with fresh data.
					favoriteManager.removeFromFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				// Calls clearFavorites, then broadcasts both the bookmark and playlist
				// refresh actions, the same pair used for a single removal.
				case 3:
					favoriteManager.clearFavorites();
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 4:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 5:
					// The address opened is fixed and does not depend on the chosen video.
					ShareUtils.openUrl(context,
							"http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;
				case 6:
					// Picking a list item already closes the dialog, so this only acts if it is
					// somehow still showing.
					if (FavoriteVideoAdapter2.this.dialog != null && FavoriteVideoAdapter2.this.dialog.isShowing()) {
						FavoriteVideoAdapter2.this.dialog.dismiss();
					}
					break;
				}
			}

		});

		// The open dialog is dismissed before the field is replaced, so no earlier menu stays on
		// screen without a reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

    /**
     * Same menu as showOptionsDialog, with "Delete cached file" inserted at 3. Every later entry
     * moves down one: delete all is 4, share is 5, ringtone is 6 and Cancel is 7. The two switches
     * therefore differ from index 3 on.
     */
    private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
	final String[] items = { "Add to playlist", "Add to Youtube Account", "Delete from favorites",
		"Delete cached file", "Delete all favorites", "Share this video", "Download Ringtone", "Cancel" };
	dialogBuilder = new AlertDialog.Builder(this.context);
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
		case 1:// them video vao account google
		    Intent intent = new Intent("wotube.intent.add.video.account");
		    intent.putExtra("videoObject", video);
		    context.sendBroadcast(intent);
		    break;
		case 2:
		    favoriteManager.removeFromFavorites(video);
		    context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
		    context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
		    break;
		case 3:
		    deleteCachedFile(video);
		    break;
		case 4:
		    favoriteManager.clearFavorites();
		    context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
		    context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
		    break;
		case 5:
		    ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
		    break;
		case 6:
		    ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
		    break;
		case 7:
		    if (FavoriteVideoAdapter2.this.dialog != null && FavoriteVideoAdapter2.this.dialog.isShowing()) {
			FavoriteVideoAdapter2.this.dialog.dismiss();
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
     * Runs on a new thread. It clears the favorites download state first, then deletes the .mp4,
     * then posts what = 5 so the toast appears on the handler's thread, and finally broadcasts a
     * playlist reload.
     */
    private void deleteCachedFile(final OrangeVideoYoutube video) {
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		// This can return null when the record is already removed, and the result reaches
		// clearDownload unchecked.
		OrangeVideoYoutube fVideo = favoriteManager.getVideoById(video.getVideoId());
		if (video != null) {
		    favoriteManager.clearDownload(fVideo);
		    FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
		    handler.sendEmptyMessage(5);
		    context.sendBroadcast(new Intent("action.reload.playlist"));
		}
	    }
	}).start();

    }

	/**
	 * Reloads playlists on every open, and names[i] always matches playlists.get(i). With no
	 * playlists, the list is empty and only Cancel and New Playlist are offered. Cancel just
	 * redraws the rows; New Playlist opens the name prompt.
	 */
	private void showAddToPlaylistDialog(final OrangeVideoYoutube video) {
		playlists = playlistManager.getPlaylists();
		String[] names = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++) {
			names[i] = playlists.get(i).getTitle();
		}
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle("Add to playlist");
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Playlist2 pls = playlists.get(which);
				if (pls != null && video != null) {
					favoriteManager.addVideoToPlaylistOnce(video, pls);
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyDataSetChanged();
			}
		});

		dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showNewPlaylistDialog(video);
			}
		});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Forces the soft keyboard up before the dialog exists. It does not dismiss the previous
	 * dialog because it is only reached from the add-to-playlist button, and that click closes
	 * that dialog.
	 */
	private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle("Enter new playlist name");
		final EditText input = new EditText(this.context);
		dialogBuilder.setView(input);
		input.requestFocus();
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, so "  Rock " becomes "Rock". Blank input shows the second
				// toast. A name already known to getPlaylistByName shows the first toast, and
				// nothing is inserted.
				String name = input.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					if (playlistManager.getPlaylistByName(name) == null) {
						Playlist2 playlist = new Playlist2();
						playlist.setTitle(name);
						// The id returned by the insert is set on the object before the video is
						// linked, so the link refers to the stored row.
						long id = playlistManager.insertPlaylist(playlist);
						playlist.setId(id);
						favoriteManager.addVideoToPlaylistOnce(video, playlist);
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
	 * bindViews runs once per inflated row, and bindData runs each time the row shows a position.
	 * The adapter itself listens to every option button and finds the video through the button's
	 * tag.
	 */
	class FavoriteViewHolder implements ViewHolder {

		ImageView thumbnail;
		TextView titleView;
		TextView publisherView;
		TextView durationView;
		TextView viewCountView;
		ImageView optionButton;
		TextView cachedView;

		private FavoriteViewHolder() {
		}

		@Override
		public void bindViews(View convertView) {
			optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
			thumbnail = (ImageView) convertView.findViewById(R.id.imageThumb);
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			publisherView = (TextView) convertView.findViewById(R.id.tvPublisher);
			viewCountView = (TextView) convertView.findViewById(R.id.tvViewCount);
			durationView = (TextView) convertView.findViewById(R.id.tvDuration);
			cachedView = (TextView) convertView.findViewById(R.id.tvCached);
			optionButton.setOnClickListener(FavoriteVideoAdapter2.this);
		}

		@Override
		public void bindData(int position) {
			// thumbnail height keeps a 16:9 ratio of the screen width
			int width = ScreenUtils.getScreenWidth(context);
			// Division comes first, so the height moves in steps of 18. For example, width 1080
			// gives 1080 / 32 = 33 and 33 * 18 = 594.
			thumbnail.getLayoutParams().height = width / 32 * 18;

			OrangeVideoYoutube video = getVideos().get(position);
			// Merging happens before any field is read, so the row shows the activity's copy of
			// the data.
			mergeActivityVideo(video);
			imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()),
					thumbnail, false);
			titleView.setText(video.getTitle());
			// The publisher line shows getThumbnailUrl(), and the view count shows getFileSize()
			// formatted by ShareUtils.formatCount.
			publisherView.setText(video.getThumbnailUrl());
			viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
			optionButton.setTag(video);

			// Uses the same cache test as onClick. The badge shows only when the download setting
			// is 1. Any setting other than 0 or 1 leaves the visibility the recycled row already
			// had.
			cachePath = downloadDir + video.getVideoId() + ".mp4";
			File f = new File(cachePath);
			OrangeVideoYoutube temp = favoriteManager.getVideoById(video.getVideoId());
			if (temp != null) {
				if (f.exists() && temp.getCommentCount() == 1) {
					if (SessionPrefs.getDownload(context) == 0) {
						cachedView.setVisibility(View.GONE);
					} else if (SessionPrefs.getDownload(context) == 1) {
						cachedView.setVisibility(View.VISIBLE);
					}
				} else {
					cachedView.setVisibility(View.GONE);
				}
			} else {
				cachedView.setVisibility(View.GONE);
			}
		}

	}

}
