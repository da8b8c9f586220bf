package unnamed;

public class VideoStream2 {
	private QualityLevels.Quality quality;
	private String url;
	
	public VideoStream2(QualityLevels.Quality quality, String url) {
		this.quality = quality;
		this.url = url;
	}
	/**
	 * @return the videoQuality
	 */
	public QualityLevels.Quality getQuality() {
		return quality;
	}
	/**
	 * @return the streamingUrl
	 */
	public String getUrl() {
		return url;
	}
	@Override
	public String toString() {
		return "YoutubeVideo [videoQuality=" + quality + ", streamingUrl="
				+ url + "]";
	}
	
}
