package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Random;

public class SessionPrefs {

	public static boolean setCountNewPlaylist(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("countNewPlaylist", isEdit);
		return e.commit();
	}
	
	public static int getCountNewPlaylist(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("countNewPlaylist", 0);
	}	
	
	public static boolean setCountNewFavorite(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("countNewFavorite", isEdit);
		return e.commit();
	}
	
	public static int getCountNewFavorite(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("countNewFavorite", 0);
	}
	
	public static boolean setDownload(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isDownload", isEdit);
		return e.commit();
	}
	
	public static int getDownload(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isDownload", 0);
	}

	public static boolean setRepeatInt(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isRepeateInt", isEdit);
		return e.commit();
	}

	public static int getRepeatInt(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isRepeateInt", 0);
	}

	public static boolean setClose(Context ctx, boolean isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putBoolean("isClose", isEdit);
		return e.commit();
	}

	public static boolean isClose(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getBoolean("isClose", false);
	}

	public static boolean setShowStore(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isShowStore", isEdit);
		return e.commit();
	}

	public static int getShowStore(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isShowStore", 0);
	}

	public static boolean setShowAdmob(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isShowAdmob", isEdit);
		return e.commit();
	}

	public static int getShowAdmob(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isShowAdmob", 0);
	}

	public static boolean setEnablePlayer(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isEnablePlayer", isEdit);
		return e.commit();
	}

	public static int getEnablePlayer(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isEnablePlayer", 0);
	}

	public static boolean setHd(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isHd", isEdit);
		return e.commit();
	}

	public static int getHd(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("isHd", 0);
	}

	public static boolean setHistory(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("history", isEdit);
		return e.commit();
	}

	public static int getHistory(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("history", 1);
	}

	public static boolean setFavorite(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("favorite", isEdit);
		return e.commit();
	}

	public static int getFavorite(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getInt("favorite", 1);
	}

	public static boolean setParserOnline(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("isParserOnline", isEdit);
		return e.commit();
	}

	public static boolean setBackShow(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("backShow", isEdit);
		return e.commit();
	}

	public static boolean setVersionApp(Context ctx, String edit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("version_app", edit);
		return e.commit();
	}

	public static String getVersionApp(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getString("version_app", "");
	}
	
	public static boolean setYoutubeApiKey(Context ctx, String edit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("youtube_api_key", edit);
		return e.commit();
	}
	
	public static String getRandomApiKey(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		String apiKeys = prefs.getString("youtube_api_key", "YOUR_YOUTUBE_API_KEY_1,YOUR_YOUTUBE_API_KEY_2");
		String []list = apiKeys.split(",");
		Random rd = new Random();
		int idx = rd.nextInt(list.length);
		return list[idx];
	}

	public static boolean setKeyYoutube(Context ctx, String edit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("key_youtube", edit);
		return e.commit();
	}

	public static String getKeyYoutube(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getString("key_youtube", "url_encoded_fmt_stream_map");
	}

	public static boolean setShowBanner(Context ctx, int isEdit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putInt("showbanner", isEdit);
		return e.commit();
	}

	public static boolean setMorePackageName(Context ctx, String packName) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("package_name_more_app", packName);
		return e.commit();
	}

	public static String getMorePackageName(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getString("package_name_more_app", ctx.getPackageName());
	}

	public static boolean setLikePackageName(Context ctx, String packName) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("package_name_like_app", packName);
		return e.commit();
	}

	public static String getLikePackageName(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getString("package_name_like_app", "");
	}

	public static boolean setBannerId(Context ctx, String edit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("bannerId", edit);
		return e.commit();
	}

	public static boolean setInterstitialId(Context ctx, String edit) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		Editor e = prefs.edit();
		e.putString("intertitialId", edit);
		return e.commit();
	}

	public static String getInterstitialId(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		return prefs.getString("intertitialId", "https://www.youtube.com/get_video_info?html5=1&cpn=YQ_J1GdBNd1Fi32J&eurl=https%3A%2F%2Fwww.google.com%2F&hl=en_US&sts=17011&video_id=");
	}
	
	
}
