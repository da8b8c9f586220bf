/*
 * Shows the current play queue as a list with the playing entry highlighted, and turns a tap into
 * a SET_LIST broadcast of the listed videos with the tapped position. updateList may be called
 * before the views exist: it stores its arguments, and initViews replays them. The loading view
 * stays visible until a non-empty list is applied, and shows again after a tap until the next
 * update.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

public class PlayingFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private HighlightVideoAdapter adapter;

    private boolean initialized;
    private View loadingView;
    private ArrayList<OrangeVideoYoutube> videos;
    private int position;

    @Override
    protected void initViews(View view) {
        loadingView = view.findViewById(R.id.layoutLoading);
        loadingView.setVisibility(View.VISIBLE);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new HighlightVideoAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initialized = true;
        // Applies any list and position that arrived before the views existed.
        updateList(videos, position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy()", "===========>: onDestroy Playing Fragment");
    }

    /**
     * Always stores the arguments, but applies them only after initViews. A null or empty list
     * leaves the adapter unchanged and the loading view as it was.
     */
    public void updateList(ArrayList<OrangeVideoYoutube> videos, int position) {
        this.videos = videos;
        this.position = position;
        if (initialized) {
            if (this.videos != null && this.videos.size() > 0) {
                loadingView.setVisibility(View.GONE);
                adapter.setVideos(this.videos, this.position);
                listView.setSelection(this.position);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        loadingView.setVisibility(View.VISIBLE);
        // Footer views count toward parent.getCount(), so they are left out. The broadcast list is
        // rebuilt from the adapter's items rather than taken from the videos field.
        int footerViews = listView.getFooterViewsCount();
        ArrayList<OrangeVideoYoutube> videos = new ArrayList<>();
        for (int i = 0; i < parent.getCount() - footerViews; i++) {
            videos.add((OrangeVideoYoutube) parent.getItemAtPosition(i));
        }
        Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
        intent.putParcelableArrayListExtra("list", videos);
        intent.putExtra("pos", position);
        activity.sendBroadcast(intent);
        // Asks the activity to enter player mode only when the player preference reads 0.
        if (SessionPrefs.getEnablePlayer(activity) == 0) {
            ((OrangeMainActivity) activity).enterPlayerMode();
        }
    }
}
