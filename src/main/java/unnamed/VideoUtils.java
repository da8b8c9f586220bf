package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.Video;
import com.mellerio.player.entity.OrangeVideoYoutube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills video and channel entities from the Data API with an API key, in the field reuse
 * YouTubeHelper and YouTubeHelper2 share, and reads ISO-8601 durations.
 */
public class VideoUtils {
	/** Where the static fillers take their API key from; YouTubeHelper sets it. */
	static Context context;

	private static final Pattern DURATION = Pattern
			.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

	public static ArrayList<OrangeVideoYoutube> fillVideoInformation(ArrayList<OrangeVideoYoutube> videos) {
		return fillVideoInformation(YouTubeHelper2.client(SessionPrefs.getRandomApiKey(context)), videos);
	}

	/**
	 * Title, channel title in thumbnailUrl, duration in seconds, views in fileSize, likes in width and
	 * dislikes in height, looked up by video id; the other fields (e.g. the playlist item id in
	 * artworkUrl) stay. Videos the lookup doesn't return stay as they were.
	 */
	static ArrayList<OrangeVideoYoutube> fillVideoInformation(YouTube youtube, ArrayList<OrangeVideoYoutube> videos) {
		List<String> ids = new ArrayList<String>();
		for (OrangeVideoYoutube video : videos)
			ids.add(video.getVideoId());
		if (ids.isEmpty())
			return videos;
		try {
			Map<String, Video> found = new HashMap<String, Video>();
			for (Video v : youtube.videos().list("id,snippet,statistics,contentDetails")
					.setId(TextUtils.join(",", ids)).execute().getItems())
				found.put(v.getId(), v);
			for (OrangeVideoYoutube video : videos) {
				if (found.containsKey(video.getVideoId()))
					fill(video, found.get(video.getVideoId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	static void fill(OrangeVideoYoutube video, Video v) {
		video.setTitle(v.getSnippet().getTitle());
		video.setThumbnailUrl(v.getSnippet().getChannelTitle());
		video.setDuration(parseIsoDuration(v.getContentDetails().getDuration()));
		video.setFileSize(v.getStatistics().getViewCount().longValue());
		if (v.getStatistics().getLikeCount() != null)
			video.setWidth(v.getStatistics().getLikeCount().intValue());
		if (v.getStatistics().getDislikeCount() != null)
			video.setHeight(v.getStatistics().getDislikeCount().intValue());
	}

	public static ArrayList<VideoInfo> fillChannelInformation(ArrayList<VideoInfo> channels) {
		return fillChannelInformation(YouTubeHelper2.client(SessionPrefs.getRandomApiKey(context)), channels, true);
	}

	/**
	 * Looked up by channel id (in id): title, author (the title), description (the creation date),
	 * url (the image), duration (the video count), thumbnail (the uploads playlist id, which the
	 * channel screens open) and viewCount (the subscriber count, or the channel's views).
	 */
	static ArrayList<VideoInfo> fillChannelInformation(YouTube youtube, ArrayList<VideoInfo> channels, boolean subscribers) {
		List<String> ids = new ArrayList<String>();
		for (VideoInfo channel : channels)
			ids.add(channel.getId());
		if (ids.isEmpty())
			return channels;
		try {
			Map<String, Channel> found = new HashMap<String, Channel>();
			for (Channel c : youtube.channels().list("id,snippet,statistics,contentDetails")
					.setId(TextUtils.join(",", ids)).execute().getItems())
				found.put(c.getId(), c);
			for (VideoInfo channel : channels) {
				Channel c = found.get(channel.getId());
				if (c == null)
					continue;
				channel.setTitle(c.getSnippet().getTitle());
				channel.setAuthor(c.getSnippet().getTitle());
				channel.setDescription(c.getSnippet().getPublishedAt().toStringRfc3339());
				channel.setUrl(c.getSnippet().getThumbnails().getHigh().getUrl());
				channel.setDuration(c.getStatistics().getVideoCount().intValue());
				channel.setThumbnail(c.getContentDetails().getRelatedPlaylists().getUploads());
				channel.setViewCount((subscribers ? c.getStatistics().getSubscriberCount()
						: c.getStatistics().getViewCount()).longValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channels;
	}

	/** "PT1H2M3S" gives 3723; days count too; anything else gives 0. */
	public static int parseIsoDuration(String duration) {
		Matcher m = duration == null ? null : DURATION.matcher(duration);
		if (m == null || !m.matches())
			return 0;
		int seconds = 0;
		int[] unit = {86400, 3600, 60, 1};
		for (int i = 0; i < 4; i++)
			if (m.group(i + 1) != null)
				seconds += Integer.parseInt(m.group(i + 1)) * unit[i];
		return seconds;
	}
}
