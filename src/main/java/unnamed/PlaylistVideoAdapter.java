/*
 * Lists the videos of a single playlist and gives each row an options menu. The playlist is fixed
 * in the constructor, and the menu's delete entry removes the tapped video from that playlist.
 * Rows are built the same way as in the favorites list: each bind first copies the current state
 * of the matching video from the main activity's list, then fills the views. Changes go through
 * FavoriteManager and are followed by refresh broadcasts. One dialog field is shared, so a new
 * menu takes the place of any menu still showing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistVideoAdapter extends BaseViewHolderAdapter implements View.OnClickListener {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteManager favoriteManager;
    /**
     * The playlist that Delete from playlist removes videos from; it is set once and never
     * replaced.
     */
    private Playlist2 playlist;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    public PlaylistVideoAdapter(Context context, Playlist2 playlist) {
        this.context = context;
        this.playlist = playlist;

        imageLoader = new ImageLoader(context, -1);
        favoriteManager = new FavoriteManager(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is bound before setVideos supplies data.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different video after the list changes.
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
        return new PlaylistItemHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        // Replaces the shown list by reference and redraws every visible row.
        this.notifyDataSetChanged();
    }

    class PlaylistItemHolder implements ViewHolder {

        ImageView optionButton;
        ImageView thumb;
        TextView title;
        TextView publisher;
        TextView viewCount;
        TextView duration;

        /**
         * Runs once per new row view; the adapter itself handles every option button click.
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
            optionButton.setOnClickListener(PlaylistVideoAdapter.this);
        }

        @Override
        public void bindData(int position) {
            // Keeps a 16:9 thumbnail using integer division: a width of 720 gives 720 / 32 = 22,
            // then 22 * 18 = 396.
            thumb.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / 32 * 18;

            OrangeVideoYoutube video = getVideos().get(position);
            // Copies state from the main list before the views are filled, so the row shows
            // current values.
            syncWithMainList(video);
            imageLoader.displayImage(
                    String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()),
                    thumb, false);
            title.setText(video.getTitle());
            publisher.setText(video.getThumbnailUrl());
            viewCount.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            duration.setText(TimeUtils2.formatDuration(video.getDuration()));

            // bind data
            optionButton.setTag(video);
        }
    }

    /**
     * Copy the state of the matching video in the main list into this video
     * @param v video need to be sync
     */
    private void syncWithMainList(OrangeVideoYoutube v) {
        // Requires the context given to the constructor to be an OrangeMainActivity; any other
        // context makes this cast throw.
        List<OrangeVideoYoutube> orangeVideos = ((OrangeMainActivity)context).videos;
        if (orangeVideos == null || orangeVideos.size() <= 0) {
            return;
        }
        // Every entry is checked; with duplicate ids the last match is copied last and wins.
        for (int i = 0; i < orangeVideos.size(); i++) {
            OrangeVideoYoutube videoInList = orangeVideos.get(i);
            if (videoInList.getVideoId().equals(v.getVideoId())) {
                v.copyFrom(videoInList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Reads the video stored on the button during bindData.
        final OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();
        showItemMenu(video);
    }

    /**
     * Show video menu list
     */
    private void showItemMenu(final OrangeVideoYoutube video) {
        // Create menu list and create instem
        String[] items = new String[] { "Delete from playlist", "Add to Youtube Account", "Add to favorites", "Share this video", "Download Ringtone", "Cancel" };
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(video.getTitle());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(items, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Case numbers follow the order of the items array above and must be changed along
                // with it.
                switch (item) {
                    case 0:
                        // The shown list is not changed directly; the broadcast lets listeners
                        // reload it.
                        favoriteManager.removeFromPlaylist(video, playlist);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 1:
                        Intent i = new Intent("wotube.intent.add.video.account");
                        i.putExtra("videoObject", video);
                        context.sendBroadcast(i);
                        break;
                    case 2:
                        // Favorites and playlists both get refresh broadcasts, so both kinds of
                        // screen can reload.
                        favoriteManager.addToFavorites(video);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 3:
                        ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
                        break;
                    case 4:
                        ShareUtils.shareLink(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
                        break;
                    case 5:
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
}
