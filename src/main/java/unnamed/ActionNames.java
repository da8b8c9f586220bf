package unnamed;

/**
 * The account broadcast and the sign-in and YouTube Data API addresses. The system property
 * SERVER_PROPERTY, when set to a server's root ending with "/", points all these addresses at that
 * server; unset, Google's real addresses stand. The client id and secret are placeholders.
 */
public class ActionNames {
	public static final String SERVER_PROPERTY = "videotube.server";
	private static final String server = System.getProperty(SERVER_PROPERTY);

	/** The account was signed in, its token refreshed or its data reloaded. */
	public static final String ACTION_RELOAD_ACCOUNT = "wotube.intent.reload.account";

	public static final String apiRootUrl = server == null ? "https://www.googleapis.com/" : server;
	public static final String authUrl = (server == null ? "https://accounts.google.com/" : server) + "o/oauth2/auth";
	public static final String tokenUrl = (server == null ? "https://accounts.google.com/" : server) + "o/oauth2/token";
	public static final String revokeUrl = (server == null ? "https://accounts.google.com/" : server) + "o/oauth2/revoke";
	public static final String userInfoUrl = apiRootUrl + "oauth2/v2/userinfo";
	public static final String redirectUri = server == null ? "http://localhost" : server;
	/** Already URL-encoded: the sign-in screen puts it into the address as it is. */
	public static final String scope = "https://www.googleapis.com/auth/youtube%20email%20profile";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/** The sign-in screen's code exchange. */
	public static final String grantType = "authorization_code";
	public static final String REFRESH_GRANT_TYPE = "refresh_token";
}
