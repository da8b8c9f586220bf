/*
 * Drives the drawer's account section, showing a single login row while AccountManager reports no
 * connection and six account rows once it does. The connection is queried again on each getCount,
 * getItem and bindData call, so after a login or logout the list switches content the next time it
 * asks for its rows. Rows are bound through DrawerViewHolder in the same way as the other menus.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerio.player2.R;

/**
 * YouTube account menu adapter in drawer
 * 
 */
public class DrawerMenuAdapter extends BaseViewHolderAdapter {

	private Context context;
	public String[] loginTitles = { "Login Youtube" };
	/**
	 * Parallel to menuIcons: six entries each, matched by index in bindData; loginTitles and
	 * loginIcons likewise pair up one to one.
	 */
	public String[] menuTitles = { "What To Watch", "Uploaded", "Liked Videos", "My Playlists",
			"Subscriptions", "Logout" }; 

	public Integer[] loginIcons = { R.drawable.b_ic_signin };
	public Integer[] menuIcons = { R.drawable.b_ic_what_to_watch,
			R.drawable.b_ic_uploads, R.drawable.b_ic_likes, R.drawable.b_ic_playlists, R.drawable.b_ic_subscriptions ,R.drawable.b_ic_signout};

	private AccountManager accountManager;

	public DrawerMenuAdapter(Context context) { 
		this.context = context;
		this.accountManager = new AccountManager(context); 
	}

	@Override
	public int getCount() {
		return accountManager == null || !accountManager.isConnected() ? loginTitles.length
				: menuTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return accountManager == null || !accountManager.isConnected() ? loginTitles[position]
				: menuTitles[position];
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
		return new DrawerViewHolder();
	}

	class DrawerViewHolder implements ViewHolder {

		TextView titleView;
		ImageView thumbView;

		private DrawerViewHolder() {}

		@Override
		public void bindViews(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
		}

		@Override
		public void bindData(int position) {
			// Needs no null check like getCount's, because the constructor always assigns
			// accountManager.
			if (DrawerMenuAdapter.this.accountManager.isConnected()) {
				titleView.setText(menuTitles[position]);
				thumbView.setImageResource(menuIcons[position]);
			} else { 
				titleView.setText(loginTitles[position]);
				thumbView.setImageResource(loginIcons[position]);
			}
		}
	}
}
