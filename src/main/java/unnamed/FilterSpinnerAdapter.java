/*
 * Adapts a list of FilterItem entries to a spinner. Both the closed spinner and its drop-down rows
 * come from one buildView, which shows each item's label.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellerio.player2.R;

import java.util.ArrayList;

public class FilterSpinnerAdapter extends ArrayAdapter
{
	private Context context;
	/**
	 * The same list instance is passed to the ArrayAdapter superclass, so both see later changes.
	 * getCount treats null as empty, while itemAt and buildView need a non-null list and a valid
	 * position.
	 */
	private ArrayList<FilterItem> items;
	
	@Override
	public Object getItem(int position)
	{
		// Returns the typed FilterItem at the position rather than going through the superclass
		// lookup.
		return this.itemAt(position);
	}
	
	public ArrayList<FilterItem> getItems()
	{
		return items;
	}
	
	public FilterSpinnerAdapter(Context context, int resource, ArrayList<FilterItem> items)
	{
		super(context, resource, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		return getItems() == null ? 0 : getItems().size();
	}
	
	public FilterItem itemAt(int position)
	{
		return getItems().get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent)
	{
		return buildView(position, view, parent);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		return buildView(position, view, parent);
	}
	
	/**
	 * Inflates a new row every time, ignoring the recycled view argument, and writes the item's
	 * label into text1.
	 */
	public View buildView(int position, View view, ViewGroup parent)
	{
		FilterItem item = getItems().get(position);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
		
		TextView tvContent = (TextView)view.findViewById(R.id.text1);
		tvContent.setText(item.getLabel());
		
		return view;
	}
}
