/*
 * Lists VideoStream search results as rows of the playlist_search_item layout. It does the
 * view-holder work by hand instead of through the base adapter. Each bind fills a count line, a
 * title, an author line, a date reformatted from year-month-day to day/month/year, and a
 * thumbnail. setPlaylists replaces the list; addPlaylists appends only when both the current list
 * and the new list are non-null.
 */
package unnamed;

import android.content.Context;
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

public class PlaylistSearchAdapter2 extends BaseAdapter {
	private Context context;
	private List<VideoStream> playlists = null;
	private ImageLoader imageLoader;

	public PlaylistSearchAdapter2(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
		
	}

	@Override
	public int getCount() {
		return playlists == null ? 0 : playlists.size();
	}

	@Override
	public Object getItem(int position) {
		return playlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Both formatters are instance fields, reused across every getView call rather than built per
	 * row.
	 */
	SimpleDateFormat publishedFormat = new SimpleDateFormat("yyyy-MM-dd");	
	SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyy");	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaylistSearchViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in the holder tag. Recycled
		// rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_search_item, null);
			holder = new PlaylistSearchViewHolder();
			holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.authorText = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.publishedText = (TextView) convertView.findViewById(R.id.tvPublished);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.imageThumb);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistSearchViewHolder) convertView.getTag();
		}
		VideoStream playlist = playlists.get(position);
		// The getViewCount value gets a " videos" suffix.
		holder.countText.setText(playlist.getViewCount() + " videos");
		holder.titleText.setText(playlist.getUrl());
		holder.authorText.setText(playlist.getDescription());
		try {
			// The value of getAuthor is parsed as a yyyy-MM-dd date. The three-letter year pattern
			// in displayFormat still prints the full year. On a parse failure the date field is
			// left untouched and keeps any text from its earlier binding.
			Date date = publishedFormat.parse(playlist.getAuthor());
			String formated = displayFormat.format(date);
			holder.publishedText.setText(formated);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		imageLoader.displayImage(playlist.getRating(), holder.thumbImage, true);
		return convertView;
	}

	public void setPlaylists(List<VideoStream> playlists) {
		this.playlists = playlists;
		notifyDataSetChanged();
	}

	public void addPlaylists(List<VideoStream> playlists) {
		// Both lists must be non-null; otherwise nothing is added and no redraw happens.
		if (this.playlists != null && playlists != null) {
			this.playlists.addAll(playlists);
			notifyDataSetChanged();
		}
	}

	class PlaylistSearchViewHolder {
		ImageView thumbImage;
		TextView authorText;
		TextView publishedText;
		TextView countText;
		TextView titleText;
	}
}
