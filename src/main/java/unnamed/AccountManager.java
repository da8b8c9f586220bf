/*
 * Keeps the signed-in account's profile fields, its two tokens and a connected flag in one private
 * SharedPreferences file. Each setter writes a single key and commits at once, and each getter
 * reads its key back with a default. clear() resets every field through those same setters,
 * writing blanks and false rather than removing keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager
{
	/**
	 * Opened once in the constructor, and every method reads or writes through it, so all values
	 * live in the one named preference file.
	 */
	private SharedPreferences prefs;
	private String idKey = "id";
	private String emailKey = "email";
	private String nameKey = "name";
	private String pictureKey = "picture";
	private String accessTokenKey = "access_token";
	private String refreshTokenKey = "refresh_access_token";
	
	public AccountManager(Context context)
	{
		prefs = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);
	}
	
	public void setConnected(boolean isConnected)
	{
		// commit() writes synchronously on the calling thread before it returns. Its success
		// result is ignored here and in every other setter.
		prefs.edit().putBoolean("connected", isConnected).commit();
	}
	
	public boolean isConnected()
	{
		return prefs.getBoolean("connected", false);
	}
	
	public void setId(String id)
	{
		prefs.edit().putString(idKey, id).commit();
	}
	
	public void setEmail(String email)
	{
		prefs.edit().putString(emailKey, email).commit();
	}
	
	public String getEmail()
	{
		// With an empty-string default, a value that was never set and one blanked by clear() read
		// the same.
		return prefs.getString(emailKey, "");
	}
	
	public void setName(String name)
	{
		prefs.edit().putString(nameKey, name).commit();
	}
	
	public String getName()
	{
		return prefs.getString(nameKey, "");
	}
	
	public void setPicture(String picture)
	{
		prefs.edit().putString(pictureKey, picture).commit();
	}
	
	public String getPicture()
	{
		return prefs.getString(pictureKey, "");
	}
	
	public void setAccessToken(String token)
	{
		prefs.edit().putString(accessTokenKey, token).commit();
	}
	
	public String getAccessToken()
	{
		return prefs.getString(accessTokenKey, "");
	}
	
	public void setRefreshAccessToken(String refreshToken)
	{
		prefs.edit().putString(refreshTokenKey, refreshToken).commit();
	}
	
	public String getRefreshAccessToken()
	{
		return prefs.getString(refreshTokenKey, "");
	}
	
	public void clear()
	{
		setAccessToken("");
		setId("");
		setEmail("");
		setName("");
		setPicture("");
		setRefreshAccessToken("");
		setConnected(false);
	}
}
