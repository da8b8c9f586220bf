/*
 * Supplies the category drawer list: each row shows a title and an icon, while getItem hands back
 * the matching category id rather than the text. The public arrays are indexed in parallel by row
 * position, and CategoryViewHolder finds the title and icon views once, then fills them per
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

public class CategoryMenuAdapter extends BaseViewHolderAdapter {

	private Context context;
	public String[] titles = { "All", "Autos & Vehicles", "Comedy", "Entertainment", "Film & Animation",
			"Music", "Gaming", "Howto & Style", "News & Politics", "People & Blogs", "Pets & Animals", "Science & Technology",
			"Sports", "Travel & Events", "Education"};
	
	public  String[] shortTitles = { "All", "Autos", "Comedy", "Entertainment", "Film", 
			"Music", "Games", "Howto", "News", "People", "Animals", "Tech",
			"Sports", "Travel", "Education"};
	
	/**
	 * getCount is the length of categoryIds, so titles and icons must each have at least as many
	 * entries (15 here) in the same order, or bindData throws ArrayIndexOutOfBoundsException.
	 */
	public String[] categoryIds = {"", "2", "23", "24", "1", "10", "20", "26", "25",
	        "22", "15", "28", "17", "19", "27"};
	
	public Integer[] icons = { 
			R.drawable.mainmenu_hot_normal, R.drawable.mainmenu_car_normal, R.drawable.mainmenu_comedy_normal, R.drawable.mainmenu_entertainment_normal, R.drawable.mainmenu_film_normal, 
			R.drawable.mainmenu_music_normal, R.drawable.mainmenu_game_normal,  R.drawable.mainmenu_hot_normal, R.drawable.mainmenu_news_normal,R.drawable.mainmenu_people_normal, R.drawable.mainmenu_pet_normal, 
			R.drawable.mainmenu_science_normal, R.drawable.mainmenu_sport_normal, R.drawable.mainmenu_travel_normal, R.drawable.mainmenu_education_normal};

	public CategoryMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return categoryIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the id, not the label: position 2 yields "23" while the row reads "Comedy".
		return categoryIds[position];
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
		return new CategoryViewHolder();
	}

	class CategoryViewHolder implements ViewHolder {

		TextView titleView;
		ImageView thumbView;

		private CategoryViewHolder() {}

		@Override
		public void bindViews(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindData(int position) {
			// Reads titles, not shortTitles, so rows show the long names such as "Science &
			// Technology".
			titleView.setText(titles[position]);
			thumbView.setImageResource(icons[position]);
		}
	}
}
