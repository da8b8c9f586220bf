/*
 * Shows playlist search results, one VideoInfo per row, caching each row's views in a
 * PlaylistViewHolder stored as the row's tag so recycled rows skip the lookups. Data arrives
 * through setItems or appendItems, and each asks the list to redraw; thumbnails are fetched by
 * ImageLoader from the item's url. Some VideoInfo fields are shown under other meanings: the
 * duration as a video count and the description as the publish date.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlaylistSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setItems runs, which getCount reports as zero rows; appendItems adds into this
	 * same list, so setItems must first supply a modifiable list.
	 */
	private List<VideoInfo> items = null;
	private ImageLoader imageLoader;
	 SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
	 SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyy");
	

	public PlaylistSearchAdapter(Context context) {
		this.context = context;
		this.imageLoader = new ImageLoader(context,-1);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_search_item, null); 
			holder = new PlaylistViewHolder();
			
			holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.publishedView = (TextView) convertView.findViewById(R.id.tvPublished);
			holder.viewCountView = (TextView) convertView.findViewById(R.id.tvViewCount);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
			
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		
		VideoInfo item = items.get(pos);
		holder.countView.setText(item.getDuration() + " videos");
		holder.titleView.setText(item.getTitle());
		// TextUtils.isEmpty treats both null and "" as missing, and in that case the title stands
		// in for the author.
		if(TextUtils.isEmpty(item.getAuthor())){
			holder.authorView.setText(item.getTitle());
		}else{
			holder.authorView.setText(item.getAuthor());
		}
		
		holder.viewCountView.setText("Views: " + item.getViewCount());
		
		// A description of "2014-03-09" is shown as "09/03/2014"; the three-letter year pattern
		// still prints the full year. On a ParseException the stack trace is printed and the
		// published view is left as it was.
		try {
			Date date = inputFormat.parse(item.getDescription());
	         String output = outputFormat.format(date);
	         holder.publishedView.setText(output);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		imageLoader.displayImage(item.getUrl(), holder.thumbView, true);
		return convertView;
	}

	class PlaylistViewHolder {
		TextView countView;
		TextView titleView;
		TextView authorView;
		TextView publishedView;
		TextView viewCountView;
		ImageView thumbView;

		private PlaylistViewHolder() {}
	}

	public void setItems(List<VideoInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void appendItems(List<VideoInfo> items) {
		if (items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
}
