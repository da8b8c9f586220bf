/*
 * Adapts a list of video entries for a list view, with one row per entry showing a thumbnail,
 * title, two text fields, a duration and a cached label. Rows are bound through
 * BaseViewHolderAdapter's view-holder hooks, and bindData first merges any matching entry from the
 * hosting activity's video list into the item. Each row's option button carries its video as a
 * tag, and the shared click handler shows a menu with a delete-cache item only when a stored
 * record, the cached file and the download setting all agree. Menu actions write to the local
 * stores, send broadcasts and open follow-up playlist dialogs, all sharing one dialog field.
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

public class VideoListAdapter3 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {
    private ImageLoader imageLoader;
    private Context context;
    private FavoriteManager historyDb;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private InputMethodManager inputMethodManager;
    private PlaylistManager playlistManager;
    private ArrayList<Playlist2> playlists;
    /**
     * Scratch path shared by bindData and onClick; each overwrites it before use, so its value
     * only reflects the most recent row bound or clicked.
     */
    private String cachePath = "";

    /**
     * Lets the delete thread show its toast: Toast needs a looper thread, so the worker posts
     * message 5 here instead. Handler(Callback) attaches to the constructing thread's looper, so
     * the adapter must be created on a thread with one. Any other message code is consumed
     * silently.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    Toast.makeText(context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * The context must be a MainStreamOrangeActivity, because applyHistory casts it on every bind;
     * any other context throws ClassCastException when the first row is drawn.
     */
    public VideoListAdapter3(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context, -1);
        historyDb = new FavoriteManager(this.context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistManager = new PlaylistManager(this.context);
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
        return new VideoViewHolder();
    }

    @Override
    public int getCount() {
        // An unset list reports zero rows, so the list view asks for no items before setVideos is
        // called.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against an unset list; it relies on the list view
        // asking only for positions below getCount.
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class VideoViewHolder implements ViewHolder {

        ImageView thumbnail;
        TextView title;
        TextView publisher;
        TextView duration;
        TextView viewCount;
        TextView cachedLabel;
        ImageView optionButton;

        @Override
        public void bindViews(View rowView) {
            optionButton = (ImageView) rowView.findViewById(R.id.btnOption);
            thumbnail = (ImageView) rowView.findViewById(R.id.imageThumb);
            title = (TextView) rowView.findViewById(R.id.tvTitle);
            publisher = (TextView) rowView.findViewById(R.id.tvPublisher);
            viewCount = (TextView) rowView.findViewById(R.id.tvViewCount);
            duration = (TextView) rowView.findViewById(R.id.tvDuration);
            cachedLabel = (TextView) rowView.findViewById(R.id.tvCached);

            // Every row shares the adapter as its click listener, so the clicked video is
            // recovered from the button's tag set in bindData, not from the row position.
            optionButton.setOnClickListener(VideoListAdapter3.this);
        }

        @Override
        public void bindData(int position) {
            // Integer division runs before the multiply, giving a 16:9 height rounded down in
            // steps of 18 pixels; a 1080-pixel-wide screen gives 1080 / 32 = 33, then 33 * 18 =
            // 594 rather than 607.
            thumbnail.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / 32 * 18;

            OrangeVideoYoutube video = getVideos().get(position);
            // Must run before the fields are read, since it may overwrite the item's data from the
            // activity's list.
            applyHistory(video);

            imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumbnail,
                    false);
            title.setText(video.getTitle());
            publisher.setText(video.getThumbnailUrl());

            viewCount.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            duration.setText(TimeUtils2.formatDuration(video.getDuration()));

            // The tag is refreshed on every bind because rows are recycled; a stale tag would open
            // the menu for a different video.
            optionButton.setTag(video);
            cachePath = downloadDir + video.getVideoId() + ".mp4";
            File cacheFile = new File(cachePath);
            OrangeVideoYoutube favoriteVideo = historyDb.getVideoById(video.getVideoId());
            // The label shows only when a stored record exists, the file at downloadDir + id +
            // ".mp4" exists, the record's comment count equals 1, and the download setting is 1. A
            // download setting other than 0 or 1 leaves the visibility unchanged, so a recycled
            // row keeps its previous state.
            if (favoriteVideo != null) {
                if (!cacheFile.exists() || favoriteVideo.getCommentCount() != 1) {
                    cachedLabel.setVisibility(View.GONE);
                } else if (SessionPrefs.getDownload(context) == 0) {
                    cachedLabel.setVisibility(View.GONE);
                } else if (SessionPrefs.getDownload(context) == 1) {
                    cachedLabel.setVisibility(View.VISIBLE);
                }
            } else {
                cachedLabel.setVisibility(View.GONE);
            }
        }

    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    private ArrayList<OrangeVideoYoutube> videos;

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        // Replaces the list reference itself, so later changes to the caller's list show up on the
        // next redraw.
        this.videos = videos;
        notifyDataSetChanged();
    }

    private void applyHistory(OrangeVideoYoutube video) {
        // Reads the activity's public list directly; a null or empty list leaves the video
        // untouched.
        List<OrangeVideoYoutube> viewedVideos = ((MainStreamOrangeActivity) context).allVideos;
        if (viewedVideos != null && viewedVideos.size() > 0) {
            for (int i = 0; i < viewedVideos.size(); i++) {
                OrangeVideoYoutube viewedVideo = viewedVideos.get(i);
                if (viewedVideo.getVideoId().equals(video.getVideoId())) {
                    // The loop does not stop at the first match, so when several entries share an
                    // id the last one's data wins. The copy mutates the item inside the adapter's
                    // list, so the merge persists across rebinds.
                    video.copyFrom(viewedVideo);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        OrangeVideoYoutube video = (OrangeVideoYoutube) v.getTag();
        // Uses the same conditions as the cached label in bindData, so the delete-cache menu
        // appears exactly for rows whose label would be visible.
        if (SessionPrefs.getDownload(context) == 1) {
            OrangeVideoYoutube favoriteVideo = historyDb.getVideoById(video.getVideoId());
            if (favoriteVideo != null) {
                cachePath = downloadDir + video.getVideoId() + ".mp4";
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && favoriteVideo.getCommentCount() == 1) {
                    this.showCachedOptionsDialog(video);
                } else {
                    this.showOptionsDialog(video);
                }
            } else {
                this.showOptionsDialog(video);
            }
        } else {
            this.showOptionsDialog(video);
        }
    }

    private void showOptionsDialog(final OrangeVideoYoutube video) {
        // The switch below depends on this order; inserting or moving an item means renumbering
        // every case after it.
        String[] items = {"Add to playlist",
                "Add to Youtube Account",
                "Add to favorite",
                "Delete from history",
                "Delete all history",
                "Share this video",
                "Download Ringtone",
                "Cancel"};
        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        showPlaylistDialog(video);
                        break;

                    case 1:
                        Intent intent = new Intent("wotube.intent.add.video.account");
                        // The whole video object travels as an extra, so the entity must be a type
                        // Intent can carry as an extra.
                        intent.putExtra("videoObject", video);
                        context.sendBroadcast(intent);
                        break;

                    case 2:
                        historyDb.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;

                    // The toast says the video was removed from favorites, but the call is
                    // removeFromHistory.
                    case 3:
                        historyDb.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        historyDb.clearHistory();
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
                        // The list dialog closes on selection, so this branch usually finds
                        // nothing showing and only exits the switch.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });

        // Dismisses any menu still showing before the field is reassigned, since once the
        // reference is replaced it could not be closed from here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }


    private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
        // Same menu as showOptionsDialog with "Delete cached file" inserted at index 3, which
        // shifts every later case up by one.
        String[] items = {"Add to playlist",
                "Add to Youtube Account",
                "Add to favorite",
                "Delete cached file",
                "Delete from history",
                "Delete all history",
                "Share this video",
                "Download Ringtone",
                "Cancel"};
        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        showPlaylistDialog(video);
                        break;

                    case 1:
                        Intent intent = new Intent("wotube.intent.add.video.account");
                        intent.putExtra("videoObject", video);
                        context.sendBroadcast(intent);
                        break;

                    case 2:
                        historyDb.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;

                    case 3:
                        // Runs asynchronously, so the row's cached label stays until the list is
                        // redrawn; the confirmation arrives later through deleteHandler.
                        deleteCachedFile(video);
                        break;

                    case 4:
                        historyDb.removeFromHistory(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(context, "This video is removed from favorites", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        historyDb.clearHistory();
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
                        // Index 8 here corresponds to index 7 in the uncached menu because of the
                        // extra delete item.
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
        // Runs the store update, broadcast and file deletion off the UI thread; nothing joins or
        // cancels the thread, so it can outlive the dialog.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The video is dereferenced here, before the null check on the next line, so that
                // check cannot skip a null video. The record returned here may itself be null and
                // is still passed to clearDownload.
                OrangeVideoYoutube favoriteVideo = historyDb.getVideoById(video.getVideoId());
                if (video != null) {
                    historyDb.clearDownload(favoriteVideo);
                    context.sendBroadcast(new Intent("action.reload.playlist"));
                    FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
                    // Posted after the deletion call returns, so the toast follows the store and
                    // file changes; the message code must match the case handled in deleteHandler.
                    deleteHandler.sendEmptyMessage(5);
                }
            }

        }).start();
    }

    private void showPlaylistDialog(final OrangeVideoYoutube video) {
        // The list is kept in a field so the item listener can map the clicked index back to the
        // same Playlist2 objects the titles came from. With no playlists the dialog shows only its
        // buttons.
        playlists = playlistManager.getPlaylists();
        String[] items = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            items[i] = playlists.get(i).getTitle();
        }

        dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle("Add to playlist");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into the items array, which was filled in the same order as
                // playlists, so the two stay aligned.
                Playlist2 playlist = playlists.get(which);
                if (playlist != null && video != null) {
                    historyDb.addVideoToPlaylistOnce(video, playlist);
                }

            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only triggers a redraw of the rows; nothing is added.
                notifyDataSetChanged();
            }
        });

        dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The builder dismisses this dialog on a button press, so the new-name dialog
                // replaces it rather than stacking on it.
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
        final EditText editText = new EditText(this.context);
        dialogBuilder.setView(editText);
        // Focus is requested before the dialog exists, and the keyboard is forced open at once so
        // it is up when the dialog appears.
        editText.requestFocus();

        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed first, so "  Rock " is stored and looked up as
                // "Rock", and a name of only spaces counts as empty.
                String name = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    Playlist2 playlist = playlistManager.getPlaylistByName(name);
                    // A playlist is created only when no playlist with that exact name exists; on
                    // a match nothing is added and a toast is shown.
                    if (playlist == null) {
                        playlist = new Playlist2();
                        playlist.setTitle(name);
                        long id = playlistManager.insertPlaylist(playlist);
                        // The id returned by the insert is set on the object before adding the
                        // video, so the playlist link uses the stored row's id.
                        playlist.setId(id);
                        historyDb.addVideoToPlaylistOnce(video, playlist);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    } else {
                        Toast.makeText(context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Unlike the other dialogs, this one does not dismiss a showing dialog first; its caller's
        // dialog has already closed on the button press.
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
