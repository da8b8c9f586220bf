package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequestInitializer;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.CommentSnippet;
import com.google.api.services.youtube.model.CommentThread;
import com.google.api.services.youtube.model.CommentThreadListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategory;
import com.mellerio.player.entity.OrangeVideoYoutube;

import java.util.ArrayList;
import java.util.List;

/**
 * Public YouTube data with an API key, no account: search, playlist items, comments and video
 * details. Results use YouTubeHelper's field reuse, so the same adapters show both. A next-page
 * call repeats the last request of its kind with the next page token and gives an empty list after
 * the last page. Nothing returns null: a failed request gives an empty list.
 */
public class YouTubeHelper2 {
	private static final long PAGE = 20;
	private final Activity activity;
	private YouTube.Search.List videoSearch, playlistSearch, channelSearch;
	private String videoPage, playlistPage, channelPage, itemsPage, commentsPage;
	private YouTube.PlaylistItems.List itemsRequest;
	private YouTube.CommentThreads.List commentsRequest;
	private int resultCount = 0;

	public YouTubeHelper2(Activity activity) {
		this.activity = activity;
	}

	/** A client that sends the API key with every request; the root follows ActionNames. */
	static YouTube client(String apiKey) {
		return builder(null).setYouTubeRequestInitializer(new YouTubeRequestInitializer(apiKey)).build();
	}

	/** The app's name and the root that ActionNames gives; the credential may be null. */
	private static YouTube.Builder builder(Credential credential) {
		return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setApplicationName("VideoTube").setRootUrl(ActionNames.apiRootUrl);
	}

	private YouTube youtube() {
		return client(SessionPrefs.getRandomApiKey(activity));
	}

	/**
	 * For playlist items: signed in, the account's token, as YouTubeHelper's account requests
	 * carry it, so that its private playlists list their videos; signed out, the API key.
	 */
	private YouTube itemsClient() {
		AccountManager account = new AccountManager(activity);
		if (!account.isConnected())
			return youtube();
		return builder(new Credential(BearerToken.authorizationHeaderAccessMethod())
				.setAccessToken(account.getAccessToken())).build();
	}

	// ---- video search ----

	public ArrayList<OrangeVideoYoutube> searchVideosByOrder(String query, VideoStreams.SearchOrder order) {
		try {
			videoSearch = youtube().search().list("id").setType("video").setQ(query).setMaxResults(PAGE)
					.setOrder(order == VideoStreams.SearchOrder.Published ? "date"
							: order == VideoStreams.SearchOrder.ViewCount ? "viewCount" : "relevance");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchVideos(null);
	}

	/**
	 * A category's videos (no category id: all) near the country's location (thumbnail, with its
	 * radius in url), published within the date code's span (h, d, w, m, y; anything else: any
	 * time), in the given order (relevance, viewCount, date, rating).
	 */
	public ArrayList<OrangeVideoYoutube> searchVideosAdvanced(SearchSuggestion country, String apiKey,
			String categoryId, String dateCode, String order) {
		try {
			videoSearch = client(apiKey).search().list("id").setType("video").setMaxResults(PAGE)
					.setOrder(TextUtils.isEmpty(order) ? "relevance" : order);
			if (!TextUtils.isEmpty(categoryId))
				videoSearch.setVideoCategoryId(categoryId);
			if (country != null && !TextUtils.isEmpty(country.getThumbnail()))
				videoSearch.setLocation(country.getThumbnail()).setLocationRadius(country.getUrl());
			int hours = "h".equals(dateCode) ? 1 : "d".equals(dateCode) ? 24 : "w".equals(dateCode) ? 24 * 7
					: "m".equals(dateCode) ? 24 * 30 : "y".equals(dateCode) ? 24 * 365 : 0;
			if (hours > 0)
				videoSearch.setPublishedAfter(new DateTime(System.currentTimeMillis() - hours * 3600000L));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchVideos(null);
	}

	public List<OrangeVideoYoutube> loadMoreVideos(String apiKey) {
		if (videoSearch != null)
			videoSearch.setKey(apiKey);
		return nextVideoSearchPage();
	}

	public List<OrangeVideoYoutube> nextVideoSearchPage() {
		return videoPage == null ? new ArrayList<OrangeVideoYoutube>() : searchVideos(videoPage);
	}

	private ArrayList<OrangeVideoYoutube> searchVideos(String pageToken) {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		videoPage = null;
		try {
			SearchListResponse response = videoSearch.setPageToken(pageToken).execute();
			videoPage = response.getNextPageToken();
			for (SearchResult result : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(result.getId().getVideoId());
				videos.add(video);
			}
			VideoUtils.fillVideoInformation(youtube(), videos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	// ---- playlist and channel search ----

	public List<VideoStream> searchPlaylists(String query) {
		try {
			playlistSearch = youtube().search().list("id").setType("playlist").setQ(query).setMaxResults(PAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlistPage(null);
	}

	public List<VideoStream> nextPlaylistSearchPage() {
		return playlistPage == null ? new ArrayList<VideoStream>() : playlistPage(playlistPage);
	}

	/** As YouTubeHelper.loadPlaylists: title the id, url the title, rating the image, and so on. */
	private ArrayList<VideoStream> playlistPage(String pageToken) {
		ArrayList<VideoStream> playlists = new ArrayList<VideoStream>();
		playlistPage = null;
		try {
			SearchListResponse response = playlistSearch.setPageToken(pageToken).execute();
			playlistPage = response.getNextPageToken();
			List<String> ids = new ArrayList<String>();
			for (SearchResult result : response.getItems())
				ids.add(result.getId().getPlaylistId());
			if (ids.isEmpty())
				return playlists;
			for (Playlist playlist : youtube().playlists().list("id,snippet,status,contentDetails")
					.setId(TextUtils.join(",", ids)).setMaxResults(PAGE).execute().getItems()) {
				VideoStream stream = new VideoStream();
				stream.setTitle(playlist.getId());
				stream.setUrl(playlist.getSnippet().getTitle());
				stream.setRating(playlist.getSnippet().getThumbnails().getMedium().getUrl());
				stream.setDescription(TextUtils.isEmpty(playlist.getSnippet().getChannelTitle())
						? playlist.getSnippet().getTitle() : playlist.getSnippet().getChannelTitle());
				stream.setAuthor(playlist.getSnippet().getPublishedAt().toString());
				stream.setViewCount(playlist.getContentDetails().getItemCount().intValue());
				stream.setDownloaded("private".equals(playlist.getStatus().getPrivacyStatus()));
				playlists.add(stream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	public List<VideoInfo> searchChannels(String query) {
		try {
			channelSearch = youtube().search().list("id").setType("channel").setQ(query).setMaxResults(PAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelPage(null);
	}

	public List<VideoInfo> nextChannelSearchPage() {
		return channelPage == null ? new ArrayList<VideoInfo>() : channelPage(channelPage);
	}

	/** As VideoUtils.fillChannelInformation, with the channel's views in viewCount. */
	private ArrayList<VideoInfo> channelPage(String pageToken) {
		ArrayList<VideoInfo> channels = new ArrayList<VideoInfo>();
		channelPage = null;
		try {
			SearchListResponse response = channelSearch.setPageToken(pageToken).execute();
			channelPage = response.getNextPageToken();
			for (SearchResult result : response.getItems()) {
				VideoInfo channel = new VideoInfo();
				channel.setId(result.getId().getChannelId());
				channels.add(channel);
			}
			VideoUtils.fillChannelInformation(youtube(), channels, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	// ---- playlist items ----

	public ArrayList<OrangeVideoYoutube> getVideosByPlaylist(String playlistId) {
		return playlistVideos(playlistId, PAGE);
	}

	/** The playlist's first 50 videos at once. */
	public ArrayList<OrangeVideoYoutube> getLargeVideosByPlaylist(String playlistId) {
		return playlistVideos(playlistId, 50);
	}

	private ArrayList<OrangeVideoYoutube> playlistVideos(String playlistId, long max) {
		try {
			itemsRequest = itemsClient().playlistItems().list("id,contentDetails").setPlaylistId(playlistId)
					.setMaxResults(max);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlistItems(null);
	}

	public ArrayList<OrangeVideoYoutube> nextPlaylistItemsPage() {
		if (itemsPage == null) {
			resultCount = 0;
			return new ArrayList<OrangeVideoYoutube>();
		}
		return playlistItems(itemsPage);
	}

	/** How many videos the last page of playlist items held. */
	public int getResultCount() {
		return resultCount;
	}

	/** As YouTubeHelper's playlist loads: the playlist item id goes in artworkUrl. */
	private ArrayList<OrangeVideoYoutube> playlistItems(String pageToken) {
		ArrayList<OrangeVideoYoutube> videos = new ArrayList<OrangeVideoYoutube>();
		itemsPage = null;
		resultCount = 0;
		try {
			PlaylistItemListResponse response = itemsRequest.setPageToken(pageToken).execute();
			itemsPage = response.getNextPageToken();
			for (PlaylistItem item : response.getItems()) {
				OrangeVideoYoutube video = new OrangeVideoYoutube();
				video.setVideoId(item.getContentDetails().getVideoId());
				video.setArtworkUrl(item.getId());
				videos.add(video);
			}
			resultCount = videos.size();
			VideoUtils.fillVideoInformation(youtube(), videos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	// ---- comments ----

	public ArrayList<YoutubeComment> getComments(String videoId, String apiKey) {
		try {
			commentsRequest = client(apiKey).commentThreads().list("snippet").setVideoId(videoId)
					.setTextFormat("plainText").setMaxResults(25L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments(null);
	}

	public ArrayList<YoutubeComment> nextComments() {
		return commentsPage == null ? new ArrayList<YoutubeComment>() : comments(commentsPage);
	}

	/** The author's image goes in id, which the comment list shows as the avatar. */
	private ArrayList<YoutubeComment> comments(String pageToken) {
		ArrayList<YoutubeComment> comments = new ArrayList<YoutubeComment>();
		commentsPage = null;
		try {
			CommentThreadListResponse response = commentsRequest.setPageToken(pageToken).execute();
			commentsPage = response.getNextPageToken();
			for (CommentThread thread : response.getItems()) {
				CommentSnippet snippet = thread.getSnippet().getTopLevelComment().getSnippet();
				YoutubeComment comment = new YoutubeComment();
				comment.setId(snippet.getAuthorProfileImageUrl());
				comment.setUserName(snippet.getAuthorDisplayName());
				comment.setComment(snippet.getTextDisplay());
				comment.setPublishedDate(String.valueOf(snippet.getPublishedAt()));
				comments.add(comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	// ---- details for the Info tab ----

	/**
	 * Besides YouTubeHelper's fields: the description in channelTitle, the category name, the
	 * publish date in tags, and the channel's id in language (subscribe reads it), title in
	 * regionCode, image in license and subscriber count in timestamp. Returns the video it gets.
	 */
	public OrangeVideoYoutube fillVideoDetails(Activity activity, OrangeVideoYoutube video) {
		YouTube youtube = client(SessionPrefs.getRandomApiKey(activity));
		try {
			List<Video> found = youtube.videos().list("id,snippet,statistics,contentDetails")
					.setId(video.getVideoId()).execute().getItems();
			if (found.isEmpty())
				return video;
			Video v = found.get(0);
			VideoUtils.fill(video, v);
			video.setChannelTitle(v.getSnippet().getDescription());
			video.setTags(v.getSnippet().getPublishedAt().toStringRfc3339());
			video.setLanguage(v.getSnippet().getChannelId());
			video.setCategory(v.getSnippet().getCategoryId());
			for (VideoCategory category : youtube.videoCategories().list("snippet")
					.setId(v.getSnippet().getCategoryId()).execute().getItems())
				video.setCategory(category.getSnippet().getTitle());
			for (Channel channel : youtube.channels().list("snippet,statistics")
					.setId(v.getSnippet().getChannelId()).execute().getItems()) {
				video.setRegionCode(channel.getSnippet().getTitle());
				video.setLicense(channel.getSnippet().getThumbnails().getDefault().getUrl());
				video.setTimestamp(channel.getStatistics().getSubscriberCount().longValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return video;
	}
}
