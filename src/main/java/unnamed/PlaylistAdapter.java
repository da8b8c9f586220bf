/*
 * Shows a list of playlist videos through BaseViewHolderAdapter, with VideoViewHolder filling each
 * row and marking videos that have a cached download. Tapping a row's option button opens one of
 * four menus, chosen by whether the video is cached and by the category passed to setVideos. Menu
 * actions send broadcasts, add favorites, add the video to playlists, share its watch link or
 * delete the cached file. A single dialog field tracks the open menu, and each new menu dismisses
 * the one still showing before it is created.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends BaseViewHolderAdapter implements View.OnClickListener, StoragePaths
{
	private Context context;
	private ArrayList<Playlist2> playlists;
	private ArrayList<OrangeVideoYoutube> videos;
	private InputMethodManager inputMethodManager;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private PlaylistManager playlistManager;
	private ImageLoader imageLoader;
	private FavoriteManager favoriteManager;
	/**
	 * Rebuilt from downloadDir and the video id in bindData and onClick just before each use, so
	 * it only holds the path most recently computed.
	 */
	private String cachedPath = "";
	
	/**
	 * Set by setVideos. The exact values "What To Watch" and "Uploaded" select menus that have no
	 * delete entry, and any other non-empty value is shown in the delete label.
	 */
	private String category = "";
	
	/**
	 * Built with the constructor that takes no Looper, so it is bound to the looper of the thread
	 * that creates the adapter. deleteCachedFile's worker thread sends code 5 here so the toast
	 * appears on that thread instead of the worker.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 5:
					Toast.makeText(context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			return true;
		}
	});
	
	public PlaylistAdapter(Context context)
	{
		this.context = context;
		imageLoader = new ImageLoader(this.context, - 1);
		favoriteManager = new FavoriteManager(this.context);
		inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		playlistManager = new PlaylistManager(this.context);
	}
	
	@Override
	public int getCount()
	{
		// Stays at zero until setVideos supplies a list, so the list view can be attached before
		// any data arrives.
		return getVideos() == null ? 0 : getVideos().size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return getVideos().get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	protected Context getContext()
	{
		return context;
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.video_item;
	}
	
	@Override
	
	protected ViewHolder createViewHolder()
	{
		// Called by BaseViewHolderAdapter for each new row. The inner holder reaches the adapter's
		// fields and methods through its outer instance.
		return new VideoViewHolder();
	}
	
	public ArrayList<OrangeVideoYoutube> getVideos()
	{
		return videos;
	}
	
	/**
	 * Replaces the list reference and the category together, so from the next tap on, the menus
	 * follow the new category.
	 */
	public void setVideos(ArrayList<OrangeVideoYoutube> videos, String category)
	{
		this.videos = videos;
		this.category = category;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Ignored until setVideos has supplied a list, and that list must accept addAll.
	 */
	public void appendVideos(List<OrangeVideoYoutube> list)
	{
		if (videos != null)
		{
			videos.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * bindViews runs once per inflated row and bindData on every bind. The option button's tag
	 * carries the bound video on to onClick.
	 */
	class VideoViewHolder implements ViewHolder
	{
		ImageView optionButton;
		ImageView thumbView;
		TextView titleView;
		TextView publisherView;
		TextView durationView;
		TextView viewCountView;
		TextView cachedView;
		
		@Override
		public void bindViews(View convertView)
		{
			optionButton = (ImageView)convertView.findViewById(R.id.btnOption);
			thumbView = (ImageView)convertView.findViewById(R.id.imageThumb);
			titleView = (TextView)convertView.findViewById(R.id.tvTitle);
			publisherView = (TextView)convertView.findViewById(R.id.tvPublisher);
			viewCountView = (TextView)convertView.findViewById(R.id.tvViewCount);
			durationView = (TextView)convertView.findViewById(R.id.tvDuration);
			cachedView = (TextView)convertView.findViewById(R.id.tvCached);
			// The adapter itself is the listener, so one onClick serves every row and depends on
			// the tag that bindData sets.
			optionButton.setOnClickListener(PlaylistAdapter.this);
		}
		
		@Override
		public void bindData(int position)
		{
			OrangeVideoYoutube video = getVideos().get(position);
			
			// Runs first so the title, counts and duration below come from the matching library
			// entry when there is one.
			syncWithLibrary(video);
			
			// Sizes the thumbnail to a 16:9 box across the screen width. Integer division runs
			// first, so a 1080-pixel width gives 1080 / 32 = 33, then 33 * 18 = 594 pixels instead
			// of 607.5.
			thumbView.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / 32 * 18;
			imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg",
							video.getVideoId()), thumbView, false);
			titleView.setText(video.getTitle());
			publisherView.setText(video.getChannelTitle());
			viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
			durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
			optionButton.setTag(video);
			
			// The badge needs three things: a favorite record for this id, a comment count of 1 on
			// that record, and the .mp4 file existing at this path. Only then does the download
			// setting decide it, with 0 hiding the badge and 1 showing it.
			cachedPath = downloadDir + video.getVideoId() + ".mp4";
			
			File file = new File(cachedPath);
			OrangeVideoYoutube favorite = favoriteManager.getVideoById(video.getVideoId());
			if (favorite != null)
			{
				if (file.exists() && favorite.getCommentCount() == 1)
				{
					if (SessionPrefs.getDownload(context) == 0)
					{
						cachedView.setVisibility(View.GONE);
					}
					else if (SessionPrefs.getDownload(context) == 1)
					{
						cachedView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					cachedView.setVisibility(View.GONE);
				}
			}
			else
			{
				cachedView.setVisibility(View.GONE);
			}
		}
	}
	
	/* sync
	 * */
	private void syncWithLibrary(OrangeVideoYoutube playlistVideo)
	{
		List<OrangeVideoYoutube> libraryVideos = new ArrayList<OrangeVideoYoutube>();
		
		// Takes the library list from whichever activity the player setting names, so the context
		// must be that activity type. With any setting other than 0 or 1 the list stays empty and
		// nothing is copied.
		if (SessionPrefs.getEnablePlayer(context) == 0)
		{
			libraryVideos = ((OrangeMainActivity)context).videos;
		}
		else if (SessionPrefs.getEnablePlayer(context) == 1)
		{
			libraryVideos = ((MainStreamOrangeActivity)context).allVideos;
		}
		
		if (libraryVideos != null && libraryVideos.size() > 0)
		{
			// Every library entry with the same video id is copied into the playlist video, so
			// with several matches the last one wins.
			for (int i = 0; i < libraryVideos.size(); i++)
			{
				OrangeVideoYoutube libraryVideo = libraryVideos.get(i);
				if (libraryVideo.getVideoId().equals(playlistVideo.getVideoId()))
				{
					playlistVideo.copyFrom(libraryVideo);
				}
			}
		}
	}
	
	/* onClick
	 * */
	@Override
	public void onClick(View v)
	{
		// Reads back the video that bindData stored on the button's tag.
		OrangeVideoYoutube video = (OrangeVideoYoutube)v.getTag();
		
		// Cached menus are offered only when the download setting is 1, a favorite record exists
		// with comment count 1, and the .mp4 file exists. Every other path falls through to
		// onItemAction.
		if (SessionPrefs.getDownload(context) == 1)
		{
			OrangeVideoYoutube itemVideo = favoriteManager.getVideoById(video.getVideoId());
			if (itemVideo != null)
			{
				cachedPath = downloadDir + video.getVideoId() + ".mp4";
				File file = new File(cachedPath);
				if (file.exists() && itemVideo.getCommentCount() == 1)
				{
					onCachedItemAction(video);
				}
				else
				{
					onItemAction(video);
				}
			}
			else
			{
				onItemAction(video);
			}
		}
		else
		{
			onItemAction(video);
		}
	}
	
	private void onItemAction(OrangeVideoYoutube video)
	{
		// The match is exact and case-sensitive. A null category would make equals throw, so
		// setVideos must pass a non-null value.
		if (category.equals("What To Watch") ||
						category.equals("Uploaded"))
		{
			showOnlineMenu(video);
		}
		else
		{
			showPlaylistMenu(video);
		}
	}
	
	private void onCachedItemAction(OrangeVideoYoutube video)
	{
		if (category.equals("What To Watch") ||
						category.equals("Uploaded"))
		{
			showCachedOnlineMenu(video);
		}
		else
		{
			showCachedMenu(video);
		}
	}
	
	private void showOnlineMenu(final OrangeVideoYoutube video)
	{
		// Case numbers in the listener below are positions in this array, so inserting or
		// reordering a label means renumbering the cases. This menu has six entries, with Cancel
		// at 5.
		String[] labels = {
						"Add to playlist",
						"Add to Youtube Account",
						"Add to favorites",
						"Share this video",
						"Download Ringtone",
						"Cancel"
		};
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						showAddToPlaylistDialog(video);
						break;
					case 1:
						Intent intent = new Intent("wotube.intent.add.video.account");
						intent.putExtra("videoObject", video);
						context.sendBroadcast(intent);
						break;
					case 2:
						// In every menu that offers it, adding a favorite is followed by two
						// broadcasts: a bookmark action and a local playlist refresh.
						favoriteManager.addToFavorites(video);
						context.sendBroadcast(new Intent("com.example.playermusic.action.BOOK_MARK"));
						context.sendBroadcast(new Intent("com.example.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
						break;
					case 3:
						ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
						break;
					case 4:
						ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
						break;
					case 5:
						if (PlaylistAdapter.this.dialog != null && PlaylistAdapter.this.dialog.isShowing())
						{
							PlaylistAdapter.this.dialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});
		
		// Only one menu is tracked in dialog. Any menu still showing is dismissed before the new
		// one replaces it, so a second tap does not stack a menu over the first.
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
		}
		
		this.dialog = dialogBuilder.create();
		this.dialog.show();
	}
	
	private void showPlaylistMenu(final OrangeVideoYoutube video)
	{
		// The label becomes "Delete from " plus the category when one is set. The action itself
		// only broadcasts a removal intent carrying the video.
		String deletePlaylist = "Delete from Playlist";
		if (!TextUtils.isEmpty(category))
		{
			deletePlaylist = "Delete from " + category;
		}
		
		// Seven entries, with delete at 2 and Cancel at 6. The cases below must stay aligned with
		// these positions.
		String[] labels = {
						"Add to playlist",
						"Add to Youtube Account",
						deletePlaylist,
						"Add to favorites",
						"Share this video",
						"Download Ringtone",
						"Cancel",
		};
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						showAddToPlaylistDialog(video);
						break;
					case 1:
						Intent intent = new Intent("wotube.intent.add.video.account");
						intent.putExtra("videoObject", video);
						context.sendBroadcast(intent);
						break;
					case 2:
						Intent intent2 = new Intent("wotube.intent.remove.video.account");
						intent2.putExtra("videoObject", video);
						context.sendBroadcast(intent2);
						break;
					case 3:
						favoriteManager.addToFavorites(video);
						context.sendBroadcast(new Intent("com.example.playermusic.action.BOOK_MARK"));
						context.sendBroadcast(new Intent("com.example.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
						break;
					case 4:
						ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
						break;
					case 5:
						ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
						break;
					case 6:
						if (PlaylistAdapter.this.dialog != null && PlaylistAdapter.this.dialog.isShowing())
						{
							PlaylistAdapter.this.dialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});
		
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
		}
		
		this.dialog = dialogBuilder.create();
		this.dialog.show();
	}
	
	private void showCachedMenu(final OrangeVideoYoutube video)
	{
		String deletePlaylist = "Delete from Playlist";
		if (!TextUtils.isEmpty(category))
		{
			deletePlaylist = "Delete from " + category;
		}
		
		// Eight entries. The extra "Delete cached file" at 4 pushes share, ringtone and Cancel to
		// 5, 6 and 7.
		String[] labels = {
						"Add to playlist",
						"Add to Youtube Account",
						deletePlaylist,
						"Add to favorites",
						"Delete cached file",
						"Share this video",
						"Download Ringtone",
						"Cancel",
		};
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						showAddToPlaylistDialog(video);
						break;
					case 1:
						Intent intent = new Intent("wotube.intent.add.video.account");
						intent.putExtra("videoObject", video);
						context.sendBroadcast(intent);
						break;
					case 2:
						Intent intent2 = new Intent("wotube.intent.remove.video.account");
						intent2.putExtra("videoObject", video);
						context.sendBroadcast(intent2);
						break;
					case 3:
						favoriteManager.addToFavorites(video);
						context.sendBroadcast(new Intent("com.example.playermusic.action.BOOK_MARK"));
						context.sendBroadcast(new Intent("com.example.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
						break;
					case 4:
						deleteCachedFile(video);
						break;
					case 5:
						ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
						break;
					case 6:
						ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
						break;
					case 7:
						if (PlaylistAdapter.this.dialog != null && PlaylistAdapter.this.dialog.isShowing())
						{
							PlaylistAdapter.this.dialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});
		
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
		}
		
		this.dialog = dialogBuilder.create();
		this.dialog.show();
	}
	
	private void showCachedOnlineMenu(final OrangeVideoYoutube video)
	{
		// Same as the online menu with "Delete cached file" inserted at 3, which moves each later
		// case up by one.
		String[] labels = {
						"Add to playlist",
						"Add to Youtube Account",
						"Add to favorites",
						"Delete cached file",
						"Share this video",
						"Download Ringtone",
						"Cancel",
		};
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						showAddToPlaylistDialog(video);
						break;
					case 1:
						Intent intent = new Intent("wotube.intent.add.video.account");
						intent.putExtra("videoObject", video);
						context.sendBroadcast(intent);
						break;
					case 2:
						favoriteManager.addToFavorites(video);
						context.sendBroadcast(new Intent("com.example.playermusic.action.BOOK_MARK"));
						context.sendBroadcast(new Intent("com.example.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
						break;
					case 3:
						deleteCachedFile(video);
						break;
					case 4:
						ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
						break;
					case 5:
						ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
						break;
					case 6:
						if (PlaylistAdapter.this.dialog != null && PlaylistAdapter.this.dialog.isShowing())
						{
							PlaylistAdapter.this.dialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
		});
		
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
		}
		
		this.dialog = dialogBuilder.create();
		this.dialog.show();
	}
	
	private void deleteCachedFile(final OrangeVideoYoutube video)
	{
		// Works on a worker thread. It clears the favorite's download record, broadcasts a
		// playlist reload, deletes the .mp4 at the same path bindData checks, then posts code 5 so
		// the handler shows a toast on its own thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				OrangeVideoYoutube itemVideo = favoriteManager.getVideoById(video.getVideoId());
				if (video != null)
				{
					favoriteManager.clearDownload(itemVideo);
					context.sendBroadcast(new Intent("action.reload.playlist"));
					FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	
	private void showAddToPlaylistDialog(final OrangeVideoYoutube video)
	{
		// Reloaded on every call and kept in the field, so the item listener indexes the same list
		// whose titles became the labels. An empty list gives a dialog with only its two buttons.
		playlists = playlistManager.getPlaylists();
		
		String[] labels = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++)
		{
			labels[i] = playlists.get(i).getTitle();
		}
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("Add to playlist");
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(labels, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Playlist2 playlist = playlists.get(which);
				if (playlist != null && video != null)
				{
					// The chosen playlist and the video go to addVideoToPlaylistOnce. Picking an
					// entry does not refresh this list.
					favoriteManager.addVideoToPlaylistOnce(video, playlist);
				}
			}
		});
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only rebinds the visible rows.
				notifyDataSetChanged();
			}
		});
		dialogBuilder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// New Playlist passes the same video on to a name prompt.
				showNewPlaylistDialog(video);
			}
		});
		
		if (this.dialog != null && this.dialog.isShowing())
		{
			this.dialog.dismiss();
		}
		
		this.dialog = dialogBuilder.create();
		this.dialog.show();
	}
	
	private void showNewPlaylistDialog(final OrangeVideoYoutube video)
	{
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("Enter new playlist name");
		final EditText input = new EditText(context);
		dialogBuilder.setView(input);
		// Focuses the field and forces the soft keyboard up before the dialog appears, so the name
		// can be typed straight away.
		input.requestFocus();
		if (inputMethodManager != null)
		{
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		dialogBuilder.setNegativeButton("Cancel", null);
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The name is trimmed, so input of only spaces counts as empty. For example, "
				// Rock " becomes "Rock" and is checked against existing names. Only a new name
				// creates a playlist, which takes the id insertPlaylist returns, receives the
				// video and triggers a local playlist refresh broadcast.
				String name = input.getText().toString().trim();
				if (!TextUtils.isEmpty(name))
				{
					Playlist2 playlist = playlistManager.getPlaylistByName(name);
					if (playlist == null)
					{
						playlist = new Playlist2();
						playlist.setTitle(name);
						playlist.setId(playlistManager.insertPlaylist(playlist));
						
						favoriteManager.addVideoToPlaylistOnce(video, playlist);
						context.sendBroadcast(new Intent("com.example.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					}
					else
					{
						Toast.makeText(context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dialog = dialogBuilder.create();
		dialog.show();
	}
}
