/*
 * Shows the comments for one video in a list whose header holds a comment box and a send button.
 * setVideoId, or a reload.info.root broadcast, changes the video and loads the first page on a
 * BackgroundTask. Stopping the scroll at the bottom fetches further pages from the same
 * YouTubeHelper2. Sending checks the account, may ask for sign-in by broadcast, and posts once the
 * account reload broadcast comes back. A successful post broadcasts add.comment.success, which
 * this fragment receives in order to reload the comments a second later. commentTask holds the
 * current fetch, and each new fetch cancels it first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.util.ArrayList;

public class DescriptionFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener {

    private ListView listView;
    /**
     * Replaced by a new empty list at the start of every load and then by the fetched result.
     */
    ArrayList<YoutubeComment> comments;
    private CommentAdapter commentAdapter;
    /**
     * Stays false until initViews has built the views, so loadComments and reloadComments do
     * nothing earlier. An id set before that is kept, and initViews then loads it.
     */
    private boolean viewReady = false;
    private boolean atBottom = false;
    /**
     * Set true when a first page arrives and false as soon as loadMoreComments starts, so a bottom
     * stop asks for a page only after the last request has ended.
     */
    private boolean canLoadMore = false;
    private BackgroundTask commentTask;
    private TextView emptyText;
    /**
     * Starts empty. loadComments needs more than 3 characters, so nothing loads until a real id is
     * set.
     */
    private String videoId = "";
    private View footerView, headerView;
    private ProgressBar progressBar;
    private EditText commentInput;
    private Button sendButton;
    private YouTubeHelper2 videoService;
    private YouTubeHelper commentPoster;
    private AccountManager accountChecker;
    private InputMethodManager inputMethodManager;

    public DescriptionFragment() {

    }

    @Override
    protected void initViews(View rootView) {
        videoService = new YouTubeHelper2(activity);
        accountChecker = new AccountManager(activity);
        // Created only if absent, so a second initViews call keeps the existing poster.
        if (commentPoster == null) {
            commentPoster = new YouTubeHelper(activity);
        }
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The views are set up before the receiver is registered, because its branches touch
        // progressBar. viewReady is set before loadComments so that this call can run.
        setupListView(rootView);
        registerReceivers();
        viewReady = true;
        loadComments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_ic_view;
    }

    public void setVideoId(String videoId) {
        // TextUtils.equals accepts null. The same id does nothing, so repeated broadcasts for the
        // current video don't fetch again.
        if (!TextUtils.equals(this.videoId, videoId)) {
            this.videoId = videoId;
            loadComments();

        }
    }

    private void registerReceivers() {
        // Time-tick and removed.bookmark broadcasts reach the receiver, but no branch of onReceive
        // acts on them.
        IntentFilter commentIntentFilter = new IntentFilter(
                Intent.ACTION_TIME_TICK);
        commentIntentFilter.addAction("wotube.intent.removed.bookmark");
        commentIntentFilter.addAction("wotube.intent.reload.info.root");
        commentIntentFilter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
        commentIntentFilter.addAction("wotube.intent.add.comment.success");
        commentIntentFilter.addAction("wotube.intent.canceel.signin.account");
        getActivity().registerReceiver(receiver, commentIntentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver isn't registered, for example when initViews
        // never ran. The exception is printed and ignored.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("wotube.intent.removed.bookmark")) {

            } else if (action.equals("wotube.intent.reload.info.root")) {
                // The intent must carry a videoObject extra; its id goes through setVideoId, which
                // reloads only for a different video.
                OrangeVideoYoutube videoObject = intent
                        .getParcelableExtra("videoObject");
                setVideoId(videoObject.getVideoId());
            } else if (action.equals(ActionNames.ACTION_RELOAD_ACCOUNT)) {
                // Acts only after the user accepted the sign-in dialog, which set
                // waitingForSignIn; the typed comment is then posted.
                if (waitingForSignIn) {
                    postComment();
                }
            } else if (action.equals("wotube.intent.canceel.signin.account")) {
                waitingForSignIn = false;
            } else if (action.equals("wotube.intent.add.comment.success")) {
                // This fragment's own post sends this broadcast, so a successful post shows
                // progress and reloads the list after a delay.
                progressBar.setVisibility(View.VISIBLE);
                reloadCommentsDelayed();
            }
        }
    };

    private void setupListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lvComment);
        // The header is added here, before resetComments first calls setAdapter, because older
        // platform versions reject addHeaderView after an adapter is set.
        addHeaderView();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        commentAdapter = new CommentAdapter(activity);
        listView.setOnScrollListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tvNodata);
        emptyText.setText("");

    }

    /**
     * Clears the shown comments by giving the adapter an empty list and setting it on the list
     * again. It ends with the footer removed, since showFooter and hideFooter both run.
     */
    private void resetComments() {
        if (progressBar.getVisibility() == View.GONE)
            progressBar.setVisibility(View.VISIBLE);
        emptyText.setText("");
        showFooter();
        comments = new ArrayList<YoutubeComment>();
        if (commentAdapter != null) {
            commentAdapter.setComments(comments);
            listView.setAdapter(commentAdapter);
        }
        hideFooter();

    }

    public void loadComments() {
        comments = new ArrayList<YoutubeComment>();
        // A null, empty or too short id, or views not yet built, skips the fetch, but comments has
        // still been replaced.
        if (viewReady && videoId != null && videoId.length() > 3) {

            progressBar.setVisibility(View.VISIBLE);
            // Any fetch still running is cancelled before the new one starts.
            if (commentTask != null) {
                commentTask.cancel();
            }
            resetComments();
            commentTask = new BackgroundTask(activity) {
                @Override
                protected void doInBackground() {

                    comments = videoService.getComments(videoId, SessionPrefs.getRandomApiKey(activity));
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    commentAdapter.setComments(comments);
                    canLoadMore = true;
                    Log.e("ViralCommentFragment.getVideoComments()",
                            "onPostExcute()----> : " + comments.size());
                    if (comments.size() > 0) {
                        emptyText.setText("");
                    } else {
                        emptyText.setText("No data");
                    }
                    // 25 - 1 is 24. A first page of 24 or more comments is taken to have more, so
                    // the footer appears; 20 comments leave it hidden.
                    if (comments.size() >= 25 - 1)
                        showFooter();
                    progressBar.setVisibility(View.GONE);
                }

            };
            commentTask.start();

        }

    }

    /**
     * Unlike loadComments, this skips the id-length check and resetComments, so the old comments
     * stay visible until the result replaces them.
     */
    public void reloadComments() {
        comments = new ArrayList<YoutubeComment>();
        if (viewReady) {
            if (commentTask != null) {
                commentTask.cancel();
            }
            commentTask = new BackgroundTask(activity) {
                @Override
                protected void doInBackground() {
                    comments = videoService.getComments(videoId, SessionPrefs.getRandomApiKey(activity));
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    progressBar.setVisibility(View.GONE);
                    commentAdapter.setComments(comments);
                    canLoadMore = true;
                    if (comments.size() > 0) {
                        emptyText.setText("");

                    } else {
                        emptyText.setText("No data");
                    }
                    if (comments.size() >= 25 - 1)
                        showFooter();
                }

            };
            commentTask.start();

        }

    }

    public void loadMoreComments() {

        Log.e("ViralCommentFragment", "loadMoreComment()----> : ");
        // Cleared at once so that further bottom stops don't start a second request. It stays
        // false if no request is made below.
        canLoadMore = false;
        if (viewReady) {
            if (videoService == null) {
                Log.e("ViralCommentFragment",
                        "loadMoreComment()----> : 111111111");
            } else if (25 - 1 > commentAdapter
                    .getCount()) {
                Log.e("ViralCommentFragment", "loadMoreComment()----> :25"
                        + "-----2-----" + commentAdapter.getCount());
                hideFooter();
            } else {
                if (commentTask != null) {
                    commentTask.cancel();

                }
                commentTask = new BackgroundTask(activity) {
                    private ArrayList<YoutubeComment> moreComments = new ArrayList<YoutubeComment>();

                    @Override
                    protected void doInBackground() {

                        // The adapter holds the comments list itself, so the page is added to it
                        // only on completion, on the UI thread.
                        moreComments = videoService.nextComments();
                    }

                    @Override
                    protected void onPostExecute() {
                        super.onPostExecute();
                        // addComments appends the page to what the adapter already holds.
                        commentAdapter.addComments(moreComments);
                        canLoadMore = true;
                        // A page shorter than 24 is taken as the last, so the footer is removed;
                        // for example, 10 comments hides it.
                        if (25 - 1 > moreComments
                                .size())
                            hideFooter();
                    }

                };
                commentTask.start();

            }

        }

    }

    public void addHeaderView() {
        // The header is inflated with no parent and added as a list header, so it scrolls with the
        // comments.
        headerView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.header_comment, null, false);
        listView.addHeaderView(headerView);
        sendButton = (Button) headerView.findViewById(R.id.btSend);
        sendButton.setOnClickListener(this);
        commentInput = (EditText) headerView.findViewById(R.id.editTextComment);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });

    }

    /**
     * Guards showFooter and hideFooter, so the footer is added at most once and removed only when
     * present.
     */
    private boolean footerShown = false;

    @SuppressLint("InflateParams")
    public void showFooter() {

        if (!footerShown) {
            footerView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_footer, null, false);
            listView.addFooterView(footerView);
            footerShown = true;
        }

    }

    public void hideFooter() {
        if (footerShown) {
            listView.removeFooterView(footerView);
            footerShown = false;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The bottom counts as reached when the last visible row is the last row, header and
        // footer included. For example, first 5 plus 8 visible with 13 in total gives true.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount)
            atBottom = true;
        else
            atBottom = false;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (atBottom && scrollState == SCROLL_STATE_IDLE && canLoadMore)
            loadMoreComments();

    }

    /**
     * True from the moment the user accepts sign-in, or a post starts, until the post completes or
     * sign-in is cancelled. While it is true, the send button doesn't post again.
     */
    private boolean waitingForSignIn = false;

    @Override
    public void onClick(View arg0) {
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            ShareUtils.showToast(activity, "Please write a comment!");
        } else {

            // A connected account posts at once unless a post or sign-in is already pending;
            // otherwise the sign-in dialog is shown.
            if (accountChecker.isConnected()) {
                if (!waitingForSignIn)
                    postComment();
            } else
                showSignInDialog();
        }

    }

    public void showSignInDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // The dialog can't be dismissed by back or outside taps. Yes marks the comment as waiting
        // and broadcasts a sign-in request, and No clears the wait.
        alertDialog.setTitle("Notification")
                .setMessage("Please sign in google account!").setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                waitingForSignIn = true;
                                activity.sendBroadcast(new Intent(
                                        "wotube.intent.signin.account"));
                            }
                        }).setNegativeButton(getActivity().getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        waitingForSignIn = false;
                        dialog.cancel();
                    }
                });

        alertDialog.create().show();

    }

    private void postComment() {
        // Set before the task starts, so a second tap on send during the post is ignored.
        waitingForSignIn = true;
        hideKeyboard();
        commentInput.setHint(activity.getResources().getString(R.string.hint_comment));
        commentInput.clearFocus();
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            boolean posted = false;

            @Override
            protected void doInBackground() {
                // The text is read when the background step runs, not when send was tapped.
                posted = commentPoster.postComment(videoId, commentInput
                        .getText().toString());

            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                waitingForSignIn = false;
                // The input is cleared whether or not the post succeeded.
                commentInput.setText("");
                progressBar.setVisibility(View.GONE);
                if (posted) {
                    activity.sendBroadcast(new Intent(
                            "wotube.intent.add.comment.success"));
                    ShareUtils.showToast(activity, "Add comment successed");
                } else
                    ShareUtils.showToast(activity, "Add comment failed");
            }

        }.start();
    }

    /**
     * Waits 1000 ms on a new thread, then calls reloadComments from that thread. An interrupt
     * during the wait skips the reload.
     */
    public void reloadCommentsDelayed() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    reloadComments();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void hideKeyboard() {
        try {
            // The manager is null until initViews has run. Any exception is swallowed, for example
            // when no view has focus.
            if (inputMethodManager != null) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(), 0);

                }
            }
        } catch (Exception e) {
        }
    }
}
