package unnamed;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Trades the sign-in page's code for tokens at the token endpoint. */
public class TokenExchanger {

	/** The token response, with "access_token" and "refresh_token", or null when it fails. */
	public JSONObject exchange(String tokenUrl, String code, String clientId, String clientSecret,
			String redirectUri, String grantType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		params.add(new BasicNameValuePair("redirect_uri", redirectUri));
		params.add(new BasicNameValuePair("grant_type", grantType));
		return TokenRefresher.tokens(HttpUtils.postForm(tokenUrl, params));
	}
}
