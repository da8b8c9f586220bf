/*
 * Reads the signed-in user's uploads, favorites, likes, playlists, subscriptions and home activity
 * feed through the YouTube Data API, and creates or changes playlists, playlist items,
 * subscriptions, comments and ratings. Every public method except the loadNext ones first rebuilds
 * the client from the account's current access token, then calls the API and copies the results
 * into app entities whose fields carry values other than their names suggest, such as a playlist
 * item id in artworkUrl. Paged reads come in pairs: a load method builds and stores a request and
 * fills the shared nextPageToken, and the matching loadNext method resends that request with the
 * token. A loadNext call must therefore follow its own load method, with no other load in between.
 * Playlist and playlist-item writes run inside BackgroundTask objects and report through broadcast
 * intents, while subscription, comment and rating calls run within the calling method and return a
 * flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ActivityListResponse;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadSnippet;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;
import com.mellerio.player.entity.OrangeVideoYoutube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YouTubeHelper {
	private Activity activity;
	/**
	 * The transport and Gson factory are created once per helper and shared by every client that
	 * initYouTube builds.
	 */
	final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	private YouTube youtube;
	private YouTube.PlaylistItems.List playlistItemsRequest;
	private YouTube.Playlists.List playlistsRequest;
	private YouTube.Subscriptions.List subscriptionsRequest;
	private YouTube.Activities.List activitiesRequest;
	/**
	 * Page token of the most recent page read. All six list types share it, and each load or
	 * loadNext call overwrites it with the response's token.
	 */
	private String nextPageToken = "";
	/**
	 * Server-reported total from the last first-page load; no loadNext method changes it.
	 */
	private int totalResults = 0;
	/**
	 * Raw item count of the last page, taken before any filtering. loadPlaylists,
	 * loadNextPlaylists and loadNextSubscriptions leave it unchanged.
	 */
	public int lastItemCount = 0;
	/**
	 * Source of the connection state and access token read by initYouTube.
	 */
	AccountManager account;

	public YouTubeHelper(Activity activity) {
		this.activity = activity;
		account = new AccountManager(this.activity);
		// VideoUtils.context is static, so each new helper replaces the context that VideoUtils
		// uses; the application context is stored, not the activity.
		VideoUtils.context = activity.getApplicationContext();
		// When no account is connected, youtube stays null until a later initYouTube call finds
		// one.
		initYouTube();
	}

	public int getTotalResults() {
		return totalResults;
	}
	
	public int getLastItemCount() {
		return lastItemCount;
	}

	public void setLastItemCount(int lastItemCount) {
		this.lastItemCount = lastItemCount;
	}

	/**
	 * Builds a new client on each call, so the latest access token from account is used. When the
	 * account is not connected, the previous client is kept, which is null if none was ever built.
	 * API calls then throw a NullPointerException, which the surrounding catch blocks turn into an
	 * empty or false result.
	 */
	public void initYouTube() {
		if (account.isConnected()) {
			// The credential carries only the access token, sent as a Bearer Authorization header;
			// no refresh token is set here.
			Credential auth = new Credential(
					BearerToken.authorizationHeaderAccessMethod())
					.setAccessToken(account.getAccessToken());
			// The root URL comes from ActionNames.apiRootUrl, not from the library default.
			youtube = new com.google.api.services.youtube.YouTube.Builder(
					httpTransport, jsonFactory, auth).setApplicationName(
					"VideoTube").setRootUrl(ActionNames.apiRootUrl).build();
		}
	}

	/**
	 * Looks up the user's own channel, takes its uploads playlist id and reads the first page of
	 * up to 25 items. Only public items are kept: with 25 items of which 3 are private, 22 videos
	 * are returned while lastItemCount becomes 25. A failure, including a channel list with no
	 * items, returns whatever the list held at that point instead of throwing.
	 */
	public ArrayList<OrangeVideoYoutube> loadUploads() {
		initYouTube();
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		try {
			ChannelListResponse channelResults = youtube.channels().list(
					"contentDetails").setMine(true).execute();
			String uploadPlaylistId = channelResults.getItems().get(0)
					.getContentDetails().getRelatedPlaylists().getUploads();
			// The request is stored in playlistItemsRequest for loadNextUploads to resend. The
			// status part is requested because the privacy filter below reads it.
			playlistItemsRequest = youtube
					.playlistItems()
					.list("id,contentDetails,status")
					.setPlaylistId(uploadPlaylistId).setMaxResults(25L);
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			for (PlaylistItem item : response.getItems()) {
				if ("public".equals(item.getStatus().getPrivacyStatus())) {
					OrangeVideoYoutube video = new OrangeVideoYoutube();
					video.setVideoId(item.getContentDetails().getVideoId());
					// keeps the playlist item id, used when removing the video
					video.setArtworkUrl(item.getId());
					videos.add(video);
				}
			}
			// fillVideoInformation receives entries holding only the video id and playlist item
			// id, and its result replaces the list.
			videos = VideoUtils.fillVideoInformation(videos);
			// This count includes the non-public items skipped above.
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Must follow loadUploads, since it reuses playlistItemsRequest and nextPageToken as that call
	 * left them. setPageToken sits outside the try, so a null request throws a
	 * NullPointerException to the caller. The client is not rebuilt and totalResults is not
	 * touched.
	 */
	public ArrayList<OrangeVideoYoutube> loadNextUploads() {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		playlistItemsRequest.setPageToken(nextPageToken);
		try {
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem item : response.getItems()) {
				if ("public".equals(item.getStatus().getPrivacyStatus())) {
					OrangeVideoYoutube video = new OrangeVideoYoutube();
					video.setVideoId(item.getContentDetails().getVideoId());
					video.setArtworkUrl(item.getId());
					videos.add(video);
				}
			}
			videos = VideoUtils.fillVideoInformation(videos);
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Same flow as loadUploads for the favorites playlist. No status part is requested and every
	 * item is kept, so the list passed to fillVideoInformation has one entry per response item.
	 */
	public ArrayList<OrangeVideoYoutube> loadFavorites() {
		initYouTube();
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		try {
			ChannelListResponse channelResults = youtube.channels().list(
					"contentDetails").setMine(true).execute();
			String uploadPlaylistId = channelResults.getItems().get(0)
					.getContentDetails().getRelatedPlaylists().getFavorites();
			playlistItemsRequest = youtube.playlistItems()
					.list("id,contentDetails").setPlaylistId(uploadPlaylistId)
					.setMaxResults(25L);
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			for (PlaylistItem item : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(item.getContentDetails().getVideoId());
				// Each video carries its playlist item id here too, so favorites can be passed to
				// removeVideoFromPlaylist.
				video.setArtworkUrl(item.getId());
				videos.add(video);
			}
			videos = VideoUtils.fillVideoInformation(videos);
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Pages on from loadFavorites under the same preconditions as loadNextUploads.
	 * playlistItemsRequest is shared with the uploads and likes methods, so whichever first-page
	 * load ran last decides which playlist is paged.
	 */
	public ArrayList<OrangeVideoYoutube> loadNextFavorites() {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		playlistItemsRequest.setPageToken(nextPageToken);
		try {
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem item : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(item.getContentDetails().getVideoId());
				video.setArtworkUrl(item.getId());
				videos.add(video);
			}
			videos = VideoUtils.fillVideoInformation(videos);
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Same flow as loadFavorites, using the channel's liked-videos playlist.
	 */
	public ArrayList<OrangeVideoYoutube> loadLikes() {
		initYouTube();
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		try {
			ChannelListResponse channelResults = youtube.channels().list(
					"contentDetails").setMine(true).execute();
			String uploadPlaylistId = channelResults.getItems().get(0)
					.getContentDetails().getRelatedPlaylists().getLikes();
			// The liked playlist id is written to the log at error level on every call.
			Log.e("HelperGetData", "listMyLiked----> : " + uploadPlaylistId);
			playlistItemsRequest = youtube.playlistItems()
					.list("id,contentDetails").setPlaylistId(uploadPlaylistId)
					.setMaxResults(25L);
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			for (PlaylistItem item : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(item.getContentDetails().getVideoId());
				video.setArtworkUrl(item.getId());
				videos.add(video);
			}
			videos = VideoUtils.fillVideoInformation(videos);
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Pages on from loadLikes through the same shared request and token, so loadLikes must have
	 * been the last first-page load.
	 */
	public ArrayList<OrangeVideoYoutube> loadNextLikes() {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		playlistItemsRequest.setPageToken(nextPageToken);
		try {
			PlaylistItemListResponse response = playlistItemsRequest.execute();
			nextPageToken = response.getNextPageToken();
			for (PlaylistItem item : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(item.getContentDetails().getVideoId());
				video.setArtworkUrl(item.getId());
				videos.add(video);
			}
			videos = VideoUtils.fillVideoInformation(videos);
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Reads the first page of up to 25 of the user's own playlists. nextPageToken and totalResults
	 * are set before the items are read, so a null item list still updates both and returns an
	 * empty list.
	 */
	public ArrayList<VideoStream> loadPlaylists() {
		initYouTube();
		ArrayList<VideoStream> playlists = new ArrayList<VideoStream>();
		try {
			playlistsRequest = youtube.playlists()
					.list("id,snippet,status,contentDetails").setMaxResults(25L)
					.setMine(true);
			PlaylistListResponse response = playlistsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<Playlist> items = response.getItems();
			if (items != null) {
				for (Playlist playlist : items) {
					String id = playlist.getId();
					String pltitle = playlist.getSnippet().getTitle();
					// The thumbnail and publish time are read outside the inner try blocks. A
					// playlist without a medium thumbnail or a publish date ends the whole loop
					// through the outer catch, returning only the playlists added before it.
					String urlThumb = playlist.getSnippet().getThumbnails()
							.getMedium().getUrl();
					// The VideoStream fields hold playlist data. rating gets the thumbnail URL,
					// url the title, title the playlist id, author the publish time as text, and
					// viewCount the item count; createPlaylist, updatePlaylist and deletePlaylist
					// read title and id back from url and title.
					VideoStream streamYoutube = new VideoStream();
					streamYoutube.setRating(urlThumb);
					streamYoutube.setUrl(pltitle);
					streamYoutube.setTitle(id);
					streamYoutube.setDescription(playlist.getSnippet()
							.getChannelTitle());
					streamYoutube.setAuthor(playlist.getSnippet()
							.getPublishedAt().toString());
					// Overwrites the description set just above with the channel title when that
					// is non-empty, otherwise with the playlist title.
					try {
						if (!TextUtils.isEmpty(playlist.getSnippet()
								.getChannelTitle()))
							streamYoutube.setDescription(playlist.getSnippet()
									.getChannelTitle());
						else
							streamYoutube.setDescription(playlist.getSnippet()
									.getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The item count is parsed from its text form; if it is missing, the exception
					// is caught and viewCount keeps the VideoStream's starting value.
					try {
						streamYoutube.setViewCount(Integer.parseInt(playlist
								.getContentDetails().getItemCount().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only private maps to true; public, unlisted or any other status maps to
					// false. createPlaylist and updatePlaylist turn true back into private.
					if (playlist.getStatus().getPrivacyStatus()
							.equals("private"))
						streamYoutube.setDownloaded(true);
					else
						streamYoutube.setDownloaded(false);
					playlists.add(streamYoutube);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Must follow loadPlaylists and uses the same field mapping. setPageToken is inside the try
	 * here, so a missing request yields an empty list instead of an exception. totalResults and
	 * lastItemCount are not updated.
	 */
	public ArrayList<VideoStream> loadNextPlaylists() {
		ArrayList<VideoStream> playlists = new ArrayList<VideoStream>();
		try {
			playlistsRequest.setPageToken(nextPageToken);
			PlaylistListResponse response = playlistsRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<Playlist> items = response.getItems();
			if (items != null) {
				for (Playlist playlist : items) {
					String id = playlist.getId();
					String pltitle = playlist.getSnippet().getTitle();
					String urlThumb = playlist.getSnippet().getThumbnails()
							.getMedium().getUrl();
					VideoStream streamYoutube = new VideoStream();
					streamYoutube.setRating(urlThumb);
					streamYoutube.setUrl(pltitle);
					streamYoutube.setTitle(id);
					streamYoutube.setDescription(playlist.getSnippet()
							.getChannelTitle());
					streamYoutube.setAuthor(playlist.getSnippet()
							.getPublishedAt().toString());
					try {
						if (!TextUtils.isEmpty(playlist.getSnippet()
								.getChannelTitle()))
							streamYoutube.setDescription(playlist.getSnippet()
									.getChannelTitle());
						else
							streamYoutube.setDescription(playlist.getSnippet()
									.getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						streamYoutube.setViewCount(Integer.parseInt(playlist
								.getContentDetails().getItemCount().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (playlist.getStatus().getPrivacyStatus()
							.equals("private"))
						streamYoutube.setDownloaded(true);
					else
						streamYoutube.setDownloaded(false);
					playlists.add(streamYoutube);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Builds a new playlist from a VideoStream laid out as loadPlaylists does. url supplies both
	 * title and description, and downloaded true makes the playlist private, false public. Insert
	 * errors are only printed, and the reload broadcast is sent either way.
	 */
	public void createPlaylist(final VideoStream stream) {
		initYouTube();
		activity.sendBroadcast(new Intent(
				"wotube.intent.enable.youtube.progress"));
		new BackgroundTask(activity) {

			@Override
			protected void doInBackground() {
				try {
					PlaylistSnippet playlistSnippet = new PlaylistSnippet();
					playlistSnippet.setTitle(stream.getUrl());
					playlistSnippet.setDescription(stream.getUrl());
					PlaylistStatus playlistStatus = new PlaylistStatus();
					if (stream.isDownloaded())
						playlistStatus.setPrivacyStatus("private");
					else
						playlistStatus.setPrivacyStatus("public");
					Playlist playlist = new Playlist();
					playlist.setSnippet(playlistSnippet);
					playlist.setStatus(playlistStatus);
					youtube.playlists()
							.insert("snippet,status", playlist).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Sleeps one second on whichever thread runs onPostExecute, then broadcasts the
			// playlist reload action.
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent(
						"wotube.intent.reload.youtube.playlist"));
			}

		}.start();
	}

	/**
	 * Inserts the playlist, then passes the new id to addVideoToPlaylist from inside
	 * doInBackground, which starts a second BackgroundTask. If the insert throws,
	 * addVideoToPlaylist is never called. Unlike createPlaylist, no progress broadcast is sent
	 * first.
	 */
	public void createPlaylistWithVideo(final VideoStream stream,
			final OrangeVideoYoutube video) {
		initYouTube();
		new BackgroundTask(activity) {

			@Override
			protected void doInBackground() {
				try {
					PlaylistSnippet playlistSnippet = new PlaylistSnippet();
					playlistSnippet.setTitle(stream.getUrl());
					playlistSnippet.setDescription(stream.getUrl());
					PlaylistStatus playlistStatus = new PlaylistStatus();
					if (stream.isDownloaded())
						playlistStatus.setPrivacyStatus("private");
					else
						playlistStatus.setPrivacyStatus("public");
					Playlist playlist = new Playlist();
					playlist.setSnippet(playlistSnippet);
					playlist.setStatus(playlistStatus);
					Playlist playlistInserted = youtube.playlists()
							.insert("snippet,status", playlist).execute();
					addVideoToPlaylist(playlistInserted.getId(), video);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				activity.sendBroadcast(new Intent(
						"wotube.intent.reload.youtube.playlist"));
			}

		}.start();
	}

	/**
	 * Sends a full snippet and status for the playlist whose id is read from stream.getTitle(),
	 * the field loadPlaylists fills with the id. The description is replaced by the title text as
	 * well.
	 */
	public void updatePlaylist(final VideoStream stream) {
		activity.sendBroadcast(new Intent(
				"wotube.intent.enable.youtube.progress"));
		initYouTube();
		new BackgroundTask(activity) {

			@Override
			protected void doInBackground() {
				try {
					PlaylistSnippet playlistSnippet = new PlaylistSnippet();
					playlistSnippet.setTitle(stream.getUrl());
					playlistSnippet.setDescription(stream.getUrl());
					PlaylistStatus playlistStatus = new PlaylistStatus();
					if (stream.isDownloaded())
						playlistStatus.setPrivacyStatus("private");
					else
						playlistStatus.setPrivacyStatus("public");
					Playlist playlist = new Playlist();
					playlist.setId(stream.getTitle());
					playlist.setSnippet(playlistSnippet);
					playlist.setStatus(playlistStatus);
					youtube.playlists()
							.update("snippet,status", playlist).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent(
						"wotube.intent.reload.youtube.playlist"));
			}

		}.start();
	}

	/**
	 * Deletes by stream.getTitle(), which holds the playlist id when the stream came from
	 * loadPlaylists.
	 */
	public void deletePlaylist(final VideoStream stream) {
		initYouTube();
		activity.sendBroadcast(new Intent(
				"wotube.intent.enable.youtube.progress"));
		new BackgroundTask(activity) {

			@Override
			protected void doInBackground() {
				try {
					youtube.playlists().delete(stream.getTitle()).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent(
						"wotube.intent.reload.youtube.playlist"));
			}

		}.start();
	}

	public void addVideoToPlaylist(final String playlistId,
			final OrangeVideoYoutube video) {
		initYouTube();
		activity.sendBroadcast(new Intent(
				"wotube.intent.start.video.account"));
		new BackgroundTask(activity) {
			// These task fields pass results from doInBackground to onPostExecute. playItem starts
			// as an empty PlaylistItem, so its id stays null unless an insert returns one.
			boolean already = false;
			PlaylistItem playItem = new PlaylistItem();

			@Override
			protected void doInBackground() {
				try {
					// only insert when the video is not in the playlist yet
					YouTube.PlaylistItems.List playlistItemsRequest = youtube.playlistItems().list("snippet")
							.setPlaylistId(playlistId)
							.setVideoId(video.getVideoId());

					PlaylistItemListResponse response = playlistItemsRequest
							.execute();

					// A lookup returning one or more items marks the video as already present and
					// nothing is inserted; an empty list leads to the insert. A null item list
					// throws, and the catch leaves already false.
					if (response != null && response.getItems().size() > 0)
						already = true;
					else {
						ResourceId resourceId = new ResourceId();
						resourceId.setKind("youtube#video");
						resourceId.setVideoId(video.getVideoId());

						PlaylistItemSnippet playlistItemSnippet = new PlaylistItemSnippet();
						playlistItemSnippet.setTitle(video.getTitle());
						playlistItemSnippet.setPlaylistId(playlistId);
						playlistItemSnippet.setResourceId(resourceId);

						PlaylistItem playlistItem = new PlaylistItem();
						playlistItem.setSnippet(playlistItemSnippet);

						playItem = youtube.playlistItems()
								.insert("snippet,contentDetails", playlistItem)
								.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				activity.sendBroadcast(new Intent(
						"wotube.intent.end.video.account"));
				if (already)
					ShareUtils.showToast(activity, "This video exitsted");
				else {
					activity.sendBroadcast(new Intent(
							"wotube.intent.reload.youtube.playlist"));
					// When the lookup or insert threw, already is false and playItem still has a
					// null id, so the reload broadcast goes out and the failure toast is shown.
					if (TextUtils.isEmpty(playItem.getId()))
						ShareUtils.showToast(activity, "Add video failed");
					else
						ShareUtils.showToast(activity, "Add video successed");
				}
			}

		}.start();
	}

	/**
	 * Deletes by the playlist item id the loaders keep in artworkUrl, so the video must come from
	 * one of them. Failures are only printed, and the reload broadcast follows a one-second sleep
	 * in every case.
	 */
	public void removeVideoFromPlaylist(final OrangeVideoYoutube video) {
		initYouTube();
		activity.sendBroadcast(new Intent(
				"wotube.intent.start.video.account"));
		new BackgroundTask(activity) {

			@Override
			protected void doInBackground() {
				try {
					youtube.playlistItems().delete(video.getArtworkUrl())
							.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.sendBroadcast(new Intent(
						"wotube.intent.reload.video.account"));
			}

		}.start();
	}

	/**
	 * Reads the first page of up to 25 of the user's subscriptions. Title, high thumbnail URL
	 * (stored in publishedDate) and channel id each have their own try, so a subscription missing
	 * one of them still appears with the others set. fillChannelInformation's result replaces the
	 * list.
	 */
	public ArrayList<VideoInfo> loadSubscriptions() {
		initYouTube();
		ArrayList<VideoInfo> channels = new ArrayList<VideoInfo>();
		try {
			subscriptionsRequest = youtube.subscriptions()
					.list("snippet,contentDetails").setMaxResults(25L)
					.setMine(true);
			// The mask must keep every field read below. Without pageInfo, getPageInfo() returns
			// null and the totalResults line throws, which the outer catch turns into an empty
			// list.
			subscriptionsRequest
					.setFields("nextPageToken,pageInfo,items(snippet(resourceId,thumbnails,title),contentDetails)");
			SubscriptionListResponse response = subscriptionsRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<Subscription> items = response.getItems();
			if (items != null) {
				for (Subscription subscription : items) {
					VideoInfo item = new VideoInfo();
					try {
						item.setTitle(subscription.getSnippet().getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						item.setPublishedDate(subscription.getSnippet()
								.getThumbnails().getHigh().getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						item.setId(subscription.getSnippet().getResourceId()
								.getChannelId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					channels.add(item);
				}
				channels = VideoUtils.fillChannelInformation(channels);
				setLastItemCount(items.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	/**
	 * Must follow loadSubscriptions, since the stored request, including its field mask, is resent
	 * with the current token. lastItemCount and totalResults are not updated here.
	 */
	public ArrayList<VideoInfo> loadNextSubscriptions() {
		ArrayList<VideoInfo> channels = new ArrayList<VideoInfo>();
		try {
			subscriptionsRequest.setPageToken(nextPageToken);
			SubscriptionListResponse response = subscriptionsRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<Subscription> items = response.getItems();
			if (items != null) {
				for (Subscription subscription : items) {
					VideoInfo item = new VideoInfo();
					try {
						item.setTitle(subscription.getSnippet().getTitle());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The channel id and the thumbnail share one try, so a missing channel id
					// leaves the thumbnail unset too.
					try {
						// Later pages use the medium thumbnail.
						item.setId(subscription.getSnippet().getResourceId().getChannelId());
						item.setPublishedDate(subscription.getSnippet()
								.getThumbnails().getMedium().getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
					channels.add(item);
				}
				channels = VideoUtils.fillChannelInformation(channels);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	/**
	 * Reads the first page of 25 home activities, then fetches full data for the referenced videos
	 * in one videos.list call. The video fields hold other values: thumbnailUrl the channel title,
	 * fileSize the view count, width the like count and height the dislike count. Each field has
	 * its own try, so one missing statistic leaves only that field unset.
	 */
	public ArrayList<OrangeVideoYoutube> loadActivities() {
		initYouTube();
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		try {
			activitiesRequest = youtube.activities().list(
					"snippet,contentDetails");
			activitiesRequest.setHome(true);
			activitiesRequest.setMaxResults(25L);
			activitiesRequest
					.setFields("nextPageToken,pageInfo,items(snippet(title),contentDetails)");
			ActivityListResponse response = activitiesRequest.execute();
			nextPageToken = response.getNextPageToken();
			totalResults = response.getPageInfo().getTotalResults();
			List<com.google.api.services.youtube.model.Activity> items = response.getItems();
			List<String> lstIds = new ArrayList<String>();
			// The loop variable shadows the activity field, so inside the loop activity is the API
			// activity, not the Android one.
			for (com.google.api.services.youtube.model.Activity activity : items) {
				String videoId = "";
				// The activity kind is found by searching the JSON text of contentDetails for
				// upload, recommendation, playlistItem and bulletin in that order, and the first
				// match wins. An activity matching none of them, or one hitting a null, adds an
				// empty id: ids a, none and c join to "a,,c".
				try {
					if (activity.getContentDetails().toString()
							.contains("upload"))
						videoId = activity.getContentDetails().getUpload()
								.getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("recommendation"))
						videoId = activity.getContentDetails()
								.getRecommendation().getResourceId()
								.getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("playlistItem"))
						videoId = activity.getContentDetails()
								.getPlaylistItem().getResourceId().getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("bulletin"))
						videoId = activity.getContentDetails().getBulletin()
								.getResourceId().getVideoId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lstIds.add(videoId);
			}
			// The result follows the order and number of videos the server returns for the joined
			// ids. It can be shorter than the activity list, while lastItemCount still counts
			// activities.
			VideoListResponse videoListResponse = youtube
					.videos()
					.list("id,snippet,statistics,contentDetails,status")
					.setId(TextUtils.join(",", lstIds)).execute();
			for (Video i : videoListResponse.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				try {
					video.setVideoId(i.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setThumbnailUrl(i.getSnippet().getChannelTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setTitle(i.getSnippet().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setDuration(VideoUtils.parseIsoDuration(i.getContentDetails()
							.getDuration()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setFileSize(i.getStatistics().getViewCount()
							.longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Like and dislike counts go through Integer.parseInt on their text, so a
					// value above 2147483647 throws and leaves width or height unset.
					video.setWidth(Integer.parseInt(i.getStatistics()
							.getLikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setHeight(Integer.parseInt(i.getStatistics()
							.getDislikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				videos.add(video);
			}
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Must follow loadActivities, since the stored activities request and token are reused. The
	 * video lookup uses the current youtube client without rebuilding it, and totalResults is not
	 * updated.
	 */
	public ArrayList<OrangeVideoYoutube> loadNextActivities() {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		try {
			activitiesRequest.setPageToken(nextPageToken);
			ActivityListResponse response = activitiesRequest.execute();
			nextPageToken = response.getNextPageToken();
			List<com.google.api.services.youtube.model.Activity> items = response.getItems();
			List<String> lstIds = new ArrayList<String>();
			for (com.google.api.services.youtube.model.Activity activity : items) {
				String videoId = "";
				try {
					if (activity.getContentDetails().toString()
							.contains("upload"))
						videoId = activity.getContentDetails().getUpload()
								.getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("recommendation"))
						videoId = activity.getContentDetails()
								.getRecommendation().getResourceId()
								.getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("playlistItem"))
						videoId = activity.getContentDetails()
								.getPlaylistItem().getResourceId().getVideoId();
					else if (activity.getContentDetails().toString()
							.contains("bulletin"))
						videoId = activity.getContentDetails().getBulletin()
								.getResourceId().getVideoId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				lstIds.add(videoId);
			}
			VideoListResponse videoListResponse = youtube
					.videos()
					.list("id,snippet,statistics,contentDetails,status")
					.setId(TextUtils.join(",", lstIds)).execute();
			for (Video i : videoListResponse.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				try {
					video.setVideoId(i.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setThumbnailUrl(i.getSnippet().getChannelTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setTitle(i.getSnippet().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setDuration(VideoUtils.parseIsoDuration(i.getContentDetails()
							.getDuration()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setFileSize(i.getStatistics().getViewCount()
							.longValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setWidth(Integer.parseInt(i.getStatistics()
							.getLikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setHeight(Integer.parseInt(i.getStatistics()
							.getDislikeCount().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				videos.add(video);
			}
			setLastItemCount(response.getItems().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * The channel id is read from channel.getLanguage(), and the new subscription id is stored in
	 * rating for unsubscribe. Success means the returned subscription points at the requested
	 * channel. GoogleJsonResponseException is an IOException subclass, so it has to be caught
	 * first. The Throwable catch also covers a null client.
	 */
	public boolean subscribe(OrangeVideoYoutube channel) {
		initYouTube();
		boolean subscribed = false;
		try {
			ResourceId resourceId = new ResourceId();
			resourceId.setChannelId(channel.getLanguage());
			resourceId.setKind("youtube#channel");
			SubscriptionSnippet snippet = new SubscriptionSnippet();
			snippet.setResourceId(resourceId);
			Subscription subscription = new Subscription();
			subscription.setSnippet(snippet);
			Subscription returnedSubscription = youtube.subscriptions()
					.insert("snippet,contentDetails", subscription).execute();
			if (returnedSubscription != null) {
				try {
					channel.setRating(returnedSubscription.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (returnedSubscription.getSnippet().getResourceId()
						.getChannelId().equals(channel.getLanguage()))
					subscribed = true;
			}
		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
			// an existing subscription also counts as subscribed
			subscribed = ("" + e.getMessage()).contains("subscriptionDuplicate");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return subscribed;
	}

	/**
	 * Returns true only when the delete call returns without an exception; any error is printed
	 * and yields false.
	 */
	public boolean unsubscribe(String subscriptionId) {
		initYouTube();
		boolean unsubscribed = false;
		try {
			// This expects a subscription id, such as the one subscribe or loadSubscription
			// stores in rating, and not a channel id.
			youtube.subscriptions().delete(subscriptionId).execute();
			unsubscribed = true;
		} catch (GoogleJsonResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return unsubscribed;
	}

	// Looks up the user's subscription to the channel and stores its id on the channel
	public boolean loadSubscription(OrangeVideoYoutube channel) {
		initYouTube();
		boolean subscribed = false;
		try {
			// Filtering by channel id with mine set should return at most the user's own
			// subscription. If several items come back, the last id stored in rating wins, and any
			// item makes the method return true.
			SubscriptionListResponse response = youtube.subscriptions()
					.list("snippet").setForChannelId(channel.getLanguage())
					.setMine(true).execute();
			if (response != null && response.getItems().size() > 0) {
				for (Subscription subscription : response.getItems()) {
					try {
						channel.setRating(subscription.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				subscribed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subscribed;
	}

	/**
	 * The id is always set as the thread's videoId. Success compares the returned text with the
	 * input after trimming, so sending " hi " and getting "hi" back counts as complete. The
	 * one-second sleep blocks the calling thread after the insert has returned. A null returned
	 * text throws, and the catch returns false.
	 */
	public boolean postComment(String videoOrChannelId, String comment) {
		initYouTube();
		boolean complete = false;
		try {
			CommentSnippet commentSnippet = new CommentSnippet();
			commentSnippet.setTextOriginal(comment);
			Comment com = new Comment();
			com.setSnippet(commentSnippet);
			CommentThreadSnippet commentThreadSnippet = new CommentThreadSnippet();
			commentThreadSnippet.setTopLevelComment(com);
			commentThreadSnippet.setVideoId(videoOrChannelId);
			CommentThread commentThread = new CommentThread();
			commentThread.setSnippet(commentThreadSnippet);
			CommentThread result = youtube.commentThreads()
					.insert("snippet", commentThread).execute();
			CommentSnippet returnedSnippet = result.getSnippet()
					.getTopLevelComment().getSnippet();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (returnedSnippet.getTextOriginal().trim()
					.equals(comment.trim()))
				complete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return complete;
	}

	/**
	 * Stores the user's rating in subtitle. With several items the last one wins, an empty
	 * response leaves subtitle unchanged, and any exception sets it to none. rateLike and
	 * rateDislike rely on the value this leaves.
	 */
	public void loadRating(OrangeVideoYoutube video) {
		initYouTube();
		try {
			VideoGetRatingResponse response = youtube.videos()
					.getRating(video.getVideoId()).execute();
			if (response != null && response.getItems().size() > 0) {
				for (VideoRating item : response.getItems()) {
					String rating = item.getRating();
					video.setSubtitle(rating);
					Log.e("HelperGetData", "getRatingVideos()----> rating: "
							+ rating);
				}
			}
		} catch (Exception e) {
			video.setSubtitle("none");

			e.printStackTrace();
		}
	}

	/**
	 * Toggles the like state from subtitle, which should hold none, like or dislike as set by
	 * loadRating. A null subtitle throws before the try. Any other value leaves rate empty and
	 * sends that to the API.
	 */
	public boolean rateLike(OrangeVideoYoutube video) {
		initYouTube();
		String rate = "";
		Log.e("HelperGetData",
						"rateLikeCount()--> : ===============LIKE==================");
		Log.e("HelperGetData",
						"rateLikeCount()11111-->getMyRate : "
								+ video.getSubtitle() + "-->getLike : "
								+ video.getWidth() + "--> getDislike : "
								+ video.getHeight());
		// Starting from 10 likes: none or dislike sends like and gives 11, while like sends none
		// and gives 9.
		int like = video.getWidth();
		if (video.getSubtitle().equals("none")) {
			rate = "like";
			like++;
		} else if (video.getSubtitle().equals("dislike")) {
			rate = "like";
			like++;
		} else if (video.getSubtitle().equals("like")) {
			rate = "none";
			like--;
		}
		try {
			youtube.videos().rate(video.getVideoId(), rate).execute();
			YouTube.Videos.List list = youtube.videos().list("statistics");
			list.setId(video.getVideoId());
			VideoListResponse response = list.execute();
			for (Video v : response.getItems()) {
				Log.e("HelperGetData",
					"rateLikeCount()22222-->getMyRate: " + rate + "-->getLikeCount : "
								+ v.getStatistics().getLikeCount()
								+ "--> getDislikeCount : "
								+ v.getStatistics().getDislikeCount());
				video.setSubtitle(rate);
				// The like count is the locally adjusted value, while the dislike count is taken
				// from the fresh statistics response when it has one.
				video.setWidth(like);
				if (v.getStatistics().getDislikeCount() != null)
					video.setHeight(v.getStatistics().getDislikeCount().intValue());
			}
			// Returns true once both calls succeed, even if the statistics list had no items; in
			// that case the video's fields stay as they were.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Mirrors rateLike for dislikes. With 10 likes: none sends dislike and keeps 10, dislike sends
	 * none and keeps 10, like sends dislike and gives 9. The dislike count is never adjusted
	 * locally and is taken only from the fresh statistics when present.
	 */
	public boolean rateDislike(OrangeVideoYoutube video) {
		initYouTube();
		String rate = "";
		int like = video.getWidth();
		if (video.getSubtitle().equals("none"))
			rate = "dislike";
		else if (video.getSubtitle().equals("dislike"))
			rate = "none";
		else if (video.getSubtitle().equals("like")) {
			rate = "dislike";
			like--;
		}
		try {
			youtube.videos().rate(video.getVideoId(), rate).execute();
			YouTube.Videos.List list = youtube.videos().list("statistics");
			list.setId(video.getVideoId());
			VideoListResponse response = list.execute();
			for (Video v : response.getItems()) {
				video.setSubtitle(rate);
				video.setWidth(like);
				if (v.getStatistics().getDislikeCount() != null)
					video.setHeight(v.getStatistics().getDislikeCount().intValue());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
