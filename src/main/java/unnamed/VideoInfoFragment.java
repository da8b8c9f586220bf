/*
 * Shows the details of one video and lets a signed-in user like it, dislike it, or subscribe to
 * and unsubscribe from its channel. setVideo stores the video and calls loadVideoInfo, which runs
 * only once bindViews has set isInit and the video has an id. A background task then fills in
 * details, subscription state and rating, and binds them to the views when it finishes. The flags
 * isLiking, isDisliking and isSubscribing block repeated taps and carry a pending action across
 * sign-in. Broadcasts from elsewhere reload the info, set the subscription state or clear those
 * flags; the receiver is registered in bindViews and removed in onDestroy.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellerio.player.entity.OrangeVideoYoutube;
import com.mellerio.player2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Variables
     */
    private boolean isInit = false;

    /**
     * Views
     */
    private ScrollView layoutContainer;
    private LinearLayout likeLayout, dislikeLayout;
    private TextView titleText, viewsText, likesText, dislikesText;
    private TextView channelText, subscribersText, descriptionText;
    private TextView categoryText, dateText;
    private Button subscribeButton;
    private ImageView imgThumb;
    private ImageView btLike, btDislike;

    private ImageView circularImageView;
    private ProgressBar progressBar;

    /**
     * Logic objects
     */
    private ImageLoader imageLoader;
    private YouTubeHelper subscriptionManager;
    private YouTubeHelper2 videoInfoLoader;
    /**
     * Starts as an empty object so loadVideoInfo can read getVideoId before any video arrives; a
     * null id makes it skip.
     */
    private OrangeVideoYoutube video = new OrangeVideoYoutube();
    private AccountManager signInChecker;

    /**
     * Each flag marks an action in flight or waiting for sign-in; onClick ignores a second tap
     * while it is set, and only completion, a refused dialog or a cancel broadcast clears it.
     */
    private boolean isSubscribing = false;
    private boolean isLiking = false;
    private boolean isDisliking = false;

    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyy");
    /**
     * Sampled once in bindViews and only set back to false on logout.
     */
    private boolean isSignIn = false;
    private boolean isSubscribe = false;

    /**
     * After finding views it reads the sign-in state, registers the receiver and only then sets
     * isInit, so loadVideoInfo and bindVideo stay inert until every view field is set.
     */
    private void bindViews(View root) {
        Log.e("ViralInfoFragment", "initView()----> : ");
        layoutContainer = (ScrollView) root.findViewById(R.id.scrollView);
        // Content stays hidden until a load finishes; the progress bar shows meanwhile.
        layoutContainer.setVisibility(View.GONE);
        likeLayout = (LinearLayout) root.findViewById(R.id.layoutLike);
        dislikeLayout = (LinearLayout) root.findViewById(R.id.layoutDislike);
        titleText = (TextView) root.findViewById(R.id.tvNameVideo);
        viewsText = (TextView) root.findViewById(R.id.tvViews);
        likesText = (TextView) root.findViewById(R.id.tvLikes);
        dislikesText = (TextView) root.findViewById(R.id.tvDislikes);
        channelText = (TextView) root.findViewById(R.id.tvChannel);

        subscribersText = (TextView) root.findViewById(R.id.tvSubscribed);
        descriptionText = (TextView) root.findViewById(R.id.tvInfomation);
        categoryText = (TextView) root.findViewById(R.id.tvCategory);

        dateText = (TextView) root.findViewById(R.id.tvDateAdded);
        btLike = (ImageView) root.findViewById(R.id.btLike);
        btDislike = (ImageView) root.findViewById(R.id.btDislike);
        imgThumb = (ImageView) root.findViewById(R.id.imgThumb);
        circularImageView = (ImageView) root
                .findViewById(R.id.circularImageView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        subscribeButton = (Button) root.findViewById(R.id.btSubscribe);

        subscribeButton.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);

        signInChecker = new AccountManager(activity);
        isSignIn = signInChecker.isConnected();
        registerReceivers();
        isInit = true;
        // Loads any video handed over by setVideo before the views existed.
        loadVideoInfo();
    }

    public void loadVideoInfo() {
        // Does nothing unless views are bound and a video id is known; otherwise it only logs, and
        // a later setVideo or bindViews call triggers the load.
        if (isInit && video.getVideoId() != null) {
            Log.e("ViralInfoFragment",
                    "getVideoInfomation()---->getChannelID: "
                            + video.getLanguage());
            progressBar.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.GONE);

            new BackgroundTask(activity) {

                @Override
                protected void doInBackground() {
                    // The helper returns the object to keep; onPostExecute checks it for null
                    // before binding.
                    video = videoInfoLoader.fillVideoDetails(activity, video);

                    // Subscription state is fetched in the same background pass, so the button
                    // matches the freshly loaded video.
                    isSubscribe = subscriptionManager
                            .loadSubscription(video);

                    subscriptionManager.loadRating(video);
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();

                    if (video != null) {

                        bindVideo(video);
                        Log.e("ViralInfoFragment", "onPostExcute()----> checkSubscriptions: "
                                + isSubscribe);
                        updateSubscribeButton(isSubscribe);
                        // A like or dislike tapped before sign-in finished is applied once fresh
                        // details are loaded signed in.
                        if (isLiking && signInChecker.isConnected())
                            like(video);
                        if (isDisliking && signInChecker.isConnected())
                            dislike(video);
                    }
                }
            }.start();

        } else
            Log.e("ViralInfoFragment", "getVideoInfomation()----> : View creat fail...........");
    }

    /**
     * Fills every view from the video object, reading views from getFileSize, likes from getWidth,
     * dislikes from getHeight, channel from getRegionCode, subscribers from getTimestamp,
     * description from getChannelTitle, the avatar URL from getLicense and the date from getTags.
     */
    private void bindVideo(OrangeVideoYoutube video) {
        if (isInit) {
            // The thumbnail URL is built from the video id alone.
            String imageUrl = String.format("http://i1.ytimg.com/vi/%s/mqdefault.jpg",
                    video.getVideoId());
            progressBar.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, imgThumb, false);
            imageLoader.displayImage(video.getLicense(), circularImageView,
                    false);
            // Prefixing "" turns a null field into the text "null" instead of throwing.
            titleText.setText("" + video.getTitle());
            viewsText.setText("Views : " + ShareUtils.formatCount(video.getFileSize()));
            likesText.setText("" + ShareUtils.formatCount(video.getWidth()));
            dislikesText.setText("" + ShareUtils.formatCount(video.getHeight()));
            channelText.setText("" + video.getRegionCode());
            subscribersText.setText(ShareUtils.formatCount(video.getTimestamp()) + " subscribers");
            descriptionText.setText("" + video.getChannelTitle());
            categoryText.setText("" + video.getCategory());
            Date channelDate = null;
            String dateChannel = null;
            try {
                // Expects year-month-day text; on a parse failure the error is printed and
                // dateChannel stays null, so the date view shows "null".
                channelDate = inputDateFormat.parse(video.getTags());
                dateChannel = outputDateFormat.format(channelDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateText.setText("" + dateChannel);
            // getSubtitle supplies the rating string that updateRating expects.
            updateRating(video.getSubtitle());
        }
    }


    /**
     * Maps "like", "dislike" or "none" to the selected state of the two buttons; any other string
     * leaves both as they were.
     */
    private void updateRating(String rating) {
        if (rating.equals("none")) {
            btLike.setSelected(false);
            btDislike.setSelected(false);
        } else if (rating.equals("like")) {
            btLike.setSelected(true);
            btDislike.setSelected(false);
        } else if (rating.equals("dislike")) {
            btLike.setSelected(false);
            btDislike.setSelected(true);
        }
    }
    /**
     * Stores the video and loads it at once if the views are ready; otherwise bindViews loads it
     * later.
     */
    public void setVideo(OrangeVideoYoutube video) {
        this.video = video;
        loadVideoInfo();
    }

    @Override
    protected void initViews(View root) {
        // Helpers must exist before bindViews, because bindViews ends by calling loadVideoInfo; an
        // existing subscriptionManager is kept.
        videoInfoLoader = new YouTubeHelper2(activity);
        if (subscriptionManager == null)
            subscriptionManager = new YouTubeHelper(activity);
        imageLoader = new ImageLoader(activity, -1);
        bindViews(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.child_info_fragment;
    }

    /**
     * Chooses by the cached isSubscribe; unsubscribing asks for confirmation first.
     */
    private void toggleSubscription() {
        if (!isSubscribe)
            subscribe(video);
        else
            confirmUnsubscribe(video);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutLike:

                // The flag is set before the sign-in check, so a signed-out tap leaves the like
                // pending; loadVideoInfo applies it after a signed-in reload.
                if (!isLiking)
                    isLiking = true;
                else {
                    return;
                }
                if (signInChecker.isConnected())
                    like(video);
                else {
                    showSignInDialog();
                }
                break;
            case R.id.layoutDislike:
                if (!isDisliking)
                    isDisliking = true;
                else {
                    return;
                }
                if (signInChecker.isConnected())
                    dislike(video);
                else {
                    showSignInDialog();
                }
                break;
            case R.id.btSubscribe:
                if (!isSubscribing) {
                    isSubscribing = true;
                } else {
                    return;
                }
                // A subscribe tap made while signed out stays pending and is resumed by the
                // ACTION_RELOAD_ACCOUNT branch of the receiver.
                if (signInChecker.isConnected())
                    toggleSubscription();
                else {
                    showSignInDialog();
                }
                break;
        }
    }

    /**
     * Not cancelable, so the user must answer. Yes broadcasts a sign-in request and keeps the
     * pending flags set; No clears all three so the buttons accept taps again.
     */
    public void showSignInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Notification").setMessage("Please sign in google account!")
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                activity.sendBroadcast(new Intent(
                                        "wotube.intent.signin.account"));
                            }
                        })
                .setNegativeButton(getActivity().getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isSubscribing = false;
                                isLiking = false;
                                isDisliking = false;
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Registered on the host activity; onDestroy removes it, printing any error from
     * unregistering.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
        filter.addAction("wotube.intent.reload.subscription.account");
        filter.addAction("wotube.intent.reload.info.root");
        filter.addAction(ActionNames.ACTION_RELOAD_ACCOUNT);
        filter.addAction("wotube.intent.canceel.signin.account");
        filter.addAction("wotube.intent.logout.account");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ViralInfoFragment", "onDestroy()----> : ");
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wotube.intent.reload.subscription.account")) {
                // A missing extra counts as not subscribed; isSubscribing is cleared because the
                // outcome is now known.
                boolean subscribed = intent.getBooleanExtra(
                        "isSubscribeKey", false);
                if (subscribed) {
                    isSubscribe = true;
                } else
                    isSubscribe = false;
                isSubscribing = false;
                updateSubscribeButton(isSubscribe);
            } else if (action.equals("wotube.intent.reload.info.root")) {
                isSubscribing = false;
                // Replaces the whole video with the one carried in the broadcast before reloading.
                video = intent.getParcelableExtra("videoObject");
                loadVideoInfo();
            } else if (action.equals("wotube.intent.logout.account")) {
                isSignIn = false;
                // Clears the value that unsubscribe later passes on, then reloads as signed out.
                video.setRating("");
                loadVideoInfo();
            } else if (action.equals("wotube.intent.canceel.signin.account")) {
                isSubscribing = false;
                isLiking = false;
                isDisliking = false;
            } else if (action.equals(ActionNames.ACTION_RELOAD_ACCOUNT)) {
                // Resumes a subscribe tap that waited for sign-in.
                if (isSubscribing)
                    toggleSubscription();
                // isSignIn is read in initViews and cleared at logout, so info reloads only if the
                // user was signed out when the fragment was created or has logged out since.
                if (!isSignIn)
                    loadVideoInfo();
            }

        }
    };

    /**
     * Updates the field together with the background, so a later toggle reads the state the button
     * shows.
     */
    private void updateSubscribeButton(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
        if (isSubscribe) {
            subscribeButton
                    .setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
        } else {
            subscribeButton
                    .setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
    }

    /**
     * On success a toast appears and the button flips to subscribed; on failure only a toast is
     * shown. isSubscribing is cleared either way, so the button accepts taps again.
     */
    private void subscribe(final OrangeVideoYoutube video) {
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            boolean ok = false;

            @Override
            protected void doInBackground() {
                ok = subscriptionManager.subscribe(video);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                if (ok) {
                    ShareUtils.showToast(activity, "Subscribed");
                    updateSubscribeButton(ok);
                } else
                    ShareUtils.showToast(activity, "Subscribe failed");
                isSubscribing = false;
            }
        }.start();
    }

    /**
     * No clears isSubscribing; Yes leaves it set until unsubscribe finishes.
     */
    public void confirmUnsubscribe(final OrangeVideoYoutube video) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Notification")
                .setMessage("You want Unsubscribe this channel?")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                unsubscribe(video);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isSubscribing = false;
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void unsubscribe(final OrangeVideoYoutube video) {
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            boolean ok = false;

            @Override
            protected void doInBackground() {
                // Passes getRating of the video, filled during loadVideoInfo, rather than the
                // video itself.
                ok = subscriptionManager.unsubscribe(video.getRating());
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                progressBar.setVisibility(View.GONE);
                if (ok) {
                    ShareUtils.showToast(activity, "Unsubscribe");
                    // ok is true here, so !ok returns the button to the unsubscribed state.
                    updateSubscribeButton(!ok);
                } else
                    ShareUtils.showToast(activity,
                            "Fail. Please try again!");
                isSubscribing = false;
            }
        }.start();
    }

    /**
     * Counts are redrawn only on success; isLiking is cleared in both cases, so a failed like can
     * be retried.
     */
    private void like(final OrangeVideoYoutube video) {
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            boolean ok = false;

            @Override
            protected void doInBackground() {
                ok = subscriptionManager.rateLike(video);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                if (ok)
                    refreshCounts();
                isLiking = false;
            }
        }.start();
    }

    /**
     * Mirrors like: redraws on success and clears isDisliking either way.
     */
    private void dislike(final OrangeVideoYoutube video) {
        progressBar.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            boolean ok = false;

            @Override
            protected void doInBackground() {
                ok = subscriptionManager.rateDislike(video);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                progressBar.setVisibility(View.GONE);
                if (ok)
                    refreshCounts();

                isDisliking = false;
            }
        }.start();
    }

    /**
     * Reads the field video, not the parameter given to like or dislike, so it shows whatever
     * counts and rating that object holds once the rating call returns.
     */
    private void refreshCounts() {
        likesText.setText("" + ShareUtils.formatCount(video.getWidth()));
        dislikesText.setText("" + ShareUtils.formatCount(video.getHeight()));
        updateRating(video.getSubtitle());
    }

}
