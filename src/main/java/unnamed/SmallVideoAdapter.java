/*
 * Shows videos as compact rows of the video_item_small layout, and gives each row an option button
 * that opens a chain of dialogs: an action menu, a playlist picker and a name prompt for a new
 * playlist. Before each row is drawn, its video is refreshed from the list held by the hosting
 * activity, picked by a saved player setting. The adapter is its own click listener, and the
 * button's tag carries the row's video. One field holds the dialog created last.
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
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoAdapter extends BaseViewHolderAdapter implements
        View.OnClickListener {
    /**
     * Null until setVideos runs; getCount then reports zero and addVideos does nothing.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private ImageLoader imageLoader;
    private Context context;
    private FavoriteManager favoriteManager;
    /**
     * Reloaded from the playlist store each time the playlist picker opens. The picker's item
     * indices point into it.
     */
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistStore;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the dialog most recently created by any of the three show methods.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    public SmallVideoAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context, -1);
        favoriteManager = new FavoriteManager(this.context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistStore = new PlaylistManager(this.context);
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
        return new SmallVideoViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list given to setVideos, so that caller-owned list grows as well.
     */
    public void addVideos(List<OrangeVideoYoutube> videos) {
        if (this.videos != null) {
            this.videos.addAll(videos);
            notifyDataSetChanged();
        }
    }

    // Copies the state of the matching video from the hosting activity's list
    private void syncWithLibrary(OrangeVideoYoutube video) {

        // Starts empty, so a player setting other than 0 or 1 leaves nothing to copy. Setting 0
        // needs the context to be an OrangeMainActivity and setting 1 a MainStreamOrangeActivity,
        // because the context is cast to them.
        List<OrangeVideoYoutube> result = new ArrayList<OrangeVideoYoutube>();
        if (SessionPrefs.getEnablePlayer(context) == 0) {
            result = ((OrangeMainActivity) this.context).videos;
        } else if (SessionPrefs
                .getEnablePlayer(context) == 1) {
            result = ((MainStreamOrangeActivity) this.context).allVideos;
        }
        if (result != null && result.size() > 0) {
            // Every entry with a matching id is copied in turn. With duplicates, the last match in
            // the activity's list sets the final state.
            for (int i = 0; i < result.size(); i++) {
                OrangeVideoYoutube item = result.get(i);
                if (item.getVideoId().equals(video.getVideoId())) {
                    video.copyFrom(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // bindData set this tag to the row's video, so the click acts on whatever video that
        // recycled row shows now.
        OrangeVideoYoutube video = (OrangeVideoYoutube) v.getTag();
        showOptionsDialog(video);
    }

    private void showOptionsDialog(final OrangeVideoYoutube video) {
        // The menu index drives the switch below: 0 is the playlist picker, 1 the account
        // broadcast, 2 favorites, 3 share, 4 the ringtone link, 5 cancel. Keep both in the same
        // order.
        final String[] menu = {"Add to playlist",
                "Add to Youtube Account", "Add to favorites",
                "Share this video", "Download Ringtone", "Cancel"};
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showAddToPlaylistDialog(video);
                        break;
                    case 1:
                        Intent intent1 = new Intent(
                                "wotube.intent.add.video.account");
                        intent1.putExtra("videoObject", video);
                        context.sendBroadcast(intent1);
                        break;
                    case 2:
                        favoriteManager.addToFavorites(video);
                        // After the favorite is saved, two broadcasts go out. The second is the
                        // same local-playlist refresh action the name prompt sends.
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        // The shared text is a watch link built from the video id.
                        ShareUtils.shareLink(
                                context,
                                "https://www.youtube.com/watch?v="
                                        + video.getVideoId());
                        break;
                    case 4:
                        ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 5:
                        // This refers to the adapter's field, not the dialog parameter that
                        // shadows it inside this listener.
                        if (SmallVideoAdapter.this.dialog != null && SmallVideoAdapter.this.dialog.isShowing()) {
                            SmallVideoAdapter.this.dialog.dismiss();
                        }
                        break;

                }

            }
        });

        // The previous dialog, if still showing, is closed before the field is overwritten, so the
        // options menu never stacks on another dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showAddToPlaylistDialog(final OrangeVideoYoutube video) {
        // Titles are copied in the playlists' own order, so the index which passed to the item
        // listener selects the matching Playlist2.
        playlists = playlistStore.getPlaylists();
        String[] list = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            list[i] = playlists.get(i).getTitle();
        }
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Add to playlist");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes the field, which is refreshed only when this dialog is built, so the
                // index still matches the titles shown.
                Playlist2 playlist = playlists.get(which);
                if (playlist != null && video != null) {

                    favoriteManager.addVideoToPlaylistOnce(video, playlist);

                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only redraws the list rows; the AlertDialog button closes the
                        // dialog itself.
                        notifyDataSetChanged();
                    }
                });

        dialogBuilder.setPositiveButton("New Playlist",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the name prompt for a new playlist that will receive this same
                        // video.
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
     * Prompts for a new playlist name and forces the soft keyboard open before the dialog shows.
     * It is reached from the picker's New Playlist button. Unlike the other two show methods, it
     * replaces the dialog field without first dismissing a showing dialog.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Enter new playlist name");
        final EditText input = new EditText(context);
        dialogBuilder.setView(input);
        input.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed input decides three outcomes. A blank name gives one error
                        // toast, a name already in the store gives another, and only an unused
                        // name creates a playlist.
                        String name = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            Playlist2 existing = playlistStore
                                    .getPlaylistByName(name);
                            if (existing == null) {
                                Playlist2 playlist = new Playlist2();
                                playlist.setTitle(name);
                                // The id returned by insertPlaylist is stored on the new object
                                // before the video is added, so the add call sees the playlist's
                                // store id.
                                playlist.setId(playlistStore
                                        .insertPlaylist(playlist));
                                favoriteManager.addVideoToPlaylistOnce(video, playlist);
                                // Sent only after a playlist was created, so a rejected name
                                // triggers no refresh.
                                context.sendBroadcast(new Intent(
                                        "com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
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

    class SmallVideoViewHolder implements ViewHolder {
        ImageView thumbImage;
        ImageView optionButton;
        TextView titleText;
        TextView publisherText;
        TextView viewCountText;
        TextView durationText;

        @Override
        public void bindViews(View root) {
            // Runs once per inflated row. Every row's option button shares the adapter as its
            // listener.
            optionButton = (ImageView) root.findViewById(R.id.btnOption);
            thumbImage = (ImageView) root.findViewById(R.id.imageThumb);
            titleText = (TextView) root.findViewById(R.id.tvTitle);
            publisherText = (TextView) root.findViewById(R.id.tvPublisher);
            viewCountText = (TextView) root.findViewById(R.id.tvViewCount);
            durationText = (TextView) root.findViewById(R.id.tvDuration);
            optionButton.setOnClickListener(SmallVideoAdapter.this);

        }

        @Override
        public void bindData(int position) {
            // syncWithLibrary runs on every bind and changes this adapter's own list entry in
            // place. A row therefore shows the activity's copy of the video whenever a matching id
            // exists there.
            OrangeVideoYoutube video = getVideos().get(position);
            syncWithLibrary(video);
            // The video id fills the %s of the thumbnail path.
            String imageUrl = String.format(
                    "http://i1.ytimg.com/vi/%s/mqdefault.jpg",
                    video.getVideoId());
            imageLoader.displayImage(imageUrl, thumbImage, false);
            titleText.setText(video.getTitle());
            publisherText.setText(video.getThumbnailUrl());
            // The view-count line is formatCount applied to getFileSize, plus a " views" suffix.
            viewCountText.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            durationText
                    .setText(TimeUtils2.formatDuration(video.getDuration()));
            // Rows are recycled, so the tag is reset on each bind; onClick reads it to find the
            // video.
            optionButton.setTag(video);

        }
    }

}
