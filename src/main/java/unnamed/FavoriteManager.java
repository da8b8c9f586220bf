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

    public OrangeVideoYoutube getFavoriteById(String videoId) {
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
    public void addNewFavorite(OrangeVideoYoutube video) {
        videoDao.updateHistory(video, now());
    }

    /** Deletes the video from the history. */
    public void insertFavoriteFirst(OrangeVideoYoutube video) {
        videoDao.updateHistory(video, 0);
    }

    /** Clears the whole history. */
    public void resetFavorites() {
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
    public void clearPlaylistVideos() {
        videoDao.clearFavorites();
    }

    public ArrayList<OrangeVideoYoutube> getAllFavorites() {
        return videoDao.getFavoriteVideos();
    }

    /** Every stored video. */
    public List<OrangeVideoYoutube> getFavorites() {
        return videoDao.getAllVideos();
    }

    /** The history. */
    public ArrayList<OrangeVideoYoutube> getSavedVideos() {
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
    public void addToPlaylist(OrangeVideoYoutube video, Playlist2 playlist) {
        playlistVideoDao.deleteVideoFromPlaylist(video, playlist);
    }

    /** Clears the downloaded flag; the caller deletes the file. */
    public void removeVideo(OrangeVideoYoutube video) {
        videoDao.clearDownload(video);
    }

    /** Stores the download state; 1 marks the local file complete. */
    public void updateVideoPosition(OrangeVideoYoutube video, int state) {
        videoDao.updateDownload(video, state);
    }
}
