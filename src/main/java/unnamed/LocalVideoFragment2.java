/*
 * Shows the videos of one Playlist2 in a ListView and opens the player when one is tapped.
 * initViews builds two adapters over the same playlist and picks one from the host activity's mode
 * flag. It then reads the videos through FavoriteManager on a worker thread and registers a
 * receiver for three broadcast actions, which onDestroy unregisters. A tap sends the loaded list
 * and a start position to StreamOrangeActivity, with the list cut to 51 items when it holds more
 * than 150.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.MainStreamOrangeActivity;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalVideoFragment2 extends BaseFragment implements AdapterView.OnItemClickListener, ItemActionListener {

    /**
     * Written only on the UI thread when a load finishes, so it is null until the first load
     * completes; onItemClick reads it.
     */
    private ArrayList<OrangeVideoYoutube> videos;
    private PlaylistVideoAdapter2 playlistAdapter;
    private PlaylistVideoAdapter3 videoAdapter;
    private ListView listView;
    private RelativeLayout loadingView;
    private TextView emptyText;

    /**
     * A local refresh re-reads the playlist from storage. A view change swaps in the adapter that
     * matches the activity's current mode. A playlist reload only redraws both adapters, posted to
     * the UI thread, and skips any adapter that is still null.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL")) {
                loadVideos();
            } else if (action.equalsIgnoreCase("com.hteck.playermusic.action.CHANGE_VIEW")) {
                updateAdapter();
            } else if ("action.reload.playlist".equals(action)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playlistAdapter != null) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    private FavoriteManager loader;
    private Playlist2 playlist;

    @SuppressLint("ValidFragment")
    public LocalVideoFragment2() {
    }

    /**
     * The playlist passed here is handed to both adapters and to every load. It is kept in the
     * arguments too, for a fragment the system recreates through the no-argument constructor.
     */
    public LocalVideoFragment2(Playlist2 p) {
        playlist = p;
        Bundle arguments = new Bundle();
        arguments.putSerializable("playlist", p);
        setArguments(arguments);
    }

    @Override
    protected void initViews(View v) {
        loader = new FavoriteManager(activity);
        // Re-read from the arguments because a fragment recreated through the no-argument
        // constructor never has the field set; both adapters and every load below need it.
        playlist = (Playlist2) getArguments().getSerializable("playlist");
        loadingView = (RelativeLayout) v.findViewById(R.id.layoutLoading);
        emptyText = (TextView) v.findViewById(R.id.tvNodata);
        emptyText.setText("");
        listView = (ListView) v.findViewById(R.id.listView);
        playlistAdapter = new PlaylistVideoAdapter2(activity, playlist);
        videoAdapter = new PlaylistVideoAdapter3(activity, playlist);
        listView.setOnItemClickListener(this);

        // Both adapters must exist before this and before loadVideos, which fills both of them.
        updateAdapter();

        this.loadVideos();

        // Registered last because every action it handles touches the list or the adapters built
        // above.
        registerActionReceiver();
    }

    private void updateAdapter() {
        if (isListMode()) {
            listView.setAdapter(playlistAdapter);
        } else {
            listView.setAdapter(videoAdapter);
        }
    }

    private boolean isListMode() {
        // The host must be MainStreamOrangeActivity, or the cast throws ClassCastException. The
        // flag is read on each call, so a CHANGE_VIEW broadcast picks up its current value.
        return ((MainStreamOrangeActivity) activity).isListView;
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hteck.playermusic.action.REFRESH_PLAYLIST_LOCAL");
        filter.addAction("com.hteck.playermusic.action.CHANGE_VIEW");
        filter.addAction("action.reload.playlist");
        activity.registerReceiver(receiver, filter);
    }

    /**
     * The read runs off the UI thread, and the adapters, views and the list a tap reads are updated
     * back on it. Each call starts a new thread, so overlapping refreshes can finish in any order.
     */
    private void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only this read runs on the worker thread; the result crosses to the UI thread
                // before any field or view is touched.
                final ArrayList<OrangeVideoYoutube> loaded = loader.getPlaylistVideos(playlist);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videos = loaded;
                        playlistAdapter.setVideos(videos);
                        videoAdapter.setVideos(videos);
                        // The spinner is hidden whether or not anything loaded; a null or empty
                        // result shows the empty text instead of a list.
                        loadingView.setVisibility(View.GONE);

                        if (videos != null && videos.size() > 0) {
                            emptyText.setText("");
                        } else {
                            emptyText.setText("No video");
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerActionReceiver in initViews.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<OrangeVideoYoutube> listSong = new ArrayList<OrangeVideoYoutube>();

        // long lists: pass only 51 items around the tapped one, starting with it
        int size = videos.size();
        int pos = position;
        // For example, with 200 videos a tap at 180 sends items 180 down to 130 in that reverse
        // order, and a tap at 10 sends 10 through 60. In both cases the tapped item comes first,
        // so the start position becomes 0. Lists of 150 or fewer pass the field itself with the
        // tapped position unchanged.
        if (size > 150) {
            if (position >= size - 50) {
                for (int i = position; i >= position - 50; i--) {
                    listSong.add(videos.get(i));
                }
                pos = 0;
            } else if (position <= size - 50) {
                for (int i = position; i <= position + 50; i++) {
                    listSong.add(videos.get(i));
                }
                pos = 0;
            }
        } else {
            listSong = videos;
        }

        Intent intent = new Intent(activity, StreamOrangeActivity.class);
        intent.putParcelableArrayListExtra("key_list_Song", listSong);
        intent.putExtra("key_position", pos);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
