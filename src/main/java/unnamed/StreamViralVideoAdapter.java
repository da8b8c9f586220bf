/*
 * Backs a compact list of streamed videos that can grow over time: setVideos replaces the list and
 * addVideos appends to it. Each row's item is refreshed from the hosting activity's allVideos
 * before display. The option button opens one of two action menus, depending on whether a
 * downloaded .mp4 exists. The first menu entry leads to a playlist picker, which can in turn open
 * a name prompt that creates a playlist and adds the video to it. All these dialogs share one
 * AlertDialog field, and cache deletion reports back through messageHandler.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the listener for every row's option button, and takes downloadDir from StoragePaths
 * for cached file paths.
 */
public class StreamViralVideoAdapter extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {
    private Context context;
    /**
     * Scratch path overwritten by each bindData and onClick call; it always reflects the last row
     * handled.
     */
    private String cachedPath;
    /**
     * Bound to the looper of the thread that constructs the adapter, so the worker in
     * deleteCachedVideo can have its toast shown there.
     */
    private Handler messageHandler;
    /**
     * Used to force the soft keyboard open for the new-playlist prompt; when it is null, only that
     * step is skipped.
     */
    private InputMethodManager inputMethodManager;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Single dialog slot shared by both menus, the picker and the name prompt.
     */
    private AlertDialog dialog;
    /**
     * Snapshot filled by showPlaylistPicker; the picker's click callback indexes into it, so its
     * order must match the names shown.
     */
    private ArrayList<Playlist2> playlists;
    private ArrayList<OrangeVideoYoutube> videos;
    /**
     * Store used for saved-video lookups, favorites, cleared downloads and adding videos to
     * playlists.
     */
    private FavoriteManager database;
    private ImageLoader imageLoader;
    /**
     * Store for the playlists themselves: listing them, looking one up by name and inserting a new
     * one.
     */
    private PlaylistManager playlistStore;

    public StreamViralVideoAdapter(Context context) {
        this.cachedPath = "";
        // message 5 is sent once a cached file has been removed
        this.messageHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                if (message.what == 5) {
                    Toast.makeText(StreamViralVideoAdapter.this.context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        this.context = context;
        this.imageLoader = new ImageLoader(context, -1);
        this.database = new FavoriteManager(this.context);
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.playlistStore = new PlaylistManager(this.context);
    }

    public int getCount() {
        // A null list counts as empty, which keeps getItem from being called before setVideos.
        return getVideos() == null ? 0 : getVideos().size();
    }

    public Object getItem(int i) {
        return getVideos().get(i);
    }

    public long getItemId(int i) {
        return i;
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
        return this.videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        // The caller's list object is kept as is, and addVideos later appends into that same
        // object.
        notifyDataSetChanged();
    }

    /**
     * Appends each given video to the current list and redraws once after the loop rather than
     * once per item. setVideos must have been called first, because the current list is used
     * without a null check. An empty argument still triggers one redraw.
     */
    public void addVideos(List<OrangeVideoYoutube> videos) {
        Iterator<OrangeVideoYoutube> iterator = videos.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                Log.e("StreamViralVideoAdapter", "addVideos()----> : 111111111");
                notifyDataSetChanged();
                Log.e("StreamViralVideoAdapter", "addVideos()----> : 22222222");
                return;
            }
            OrangeVideoYoutube youtube = iterator.next();
            this.videos.add(youtube);
        }
    }

    /**
     * Refreshes the row's item through copyFrom from the activity entry with the same video id; a
     * null or empty activity list leaves it untouched.
     */
    private void syncWithActivity(OrangeVideoYoutube youtube) {
        // The constructor's context has to be a MainStreamOrangeActivity for this cast to succeed.
        List<OrangeVideoYoutube> videos = ((MainStreamOrangeActivity) this.context).allVideos;
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                OrangeVideoYoutube video = videos.get(i);
                // Scanning continues past a match, so with duplicate ids the last matching entry
                // wins.
                if (video.getVideoId().equals(youtube.getVideoId())) {
                    youtube.copyFrom(video);
                }
            }
        }
    }

    /**
     * Uses the same test as the cached badge in bindData. The cached menu needs the download
     * setting 1, a stored record, an existing .mp4 under downloadDir and a record whose
     * getCommentCount() is 1; anything else gets the plain menu.
     */
    public void onClick(View view) {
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

    private void showOptionsDialog(final OrangeVideoYoutube video) {
        // Plain menu: the case numbers are positions 0 to 5 in the items array. "Add to playlist"
        // opens the picker instead of acting directly.
        String[] items = new String[]{"Add to playlist", "Add to Youtube Account", "Add to favorites", "Share this video", "Download Ringtone", "Cancel"};
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        StreamViralVideoAdapter.this.showPlaylistPicker(video);
                        return;
                    case 1:
                        // Sends the video under the extra key "videoObject" to whichever receiver
                        // handles account additions.
                        Intent accountAddIntent = new Intent("wotube.intent.add.video.account");
                        accountAddIntent.putExtra("videoObject", video);
                        StreamViralVideoAdapter.this.context.sendBroadcast(accountAddIntent);
                        return;
                    case 2:
                        // Two broadcasts follow the store so that the bookmark and local playlist
                        // views can refresh.
                        StreamViralVideoAdapter.this.database.addToFavorites(video);
                        StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 3:
                        // The watch address carries only the video id, as its v parameter.
                        ShareUtils.shareLink(StreamViralVideoAdapter.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        return;
                    case 4:
                        // The ringtone address is fixed and identical for every video.
                        ShareUtils.shareLink(StreamViralVideoAdapter.this.context, "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        return;
                    case 5:
                        // Cancel closes the shared dialog if it is still showing.
                        if (StreamViralVideoAdapter.this.dialog != null && StreamViralVideoAdapter.this.dialog.isShowing()) {
                            StreamViralVideoAdapter.this.dialog.dismiss();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        // Any earlier dialog is closed before the field is overwritten and its reference is lost.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    private void showCachedOptionsDialog(final OrangeVideoYoutube video) {
        // Cached menu: "Delete cached file" is inserted at index 3, shifting Share, Ringtone and
        // Cancel to 4, 5 and 6, and the cases below follow that shift.
        String[] items = new String[]{"Add to playlist", "Add to Youtube Account", "Add to favorites", "Delete cached file", "Share this video", "Download Ringtone", "Cancel"};
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        StreamViralVideoAdapter.this.showPlaylistPicker(video);
                        return;
                    case 1:
                        Intent accountAddIntent = new Intent("wotube.intent.add.video.account");
                        accountAddIntent.putExtra("videoObject", video);
                        StreamViralVideoAdapter.this.context.sendBroadcast(accountAddIntent);
                        return;
                    case 2:
                        StreamViralVideoAdapter.this.database.addToFavorites(video);
                        StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    case 3:
                        // Runs the removal on a worker thread; a toast confirms it afterwards.
                        StreamViralVideoAdapter.this.deleteCachedVideo(video);
                        return;
                    case 4:
                        ShareUtils.shareLink(StreamViralVideoAdapter.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        return;
                    case 5:
                        ShareUtils.shareLink(StreamViralVideoAdapter.this.context, "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title");
                        return;
                    case 6:
                        if (StreamViralVideoAdapter.this.dialog != null && StreamViralVideoAdapter.this.dialog.isShowing()) {
                            StreamViralVideoAdapter.this.dialog.dismiss();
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
                // Fetches the stored record on the worker thread, so clearDownload acts on the
                // saved copy.
                OrangeVideoYoutube video = StreamViralVideoAdapter.this.database.getVideoById(youtubeVideo.getVideoId());
                if (youtubeVideo != null) {
                    StreamViralVideoAdapter.this.database.clearDownload(video);
                    StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("action.reload.playlist"));
                    FileUtils.deleteFile(downloadDir + youtubeVideo.getVideoId() + ".mp4");
                    // Message 5 moves the confirmation toast off this worker thread onto
                    // messageHandler's looper.
                    StreamViralVideoAdapter.this.messageHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /**
     * Lists every stored playlist by title. Tapping a title adds the video to that playlist
     * through addVideoToPlaylistOnce. Cancel only redraws the list, and New Playlist moves on to
     * showNewPlaylistDialog. With no stored playlists the list is empty and only the two buttons
     * remain.
     */
    private void showPlaylistPicker(final OrangeVideoYoutube video) {
        boolean isShowing = true;
        this.playlists = this.playlistStore.getPlaylists();
        // names is built in the same order as playlists, so picker index i maps to
        // playlists.get(i) in the callback.
        String[] names = new String[this.playlists.size()];
        for (int i = 0; i < this.playlists.size(); i++) {
            names[i] = this.playlists.get(i).getTitle();
        }
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle("Add to playlist");
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Playlist2 playlist = StreamViralVideoAdapter.this.playlists.get(i);
                // Both the playlist and the video must be non-null before the add; a null entry is
                // skipped with no message.
                if (!(playlist == null || video == null)) {
                    StreamViralVideoAdapter.this.database.addVideoToPlaylistOnce(video, playlist);
                }
            }
        });
        this.dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                StreamViralVideoAdapter.this.notifyDataSetChanged();
            }
        });
        this.dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                StreamViralVideoAdapter.this.showNewPlaylistDialog(video);
            }
        });
        // Same dismiss-before-replace as the menus, written with a flag: isShowing ends up true
        // only if a dialog exists and is showing.
        if (this.dialog == null || !this.dialog.isShowing()) {
            isShowing = false;
        }
        if (isShowing) {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Prompts for a playlist name and, on Ok, creates the playlist and adds the video to it. The
     * name is trimmed first: "  Mix " becomes "Mix", while an all-blank entry trims to empty and
     * gets the empty-name toast. A name that playlistStore already knows gets the duplicate toast,
     * and nothing is created.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle("Enter new playlist name");
        final EditText input = new EditText(this.context);
        this.dialogBuilder.setView(input);
        input.requestFocus();
        if (this.inputMethodManager != null) {
            // SHOW_FORCED opens the keyboard for the new text field.
            this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        // A null listener means Cancel just closes the prompt.
        this.dialogBuilder.setNegativeButton("Cancel", null);
        this.dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                String playlistName = input.getText().toString().trim();
                if (!TextUtils.isEmpty(playlistName)) {
                    if (StreamViralVideoAdapter.this.playlistStore.getPlaylistByName(playlistName) == null) {
                        Playlist2 newPlaylist = new Playlist2();
                        newPlaylist.setTitle(playlistName);
                        // The value returned by insertPlaylist becomes the playlist's id, so the
                        // add below receives a playlist carrying its stored id.
                        newPlaylist.setId(StreamViralVideoAdapter.this.playlistStore.insertPlaylist(newPlaylist));
                        // The video is added only after the insert, and then a refresh broadcast
                        // lets playlist views show the new playlist.
                        StreamViralVideoAdapter.this.database.addVideoToPlaylistOnce(video, newPlaylist);
                        StreamViralVideoAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        return;
                    }
                    Toast.makeText(StreamViralVideoAdapter.this.context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(StreamViralVideoAdapter.this.context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
            }
        });
        // Unlike the other dialogs, no open dialog is dismissed first here. This prompt is reached
        // from the picker's positive button, and AlertDialog closes a dialog when one of its
        // buttons is pressed.
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Row holder created once per row view: bindViews caches the child views, and bindData fills
     * them for a given position.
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
            // All rows share this adapter as their click listener; the button's tag identifies the
            // row's video.
            this.optionButton.setOnClickListener(StreamViralVideoAdapter.this);
        }

        @Override
        public void bindData(int position) {
            // No height is set on the thumbnail here, so it keeps the size from the
            // video_item_small layout.
            OrangeVideoYoutube video = StreamViralVideoAdapter.this.getVideos().get(position);
            // The sync runs before any field is read, so the row shows the activity's current
            // data.
            StreamViralVideoAdapter.this.syncWithActivity(video);
            StreamViralVideoAdapter.this.imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), this.thumbImage, false);
            this.titleView.setText(video.getTitle());
            // The publisher line shows getThumbnailUrl(), and the view-count line shows
            // getFileSize() through ShareUtils.formatCount plus " views".
            this.publisherView.setText(video.getThumbnailUrl());
            this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
            this.optionButton.setTag(video);
            StreamViralVideoAdapter.this.cachedPath = downloadDir + video.getVideoId() + ".mp4";
            File file = new File(StreamViralVideoAdapter.this.cachedPath);
            OrangeVideoYoutube favoriteById = StreamViralVideoAdapter.this.database.getVideoById(video.getVideoId());
            // The badge becomes visible only when a stored record exists, the .mp4 exists, its
            // getCommentCount() is 1 and the download setting is 1. Each failing test hides it
            // explicitly, since recycled rows keep their last visibility.
            if (favoriteById == null) {
                this.cachedView.setVisibility(View.GONE);
            } else if (!file.exists() || favoriteById.getCommentCount() != 1) {
                this.cachedView.setVisibility(View.GONE);
            } else if (SessionPrefs.getDownload(StreamViralVideoAdapter.this.context) == 0) {
                this.cachedView.setVisibility(View.GONE);
            } else if(SessionPrefs.getDownload(StreamViralVideoAdapter.this.context)  == 1 ){
                this.cachedView.setVisibility(View.VISIBLE);
            }
        }
    }

}
