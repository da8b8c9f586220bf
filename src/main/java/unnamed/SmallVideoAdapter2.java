/*
 * Shows playlist videos in a compact row layout, each row with an options menu tied to the
 * playlist given in the constructor. A row is drawn by copying the current state of the matching
 * video from the main activity's list, then filling the views and tagging the option button with
 * the video. A button tap opens the same six-entry menu as the full-size playlist list. Chosen
 * entries change data through FavoriteManager and send refresh broadcasts. The dialog is held in
 * one field so that opening a new menu closes the old one.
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

public class SmallVideoAdapter2 extends BaseViewHolderAdapter implements View.OnClickListener {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteManager favoriteManager;
    /**
     * The target of Delete from playlist; it is set only by the constructor.
     */
    private Playlist2 playlist;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    public SmallVideoAdapter2(Context context, Playlist2 playlist) {
        this.context = context;
        this.playlist = playlist;
        imageLoader = new ImageLoader(context, -1);
        favoriteManager = new FavoriteManager(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is not stable after setVideos.
        return position;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getLayoutId() {
        // Uses the compact row layout; the ids looked up in bindViews must exist in it.
        return R.layout.video_item_small;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new SmallItemHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos) {
        this.videos = videos;
        // Each call redraws all visible rows from the new list reference.
        notifyDataSetChanged();
    }

    class SmallItemHolder implements ViewHolder {

        ImageView optionButton;
        ImageView thumb;
        TextView title;
        TextView publisher;
        TextView viewCount;
        TextView duration;

        /**
         * Runs once per new row view, and every row's button shares this adapter as its click
         * listener.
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
            optionButton.setOnClickListener(SmallVideoAdapter2.this);
        }

        @Override
        public void bindData(int position) {
            // Unlike the full-size adapters, the thumbnail height is left as the layout sets it.
            OrangeVideoYoutube video = getVideos().get(position);
            syncWithMainList(video);
            imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumb, false);
            title.setText(video.getTitle());
            publisher.setText(video.getThumbnailUrl());
            viewCount.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            duration.setText(TimeUtils2.formatDuration(video.getDuration()));
            // Set on each bind because views are reused; onClick depends on it to find the tapped
            // video.
            optionButton.setTag(video);
        }
    }

    /**
     * Copy the state of the matching video in the main list into this video
     * @param v video need to be sync
     */
    private void syncWithMainList(OrangeVideoYoutube v) {
        // The constructor's context must be an OrangeMainActivity, or this cast throws
        // ClassCastException.
        List<OrangeVideoYoutube> orangeVideos = ((OrangeMainActivity)context).videos;
        if (orangeVideos == null || orangeVideos.size() <= 0) {
            return;
        }
        for (int i = 0; i < orangeVideos.size(); i++) {
            OrangeVideoYoutube videoInList = orangeVideos.get(i);
            // The scan goes on after a match, so the last entry with an equal id decides the
            // copied state.
            if (videoInList.getVideoId().equals(v.getVideoId())) {
                v.copyFrom(videoInList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag holds the video from the row's most recent bindData.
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
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Case numbers index the items array in order, so reordering the labels means
                // changing these cases as well.
                switch (item) {
                    case 0:
                        // Removes the video from the constructor's playlist; the shown rows update
                        // only after a listener handles the broadcast.
                        favoriteManager.removeFromPlaylist(video, playlist);
                        context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
                        break;
                    case 1:
                        Intent i = new Intent("wotube.intent.add.video.account");
                        i.putExtra("videoObject", video);
                        context.sendBroadcast(i);
                        break;
                    case 2:
                        // Both broadcasts follow the save, so favorites and playlist screens can
                        // each reload.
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
