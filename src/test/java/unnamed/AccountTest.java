/*
 * Exercises the signed-in account's operations against Replacement's fixture data. Each test
 * resets Replacement, builds a bare activity, then signs in either by exchanging an authorization
 * code and saving the token or with Replacement.signIn. It then calls YouTubeHelper and
 * YouTubeHelper2 as the screens do. Writes that end in a broadcast run inside Replacement.await
 * with the expected action, so the following reads see the finished change. Most checks read the
 * state back through a fresh load rather than trusting the value the write returned.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellerio.player.entity.OrangeVideoYoutube;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Sign-in and the signed-in account's jobs through YouTubeHelper, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Context every helper in a test is built on; a fresh one comes from setUp for each test.
     */
    private Activity activity;
    /**
     * Reads sign-in state (connected, email, name, picture) stored for the same activity.
     */
    private AccountManager account;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the activity is built, so one test's sign-in, playlists or
        // subscriptions cannot shift the counts the next test asserts.
        Replacement.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = new AccountManager(activity);
    }

    /**
     * Builds the smallest video the helpers accept, with only an id and a title; the subscribe
     * test adds the channel id itself.
     */
    private static OrangeVideoYoutube video(String id) {
        OrangeVideoYoutube video = new OrangeVideoYoutube();
        video.setVideoId(id);
        video.setTitle("a title");
        return video;
    }

    @Test
    public void signInProfileAndRefresh() throws Exception {
        // The code exchange returns JSON holding both access_token and the refresh_token that the
        // refresh step below needs.
        final JSONObject tokens = new TokenExchanger().exchange(ActionNames.tokenUrl, Replacement.authorizationCode(),
                ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET, ActionNames.redirectUri, ActionNames.grantType);
        // The save runs inside await, so the test continues only after ACTION_RELOAD_ACCOUNT is
        // broadcast; the email, name and picture asserted next must be stored by then.
        Replacement.await(activity, ActionNames.ACTION_RELOAD_ACCOUNT, new Runnable() {
            public void run() {
                TokenSaver.save(activity, tokens.optString("access_token"));
            }
        });
        assertTrue(account.isConnected());
        assertEquals("owen.marsh@mail.example", account.getEmail());
        assertEquals("Owen Marsh", account.getName());
        assertTrue(account.getPicture().startsWith("https://"));
        // A code that was already used, or never issued, gives null rather than an exception.
        assertNull(new TokenExchanger().exchange(ActionNames.tokenUrl, "used-or-wrong-code", ActionNames.CLIENT_ID,
                ActionNames.CLIENT_SECRET, ActionNames.redirectUri, ActionNames.grantType));

        // An access token the backend refuses shows how the helpers fail: they give empty results,
        // not exceptions.
        account.setAccessToken("expired");
        assertTrue(new YouTubeHelper(activity).loadPlaylists().isEmpty()); // refused: 401
        // A refresh with the stored refresh token yields a working access token; with it, the same
        // call finds the account's two playlists.
        JSONObject refreshed = new TokenRefresher().requestAccessToken(ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET,
                ActionNames.REFRESH_GRANT_TYPE, tokens.getString("refresh_token"));
        account.setAccessToken(refreshed.getString("access_token"));
        assertEquals(2, new YouTubeHelper(activity).loadPlaylists().size());
        // A revoked refresh token gives null, the same failure shape as a bad code.
        assertNull(new TokenRefresher().requestAccessToken(ActionNames.CLIENT_ID, ActionNames.CLIENT_SECRET,
                ActionNames.REFRESH_GRANT_TYPE, "revoked"));
    }

    @Test
    public void feedsHomeUploadsLikes() throws Exception {
        Replacement.signIn(activity);
        YouTubeHelper helper = new YouTubeHelper(activity);
        // The home feed is paged: the first call gives 25 of 34, getTotalResults reports all 34,
        // and loadNextActivities returns the remaining 9 (25 + 9 = 34).
        ArrayList<OrangeVideoYoutube> home = helper.loadActivities();
        assertEquals(25, home.size());
        assertEquals(34, helper.getTotalResults()); // the uploads of the two subscribed channels
        assertEquals(Replacement.NORTHERN_LIGHTS, home.get(0).getVideoId());
        // In this feed the first row's getThumbnailUrl holds the channel title, not an address.
        assertEquals("Harbor Lane Music", home.get(0).getThumbnailUrl());
        assertTrue(home.get(0).getDuration() > 0);
        assertEquals(9, helper.loadNextActivities().size());

        ArrayList<OrangeVideoYoutube> uploads = helper.loadUploads();
        assertEquals(4, uploads.size()); // the private one is left out
        // getLastItemCount keeps the count returned before filtering: 5 came back, 4 were kept.
        assertEquals(5, helper.getLastItemCount());
        assertEquals("Weekend Cabin Build Part 1", uploads.get(0).getTitle());

        ArrayList<OrangeVideoYoutube> likes = helper.loadLikes();
        // Liked videos arrive with their titles filled in, not only their ids.
        assertEquals(5, likes.size());
        assertEquals(Replacement.NORTHERN_LIGHTS, likes.get(0).getVideoId());
        assertEquals("Harbor Lane - Northern Lights (Acoustic Session)", likes.get(0).getTitle());
    }

    @Test
    public void playlistsCreatedRenamedDeleted() throws Exception {
        Replacement.signIn(activity);
        final YouTubeHelper helper = new YouTubeHelper(activity);
        // The test starts from the account's two playlists; each change below is awaited through
        // the reload-playlist broadcast before the list is read again.
        assertEquals(2, helper.loadPlaylists().size());
        // The playlist is passed as a VideoStream. Its name goes in setUrl, and
        // setDownloaded(true) asks for a private one, as the read-back below confirms.
        final VideoStream created = new VideoStream();
        created.setUrl("Gym Mix");
        created.setDownloaded(true);
        Replacement.await(activity, "wotube.intent.reload.youtube.playlist", new Runnable() {
            public void run() {
                helper.createPlaylist(created);
            }
        });
        // The new playlist comes back first, and the total rises from 2 to 3.
        final VideoStream gym = helper.loadPlaylists().get(0);
        assertEquals("Gym Mix", gym.getUrl());
        assertTrue(gym.isDownloaded()); // private
        assertEquals(3, helper.getTotalResults());

        // Rename and delete both reuse the copy read back from the list, not the object built for
        // creation.
        gym.setUrl("Morning Run");
        Replacement.await(activity, "wotube.intent.reload.youtube.playlist", new Runnable() {
            public void run() {
                helper.updatePlaylist(gym);
            }
        });
        assertEquals("Morning Run", helper.loadPlaylists().get(0).getUrl());

        Replacement.await(activity, "wotube.intent.reload.youtube.playlist", new Runnable() {
            public void run() {
                helper.deletePlaylist(gym);
            }
        });
        ArrayList<VideoStream> left = helper.loadPlaylists();
        // After deletion the count is back to 2, and the deleted title no longer leads the list.
        assertEquals(2, left.size());
        assertNotEquals(gym.getTitle(), left.get(0).getTitle());
    }

    @Test
    public void videoAddedToAndRemovedFromAccountPlaylist() throws Exception {
        Replacement.signIn(activity);
        final YouTubeHelper helper = new YouTubeHelper(activity);
        // The first add ends in the reload-playlist broadcast and a success toast; the playlist
        // screen's lister then shows the video appended as the fifth item.
        Replacement.await(activity, "wotube.intent.reload.youtube.playlist", new Runnable() {
            public void run() {
                helper.addVideoToPlaylist(Replacement.ROAD_TRIP_MIX, video(Replacement.NORTHERN_LIGHTS));
            }
        });
        assertEquals("Add video successed", ShadowToast.getTextOfLatestToast());
        YouTubeHelper2 lister = new YouTubeHelper2(activity); // the playlist screen
        ArrayList<OrangeVideoYoutube> items = lister.getVideosByPlaylist(Replacement.ROAD_TRIP_MIX);
        assertEquals(5, items.size());
        final OrangeVideoYoutube added = items.get(4);
        assertEquals(Replacement.NORTHERN_LIGHTS, added.getVideoId());

        // Adding the same video again ends in a different broadcast and an "exists" toast; the
        // count of 4 after one removal shows it was not added twice.
        Replacement.await(activity, "wotube.intent.end.video.account", new Runnable() {
            public void run() {
                helper.addVideoToPlaylist(Replacement.ROAD_TRIP_MIX, video(Replacement.NORTHERN_LIGHTS));
            }
        });
        assertEquals("This video exitsted", ShadowToast.getTextOfLatestToast());

        Replacement.await(activity, "wotube.intent.reload.video.account", new Runnable() {
            public void run() {
                // Removal takes the item as YouTubeHelper2 listed it, not the video built by
                // video().
                helper.removeVideoFromPlaylist(added);
            }
        });
        items = lister.getVideosByPlaylist(Replacement.ROAD_TRIP_MIX);
        assertEquals(4, items.size());
        for (OrangeVideoYoutube v : items)
            assertNotEquals(Replacement.NORTHERN_LIGHTS, v.getVideoId());
    }

    @Test
    public void subscribeTwiceThenUnsubscribe() throws Exception {
        Replacement.signIn(activity);
        YouTubeHelper helper = new YouTubeHelper(activity);
        // The account has 28 subscriptions, and each channel row's getThumbnail holds an id
        // starting "UU" rather than an image address.
        ArrayList<VideoInfo> channels = helper.loadSubscriptions();
        assertEquals(28, helper.getTotalResults());
        assertEquals("Harbor Lane Music", channels.get(0).getTitle());
        assertTrue(channels.get(0).getThumbnail().startsWith("UU")); // what the channel screen opens

        OrangeVideoYoutube video = video("any");
        video.setLanguage(Replacement.BRIGHT_CIRCUIT); // the Info tab's channel id
        // loadSubscription looks up the channel id set through setLanguage. subscribe stores the
        // new subscription's id in the video's rating, which unsubscribe needs later.
        assertFalse(helper.loadSubscription(video));
        assertTrue(helper.subscribe(video));
        String subscription = video.getRating();
        assertTrue(helper.subscribe(video)); // subscriptionDuplicate counts as subscribed
        // A fresh listing shows the duplicate subscribe added only one entry: 28 + 1 = 29.
        helper.loadSubscriptions();
        assertEquals(29, helper.getTotalResults());

        // Clearing the rating shows that loadSubscription fills the same subscription id back in.
        video.setRating("");
        assertTrue(helper.loadSubscription(video));
        assertEquals(subscription, video.getRating());
        // Unsubscribing by that id clears both the lookup and the total, which drops back from 29
        // to 28.
        assertTrue(helper.unsubscribe(video.getRating()));
        assertFalse(helper.loadSubscription(video));
        helper.loadSubscriptions();
        assertEquals(28, helper.getTotalResults());
    }

    @Test
    public void likeAndDislikeReadBack() throws Exception {
        Replacement.signIn(activity);
        YouTubeHelper helper = new YouTubeHelper(activity);
        // fillVideoDetails puts the like count in getWidth; loadRating puts the account's rating,
        // "none", "like" or "dislike", in getSubtitle.
        OrangeVideoYoutube video = new YouTubeHelper2(activity).fillVideoDetails(activity, video(Replacement.PAPER_BOATS));
        int likes = video.getWidth();
        helper.loadRating(video);
        assertEquals("none", video.getSubtitle());

        // rateLike also raises the local count (likes + 1) and puts the video first in the liked
        // list.
        assertTrue(helper.rateLike(video));
        assertEquals(likes + 1, video.getWidth());
        helper.loadRating(video);
        assertEquals("like", video.getSubtitle());
        assertEquals(Replacement.PAPER_BOATS, helper.loadLikes().get(0).getVideoId());

        // Switching to dislike takes the like back off. The count returns to its start, and a
        // fresh fillVideoDetails shows the server agrees.
        assertTrue(helper.rateDislike(video));
        assertEquals(likes, video.getWidth());
        helper.loadRating(video);
        assertEquals("dislike", video.getSubtitle());
        assertEquals(likes, new YouTubeHelper2(activity).fillVideoDetails(activity, video(Replacement.PAPER_BOATS)).getWidth());
    }

    @Test
    public void commentPostedThenListed() throws Exception {
        Replacement.signIn(activity);
        // The posted comment comes first in a list of two, credited to the signed-in account's
        // name.
        assertTrue(new YouTubeHelper(activity).postComment(Replacement.PAPER_BOATS, "Lovely harmonies"));
        ArrayList<YoutubeComment> comments = new YouTubeHelper2(activity).getComments(Replacement.PAPER_BOATS, "key");
        assertEquals(2, comments.size());
        assertEquals("Lovely harmonies", comments.get(0).getComment());
        assertEquals("Owen Marsh", comments.get(0).getUserName());
    }
}
