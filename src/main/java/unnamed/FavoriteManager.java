package unnamed;

import android.content.Context;

import com.mellerio.player.entity.OrangeVideoYoutube;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' entry to the local store: favorites, watch history, the downloaded flag and the
 * videos of local playlists, over VideoDao and PlaylistVideoDao. The lists are null when empty,
 * as the DAOs return them.
 */
public class FavoriteManager {

    private final VideoDao videoDao;
    private final PlaylistVideoDao playlistVideoDao;

    public FavoriteManager(Context context) {
        videoDao = new VideoDao(DbManager.getDatabase(context));
        playlistVideoDao = new PlaylistVideoDao(DbManager.getDatabase(context));
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public OrangeVideoYoutube getVideoById(String videoId) {
        return videoDao.getVideoById(videoId);
    }

    public void saveVideo(OrangeVideoYoutube video) {
        videoDao.insertVideo(video);
    }

    private void saveIfMissing(OrangeVideoYoutube video) {
        if (videoDao.getVideoById(video.getVideoId()) == null) {
            videoDao.insertVideo(video);
        }
    }

    /** Records the video in the history, newest first. */
    public void addToHistory(OrangeVideoYoutube video) {
        videoDao.updateHistory(video, now());
    }

    /** Deletes the video from the history. */
    public void removeFromHistory(OrangeVideoYoutube video) {
        videoDao.updateHistory(video, 0);
    }

    /** Clears the whole history. */
    public void clearHistory() {
        videoDao.clearHistory();
    }

    public void addToFavorites(OrangeVideoYoutube video) {
        saveIfMissing(video);
        video.setLikes(now());
        videoDao.updateFavorite(video);
    }

    public void removeFromFavorites(OrangeVideoYoutube video) {
        video.setLikes(0);
        videoDao.updateFavorite(video);
    }

    /** Deletes all favorites. */
    public void clearFavorites() {
        videoDao.clearFavorites();
    }

    public ArrayList<OrangeVideoYoutube> getAllFavorites() {
        return videoDao.getFavoriteVideos();
    }

    /** Every stored video. */
    public List<OrangeVideoYoutube> getAllVideos() {
        return videoDao.getAllVideos();
    }

    /** The history. */
    public ArrayList<OrangeVideoYoutube> getHistoryVideos() {
        return videoDao.getHistoryVideos();
    }

    public ArrayList<OrangeVideoYoutube> getPlaylistVideos(Playlist2 playlist) {
        return videoDao.getVideosInPlaylist(playlist);
    }

    public void addVideoToPlaylistOnce(OrangeVideoYoutube video, Playlist2 playlist) {
        saveIfMissing(video);
        PlaylistVideo playlistVideo = new PlaylistVideo();
        playlistVideo.setPlaylistId(playlist.getId());
        playlistVideo.setYoutubeId(video.getVideoId());
        playlistVideoDao.addVideoToPlaylist(playlistVideo);
    }

    /** Deletes the video from the playlist. */
    public void removeFromPlaylist(OrangeVideoYoutube video, Playlist2 playlist) {
        playlistVideoDao.deleteVideoFromPlaylist(video, playlist);
    }

    /** Clears the downloaded flag; the caller deletes the file. */
    public void clearDownload(OrangeVideoYoutube video) {
        videoDao.clearDownload(video);
    }

    /** Stores the download state; 1 marks the local file complete. */
    public void updateDownload(OrangeVideoYoutube video, int state) {
        videoDao.updateDownload(video, state);
    }
}
