/*
 * Shows a list of videos in a small-item layout, marks a row as cached when a downloaded file
 * exists for a favourite and the download setting allows it, and opens an options menu from each
 * row's button. setVideos stores the list and a playlist name, then bindData first merges the host
 * activity's copy of each video and fills the row views. onClick picks one of four menus from the
 * download setting, the favourite record, the file on disk and the playlist name. The menu items
 * broadcast intents, write to FavoriteManager or open further dialogs, and all of these share the
 * single dialog field.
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

public class LibraryAdapter extends BaseViewHolderAdapter implements
        View.OnClickListener, ItemActionListener, StoragePaths {
    private Context context;
    /**
     * setVideos stores the caller's list itself rather than a copy, so appendVideos also grows the
     * list the caller holds.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private FavoriteManager videoDb;
	/**
	 * Starts empty; the menus compare it with two fixed names to decide whether a
	 * delete-from-playlist item is offered.
	 */
	private String playlistName = "";
	/**
	 * Rebuilt before each use in bindData and onClick, so it only holds the path of the video last
	 * bound or clicked.
	 */
	private String cachedPath = "";
	private ImageLoader imageLoader;
    private InputMethodManager inputMethodManager;
    /**
     * The dialog the menus track; each menu and the add-to-playlist dialog dismiss it if it is
     * still showing before they replace it.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private PlaylistManager playlistDb;
    /**
     * Snapshot taken when the add-to-playlist dialog opens; its click handler indexes into it, so
     * its order must match the item labels.
     */
    private ArrayList<Playlist2> playlists;

    public LibraryAdapter(Context context) {
        this.context = context;
        imageLoader =  new ImageLoader(context,-1);
        videoDb =  new FavoriteManager(this.context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        playlistDb =  new PlaylistManager(this.context);
    }
    
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can bind before setVideos is called and
        // getItem is never reached.
        return getVideos() == null ? 0 : getVideos().size();
    }

    @Override
    public Object getItem(int position) {
        return getVideos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever setVideos replaces the
        // list.
        return position;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_item_small;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new VideoViewHolder();
    }

    public ArrayList<OrangeVideoYoutube> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<OrangeVideoYoutube> videos,String name) {
        this.videos = videos;
        this.playlistName = name;
        notifyDataSetChanged();
    }

    public void appendVideos(List<OrangeVideoYoutube> newVideos) {
        // Videos appended before setVideos has supplied a list are dropped.
        if (videos != null) {
            videos.addAll(newVideos);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Built when the adapter is constructed, on that thread's looper, so the toast posted from
     * deleteCachedFile's worker thread runs there; message 5 is the only code it acts on, and
     * every message is reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 5)
				Toast.makeText(context, "This cached file has been deleted", Toast.LENGTH_SHORT).show();
			return true;
		}
	});

	/**
	 * Caches one row's views so that bindData only has to set their values.
	 */
	class VideoViewHolder implements ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView publisherView;
        TextView viewCountView,cachedView;
        TextView durationView;
        ImageView optionButton;

		@Override
		public void bindViews(View root) {
			optionButton = (ImageView)root.findViewById(R.id.btnOption);
            thumbView = (ImageView) root.findViewById(R.id.imageThumb);
            titleView = (TextView) root.findViewById(R.id.tvTitle);
            publisherView = (TextView) root.findViewById(R.id.tvPublisher);
            viewCountView = (TextView) root.findViewById(R.id.tvViewCount);
            durationView = (TextView) root.findViewById(R.id.tvDuration);
            cachedView = (TextView) root.findViewById(R.id.tvCached);
            // The adapter itself handles every option click; it finds the clicked video through
            // the tag that bindData sets.
            optionButton.setOnClickListener(LibraryAdapter.this);
		}

		@Override
		public void bindData(int position) {
			 OrangeVideoYoutube video = getVideos().get(position);
			 // Merging the activity's copy first means the row shows that copy's fields rather
			 // than the values from this adapter's list.
			 restoreCachedState(video);
             // The thumbnail address is built from the video id alone.
             imageLoader.displayImage(String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg", video.getVideoId()), thumbView, false);
             titleView.setText(video.getTitle());
             publisherView.setText(video.getThumbnailUrl());
             viewCountView.setText(ShareUtils.formatCount(video.getFileSize()) + " views");
             durationView.setText(TimeUtils2.formatDuration(video.getDuration()));
             optionButton.setTag(video);
             // A cached copy is expected at downloadDir followed by the id and .mp4; for example,
             // id abc gives downloadDir + "abc.mp4".
             cachedPath = downloadDir + video.getVideoId() + ".mp4";
             File file = new File(cachedPath);
             OrangeVideoYoutube favorite=videoDb.getVideoById(video.getVideoId());
             // The label needs a favourite record, the file on disk and a comment count of 1 on
             // that record. The download setting then decides: 0 hides it, 1 shows it, and any
             // other value leaves the visibility from the row's previous binding.
             if(favorite != null )
             {
	             if(file.exists() && favorite.getCommentCount() ==1)
	             {
	            	 if(SessionPrefs.getDownload(context)==0)
	            	 {
	            		 cachedView.setVisibility(View.GONE);
	            	 }
	            	 else if(SessionPrefs.getDownload(context)==1)
	            	 {
	            		 cachedView.setVisibility(View.VISIBLE);
	            	 }
	            	        		 
	             }else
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

    /**
     * A player setting of 0 reads OrangeMainActivity and 1 reads MainStreamOrangeActivity, so the
     * context must match the setting or the cast throws. Any other value leaves the video
     * unchanged.
     */
    private void restoreCachedState(OrangeVideoYoutube video) {
		// Starts empty, so a setting other than 0 or 1 skips the loop.
		List<OrangeVideoYoutube> myvideos = new ArrayList<OrangeVideoYoutube>();
		if(SessionPrefs.getEnablePlayer(context)==0){
			myvideos = ((OrangeMainActivity)context).videos;
		}else if(SessionPrefs.getEnablePlayer(context) == 1){
			myvideos =((MainStreamOrangeActivity)context).allVideos;
		}
		if (myvideos != null && myvideos.size() > 0 ) {
			// Every matching entry is copied in, so when ids repeat the last match wins.
			for(int i =0 ;i<myvideos.size();i++){
				OrangeVideoYoutube activityVideo = myvideos.get(i);
				if (activityVideo.getVideoId().equals(video.getVideoId())) video.copyFrom(activityVideo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		OrangeVideoYoutube video = (OrangeVideoYoutube)v.getTag();
		// The cached menus appear only when the download setting is 1 and the same favourite, file
		// and count test as in bindData passes; every other case gets the plain menus.
		if(SessionPrefs.getDownload(context) ==1){
			OrangeVideoYoutube favorite=videoDb.getVideoById(video.getVideoId());
			if(favorite != null){
				cachedPath = downloadDir + video.getVideoId() + ".mp4";
				if(new File(cachedPath).exists() && favorite.getCommentCount() ==1){
					showCachedMenu(video);
				}else{
					showMenu(video);
				}
			}else{
				showMenu(video);
			}
		}else{
			showMenu(video);
		}
		
	}
	/**
	 * The two fixed names get a menu without a delete item; any other name, including the empty
	 * default, gets the playlist menu.
	 */
	private void showMenu(OrangeVideoYoutube video){
		if (playlistName.equals("What To Watch") || playlistName.equals("Uploaded"))
			showBasicMenu(video);
		else showPlaylistMenu(video);
	}
	private void showCachedMenu(OrangeVideoYoutube video){
		if (playlistName.equals("What To Watch") || playlistName.equals("Uploaded"))
			showCachedBasicMenu(video);
		else showCachedPlaylistMenu(video);
	}
	/**
	 * Item positions map straight to the switch cases, so adding or reordering labels means
	 * renumbering the cases; the other three menus follow the same rule.
	 */
	private void showBasicMenu(final OrangeVideoYoutube video) {
		final String[] items = new String[]{
				"Add to playlist",
				"Add to Youtube Account",
				"Add to favorites", "Share this video", "Download Ringtone","Cancel"};
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showAddToPlaylistDialog(video);
					break;
				case 1:
					Intent intent = new Intent(
							"wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					// The video travels as the videoObject extra to whichever receiver handles
					// this action.
					context.sendBroadcast(intent);
					break;
				case 2:
					// After saving, two broadcasts tell other screens to refresh their bookmarks
					// and the local playlist list.
					videoDb.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 4:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;
				// Cancel only dismisses; picking any list item already closes an item dialog.
				case 5:
					if (LibraryAdapter.this.dialog != null && LibraryAdapter.this.dialog.isShowing())
						LibraryAdapter.this.dialog.dismiss();
					break;
				}
			}

		});
		// Closes any earlier menu before creating the new one, so only the latest menu stays on
		// screen.
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		 dialog = dialogBuilder.create();
		dialog.show();
	}
	private void showPlaylistMenu(final OrangeVideoYoutube video) {
		final String[] items = new String[]{
				"Add to playlist",
				"Add to Youtube Account",
				TextUtils.isEmpty(playlistName)?"Delete from Playlist":"Delete from "+playlistName,
				"Add to favorites", "Share this video", "Download Ringtone","Cancel"};
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showAddToPlaylistDialog(video);
					break;
				case 1:
					Intent intent = new Intent(
							"wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;
				case 2:
					// The delete is only broadcast; this adapter's list is left unchanged, so the
					// row stays until the list is set again.
					Intent intent21 = new Intent(
							"wotube.intent.remove.video.account");
					intent21.putExtra("videoObject", video);
					context.sendBroadcast(intent21);
					break;
				case 3:
					videoDb.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 4:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 5:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;
				case 6:
					if (LibraryAdapter.this.dialog != null && LibraryAdapter.this.dialog.isShowing())
						LibraryAdapter.this.dialog.dismiss();
					break;
				}
			}

		});
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		 dialog = dialogBuilder.create();
		dialog.show();
	}
	private void showCachedPlaylistMenu(final OrangeVideoYoutube video) {
		// Same items as the playlist menu plus Delete cached file at index 4, which moves share,
		// ringtone and cancel down by one.
		final String[] items = new String[] {
				"Add to playlist",
				"Add to Youtube Account",
				TextUtils.isEmpty(playlistName)?"Delete from Playlist":"Delete from "+playlistName,
				"Add to favorites", "Delete cached file", "Share this video", "Download Ringtone","Cancel"};
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showAddToPlaylistDialog(video);
					break;
				case 1:
					Intent intent = new Intent(
							"wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;
				case 2:
					Intent intent2 = new Intent(
							"wotube.intent.remove.video.account");
					intent2.putExtra("videoObject", video);
					context.sendBroadcast(intent2);
					break;
				case 3:
					videoDb.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 4:
					deleteCachedFile(video);
					break;
				case 5:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 6:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;
				case 7:
					if (LibraryAdapter.this.dialog != null && LibraryAdapter.this.dialog.isShowing())
						LibraryAdapter.this.dialog.dismiss();
					break;
				}
			}
		});
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		 dialog = dialogBuilder.create();
		dialog.show();
	}
	private void showCachedBasicMenu(final OrangeVideoYoutube video) {
		// The basic menu's items plus Delete cached file at index 3.
		final String[] items = new String[] {
				"Add to playlist",
				"Add to Youtube Account",
				"Add to favorites", "Delete cached file", "Share this video", "Download Ringtone","Cancel"};
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showAddToPlaylistDialog(video);
					break;
				case 1:
					Intent intent = new Intent("wotube.intent.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					
					break;
				case 2:
					videoDb.addToFavorites(video);
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.BOOK_MARK"));
					context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 3:
					deleteCachedFile(video);
					break;
				case 4:
					ShareUtils.shareLink(context, "https://www.youtube.com/watch?v=" + video.getVideoId());
					break;
				case 5:
					ShareUtils.openUrl(context, "http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID&artist=Artist+Name&song=Song+Title");
					break;
				case 6:
					if (LibraryAdapter.this.dialog != null && LibraryAdapter.this.dialog.isShowing())
						LibraryAdapter.this.dialog.dismiss();
					break;
				}
			}
		});
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		 dialog = dialogBuilder.create();
		dialog.show();
		
	}
	
	/**
	 * Runs the lookup, the record update and the file delete on a new thread. The reload broadcast
	 * goes out before the file is removed, and the toast is posted back through handler as message
	 * 5.
	 */
	private void deleteCachedFile(final OrangeVideoYoutube video){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				OrangeVideoYoutube favorite = videoDb.getVideoById(video.getVideoId());
				if(video != null){
					videoDb.clearDownload(favorite);
					context.sendBroadcast(new Intent("action.reload.playlist"));
					FileUtils.deleteFile(downloadDir + video.getVideoId() + ".mp4");
					handler.sendEmptyMessage(5);
				}
				
			}
		}).start();
	}
	
	
	  private void showAddToPlaylistDialog(final OrangeVideoYoutube video) {
		  // Labels follow the order returned by getPlaylists; with no playlists the list is empty
		  // and only the two buttons do anything.
		  playlists = playlistDb.getPlaylists();
			String[] itemsList = new String[playlists.size()];
			for (int i = 0; i < playlists.size(); i++) {
				Playlist2 playlist = playlists.get(i);
				itemsList[i] = playlist.getTitle();
			}
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle("Add to playlist");
			dialogBuilder.setCancelable(true);
			dialogBuilder.setIcon(R.drawable.ic_launcher);
			dialogBuilder.setItems(itemsList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the playlists snapshot taken when this dialog was built.
					Playlist2 playlist = playlists.get(which);
					if (playlist != null && video != null) {
		                  videoDb.addVideoToPlaylistOnce(video, playlist);
					}
				}
			});
			dialogBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Cancel only refreshes the rows; nothing is added.
							notifyDataSetChanged();
						}
					});
			dialogBuilder.setPositiveButton("New Playlist",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Opens the name dialog, which adds this video to the playlist it
							// creates.
							showNewPlaylistDialog(video);
						}
					});
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			 dialog = dialogBuilder.create();
			dialog.show();
		}
	  
	  
	  private void showNewPlaylistDialog(final OrangeVideoYoutube video) {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle("Enter new playlist name");
			final EditText editText = new EditText(context);
			dialogBuilder.setView(editText);
			editText.requestFocus();
			// Forces the soft keyboard open so the name can be typed at once.
			if(inputMethodManager != null)
              inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			dialogBuilder.setNegativeButton("Cancel", null);
			dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Names are trimmed, so " Rock " is stored as "Rock" and a name of only spaces
					// counts as empty; an existing name is refused with a toast instead of being
					// reused.
					String title = editText.getText().toString().trim();
					if (TextUtils.isEmpty(title) == false) {
						if (playlistDb.getPlaylistByName(title) == null)
						{
							Playlist2 playlist = new Playlist2();
							playlist.setTitle(title);
							// The id returned by insertPlaylist is set on the object before the
							// video is added, so the link refers to the stored row.
							int id = playlistDb.insertPlaylist(playlist);
							playlist.setId(id);
							videoDb.addVideoToPlaylistOnce(video, playlist);
							context.sendBroadcast(new Intent("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL"));
							
						}
						else Toast.makeText(context, "Fail! Playlist name is exists", Toast.LENGTH_SHORT).show();
						
					}else Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
					
				}
			});
			 // Unlike the menus, this does not dismiss the tracked dialog first; the button press
			 // that opened it has already closed it.
			 dialog = dialogBuilder.create();
			dialog.show();
		}


	
}
