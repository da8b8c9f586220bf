package unnamed;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Asks the token endpoint (ActionNames.tokenUrl) for a new access token. */
public class TokenRefresher {

	/** The token response, which holds "access_token", or null when the request fails. */
	public JSONObject requestAccessToken(String clientId, String clientSecret, String grantType, String refreshToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		params.add(new BasicNameValuePair("refresh_token", refreshToken));
		params.add(new BasicNameValuePair("grant_type", grantType));
		return tokens(HttpUtils.postForm(ActionNames.tokenUrl, params));
	}

	/** The response when it holds an access token, else null. */
	static JSONObject tokens(String response) {
		try {
			JSONObject json = new JSONObject(response);
			return json.has("access_token") ? json : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
