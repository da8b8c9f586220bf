/*
 * Lists favorite videos as rows and gives each row an options menu. The list view draws rows
 * through the base adapter's view holder, so setVideos must be called before rows appear; each
 * bindData first copies the current state of the matching video from the main activity's list. A
 * tap on a row's option button opens a menu dialog, which can chain into a playlist picker and
 * then a new-playlist name dialog. All three dialogs share one builder field and one dialog field,
 * so each new dialog takes the place of the one before it. Changes are saved through
 * FavoriteManager and PlaylistManager, and broadcasts tell other screens to refresh.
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

public class FavoriteVideoAdapter extends BaseViewHolderAdapter implements View.OnClickListener {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Held by reference as given to setVideos, and may be null until then; rows and menus read
     * straight from it.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteManager favoriteManager;
    /**
     * Filled by showPlaylistPicker and read by that picker's click listener, so item indices
     * always refer to the list that was last loaded.
     */
    private ArrayList<Playlist2> playlists;
    private PlaylistManager playlistRepo;
    private InputMethodManager inputMethod;

    private AlertDialog.Builder dialogBuilder;
    /**
     * The one dialog currently tracked across all three menus; each show method overwrites it, and
     * the menu's Cancel entry dismisses through it.
     */
    private AlertDialog dialog;

    public FavoriteVideoAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context, -1);
        favoriteManager = new FavoriteManager(this.context);
        // Can be null, which is why showNewPlaylistDialog checks it before showing the keyboard.
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistRepo = new PlaylistManager(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached to a list view before
        // any data is set.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setVideos has been given a non-null list; the list view only asks for positions
        // below getCount.
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across setVideos calls.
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
        return new FavoriteItemHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        // Redraws every visible row; the same call is needed after changing the held list in
        // place.
        this.notifyDataSetChanged();
    }

    class FavoriteItemHolder implements ViewHolder {

        ImageView optionButton;
        ImageView thumb;
        TextView title;
        TextView publisher;
        TextView viewCount;
        TextView duration;

        /**
         * Runs once per inflated row view. Every row shares the adapter as its click listener and
         * tells rows apart through the view's tag.
         */
        @Override
        public void bindViews(View parentView) {
            optionButton = (ImageView) parentView.findViewById(R.id.btnOption);
            thumb = (ImageView) parentView.findViewById(R.id.imageThumb);
            title = (TextView) parentView.findViewById(R.id.tvTitle);
            publisher = (TextView) parentView.findViewById(R.id.tvPublisher);
            viewCount = (TextView) parentView.findViewById(R.id.tvViewCount);
            duration = (TextView) parentView.findViewById(R.id.tvDuration);

            // binding listener
            optionButton.setOnClickListener(FavoriteVideoAdapter.this);
        }

        @Override
        public void bindData(int position) {
            // Sets a 16:9 thumbnail height from the screen width, using integer math: a width of
            // 1080 gives 1080 / 32 = 33, then 33 * 18 = 594.
            thumb.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / 32 * 18;

            OrangeVideoYoutube video = getVideos().get(position);
            // Runs before any field is read, so the row shows the main list's copy of the video's
            // state.
            syncWithMainList(video);
            imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumb, false);
            title.setText(video.getTitle());
            publisher.setText(video.getThumbnailUrl());
            viewCount.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            duration.setText(TimeUtils2.formatDuration(video.getDuration()));
            // Set again on every bind because row views are recycled; onClick reads the video from
            // this tag.
            optionButton.setTag(video);
        }
    }

    /**
     * Copy the state of the matching video in the main list into this video
     * @param v video need to be sync
     */
    private void syncWithMainList(OrangeVideoYoutube v) {
        // Precondition: the adapter's context must be an OrangeMainActivity, or this cast throws
        // ClassCastException.
        List<OrangeVideoYoutube> orangeVideos = ((OrangeMainActivity)context).videos;
        if (orangeVideos == null || orangeVideos.size() <= 0) {
            return;
        }
        // The loop does not stop at the first match, so if an id appears twice the last match is
        // the one copied.
        for (int i = 0; i < orangeVideos.size(); i++) {
            OrangeVideoYoutube videoInList = orangeVideos.get(i);
            if (videoInList.getVideoId().equals(v.getVideoId())) {
                v.copyFrom(videoInList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag was set in bindData, so this is the video shown in the tapped row.
        final OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();
        showItemMenu(video);
    }

    /**
     * Show video menu list
     */
    private void showItemMenu(final OrangeVideoYoutube video) {
        // Create menu list and create instem
        String[] items = new String[] { "Add to playlist", "Add to Youtube Account", "Delete from favorites", "Delete all favorites", "Share this video", "Download Ringtone", "Cancel" };
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Case numbers are indexes into the items array and must be changed along with its
                // order.
                switch (item) {
                    case 0:
                        showPlaylistPicker(video);
                        break;
                    case 1:
                        Intent i = new Intent("wotube.intent.add.video.account");
                        // This putExtra overload requires OrangeVideoYoutube to be Serializable or
                        // Parcelable.
                        i.putExtra("videoObject", video);
                        context.sendBroadcast(i);
                        break;
                    case 2:
                        // Only the stored favorites change here; the shown list is left as it is,
                        // and the broadcasts let listeners reload it.
                        favoriteManager.removeFromFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        // Clears every favorite, not just this video, and sends the same two
                        // broadcasts as a single removal.
                        favoriteManager.clearFavorites();
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 4:
                        ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        break;
                    case 5:
                        ShareUtils.shareLink(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 6:
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }
            }
        });
        // Dismiss old dialog and assign new dialog
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showPlaylistPicker(final OrangeVideoYoutube video) {
        // Reloaded each time the picker opens, so playlists made since the last opening are
        // included.
        playlists = playlistRepo.getPlaylists();
        // Titles are copied in list order, so a tapped index refers to the same entry in
        // playlists.
        String[] strPlaylists = new String[playlists.size()];
        for (int i = 0; i < playlists.size(); i++) {
            strPlaylists[i] = playlists.get(i).getTitle();
        }
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Add to playlist");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(strPlaylists, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Playlist2 playlist = playlists.get(item);
                if (playlist != null && video != null) {
                    // The dialog closes itself on an item click; nothing is broadcast or refreshed
                    // here.
                    favoriteManager.addVideoToPlaylistOnce(video, playlist);
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only redraws the rows; nothing is saved.
                FavoriteVideoAdapter.this.notifyDataSetChanged();
            }
        });
        dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker closes when its button is clicked, so the name dialog opens in its
                // place.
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
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Enter new playlist name");
        // The text field is built in code and set as the dialog's whole content.
        final EditText nameInput = new EditText(context);
        dialogBuilder.setView(nameInput);
        nameInput.requestFocus();
        if (inputMethod != null) {
            // Forces the keyboard open so the user can type the name without tapping the field
            // first.
            inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        dialogBuilder.setNegativeButton("Cancel", null);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading and trailing spaces are removed, so "  Rock " is saved as "Rock", and
                // input of only spaces counts as empty.
                String playlistName = nameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(playlistName)) {
                    // Names are unique: if a playlist with this name already exists, nothing is
                    // created and a toast is shown.
                    Playlist2 existing = playlistRepo.getPlaylistByName(playlistName);
                    if (existing == null) {
                        Playlist2 playlist = new Playlist2();
                        playlist.setTitle(playlistName);
                        long id = playlistRepo.insertPlaylist(playlist);
                        // The id from the insert is stored on the object before the video is
                        // added, so the link points at the new stored row.
                        playlist.setId(id);
                        favoriteManager.addVideoToPlaylistOnce(video, playlist);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                    }
                    else {
                        Toast.makeText(context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The previous dialog is not dismissed here because the picker has already closed after
        // its button click.
        dialog = dialogBuilder.create();
        dialog.show();
    }
}
