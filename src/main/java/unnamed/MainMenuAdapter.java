/*
 * Supplies the four-row main menu through BaseViewHolderAdapter: it reports the count and items
 * from titles and returns the shared drawer row layout. MainMenuViewHolder finds the title and
 * icon views once, then fills them per position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

public class MainMenuAdapter extends BaseViewHolderAdapter {

	private Context context;
	/**
	 * titles and icons are read with one index in bindData, so they must stay the same length and
	 * order; getItem returns the title string.
	 */
	public String[] titles = { "Search", "Playlist", "Favorite", "History" };

	public Integer[] icons = { R.drawable.mainmenu_search_normal, R.drawable.mainmenu_playlist_normal,
			R.drawable.mainmenu_favorite_normal, R.drawable.mainmenu_history_normal };

	public MainMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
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
		return R.layout.drawer_list_item;
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new MainMenuViewHolder();
	}

	class MainMenuViewHolder implements ViewHolder {

		TextView titleView;
		ImageView thumbView;

		private MainMenuViewHolder() {}

		@Override
		public void bindViews(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindData(int position) {
			titleView.setText(titles[position]);
			thumbView.setImageResource(icons[position]);
		}
	}
}
