/*
 * Holds one video's metadata and stream and download addresses, filled by setters or copyFrom and
 * passed between components as a Parcelable. writeToParcel and the Parcel constructor move the
 * same 19 fields in the same order, and copyFrom copies that same set. Category, tags, regionCode,
 * license, timestamp, rating and subtitle are never parceled or copied, so a rebuilt or copied
 * object holds their defaults.
 */
package com.mellerio.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class OrangeVideoYoutube implements Parcelable {
    private String videoId;
    private String title;
    private int duration;
    private long fileSize;
    private String thumbnailUrl;
	private int width;
	private int height;
	private String channelTitle;
	private String publishDate;

	/**
	 * These initial values are what any unparceled or copied object carries for these fields,
	 * because neither path sets them.
	 */
	private String category = "";
	private String tags = "";
	private String language = "";
	private String regionCode = "";
	private String license = "";
	private long timestamp = 0;
	private String rating = "";
	private String artworkUrl = "";
	private String subtitle = "";
	private int likes;
	private int dislikes;
	private int commentCount;
	private int bitrate;
	private int itag;
	private String mimeType;

	/**
	 * Public as well as exposed through getters; both paths reach the same field.
	 */
	public String streamUrl;
	public String downloadUrl;

	public OrangeVideoYoutube() {
	}

	/**
	 * Field initializers run before this body, so a read that throws leaves the earlier fields
	 * read and the later ones at their defaults. language and artworkUrl keep "" in that case, and
	 * the others null or 0.
	 */
	private OrangeVideoYoutube(Parcel parcel) {
		try {
			// The order must match writeToParcel exactly; Parcel values are positional, so a swap
			// shifts every later field.
			this.videoId = parcel.readString();
			this.title = parcel.readString();
			this.duration = parcel.readInt();
			this.fileSize = parcel.readLong();
			this.thumbnailUrl = parcel.readString();
			this.channelTitle = parcel.readString();
			this.publishDate = parcel.readString();
			this.width = parcel.readInt();
			this.height = parcel.readInt();
			this.streamUrl = parcel.readString();
			this.downloadUrl = parcel.readString();
			this.likes = parcel.readInt();
			this.dislikes = parcel.readInt();
			this.commentCount = parcel.readInt();
			this.bitrate = parcel.readInt();
			this.itag = parcel.readInt();
			this.mimeType = parcel.readString();
			this.language = parcel.readString();
			this.artworkUrl = parcel.readString();
		} catch (Exception e) {
			Log.e("Video()", "ANNA.KV------------>"	+ e.getMessage());
		}
	}

    /**
     * Field-by-field copy of the parceled set. A null argument throws NullPointerException at the
     * first getter.
     */
    public void copyFrom(OrangeVideoYoutube video) {
        this.videoId = video.getVideoId();
        this.title = video.getTitle();
        this.duration = video.getDuration();
        this.fileSize = video.getFileSize();
        this.thumbnailUrl = video.getThumbnailUrl();
		this.channelTitle = video.getChannelTitle();
		this.publishDate = video.getPublishDate();
		this.width = video.getWidth();
		this.height = video.getHeight();
		this.streamUrl = video.getStreamUrl();
		this.downloadUrl = video.getDownloadUrl();
		this.likes = video.getLikes();
		this.dislikes = video.getDislikes();
		this.commentCount = video.getCommentCount();
		this.bitrate = video.getBitrate();
		this.itag = video.getItag();
		this.mimeType = video.getMimeType();
		this.artworkUrl = video.getArtworkUrl();
		this.language = video.getLanguage();
	}

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	/**
	 * No file descriptors are written, so no special content flags apply.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the private constructor.
     */
    public static final Parcelable.Creator<OrangeVideoYoutube> CREATOR = new Parcelable.Creator<OrangeVideoYoutube>() {

        public OrangeVideoYoutube createFromParcel(Parcel in) {
            return new OrangeVideoYoutube(in);
        }

        public OrangeVideoYoutube[] newArray(int size) {
            return new OrangeVideoYoutube[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            parcel.writeString(videoId);
            parcel.writeString(title);
            parcel.writeInt(duration);
            parcel.writeLong(fileSize);
            parcel.writeString(thumbnailUrl);
			parcel.writeString(channelTitle);
			parcel.writeString(publishDate);
			parcel.writeInt(width);
			parcel.writeInt(height);
			parcel.writeString(streamUrl);
			parcel.writeString(downloadUrl);
			parcel.writeInt(likes);
			parcel.writeInt(dislikes);
			parcel.writeInt(commentCount);
			parcel.writeInt(bitrate);
			parcel.writeInt(itag);
			parcel.writeString(mimeType);
			parcel.writeString(language);
			parcel.writeString(artworkUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("writeToParcel()", "ANNA.KV------------>" + e.getMessage());
        }
    }

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getItag() {
		return itag;
	}

	public void setItag(int itag) {
		this.itag = itag;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * Stays 0 after parceling or copyFrom, whatever was set.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	/**
	 * Like the other unparceled fields, starts as "" and is lost when the object crosses a Parcel.
	 */
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
