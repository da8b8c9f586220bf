/*
 * Binds the videos of one playlist into rows of R.layout.video_item_small, using the row binding
 * and option-button flow of the favorites list. The Playlist2 given at construction is the target
 * of every removal. onClick reads the video tagged on the option button and picks the plain or
 * cached menu from the download setting, the favorites record and the local .mp4. Menu choices
 * edit favorites or this playlist through FavoriteManager, then broadcast reload intents; the
 * adapter's own list changes only through setVideos.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistVideoAdapter3 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {

	private ArrayList<OrangeVideoYoutube> videos;
	private ImageLoader imageLoader;
	/**
	 * Fixed for the adapter's lifetime; removals from this screen always apply to this playlist.
	 */
	private Playlist2 playlist;

	private Context context;
	private FavoriteManager favoriteManager;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;

	private String cachePath = "";

	/**
	 * Attached to the thread that built the adapter, so the what = 5 message from the delete
	 * thread shows its toast there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message msg) {
		if (msg.what == 5) {
		    Toast.makeText(PlaylistVideoAdapter3.this.context, "This cached file has been deleted",
			    Toast.LENGTH_SHORT).show();
		}
		return true;
	    }
	});

	/**
	 * The context must be a MainStreamOrangeActivity, because mergeActivityVideo casts it.
	 */
	public PlaylistVideoAdapter3(Context context, Playlist2 playlist) {
		this.context = context;
		this.playlist = playlist;
		imageLoader = new ImageLoader(context, -1);
		favoriteManager = new FavoriteManager(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_item_small;
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new PlaylistViewHolder();
	}

	public ArrayList<OrangeVideoYoutube> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * Copies in data from every activity entry with an equal videoId; with repeated ids, the last
	 * match wins. A null or empty list changes nothing.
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
	 * The cached menu opens only if the download setting is 1, favorites has a record for the id,
	 * its getCommentCount() is 1 and the .mp4 exists. Everything else gets the plain menu.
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
	 * The which values follow items: 0 deletes from the playlist and 5 is Cancel.
	 */
	private void showOptionsDialog(final OrangeVideoYoutube video) {
		final String[] items = { "Delete from playlist", "Add to Youtube Account", "Add to favorites",
				"Share this video", "Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// removeFromPlaylist for this adapter's playlist, followed by a refresh broadcast.
				case 0:
					favoriteManager.removeFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1:// them video vao account google
					Intent intent = new Intent("wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;
				case 2:
					// Adding to favorites sends the same two broadcasts that follow a removal
					// elsewhere.
					favoriteManager.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 4:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;
				case 5:
					if (PlaylistVideoAdapter3.this.dialog != null && PlaylistVideoAdapter3.this.dialog.isShowing()) {
						PlaylistVideoAdapter3.this.dialog.dismiss();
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
	 * "Delete cached file" sits at 3 here, so share moves to 4, ringtone to 5 and Cancel to 6. The
	 * cases must stay in step with this array.
	 */
	private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
		final String[] items = { "Delete from playlist", "Add to Youtube Account", "Add to favorites",
				"Delete cached file", "Share this video", "Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					favoriteManager.removeFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1:// them video vao account google
					Intent intent = new Intent("wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;

				case 2:
					favoriteManager.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					deleteCachedFile(video);
					break;
				case 4:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 5:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;
				case 6:
					if (PlaylistVideoAdapter3.this.dialog != null && PlaylistVideoAdapter3.this.dialog.isShowing()) {
						PlaylistVideoAdapter3.this.dialog.dismiss();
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
	 * Runs off the calling thread. It clears the download state, deletes the file, posts the toast
	 * message and then broadcasts a playlist reload, in that order.
	 */
	private void deleteCachedFile(final OrangeVideoYoutube video) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// fVideo may be null if the favorites record is already gone, and it is passed to
				// clearDownload as is.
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
	 * Holds one row's views. Every option button reports to the adapter, and the adapter reads the
	 * tagged video.
	 */
	class PlaylistViewHolder implements ViewHolder {

		ImageView thumbnail;
		TextView titleView;
		TextView publisherView;
		TextView durationView;
		TextView viewCountView;
		ImageView optionButton;
		TextView cachedView;

		private PlaylistViewHolder() {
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
			optionButton.setOnClickListener(PlaylistVideoAdapter3.this);
		}

		@Override
		public void bindData(int position) {
			// Unlike the favorites rows, the thumbnail keeps its layout height, because no
			// resizing is done here.
			OrangeVideoYoutube video = getVideos().get(position);
			mergeActivityVideo(video);
			imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumbnail, false);
			titleView.setText(video.getTitle());
			publisherView.setText(video.getThumbnailUrl());
			viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
			optionButton.setTag(video);

			// A badge appears only for setting 1 with a matching cached record and file. Setting 0
			// hides it, and other settings leave the recycled row's visibility unchanged.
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
