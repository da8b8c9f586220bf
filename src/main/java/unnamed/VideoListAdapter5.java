/*
 * Fills a list of YouTube videos, one row per video, and marks a row with a cached badge when a
 * downloaded copy exists. The list can be replaced, or extended when more results arrive. Each
 * row's option button routes taps to onClick, which opens a menu with or without a delete-cache
 * item depending on the download setting, the stored record and the cached .mp4 file. The menus
 * lead on to a playlist picker and a name prompt, all stored in the one optionsDialog field.
 * Deleting a cache entry runs on a worker thread that reports back through cacheHandler on the
 * adapter's thread.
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
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single instance listens to every row's option button. The unqualified downloadDir is the
 * folder where cached files named videoId + ".mp4" are looked for.
 */
public class VideoListAdapter5 extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths {

    /**
     * Null until setVideos is called, and getCount then reports 0. appendVideos and
     * syncWithActivityList both change this list in place.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private AlertDialog.Builder optionsDialogBuilder;
    /**
     * Always the most recently created dialog, so the next menu can dismiss it and the Cancel
     * items can close it.
     */
    private AlertDialog optionsDialog;
    private Context context;
    private ImageLoader imageLoader;
    private FavoriteManager videoStore;
    private InputMethodManager inputMethodManager;
    /**
     * Rebuilt on every click and bind, so it only holds the path of the last video handled.
     */
    private String cachedFilePath = "";
    /**
     * Filled by each showPlaylistPicker call. The picker's item indexes point into this list.
     */
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistStore;
    // Message 5 is sent once a cached file has been deleted
    private Handler cacheHandler = new Handler(new Handler.Callback() {

        // Every message counts as handled; only what 5 produces a toast.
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
     * Needs a thread with a Looper, since cacheHandler binds to the constructing thread. bindData
     * casts context to StreamOrangeActivity, so that activity must be passed.
     */
    public VideoListAdapter5(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context, -1);
        videoStore = new FavoriteManager(this.context);
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistStore = new PlaylistManager(this.context);
    }

    @Override
    public int getCount() {
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int i) {
        // Only valid for indexes below getCount, which is 0 while no list is set.
        return getVideos().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when items move.
        return i;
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
        return new VideoViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Does nothing while no list is set. Otherwise it adds to the same list object given to
     * setVideos, so the caller's list grows too.
     */
    public void appendVideos(List<OrangeVideoYoutube> newVideos) {
        if (videos != null) {
            videos.addAll(newVideos);
            notifyDataSetChanged();
        }
    }

    // Copies the data of the matching video held by the activity into the given video
    private void syncWithActivityList(OrangeVideoYoutube video) {
        // Reads the activity's public videos list directly on every bind.
        StreamOrangeActivity activity = (StreamOrangeActivity) context;
        List<OrangeVideoYoutube> activityVideos = activity.videos;

        if (activityVideos == null || activityVideos.size() <= 0)
            return;

        // The loop has no break, so among several entries with the same id, the last one's data is
        // copied.
        for (int k = 0; k < activityVideos.size(); k++) {
            OrangeVideoYoutube u = activityVideos.get(k);
            if (u.getVideoId().equals(video.getVideoId())) {
                video.copyFrom(u);
            }
        }

    }

    /**
     * The tag is the video bindData stored on the button. The cached menu needs the download
     * setting at 1, a stored record, an existing file and a comment count of 1. For example,
     * setting 0 always gives showOptionsDialog, whatever is on disk.
     */
    @Override
    public void onClick(View view) {
        final OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();

        if (SessionPrefs.getDownload(context) == 1) {
            OrangeVideoYoutube orgVideo = videoStore.getVideoById(video.getVideoId());
            if (orgVideo != null) {
                cachedFilePath = downloadDir + video.getVideoId() + ".mp4";
                File file = new File(cachedFilePath);
                if (file.exists() && orgVideo.getCommentCount() == 1) {
                    showCachedOptionsDialog(video);
                } else
                    showOptionsDialog(video);
            } else
                showOptionsDialog(video);
        } else
            showOptionsDialog(video);
    }

    private void showOptionsDialog(final OrangeVideoYoutube video) {

        // Indexes match the switch: 0 playlist, 1 account broadcast, 2 favorites, 3 share, 4 open
        // link, 5 cancel.
        String[] items = {"Add to playlist", "Add to Youtube Account", "Add to favorites", "Share this video",
                "Download Ringtone", "Cancel"};

        optionsDialogBuilder = new AlertDialog.Builder(this.context);
        optionsDialogBuilder.setTitle(video.getTitle());
        optionsDialogBuilder.setCancelable(true);
        optionsDialogBuilder.setIcon(R.drawable.ic_launcher);
        optionsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                switch (position) {
                    case 0: {
                        showPlaylistPicker(video);
                    }
                    break;

                    case 1: {
                        // The video travels whole as an extra under "videoObject", so its type
                        // must be one putExtra accepts.
                        Intent intent = new Intent("wotube.intent.add.video.account2");
                        intent.putExtra("videoObject", video);
                        context.sendBroadcast(intent);
                    }
                    break;

                    case 2: {
                        // Stores the favorite, then broadcasts so bookmark and local playlist
                        // listeners refresh.
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    }
                    case 3: {
                        ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                    }
                    break;

                    case 4: {
                        ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
                    }
                    break;

                    case 5: {
                        if (optionsDialog != null && optionsDialog.isShowing())
                            optionsDialog.dismiss();
                    }
                    break;
                }
            }
        });

        // Dismisses a dialog left open by an earlier tap before the field is reassigned.
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
        optionsDialog = optionsDialogBuilder.create();
        optionsDialog.show();
    }

    private void showCachedOptionsDialog(final OrangeVideoYoutube video) {

        // "Delete cached file" sits at index 3, moving share, link and cancel to cases 4, 5 and 6.
        String[] items = {"Add to playlist", "Add to Youtube Account", "Add to favorites", "Delete cached file",
                "Share this video", "Download Ringtone", "Cancel"};

        optionsDialogBuilder = new AlertDialog.Builder(this.context);
        optionsDialogBuilder.setTitle(video.getTitle());
        optionsDialogBuilder.setCancelable(true);
        optionsDialogBuilder.setIcon(R.drawable.ic_launcher);
        optionsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                switch (position) {
                    case 0: {
                        showPlaylistPicker(video);
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent("wotube.intent.add.video.account2");
                        intent.putExtra("videoObject", video);
                        context.sendBroadcast(intent);
                    }
                    break;

                    case 2: {
                        videoStore.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    }
                    case 3: {
                        deleteCachedFile(video);
                    }
                    break;

                    case 4: {
                        ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                    }
                    break;

                    case 5: {
                        ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
                    }
                    break;

                    case 6: {
                        if (optionsDialog != null && optionsDialog.isShowing())
                            optionsDialog.dismiss();
                    }
                    break;
                }
            }
        });
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
        optionsDialog = optionsDialogBuilder.create();
        optionsDialog.show();
    }

    /**
     * The store and file work run on a new thread. Message 5 then lets cacheHandler show the toast
     * on the adapter's thread.
     */
    private void deleteCachedFile(final OrangeVideoYoutube video) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                OrangeVideoYoutube orgVideo = videoStore.getVideoById(video.getVideoId());
                if (video != null) {
                    // Steps run in order: stored download state is cleared, playlists are told to
                    // reload, the file is removed, then the notice is posted.
                    videoStore.clearDownload(orgVideo);
                    context.sendBroadcast(new Intent("action.reload.playlist"));
                    FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
                    cacheHandler.sendEmptyMessage(5);
                }
            }
        }).start();
    }

    /**
     * Titles are built in the same order as playlists, so a tapped index selects the matching
     * playlist. For example, with [Rock, Jazz], index 0 adds the video to Rock. With no playlists
     * the dialog shows only its buttons.
     */
    private void showPlaylistPicker(final OrangeVideoYoutube video) {
        playlists = playlistStore.getPlaylists();
        String[] items = new String[playlists.size()];
        for (int k = 0; k < playlists.size(); k++) {
            items[k] = playlists.get(k).getTitle();
        }
        optionsDialogBuilder = new AlertDialog.Builder(this.context);
        optionsDialogBuilder.setTitle("Add to playlist");
        optionsDialogBuilder.setCancelable(true);
        optionsDialogBuilder.setIcon(R.drawable.ic_launcher);

        optionsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                final Playlist2 playlist = playlists.get(position);
                if (playlist == null || video == null)
                    return;
                videoStore.addVideoToPlaylistOnce(video, playlist);
            }
        });

        optionsDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // Cancel only redraws the list; pressing the button already closes the dialog.
                notifyDataSetChanged();
            }
        });

        optionsDialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // The picker closes on the button press, and the name prompt replaces it.
                showNewPlaylistDialog(video);
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
        optionsDialog = optionsDialogBuilder.create();
        optionsDialog.show();
    }

    /**
     * Reassigns optionsDialog without dismissing whatever it held before.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
        optionsDialogBuilder = new AlertDialog.Builder(context);
        optionsDialogBuilder.setTitle("Enter new playlist name");
        final EditText input = new EditText(context);
        optionsDialogBuilder.setView(input);
        // Focus plus a forced keyboard allow typing at once. The keyboard is toggled before the
        // dialog is shown.
        input.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_FORCED, 0);
        }

        optionsDialogBuilder.setNegativeButton("Cancel", null);
        optionsDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // Trimming makes blank input count as empty. For example, "  " gives "" and the
                // empty-name toast, while " Mix" is stored as "Mix" if no playlist has that name.
                String title = input.getText().toString().trim();

                if (!TextUtils.isEmpty(title)) {
                    Playlist2 playlist = playlistStore.getPlaylistByName(title);
                    if (playlist == null) {
                        playlist = new Playlist2();
                        playlist.setTitle(title);
                        // The id returned by insertPlaylist is set on the object before the video
                        // is added to it.
                        long id = playlistStore.insertPlaylist(playlist);
                        playlist.setId(id);
                        videoStore.addVideoToPlaylistOnce(video, playlist);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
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
        optionsDialog = optionsDialogBuilder.create();
        optionsDialog.show();
    }

    /**
     * Holds one row's views. They are found once in bindViews and refilled by bindData whenever
     * the row is reused.
     */
    class VideoViewHolder implements ViewHolder {

        ImageView thumbView;
        ImageView optionButton;
        TextView titleView;
        TextView publisherView;
        TextView durationView;
        TextView viewCountView;
        TextView cachedView;

        private VideoViewHolder() {
        }

        @Override
        public void bindViews(View root) {
            optionButton = (ImageView) root.findViewById(R.id.btnOption);
            thumbView = (ImageView) root.findViewById(R.id.imageThumb);
            titleView = (TextView) root.findViewById(R.id.tvTitle);
            publisherView = (TextView) root.findViewById(R.id.tvPublisher);
            viewCountView = (TextView) root.findViewById(R.id.tvViewCount);
            durationView = (TextView) root.findViewById(R.id.tvDuration);
            cachedView = (TextView) root.findViewById(R.id.tvCached);
            // The adapter is the shared listener; bindData's tag identifies the row's video.
            optionButton.setOnClickListener(VideoListAdapter5.this);
        }

        @Override
        public void bindData(int position) {
            OrangeVideoYoutube video = getVideos().get(position);
            // Updates the element from the activity's copy before its fields are displayed.
            syncWithActivityList(video);

            // The thumbnail address is derived only from the id placed in the %s slot.
            imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumbView, false);
            titleView.setText(video.getTitle());
            publisherView.setText(video.getChannelTitle());
            // The value shown as views comes from getFileSize.
            viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            durationView.setText(TimeUtils2.formatDuration(video.getDuration()));

            optionButton.setTag(video);

            // Applies the same cached test as onClick: a record exists, the file exists and the
            // comment count is 1.
            cachedFilePath = downloadDir + video.getVideoId() + ".mp4";
            File file = new File(cachedFilePath);
            OrangeVideoYoutube orgVideo = videoStore.getVideoById(video.getVideoId());

            if (orgVideo != null) {
                if (file.exists() && orgVideo.getCommentCount() == 1) {
                    // Only settings 0 and 1 change the badge here; other values keep the
                    // visibility the recycled row had.
                    if (SessionPrefs.getDownload(context) == 0) {
                        cachedView.setVisibility(View.GONE);
                    } else if (SessionPrefs.getDownload(context) == 1) {
                        cachedView.setVisibility(View.VISIBLE);
                    }
                } else
                    cachedView.setVisibility(View.GONE);
            } else
                cachedView.setVisibility(View.GONE);
        }
    }
}
