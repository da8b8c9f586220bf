/*
 * Feeds a fixed five-row menu to a list through BaseViewHolderAdapter, which this class configures
 * by supplying its context, the row layout and a new AboutViewHolder per row. The holder looks up
 * the title and icon views once in bindViews, then bindData fills them for a position from the two
 * parallel arrays.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

public class AboutMenuAdapter extends BaseViewHolderAdapter {

	private Context context;
	/**
	 * menuTitles and menuIcons are read with the same index in bindData, so both must keep the
	 * same length and order; getCount and getItem use menuTitles only.
	 */
	public String[] menuTitles = { "Rate App", "More App", "Share App",
			"Feedback", "About" };

	public Integer[] menuIcons = { R.drawable.mainmenu_rate,
			R.drawable.mainmenu_more, R.drawable.mainmenu_share,
			R.drawable.mainmenu_email, R.drawable.mainmenu_about };

	public AboutMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return menuTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return menuTitles[position];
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
		return R.layout.about_list_item;
	}

	@Override
	protected ViewHolder createViewHolder() {
		return new AboutViewHolder();
	}

	class AboutViewHolder implements ViewHolder {

		TextView titleView;
		ImageView thumbView;

		private AboutViewHolder() {}

		@Override
		public void bindViews(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindData(int position) {
			titleView.setText(menuTitles[position]);
			thumbView.setImageResource(menuIcons[position]);
		}
	}
}
