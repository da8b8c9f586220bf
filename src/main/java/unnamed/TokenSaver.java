package unnamed;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Keeps a new access token and the account's profile; runs on a worker thread. */
public class TokenSaver {

	/**
	 * Stores the token, fetches the profile (id, email, name, picture) into AccountManager, marks
	 * the account connected when that worked, and broadcasts ActionNames.ACTION_RELOAD_ACCOUNT.
	 */
	public static void save(Context context, String accessToken) {
		AccountManager account = new AccountManager(context);
		account.setAccessToken(accessToken);
		try {
			JSONObject profile = new JSONObject(HttpUtils.get(ActionNames.userInfoUrl + "?access_token=" + accessToken));
			account.setId(profile.getString("id"));
			account.setEmail(profile.getString("email"));
			account.setName(profile.optString("name"));
			account.setPicture(profile.optString("picture"));
			account.setConnected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.sendBroadcast(new Intent(ActionNames.ACTION_RELOAD_ACCOUNT));
	}
}
