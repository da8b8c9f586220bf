/*
 * Binds a list of OrangeVideoYoutube search results to full-width rows whose thumbnail height is
 * scaled to the screen width, and opens a share dialog from each row's option button. The adapter
 * hands its layout and VideoViewHolder to BaseViewHolderAdapter through getLayoutId and
 * createViewHolder. bindViews caches each row's child views and makes the adapter the option
 * button's click listener. bindData fills the views and tags that button with the row's video,
 * which onClick reads back to build the dialog, so a row must be bound before its button is
 * tapped.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

public class SearchListAdapter extends BaseViewHolderAdapter implements
        View.OnClickListener {
    /**
     * Last dialog shown; onClick dismisses it before replacing it, and the Cancel option dismisses
     * it through this field.
     */
    private AlertDialog dialog;

    private AlertDialog.Builder dialogBuilder;

    private Context context;

    private ImageLoader imageLoader;

    private InputMethodManager inputMethodManager;

    private ArrayList<OrangeVideoYoutube> items;

    private PlaylistManager playlistManager;

    private FavoriteManager favoriteManager;

    public SearchListAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context, -1);
        this.favoriteManager = new FavoriteManager(this.context);
        this.inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.playlistManager = new PlaylistManager(this.context);
    }

    public int getCount() {
        // A null list counts as empty, so the list can be shown before setItems is first called.
        return this.getItems() == null ? 0 : this.getItems().size();
    }

    public Object getItem(int position) {
        // Unlike getCount, this has no guard for a null list or an out-of-range position.
        return this.getItems().get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so after setItems swaps the list, a row's id no longer
        // follows its video.
        return position;
    }

    protected Context getContext() {
        return this.context;
    }

    protected int getLayoutId() {
        return R.layout.video_item;
    }

    protected ViewHolder createViewHolder() {
        return new VideoViewHolder();
    }

    class VideoViewHolder implements ViewHolder {

        ImageView thumbnail;

        ImageView optionButton;

        TextView titleView;

        TextView publisherView;

        TextView durationView;

        TextView viewCountView;

        private VideoViewHolder() {
        }

        public void bindViews(View view) {
            this.optionButton = (ImageView) view.findViewById(R.id.btnOption);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageThumb);
            this.titleView = (TextView) view.findViewById(R.id.tvTitle);
            this.publisherView = (TextView) view.findViewById(R.id.tvPublisher);
            this.viewCountView = (TextView) view.findViewById(R.id.tvViewCount);
            this.durationView = (TextView) view.findViewById(R.id.tvDuration);

            // One listener, the adapter, serves every row; it finds the video from the button's
            // tag rather than from the holder.
            this.optionButton.setOnClickListener(SearchListAdapter.this);
        }

        /**
         * The width is divided before it is multiplied, so the result truncates: a 1080-pixel
         * screen gives 1080 / 32 = 33, times 18 = 594 pixels rather than 607.5.
         */
        public void bindData(int position) {
            // Thumbnail height follows the screen width at an 18:32 ratio
            this.thumbnail.getLayoutParams().height = (ScreenUtils
                    .getScreenWidth(context) / 32) * 18;
            OrangeVideoYoutube video = getItems().get(position);

            imageLoader
                    .displayImage(String.format(
                            "http://i1.ytimg.com/vi/%s/mqdefault.jpg",
                            video.getVideoId()), this.thumbnail, false);

            this.titleView.setText(video.getTitle());
            this.publisherView.setText(video.getThumbnailUrl());
            this.viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
            this.durationView.setText(TimeUtils2.formatDuration(video.getDuration()));

            // A recycled row overwrites the previous tag here, so the button refers to the video
            // most recently bound to it.
            this.optionButton.setTag(video);
        }
    }

    public ArrayList<OrangeVideoYoutube> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<OrangeVideoYoutube> items) {
        // The list is kept by reference, so editing it later without calling setItems leaves the
        // list view stale.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        final OrangeVideoYoutube video = (OrangeVideoYoutube) view.getTag();
        String[] options = { "Share this video", "Cancel" };

        this.dialogBuilder = new AlertDialog.Builder(this.context);
        this.dialogBuilder.setTitle(video.getTitle());
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.setIcon(R.drawable.ic_launcher);

        this.dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                    // Option 0 shares the watch-page link built from the video id; option 1 closes
                    // the dialog.
                    case 0:
                        ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());

                        break;
                    case 1:
                        if ((SearchListAdapter.this.dialog != null) && (SearchListAdapter.this.dialog.isShowing())) {
                            SearchListAdapter.this.dialog.dismiss();
                        }

                        break;
                    }
                }
            });

        // Closing any earlier dialog first keeps at most one open when option buttons are tapped
        // in quick succession.
        if ((this.dialog != null) && (this.dialog.isShowing())) {
            this.dialog.dismiss();
        }

        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

}
