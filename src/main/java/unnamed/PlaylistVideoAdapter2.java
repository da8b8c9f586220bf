/*
 * Backs a list of the videos in one local playlist. Each row shows a thumbnail, a title, two info
 * lines, a duration and a cached badge, and its option button opens an action menu for that video.
 * bindData fills a row after first refreshing the item from the hosting activity's allVideos list.
 * onClick reads the item back from the button tag and picks one of two menus, depending on whether
 * a downloaded .mp4 exists. Menu actions go to FavoriteManager, to broadcasts or to share intents.
 * Both menus share one AlertDialog field, and cache deletion runs on a worker thread that reports
 * back through messageHandler.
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

/**
 * Acts as the click listener for every row's option button. It takes downloadDir from StoragePaths
 * to build cached file paths of the form downloadDir + videoId + ".mp4".
 */
public class PlaylistVideoAdapter2 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {
    private Context context;
    private ImageLoader imageLoader;
    private AlertDialog.Builder dialogBuilder;
    /**
     * The one menu dialog this adapter currently owns; each show method dismisses it if it is open
     * before replacing it, so at most one of its menus stays on screen.
     */
    private AlertDialog dialog;
    /**
     * The playlist these rows belong to; it is only used as the target of the delete-from-playlist
     * action.
     */
    private Playlist2 playlist;
    /**
     * Null until setVideos is called; getCount then reports 0, so no row is bound.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteManager database;
    /**
     * Scratch path rewritten by every bindData and onClick call, so it holds the path of whichever
     * row was handled last, not of one fixed video.
     */
    private String cachedPath;
    /**
     * Built with the Handler(Callback) form, so it runs on the looper of the thread that
     * constructs the adapter; this lets the worker in deleteCachedVideo get its toast shown there.
     */
    private Handler messageHandler;

    public PlaylistVideoAdapter2(Context context, Playlist2 playlist) {
        this.cachedPath = "";
        // message 5 is sent once a cached file has been removed
        this.messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                if (message.what == 5) {
                    Toast.makeText(PlaylistVideoAdapter2.this.context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        this.context = context;
        this.playlist = playlist;
        this.imageLoader = new ImageLoader(context, -1);
        // Local store used to look up a video's saved record by id, and to remove from playlists,
        // add favorites and clear downloads.
        this.database = new FavoriteManager(this.context);
    }

    public int getCount() {
        return getVideos() == null ? 0 : getVideos().size();
    }

    public Object getItem(int i) {
        // There is no null check, so this is only valid for positions below getCount, which is 0
        // while the list is null.
        return getVideos().get(i);
    }

    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    protected Context getContext() {
        return this.context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_item;
    }

    @Override
    protected BaseViewHolderAdapter.ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return this.videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        // Keeps the caller's list itself rather than a copy, then asks the list view to rebind
        // every visible row.
        notifyDataSetChanged();
    }

    /**
     * Overwrites the row's item through copyFrom with the entry of the hosting activity's
     * allVideos list that has the same video id. A null or empty activity list leaves the item as
     * it is.
     */
    private void syncWithActivity(OrangeVideoYoutube youtube) {
        // The context given to the constructor must be a MainStreamOrangeActivity, or this cast
        // throws a ClassCastException on the first bound row.
        List<OrangeVideoYoutube> videos = ((MainStreamOrangeActivity) this.context).allVideos;
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                OrangeVideoYoutube video = videos.get(i);
                // The loop does not stop at the first match, so with duplicate ids the last
                // matching entry is the one copied in.
                if (video.getVideoId().equals(youtube.getVideoId())) {
                    youtube.copyFrom(video);
                }
            }
        }
    }

    /**
     * Chooses which menu to show for the tapped row. The cached menu appears only when the
     * download setting is 1, the video has a stored record, its .mp4 exists under downloadDir and
     * the record's getCommentCount() is 1. Every other combination gets the plain menu. This is
     * the same test bindData uses to show the cached badge.
     */
    public void onClick(View view) {
        // The tag is the item set by bindData, so this is the video of the tapped row.
        final OrangeVideoYoutube youtube = (OrangeVideoYoutube) view.getTag();
        if (SessionPrefs.getDownload(this.context) == 1) {
            OrangeVideoYoutube favoriteById = this.database.getVideoById(youtube.getVideoId());
            if (favoriteById != null) {
                this.cachedPath = downloadDir + youtube.getVideoId() + ".mp4";
                if (new File(this.cachedPath).exists() && favoriteById.getCommentCount() == 1) {
                    showCachedOptionsDialog(youtube);
                    return;
                } else {
                    showOptionsDialog(youtube);
                    return;
                }
            }
            showOptionsDialog(youtube);
            return;
        }

        showOptionsDialog(youtube);
    }

    /**
     * Plain menu: the switch cases are positions 0 to 5 in the items array, so adding or
     * reordering an entry means renumbering the cases to match.
     */
    private void showOptionsDialog(final OrangeVideoYoutube video) {
        String[] items = new String[]{"Delete from playlist", "Add to Youtube Account", "Add to favorites", "Share this video", "Download Ringtone", "Cancel"};
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // The "Delete from playlist" entry calls removeFromPlaylist with this adapter's
                        // playlist and then broadcasts a local-playlist refresh.
                        PlaylistVideoAdapter2.this.database.removeFromPlaylist(video, PlaylistVideoAdapter2.this.playlist);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 1:
                        // Hands the video to a receiver by broadcast under the extra key
                        // "videoObject"; nothing here waits for a result.
                        Intent accountAddIntent = new Intent("wotube.intent.add.video.account");
                        accountAddIntent.putExtra("videoObject", video);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(accountAddIntent);
                        return;
                    case 2:
                        // After the favorite is stored, two broadcasts let listeners refresh the
                        // bookmark view and the local playlist view.
                        PlaylistVideoAdapter2.this.database.addToFavorites(video);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 3:
                        // The shared watch address is built from the video id alone, with the id
                        // as its v parameter.
                        ShareUtils.shareLink(PlaylistVideoAdapter2.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        return;
                    case 4:
                        // Shares the same fixed ringtone address for every video; nothing from the
                        // video goes into it.
                        ShareUtils.shareLink(PlaylistVideoAdapter2.this.context, "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        return;
                    case 5:
                        // Cancel only closes the dialog, and only if the shared field still points
                        // to a showing dialog.
                        if (PlaylistVideoAdapter2.this.dialog != null && PlaylistVideoAdapter2.this.dialog.isShowing()) {
                            PlaylistVideoAdapter2.this.dialog.dismiss();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        // Closes any earlier menu before the field is overwritten, because after that the adapter
        // would hold no reference to close it with.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Cached menu: the same entries as the plain menu, with "Delete cached file" inserted at index
     * 3. Share, Ringtone and Cancel therefore move to 4, 5 and 6, and the cases below follow that
     * shift.
     */
    private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
        String[] items = new String[]{"Delete from playlist", "Add to Youtube Account", "Add to favorites", "Delete cached file", "Share this video", "Download Ringtone", "Cancel"};
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        PlaylistVideoAdapter2.this.database.removeFromPlaylist(video, PlaylistVideoAdapter2.this.playlist);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 1:
                        Intent accountAddIntent = new Intent("wotube.intent.add.video.account");
                        accountAddIntent.putExtra("videoObject", video);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(accountAddIntent);
                        return;
                    case 2:
                        PlaylistVideoAdapter2.this.database.addToFavorites(video);
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 3:
                        // Removal runs in the background, and the user sees a toast once it
                        // finishes.
                        PlaylistVideoAdapter2.this.deleteCachedVideo(video);
                        return;
                    case 4:
                        ShareUtils.shareLink(PlaylistVideoAdapter2.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        return;
                    case 5:
                        ShareUtils.shareLink(PlaylistVideoAdapter2.this.context, "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        return;
                    case 6:
                        if (PlaylistVideoAdapter2.this.dialog != null && PlaylistVideoAdapter2.this.dialog.isShowing()) {
                            PlaylistVideoAdapter2.this.dialog.dismiss();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    // removes the stored record and the cached .mp4 off the UI thread
    private void deleteCachedVideo(final OrangeVideoYoutube youtubeVideo) {
        new Thread(new Runnable() {
            public void run() {
                // The record is looked up again on the worker thread, so clearDownload receives
                // the stored copy rather than the row's item.
                OrangeVideoYoutube video = PlaylistVideoAdapter2.this.database.getVideoById(youtubeVideo.getVideoId());
                if (youtubeVideo != null) {
                    PlaylistVideoAdapter2.this.database.clearDownload(video);
                    // Listeners are told to reload playlists before the file itself is deleted.
                    PlaylistVideoAdapter2.this.context.sendBroadcast(new Intent("action.reload.playlist"));
                    FileUtils.deleteFile(downloadDir + youtubeVideo.getVideoId() + ".mp4");
                    // The toast is not shown from this worker thread; message 5 hands it to
                    // messageHandler on the looper it was built with.
                    PlaylistVideoAdapter2.this.messageHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /**
     * Row holder created once per row view: bindViews looks up the child views once, and bindData
     * fills them for a position.
     */
    class ViewHolder implements BaseViewHolderAdapter.ViewHolder {
        TextView cachedView;
        TextView durationView;
        ImageView optionButton;
        ImageView thumbImage;
        TextView titleView;
        TextView publisherView;
        TextView viewCountView;

        private ViewHolder() {
        }

        @Override
        public void bindViews(View view) {
            this.optionButton = (ImageView) view.findViewById(R.id.btnOption);
            this.thumbImage = (ImageView) view.findViewById(R.id.imageThumb);
            this.titleView = (TextView) view.findViewById(R.id.tvTitle);
            this.publisherView = (TextView) view.findViewById(R.id.tvPublisher);
            this.viewCountView = (TextView) view.findViewById(R.id.tvViewCount);
            this.durationView = (TextView) view.findViewById(R.id.tvDuration);
            this.cachedView = (TextView) view.findViewById(R.id.tvCached);
            // Every row shares this adapter as its listener, and onClick tells rows apart through
            // the tag set in bindData.
            this.optionButton.setOnClickListener(PlaylistVideoAdapter2.this);
        }

        @Override
        public void bindData(int position) {
            // 16:9 thumbnail height
            this.thumbImage.getLayoutParams().height = (ScreenUtils.getScreenWidth(PlaylistVideoAdapter2.this.context) / 32) * 18;
            OrangeVideoYoutube video = PlaylistVideoAdapter2.this.getVideos().get(position);
            // Syncing comes first so that the title, counts and duration below are read from the
            // refreshed item.
            PlaylistVideoAdapter2.this.syncWithActivity(video);
            // The thumbnail address is built by putting the video id into the mqdefault image path
            // on the YouTube thumbnail host.
            PlaylistVideoAdapter2.this.imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), this.thumbImage, false);
            this.titleView.setText(video.getTitle());
            // The publisher line shows getThumbnailUrl(), and the view-count line shows
            // getFileSize() run through ShareUtils.formatCount with " views" appended.
            this.publisherView.setText(video.getThumbnailUrl());
            this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
            this.optionButton.setTag(video);
            PlaylistVideoAdapter2.this.cachedPath = downloadDir + video.getVideoId() + ".mp4";
            File file = new File(PlaylistVideoAdapter2.this.cachedPath);
            OrangeVideoYoutube favoriteById = PlaylistVideoAdapter2.this.database.getVideoById(video.getVideoId());
            // The badge is shown only when all four conditions hold: a stored record exists, the
            // .mp4 exists, the record's getCommentCount() is 1 and the download setting is 1. Any
            // earlier failing test hides it explicitly, because recycled rows keep the visibility
            // they last had.
            if (favoriteById == null) {
                this.cachedView.setVisibility(View.GONE);
            } else if (!file.exists() || favoriteById.getCommentCount() != 1) {
                this.cachedView.setVisibility(View.GONE);
            } else if (SessionPrefs.getDownload(PlaylistVideoAdapter2.this.context) == 0) {
                this.cachedView.setVisibility(View.GONE);
            } else if(SessionPrefs.getDownload(PlaylistVideoAdapter2.this.context)  == 1 ){
                this.cachedView.setVisibility(View.VISIBLE);
            }
        }
    }
}
