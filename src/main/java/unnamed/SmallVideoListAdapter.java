/*
 * Adapter that fills a list with videos using the compact row layout, where each row's option
 * button opens dialogs that act on that row's video. Before a row is drawn, bindData copies
 * matching data from the hosting activity's main video list into the video. It then fills the row
 * views and tags the option button with the video for onClick. The options menu handles
 * favourites: remove one or clear all, add the video to an existing or new playlist, send it to an
 * account through a broadcast, share a link, or open a web page. The dialogBuilder, dialog and
 * playlists fields are shared along the chain from options to playlist to new-playlist dialog, so
 * only the latest dialog is held.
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

public class SmallVideoListAdapter extends BaseViewHolderAdapter implements View.OnClickListener
{
    private Context context;
    private ArrayList<OrangeVideoYoutube> videos;
    private ImageLoader imageLoader;
    private FavoriteManager favoritesManager;
    /**
     * Rebuilt by each dialog method, so it only describes the dialog currently being created.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Holds the most recently shown dialog. showOptionsDialog and showPlaylistDialog dismiss it if
     * it is still showing before they replace it.
     */
    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Snapshot read in showPlaylistDialog; the playlist click handler indexes into it, so it must
     * stay in step with the titles shown.
     */
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistManager;

    /**
     * The context must be an OrangeMainActivity, because syncWithMainList casts it to read the
     * main list and would otherwise throw ClassCastException when a row is bound.
     */
    public SmallVideoListAdapter(final Context context)
    {
        this.context = context;
        this.imageLoader = new ImageLoader(context, -1);
        this.favoritesManager = new FavoriteManager(this.context);
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.playlistManager = new PlaylistManager(this.context);
    }

    /**
     * Reports zero rows until setVideos gives a non-null list, so an adapter with no data shows an
     * empty list.
     */
    @Override
    public int getCount()
    {
        if (getVideos() == null)
            return 0;
        return getVideos().size();
    }

    @Override
    public Object getItem(int position)
    {
        // No null check here, so this is only valid for positions below getCount.
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    protected Context getContext()
    {
        return this.context;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.video_item_small;
    }

    @Override
    protected ViewHolder createViewHolder()
    {
        return new SmallVideoViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos()
    {
        return this.videos;
    }

    /**
     * Keeps the caller's list reference, not a copy, and notifies so every visible row is bound
     * again.
     */
    public void setVideos(final ArrayList<OrangeVideoYoutube> videos)
    {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole main list without stopping at the first match, so if two entries share a
     * video id the later one wins. For example, with ids [a, b, a] the video takes its data from
     * index 2. A null or empty main list leaves the video unchanged.
     */
    private void syncWithMainList(final OrangeVideoYoutube video)
    {
        final List<OrangeVideoYoutube> list = ((OrangeMainActivity) this.context).videos;
        if (list == null || list.size() <= 0)
            return;
        for (int i = 0; i < list.size(); i++)
        {
            final OrangeVideoYoutube mainVideo = list.get(i);
            if (mainVideo.getVideoId().equals(video.getVideoId()))
                video.copyFrom(mainVideo);
        }

    }

    /**
     * The clicked view is an option button whose tag was set in bindData, so the tag is the video
     * from that row's latest bind.
     */
    @Override
    public void onClick(final View v)
    {
        this.showOptionsDialog((OrangeVideoYoutube) v.getTag());
    }

    /**
     * The position of each label in items is the which value the switch below tests, so reordering
     * the labels means renumbering the cases.
     */
    private void showOptionsDialog(final OrangeVideoYoutube video)
    {
        final String[] items = {"Add to playlist", "Add to Youtube Account", "Delete from favorites", "Delete all favorites", "Share this video", "Download Ringtone", "Cancel"};
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                switch (which)
                {
                    case 0:
                        SmallVideoListAdapter.this.showPlaylistDialog(video);
                        break;
                    case 1:
                        // Hands the video to whatever receiver handles this action. The video goes
                        // in as the videoObject extra, so its type must fit a putExtra overload
                        // such as Parcelable or Serializable.
                        final Intent intent = new Intent("wotube.intent.add.video.account");
                        intent.putExtra("videoObject", video);
                        SmallVideoListAdapter.this.context.sendBroadcast(intent);
                        break;
                    case 2:
                        // The favourite is removed through FavoriteManager and this list is not
                        // edited here; the two broadcasts ask other components to reload.
                        SmallVideoListAdapter.this.favoritesManager.removeFromFavorites(video);
                        SmallVideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        SmallVideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        // Clears every favourite at once, then sends the same two broadcasts as
                        // single removal.
                        SmallVideoListAdapter.this.favoritesManager.clearFavorites();
                        SmallVideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        SmallVideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 4:
                        // The shared link is built only from the video id.
                        ShareUtils.shareLink(SmallVideoListAdapter.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        break;
                    case 5:
                        ShareUtils.openUrl(SmallVideoListAdapter.this.context, "http://app.toneshub.com/?cid=2821&artist=Artist+Name&song=Song+Title");
                        break;
                    case 6:
                        if (SmallVideoListAdapter.this.dialog != null && SmallVideoListAdapter.this.dialog.isShowing())
                        {
                            SmallVideoListAdapter.this.dialog.dismiss();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Dismiss the earlier dialog before the field is overwritten, otherwise it would stay on
        // screen with no reference left to close it.
        if (this.dialog != null && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Reads the playlists again on each call. With zero playlists the list part is empty and only
     * the Cancel and New Playlist buttons remain.
     */
    private void showPlaylistDialog(final OrangeVideoYoutube video)
    {
        this.playlists = this.playlistManager.getPlaylists();
        final String[] items = new String[this.playlists.size()];
        for (int i = 0; i < this.playlists.size(); ++i)
        {
            items[i] = this.playlists.get(i).getTitle();
        }
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle("Add to playlist");
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);
        this.dialogBuilder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                // which is the index into the items array, which was filled in the same order as
                // this playlists snapshot.
                final Playlist2 playlist = SmallVideoListAdapter.this.playlists.get(which);
                if (playlist != null && video != null)
                {
                    // Unlike the new-playlist path, this sends no refresh broadcast.
                    SmallVideoListAdapter.this.favoritesManager.addVideoToPlaylistOnce(video, playlist);
                }
            }
        });
        this.dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                // Cancelling rebinds the visible rows.
                SmallVideoListAdapter.this.notifyDataSetChanged();
            }
        });
        this.dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                SmallVideoListAdapter.this.showNewPlaylistDialog(video);
            }
        });
        if (this.dialog != null && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Asks for a name, creates the playlist if the name is free, and adds the video to it. The
     * text field is captured by the Ok handler.
     */
    private void showNewPlaylistDialog(final OrangeVideoYoutube video)
    {
        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle("Enter new playlist name");
        EditText input = new EditText(this.context);
        this.dialogBuilder.setView(input);
        input.requestFocus();
        if (this.inputMethodManager != null)
        {
            // SHOW_FORCED with no hide flags opens the keyboard for the name field, since the dialog
            // view is not focused yet when it appears.
            this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        this.dialogBuilder.setNegativeButton("Cancel", null);
        this.dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                // Surrounding spaces are dropped: "  Rock " becomes "Rock", and input of only
                // spaces becomes empty and takes the error branch.
                final String newPlaylistTitle = input.getText().toString().trim();
                if (!TextUtils.isEmpty(newPlaylistTitle))
                {
                    // A null result from getPlaylistByName is taken to mean the name is not used
                    // yet.
                    if (SmallVideoListAdapter.this.playlistManager.getPlaylistByName(newPlaylistTitle) == null)
                    {
                        final Playlist2 playlist = new Playlist2();
                        playlist.setTitle(newPlaylistTitle);
                        // The id returned by insertPlaylist is stored on the object before the
                        // video is added, so the add step sees the stored playlist's id.
                        playlist.setId(SmallVideoListAdapter.this.playlistManager.insertPlaylist(playlist));
                        SmallVideoListAdapter.this.favoritesManager.addVideoToPlaylistOnce(video, playlist);
                        SmallVideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    }
                    else
                    {
                        Toast.makeText(SmallVideoListAdapter.this.context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(SmallVideoListAdapter.this.context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Caches one row's views so bindData can refill a recycled row without looking views up again.
     */
    class SmallVideoViewHolder implements ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView publisherView;
        TextView durationView;
        TextView viewCountView;
        ImageView optionButton;

        private SmallVideoViewHolder() {}

        @Override
        public void bindViews(final View view) {
            this.optionButton = (ImageView) view.findViewById(R.id.btnOption);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageThumb);
            this.titleView = (TextView) view.findViewById(R.id.tvTitle);
            this.publisherView = (TextView) view.findViewById(R.id.tvPublisher);
            this.viewCountView = (TextView) view.findViewById(R.id.tvViewCount);
            this.durationView = (TextView) view.findViewById(R.id.tvDuration);
            // Every row shares the adapter as one click listener; the row is told apart only by
            // the button's tag.
            this.optionButton.setOnClickListener(SmallVideoListAdapter.this);
        }

        @Override
        public void bindData(final int position) {
            final OrangeVideoYoutube video = SmallVideoListAdapter.this.getVideos().get(position);
            // Sync first so that every field read below reflects the main list's copy of the
            // video.
            SmallVideoListAdapter.this.syncWithMainList(video);
            // The thumbnail address is formed by putting the video id into the format string's %s.
            SmallVideoListAdapter.this.imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), this.thumbnail, false);
            this.titleView.setText(video.getTitle());
            this.publisherView.setText(video.getThumbnailUrl());
            this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
            // Tagging last ties the button to the video this row now shows, replacing whatever a
            // recycled row held before.
            this.optionButton.setTag(video);
        }
    }
}
