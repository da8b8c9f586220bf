/*
 * STAND-IN for outside services: not part of the app, built for the tests and the start command.
 * A small working replacement, on 127.0.0.1, of the YouTube Data API v3 as the app calls it
 * (search, videos, videoCategories, channels, playlists, playlistItems, commentThreads, activities,
 * subscriptions, videos.rate and getRating) and plain stand-ins for Google's sign-in service (auth
 * page, token and revoke endpoints, userinfo) for the catalogue's one account. The catalogue is
 * youtube/catalogue.json on the class path (stubs/server-data); an "age" there counts hours before
 * the server started. The account's changes are kept in memory; POST /reset reloads the catalogue.
 * Alone: java -cp stubs/server-data:<gson-2.1.jar> stubs/server/youtube/YouTubeServer.java [port]
 */
package youtube;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public class YouTubeServer {
	private static final String API = "/youtube/v3/";
	private final HttpServer http;
	private final Random random = new Random();
	private JsonObject account;
	private String me; // the account's channel id
	private Map<String, String> categories;
	private Map<String, JsonObject> channels, videos;
	private Map<String, Playlist> playlists;
	private List<JsonObject> comments;
	private Map<String, String> ratings; // the account's: video id -> like | dislike
	private Map<String, String[]> subscriptions; // id -> {channel id, published}
	private final Map<String, Long> accessTokens = new HashMap<>(); // token -> expiry
	private final Map<String, String> codes = new HashMap<>(), refreshTokens = new HashMap<>();
	private long started;

	static final class Playlist {
		String id, channel, title, description, privacy, published;
		boolean system; // uploads, likes, favorites: not listed among the account's playlists
		final List<String[]> items = new ArrayList<>(); // {item id, video id, added}
	}

	static final class Fail extends RuntimeException {
		final int code;
		final String reason;

		Fail(int code, String reason, String message) {
			super(message);
			this.code = code;
			this.reason = reason;
		}
	}

	public static YouTubeServer start(int port) throws IOException {
		YouTubeServer server = new YouTubeServer(port);
		server.http.start();
		return server;
	}

	private YouTubeServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		reset();
	}

	public String root() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).root());
	}

	/** Loads the catalogue afresh: every change of the account and every token is dropped. */
	public synchronized void reset() {
		JsonObject c = new JsonParser().parse(new InputStreamReader(
				getClass().getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		started = System.currentTimeMillis();
		categories = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("categories").entrySet())
			categories.put(e.getKey(), e.getValue().getAsString());
		channels = index(c, "channels");
		videos = index(c, "videos");
		account = c.getAsJsonObject("account");
		me = s(account, "channel");
		playlists = new LinkedHashMap<>();
		for (JsonObject ch : channels.values()) {
			Playlist uploads = newPlaylist("UU" + s(ch, "id").substring(2), s(ch, "id"), "Uploads from " + s(ch, "title"), "public", s(ch, "publishedAt"));
			uploads.system = true;
			for (JsonObject v : sorted(videos.values(), s(ch, "id")))
				uploads.items.add(new String[] {itemId(), s(v, "id"), s(v, "publishedAt")});
		}
		ratings = new HashMap<>();
		Playlist likes = newPlaylist("LL" + me.substring(2), me, "Liked videos", "private", time(0));
		Playlist favorites = newPlaylist("FL" + me.substring(2), me, "Favorites", "public", time(0));
		likes.system = favorites.system = true;
		for (JsonElement e : account.getAsJsonArray("likes")) {
			ratings.put(e.getAsString(), "like");
			likes.items.add(new String[] {itemId(), e.getAsString(), time(0)});
		}
		for (JsonElement e : account.getAsJsonArray("favorites"))
			favorites.items.add(new String[] {itemId(), e.getAsString(), time(0)});
		for (JsonElement e : c.getAsJsonArray("playlists")) {
			JsonObject o = e.getAsJsonObject();
			Playlist p = newPlaylist(s(o, "id"), s(o, "channel"), s(o, "title"), o.has("private") ? "private" : "public", time(o.get("age").getAsLong()));
			p.description = s(o, "description");
			for (JsonElement v : o.getAsJsonArray("videos"))
				p.items.add(new String[] {itemId(), v.getAsString(), p.published});
		}
		comments = new ArrayList<>();
		for (JsonElement e : c.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("id", "Ug" + id(24));
			o.addProperty("publishedAt", time(o.get("age").getAsLong()));
			o.addProperty("image", "https://yt3.ggpht.com/a/" + s(o, "author").toLowerCase(Locale.ROOT).replace(' ', '-'));
			comments.add(o);
		}
		comments.sort(Comparator.comparing((JsonObject o) -> s(o, "publishedAt")).reversed());
		subscriptions = new LinkedHashMap<>();
		for (JsonElement e : account.getAsJsonArray("subscriptions"))
			subscriptions.put(id(43), new String[] {e.getAsString(), time(0)});
		accessTokens.clear();
		codes.clear();
		refreshTokens.clear();
	}

	private Map<String, JsonObject> index(JsonObject catalogue, String name) {
		Map<String, JsonObject> map = new LinkedHashMap<>();
		for (JsonElement e : catalogue.getAsJsonArray(name)) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("publishedAt", time(o.get("age").getAsLong()));
			map.put(s(o, "id"), o);
		}
		return map;
	}

	private Playlist newPlaylist(String id, String channel, String title, String privacy, String published) {
		Playlist p = new Playlist();
		p.id = id;
		p.channel = channel;
		p.title = title;
		p.description = "";
		p.privacy = privacy;
		p.published = published;
		playlists.put(id, p);
		return p;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		if (path.equals("/o/oauth2/auth")) { // the consent is taken as given: straight back with a code
			String redirect = q.get("redirect_uri");
			// Any client_id and redirect_uri are accepted and the requested scope is ignored,
			// whereas Google's sign-in refuses an unregistered client or redirect.
			if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
				send(ex, 400, "text/plain", "invalid_request");
				return;
			}
			String code = "4/" + id(40);
			synchronized (this) {
				codes.put(code, q.get("client_id") + "\n" + redirect);
			}
			ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
			send(ex, 302, "text/plain", "");
			return;
		}
		if (path.equals("/")) { // where the sign-in page sends the browser back
			send(ex, 200, "text/html", "<html><body>Signed in. You can close this window.</body></html>");
			return;
		}
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			form(body, q);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : q.get("access_token");
		int code = 200;
		JsonElement out;
		try {
			synchronized (this) {
				Long expiry = token == null ? null : accessTokens.get(token);
				if (token != null && (expiry == null || expiry < System.currentTimeMillis()) && !path.startsWith("/o/"))
					throw new Fail(401, "authError", "Invalid Credentials");
				out = route(ex.getRequestMethod(), path, q, body, token != null);
			}
			if (out == null)
				code = 204;
		} catch (RuntimeException e) {
			Fail f = e instanceof Fail ? (Fail) e : new Fail(400, "badRequest", String.valueOf(e));
			code = f.code;
			if (path.startsWith("/o/")) {
				out = obj("error", f.reason, "error_description", f.getMessage());
			} else {
				JsonObject error = obj("message", f.getMessage());
				error.addProperty("code", f.code);
				JsonArray errors = new JsonArray();
				errors.add(obj("domain", "youtube", "reason", f.reason, "message", f.getMessage()));
				error.add("errors", errors);
				out = new JsonObject();
				((JsonObject) out).add("error", error);
			}
		}
		send(ex, code, "application/json; charset=UTF-8", out == null ? "" : new Gson().toJson(out));
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private JsonElement route(String method, String path, Map<String, String> q, String body, boolean signedIn) {
		if (path.equals("/reset")) {
			reset();
			return null;
		}
		if (path.equals("/o/oauth2/token"))
			return token(q);
		if (path.equals("/o/oauth2/revoke")) { // the access or refresh token given is refused from now on
			// Only the given token is dropped, so revoking a refresh token leaves its access
			// tokens working until expiry, whereas Google's revoke ends the whole grant, with its
			// access and refresh tokens together.
			if (accessTokens.remove(q.get("token")) == null && refreshTokens.remove(q.get("token")) == null)
				throw new Fail(400, "invalid_token", "Token expired or revoked");
			return new JsonObject();
		}
		if (path.equals("/oauth2/v2/userinfo")) {
			if (!signedIn)
				throw new Fail(401, "authError", "Login Required");
			String[] name = s(account, "name").split(" ", 2);
			return obj("id", s(account, "id"), "email", s(account, "email"), "name", s(account, "name"),
					"given_name", name[0], "family_name", name.length > 1 ? name[1] : "", "picture", s(account, "picture"));
		}
		if (!path.startsWith(API))
			throw new Fail(404, "notFound", "Not Found");
		if (!signedIn && !q.containsKey("key")) // account requests ask for sign-in, others for a key
			throw "true".equals(q.get("mine")) || "true".equals(q.get("home")) || !method.equals("GET")
					? new Fail(401, "required", "Login Required") : new Fail(403, "forbidden", "The request is missing a valid API key.");
		Req r = new Req(q, body, signedIn);
		switch (method + " " + path.substring(API.length())) {
		case "GET search":
			return search(r);
		case "GET videos":
			// Only the id filter is served; the API's chart and myRating filters of videos.list
			// get missingRequiredParameter here.
			return page(r, "youtube#videoListResponse", videosById(r, r.need("id")), 5);
		case "GET videoCategories":
			return page(r, "youtube#videoCategoryListResponse", categories(r), 50);
		case "GET videos/getRating":
			return getRating(r);
		case "POST videos/rate":
			return rate(r);
		case "GET channels":
			return page(r, "youtube#channelListResponse", channels(r), 5);
		case "GET playlists":
			return page(r, "youtube#playlistListResponse", playlists(r), 5);
		case "POST playlists":
		case "PUT playlists":
			return savePlaylist(r, method.equals("POST"));
		case "DELETE playlists":
			playlists.remove(own(r.need("id")).id);
			return null;
		case "GET playlistItems":
			return page(r, "youtube#playlistItemListResponse", playlistItems(r), 5);
		case "POST playlistItems":
			return insertItem(r);
		case "DELETE playlistItems":
			return deleteItem(r);
		case "GET commentThreads":
			return page(r, "youtube#commentThreadListResponse", commentThreads(r), 20);
		case "POST commentThreads":
			return insertComment(r);
		case "GET activities":
			return page(r, "youtube#activityListResponse", activities(r), 5);
		case "GET subscriptions":
			return page(r, "youtube#subscriptionListResponse", subscriptions(r), 5);
		case "POST subscriptions":
			return subscribe(r);
		case "DELETE subscriptions":
			if (subscriptions.remove(r.mine().need("id")) == null)
				throw new Fail(404, "subscriptionNotFound", "The subscription could not be found.");
			return null;
		default:
			throw new Fail(404, "notFound", "Not Found");
		}
	}

	final class Req {
		final Map<String, String> q;
		final String body;
		final boolean signedIn;

		Req(Map<String, String> q, String body, boolean signedIn) {
			this.q = q;
			this.body = body;
			this.signedIn = signedIn;
		}

		String get(String name, String otherwise) {
			String value = q.get(name);
			return value == null || value.isEmpty() ? otherwise : value;
		}

		String need(String name) {
			String value = get(name, null);
			if (value == null)
				throw new Fail(400, "missingRequiredParameter", "No filter selected. Expected one of: " + name);
			return value;
		}

		boolean is(String name) {
			return "true".equals(q.get(name));
		}

		Req mine() {
			if (!signedIn)
				throw new Fail(401, "required", "Login Required");
			return this;
		}

		JsonObject json() {
			return new JsonParser().parse(body).getAsJsonObject();
		}
	}

	// ---- sign-in ----

	private JsonObject token(Map<String, String> q) {
		String client = q.get("client_id"), secret = q.get("client_secret"), grant = q.get("grant_type");
		// Any non-empty client_id and client_secret pass, and the pair is only remembered with the
		// refresh token so that a later refresh must repeat it, whereas Google's token endpoint
		// checks both against the registered client.
		if (client == null || client.isEmpty() || secret == null || secret.isEmpty())
			throw new Fail(401, "invalid_client", "The OAuth client was not found.");
		String refresh;
		if ("authorization_code".equals(grant)) {
			String issued = codes.remove(String.valueOf(q.get("code")));
			if (issued == null || !issued.equals(client + "\n" + q.get("redirect_uri")))
				throw new Fail(400, "invalid_grant", "Bad Request");
			refresh = "1//" + id(60);
			refreshTokens.put(refresh, client + "\n" + secret);
		} else if ("refresh_token".equals(grant)) {
			refresh = null;
			if (!(client + "\n" + secret).equals(refreshTokens.get(String.valueOf(q.get("refresh_token")))))
				throw new Fail(400, "invalid_grant", "Token has been expired or revoked.");
		} else {
			throw new Fail(400, "unsupported_grant_type", "Invalid grant_type: " + grant);
		}
		String access = "ya29." + id(80);
		accessTokens.put(access, System.currentTimeMillis() + 3600_000L);
		// The granted scope is this fixed string whatever the sign-in asked for, whereas Google
		// answers with the scopes actually granted.
		JsonObject out = obj("access_token", access, "refresh_token", refresh, "token_type", "Bearer",
				"scope", "https://www.googleapis.com/auth/youtube openid email profile");
		out.addProperty("expires_in", 3599);
		return out;
	}

	// ---- videos, categories, ratings ----

	private List<JsonObject> videosById(Req r, String ids) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			JsonObject v = videos.get(id.trim());
			if (v != null && visible(v, r))
				out.add(video(v));
		}
		return out;
	}

	private boolean visible(JsonObject v, Req r) {
		return !v.has("private") || r.signedIn && me.equals(s(v, "channel"));
	}

	private JsonObject video(JsonObject v) {
		String id = s(v, "id");
		JsonObject o = resource("youtube#video", id);
		JsonObject snippet = snippet(s(v, "publishedAt"), s(v, "channel"), s(v, "title"), s(v, "description"), videoThumbnails(id));
		snippet.addProperty("categoryId", s(v, "category"));
		o.add("snippet", snippet);
		o.add("contentDetails", obj("duration", s(v, "duration"), "definition", "hd"));
		long comments = this.comments.stream().filter(c -> id.equals(s(c, "video"))).count();
		o.add("statistics", obj("viewCount", "" + views(v), "likeCount", "" + likes(v), "favoriteCount", "0", "commentCount", "" + comments));
		o.add("status", obj("privacyStatus", v.has("private") ? "private" : "public", "uploadStatus", "processed"));
		if (v.has("location")) {
			String[] at = s(v, "location").split(",");
			JsonObject location = new JsonObject();
			location.addProperty("latitude", Double.parseDouble(at[0]));
			location.addProperty("longitude", Double.parseDouble(at[1]));
			JsonObject details = new JsonObject();
			details.add("location", location);
			o.add("recordingDetails", details);
		}
		return o;
	}

	private static long views(JsonObject v) {
		return v.get("views").getAsLong();
	}

	private long likes(JsonObject v) { // the catalogue's count leaves the account's own rating out
		return v.get("likes").getAsLong() + ("like".equals(ratings.get(s(v, "id"))) ? 1 : 0);
	}

	private List<JsonObject> categories(Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, String> e : categories.entrySet())
			if (!r.q.containsKey("id") || Arrays.asList(r.need("id").split(",")).contains(e.getKey())) {
				JsonObject o = resource("youtube#videoCategory", e.getKey());
				JsonObject snippet = obj("title", e.getValue());
				snippet.addProperty("assignable", true);
				o.add("snippet", snippet);
				out.add(o);
			}
		return out;
	}

	private JsonObject getRating(Req r) {
		r.mine();
		JsonArray items = new JsonArray();
		for (String id : r.need("id").split(","))
			if (videos.containsKey(id))
				items.add(obj("videoId", id, "rating", ratings.getOrDefault(id, "none")));
		JsonObject out = obj("kind", "youtube#videoGetRatingResponse");
		out.add("items", items);
		return out;
	}

	private JsonElement rate(Req r) {
		String id = r.mine().need("id"), rating = r.need("rating");
		if (!Arrays.asList("like", "dislike", "none").contains(rating))
			throw new Fail(400, "invalidRating", "The request contained an unexpected value for the rating parameter.");
		if (!videos.containsKey(id) || !visible(videos.get(id), r))
			throw new Fail(404, "videoNotFound", "The video that you are trying to rate cannot be found.");
		Playlist likes = playlists.get("LL" + me.substring(2));
		likes.items.removeIf(item -> item[1].equals(id));
		if (rating.equals("none")) {
			ratings.remove(id);
		} else {
			ratings.put(id, rating);
			if (rating.equals("like"))
				likes.items.add(0, new String[] {itemId(), id, now()});
		}
		return null;
	}

	// ---- search ----

	static final class Hit {
		double score;
		String published, title;
		long views, likes;
		JsonObject result;
	}

	private JsonObject search(Req r) {
		String type = r.get("type", "video,channel,playlist");
		String query = r.get("q", "").toLowerCase(Locale.ROOT).trim();
		String[] terms = query.isEmpty() ? new String[0] : query.split("\\s+");
		String category = r.get("videoCategoryId", null), channel = r.get("channelId", null);
		// Without locationRadius a location search covers 1000 km here, whereas the API requires
		// locationRadius whenever location is given.
		String location = r.get("location", null);
		// A category or location filter quietly narrows the search to videos, whereas the YouTube
		// Data API answers 400 unless type is video with them.
		boolean videoOnly = category != null || location != null;
		Instant after = instant(r.get("publishedAfter", null)), before = instant(r.get("publishedBefore", null));
		List<Hit> hits = new ArrayList<>();
		if (type.contains("video"))
			for (JsonObject v : videos.values()) {
				Instant published = Instant.parse(s(v, "publishedAt"));
				if (v.has("private") || category != null && !category.equals(s(v, "category"))
						|| channel != null && !channel.equals(s(v, "channel"))
						|| after != null && published.isBefore(after) || before != null && published.isAfter(before)
						|| location != null && !near(v, location, r.get("locationRadius", "1000km")))
					continue;
				double score = score(terms, s(v, "title"), s(v, "description") + " " + s(channels.get(s(v, "channel")), "title"));
				if (score >= 0)
					hits.add(hit(score, video(v), "youtube#video", "videoId", views(v), likes(v)));
			}
		if (type.contains("channel") && !videoOnly)
			for (JsonObject ch : channels.values()) {
				double score = score(terms, s(ch, "title"), s(ch, "description"));
				if (score >= 0 && (channel == null || channel.equals(s(ch, "id"))))
					hits.add(hit(score, channel(ch), "youtube#channel", "channelId", channelViews(s(ch, "id")), 0));
			}
		if (type.contains("playlist") && !videoOnly)
			for (Playlist p : playlists.values()) {
				double score = score(terms, p.title, p.description);
				if (score >= 0 && !p.system && p.privacy.equals("public") && (channel == null || channel.equals(p.channel)))
					hits.add(hit(score, playlist(p, r), "youtube#playlist", "playlistId", 0, 0));
			}
		Comparator<Hit> order;
		switch (r.get("order", "relevance")) {
		case "date":
			order = Comparator.comparing((Hit h) -> h.published).reversed();
			break;
		case "viewCount":
			order = Comparator.comparingLong((Hit h) -> h.views).reversed();
			break;
		case "rating":
			order = Comparator.comparingLong((Hit h) -> h.likes).reversed();
			break;
		case "title":
			order = Comparator.comparing((Hit h) -> h.title);
			break;
		default:
			order = Comparator.comparingDouble((Hit h) -> h.score).reversed().thenComparing(Comparator.comparingLong((Hit h) -> h.views).reversed());
		}
		hits.sort(order);
		List<JsonObject> results = new ArrayList<>();
		for (Hit h : hits)
			results.add(h.result);
		return page(r, "youtube#searchListResponse", results, 5);
	}

	/** -1 when no term is found (as a search engine, partial matches rank lower); otherwise 3 for each term in the title, 1 for each elsewhere. */
	private static double score(String[] terms, String title, String rest) {
		double score = 0;
		title = title.toLowerCase(Locale.ROOT);
		rest = rest.toLowerCase(Locale.ROOT);
		for (String term : terms)
			if (title.contains(term))
				score += 3;
			else if (rest.contains(term))
				score += 1;
		return terms.length > 0 && score == 0 ? -1 : score;
	}

	private static Hit hit(double score, JsonObject full, String kind, String idName, long views, long likes) {
		Hit h = new Hit();
		h.score = score;
		h.views = views;
		h.likes = likes;
		JsonObject snippet = full.getAsJsonObject("snippet");
		h.published = s(snippet, "publishedAt");
		h.title = s(snippet, "title");
		h.result = resource("youtube#searchResult", null);
		h.result.add("id", obj("kind", kind, idName, s(full, "id")));
		// A result carries the resource's whole snippet, so a video result here also has
		// categoryId, which the API leaves out of a search result's snippet.
		snippet.addProperty("liveBroadcastContent", "none");
		h.result.add("snippet", snippet);
		return h;
	}

	/** location "lat,lng"; radius a number with m, km, ft or mi. */
	private static boolean near(JsonObject v, String location, String radius) {
		if (!v.has("location"))
			return false;
		String[] a = location.split(","), b = s(v, "location").split(",");
		double lat1 = Math.toRadians(Double.parseDouble(a[0].trim())), lat2 = Math.toRadians(Double.parseDouble(b[0]));
		double dLng = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1].trim()));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		double meters = 2 * 6371000 * Math.asin(Math.sqrt(h));
		String unit = radius.replaceAll("[0-9.\\s]", "");
		double limit = Double.parseDouble(radius.replaceAll("[^0-9.]", ""))
				* (unit.equals("km") ? 1000 : unit.equals("mi") ? 1609.344 : unit.equals("ft") ? 0.3048 : 1);
		return meters <= limit;
	}

	// ---- channels ----

	private List<JsonObject> channels(Req r) {
		List<JsonObject> out = new ArrayList<>();
		if (r.is("mine") && r.mine() != null)
			out.add(channel(channels.get(me)));
		else
			for (String id : r.need("id").split(","))
				if (channels.containsKey(id))
					out.add(channel(channels.get(id)));
		return out;
	}

	private JsonObject channel(JsonObject ch) {
		String id = s(ch, "id");
		JsonObject o = resource("youtube#channel", id);
		String image = "https://yt3.ggpht.com/" + id + "=s";
		o.add("snippet", snippet(s(ch, "publishedAt"), null, s(ch, "title"), s(ch, "description"), thumbnails(image + "88", image + "240", image + "800")));
		JsonObject related = obj("uploads", "UU" + id.substring(2));
		if (id.equals(me)) {
			related.addProperty("likes", "LL" + id.substring(2));
			related.addProperty("favorites", "FL" + id.substring(2));
		}
		JsonObject details = new JsonObject();
		details.add("relatedPlaylists", related);
		o.add("contentDetails", details);
		long count = videos.values().stream().filter(v -> id.equals(s(v, "channel")) && !v.has("private")).count();
		long subscribers = ch.get("subscribers").getAsLong() + (subscribed(id) == null ? 0 : 1);
		o.add("statistics", obj("viewCount", "" + channelViews(id), "subscriberCount", "" + subscribers, "videoCount", "" + count));
		return o;
	}

	private long channelViews(String id) {
		return videos.values().stream().filter(v -> id.equals(s(v, "channel")) && !v.has("private")).mapToLong(YouTubeServer::views).sum();
	}

	// ---- playlists and their items ----

	private List<JsonObject> playlists(Req r) {
		List<Playlist> found = new ArrayList<>();
		if (r.is("mine")) {
			r.mine();
			for (Playlist p : playlists.values())
				if (me.equals(p.channel) && !p.system)
					found.add(p);
			found.sort(Comparator.comparing((Playlist p) -> p.published).reversed());
		} else if (r.q.containsKey("channelId")) {
			for (Playlist p : playlists.values())
				if (p.channel.equals(r.need("channelId")) && !p.system && readable(p, r))
					found.add(p);
		} else {
			for (String id : r.need("id").split(","))
				if (playlists.containsKey(id) && readable(playlists.get(id), r))
					found.add(playlists.get(id));
		}
		List<JsonObject> out = new ArrayList<>();
		for (Playlist p : found)
			out.add(playlist(p, r));
		return out;
	}

	private boolean readable(Playlist p, Req r) {
		return p.privacy.equals("public") || r.signedIn && me.equals(p.channel);
	}

	private JsonObject playlist(Playlist p, Req r) {
		JsonObject o = resource("youtube#playlist", p.id);
		List<String[]> items = visibleItems(p, r);
		JsonObject thumbnails = items.isEmpty() ? thumbnails("https://i.ytimg.com/img/no_thumbnail.jpg", "https://i.ytimg.com/img/no_thumbnail.jpg", "https://i.ytimg.com/img/no_thumbnail.jpg")
				: videoThumbnails(items.get(0)[1]);
		o.add("snippet", snippet(p.published, p.channel, p.title, p.description, thumbnails));
		o.add("status", obj("privacyStatus", p.privacy));
		JsonObject details = new JsonObject();
		details.addProperty("itemCount", items.size());
		o.add("contentDetails", details);
		return o;
	}

	private List<String[]> visibleItems(Playlist p, Req r) {
		List<String[]> out = new ArrayList<>();
		for (String[] item : p.items)
			if (videos.containsKey(item[1]) && visible(videos.get(item[1]), r))
				out.add(item);
		return out;
	}

	/** A playlist of the account that it may change. */
	private Playlist own(String id) {
		Playlist p = playlists.get(id);
		if (p == null || !me.equals(p.channel) || p.system)
			throw new Fail(p == null ? 404 : 403, p == null ? "playlistNotFound" : "playlistForbidden", "The playlist cannot be found or changed.");
		return p;
	}

	private JsonObject savePlaylist(Req r, boolean insert) {
		r.mine();
		JsonObject body = r.json(), snippet = body.getAsJsonObject("snippet"), status = body.getAsJsonObject("status");
		if (snippet == null || s(snippet, "title") == null || s(snippet, "title").trim().isEmpty())
			throw new Fail(400, "playlistTitleRequired", "The request must specify a playlist title.");
		Playlist p = insert ? newPlaylist("PL" + id(32), me, null, "public", now()) : own(s(body, "id"));
		p.title = s(snippet, "title");
		p.description = snippet.has("description") ? s(snippet, "description") : "";
		if (status != null && status.has("privacyStatus"))
			p.privacy = s(status, "privacyStatus");
		return playlist(p, r);
	}

	private List<JsonObject> playlistItems(Req r) {
		Playlist p = playlists.get(r.need("playlistId"));
		if (p == null || !readable(p, r))
			throw new Fail(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
		String video = r.get("videoId", null);
		List<JsonObject> out = new ArrayList<>();
		List<String[]> items = visibleItems(p, r);
		for (int i = 0; i < items.size(); i++)
			if (video == null || video.equals(items.get(i)[1]))
				out.add(item(p, items.get(i), i));
		return out;
	}

	private JsonObject item(Playlist p, String[] item, int position) {
		JsonObject v = videos.get(item[1]), o = resource("youtube#playlistItem", item[0]);
		JsonObject snippet = snippet(item[2], p.channel, s(v, "title"), s(v, "description"), videoThumbnails(item[1]));
		snippet.addProperty("playlistId", p.id);
		snippet.addProperty("position", position);
		snippet.add("resourceId", obj("kind", "youtube#video", "videoId", item[1]));
		o.add("snippet", snippet);
		o.add("contentDetails", obj("videoId", item[1], "videoPublishedAt", s(v, "publishedAt")));
		o.add("status", obj("privacyStatus", v.has("private") ? "private" : "public"));
		return o;
	}

	private JsonObject insertItem(Req r) {
		r.mine();
		JsonObject snippet = r.json().getAsJsonObject("snippet");
		Playlist p = own(s(snippet, "playlistId"));
		String video = s(snippet.getAsJsonObject("resourceId"), "videoId");
		if (video == null || !videos.containsKey(video) || !visible(videos.get(video), r))
			throw new Fail(404, "videoNotFound", "Video not found.");
		String[] item = {itemId(), video, now()};
		p.items.add(item);
		return item(p, item, p.items.size() - 1);
	}

	/** From the account's own lists; uploads excepted, and a video taken off the liked list is no longer liked. */
	private JsonElement deleteItem(Req r) {
		String id = r.mine().need("id");
		for (Playlist p : playlists.values())
			for (String[] item : p.items)
				if (item[0].equals(id) && me.equals(p.channel) && !p.id.startsWith("UU")) {
					p.items.remove(item);
					if (p.id.startsWith("LL"))
						ratings.remove(item[1]);
					return null;
				}
		throw new Fail(404, "playlistItemNotFound", "Playlist item not found.");
	}

	// ---- comments ----

	private List<JsonObject> commentThreads(Req r) {
		// Only the videoId filter is served; the API's allThreadsRelatedToChannelId, channelId and
		// id filters of commentThreads.list get missingRequiredParameter here.
		String video = r.need("videoId");
		if (!videos.containsKey(video) || !visible(videos.get(video), r))
			throw new Fail(404, "videoNotFound", "The video identified by the videoId parameter could not be found.");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : comments)
			if (video.equals(s(c, "video")))
				out.add(thread(c));
		return out;
	}

	private JsonObject thread(JsonObject c) {
		JsonObject o = resource("youtube#commentThread", s(c, "id")), top = resource("youtube#comment", s(c, "id"));
		JsonObject snippet = obj("videoId", s(c, "video"), "textDisplay", s(c, "text"), "textOriginal", s(c, "text"),
				"authorDisplayName", s(c, "author"), "authorProfileImageUrl", s(c, "image"),
				"publishedAt", s(c, "publishedAt"), "updatedAt", s(c, "publishedAt"));
		snippet.addProperty("likeCount", 0);
		top.add("snippet", snippet);
		JsonObject thread = obj("videoId", s(c, "video"), "channelId", s(videos.get(s(c, "video")), "channel"));
		thread.add("topLevelComment", top);
		thread.addProperty("totalReplyCount", 0);
		thread.addProperty("isPublic", true);
		o.add("snippet", thread);
		return o;
	}

	private JsonObject insertComment(Req r) {
		r.mine();
		JsonObject snippet = r.json().getAsJsonObject("snippet");
		String video = s(snippet, "videoId");
		String text = s(snippet.getAsJsonObject("topLevelComment").getAsJsonObject("snippet"), "textOriginal");
		if (video == null || !videos.containsKey(video))
			throw new Fail(404, "videoNotFound", "The comment thread could not be created because the video could not be found.");
		if (text == null || text.trim().isEmpty())
			throw new Fail(400, "commentTextRequired", "The comment resource must contain the snippet.textOriginal property.");
		JsonObject c = obj("id", "Ug" + id(24), "video", video, "author", s(account, "name"), "image", s(account, "picture"),
				"text", text, "publishedAt", now());
		comments.add(0, c);
		return thread(c);
	}

	// ---- activities and subscriptions ----

	private List<JsonObject> activities(Req r) {
		List<String> from = new ArrayList<>();
		if (r.is("home")) {
			r.mine();
			for (String[] s : subscriptions.values())
				from.add(s[0]);
		} else if (r.is("mine")) {
			r.mine();
			from.add(me);
		} else {
			from.add(r.need("channelId"));
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject v : sorted(videos.values(), null))
			if (from.contains(s(v, "channel")) && visible(v, r)) {
				JsonObject o = resource("youtube#activity", "A" + s(v, "id"));
				JsonObject snippet = snippet(s(v, "publishedAt"), s(v, "channel"), s(v, "title"), s(v, "description"), videoThumbnails(s(v, "id")));
				snippet.addProperty("type", "upload");
				o.add("snippet", snippet);
				JsonObject details = new JsonObject();
				details.add("upload", obj("videoId", s(v, "id")));
				o.add("contentDetails", details);
				out.add(o);
			}
		return out;
	}

	private String subscribed(String channel) {
		for (Map.Entry<String, String[]> e : subscriptions.entrySet())
			if (e.getValue()[0].equals(channel))
				return e.getKey();
		return null;
	}

	private List<JsonObject> subscriptions(Req r) {
		r.mine();
		// Only the mine filter is served; the API's channelId and id filters of subscriptions.list
		// are refused here with missingRequiredParameter.
		if (!r.is("mine"))
			throw new Fail(400, "missingRequiredParameter", "No filter selected. Expected one of: mine");
		List<String> wanted = r.q.containsKey("forChannelId") ? Arrays.asList(r.need("forChannelId").split(",")) : null;
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, String[]> e : subscriptions.entrySet())
			if (wanted == null || wanted.contains(e.getValue()[0]))
				out.add(subscription(e.getKey(), e.getValue()));
		return out;
	}

	private JsonObject subscription(String id, String[] s) {
		JsonObject ch = channel(channels.get(s[0])), o = resource("youtube#subscription", id);
		JsonObject from = ch.getAsJsonObject("snippet");
		JsonObject snippet = snippet(s[1], me, s(from, "title"), s(from, "description"), from.getAsJsonObject("thumbnails"));
		snippet.add("resourceId", obj("kind", "youtube#channel", "channelId", s[0]));
		o.add("snippet", snippet);
		JsonObject details = obj("activityType", "all");
		details.addProperty("totalItemCount", Long.parseLong(s(ch.getAsJsonObject("statistics"), "videoCount")));
		details.addProperty("newItemCount", 0);
		o.add("contentDetails", details);
		return o;
	}

	private JsonObject subscribe(Req r) {
		r.mine();
		JsonObject snippet = r.json().getAsJsonObject("snippet");
		String channel = snippet == null || snippet.getAsJsonObject("resourceId") == null ? null : s(snippet.getAsJsonObject("resourceId"), "channelId");
		if (channel == null || !channels.containsKey(channel))
			throw new Fail(404, "publisherNotFound", "The resource specified by the request's resourceId.channelId cannot be found.");
		if (channel.equals(me))
			throw new Fail(400, "subscriptionForbidden", "You cannot subscribe to your own channel.");
		if (subscribed(channel) != null)
			throw new Fail(400, "subscriptionDuplicate", "The subscription that you are trying to create already exists.");
		String id = id(43);
		subscriptions.put(id, new String[] {channel, now()});
		return subscription(id, subscriptions.get(id));
	}

	// ---- JSON and small helpers ----

	private JsonObject page(Req r, String kind, List<JsonObject> all, int defaultMax) {
		// with ids, all of them come back (at most 50): maxResults is for lists
		int max = r.q.containsKey("id") ? 50 : Math.min(50, Integer.parseInt(r.get("maxResults", "" + defaultMax)));
		String token = r.get("pageToken", null);
		int from;
		try {
			from = token == null ? 0 : Integer.parseInt(token.substring(2));
		} catch (RuntimeException e) {
			throw new Fail(400, "invalidPageToken", "The request specifies an invalid page token.");
		}
		List<String> parts = Arrays.asList(r.get("part", "id").replace(" ", "").split(","));
		JsonArray items = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + max); i++) {
			JsonObject item = new JsonObject();
			for (Map.Entry<String, JsonElement> e : all.get(i).entrySet())
				if (e.getKey().equals("kind") || e.getKey().equals("id") || parts.contains(e.getKey()))
					item.add(e.getKey(), e.getValue());
			items.add(item);
		}
		JsonObject out = obj("kind", kind, "nextPageToken", from + max < all.size() ? "CA" + (from + max) : null,
				"prevPageToken", from > 0 ? "CA" + Math.max(0, from - max) : null);
		JsonObject info = new JsonObject();
		info.addProperty("totalResults", all.size());
		info.addProperty("resultsPerPage", max);
		out.add("pageInfo", info);
		out.add("items", items);
		return out;
	}

	private JsonObject snippet(String published, String channel, String title, String description, JsonObject thumbnails) {
		JsonObject o = obj("publishedAt", published, "channelId", channel, "title", title, "description", description,
				"channelTitle", channel == null ? null : s(channels.get(channel), "title"));
		o.add("thumbnails", thumbnails);
		return o;
	}

	private static JsonObject videoThumbnails(String id) {
		String base = "https://i.ytimg.com/vi/" + id + "/";
		return thumbnails(base + "default.jpg", base + "mqdefault.jpg", base + "hqdefault.jpg");
	}

	private static JsonObject thumbnails(String small, String medium, String high) {
		JsonObject o = new JsonObject();
		o.add("default", obj("url", small));
		o.add("medium", obj("url", medium));
		o.add("high", obj("url", high));
		return o;
	}

	private static JsonObject resource(String kind, String id) {
		return obj("kind", kind, "etag", Integer.toHexString((kind + id).hashCode()), "id", id);
	}

	/** Name, value pairs; a null value is left out. */
	private static JsonObject obj(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				o.addProperty(pairs[i], pairs[i + 1]);
		return o;
	}

	private static String s(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Newest first; only the channel's when channel is given. */
	private static List<JsonObject> sorted(java.util.Collection<JsonObject> all, String channel) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject v : all)
			if (channel == null || channel.equals(s(v, "channel")))
				out.add(v);
		out.sort(Comparator.comparing((JsonObject v) -> s(v, "publishedAt")).reversed());
		return out;
	}

	private String time(long hoursBefore) {
		return Instant.ofEpochMilli(started - hoursBefore * 3600_000L).truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static Instant instant(String rfc3339) {
		return rfc3339 == null ? null : OffsetDateTime.parse(rfc3339).toInstant();
	}

	private String itemId() {
		return "UEx" + id(40);
	}

	private String id(int length) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++)
			b.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return b.toString();
	}
}
