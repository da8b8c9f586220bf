/*
 * Shows a list of VideoStream objects as ListView rows, one inflated playlist_account_item row per
 * entry, and reuses recycled rows through a ViewHolder kept in each row's tag. setItems replaces
 * the backing list and addItems appends to it, and both call notifyDataSetChanged so the list
 * redraws. Each row's option button opens a dialog. Its Edit and Delete choices broadcast the row
 * position, which PlaylistFragment's receiver maps back to its own playlists list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaylistAdapter2 extends BaseAdapter {
	
	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<VideoStream> items;
	SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyy");
	
	public PlaylistAdapter2(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(context, -1);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list, as before the first setItems call, counts as zero rows instead of failing.
		return getItems() == null ? 0 : getItems().size();
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getItems().get(position);
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return the items
	 */
	public ArrayList<VideoStream> getItems() {
		return items;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<VideoStream> items) {
		// The adapter keeps the caller's list object, not a copy, so PlaylistFragment's playlists
		// and these rows are the same list and later addItems appends show in both.
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Precondition: setItems must already have supplied a non-null list, because new entries are
	 * appended to it in place after the existing rows.
	 */
	public void addItems(ArrayList<VideoStream> newItems) {
		for (VideoStream video : newItems) {
			items.add(video);
		}
		notifyDataSetChanged();
	}
	
	public void showOptionsDialog(final VideoStream playlist, final int position) {
		
		// This array shadows the items field. Its indexes 0, 1 and 2 are the which values the
		// listener switches on, so Cancel (2) falls to default and only dismisses.
		final CharSequence[] items = {"Edit", "Delete", "Cancel"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(playlist.getUrl());
		builder.setCancelable(true);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent i;
				
				switch (which) {
				case 0:
					i = new Intent("wotube.intent.edit.youtube.playlist");
					i.putExtra("this.Position", position);
					context.sendBroadcast(i);
					break;
				case 1:
					i = new Intent("wotube.intent.delete.youtube.playlist");
					i.putExtra("this.Position", position);
					context.sendBroadcast(i);
					break;

				default:
					break;
				}
				
				dialog.dismiss();
				
			}
		});
		
		builder.show();
	}

	/**
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playlist_account_item, null);
			
			holder = new ViewHolder();
			
			holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.authorText = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.dateText = (TextView) convertView.findViewById(R.id.tvPublished);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.imageThumb);
			holder.optionButton = (ImageView) convertView.findViewById(R.id.btnOption);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final VideoStream playlist = getItems().get(position);
		
		// The label is plural only above one: 0 gives "0 video", 1 gives "1 video", 2 gives "2
		// videos".
		if (playlist.getViewCount() > 1) {
			holder.countText.setText(playlist.getViewCount() + " videos");
		} else {
			holder.countText.setText(playlist.getViewCount() + " video");
		}
		holder.titleText.setText(playlist.getUrl());
		holder.authorText.setText(playlist.getDescription());
		
		// The getAuthor value must match yyyy-MM-dd. On a ParseException the date text is not set,
		// so a recycled row keeps the date it showed before.
		try {
			Date date = isoDateFormat.parse(playlist.getAuthor());
			String formatted = displayDateFormat.format(date);
			holder.dateText.setText(formatted);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		imageLoader.displayImage(playlist.getRating(), holder.thumbImage, true);
		
		// The listener is rebound on every bind, so a recycled row's button opens the dialog for
		// the playlist and position the row now shows.
		holder.optionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOptionsDialog(playlist, position);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		
		TextView titleText;
		TextView authorText;
		TextView countText;
		TextView dateText;
		ImageView thumbImage;
		ImageView optionButton;

		private ViewHolder() {
		}
	}

}
