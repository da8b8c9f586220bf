/*
 * Adapter that fills a list with videos using the full-size row layout, with the thumbnail height
 * scaled to the screen width. Each row's option button opens dialogs that act on that row's video.
 * When a row is bound, the video is first refreshed from the hosting activity's main list, then
 * shown, and the option button is tagged with it so onClick can find it. The options menu adds the
 * video to favourites or to a playlist, removes it from history or clears the history, broadcasts
 * it for an account, shares a link, or opens a web page. The shared dialogBuilder, dialog and
 * playlists fields carry state from the options dialog through the playlist and new-playlist
 * dialogs, so only the latest dialog is held.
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

public class VideoListAdapter extends BaseViewHolderAdapter implements View.OnClickListener
{
    private Context context;
    private ArrayList<OrangeVideoYoutube> videos;
    private ImageLoader imageLoader;
    private FavoriteManager favoritesManager;
    /**
     * Replaced by each dialog method; it only describes the dialog being built at that moment.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * The last dialog shown. The options and playlist dialogs dismiss it if it is still visible
     * before replacing it, so two of them do not pile up.
     */
    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Titles list and click handler both come from this one snapshot, so an index picked in the
     * dialog maps to the same playlist.
     */
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistManager;

    /**
     * syncWithMainList casts this context to OrangeMainActivity, so the adapter must be created
     * with that activity or binding a row throws ClassCastException.
     */
    public VideoListAdapter(final Context context)
    {
        this.context = context;
        this.imageLoader = new ImageLoader(context, -1);
        this.favoritesManager = new FavoriteManager(this.context);
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.playlistManager = new PlaylistManager(this.context);
    }

    /**
     * Zero until setVideos supplies a non-null list, so the list shows no rows before data
     * arrives.
     */
    @Override
    public int getCount()
    {
        if (getVideos() == null)
            return 0;
        return getVideos().size();
    }

    /**
     * Reads the list without a null check; callers must stay below getCount.
     */
    @Override
    public Object getItem(int position)
    {
        return getVideos().get(position);
    }

    /**
     * Ids are positions, so they are not stable across setVideos calls.
     */
    @Override
    public long getItemId(int position)
    {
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
        return R.layout.video_item;
    }

    @Override
    protected ViewHolder createViewHolder()
    {
        return new VideoViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos()
    {
        return this.videos;
    }

    /**
     * Stores the given list reference itself and asks the list to rebind.
     */
    public void setVideos(final ArrayList<OrangeVideoYoutube> videos)
    {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Visits every main-list entry and copies from each one whose id matches, so with duplicates
     * the last match is the one kept. For example, with ids [x, y, x] the data comes from index 2.
     * A null or empty main list returns early and leaves the video as it was.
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
     * The tag was placed on the option button in bindData, so it holds the video this row last
     * showed.
     */
    @Override
    public void onClick(final View v)
    {
        this.showOptionsDialog((OrangeVideoYoutube) v.getTag());
    }

    /**
     * The which value the handler switches on is the label's index in items, so labels and case
     * numbers must change together.
     */
    private void showOptionsDialog(final OrangeVideoYoutube video)
    {
        final String[] items = {"Add to playlist", "Add to Youtube Account", "Add to favorite", "Delete from history", "Delete all history", "Share this video", "Download Ringtone", "Cancel"};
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
                        VideoListAdapter.this.showPlaylistDialog(video);
                        break;
                    case 1:
                        // The video travels as the videoObject extra to receivers of this action.
                        // Its type must match a putExtra overload, such as Parcelable or
                        // Serializable, for this to compile.
                        final Intent intent = new Intent("wotube.intent.add.video.account");
                        intent.putExtra("videoObject", video);
                        VideoListAdapter.this.context.sendBroadcast(intent);
                        break;
                    // Adds to favourites, then broadcasts so components listening for favourite
                    // and local playlist changes reload.
                    case 2:
                        VideoListAdapter.this.favoritesManager.addToFavorites(video);
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    // Removes just this video from the history, then uses the same reload
                    // broadcasts and toast pattern as clearing all history.
                    case 3:
                        // The toast text comes from this case, not from the result of
                        // removeFromHistory.
                        VideoListAdapter.this.favoritesManager.removeFromHistory(video);
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(VideoListAdapter.this.context, "This video is removed from history", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Clears the history store through clearHistory. The two broadcasts then
                        // tell the history screen and the local playlist screens to reload.
                        VideoListAdapter.this.favoritesManager.clearHistory();
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.UPDATE_HISTORY"));
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        Toast.makeText(VideoListAdapter.this.context, "Clear all history", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // The link only needs the video id.
                        ShareUtils.shareLink(VideoListAdapter.this.context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        break;
                    case 6:
                        ShareUtils.openUrl(VideoListAdapter.this.context, "http://app.toneshub.com/?cid=2821&artist=Artist+Name&song=Song+Title");
                        break;
                    case 7:
                        if (VideoListAdapter.this.dialog != null && VideoListAdapter.this.dialog.isShowing())
                        {
                            VideoListAdapter.this.dialog.dismiss();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Close any still-visible earlier dialog before dropping the only reference to it.
        if (this.dialog != null && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Fetches the playlists fresh on each call. If there are none, the dialog shows only its
     * Cancel and New Playlist buttons.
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
                // Index which selects from the same snapshot that produced the titles, in the same
                // order.
                final Playlist2 playlist = VideoListAdapter.this.playlists.get(which);
                if (playlist != null && video != null)
                {
                    // No refresh broadcast is sent here, unlike when a new playlist is created.
                    VideoListAdapter.this.favoritesManager.addVideoToPlaylistOnce(video, playlist);
                }
            }
        });
        this.dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                // Cancelling rebinds the visible rows.
                VideoListAdapter.this.notifyDataSetChanged();
            }
        });
        this.dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                VideoListAdapter.this.showNewPlaylistDialog(video);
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
     * Shows a text field for a new playlist name. On Ok it creates the playlist if the name is
     * free and adds the video to it, otherwise it shows a toast.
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
            // SHOW_FORCED raises the keyboard for the name field. It has to be forced because the
            // dialog is not showing yet when this line runs.
            this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        this.dialogBuilder.setNegativeButton("Cancel", null);
        this.dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which)
            {
                // Trimming means " Mix " is stored as "Mix", and a name of only spaces counts as
                // empty.
                final String newPlaylistTitle = input.getText().toString().trim();
                if (!TextUtils.isEmpty(newPlaylistTitle))
                {
                    // The name is treated as free only when getPlaylistByName returns null.
                    if (VideoListAdapter.this.playlistManager.getPlaylistByName(newPlaylistTitle) == null)
                    {
                        final Playlist2 playlist = new Playlist2();
                        playlist.setTitle(newPlaylistTitle);
                        // The id from insertPlaylist is set before the video is added, so the
                        // playlist link uses the stored playlist's id.
                        playlist.setId(VideoListAdapter.this.playlistManager.insertPlaylist(playlist));
                        VideoListAdapter.this.favoritesManager.addVideoToPlaylistOnce(video, playlist);
                        // Only this path broadcasts a local playlist refresh after adding a video.
                        VideoListAdapter.this.context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    }
                    else
                    {
                        Toast.makeText(VideoListAdapter.this.context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(VideoListAdapter.this.context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Holds one row's views so rebinding a recycled row skips the view lookups.
     */
    class VideoViewHolder implements ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView publisherView;
        TextView durationView;
        TextView viewCountView;
        ImageView optionButton;

        private VideoViewHolder() {}

        @Override
        public void bindViews(final View view) {
            this.optionButton = (ImageView) view.findViewById(R.id.btnOption);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageThumb);
            this.titleView = (TextView) view.findViewById(R.id.tvTitle);
            this.publisherView = (TextView) view.findViewById(R.id.tvPublisher);
            this.viewCountView = (TextView) view.findViewById(R.id.tvViewCount);
            this.durationView = (TextView) view.findViewById(R.id.tvDuration);
            // The adapter is the single click listener for every row; which video was clicked
            // comes from the tag.
            this.optionButton.setOnClickListener(VideoListAdapter.this);
        }

        /**
         * Integer division happens before the multiplication: a width of 1080 gives 1080 / 32 =
         * 33, then 33 * 18 = 594 px, while 720 gives 22 * 18 = 396. The height is set on every
         * bind, before the image loads.
         */
        @Override
        public void bindData(final int position) {
            // Keep the thumbnail at a 32:18 aspect ratio of the screen width
            this.thumbnail.getLayoutParams().height = ScreenUtils.getScreenWidth(VideoListAdapter.this.context) / 32 * 18;
            final OrangeVideoYoutube video = VideoListAdapter.this.getVideos().get(position);
            // Syncing before the reads below makes the row show the main list's data for this
            // video.
            VideoListAdapter.this.syncWithMainList(video);
            // The video id fills the format string's %s to form the thumbnail address.
            VideoListAdapter.this.imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), this.thumbnail, false);
            this.titleView.setText(video.getTitle());
            this.publisherView.setText(video.getThumbnailUrl());
            this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
            // Set last so the button points at the video this row now shows, not one from an
            // earlier use of a recycled row.
            this.optionButton.setTag(video);
        }
    }
}
