package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerio.player.OrangeMainActivity;
import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player.stream.activity.StreamOrangeActivity;
import com.mellerio.player2.R;

import java.util.ArrayList;

/**
 * The "Related" tab of the players: videos found by searching the current video's title, without
 * the video itself. A tap plays that list: in StreamOrangeActivity by the action.stream.related
 * broadcast, under PlayerFragment / PlayerFragment2 by SET_LIST.
 */
public class RelatedVideosFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private View loadingView;
	private TextView emptyText;
	// Only the one that suits the host is shown: VideoListAdapter5 reads StreamOrangeActivity,
	// SmallVideoAdapter the main screens.
	private VideoListAdapter5 streamAdapter;
	private SmallVideoAdapter mainAdapter;
	private YouTubeHelper2 searcher;
	private BackgroundTask loadTask;
	private OrangeVideoYoutube video;
	private ArrayList<OrangeVideoYoutube> videos;
	private boolean ready = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video;
	}

	@Override
	protected void initViews(View view) {
		searcher = new YouTubeHelper2(activity);
		loadingView = view.findViewById(R.id.layoutLoading);
		emptyText = (TextView) view.findViewById(R.id.tvNodata);
		emptyText.setText("");
		listView = (ListView) view.findViewById(R.id.listView);
		streamAdapter = new VideoListAdapter5(activity);
		mainAdapter = new SmallVideoAdapter(activity);
		if (activity instanceof StreamOrangeActivity) {
			listView.setAdapter(streamAdapter);
		} else {
			listView.setAdapter(mainAdapter);
		}
		listView.setOnItemClickListener(this);
		// setVideo may come before the views exist; the load waits for this.
		ready = true;
		loadRelated();
	}

	public void setVideo(OrangeVideoYoutube video) {
		this.video = video;
		loadRelated();
	}

	private void loadRelated() {
		if (!ready || video == null) return;

		loadingView.setVisibility(View.VISIBLE);
		emptyText.setText("");
		// Only the latest video's result is shown.
		if (loadTask != null) loadTask.cancel();
		final OrangeVideoYoutube current = video;
		loadTask = new BackgroundTask(activity) {
			ArrayList<OrangeVideoYoutube> found;

			@Override
			protected void doInBackground() {
				// The Data API has no related-videos query any more, so the title is searched.
				found = searcher.searchVideosByOrder(current.getTitle(), VideoStreams.SearchOrder.Relevance);
				for (int i = found.size() - 1; i >= 0; i--) {
					if (found.get(i).getVideoId().equals(current.getVideoId())) found.remove(i);
				}
			}

			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				videos = found;
				streamAdapter.setVideos(videos);
				mainAdapter.setVideos(videos);
				loadingView.setVisibility(View.GONE);
				emptyText.setText(videos.size() > 0 ? "" : "No data");
			}
		};
		loadTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A copy, so the player's queue is not the list these rows show.
		ArrayList<OrangeVideoYoutube> list = new ArrayList<OrangeVideoYoutube>(videos);
		if (activity instanceof StreamOrangeActivity) {
			Intent intent = new Intent("action.stream.related");
			intent.putParcelableArrayListExtra("key_list_Song", list);
			intent.putExtra("key_position", position);
			activity.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("com.hteck.playermusic.action.SET_LIST");
			intent.putParcelableArrayListExtra("list", list);
			intent.putExtra("pos", position);
			activity.sendBroadcast(intent);
			if (SessionPrefs.getEnablePlayer(activity) == 0) {
				((OrangeMainActivity) activity).enterPlayerMode();
			}
		}
	}
}
