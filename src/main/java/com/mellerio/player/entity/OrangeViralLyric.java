/*
 * Holds one lyric search result: Gson fills the six string fields from the JSON keys named in the
 * annotations, and the object is passed between components as a Parcelable using the same field
 * order both ways.
 */
package com.mellerio.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class OrangeViralLyric implements Parcelable {

	/**
	 * The JSON key is "song", not the field name; Gson maps it through this annotation.
	 */
	@SerializedName("song")
	private String songName;
	@SerializedName("artist")
	private String artistName;
	@SerializedName("album")
	private String albumName;
	@SerializedName("snippet")
	private String snippet;
	@SerializedName("thumb")
	private String thumbnailUrl;
	@SerializedName("url")
	private String videoUrl;

	public OrangeViralLyric() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads in this order; changing one side needs the same change on
		// the other.
		dest.writeString(songName);
		dest.writeString(artistName);
		dest.writeString(albumName);
		dest.writeString(snippet);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
	}

	public static final Parcelable.Creator<OrangeViralLyric> CREATOR = new Parcelable.Creator<OrangeViralLyric>() {

		public OrangeViralLyric createFromParcel(Parcel in) {
			return new OrangeViralLyric(in);
		}

		public OrangeViralLyric[] newArray(int size) {
			return new OrangeViralLyric[size];
		}
	};

	private OrangeViralLyric(Parcel parcel) {
		try {
			this.songName = parcel.readString();
			this.artistName = parcel.readString();
			this.albumName = parcel.readString();
			this.snippet = parcel.readString();
			this.thumbnailUrl = parcel.readString();
			this.videoUrl = parcel.readString();
		} catch (Exception e) {
			Log.e("Video()", "ANNA.KV------------>" + e.getMessage());
		}
	}

}
