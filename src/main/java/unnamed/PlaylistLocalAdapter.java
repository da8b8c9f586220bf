/*
 * Shows saved playlists as rows of the playlist_local_item layout, each with its title and video
 * count, on top of the base view-holder adapter. setPlaylists replaces the list wholesale and
 * redraws. While the list is null the adapter has no rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.util.List;

public class PlaylistLocalAdapter extends BaseViewHolderAdapter {
    private Context context;
    private List<Playlist2> playlists = null;

    public PlaylistLocalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return getPlaylists() == null ? 0 : getPlaylists().size();
    }

    @Override
    public Object getItem(int position) {
        return getPlaylists().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playlist_local_item;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new PlaylistLocalViewHolder();
    }

    public List<Playlist2> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Playlist2> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    class PlaylistLocalViewHolder implements ViewHolder {
        TextView titleText;
        TextView countText;

        @Override
        public void bindViews(View root) {
            titleText = (TextView) root.findViewById(R.id.tvTitle);
            countText = (TextView) root.findViewById(R.id.playlist_count);
        }

        @Override
        public void bindData(int position) {
            // Goes through getPlaylists at bind time, so the most recently set list is used.
            Playlist2 playlist = getPlaylists().get(position);
            titleText.setText(playlist.getTitle());
            // Converting the count to a String picks TextView's CharSequence setText. Any
            // setText(int) overload would treat its argument as a resource id instead.
            countText.setText(new StringBuilder().append(playlist
                    .getVideoCount()).toString());


        }
    }

}
