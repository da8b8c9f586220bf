/*
 * Lists VideoInfo results in playlist_search_item rows, reusing inflated rows through a holder
 * stored on each row's tag. setResults replaces the data and appendResults extends it, and both
 * redraw the list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter
{
	private Context context;
	private List<VideoInfo> results;
	private ImageLoader imageLoader;
	
	/**
	 * Caches the row's five views on its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class SearchViewHolder
	{
		TextView titleView;
		TextView authorView;
		TextView viewCountView;
		TextView countView;
		ImageView thumbView;
	}
	
	public VideoAdapter(Context context)
	{
		results = null;
		this.context = context;
		imageLoader = new ImageLoader(context, - 1);
	}
	
	@Override
	public int getCount()
	{
		return results == null ? 0 : results.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return results.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		SearchViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_search_item, null);
			holder = new SearchViewHolder();
			holder.countView = (TextView)convertView.findViewById(R.id.tvCount);
			holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.authorView = (TextView)convertView.findViewById(R.id.tvAuthor);
			holder.viewCountView = (TextView)convertView.findViewById(R.id.tvViewCount);
			holder.thumbView = (ImageView)convertView.findViewById(R.id.imageThumb);
			convertView.setTag(holder);
		}
		else
		{
			holder = (SearchViewHolder)convertView.getTag();
		}
		
		VideoInfo curResult = results.get(position);
		
		// Pluralizes on getDuration: 1 gives "1 video", 0 also gives "0 video", and 2 or more
		// gives, for example, "3 videos".
		if (curResult.getDuration() > 1)
		{
			holder.countView.setText(curResult.getDuration() + " videos");
		}
		else
		{
			holder.countView.setText(curResult.getDuration() + " video");
		}
		holder.titleView.setText(curResult.getTitle());
		// When the author is empty or null, the title is shown in its place.
		if (TextUtils.isEmpty(curResult.getAuthor()))
		{
			holder.authorView.setText(curResult.getTitle());
		}
		else
		{
			holder.authorView.setText(curResult.getAuthor());
		}
		
		holder.viewCountView.setText(ShareUtils.formatCount(curResult.getViewCount()) + " subscribed");
		
		// The value of getPublishedDate is what the image loader is asked to load into the
		// thumbnail.
		imageLoader.displayImage(curResult.getPublishedDate(), holder.thumbView, true);
		
		return convertView;
	}
	
	public void setResults(List<VideoInfo> results)
	{
		this.results = results;
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null list is ignored. Otherwise setResults must already have supplied a non-null,
	 * modifiable list, because the new items are added into that same list.
	 */
	public void appendResults(List<VideoInfo> list)
	{
		if (list != null)
		{
			this.results.addAll(list);
			this.notifyDataSetChanged();
		}
	}
}
