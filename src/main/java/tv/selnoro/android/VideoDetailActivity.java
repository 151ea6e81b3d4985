/*
 * Shows one video with its player, creator info, social actions and comments, starting from a JSON
 * video that showVideo puts in the intent. onCreate renders the passed title and thumbnail.
 * getVideoDetail then fetches the full record, fills the info views, picks a renderer type and
 * builds the DemoPlayer through initPlayer and getRendererBuilder. Live videos also join an XMPP
 * multi-user chat room and poll the viewer count every 10 seconds; other videos load their stored
 * comments once. Player callbacks, touches and delayed handler messages share flags such as
 * isReady, isControllingShowing, autoPlay and clickShare, which decide when the overlay shows and
 * when playback starts or the player is released.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import tv.selnoro.android.adapter.AdapterComments;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.components.VideoControllerView;
import tv.selnoro.android.model.PostTime;
import tv.selnoro.android.player.DashVodRendererBuilder;
import tv.selnoro.android.player.DefaultRendererBuilder;
import tv.selnoro.android.player.DemoPlayer;
import tv.selnoro.android.player.EventLogger;
import tv.selnoro.android.player.HLSRendererBuilder;
import tv.selnoro.android.player.SmoothStreamingRendererBuilder;
import tv.selnoro.android.player.SmoothStreamingTestMediaDrmCallback;
import tv.selnoro.android.player.UnsupportedDrmException;
import tv.selnoro.android.player.WidevineTestMediaDrmCallback;
import tv.selnoro.android.utils.AspectRatio;
import tv.selnoro.android.utils.DemoUtil;
import tv.selnoro.android.utils.Hashtag;

/**
 * The activity is its own surface callback, retry-button click listener, player state and ID3
 * listener, and audio-capabilities listener. Each of these callbacks reads and writes the shared
 * fields below.
 */
public class VideoDetailActivity extends FragmentActivity implements
        SurfaceHolder.Callback,
        View.OnClickListener,
        DemoPlayer.Listener,
        DemoPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener {

    private static final String TAG = "VideoDetailActivity";
    /**
     * Request code passed to startActivityForResult in showVideo. onActivityResult only logs the
     * code it gets back.
     */
    private static final  int SHOW_VIDEO = 11111;


    /**
     * Any message sent to this handler hides the overlay. Callers post empty messages with a delay
     * to auto-hide it: 3000 ms after the first ready state and 500 ms after resuming play.
     */
    private Handler handlerHideButtonControl;
    private VideoSurfaceView surfaceView;
    private RelativeLayout video_detail_container;
    private ProgressBar videoProgress;
    private View shutterView;
    private View debugRootView;
    private TextView debugTextView;
    private TextView playerStateTextView;
    private Button retryButton;
    private ImageButton btnPlayPause;
    private ImageButton btnShare;
    private ImageButton btnFullScreen;
    private ImageButton btnLove;
    private ImageButton btnReport;
    private ImageButton btnClose;
    private ImageView videoThumbnail;
    FrameLayout videoSurfaceContainer;
    private Button buttonFollow;
    private LinearLayout infoDetail;
    private ImageView liveIcon;
    private Button relomobBtn;

    private ListView listViewComments;
    private EditText editTextComment;

    private ImageView userAvatar;
    private TextView creator;
    private TextView videoTitle;
    private TextView textViewFollower;
    private TextView textViewViewer;
    private TextView textViewTime;
    private TextView textViewLocation;
    private LinearLayout noContent;
    VideoControllerView mediaController;

    private Handler handler;
    /**
     * Becomes true on the first STATE_READY and is never reset. Until then, touches on the surface
     * are ignored and the overlay is not shown by state changes.
     */
    private boolean isReady =false;
    /**
     * Tracks whether showController or hidePortraitController ran last, so a tap on the surface
     * can toggle between them.
     */
    private boolean isControllingShowing =false;

    private AdapterComments adapter;
    /**
     * Backing list handed to AdapterComments. Rows are added through adapter.add rather than
     * directly to this list.
     */
    private ArrayList<JSONObject> commentList = new ArrayList<JSONObject>();

    private XMPPConnection connection;
    private ConnectionConfiguration connectionConfiguration;
    /**
     * Full record from getVideoDetail. It stays null until that request succeeds, and the click
     * handlers and requests that read it assume it has arrived.
     */
    private JSONObject videoObject = null;
    /**
     * Mirrors the server's love state. It is set by checkIsLoved and by the love button's
     * callbacks, not by the click itself.
     */
    private boolean loved = false;
    private boolean isPortrait = true;
    /**
     * Mirrors whether the user follows the creator. Only server replies in checkIsFollowed and
     * doFollow change it.
     */
    private boolean followed = false;

    /**
     * True while the layout is in its landscape, full-screen form. It is set in onCreate,
     * changeOriented and onConfigurationChanged, and showController reads it to keep the info
     * panel hidden.
     */
    private boolean isLandscape = false;
    /**
     * Guards the viewer-count poller; it is set right after startVideoCount for live videos.
     */
    private boolean countStarted = false;
    private String selectedTag = "";
    /**
     * When true, maybeStartPlayback starts playback as soon as it can and then clears this flag.
     * Retry and audio-capability changes set it again so a rebuilt player starts by itself.
     */
    private boolean autoPlay = true;
    /**
     * Nothing in this class changes it from false, so onPause takes the release branch.
     */
    private boolean enableBackgroundAudio = false;
    private Uri contentUri;
    /**
     * Selects the renderer in getRendererBuilder. getVideoDetail sets only 3 (live, HLS) or 0
     * (other, DASH).
     */
    private int contentType;
    private String contentId;
    /**
     * Set only after the first successful detail fetch has built the player. onResume and
     * onAudioCapabilitiesChanged do nothing with the player until then.
     */
    private boolean playerReady = false;
    /**
     * Screen width in portrait terms, in pixels. onConfigurationChanged uses it to size the
     * portrait video box at 16:9.
     */
    int width;
    /**
     * Set when a non-live video is shared and cleared when play is pressed. While set, onPause
     * keeps the player, surfaceCreated reattaches the surface without starting playback, and audio
     * changes do not rebuild the player.
     */
    private boolean clickShare = false;
    private ScheduledExecutorService service;

    private DemoPlayer player;
    /**
     * True when the player must run prepare again: on creation and after a player error. It also
     * drives the retry button's visibility.
     */
    private boolean playerNeedsPrepare;
    /**
     * Position saved by releasePlayer and applied with seekTo when initPlayer creates the next
     * player, so a rebuilt player resumes where the old one stopped.
     */
    private long playerPosition;
    /**
     * Video id from the passed intent JSON; reSelnoro sends it, while other requests read video_id
     * from videoObject.
     */
    private String videoIDNew;
    private EventLogger eventLogger;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * The XMPP account, host, room suffix and port are filled from getXMPPHost in initSmack, then
     * read by smackConnect on its background thread.
     */
    private String XMPPUsername;
    private String XMPPPassword;
    private String XMPPHost;
    private String XMPPHostGroup;
    private int XMPPPort;
    private SurfaceHolder surfaceHolder = null;
    /**
     * The relomob progress dialog. showDialog replaces it on each call and dismissDialog closes it
     * only if it is showing.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Builds the views first, because initVideoData writes into them and starts the detail fetch.
     * It then records the screen width, sends an analytics screen hit and, if created in
     * landscape, applies the full-screen layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_detail_video);
        initViews();
        try {
            // The video arrives as a JSON string under the "video" extra, which showVideo writes.
            // A missing extra or malformed JSON ends in the dialog below.
            String v = getIntent().getStringExtra("video");
            if(v == null ) throw new Exception("Video not found");
            initVideoData(new JSONObject(v));
        }catch (Exception ex){
            ex.printStackTrace();
            // Tapping the error dialog closes the activity, because nothing can be shown without a
            // video.
            SelnoroManager.getInstance().showDialog(this, ex.getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // The receiver is only created here. onResume registers it once playerReady is true, and
        // onPause unregisters it.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        Log.i("Screen size", "width " + width);
        // Send screen event
        Tracker t = ((SelnoroApp) getApplication()).getTracker(
                SelnoroApp.TrackerName.APP_TRACKER);
        t.setScreenName("Video detail");
        t.send(new HitBuilders.AppViewBuilder().build());
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        // A landscape start gets the same layout as a later rotation: info and detail panels are
        // gone, and the video fills the screen without a title bar.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            isLandscape = true;
            infoDetail.setVisibility(View.GONE);
            video_detail_container.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            videoSurfaceContainer.setLayoutParams(lp);
            // go fullscreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape the display height is the short side, so width again holds the portrait
            // width that onConfigurationChanged needs later.
            width = dm.heightPixels;

        }
    }

    /**
     * Launches this activity for the given video. The whole JSON object is serialised into the
     * intent, and onCreate parses it back.
     */
    public static void showVideo(Activity activity, JSONObject currentVideo){
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("video", currentVideo.toString());
        Log.e("VideoDetailActivity", currentVideo.toString());
        activity.startActivityForResult(intent, SHOW_VIDEO);
    }

    /**
     * Flips the requested orientation between landscape and portrait. isLandscape is updated here
     * and again in onConfigurationChanged when the rotation arrives.
     */
    public  void changeOriented(View v){
        if(!isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandscape = true;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;

        }
    }


    /**
     * All later work depends on this request's success callback. It stores videoObject, sets
     * contentUri, contentId and contentType, and then builds the player. Chat or comments and the
     * follow and love state are loaded from the same callback.
     */
    private void getVideoDetail(String videoID){
        // Fetch video json data
        String token = SelnoroManager.getInstance().getUser(this).optString("token");
        Selnoro.getVideoDetail(token, videoID, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("Video", result.toString());
                Tracker t = ((SelnoroApp) getApplication()).getTracker(
                        SelnoroApp.TrackerName.APP_TRACKER);
                videoObject = result;
                long created = videoObject.optLong("date");
                PrettyTime p = new PrettyTime();
                // The server's "date" is in seconds, and Date needs milliseconds. For example,
                // 1500 becomes 1 500 000 ms before PrettyTime formats it relative to now.
                textViewTime.setText(p.format(new Date(created*1000l)));
                textViewFollower.setText(getString(R.string.label_user_follower, videoObject.optInt("sum_follower")));
                creator.setText(videoObject.optString("fullname"));
                Picasso.with(VideoDetailActivity.this).load(videoObject.optString("avatar"))
                        .transform(new CropCircleTransformation())
                        .placeholder(R.drawable.ava_1_small)
                        .into(userAvatar);
                // Follow and relomob buttons appear only for someone else's video, and relomob
                // only when its type is "vod".
                if (!videoObject.optString("user_id").equalsIgnoreCase(SelnoroManager.getInstance().getUser().optString("user_id"))) {
                    buttonFollow.setVisibility(View.VISIBLE);
                    if(videoObject.optString("type").equalsIgnoreCase("vod"))
                        relomobBtn.setVisibility(View.VISIBLE);
                }
                // The playable file URI comes from the nested "content" object. getRendererBuilder
                // uses it together with contentId.
                contentUri = Uri.parse(videoObject.optJSONObject("content").optString("file"));
                contentId = videoObject.optString("video_id");
                Log.e("VideoDetail", videoObject.toString());
                // A value of 1 means this video was already relomobed, so the button is shown as
                // done and disabled.
                if(videoObject.optInt("has_relomobed") == 1) {
                    relomobBtn.setBackgroundResource(R.drawable.share_button_red);
                    relomobBtn.setEnabled(false);
                }
                // Only a "live" type takes this branch; every other type, not just "vod", falls to
                // the DASH branch below.
                if (result.optString("type").equalsIgnoreCase("live")) {
                    textViewViewer.setText(videoObject.optString("count_current_viewer"));
                    // HLS renderer
                    contentType = 3;
                    liveIcon.setVisibility(View.VISIBLE);
                    // The chat room carries live comments. initSmack first fetches the XMPP
                    // account, then connects on a background task.
                    initChatForLiveVideo();
                    // Start get counter
                    startVideoCount();
                    countStarted = true;
                    // send video watching event
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Watching")
                            .setAction("Live")
                            .setLabel(videoObject.optString("title"))
                            .setValue(1)
                            .build());
                    // set location if exist
                    if (!videoObject.optString("address").equalsIgnoreCase("")) {
                        textViewLocation.setText(videoObject.optString("address"));
                        textViewLocation.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Non-live videos show the stored viewer total and load their comment history
                    // once through initOfflineComments.
                    textViewViewer.setText(videoObject.optString("count_viewer"));
                    // DASH VOD renderer
                    contentType = 0;
                    liveIcon.setVisibility(View.INVISIBLE);
                    initOfflineComments();
                    // send video watching event
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Watching")
                            .setAction("VOD")
                            .setLabel(videoObject.optString("title"))
                            .setValue(1)
                            .build());
                    // set location if exist
                    if (!videoObject.optString("location_name").equalsIgnoreCase("")) {
                        Log.i("Location", videoObject.optString("location_name"));
                        textViewLocation.setText(videoObject.optString("location_name"));
                        textViewLocation.setVisibility(View.VISIBLE);
                    } else {
                        textViewLocation.setText(videoObject.optString("address"));
                        textViewLocation.setVisibility(View.VISIBLE);
                    }
                }
                // contentUri, contentId and contentType must already be set here, because
                // initPlayer builds its renderer from them.
                initPlayer();
                checkIsFollowed();
                checkIsLoved();
                // send pending analytics hits
                GoogleAnalytics.getInstance(getBaseContext())
                        .dispatchLocalHits();
                // Marks the player as built, so later resumes register the audio receiver and
                // audio changes can rebuild the player.
                playerReady = true;

            }

            // A failed fetch only logs. The screen keeps the intent's title and thumbnail, and no
            // player is built.
            @Override
            public void onError(String message) {
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Shows what the passed JSON already holds: the title with clickable hashtags, the viewer
     * count and the thumbnail. It then starts getVideoDetail for the rest.
     */
    public void initVideoData(JSONObject ivideoObject ){
        String titleText = ivideoObject.optString("title");
        // The spans are computed on the same title text that the SpannableString wraps, so their
        // offsets line up.
        ArrayList<int[]> hashtagSpans = getSpans(titleText, '#');
        SpannableString titleContent = new SpannableString(ivideoObject.optString("title"));
        for (int i = 0 ; i < hashtagSpans.size(); i++) {
            int [ ] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            titleContent.setSpan(new Hashtag(SelnoroApp.getAppContext()), hashTagStart, hashTagEnd, 0);
        }
        videoTitle.setMovementMethod(LinkMovementMethod.getInstance());
        videoTitle.setText(titleContent);
        // This stored count is shown only until getVideoDetail overwrites it with the live or
        // total figure.
        textViewViewer.setText(ivideoObject.optString("count_viewer"));
        // get thumbnail
        try {
            Picasso.with(this).load(ivideoObject.optString("thumbnail"))
                    .placeholder(R.drawable.video_big)
                    .into(videoThumbnail);
        }catch (Exception e){

        }
        // Taken from the passed JSON before the fetch, so reSelnoro has an id even though
        // videoObject is replaced later.
        videoIDNew = ivideoObject.optString("video_id");
        getVideoDetail(ivideoObject.optString("video_id"));
    }

    /**
     * Returns [start, end) offsets of every prefix-plus-word-characters run. For "Fun at #beach
     * now" with '#', the result is one span [7, 13]. A title with no tag gives an empty list.
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();
        // The prefix is put into the regex unescaped, so it must be a character with no regex
        // meaning, as '#' is.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);
        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }
        return spans;
    }


    /**
     * Looks up every view, wires listeners and sets the starting visibility. Only the progress
     * spinner and close button are visible until the first ready state.
     */
    private void initViews() {
        liveIcon = (ImageView) findViewById(R.id.live_icon);
        noContent = (LinearLayout) findViewById(R.id.no_content);
        infoDetail = (LinearLayout) findViewById(R.id.infoContainer);
        videoTitle = (TextView) findViewById(R.id.textViewVideoTitle);
        creator = (TextView) findViewById(R.id.textViewCreatorName);
        userAvatar = (ImageView) findViewById(R.id.imageViewUserAvatar);
        buttonFollow = (Button) findViewById(R.id.buttonFollow);
        videoProgress = (ProgressBar) findViewById(R.id.progressbar_video);
        btnPlayPause = (ImageButton) findViewById(R.id.potrait_pause);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        btnLove = (ImageButton) findViewById(R.id.btn_love);
        btnReport = (ImageButton) findViewById(R.id.btn_report);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnFullScreen = (ImageButton) findViewById(R.id.btn_resize);
        videoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        editTextComment = (EditText) findViewById(R.id.edt_comment_text);
        listViewComments = (ListView) findViewById(R.id.lv_comments);
        // The adapter shares commentList, so adapter.add calls from every comment path end up in
        // that one list.
        adapter = new AdapterComments(this, 0, commentList);
        textViewViewer = (TextView) findViewById(R.id.textViewViewer);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewFollower = (TextView) findViewById(R.id.textViewUserFollower);
        listViewComments.setAdapter(adapter);
        video_detail_container = (RelativeLayout) findViewById(R.id.video_detail_container);
        relomobBtn = (Button) findViewById(R.id.butonRelomob);
        textViewLocation = (TextView) findViewById(R.id.textViewDetailVideoLocation);
        buttonFollow.setVisibility(View.GONE);
        relomobBtn.setVisibility(View.GONE);
        shutterView = findViewById(R.id.shutter);
        debugRootView = findViewById(R.id.controls_root);
        playerStateTextView = (TextView) findViewById(R.id.player_state_view);
        surfaceView = (VideoSurfaceView) findViewById(R.id.videoSurface);
        // Registers this activity for surface create and destroy events, which attach the player
        // to the surface and detach it.
        surfaceView.getHolder().addCallback(this);
        surfaceHolder = surfaceView.getHolder();
        videoSurfaceContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);

        View root = findViewById(R.id.rootSelnoro);
        mediaController = new VideoControllerView(this);
        mediaController.setAnchorView((ViewGroup) root);

        debugTextView = (TextView) findViewById(R.id.debug_text_view);
        mediaController.setAnchorView(videoSurfaceContainer);
        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        DemoUtil.setDefaultCookieManager();

        // Opens the creator's profile with only the user_id copied from videoObject.
        creator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject momentCreator = new JSONObject();
                try {
                    momentCreator.put("user_id", videoObject.optString("user_id"));
                    ViewProfileActivity.ViewUserProfile(VideoDetailActivity.this, momentCreator);
                } catch (JSONException e) {
                    SelnoroManager.getInstance().showDialog(VideoDetailActivity.this, e.getMessage(), null);
                }

            }

        });
        // Tapping a commenter opens their profile with the comment row's JSON.
        adapter.setListener(new AdapterComments.CommentListener() {
            @Override
            public void onUserClick(JSONObject user) {
                ViewProfileActivity.ViewUserProfile(VideoDetailActivity.this, user);
            }
        });

        btnLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = SelnoroManager.getInstance().getUser().optString("token");
                // The icon changes before the request returns and is reverted on error. loved
                // changes only when the server answers.
                if (loved) {
                    btnLove.setImageResource(R.drawable.love_icon);
                    Selnoro.unloveVideo(token, videoObject, new SelnoroResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            loved = false;
                        }

                        @Override
                        public void onError(String message) {
                            btnLove.setImageResource(R.drawable.love_red_button);
                            loved = true;
                        }
                    });
                } else {
                    btnLove.setImageResource(R.drawable.love_red_button);
                    Selnoro.loveVideo(token, videoObject, new SelnoroResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            loved = true;
                        }

                        @Override
                        public void onError(String message) {
                            btnLove.setImageResource(R.drawable.love_icon);
                            loved = false;
                        }
                    });
                }
            }
        });


        // Play and pause go through the player control, and the icon is set to match. A tap does
        // nothing unless the player is ready or has ended.
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playWhenReady = player.getPlayWhenReady();
                int playbackState = player.getPlaybackState();
                // After playback ends with play still requested, the position goes back to 0. The
                // player then reaches READY again and a second tap plays from the start.
                if (playbackState == ExoPlayer.STATE_ENDED && playWhenReady) {
                    player.getPlayerControl().seekTo(0);
                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    if (playWhenReady) {
                        player.getPlayerControl().pause();
                        btnPlayPause.setImageResource(R.drawable.ic_potrait_play);
                    } else {
                        player.getPlayerControl().start();
                        // Playing again ends the hold that a share put on the player.
                        clickShare = false;
                        btnPlayPause.setImageResource(R.drawable.ic_potrait_pause);
                        handlerHideButtonControl.sendEmptyMessageDelayed(0, 500);

                    }
                }
            }
        });

        // Touches are consumed only once the player has been ready, and only a press in portrait
        // toggles the overlay.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = false;
                if (isReady) {
                    if (isPortrait && event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!isReady) return false;
                        togglePortraitVideoController();
                    }
                    status = true;
                }
                return status;
            }
        });


        // set visibilty
        videoProgress.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnPlayPause.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnLove.setVisibility(View.GONE);
        btnReport.setVisibility(View.GONE);
        btnFullScreen.setVisibility(View.GONE);

        // Created in initViews, so it exists before onStateChanged or the play button can post the
        // delayed hide messages.
        handlerHideButtonControl = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                hidePortraitController();
            }
        };

        // The root view is shorter than its window by more than 100 px when the soft keyboard is
        // up. The overlay is hidden then so it doesn't cover the comment field.
        final View activityRootView = findViewById(R.id.rootSelnoro);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // 99% of the time the height diff will be due to a keyboard.
                    Log.i("Observe", "Keyboard show " + activityRootView.getScrollY());
                    hidePortraitController();
                }
            }
        });

    }



    /**
     * Pauses playback and opens the system share chooser with a text containing the creator's
     * name, the title and a link built from contentId.
     */
    public void shareActionClick(View v) {
        if(!videoObject.optString("type").equalsIgnoreCase("live"))
            clickShare = true;
        // For non-live videos clickShare is set first, so the paused player survives onPause while
        // the chooser is open. A live video's player is released instead.
        player.getPlayerControl().pause();
         //create intent for share
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.text_share_natif,
                SelnoroManager.getInstance().getUser().optString("fullname"),
                videoObject.optString("title"),
                "http://videos.example/index.php/video/index/" + contentId);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Selnoro, share live moment");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public void closeActionClick(View v) {
        finish();
    }

    /**
     * Like the love button, this changes the look before the request and reverts it on error.
     * followed changes only on success.
     */
    public void doFollow(final View view) {
        String token = SelnoroManager.getInstance().getUser().optString("token");
        if (followed) {
            view.setBackgroundResource(R.drawable.btn_follow);
            Selnoro.unFollowUser(token, videoObject.optString("user_id"), new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    followed = false;
                }

                @Override
                public void onError(String message) {
                    view.setBackgroundResource(R.drawable.btn_following);
                }
            });
        } else {
            view.setBackgroundResource(R.drawable.btn_following);
            Selnoro.followUser(token, videoObject.optString("user_id"), new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    followed = true;
                }

                @Override
                public void onError(String message) {
                    view.setBackgroundResource(R.drawable.btn_follow);
                }
            });
        }
    }

    /**
     * Sets followed and the follow button's look from the server. getString throws if user_id is
     * missing, and the catch then skips the request.
     */
    public void checkIsFollowed() {
        try {
            String token = SelnoroManager.getInstance().getUser().optString("token");
            Selnoro.isFollowing(token, videoObject.getString("user_id"), new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result.optBoolean("following")) {
                        followed = true;
                        buttonFollow.setBackgroundResource(R.drawable.btn_following);
                    } else {
                        followed = false;
                        buttonFollow.setBackgroundResource(R.drawable.btn_follow);
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sets loved and the love icon from the server's "love" flag.
     */
    public void checkIsLoved() {

        String token = SelnoroManager.getInstance().getUser().optString("token");
        Selnoro.isLoved(token, videoObject, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optBoolean("love")) {
                    loved = true;
                    btnLove.setImageResource(R.drawable.love_red_button);
                } else {
                    loved = false;
                    btnLove.setImageResource(R.drawable.love_icon);
                }
            }

            @Override
            public void onError(String message) {
                // On error the flag falls back to false, but the icon is left as it was.
                loved = false;
            }
        });
    }


    //
    //Live video and offline video chat section
    //
    private void initChatForLiveVideo() {
        // Smack is initialised with this context before any connection is built.
        SmackAndroid.init(this);
        initSmack();
    }

    /**
     * Adds the typed comment to the list at once, then posts it to the API. Live comments are also
     * sent to the chat room, so other viewers get them in real time.
     */
    public void addComment(View v) {
        String iComment = editTextComment.getText().toString();
        Log.i("user", SelnoroManager.getInstance().getUser().optString("user_id"));
        String token = SelnoroManager.getInstance().getUser().optString("token");
        // Empty text does nothing. Whitespace-only text is not empty and is posted.
        if (!iComment.equalsIgnoreCase("")) {
            try {
                // The local row uses the same keys as the rows from getComments and from chat
                // messages, so the adapter can render all three alike.
                if (videoObject.optString("type").equalsIgnoreCase("vod")) {
                    JSONObject comment = new JSONObject();
                    comment.put("video_id", videoObject.optString("video_id"));
                    comment.put("comment", iComment);
                    comment.put("user_id", SelnoroManager.getInstance().getUser().optString("user_id"));
                    comment.put("nickname", SelnoroManager.getInstance().getUser().optString("fullname"));
                    comment.put("avatar", SelnoroManager.getInstance().getUser().optString("avatar"));
                    // Stored in milliseconds, matching the seconds-to-milliseconds conversion done
                    // on fetched comments.
                    comment.put("created", System.currentTimeMillis());
                    adapter.add(comment);
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                    if (noContent.getVisibility() == View.VISIBLE)
                        noContent.setVisibility(View.GONE);
                } else {
                    // multiUserChat is set by smackConnect after it joins the room. The send
                    // happens before the local row is added, so a failed send leaves the list
                    // unchanged.
                    Message commentMessage = multiUserChat.createMessage();
                    commentMessage.setBody(iComment);
                    Log.i("user", SelnoroManager.getInstance().getUser().optString("user_id"));
                    // The sender's fields travel as message subjects keyed by name. smackConnect's
                    // message listener reads them back with getSubject under the same keys.
                    commentMessage.addSubject("user_id", SelnoroManager.getInstance().getUser().optString("user_id"));
                    commentMessage.addSubject("nickname", SelnoroManager.getInstance().getUser().optString("fullname"));
                    commentMessage.addSubject("avatar", SelnoroManager.getInstance().getUser().optString("avatar"));
                    commentMessage.addSubject("created", String.valueOf(System.currentTimeMillis()));
                    multiUserChat.sendMessage(commentMessage);
                    // add to comment list
                    JSONObject comment = new JSONObject();
                    comment.put("video_id", videoObject.optString("video_id"));
                    comment.put("comment", iComment);
                    comment.put("user_id", SelnoroManager.getInstance().getUser().optString("user_id"));
                    comment.put("nickname", SelnoroManager.getInstance().getUser().optString("fullname"));
                    comment.put("avatar", SelnoroManager.getInstance().getUser().optString("avatar"));
                    comment.put("created", System.currentTimeMillis());
                    adapter.add(comment);
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                    if (noContent.getVisibility() == View.VISIBLE)
                        noContent.setVisibility(View.GONE);
                }
                // Both branches also save the comment through the API, so live comments are stored
                // as well as broadcast.
                Selnoro.addComments(token, videoObject.optString("video_id"), iComment, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.i("Comment", "comment posted " + result.toString());
                    }
                    @Override
                    public void onError(String message) {
                        Log.i("Comment", "comment failed " + message);
                    }
                });
                editTextComment.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
            }catch(Exception ex){
                // Any exception skips the API call, the field clearing and the keyboard hiding. A
                // row already added stays in the list.
                ex.printStackTrace();
            }
        }
    }

    /**
     * The selection is posted to the list so it runs after the adapter change has been laid out,
     * which leaves the newest comment in view.
     */
    private void scrollMyListViewToBottom() {
        listViewComments.post(new Runnable() {
            @Override
            public void run() {
                // Callers add a row first, so the count is at least 1 and the index is never
                // negative.
                listViewComments.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Connects, logs in and joins the video's chat room off the main thread. Incoming messages are
     * passed to the main thread through handler. Like any AsyncTask instance, it can execute only
     * once.
     */
    private  AsyncTask<Void, Void, Void> smackConnect = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // The room name is the video id followed by the "@host_group" suffix from
                // initSmack; for example, id "v1" with group "rooms" gives "v1@rooms".
                String chatChannel = videoObject.optString("video_id") +  XMPPHostGroup;
                connectionConfiguration = new ConnectionConfiguration(XMPPHost, XMPPPort);
                // A required security mode means the connection must be encrypted, or connect
                // fails with one of the exceptions caught below.
                connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                connection = new XMPPTCPConnection(connectionConfiguration);
                connection.connect();
                connection.login( XMPPUsername, XMPPPassword);
                connection.addPacketListener(new PacketListener() {
                    @Override
                    public void processPacket(Packet packet) throws SmackException.NotConnectedException {

                    }
                }, new PacketFilter() {
                    @Override
                    public boolean accept(Packet packet) {
                        return true;
                    }
                });

                // Joining uses the account's user name as the room nickname.
                multiUserChat = new MultiUserChat(connection, chatChannel);
                multiUserChat.join(XMPPUsername );

                multiUserChat.addMessageListener(new PacketListener() {
                    @Override
                    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                        if(packet instanceof Message){
                            Log.i("Smack", "massage receive");
                            try{
                                Message m  = (Message)packet;
                                String userId = SelnoroManager.getInstance().getUser().optString("user_id");
                                // Messages carrying the current user's id are dropped, because
                                // addComment already added that comment locally.
                                if(userId.equalsIgnoreCase(m.getSubject("user_id"))) return;
                                JSONObject comment = new JSONObject();
                                comment.put("video_id", videoObject.optString("video_id"));
                                comment.put("comment", m.getBody());
                                comment.put("user_id", m.getSubject("user_id"));
                                comment.put("nickname", m.getSubject("nickname"));
                                comment.put("avatar", m.getSubject("avatar"));
                                // try parse
                                try {
                                    // A missing or non-numeric "created" subject throws
                                    // NumberFormatException, and the receive time is used instead.
                                    comment.put("created", Long.parseLong(m.getSubject("created")));
                                }catch (NumberFormatException ex){
                                    comment.put("created", System.currentTimeMillis());
                                }
                                // send message to handler
                                android.os.Message handlerMessage = new android.os.Message();
                                // The comment crosses threads as a JSON string in a Bundle. The
                                // handler on the main thread rebuilds it and adds it to the list.
                                Bundle bundle = new Bundle();
                                bundle.putString("message", comment.toString());
                                handlerMessage.setData(bundle);
                                handler.sendMessage(handlerMessage);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                multiUserChat.addParticipantListener(new PacketListener() {
                    @Override
                    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                        // Participant changes are only logged with the current occupant count; the
                        // displayed viewer count comes from the poller.
                        int userCount = multiUserChat.getOccupantsCount();
                        Log.i("Chat", "user count" + userCount);
                    }
                });

            } catch (SmackException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            // Connection failures are printed and the task ends. multiUserChat then stays unset,
            // so live comments cannot be sent.
            return null;
        }
    };


    /**
     * The joined chat room, set on smackConnect's background thread and read by addComment on the
     * main thread.
     */
    MultiUserChat multiUserChat;
    /**
     * Fetches the XMPP account for this user, stores it in the XMPP fields and only then starts
     * smackConnect. It also creates the handler that adds incoming chat comments to the list.
     */
    public void initSmack() {
        String token = SelnoroManager.getInstance().getUser(this).optString("token");
        Selnoro.getXMPPHost(token, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                XMPPUsername = result.optString("username");
                XMPPPassword = result.optString("password");
                XMPPHost = result.optString("host");
                // The "@" is added here so smackConnect can append the suffix directly to the
                // video id.
                XMPPHostGroup ="@"+result.optString("host_group");
                XMPPPort = result.optInt("port");
                // This is the only execute call for the task. A second successful reply would
                // throw, because an AsyncTask instance cannot run twice.
                smackConnect.execute();
            }

            @Override
            public void onError(String message) {
                Log.e("VideoDetailActivity Get XMPP Data", message);
            }
        });
        // The Handler binds to the thread that runs initSmack, where the adapter and views can be
        // touched. smackConnect's listener posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                try {
                    JSONObject comment = new JSONObject(bundle.getString("message"));
                    adapter.add(comment);
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                    if (noContent.getVisibility() == View.VISIBLE)
                        noContent.setVisibility(View.GONE);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the full history by asking for comments from timestamp 0.
     */
    public void initOfflineComments(){
        getComments(0);
    }

    public void getComments(long timestamp)
    {
        Log.i("Api", "get comments");
        String token = SelnoroManager.getInstance().getUser().optString("token");
        // The timestamp is cast to int for the API; the only caller passes 0.
        Selnoro.getComments(token, videoObject.optString("video_id"), (int) timestamp, PostTime.NEW, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jComments = result.optJSONArray("data");
                int total = jComments.length();
                Log.i("API", "total comment " + total);
                if (total != 0) {
                    for (int i = 0; i < total; i++) {
                        JSONObject comment = jComments.optJSONObject(i);
                        long created = comment.optLong("created");
                        try {
                            // The server sends "created" in seconds and rows are kept in
                            // milliseconds. For example, 1500 becomes 1 500 000.
                            comment.put("created", created * 1000l);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.add(comment);
                        adapter.notifyDataSetChanged();
                    }
                    // The list scrolls and the empty placeholder hides only when at least one
                    // comment arrived; an empty reply leaves the placeholder.
                    scrollMyListViewToBottom();
                    if (noContent.getVisibility() == View.VISIBLE)
                        noContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Reattaches a still-existing player to the new surface. Playback may start only when no share
     * is holding the player.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("lifeCycle", "surface created");
        if (player != null) {
            if(!clickShare) {
                Log.i("lifeCycle", "set surface");
                // surfaceHolder is the same holder saved in initViews, so its surface is the one
                // just created.
                player.setSurface(surfaceHolder.getSurface());
                maybeStartPlayback();
            }else{
                player.setSurface(surfaceHolder.getSurface());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int surfaceWidth,
                               int surfaceHeight) {
        Log.i("lifeCycle", "surface change");

    }

    /**
     * Detaches the player before the surface goes away. blockingClearSurface waits until the
     * player has let go of the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("lifeCycle", "surface destroy");
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity finishes tearing down, and so are the
        // viewer-count poller and the chat connection.
        releasePlayer();
        if (service != null) {
            service.shutdownNow();
        }
        if (connection != null) {
            // Disconnecting does network I/O, which the platform does not allow on the main
            // thread, so it runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.disconnect();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        super.onDestroy();
    }

    private int getHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = screenWidth / 16 * 9;
        return screenHeight;
    }

    private void prepareVideoAspectRatio(int videoWidth , int videoHeight, int screenHeight ){
        int newWidth = AspectRatio.findWidth(videoWidth, videoHeight, screenHeight);
        surfaceView.getHolder().setFixedSize(newWidth, screenHeight) ;
    }


    /**
     * The receiver is registered only once the player has been built, so its callback can rebuild
     * a ready player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Lifecycle", "resume Called");
        if(playerReady)
            audioCapabilitiesReceiver.register();
    }

    /**
     * Without background audio, the player is released and its position saved, unless a share is
     * holding it. After that, only an audio-capability change or the retry button builds a new
     * one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Lifecycle", "OnPause Called");
        if(!enableBackgroundAudio ) {
            if (!clickShare) {
                releasePlayer();
                Log.i("Lifecycle", "release player Called");
            }
        }else{
            Log.i("Lifecycle", "blockingClearSurface Called");
            player.blockingClearSurface();
        }
        try {
            // Unregistering is wrapped because onResume may not have registered the receiver,
            // which happens when playerReady was still false.
            audioCapabilitiesReceiver.unregister();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The result is only logged; no request code is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Activity", "request code" + requestCode);
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
        // Retry asks for autostart again and re-runs initPlayer. The existing player is prepared
        // again because onError set playerNeedsPrepare.
        if (view == retryButton) {
            autoPlay = true;
            initPlayer();
        }
    }

    // Internal methods

    private void initPlayer() {
        // Creates the player once, then prepares it if needed, attaches the surface and tries to
        // start. It is safe to call again with a live player, because only the prepare and start
        // steps repeat.
        Log.e("VideoDetailActivity", "initPlayer");
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            // Starts from the position saved by the last releasePlayer, which is 0 on first
            // creation.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            player.setMetadataListener(this);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        // Prepare runs once per creation or error; the retry button is hidden again right after.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
            updateButtonVisibilities();
        }
        // Binding happens here as well as in surfaceCreated, because the surface may already exist
        // when the player is built.
        player.setSurface(surfaceView.getHolder().getSurface());
        maybeStartPlayback();
    }

    /**
     * Playback starts only while autoPlay is set and the player can render: a valid surface, or
     * track index -1 at slot 0.
     */
    private void maybeStartPlayback() {
        Log.i("lifeCycle", "start playback");
        // start when the surface is valid or no video track is selected
        if (autoPlay
                && (player.getSurface().isValid()
                || player.getSelectedTrackIndex(0) == -1)) {
            player.setPlayWhenReady(true);
            // Clearing the flag stops later surface re-creation from restarting a paused video.
            autoPlay = false;
            videoThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the position, releases the player and ends the logger session. With no player it does
     * nothing, so onPause, onDestroy and rebuilds can all call it.
     */
    private void releasePlayer() {
        Log.i("lifeCycle", "now release player");
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The end of playback brings back the controls and the overlay with a play icon, so the
        // user can replay.
        if (playbackState == ExoPlayer.STATE_ENDED)
            showControls();
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                videoProgress.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                btnPlayPause.setImageResource(R.drawable.ic_potrait_play);
                showController();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                videoProgress.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
                // hide waiting

                videoProgress.setVisibility(View.GONE);
                text += "ready";
                // Only the first ready state shows the overlay, hides the play button and
                // schedules the auto-hide 3000 ms later; later ready states only update the icon.
                if(!isReady) {
                    isReady = true;
                    showController();
                    btnPlayPause.setVisibility(View.GONE);
                    // hide controller
                    handlerHideButtonControl.sendEmptyMessageDelayed(0, 3000);
                }
                break;
            default:
                text += "unknown";
                break;
        }

        // The icon shows the action a tap would take: play while paused, pause while playing.
        if(playbackState == ExoPlayer.STATE_READY && !playWhenReady)
            btnPlayPause.setImageResource(R.drawable.ic_potrait_play);
        else if(playbackState == ExoPlayer.STATE_READY && playWhenReady )
            btnPlayPause.setImageResource(R.drawable.ic_potrait_pause);
        playerStateTextView.setText(text);
        updateButtonVisibilities();
    }

    /**
     * Shows a generic error dialog and a specific toast for DRM failures. It then marks the player
     * for re-preparation, so the retry button appears.
     */
    @Override
    public void onError(Exception e) {
        SelnoroManager.getInstance().showDialog(this, "Opps, there is something wrong \n Please try again", null);
        Log.e("Player", String.valueOf(e.getMessage()));
        videoProgress.setVisibility(View.GONE);
        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
            // Reason 0 maps to not supported, 1 to unsupported scheme, and anything else to
            // unknown.
            int stringId = unsupportedDrmException.reason == 0
                    ? R.string.drm_error_not_supported
                    : unsupportedDrmException.reason == 1
                    ? R.string.drm_error_unsupported_scheme
                    : R.string.drm_error_unknown;
            Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
        }
        // The existing player is kept; the next initPlayer call from retry prepares it again.
        playerNeedsPrepare = true;
        updateButtonVisibilities();
        showControls();
    }

    /**
     * Hides the shutter once the first frame size is known and sets the surface's aspect ratio.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
        shutterView.setVisibility(View.GONE);
       // The width is scaled by the pixel aspect ratio before dividing. For example, 1280x720 at
       // 1.0 gives about 1.78; a height of 0 uses 1 to avoid dividing by zero.
       surfaceView.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
    }

    // User controls

    private void updateButtonVisibilities() {
        // The retry button is visible exactly while a prepare is pending.
        retryButton.setVisibility(playerNeedsPrepare ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the media controller with timeout 0 and the debug root view.
     */
    private void showControls() {
        mediaController.show(0);
        debugRootView.setVisibility(View.VISIBLE);
    }

    // DemoPlayer.Id3MetadataListener implementation

    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        for (int i = 0; i < metadata.size(); i++) {
            if (metadata.containsKey("TXXX")) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) metadata.get("TXXX");
                Log.i(TAG, String.format("ID3 TimedMetadata: description=%s, value=%s",
                        txxxMetadata.description, txxxMetadata.value));
            }
        }
    }

    /**
     * Switches the overlay by the last recorded state in isControllingShowing.
     */
    private void togglePortraitVideoController() {
        if (isControllingShowing) {
            hidePortraitController();
        }else{
           showController();
        }
    }

    /**
     * Hides every overlay button, the info panel and the media controller, and records the hidden
     * state.
     */
    private void hidePortraitController() {
        try {
            btnPlayPause.setVisibility(View.GONE);
            infoDetail.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnLove.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            btnFullScreen.setVisibility(View.GONE);
            isControllingShowing = false;
            mediaController.hide();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the overlay. The info panel shows only in portrait, and the live or non-live type then
     * decides which controls stay.
     */
    private void showController() {
        try {
            btnPlayPause.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btnLove.setVisibility(View.VISIBLE);
            btnReport.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            btnFullScreen.setVisibility(View.VISIBLE);
            if(!isLandscape)
                infoDetail.setVisibility(View.VISIBLE);
            isControllingShowing = true;
            // Non-live videos get the seekable media controller without the full-screen button;
            // live videos keep the full-screen button but lose play/pause.
            if(!videoObject.optString("type").equalsIgnoreCase("live")) {
                mediaController.show(0);
                btnFullScreen.setVisibility(View.GONE);
            }else
                btnPlayPause.setVisibility(View.GONE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Stores the new capabilities for the DASH builder and asks for autostart. The player is
        // rebuilt so it picks them up, unless no player was built yet or a share holds it.
        this.audioCapabilities = audioCapabilities;
        autoPlay = true;
        // Release then init creates a fresh player that seeks to the saved position.
        if(playerReady && !clickShare) {
            Log.i("lifeCycle", "init player");
            releasePlayer();
            initPlayer();
        }
        Log.e(TAG, "onAudioCapabilitiesChanged");
    }

    // Private methods

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        // Maps contentType to a renderer builder for the current contentUri and contentId: 1
        // smooth streaming, 0 DASH with the stored audio capabilities, 3 HLS, anything else the
        // default builder.
        String userAgent = DemoUtil.getUserAgent(this);
        DemoPlayer.RendererBuilder builder;
        switch (contentType) {
            case 1:
                builder = new SmoothStreamingRendererBuilder(userAgent, contentUri.toString(), contentId,
                        new SmoothStreamingTestMediaDrmCallback(), debugTextView);
                break;
            case 0:
                builder = new DashVodRendererBuilder(userAgent, contentUri.toString(), contentId,
                        new WidevineTestMediaDrmCallback(contentId), debugTextView, audioCapabilities);
                break;
            case 3:
                builder = new HLSRendererBuilder(userAgent, contentUri.toString(), contentId );
                break;
            default:
                builder = new DefaultRendererBuilder(this, contentUri, debugTextView);
                break;
        }
        return builder;
    }

    public void showReport(View v) {
        showReportDialog();
    }

    /**
     * Opens a radio-button dialog. The checked button's label becomes the report text sent for
     * this video.
     */
    private void showReportDialog() {
        selectedTag = "Pornography";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);
        final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rd_group);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_report_);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is looked up inside the dialog, and the button's label text is
                // what the server receives.
                int id = group.getCheckedRadioButtonId();
                RadioButton selected = (RadioButton) dialog.findViewById(id);
                selectedTag = selected.getText().toString();
                String reportMessage = selectedTag;
                dialog.dismiss();
                String token = SelnoroManager.getInstance().getUser(VideoDetailActivity.this).optString("token");
                Selnoro.sendReport(token, videoObject.optString("video_id"), reportMessage, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Toast.makeText(VideoDetailActivity.this, "Report sent", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Applies the layout for the new orientation. Landscape fills the screen and hides the info
     * and detail panels; portrait restores them under a 16:9 video box.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isLandscape = true;
            infoDetail.setVisibility(View.GONE);
            video_detail_container.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            videoSurfaceContainer.setLayoutParams(lp);
            // go fullscreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        }
        else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // The video box height keeps 16:9 from the portrait width. For example, width 1080
            // gives 1080*9/16 = 607 after integer division.
            int newHeight = (width*9/16);
            Log.i("Screen size", "height" + newHeight);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    newHeight, 0.0f);
            videoSurfaceContainer.setLayoutParams(lps);
            videoSurfaceContainer.setBackgroundResource(R.drawable.bg_surface_video);


            isLandscape = false;
            infoDetail.setVisibility(View.VISIBLE);
            video_detail_container.setVisibility(View.VISIBLE);
        }
    }

    public void startVideoCount(){
        // onDestroy shuts the poller down.
        service = Executors.newSingleThreadScheduledExecutor();
        // Ticks every 10 seconds after each run ends, starting at once; each tick that passes the
        // flag hands the request to the main thread.
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The first tick runs at once on the executor thread and may see countStarted still
                // false. In that case the first poll comes 10 seconds later.
                if (countStarted) {
                    Log.i("Counter", "Executed!");
                    CallWebService();
                }
            }
        }, 0, 10, TimeUnit.SECONDS);

    }

    /**
     * The request runs on the main thread because its callback writes the viewer count into a
     * view.
     */
    private void CallWebService() {
        runOnUiThread(fetchData);
    }

    /**
     * Fetches the current viewer count for this video and shows it; errors and exceptions are only
     * logged.
     */
    private Runnable fetchData = new Runnable() {
        @Override
        public void run() {
            String token = SelnoroManager.getInstance().getUser().optString("token");
            try {
                Selnoro.getVideoWatcherCount(token, videoObject.optString("video_id"), new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        textViewViewer.setText(result.optString("count"));
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Error get counter", message);
                    }
                });
            }catch (Exception ex){
                Log.i("error", "exception get counter");
            }
        }
    };
     // Relomob video

    public void reSelnoro(final View view){
        // Shows the button as done and a progress dialog before the request. Success disables the
        // button; both outcomes close the progress dialog.
        view.setBackgroundResource(R.drawable.share_button_red);
        showDialog();
        String token = SelnoroManager.getInstance().getUser().optString("token");
        Selnoro.reSelnoro(videoIDNew, token, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {

                SelnoroManager.getInstance().showDialog(VideoDetailActivity.this, "This moment has been Relomob", null);
                view.setEnabled(false);
                dismissDialog();
            }

            @Override
            public void onError(String message) {
                // The error text "Conflict" means this user has already relomobed the video; any
                // other error gets a retry message.
                if(message.equalsIgnoreCase("Conflict"))
                SelnoroManager.getInstance().showDialog(VideoDetailActivity.this, "This moment has been Relomob by You", null);
                else
                    SelnoroManager.getInstance().showDialog(VideoDetailActivity.this, "Something wrong happened, please try again", null);
                view.setBackgroundResource(R.drawable.share_button_red);
                dismissDialog();

            }
        });
    }

    /**
     * Each call creates a new progress dialog that a touch outside cannot cancel; dismissDialog
     * closes it.
     */
    public void showDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Relomob loading...");
        progressDialog.show();
    }
    /**
     * Checks for null and visibility first, so calling it with no dialog shown does nothing.
     */
    public void dismissDialog(){
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
