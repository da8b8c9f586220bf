/*
 * Runs each feature of the main screen as a user would, through AppHost actions and MainScreen
 * helpers, against the Replacement server's fixed catalogue. Every test opens the screen fresh;
 * tests that need the account call signIn first, and tearDown closes every screen afterwards. The
 * counts asserted come from that catalogue: 20 on a first page, 26 in music, 25 search results, 34
 * feed items and 28 subscriptions. Paging checks follow one pattern: scroll to the end, wait for
 * the list to grow, then assert the total, that a HashSet of the titles is as large as the list so
 * that nothing repeats, and whether the loading footer remains.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppHost.*;
import static unnamed.MainScreen.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.account.OrangeOAuthActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/** Each job of the main screen (isEnablePlayer 0), end to end as a user runs it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        AppHost.closeScreens();
    }

    @Test
    public void startListsMusicUnderItsTitleWithTheDrawer() throws Exception {
        OrangeMainActivity activity = open();
        assertEquals("Music", title(activity));
        assertTrue(texts(activity).contains("Harbor Lane - Quiet Streets (Acoustic Session)"));
        // The default local playlist exists as soon as the screen has opened.
        assertNotNull(new PlaylistManager(activity).getPlaylistByName("Quick Playlist"));
        // The screen's receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
        // apps are not delivered to it.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiverFlags(OrangeMainActivity.class));

        // While the drawer is open the title reads "Menu".
        home(activity);
        assertEquals("Menu", title(activity));
        List<String> drawer = texts(activity);
        for (String row : new String[] {"My Account", "Login Youtube", "Search", "Playlist", "Favorite", "History", "Music", "Sports", "About"})
            assertTrue(row + " in " + drawer, drawer.contains(row));
    }

    @Test
    public void categoryPagesFiltersAndSwitches() throws Exception {
        OrangeMainActivity activity = open();
        ListView list = list(activity, R.id.listView);
        assertEquals(20, videos(list).size());
        scrollToEnd(list);
        until(() -> videos(list).size() > 20);
        // A set size equal to the list size shows that appending the second page added no video
        // twice.
        assertEquals(26, new HashSet<>(videos(list)).size());
        assertEquals(26, videos(list).size()); // each once
        // The footer loading row is removed once the last page has come.
        assertEquals(0, list.getFooterViewsCount()); // the last page came

        menu(activity, R.id.actionSort);
        // The switch keeps the 26 loaded videos; they move to the grid adapter without a reload.
        assertTrue(list.getAdapter() instanceof SmallVideoAdapter);
        assertEquals(26, list.getCount());

        // Category row 12 is Sports, which reuses the same ListView and holds 7 videos.
        drawer(activity, R.id.listViewCategory, 12);
        assertEquals("Sports", title(activity));
        until(() -> videos(list).contains("Cup Final Highlights"));
        assertEquals(7, list.getCount());

        ((Spinner) activity.findViewById(R.id.spinnerDate)).setSelection(3); // This week
        ((Spinner) activity.findViewById(R.id.spinnerSortBy)).setSelection(2); // Upload date
        // "This week" together with upload-date order narrows the list to 2, newest first; the
        // country filter then leaves 1.
        until(() -> videos(list).size() == 2);
        assertEquals("Match Day Recap: Harbor City vs Riverside", videos(list).get(0));
        assertEquals("Five Drills for Faster Sprints", videos(list).get(1));
        ((Spinner) activity.findViewById(R.id.spinnerCountry)).setSelection(2); // United Kingdom
        until(() -> videos(list).size() == 1);
    }

    @Test
    public void searchInEveryOrderOpensAPlaylistAndAChannel() throws Exception {
        OrangeMainActivity activity = open();
        ListView results = search(activity, "session");
        assertEquals("Search", title(activity));
        until(() -> loaded(activity));
        assertEquals(20, videos(results).size());
        // Sorting by view count puts the most viewed session first.
        activity.findViewById(R.id.button_viewcount).performClick();
        until(() -> loaded(activity));
        assertEquals("Harbor Lane - Quiet Streets (Acoustic Session)", videos(results).get(0));
        scrollToEnd(results);
        until(() -> videos(results).size() > 20);
        // After paging there are 25 distinct results.
        assertEquals(25, new HashSet<>(videos(results)).size());
        activity.findViewById(R.id.button_published).performClick();
        until(() -> loaded(activity));
        assertEquals("Harbor Lane - Northern Lights (Acoustic Session)", videos(results).get(0));

        activity.findViewById(R.id.button_playlists).performClick();
        until(() -> loaded(activity));
        assertEquals("Harbor Lane Sessions - Full Collection", ((VideoStream) results.getAdapter().getItem(0)).getUrl());
        tap(results, 0);
        // The wait requires a different ListView instance, so it ends only once the playlist's
        // page has replaced the search list.
        until(() -> list(activity, R.id.listViewVideo) != results && videos(list(activity, R.id.listViewVideo)).size() == 20);
        ListView playlist = list(activity, R.id.listViewVideo);
        tap(playlist, 20); // the loading row plays nothing
        assertEquals("Search", title(activity));
        scrollToEnd(playlist);
        scrollToEnd(playlist); // stopped again while the page loads: asks once
        until(() -> videos(playlist).size() > 20);
        // settle lets any extra requests land, so 24 shows the second scroll did not fetch the
        // next page twice.
        settle(3);
        assertEquals(24, videos(playlist).size());
        assertEquals(1, playlist.getFooterViewsCount()); // until a stop finds no more
        assertEquals(24, new HashSet<>(videos(playlist)).size());
        activity.onBackPressed();
        // Back brings back the very same search ListView instance.
        until(() -> list(activity, R.id.listViewVideo) == results);

        activity.findViewById(R.id.button_channels).performClick();
        until(() -> loaded(activity));
        assertEquals("Harbor Lane Music", ((VideoInfo) results.getAdapter().getItem(0)).getTitle());
        tap(results, 0);
        until(() -> list(activity, R.id.listViewVideo) != results && videos(list(activity, R.id.listViewVideo)).size() == 20);
        ListView channel = list(activity, R.id.listViewVideo);
        tap(channel, 20);
        assertEquals("Search", title(activity));
        scrollToEnd(channel);
        scrollToEnd(channel);
        until(() -> videos(channel).size() > 20);
        settle(3);
        assertEquals(1, channel.getFooterViewsCount());
        assertEquals(26, new HashSet<>(videos(channel)).size());
        // The channel lists 26 distinct videos, with the footer kept until a further scroll finds
        // no more.
        assertEquals(26, videos(channel).size());
        activity.onBackPressed();
        until(() -> list(activity, R.id.listViewVideo) == results);
        assertEquals("Search", title(activity));
    }

    @Test
    public void playAListWithTheMiniPlayerTheMenusAndTheTabs() throws Exception {
        OrangeMainActivity activity = open();
        // Signing in first lets the like, dislike, subscribe and comment actions below reach the
        // account.
        signIn(activity);
        ListView list = list(activity, R.id.listView);
        List<String> music = ids(list);
        tap(list, 3);
        assertEquals("Now Playing", title(activity));
        until(() -> playing(activity).equals(music.get(3)));

        View info = tab(activity, 0);
        // The Info tab shows the title of the tapped row, index 3.
        until(() -> ((TextView) info.findViewById(R.id.tvNameVideo)).getText().toString().equals(videos(list).get(3)));
        info.findViewById(R.id.layoutLike).performClick();
        until(() -> info.findViewById(R.id.btLike).isSelected());
        info.findViewById(R.id.layoutDislike).performClick();
        // Dislike clears a previous like, so the two are never selected together.
        until(() -> info.findViewById(R.id.btDislike).isSelected() && !info.findViewById(R.id.btLike).isSelected());
        info.findViewById(R.id.btSubscribe).performClick(); // the account follows Harbor Lane Music
        press(AlertDialog.BUTTON_NEGATIVE); // "No" leaves the button answering
        info.findViewById(R.id.btSubscribe).performClick();
        // After "No", tapping again shows the confirmation once more.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming unsubscribes; the following tap subscribes with no dialog, answered by the
        // "Subscribed" toast.
        until(() -> "Unsubscribe".equals(ShadowToast.getTextOfLatestToast()));
        info.findViewById(R.id.btSubscribe).performClick();
        until(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));

        View comments = tab(activity, 2);
        ListView commentList = (ListView) comments.findViewById(R.id.lvComment);
        // Waiting for more than one row makes sure the existing comments have loaded before
        // posting.
        until(() -> commentList.getAdapter() != null && commentList.getAdapter().getCount() > 1);
        ((EditText) comments.findViewById(R.id.editTextComment)).setText("Lovely harmonies");
        comments.findViewById(R.id.btSend).performClick();
        // The new comment appears at position 1 of the comment list.
        until(() -> "Lovely harmonies".equals(((YoutubeComment) commentList.getItemAtPosition(1)).getComment()));

        ListView queue = (ListView) tab(activity, 3).findViewById(R.id.listView);
        // The queue tab holds the 20 videos of the list that playback started from.
        until(() -> queue.getCount() == 20);
        tap(queue, 1);
        until(() -> playing(activity).equals(music.get(1)));
        menu(activity, R.id.actionNext);
        until(() -> playing(activity).equals(music.get(2)));
        menu(activity, R.id.actionPrevious);
        menu(activity, R.id.actionPrevious);
        // Two Previous steps from index 2 reach index 0.
        until(() -> playing(activity).equals(music.get(0)));
        ended(activity);
        // Without repeat, the end of a video moves on to the next one in order.
        until(() -> playing(activity).equals(music.get(1)));
        menu(activity, R.id.actionRepeat);
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        ended(activity);
        // With repeat on, the end replays the same video.
        until(() -> playing(activity).equals(music.get(1)));
        menu(activity, R.id.actionShuffle);
        assertEquals("Shuffle ON", ShadowToast.getTextOfLatestToast());

        ListView related = (ListView) tab(activity, 1).findViewById(R.id.listView);
        until(() -> related.getAdapter().getCount() > 0);
        // The related video's id is read before the tap, since the tap changes what is playing.
        String other = ((OrangeVideoYoutube) related.getItemAtPosition(0)).getVideoId();
        tap(related, 0);
        until(() -> playing(activity).equals(other));

        activity.onBackPressed(); // the mini player
        View mini = activity.findViewById(R.id.layoutDrag);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutControl).getVisibility());
        animate(activity);
        drag(mini, -60, -90);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) mini.getLayoutParams();
        // A drag by -60 and -90 moves the mini player left and up, which its layout records as
        // right and bottom margins of at least 60 and 90.
        assertTrue(place.rightMargin >= 60 && place.bottomMargin >= 90);
        activity.findViewById(R.id.btnFullScreen).performClick();
        // Full screen brings back the player page; back then returns to the mini player, which
        // Close hides.
        assertEquals("Now Playing", title(activity));
        activity.onBackPressed();
        activity.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, mini.getVisibility());
    }

    @Test
    public void favoritesFromARowMenuAndThePlayerThenDeleted() throws Exception {
        OrangeMainActivity activity = open();
        ListView list = list(activity, R.id.listView);
        List<String> music = videos(list);
        // One favorite comes from a row menu and one from the player's menu, so both paths write
        // to the same list.
        option(list, 0, "Add to favorites");
        tap(list, 1);
        until(() -> !playing(activity).equals("Video player"));
        menu(activity, R.id.actionAddToFavorite);
        activity.onBackPressed();

        drawer(activity, R.id.listViewCollection, 2);
        assertEquals("Favorite", title(activity));
        ListView favorites = list(activity, R.id.listViewVideo);
        // Sets compare the contents regardless of order, because the favorites page order is not
        // fixed here.
        until(() -> new HashSet<>(videos(favorites)).equals(new HashSet<>(music.subList(0, 2))));
        // The row is found by its title, since its position depends on that order.
        option(favorites, videos(favorites).indexOf(music.get(0)), "Delete from favorites");
        until(() -> videos(favorites).equals(music.subList(1, 2)));
        option(favorites, 0, "Delete all favorites");
        until(() -> videos(favorites).isEmpty());
        // An empty page shows the no-data layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoData).getVisibility());
    }

    @Test
    public void historyWrittenByPlayingThenDeleted() throws Exception {
        OrangeMainActivity activity = open();
        ListView list = list(activity, R.id.listView);
        List<String> music = videos(list);
        tap(list, 0);
        until(() -> !playing(activity).equals("Video player"));
        // Next moves from video 0 to video 1, so both have played and both enter history.
        menu(activity, R.id.actionNext);
        activity.onBackPressed();

        drawer(activity, R.id.listViewCollection, 3);
        assertEquals("History", title(activity));
        ListView history = list(activity, R.id.listViewVideo);
        until(() -> videos(history).size() == 2);
        assertEquals(new HashSet<>(music.subList(0, 2)), new HashSet<>(videos(history)));
        option(history, videos(history).indexOf(music.get(0)), "Delete from history");
        assertEquals("This video is removed from history", ShadowToast.getTextOfLatestToast());
        until(() -> videos(history).equals(music.subList(1, 2)));
        option(history, 0, "Delete all history");
        until(() -> videos(history).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoData).getVisibility());
    }

    @Test
    public void localPlaylistsCreatedFilledOpenedAndEmptied() throws Exception {
        OrangeMainActivity activity = open();
        drawer(activity, R.id.listViewCollection, 1);
        assertEquals("Playlist", title(activity));
        ListView playlists = list(activity, R.id.listView);
        until(() -> playlists.getCount() == 1);
        menu(activity, R.id.actionNew);
        // A single space counts as an empty name.
        name(" ");
        assertEquals("Fail! Playlist name is not null", ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.actionNew);
        name("Quick Playlist");
        assertEquals("Fail! Playlist name is exists", ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.actionNew);
        name("Road Songs");
        // counts lists each local playlist with its video count.
        assertEquals("{Quick Playlist=0, Road Songs=0}", counts(playlists));

        drawer(activity, R.id.listViewCategory, 5);
        ListView music = list(activity, R.id.listView);
        until(() -> music.getCount() > 2);
        String first = videos(music).get(0);
        option(music, 0, "Add to playlist");
        choose("Road Songs");
        // For row 1 the dialog's positive button creates "Evening", and the video is added to it,
        // as the count Evening=1 below shows.
        option(music, 1, "Add to playlist");
        press(AlertDialog.BUTTON_POSITIVE); // New Playlist
        name("Evening");

        drawer(activity, R.id.listViewCollection, 1);
        ListView shown = list(activity, R.id.listView);
        until(() -> shown.getCount() == 3);
        assertEquals("{Evening=1, Quick Playlist=0, Road Songs=1}", counts(shown));
        tap(shown, positionOf(shown, "Road Songs"));
        assertEquals("Road Songs", title(activity));
        // The Road Songs page must be a new list holding only the first music video.
        until(() -> list(activity, R.id.listView) != shown && videos(list(activity, R.id.listView)).equals(List.of(first)));
        ListView road = list(activity, R.id.listView);
        option(road, 0, "Delete from playlist");
        until(() -> videos(road).isEmpty());
        activity.onBackPressed();
        assertEquals("Playlist", title(activity));
        // Back returns to the same playlist list, whose counts are refreshed to show Road Songs at
        // 0.
        until(() -> list(activity, R.id.listView) == shown && counts(shown).equals("{Evening=1, Quick Playlist=0, Road Songs=0}"));

        tap(shown, positionOf(shown, "Evening"));
        OrangeMainActivity restored = restore(activity); // the app ended behind the playlist page
        // The restored screen must come back with rows even though it ended while a local playlist
        // page was open.
        until(() -> list(restored, R.id.listView) != null && list(restored, R.id.listView).getChildCount() > 0);
    }

    @Test
    public void signInFromTheDrawerRefreshAtStartAndLogout() throws Exception {
        OrangeMainActivity activity = open();
        drawer(activity, R.id.listViewAcc, 0); // Login Youtube
        // The drawer's first account row, while signed out, starts the sign-in screen.
        assertEquals(OrangeOAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signIn(activity);
        home(activity);
        // Once signed in, the drawer shows the account's name and address, its feed rows and
        // Logout.
        assertTrue(texts(activity).containsAll(List.of("Owen Marsh", "owen.marsh@mail.example", "What To Watch", "Logout")));

        AccountManager account = new AccountManager(activity);
        String token = account.getAccessToken();
        OrangeMainActivity restarted = start();
        // A fresh start refreshes the access token; the wait ends when the stored token differs
        // from the one saved before the restart.
        until(() -> !token.equals(account.getAccessToken()));
        // Six account rows mean the restarted screen shows the signed-in drawer.
        until(() -> ((ListView) restarted.findViewById(R.id.listViewAcc)).getCount() == 6);

        // The token in use before logout is kept, so it can be tried again afterwards.
        String live = account.getAccessToken();
        drawer(restarted, R.id.listViewAcc, 5); // Logout
        press(AlertDialog.BUTTON_POSITIVE);
        animate(restarted);
        // Logout returns the screen to the Music category and the signed-out drawer.
        assertEquals("Music", title(restarted));
        home(restarted);
        assertTrue(texts(restarted).containsAll(List.of("My Account", "Login Youtube")));
        assertFalse(texts(restarted).contains("owen.marsh@mail.example"));
        assertFalse(account.isConnected());
        account.setAccessToken(live);
        account.setConnected(true);
        // With the old token put back and marked connected, the server returns no playlists,
        // showing that logout revoked the token rather than only clearing it locally.
        until(() -> new YouTubeHelper(restarted).loadPlaylists().isEmpty()); // revoked: refused
    }

    @Test
    public void accountFeedsWithPaging() throws Exception {
        OrangeMainActivity activity = open();
        signIn(activity);
        drawer(activity, R.id.listViewAcc, 0);
        assertEquals("What To Watch", title(activity));
        ListView feed = list(activity, R.id.listView);
        // The feed's first page holds 25 rows, so position 25 is the loading row.
        until(() -> videos(feed).size() == 25);
        tap(feed, 25); // the loading row plays nothing
        assertEquals("What To Watch", title(activity));
        assertEquals("Harbor Lane - Northern Lights (Acoustic Session)", videos(feed).get(0));
        scrollToEnd(feed);
        until(() -> videos(feed).size() > 25);
        // The feed totals 34 distinct videos, and no footer remains.
        assertEquals(34, videos(feed).size());
        assertEquals(34, new HashSet<>(videos(feed)).size());
        assertEquals(0, feed.getFooterViewsCount());

        // Account row 1 lists the 4 uploaded videos and row 2 the 5 liked ones.
        drawer(activity, R.id.listViewAcc, 1);
        assertEquals("Uploaded", title(activity));
        until(() -> videos(feed).size() == 4);
        assertEquals("Weekend Cabin Build Part 1", videos(feed).get(0));
        drawer(activity, R.id.listViewAcc, 2);
        assertEquals("Liked Videos", title(activity));
        until(() -> videos(feed).size() == 5);
        assertEquals("Harbor Lane - Northern Lights (Acoustic Session)", videos(feed).get(0));
    }

    @Test
    public void accountPlaylistsCreatedEditedDeletedOpenedAddedToAndRemovedFrom() throws Exception {
        OrangeMainActivity activity = open();
        signIn(activity);
        drawer(activity, R.id.listViewAcc, 3);
        assertEquals("My Playlists", title(activity));
        ListView playlists = list(activity, R.id.listView);
        // The account starts with two playlists.
        until(() -> names(playlists).size() == 2);
        menu(activity, R.id.actionNew);
        name("Gym Mix");
        until(() -> names(playlists).contains("Gym Mix"));
        // Edit reuses the name dialog; positions are looked up by name because they depend on the
        // list's order.
        option(playlists, names(playlists).indexOf("Gym Mix"), "Edit");
        name("Morning Run");
        until(() -> names(playlists).contains("Morning Run") && !names(playlists).contains("Gym Mix"));
        option(playlists, names(playlists).indexOf("Morning Run"), "Delete");
        // The positive button confirms the delete.
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> names(playlists).size() == 2 && !names(playlists).contains("Morning Run"));
        tap(playlists, names(playlists).indexOf("Road Trip Mix"));
        assertEquals("Road Trip Mix", title(activity));
        until(() -> list(activity, R.id.listViewVideo) != null && videos(list(activity, R.id.listViewVideo)).size() == 4);
        activity.onBackPressed();
        assertEquals("My Playlists", title(activity));
        animate(activity);
        tap(playlists, names(playlists).indexOf("Watch Later Picks")); // private: listed with the account's token
        until(() -> list(activity, R.id.listViewVideo) != null && videos(list(activity, R.id.listViewVideo)).size() == 3);
        activity.onBackPressed();

        drawer(activity, R.id.listViewCategory, 5);
        ListView music = list(activity, R.id.listView);
        until(() -> music.getCount() > 2);
        option(music, 0, "Add to Youtube Account");
        choose("Road Trip Mix");
        until(() -> "Add video successed".equals(ShadowToast.getTextOfLatestToast()));
        // Road Trip Mix held 4 videos, so 5 shows the add reached the server.
        assertEquals(5, new YouTubeHelper2(activity).getVideosByPlaylist(Replacement.ROAD_TRIP_MIX).size());

        drawer(activity, R.id.listViewAcc, 2); // Liked Videos: the account's likes playlist
        ListView liked = list(activity, R.id.listView);
        until(() -> videos(liked).size() == 5);
        // Deleting the first liked row removes that video from the likes playlist on the server,
        // leaving 4.
        option(liked, 0, "Delete from Liked Videos");
        until(() -> videos(liked).size() == 4);
        assertFalse(videos(liked).contains("Harbor Lane - Northern Lights (Acoustic Session)"));
    }

    @Test
    public void subscriptionsOpenAChannelsVideos() throws Exception {
        OrangeMainActivity activity = open();
        signIn(activity);
        drawer(activity, R.id.listViewAcc, 4);
        assertEquals("Subscriptions", title(activity));
        ListView channels = list(activity, R.id.listView);
        // The first page lists 25 channels.
        until(() -> dataRows(channels) == 25);
        drawer(activity, R.id.listViewAcc, 4); // opened again: reloaded under its loading row
        until(() -> dataRows(channels) == 25);
        assertEquals("Harbor Lane Music", ((VideoInfo) channels.getItemAtPosition(0)).getTitle());
        scrollToEnd(channels);
        until(() -> dataRows(channels) > 25);
        // All 28 channels are loaded and the footer is gone.
        assertEquals(28, dataRows(channels));
        assertEquals(0, channels.getFooterViewsCount());
        tap(channels, 0);
        assertEquals("Harbor Lane Music", title(activity));
        // Opening a channel shows its first 20 videos under the channel's title.
        until(() -> list(activity, R.id.listViewVideo) != null && videos(list(activity, R.id.listViewVideo)).size() == 20);
        ListView videos = list(activity, R.id.listViewVideo);
        tap(videos, 20); // the loading row plays nothing
        assertEquals("Harbor Lane Music", title(activity));
        scrollToEnd(videos);
        scrollToEnd(videos); // stopped again while the page loads: asks once
        until(() -> videos(videos).size() > 20);
        settle(3);
        // 26 distinct videos, with the footer kept until a further scroll finds no more.
        assertEquals(26, videos(videos).size());
        assertEquals(1, videos.getFooterViewsCount()); // until a stop finds no more
        assertEquals(26, new HashSet<>(videos(videos)).size());
        activity.onBackPressed();
        assertEquals("Subscriptions", title(activity));
        // Back returns to the same Subscriptions list instance.
        until(() -> list(activity, R.id.listView) == channels);
    }

    @Test
    public void aboutListAndExitDialog() throws Exception {
        OrangeMainActivity activity = open();
        drawer(activity, R.id.listViewAbout, 0);
        // About rows 0 and 1 open store pages, row 2 a share chooser, row 3 a mail chooser and row
        // 4 the about dialog.
        assertEquals("https://play.google.com/store/apps/details?id=com.mellerio.player2", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer(activity, R.id.listViewAbout, 1);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        drawer(activity, R.id.listViewAbout, 2);
        // The started intent is a chooser; the share intent itself is carried in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
        drawer(activity, R.id.listViewAbout, 3);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto address the scheme-specific part is the bare address.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        drawer(activity, R.id.listViewAbout, 4);
        List<String> about = AppHost.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(about.toString(), about.containsAll(List.of("About", "VideoTube", "Version : 1.0", "feedback@mail.example")));
        press(AlertDialog.BUTTON_POSITIVE);

        // Back on the main page opens the exit dialog, and choosing Exit finishes the screen.
        activity.onBackPressed();
        choose("Exit");
        assertTrue(activity.isFinishing());
    }
}
