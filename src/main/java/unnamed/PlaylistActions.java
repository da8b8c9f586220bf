/*
 * Shows the account playlist dialogs and hands each choice to YouTubeHelper. The dialogs cover
 * picking a playlist for a video, naming a new one, renaming one or changing its privacy, and
 * confirming a delete. Every naming path goes through showNameDialog, which calls back through
 * NameListener only with a trimmed, non-empty name. newPlaylist packs the result into a
 * VideoStream in the same field layout the helper reads.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * The dialogs over YouTubeHelper's account playlist calls. A playlist travels as a VideoStream
 * the way YouTubeHelper.loadPlaylists fills it: title = playlist id, url = playlist name,
 * downloaded = private.
 */
public class PlaylistActions {

	/**
	 * Receives the trimmed name and the checkbox state when the user confirms a non-empty name.
	 */
	private interface NameListener {
		void onName(String name, boolean isPrivate);
	}

	/** Picks one of the account's playlists for the video, or names a new one for it. */
	public static void addVideoToAccountPlaylist(final Context context, final OrangeVideoYoutube video,
			final YouTubeHelper helper, final ArrayList<VideoStream> playlists) {
		// Row i of the dialog shows the name of playlists.get(i), so the tapped index picks the
		// matching id. For example, with one playlist whose title is PLa and url is Rock, the row
		// reads Rock and a tap sends PLa.
		String[] names = new String[playlists.size()];
		for (int i = 0; i < playlists.size(); i++) {
			names[i] = playlists.get(i).getUrl();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Add to playlist");
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				helper.addVideoToPlaylist(playlists.get(which).getTitle(), video);
			}
		});
		builder.setNegativeButton("Cancel", null);
		// The positive button opens the name dialog on top, and the new playlist is created with
		// the video already in it.
		builder.setPositiveButton("New Playlist", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showNameDialog(context, "Enter new playlist name", null, new NameListener() {
					@Override
					public void onName(String name, boolean isPrivate) {
						helper.createPlaylistWithVideo(newPlaylist(null, name, isPrivate), video);
					}
				});
			}
		});
		builder.create().show();
	}

	public static void removeVideoFromAccountPlaylist(Context context, YouTubeHelper helper,
			OrangeVideoYoutube video) {
		helper.removeVideoFromPlaylist(video);
	}

	public static void showCreatePlaylistDialog(Context context, final YouTubeHelper helper) {
		showNameDialog(context, "Enter new playlist name", null, new NameListener() {
			@Override
			public void onName(String name, boolean isPrivate) {
				helper.createPlaylist(newPlaylist(null, name, isPrivate));
			}
		});
	}

	public static void editPlaylist(Context context, final YouTubeHelper helper, final VideoStream playlist) {
		showNameDialog(context, "Edit playlist", playlist, new NameListener() {
			@Override
			public void onName(String name, boolean isPrivate) {
				// The title holds the playlist id, so the edited copy keeps it and the update
				// names the same playlist.
				helper.updatePlaylist(newPlaylist(playlist.getTitle(), name, isPrivate));
			}
		});
	}

	public static void deletePlaylist(Context context, final YouTubeHelper helper, final VideoStream playlist) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(playlist.getUrl());
		builder.setMessage("Delete this playlist?");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				helper.deletePlaylist(playlist);
			}
		});
		builder.create().show();
	}

	/**
	 * New playlists pass a null id; editPlaylist passes the existing one.
	 */
	private static VideoStream newPlaylist(String id, String name, boolean isPrivate) {
		VideoStream playlist = new VideoStream();
		playlist.setTitle(id);
		playlist.setUrl(name);
		playlist.setDownloaded(isPrivate);
		return playlist;
	}

	/** Asks for a name and privacy, prefilled from the playlist when there is one; an empty name is refused. */
	private static void showNameDialog(final Context context, String title, VideoStream playlist,
			final NameListener listener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(context);
		final CheckBox privateBox = new CheckBox(context);
		privateBox.setText("Private");
		// Editing starts from the current name and privacy; a new playlist starts with an empty
		// name and the box unchecked.
		if (playlist != null) {
			input.setText(playlist.getUrl());
			privateBox.setChecked(playlist.isDownloaded());
		}
		layout.addView(input);
		layout.addView(privateBox);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(layout);
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, so a name of only spaces is refused like an empty one. The
				// dialog closes on Ok either way, so a refused name must be typed again from the
				// start.
				String name = input.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(context, "Fail! Playlist name is not null", Toast.LENGTH_SHORT).show();
				} else {
					listener.onName(name, privateBox.isChecked());
				}
			}
		});
		builder.create().show();
	}
}
