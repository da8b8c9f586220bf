/*
 * Shows a list of comment entries as rows of the comment_item layout through the base view-holder
 * adapter. Each row shows the user name, the comment text and an image loaded from the entry's id.
 * The list stays null until setComments supplies one; until then the adapter reports zero rows and
 * addComments ignores its input.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseViewHolderAdapter {
    private ArrayList<YoutubeComment> comments;
    private Context context;
    private ImageLoader imageLoader;

    public CommentAdapter(Context context) {
        this.context = context;
        // One image loader is created here and shared by every row holder.
        imageLoader = new ImageLoader(context, -1);

    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so a row's id changes when rows shift.
        return position;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_item;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new CommentViewHolder();
    }

    public void setComments(ArrayList<YoutubeComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the very list passed to setComments, so the caller's list grows as well.
     * The adapter is only notified when a list exists.
     */
    public void addComments(ArrayList<YoutubeComment> comments) {
        if (this.comments != null) {
            this.comments.addAll(comments);
            notifyDataSetChanged();

        }
    }

    class CommentViewHolder implements ViewHolder {
        TextView nameText;
        TextView commentText;
        ImageView thumbImage;

        @Override
        public void bindViews(View view) {
            nameText = (TextView) view.findViewById(R.id.tvName);
            commentText = (TextView) view.findViewById(R.id.tvComment);
            thumbImage = (ImageView) view.findViewById(R.id.imageThumb);
        }

        @Override
        public void bindData(int position) {
            // Reads the adapter's current list at bind time, so a list swapped in by setComments
            // shows on the next bind.
            YoutubeComment comment = comments.get(position);
            nameText.setText(comment.getUserName());
            commentText.setText(comment.getComment());
            // The image source handed to the loader is the comment's id itself, not a URL built
            // here.
            imageLoader.displayImage(comment.getId(), thumbImage, false);

        }
    }

}
