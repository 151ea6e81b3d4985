/*
 * Runs a landscape live-broadcast screen that streams the camera and microphone over RTMP through
 * an FFmpeg recorder, with a group chat, viewer and love counters, and optional sharing to
 * Facebook and Twitter alongside. A stream starts with a 320,512-byte FTP upload used as a
 * bandwidth probe. Then the backend is asked for a stream target, and then the recorder is
 * started. A live_ready push, or a 10 s fallback, starts the timer, the counters and a repeating
 * internet check. Recorder start, per-frame encoding and stop are all posted to one HandlerThread
 * so they run in order, while a separate audio thread writes into the same recorder until
 * stopRecording joins it. Camera state (mCamera, mCameraId, cameraFront) is shared by the
 * lifecycle, surface, switch and Facebook-share paths, and the surface callback is removed on
 * release and re-added before the camera is reopened.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hintdesk.core.util.StringUtil;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_core.IplImage;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.adapter.AdapterBroadcastComments;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.twitter.connect.ConstantValues;
import tv.selnoro.android.twitter.connect.TwitterUtil;
import tv.selnoro.android.utils.CameraUtils;
import tv.selnoro.android.utils.Connectivity;
import tv.selnoro.android.utils.ImaginaryTimer;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

import static org.bytedeco.javacpp.avcodec.AV_CODEC_ID_H264;
import static org.bytedeco.javacpp.opencv_core.IPL_DEPTH_8U;

/**
 * Implements the surface callbacks to attach the preview, the preview callback to feed frames to
 * the encoder, and the geolocation listener so fixes requested from the application come back
 * through onLocationUpdated.
 */
public class BroadcastLive extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, SelnoroApp.GeolocationListener {

    private static final String LOG_TAG = "BroadcastLive";
    /**
     * Buffer for one preview frame at 2 bytes per pixel. Being static it outlives the activity, so
     * startStreaming only creates it when null, and streamingVideo replaces it when a larger frame
     * overflows it.
     */
    private static opencv_core.IplImage yuvIplimage = null;
    /**
     * Set on the recorder thread once recorder.start succeeds and cleared by stopRecording; frames
     * and audio reach the recorder only while it is set, and it decides whether the start button
     * starts or stops.
     */
    boolean recording = false;
    /**
     * Wall-clock milliseconds taken at recorder start; each video timestamp is measured from it.
     */
    long startTime = 0;
    /**
     * Used both for the microphone AudioRecord and for the recorder's audio sample rate, so
     * captured and encoded audio agree.
     */
    private int sampleAudioRateInHz = 22050;
    /**
     * Requested preview size; CameraUtils.choosePreviewSize picks from what the camera offers, and
     * the size actually set is kept in currentCameraWidth and currentCameraHeight.
     */
    private int imageWidth = 1280;
    private int imageHeight = 720;
    /**
     * Frame rate given to the recorder; the camera's own preview rate is not changed to match it.
     */
    private int frameRate = 24;
    private Thread audioThread;
    /**
     * Read by the audio loop on its own thread and cleared from the recorder thread; volatile so
     * the loop sees the change and exits.
     */
    volatile boolean runAudioThread = true;

    /**
     * Filled from the getXMPPHost response before smackConnect runs; XMPPHostGroup already carries
     * a leading @ so it can be appended to streamingId to name the chat room.
     */
    private String XMPPUsername;
    private String XMPPPassword;
    private String XMPPHost;
    private String XMPPHostGroup;
    private int XMPPPort;
    private String channel;

    private XMPPConnection connection;
    private ConnectionConfiguration connectionConfiguration;

    /**
     * Replaced by the geolocation click and by initLiveChat; the chat version delivers incoming
     * comments to the list, and updateTimeTask reposts itself through whichever handler is
     * current.
     */
    private Handler handler;

    /**
     * Set from the requestStreaming response. streamingId names the stream in status reports,
     * counters, comments, the chat room and shared links, and the push receiver matches against
     * it.
     */
    private String streamingId;
    private String host;
    private String ffmpeg_link;
    private int port;

    private AudioRecordRunnable audioRecordRunnable;
    private AudioRecord audioRecord;

    /**
     * The open camera, or null after releaseCameraAndPreview; openCamera refuses to run while it
     * is non-null.
     */
    private Camera mCamera;
    private Camera previewCamera;

    private SurfaceView surfaceView;
    private SurfaceHolder holder;


    /**
     * Latest preview buffer, written by onPreviewFrame and read by streamingVideo on the recorder
     * thread at the time that job runs.
     */
    private byte[] previewFrame;
    /**
     * Recorder timestamp in microseconds for the frame being encoded.
     */
    private long videoTimestamp;

    private boolean runTimer = false;
    private boolean previewRunning = false;

    private ImageButton btnToggleChat;
    private ImageButton btnRecord;
    private ImageButton buttonSwitchCamera;

    private TextView textViewViewer;
    private TextView textViewTotalLove;
    private TextView textTimer;

    private ImageButton buttonImageLove;
    private Button buttonShareFB;
    private Button buttonShareTwitter;
    private Button buttonGeolocation;
    private LinearLayout btnLoveContainer;
    private LinearLayout containerVideoController;
    private LinearLayout videoProfilingContainer;
    private LinearLayout chatContainer;
    private EditText editTextStreamingTitle;

    /**
     * Posts to the single streaming HandlerThread made in onCreate; recorder start, each frame and
     * stop run there one after another.
     */
    private Handler mHandler;

    /**
     * Used from the recorder thread, the audio thread and the UI thread; volatile so a newly built
     * or nulled recorder is seen across them.
     */
    private volatile FFmpegFrameRecorder recorder;

    private boolean mUnlocked = false;
    private boolean mFlashEnabled = false;

    /**
     * Camera index passed to Camera.open; switchCamera briefly treats it as a facing value before
     * turning it back into an index.
     */
    private int mCameraId = 0;
    private boolean cameraFront = false;

    /**
     * Held while the screen is in the foreground: acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Read by shareToSocial 10 s after streaming starts; seeded from saved settings and changed by
     * the share buttons.
     */
    private boolean shareFB;
    private boolean shareTwitter;
    /**
     * Request code for the Facebook publish-permission request, which returns through
     * onActivityResult.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;
    /**
     * Prefix to which streamingId is appended to form the link shared on Facebook and Twitter.
     */
    private String urlFeed = "http://video.example/index.php/video/index/";
    /**
     * Facebook permission that checkAllowFacebookShare must find before it turns sharing on.
     */
    private static final String PERMISSION = "publish_actions";

    private UiLifecycleHelper uiHelper;
    /**
     * Set when a Facebook session has to be opened first; sessionCallback then reruns
     * checkAllowFacebookShare once to go on to the publish permission.
     */
    private boolean pendingReAuth = false;

    /**
     * True while the location search or a found place is in use; the 5 s check and getLocation's
     * error both reset it.
     */
    private boolean isGeolocationActive = false;
    private Handler thandler = new Handler();
    private TextView textViewGeolocation;

    private boolean isShowChat = false;

    private ListView listViewComments;
    private EditText editTextComment;

    /**
     * Backing list for the comments adapter; each item is a JSON object with video_id, comment,
     * user_id, nickname, avatar and created.
     */
    private ArrayList<JSONObject> commentList = new ArrayList<JSONObject>();

    private AdapterBroadcastComments adapter;

    /**
     * Gate for the repeating counter poll; set when the start steps run after a live_ready push or
     * the fallback.
     */
    private boolean countStarted = false;

    private int currentCameraWidth;
    private int currentCameraHeight;

    /**
     * Set together with geoJSON by a successful getLocation; requestVideoStreaming sends geoJSON's
     * address and latlong only while this is true.
     */
    private boolean geoLocation = false;

    private JSONObject geoJSON = null;

    /**
     * Shared by the location search and the 'Connecting to server' dialog; dismissDialog and
     * getLocation dismiss whichever was assigned last.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Holds the UploadProgressHandler during the FTP probe, then plain Handlers for the delayed
     * start steps; TransferFileListener sends to whichever is current.
     */
    private Handler pushHandler;
    /**
     * Message codes for UploadProgressHandler: CLOSE_PROGRESS closes the upload dialog and
     * UPDATE_PROGRESS changes nothing.
     */
    public static final int UPDATE_PROGRESS = 2;
    public static final int CLOSE_PROGRESS = 1;
    public static final int SHOW_PROGRESS = 3;
    /**
     * Makes the start-of-broadcast steps run once, whichever comes first of the live_ready push
     * and the 10 s fallback in dismissHandler; stopRecording clears it.
     */
    private boolean isReceivePush = false;

    /**
     * Handle to the repeating internet check, cancelled by stopScheduleInet.
     */
    ScheduledFuture scheduledFuture;
    /**
     * Pool that runs the internet check; shut down in onDestroy.
     */
    ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(5);
    /**
     * Single-thread executor made by startVideoCount for the 10 s counter poll.
     */
    private ScheduledExecutorService service;

    /**
     * Set once the internet check has ended the broadcast, so later failed checks do nothing.
     */
    private boolean isScheduleFinish = false;

    /**
     * Replaced by the getFTPAccount response before connecting.
     */
    String FTPHost = "";
    String FTPUser = "";
    String FTPPass = "";
    int FTPPort = 21;
    File uploadFile = null;

    private FTPClient clientFTP;
    private UploadProgressHandler uploadHandler;
    /**
     * Set only after connect, login and binary mode succeed; UploadFile abandons the probe without
     * it.
     */
    boolean isReady = false;
    /**
     * Set by the listener's completed callback or when progress reaches 100; read by the 5 s
     * deadline and by the upload task's onPostExecute.
     */
    private boolean transferComplete = false;
    private int transferProgress = 0;
    /**
     * Length of the probe file, used as the divisor for upload progress.
     */
    private long fileSize = 0;
    private long totalSizeTransfer = 0;
    private ProgressDialog progressDialogUpload;
    /**
     * Static, so it outlives the activity; onCreate sets it from the intent and onDestroy clears
     * it.
     */
    private static boolean startWithFrontCamera = false;
    /**
     * Static path string; requestFTP declares a local of the same name for the probe file.
     */
    private static String path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are applied before setContentView, which Android
        // requires for requestWindowFeature.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_broadcast_live);

        // The Facebook helper is fed each lifecycle callback below so that session changes and
        // permission results reach sessionCallback.
        uiHelper = new UiLifecycleHelper(this, sessionCallback);
        uiHelper.onCreate(savedInstanceState);

        // A dedicated looper thread gives the recorder one serial queue, keeping start, frame
        // writes and stop off the UI thread and in order.
        HandlerThread thread = new HandlerThread("tv.selnoro.streaming");
        thread.start();
        mHandler = new Handler(thread.getLooper());

        try {
            // An extra 'key' equal to 'isFront' in any case asks for the front camera. Without the
            // extra isFromMain is null, the call throws, and the catch leaves the back camera, as
            // happens with toBroadcastActivity.
            String isFromMain = getIntent().getStringExtra("key");
            if (isFromMain.equalsIgnoreCase("isFront")) {
                Log.e("BroadcastLive", isFromMain);
                startWithFrontCamera = true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // The views must be bound before checkAutoShare sets the share icons on them.
        initViews();
        checkAutoShare();

        ((SelnoroApp)getApplication()).setGeoListener(this);
    }

    public void checkAutoShare() {
        // optBoolean reads a missing setting as false, so sharing starts off unless it was saved
        // as on.
        shareFB = SelnoroManager.getInstance().getSetting(this).optBoolean("auto_share_fb");
        shareTwitter = SelnoroManager.getInstance().getSetting(this).optBoolean("auto_share_twitter");

        if (shareFB) {
            buttonShareFB.setBackgroundResource(R.drawable.fb_on_small_icon);
        } else {
            buttonShareFB.setBackgroundResource(R.drawable.fb_off_small_icon);
        }

        if (shareTwitter) {
            buttonShareTwitter.setBackgroundResource(R.drawable.twitter_on_small_icon);
        } else {
            buttonShareTwitter.setBackgroundResource(R.drawable.twitter_off_small_icon);
        }
    }


    public void initViews() {
        textViewViewer = (TextView) findViewById(R.id.textViewViewer);
        textViewTotalLove = (TextView) findViewById(R.id.textViewTotalLove);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        holder = surfaceView.getHolder();
        // This callback attaches the camera preview once the surface exists;
        // releaseCameraAndPreview removes it and prepareCamera adds it back.
        holder.addCallback(this);
        // Push-buffer surfaces were needed for camera previews on older Android; later versions
        // set the type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        buttonImageLove = (ImageButton) findViewById(R.id.imageButtonLoveAction);
        buttonShareFB = (Button) findViewById(R.id.btn_share_fb);
        buttonShareTwitter = (Button) findViewById(R.id.btn_share_twitter);
        buttonGeolocation = (Button) findViewById(R.id.btn_geolocation);


        btnRecord = (ImageButton) findViewById(R.id.imageButtonRecord);
        btnToggleChat = (ImageButton) findViewById(R.id.imageButtonChat);
        btnLoveContainer = (LinearLayout) findViewById(R.id.imageButtonLove);

        containerVideoController = (LinearLayout) findViewById(R.id.container_control);
        videoProfilingContainer = (LinearLayout) findViewById(R.id.profilingContainer);

        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        editTextStreamingTitle = (EditText) findViewById(R.id.editTextVideoTitle);
        textViewGeolocation = (TextView) findViewById(R.id.textViewLocation);

        listViewComments = (ListView) findViewById(R.id.lv_comments);
        editTextComment = (EditText) findViewById(R.id.edt_comment_text);
        // The adapter shares commentList, so adapter.add both grows the list and feeds the view.
        adapter = new AdapterBroadcastComments(this, 0, commentList);
        listViewComments.setAdapter(adapter);

        btnToggleChat = (ImageButton) findViewById(R.id.imageButtonChat);
        textTimer = (TextView) findViewById(R.id.textViewTimer);

        buttonSwitchCamera = (ImageButton) findViewById(R.id.imageButtonCameraRotate);

        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    // Only IME_ACTION_SEND posts a comment; other editor actions and the plain
                    // enter key do nothing here.
                    addComment(v);
                }
                // Return true if you have consumed the action, else false.
                return false;
            }
        });

        btnToggleChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat and the video controls take turns on screen; showing or hiding the chat
                // also resets the icon that an incoming message set to the notification image.
                if (!isShowChat) {
                    isShowChat = true;
                    btnToggleChat.setImageResource(R.drawable.ic_chat_red_live_icon);
                    chatContainer.setVisibility(View.VISIBLE);
                    containerVideoController.setVisibility(View.GONE);
                } else {
                    isShowChat = false;
                    btnToggleChat.setImageResource(R.drawable.ic_chat_white_live_icon);
                    chatContainer.setVisibility(View.GONE);
                    containerVideoController.setVisibility(View.VISIBLE);
                }
            }
        });


        buttonShareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off needs no check, while turning on goes through
                // checkAllowFacebookShare, which sets shareFB only once publish permission is
                // held.
                if (shareFB) {
                    shareFB = false;
                    view.setBackgroundResource(R.drawable.fb_off_small_icon);
                } else {
                    checkAllowFacebookShare();
                }
            }
        });

        buttonShareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved auto_share_twitter setting is taken as a prior connection; otherwise
                // checkAllowTwitterShare looks for stored OAuth tokens.
                if (!shareTwitter) {
                    boolean autoShareTwitter = SelnoroManager.getInstance().getSetting(BroadcastLive.this).optBoolean("auto_share_twitter");
                    if (autoShareTwitter) {
                        shareTwitter = true;
                        view.setBackgroundResource(R.drawable.twitter_on_small_icon);
                    } else {
                        checkAllowTwitterShare();
                    }
                } else {
                    shareTwitter = false;
                    view.setBackgroundResource(R.drawable.twitter_off_medium_icon);
                }
            }
        });

        buttonGeolocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGeolocationActive) {
                    // The fix arrives later through onLocationUpdated and getLocation; meanwhile a
                    // non-cancelable dialog blocks the screen.
                    isGeolocationActive = true;
                    buttonGeolocation.setBackgroundResource(R.drawable.geolocation_active);
                    textViewGeolocation.setText("Searching location...");
                    ((SelnoroApp) getApplication()).requestLocation();
                    progressDialog = new ProgressDialog(BroadcastLive.this);
                    progressDialog.setMessage("Searching location...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Gives up after 5 s: with no place found by then, the dialog closes, the
                    // button resets and the user is told.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // geoLocation is set only by getLocation's success, so this fires when
                            // no place came back in 5 s and the user has not turned the search
                            // off.
                            if (!geoLocation && isGeolocationActive) {
                                progressDialog.dismiss();
                                isGeolocationActive = false;
                                buttonGeolocation.setBackgroundResource(R.drawable.geolocation_inactive);
                                textViewGeolocation.setText("");
                                SelnoroManager.getInstance().showDialog(BroadcastLive.this, "We can't find your location");
                            }
                        }
                    }, 5000);
                } else {
                    isGeolocationActive = false;
                    buttonGeolocation.setBackgroundResource(R.drawable.geolocation_inactive);
                    textViewGeolocation.setText("");
                    // The stream is then requested without the found place, and the pending search
                    // check above stays quiet.
                    geoLocation = false;
                    geoJSON = null;
                }
            }
        });
    }

    public void shareToTwitter() {
        // The tweet links the stream; shareToSocial's background task calls this only when
        // shareTwitter is set.
        String status = "Hi, watch my precious live moment at " + urlFeed + streamingId ;
        Log.i("Tweet", status);
        new TwitterUpdateStatusTask().execute(status);
    }




    /**
     * The push receiver registered here pairs with unregisterReceiver in onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        IntentFilter filter = new IntentFilter(PushService.BROADCAST);
        // Priority 2 puts this receiver ahead of lower-priority receivers of the ordered
        // broadcast, which onNotice then aborts.
        filter.setPriority(2);
        registerReceiver(onNotice, filter);

        // Keeps the screen bright and the CPU awake while broadcasting; onPause releases and
        // clears it so the next resume takes a new one.
        if (mWakeLock == null) {
            // get a wake lock to stop the cpu going to sleep
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BroadcastLive");
            mWakeLock.acquire();
        }
        prepareCamera();
    }

    private void prepareCamera() {
        // releaseCameraAndPreview took the surface callback away; the reopened camera gets its
        // preview display through it again.
        holder.addCallback(this);
        // runOnUiThread runs the block at once when called on the UI thread, as from onResume, so
        // the camera is open before this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The front camera is switched to once; later resumes reopen the camera in use.
                    if (startWithFrontCamera && !cameraFront){
                        boolean frontCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
                        if (frontCam) {
                            buttonSwitchCamera.setImageResource(R.drawable.ic_camera_rotation_on_icon);
                            // switchCamera toggles between 0 and 1, so this reaches the front
                            // camera because a fresh activity starts at mCameraId 0.
                            switchCamera(imageWidth, imageHeight);
                        } else {
                            openCamera(imageWidth, imageHeight);
                        }
                    } else {
                        openCamera(imageWidth, imageHeight);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(this.onNotice);
    }

    public void openCamera (int destWidth, int destHeight){
        // Callers must release first; releaseCameraAndPreview nulls mCamera so the next resume can
        // open again.
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }
        if (mCamera == null) {
            Log.d("BroadcastLive", "Opening camera " + mCameraId);
            mCamera = Camera.open(mCameraId);
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters parms = mCamera.getParameters();
        // Preview display and startPreview are left to surfaceCreated; only the size is set here.
        CameraUtils.choosePreviewSize(parms, destWidth, destHeight);
        mCamera.setParameters(parms);
        // Each preview frame is handed to onPreviewFrame.
        mCamera.setPreviewCallback(this);
        // Read back from the parameters just applied, so this is the size the frames will have;
        // startStreaming sizes its frame buffer from it.
        Camera.Size cameraPreviewSize = parms.getPreviewSize();
        String previewFacts = cameraPreviewSize.width + "x" + cameraPreviewSize.height;
        Log.i("BroadcastLive", "Camera config: " + previewFacts);
        currentCameraWidth = cameraPreviewSize.width;
        currentCameraHeight = cameraPreviewSize.height;
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();

        // Releasing here lets other apps use the camera while this screen is away; onResume
        // reopens it through prepareCamera.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        releaseCameraAndPreview();
    }

    @Override
    protected void onDestroy() {
        // Cleared so a later instance started without the extra opens the back camera.
        startWithFrontCamera = false;
        super.onDestroy();
        uiHelper.onDestroy();
        // The stop runs after any stop already queued, and it stops and releases the recorder
        // while recording is still set.
        stopRecording();
        // The timer's view updates stop with it; counters and internet checks end with the
        // executors below.
        stopTimer();
        releaseCameraAndPreview();
        // The viewer-count poller and the internet check end with the screen.
        if (service != null) {
            service.shutdownNow();
        }
        scheduledExecutor.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseCameraAndPreview();
        Log.i("BroadcastLive", "onBackPressed!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Every result goes to the Facebook helper so the publish-permission request
        // (REAUTH_ACTIVITY_CODE) completes there.
        uiHelper.onActivityResult(requestCode, resultCode, resultData);

        // A successful Twitter OAuth return turns sharing on and saves it as the default for later
        // broadcasts.
        if (requestCode == TwitterOauth.KEY && resultCode == RESULT_OK) {
            Log.i("Result", "oauth success");
            resultData.getExtras();
            shareTwitter = true;
            SelnoroManager.getInstance().saveSetting(this, "auto_share_twitter", shareTwitter);
            buttonShareTwitter.setBackgroundResource(R.drawable.twitter_on_small_icon);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    public void stopRecording() {

        // Posted to the recorder thread so it runs after frames already queued. When not
        // recording, or once the recorder is null, a later call only joins the already finished
        // audio thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runAudioThread = false;
                // The audio thread may be inside recorder.record(); it must end before the
                // recorder is stopped and released.
                try {
                    if (audioThread != null) audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared so a later stream can run the live_ready start steps again.
                isReceivePush = false;
                if (recorder != null && recording) {
                    recording = false;
                    Log.v(LOG_TAG, "Finishing recording, calling stop and release on recorder");
                    try {
                        recorder.stop();
                        recorder.release();
                        // The backend learns of the stop only when a recording actually ended.
                        Selnoro.sendReportStreamingStatus(SelnoroManager.getInstance().getUser().optString("token"), Selnoro.STREAMING_STOP, streamingId);
                    } catch (FFmpegFrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                    recorder = null;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back releases the camera, stops a live stream and closes the screen; returning true
        // marks the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(LOG_TAG, "onKeDown");
            releaseCameraAndPreview();
            if (recording) {
                stopRecording();
            }
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Runs after prepareCamera has re-added this callback and opened the camera on the
            // same thread, so mCamera is set here.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplies the same requested size; the surface's own format and dimensions are not used.
        Camera.Parameters parms = mCamera.getParameters();
        CameraUtils.choosePreviewSize(parms, imageWidth, imageHeight);
        mCamera.setParameters(parms);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Surface loss also releases the camera, so the preview never targets a destroyed surface.
        if (mCamera != null) {
            releaseCameraAndPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the latest buffer is kept; a queued job reads previewFrame when it runs, so a newer
        // frame may replace it first.
        previewFrame = data;
        previewCamera = camera;
        // One encoding job per frame on the recorder thread; streamingVideo skips it unless
        // recording.
        mHandler.post(streamingVideo);
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {
        getLocation(latitude, longitude);
    }

    public static void toBroadcastActivity(Activity activity) {
        // Starts the screen without the 'key' extra, so it opens on the back camera.
        Intent intent = new Intent(activity, BroadcastLive.class);
        activity.startActivity(intent);
    }

    /**
     * Attempts to lock the camera.
     * <p>
     * Locking the camera prevents other processes from accessing it.
     */
    public void lockCamera() {

        // Acts only when mUnlocked is set; any reconnect failure is ignored and the flag is
        // cleared either way.
        if (mUnlocked) {
            try {
                mCamera.reconnect();
            } catch (Exception e) {

            }
            mUnlocked = false;
        }
    }

    /**
     * Reconnects to the camera if it was unlocked.
     */
    public void unlockCamera() {
        // Same steps as lockCamera: a reconnect when mUnlocked is set, errors ignored, flag
        // cleared.
        if (mUnlocked) {
            try {
                mCamera.reconnect();
            } catch (Exception e) {

            }
            mUnlocked = false;
        }
    }

    /**
     * Switches the camera.
     *
     * @throws IOException
     * @throws RuntimeException
     */
    public void switchCamera(int destWidth, int destHeight) throws RuntimeException, IOException {

        // With one camera the user is told, yet the switch still goes ahead.
        if (Camera.getNumberOfCameras() == 1) {
            Toast.makeText(this, "Phone only has one camera !", Toast.LENGTH_LONG).show();
        }

        // Toggles between 0 and 1, and cameraFront follows the new value.
        mCameraId = (mCameraId == 0) ? 1 : 0;
        if (mCameraId == 1) {
            cameraFront = true;
        } else {
            cameraFront = false;
        }

        // The toggled value is matched against each camera's facing (CAMERA_FACING_BACK is 0,
        // CAMERA_FACING_FRONT is 1) and mCameraId becomes the first matching index; e.g. asking
        // for front when the front camera sits at index 2 yields 2. With no match the toggled
        // value stays as the index.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0, l = Camera.getNumberOfCameras(); i < l; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mCameraId) {
                mCameraId = i;
                break;
            }
        }

        // Releases the current camera before the new one is opened; mCamera is reassigned right
        // after.
        stopPreview();

        mCamera = Camera.open(mCameraId);
        mCamera.setPreviewCallback(this);

        // Unlike openCamera, this attaches the display and starts the preview itself because the
        // surface already exists.
        mCamera.setPreviewDisplay(holder);
        previewRunning = true;

        Camera.Parameters parms = mCamera.getParameters();
        CameraUtils.choosePreviewSize(parms, destWidth, destHeight);
        mCamera.setParameters(parms);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        // Frames may now differ in size from yuvIplimage; streamingVideo rebuilds the buffer when
        // a larger frame overflows it.
        Camera.Size cameraPreviewSize = parms.getPreviewSize();
        currentCameraWidth = cameraPreviewSize.width;
        currentCameraHeight = cameraPreviewSize.height;
    }

    public void stopPreview() {
        // Releases the camera but leaves mCamera pointing at it; each caller here reopens and
        // reassigns it immediately.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
    }

    private void releaseCameraAndPreview() {

        // The preview callback is cleared before release so no frame arrives for a released
        // camera, and the surface callback is removed so surface events do not touch mCamera while
        // it is null.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            holder.removeCallback(this);
            mCamera.release();
            mCamera = null;
        }
        if (surfaceView != null) {
            surfaceView.destroyDrawingCache();

            mCamera = null;
        }
    }


    /**
     * Enables or disables the flash.
     */
    public synchronized void setFlashState(boolean state) {

        // If the camera has already been opened, we apply the change immediately
        if (mCamera != null) {

            // While recording, lockCamera runs before the parameter change and unlockCamera after
            // it, in the finally block.
            if (recording) {
                lockCamera();
            }

            Camera.Parameters parameters = mCamera.getParameters();

            // We test if the camera has a flash unit
            if (parameters.getFlashMode() == null) {
                // There is no flash
                throw new RuntimeException("Can't turn the flash on !");
            } else {
                // Torch mode keeps the LED lit continuously, which a video preview needs, rather
                // than firing only for still pictures.
                parameters.setFlashMode(state ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                try {
                    mCamera.setParameters(parameters);
                    mFlashEnabled = state;
                } catch (RuntimeException e) {
                    // A rejected change records the flash as off and throws the message that
                    // onToggleFlashClick shows.
                    mFlashEnabled = false;
                    throw new RuntimeException("Can't turn the flash on !");
                } finally {
                    if (recording) unlockCamera();
                }
            }

            // The flash state is on hold
        } else {
            // With no open camera the requested state is only remembered.
            mFlashEnabled = state;
        }

    }

    public void onToggleFlashClick(View v) {

        // Ignored on the front camera; the icon changes only after setFlashState returns without
        // throwing.
        if (!cameraFront) {

            ImageButton btn = (ImageButton) v;
            // A camera without a flash unit refuses, and the button stays as it is.
            try {
                if (!mFlashEnabled) {
                    setFlashState(true);
                    btn.setImageResource(R.drawable.ic_flash_on_icon);
                } else {
                    setFlashState(false);
                    btn.setImageResource(R.drawable.ic_flash_off_icon);
                }
            } catch (RuntimeException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onSwitchCameraToggle(View v) {
        try {
            // The front-camera feature is checked first; after the switch the icon reflects
            // cameraFront as set by switchCamera.
            boolean frontCam = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
            if (!frontCam) {
                Toast.makeText(this, "No front camera detected!", Toast.LENGTH_LONG).show();
                return;
            } else{
                ImageButton btnToggleCamera = (ImageButton) v;
                switchCamera(imageWidth, imageHeight);
                if (cameraFront) {
                    btnToggleCamera.setImageResource(R.drawable.ic_camera_rotation_on_icon);
                } else {
                    btnToggleCamera.setImageResource(R.drawable.ic_camera_rotation_off_icon);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showBroadcastAction() {
        btnToggleChat.setVisibility(View.VISIBLE);
        // Turns the record button into a stop button and shows the controls used only while live.
        btnRecord.setImageResource(R.drawable.ic_stream_stop_button);
        btnRecord.setVisibility(View.VISIBLE);
        btnLoveContainer.setVisibility(View.VISIBLE);
    }

    private void hideAllBroadCastAction() {
        // Hides the live controls and the title panel; startStreaming calls this just before
        // showBroadcastAction, which leaves only the panel hidden.
        btnToggleChat.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.INVISIBLE);
        btnLoveContainer.setVisibility(View.INVISIBLE);
        videoProfilingContainer.setVisibility(View.GONE);
    }

    public void onStartStreamingClick(View v) {
        // Start and stop share this button, chosen below by recording; a slow connection blocks
        // both.
        Connectivity connectivity = new Connectivity();
        if (!connectivity.isConnectedFast(getApplicationContext())) {
            Log.e("Speed", "Failed!");
            SelnoroManager.getInstance().showDialog(this, "Sorry, your internet is too slow. Please try again later", null);
        } else {

            // This check runs in the background and only warns; it does not hold back the start
            // below, which proceeds at once.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    boolean success =  Selnoro.hasInternetAccess(BroadcastLive.this);
                    if (!success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelnoroManager.getInstance().showDialog(BroadcastLive.this, "Selnoro is required internet connection", null);
                            }
                        });
                    }
                }
            }).start();

                if (!recording) {

                    // Only the exact empty string blocks the start, so a title of spaces passes.
                    if (editTextStreamingTitle.getText().toString().equalsIgnoreCase("")) {
                        SelnoroManager.getInstance().showDialog(this, "Oooopppsss!\nYou must insert video title! :(\n", null);
                    } else {
                        // The dialog comes first because showDialogFTP installs the progress
                        // handler the upload listener posts to, and its cancel listener aborts the
                        // probe.
                        showDialogFTP();
                        requestFTP();
                    }
                } else {
                    // Stopping also leaves the chat room and closes the screen.
                    stopRecording();
                    leaveLiveChat();
                    finish();
                }
        }
    }

    public void requestFTP(){
        // Fetches FTP credentials, then connects, logs in and uploads a probe file; only a
        // finished upload leads on to requestVideoStreaming.
        Selnoro.getFTPAccount(SelnoroManager.getInstance().getUser().optString("token"), new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {

                FTPHost = result.optString("host");
                FTPPort = result.optInt("port");
                FTPUser = result.optString("username");
                FTPPass = result.optString("password");

                Log.e("FTP", FTPHost + ":" + FTPPort);
                clientFTP = new FTPClient();
                try {

                    // The thread policy is opened to permit all so the blocking connect and login
                    // below are not flagged on this thread.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
                    {

                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    clientFTP.connect(FTPHost, FTPPort);
                    clientFTP.login(FTPUser, FTPPass);

                    clientFTP.setType(FTPClient.TYPE_BINARY);
                    // The login succeeded; UploadFile checks this before uploading.
                    isReady = true;

                    // The probe file sits in the app's data directory, the parent of getFilesDir,
                    // and any earlier copy is deleted first.
                    String path = getFilesDir().getParent()+"/tigatigabelas.txt";
                    RandomAccessFile randomFile = null;

                    // Create new file
                    try {
                        new File(path).delete();
                        // Opened read-write so setLength can size it to 1024 * 313 = 320,512
                        // bytes.
                        randomFile = new RandomAccessFile(path, "rw");

                        // By default, file length is 0 byte.
                        randomFile.setLength(1024 * 313);

                    } catch (Exception e) {
                        Log.e("DEBUG", "error while creating file:" + e);

                    } finally {
                        // Close file
                        if (randomFile != null) {

                            try {

                                randomFile.close();
                                Log.d("DEBUG", "length:" + new File(path).length());
                                Log.d("DEBUG", "path:" + path);

                                // Uploaded only after close, so the full length is on disk when
                                // UploadFile reads it for progress.
                                uploadFile = new File(path);
                                UploadFile(uploadFile);
                                // The 5 s deadline makes the upload a speed test: 320,512 bytes in
                                // 5 s needs about 64,100 bytes per second. Past it, an unfinished
                                // transfer is aborted and the screen closes on OK.
                                new Handler().postDelayed( new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!transferComplete) {
                                                clientFTP.abortCurrentDataTransfer(true);
                                                SelnoroManager.getInstance().showDialog(BroadcastLive.this, "Sorry, your internet is too slow. Please try again later", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        SelnoroManager.getInstance().dismissDialog();
                                                        BroadcastLive.this.finish();
                                                    }
                                                });
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (FTPIllegalReplyException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 5000);

                            } catch (IOException e) {
                                Log.e("DEBUG", "error while closing file:" + e);
                            }
                        }
                    }


                } catch (Exception ex) {
                    // A connect, login or file error shows its message in a dialog and goes no
                    // further.
                    ex.printStackTrace();
                    try {
                        Log.e("API", ex.getMessage());
                        SelnoroManager.getInstance().showDialog(BroadcastLive.this, "FTP Error" +ex.getMessage(), null);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String message) {
                Log.e("FTP", message);
                // An Unauthorized reply logs the user out; any other error only closes the upload
                // dialog.
                if (message.equalsIgnoreCase("Unauthorized")) {
                    SelnoroManager.getInstance().showDialog(BroadcastLive.this, "Something wrong happened, please relogin your account", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialogFTP();
                            logout();
                        }
                    });
                } else {
                    SelnoroManager.getInstance().showDialog(BroadcastLive.this, "Something wrong happened, please try again", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialogFTP();
                        }
                    });
                }
            }
        });
    }

    private void logout(){
        SelnoroManager.getInstance().dismissDialog();
        // A missing Twitter flag reads as true, so it is written as false whether or not it
        // existed.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
            editor.commit(); // save changes
        }

        // Clears the saved login, stops the push service, and opens the login screen as a new task
        // that replaces this one.
        SelnoroManager.getInstance().setLoginAs(this, "");

        stopService(new Intent(this, PushService.class));

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("finish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void requestVideoStreaming() {
        // The title panel is hidden while the backend is asked; on error it comes back and the
        // connecting dialog closes.
        String videoTitle = editTextStreamingTitle.getText().toString();
        videoProfilingContainer.setVisibility(View.GONE);
        // The found place is sent only when a lookup succeeded and the user has not turned
        // location off.
        if (geoLocation) {
            Selnoro.requestStreaming(SelnoroManager.getInstance().getUser().optString("token"), videoTitle, "", geoJSON.optString("address"), geoJSON.optString("latlong"), new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.e("API Request Streaming", result.toString());
                    // These four values build the RTMP address in startStreaming; streamingId is
                    // also what the live_ready push must carry.
                    streamingId = result.optString("video_id");
                    host = result.optString("host");
                    port = result.optInt("port");
                    channel = result.optString("channel");

                    startStreaming();
                }

                @Override
                public void onError(String message) {
                    SelnoroManager.getInstance().showDialog(BroadcastLive.this, message, null);
                    videoProfilingContainer.setVisibility(View.VISIBLE);
                    dismissDialog();
                }
            });
        } else {
            Selnoro.requestStreaming(SelnoroManager.getInstance().getUser().optString("token"), videoTitle, "", new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.e("API Request Streaming", result.toString());
                    streamingId = result.optString("video_id");
                    host = result.optString("host");
                    port = result.optInt("port");
                    channel = result.optString("channel");

                    startStreaming();
                }

                @Override
                public void onError(String message) {
                    SelnoroManager.getInstance().showDialog(BroadcastLive.this, message, null);
                    videoProfilingContainer.setVisibility(View.VISIBLE);
                    dismissDialog();
                }
            });
        }
    }

    private void UploadFile(final File file){
        // Without a logged-in client the probe is abandoned with a toast and no stream is
        // requested.
        if (!isReady) {
            dismissDialogFTP();
            Toast.makeText(this, "Something wrong with your internet...", Toast.LENGTH_SHORT).show();
        } else {

            // Progress is counted afresh for each upload against the file's length.
            fileSize = file.length();
            totalSizeTransfer = 0;

            try {
                AsyncTask<Void, Void, Void> uploadTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // A transfer that reached 100% counts as complete even before completed()
                        // is seen.
                        if (transferProgress == 100) {
                            transferComplete = true ;
                        }
                        if (transferComplete) {
                            dismissDialogFTP();
                            // The upload dialog gives way to the 'Connecting to server' dialog,
                            // which stays until a live_ready push or the dismissHandler fallback.
                            showDialog();
                            requestVideoStreaming();
                        } else {
                            Toast.makeText(BroadcastLive.this, "Your internet too slow. Please check internet connection", Toast.LENGTH_SHORT).show();
                            dismissDialogFTP();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Any failure, including an abort from the deadline or a dialog cancel,
                        // ends here; unless progress had reached 100, onPostExecute then shows the
                        // slow-internet toast.
                        try {
                            clientFTP.upload(file, new TransferFileListener());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (FTPIllegalReplyException e) {
                            e.printStackTrace();
                        } catch (FTPException e) {
                            e.printStackTrace();
                        } catch (FTPDataTransferException e) {
                            e.printStackTrace();
                        } catch (FTPAbortedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                uploadTask.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    Log.e("API", ex.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void showDialogFTP() {
        progressDialogUpload = new ProgressDialog(this);
        progressDialogUpload.setCanceledOnTouchOutside(false);
        progressDialogUpload.setMessage("Preparing...");
        // Cancelling the dialog, for example with Back, aborts the running upload through the FTP
        // client.
        progressDialogUpload.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    clientFTP.abortCurrentDataTransfer(true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                }
            }
        });
        progressDialogUpload.show();
        // Made on this thread, so the listener's messages from the upload thread are handled here.
        pushHandler = new UploadProgressHandler();
    }

    public void dismissDialogFTP(){
        if (progressDialogUpload != null && progressDialogUpload.isShowing()) {
            progressDialogUpload.dismiss();
        }
    }

    public void startStreaming() {
        if (!recording) {
            ffmpeg_link = "rtmp://" + host + ":" + port + channel;
            Log.e("API", ffmpeg_link);

            // Sized from the preview at the first stream, 2 bytes per pixel: 1280x720 gives
            // 1,843,200 bytes, more than a default NV21 frame of that size needs (1,382,400).
            if (yuvIplimage == null) {
                yuvIplimage = IplImage.create(currentCameraWidth, currentCameraHeight, IPL_DEPTH_8U, 2);
            }
            // Output is 256x144 with one audio channel, so the recorder scales each preview frame
            // down to that size.
            recorder = new FFmpegFrameRecorder(ffmpeg_link, 256, 144, 1);
            recorder.setFormat("flv");
            recorder.setVideoCodec(AV_CODEC_ID_H264);
            // 1024 * 376 = 385,024 bits per second for video and 64 * 1024 = 65,536 for audio.
            recorder.setVideoBitrate(1024 * 376);
            recorder.setAudioBitrate(64 * 1024);
            recorder.setSampleRate(sampleAudioRateInHz);
            recorder.setFrameRate(frameRate);


            // A new audio thread per stream, and runAudioThread is reset because stopRecording
            // cleared it.
            audioRecordRunnable = new AudioRecordRunnable();
            audioThread = new Thread(audioRecordRunnable);
            runAudioThread = true;
            startRecording();

            hideAllBroadCastAction();
            showBroadcastAction();

            // Chat setup and the 10 s fallback begin now, before the recorder thread has confirmed
            // recorder.start.
            initLiveChat();
            dismissHandler();


            // Sharing waits 10 s after the start request, reading the share flags only then.
            thandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareToSocial();
                }
            }, 10000);
        }
    }

    public void startRecording() {

        Tracker t = ((SelnoroApp)getApplication()).getTracker(
                SelnoroApp.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Share")
                .setAction("Broadcast")
                .setLabel("Live moment")
                .build());
        // recording is set only after recorder.start succeeds and before the audio thread starts,
        // so neither frames nor audio reach an unstarted recorder.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recorder.start();
                    startTime = System.currentTimeMillis();
                    recording = true;
                    // A Thread can be started only once; startStreaming makes a new one for each
                    // stream.
                    audioThread.start();
                    Selnoro.sendReportStreamingStatus(SelnoroManager.getInstance().getUser().optString("token"), Selnoro.STREAMING_START, streamingId);
                    Log.e("Selnoro","streaming start");
                } catch (FFmpegFrameRecorder.Exception e) {
                    e.printStackTrace();
                    // Nothing is streamed: the user is told, and the screen closes on OK.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SelnoroManager.getInstance().showDialog(BroadcastLive.this, "Sorry, your live stream can't be started. Please try again later", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SelnoroManager.getInstance().dismissDialog();
                                    BroadcastLive.this.finish();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private Runnable streamingVideo = new Runnable() {
        @Override
        public void run() {
            if (yuvIplimage != null && recording) {
                // Elapsed milliseconds times 1000 gives microseconds: 2,500 ms after start becomes
                // 2,500,000.
                videoTimestamp = 1000 * (System.currentTimeMillis() - startTime);
                try {
                    Log.e("streaming", "Runable streamingVideo on try");
                    yuvIplimage.getByteBuffer().put(previewFrame);
                    recorder.setTimestamp(videoTimestamp);
                    recorder.record(yuvIplimage);
                } catch (NullPointerException nullError) {
                    // When the copy throws a NullPointerException, for example before any frame is
                    // stored, the buffer is recorded without new data.
                    Log.e("streaming error", "Runable streamingVideo on NullPointerException");
                    recorder.setTimestamp(videoTimestamp);
                    try {
                        recorder.record(yuvIplimage);
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                } catch (BufferOverflowException overflow) {
                    // A frame larger than the buffer, e.g. after switching to a camera with a
                    // bigger preview, lands here.
                    Log.e("streaming error", "Runable streamingVideo on BufferOverflowException");
                    overflow.printStackTrace();

                    // Preview size changed: recreate the frame buffer with the current size
                    Camera.Parameters parms = mCamera.getParameters();
                    Camera.Size cameraPreviewSize = parms.getPreviewSize();

                    yuvIplimage = IplImage.create(cameraPreviewSize.width, cameraPreviewSize.height, IPL_DEPTH_8U, 2);
                    yuvIplimage.getByteBuffer().put(previewFrame);
                    try {
                        recorder.setTimestamp(videoTimestamp);
                        recorder.record(yuvIplimage);
                    } catch (FrameRecorder.Exception e) {
                        e.printStackTrace();
                    }
                } catch (FrameRecorder.Exception ex) {
                    // An encoder error drops only this frame; the next frame is tried as usual.
                    Log.e("streaming error", "FFmpegFrameRecorder.Exception");
                    Log.v(LOG_TAG, ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    };

    class AudioRecordRunnable implements Runnable {

        @Override
        public void run() {
            // Raises this thread to the platform's audio priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Audio
            int bufferSize;
            short[] audioData;
            int bufferReadResult;

            // getMinBufferSize returns bytes, and audioData holds that many shorts, so each read
            // asks for up to twice the minimum in bytes.
            bufferSize = AudioRecord.getMinBufferSize(sampleAudioRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleAudioRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioData = new short[bufferSize];

            Log.d(LOG_TAG, "audioRecord.startRecording()");
            audioRecord.startRecording();

            /* ffmpeg_audio encoding loop */
            while (runAudioThread) {
                bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
                // Reads go on while recording is false, but the samples are dropped; only positive
                // counts are passed, which skips error codes (negative) and empty reads.
                if (bufferReadResult > 0 && recording) {
                    try {
                        // Wraps only the samples read, e.g. 1,024 of a 2,048-short array.
                        recorder.record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
                    } catch (FrameRecorder.Exception e) {
                        Log.v(LOG_TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            Log.v(LOG_TAG, "AudioThread Finished");


            /* encoding finish, release audio record */
            if (audioRecord != null) {
                // Stopped and released on this thread after the loop ends, so stopRecording's join
                // also waits for the release.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v(LOG_TAG, "audioRecord released");
            }
        }
    }

    public void initSmack() {
        SmackAndroid.init(this);
        // SmackAndroid.init runs before any connection is made; the chat credentials then come
        // from the backend.
        String token = SelnoroManager.getInstance().getUser(this).optString("token");
        Selnoro.getXMPPHost(token, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {

                XMPPUsername = result.optString("username");
                XMPPPassword = result.optString("password");
                XMPPHost = result.optString("host");
                XMPPHostGroup = "@" + result.optString("host_group");
                XMPPPort = result.optInt("port");
                // Started only after the fields above are set, since smackConnect reads them.
                smackConnect.execute();
            }

            @Override
            public void onError(String message) {
                Log.e("BroadcastLive Get XMPP Data", message);
            }
        });
    }

    public void  initLiveChat() {
        // Bound to the calling thread: each incoming comment arrives as a JSON string under
        // 'message', is added to the list, and the list scrolls to it.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                try {
                    JSONObject comment =  new JSONObject(bundle.getString("message"));
                    adapter.add(comment);
                    adapter.notifyDataSetChanged();
                    scrollMyListViewToBottom();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        initSmack();
    }

    /**
     * Null until smackConnect joins the room; before then addComment's call fails and is caught.
     */
    MultiUserChat multiUserChat;

    public void addComment(View v) {
        String iComment = editTextComment.getText().toString();
        if (!iComment.equalsIgnoreCase("")) {

            try {
                // Sender details travel as named subjects beside the body; the listener reads them
                // back by the same names.
                Message commentMessage = multiUserChat.createMessage();

                commentMessage.setBody(iComment);
                commentMessage.addSubject("user_id", SelnoroManager.getInstance().getUser().optString("user_id"));
                commentMessage.addSubject("nickname", SelnoroManager.getInstance().getUser().optString("fullname"));
                commentMessage.addSubject("avatar", SelnoroManager.getInstance().getUser().optString("avatar"));
                // created is sent as millisecond text and parsed back with Long.parseLong on
                // receipt.
                commentMessage.addSubject("created", String.valueOf(System.currentTimeMillis()));

                multiUserChat.sendMessage(commentMessage);
                editTextComment.setText("");

                JSONObject comment = new JSONObject();
                comment.put("video_id", streamingId);
                comment.put("comment", iComment);
                comment.put("user_id", SelnoroManager.getInstance().getUser().optString("user_id"));
                comment.put("nickname", SelnoroManager.getInstance().getUser().optString("fullname"));
                comment.put("avatar", SelnoroManager.getInstance().getUser().optString("avatar"));
                comment.put("created", System.currentTimeMillis());
                // Shown locally at once; the listener skips messages carrying this user's id, so
                // the copy echoed by the room is not shown twice.
                adapter.add(comment);
                adapter.notifyDataSetChanged();

                String token = SelnoroManager.getInstance().getUser().optString("token");
                // Also stored through the backend; failures are only logged.
                Selnoro.addComments(token, streamingId, iComment, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.i("Comment", "comment posted " + result.toString());
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Comment", "comment failed " + message);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has laid out the new row; count - 1 is the
        // last row.
        listViewComments.post(new Runnable() {
            @Override
            public void run() {

                listViewComments.setSelection(adapter.getCount() - 1);
            }
        });
    }
    private AsyncTask<Void, Void, Void> smackConnect = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String chatChannel = streamingId + XMPPHostGroup;

                // Connects with TLS security mode enabled, then logs in with the backend-issued
                // account.
                connectionConfiguration = new ConnectionConfiguration(XMPPHost, XMPPPort);
                connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
                connection = new XMPPTCPConnection(connectionConfiguration);

                connection.connect();
                connection.login(XMPPUsername, XMPPPassword);
                multiUserChat = new MultiUserChat(connection, chatChannel);
                // Creates the room with the XMPP username as nickname; submitting a blank form
                // accepts the default configuration so the room opens to others.
                multiUserChat.create(XMPPUsername);
                multiUserChat.sendConfigurationForm(new Form("submit"));
                multiUserChat.addMessageListener(new PacketListener() {
                    @Override
                    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                        if (packet instanceof Message) {
                            Log.i("Smack", "massage receive");
                            try {
                                Message m = (Message) packet;

                                String userId = SelnoroManager.getInstance().getUser().optString("user_id");
                                // Own messages are skipped because addComment already added them.
                                if (!userId.equalsIgnoreCase(m.getSubject("user_id"))) {
                                    JSONObject comment = new JSONObject();
                                    comment.put("video_id", streamingId);
                                    comment.put("comment", m.getBody());
                                    comment.put("user_id", m.getSubject("user_id"));
                                    comment.put("nickname", m.getSubject("nickname"));
                                    comment.put("avatar", m.getSubject("avatar"));
                                    // A missing or non-numeric created subject throws here and the
                                    // catch drops that message.
                                    comment.put("created", Long.parseLong(m.getSubject("created")));

                                    android.os.Message message = new android.os.Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", comment.toString());
                                    message.setData(bundle);
                                    // The list update is handed to the chat handler's thread
                                    // instead of being made on the listener's thread.
                                    handler.sendMessage(message);

                                    // With the chat hidden, the chat button swaps to the
                                    // notification icon and shakes; opening the chat restores it.
                                    if (!isShowChat) {
                                        final Animation animation  = AnimationUtils.loadAnimation(BroadcastLive.this, R.anim.vibrate);
                                        btnToggleChat.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnToggleChat.setImageResource(R.drawable.ic_chat_notif);
                                                btnToggleChat.startAnimation(animation);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

            } catch (SmackException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    public void leaveLiveChat() {
        // Nothing happens if no connection was made; otherwise the room is left and the connection
        // closed in the background.
        if (connection != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        if (multiUserChat != null) {
                            multiUserChat.leave();
                        }
                        connection.disconnect();

                        connection = null;
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    private ImaginaryTimer timer;

    private void startTimer() {
        // Counts from zero; the first tick is posted at once and later ticks repost every second.
        timer = new ImaginaryTimer(0);
        timer.start();
        runTimer = true;
        if (runTimer) {
            thandler.post(updateTimeTask);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // The null check lets the task keep running after stopTimer without touching the text.
            if (timer != null) {
                textTimer.setText(timer.time());
            }
            if (runTimer){
                // Reposts through handler, which is the chat handler once initLiveChat has run.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void CallWebService() {
        // Called from the counter executor's thread; the fetch is moved onto the UI thread.
        runOnUiThread(fetchData);
    }

    private Runnable fetchData = new Runnable() {
        @Override
        public void run() {
        // Asks for the stream's viewer and love counts; each reply updates its own view.
        final String token = SelnoroManager.getInstance().getUser().optString("token");

            try {
                Selnoro.getVideoWatcherCount(token, streamingId, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        textViewViewer.setText(getString(R.string.label_total_viewer, result.optInt("count")));
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Error get counter", message);
                    }
                });

                Selnoro.getVideoLoveCount(token, streamingId, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        int counter = result.optInt("count");

                        // White icon at zero and red above; a negative count leaves the icon as it
                        // was.
                        if (counter == 0) {
                            buttonImageLove.setImageResource(R.drawable.ic_love_white_big_icon);
                        } else if (counter > 0) {
                            buttonImageLove.setImageResource(R.drawable.ic_love_red_big_icon);
                        }

                        textViewTotalLove.setText(String.valueOf(counter));
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Error get counter", message);
                    }
                });
            } catch (Exception ex){
                Log.i("error","exception get counter");
            }
        }
    };

    public void startVideoCount() {
        service = Executors.newSingleThreadScheduledExecutor();
        // Runs every 10 s with no initial delay. countStarted is set just after this call, so the
        // first run may find it false and the first fetch may come 10 s later.
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (countStarted) {
                    Log.e("Counter", "Executed!");
                    CallWebService();
                }
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Only open sessions matter. OPENED_TOKEN_UPDATED follows a granted permission
            // request, so sharing turns on and the camera is reopened; other open states rerun
            // checkAllowFacebookShare once when a session had to be opened first.
            if (session != null && session.isOpened()) {

                if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                    Log.i("Facebook", "token updated");
                    buttonShareFB.setBackgroundResource(R.drawable.fb_on_small_icon);
                    shareFB = true;
                    try {
                        // The old camera is released and reopened at the same index, with the
                        // preview restarted on the existing holder.
                        stopPreview();

                        mCamera = Camera.open(mCameraId);
                        mCamera.setPreviewCallback(BroadcastLive.this);

                        mCamera.setPreviewDisplay(holder);
                        previewRunning = true;

                        Camera.Parameters parms = mCamera.getParameters();
                        CameraUtils.choosePreviewSize(parms, imageWidth, imageHeight);
                        mCamera.setParameters(parms);
                        mCamera.setPreviewCallback(BroadcastLive.this);
                        mCamera.startPreview();
                        Camera.Size cameraPreviewSize = parms.getPreviewSize();
                        currentCameraWidth = cameraPreviewSize.width;
                        currentCameraHeight = cameraPreviewSize.height;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("Facebook", "token ready to request");
                    if (pendingReAuth) {
                        pendingReAuth = false;
                        checkAllowFacebookShare();
                    }
                }
            }
        }
    };

    public void checkAllowFacebookShare() {
        Session session = Session.getActiveSession();
        // One step per call: open a session with read permissions, then request publish_actions,
        // then turn sharing on once it is held.
        if (!session.isOpened()) {
            Log.i("Facebook", "Session not open check session");

            pendingReAuth = true;
            Session.openActiveSession(this, true, Arrays.asList("email", "public_profile", "user_friends"), sessionCallback);
        } else if (!session.getPermissions().contains(PERMISSION)) {
            requestPublishPermissions(session);
        } else {
            buttonShareFB.setBackgroundResource(R.drawable.fb_on_small_icon);
            shareFB = true;

            try {
                stopPreview();
                mCamera = Camera.open(mCameraId);
                mCamera.setPreviewCallback(BroadcastLive.this);

                mCamera.setPreviewDisplay(holder);
                previewRunning = true;

                Camera.Parameters parms = mCamera.getParameters();
                CameraUtils.choosePreviewSize(parms, imageWidth, imageHeight);
                mCamera.setParameters(parms);
                mCamera.setPreviewCallback(BroadcastLive.this);
                mCamera.startPreview();
                Camera.Size cameraPreviewSize = parms.getPreviewSize();
                currentCameraWidth = cameraPreviewSize.width;
                currentCameraHeight = cameraPreviewSize.height;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestPublishPermissions(Session session) {
        if (session != null) {
            // Asks for publish permission with an everyone audience; the result comes back through
            // onActivityResult and then sessionCallback.
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(this, PERMISSION)
                    .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                    .setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    public void shareToFacebook() {
        Session session = Session.getActiveSession();
        // Posts the stream link as the moment to the 'me/selnoro_id:share' graph path;
        // executeAndWait blocks, which is why shareToSocial calls this from doInBackground.
        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            String momentObject = urlFeed + streamingId;
            Log.i("Facebook", momentObject);
            params.putString("moment", momentObject);
            params.putString("fb:explicitly_shared", "true");

            Request request = new Request(Session.getActiveSession(), "me/selnoro_id:share", params, HttpMethod.POST);
            Response response = request.executeAndWait();

            Log.i("Facebook", response.toString());

        } else {
            Log.i("Facebook", "Session not valid");
        }
    }

    public void shareToSocial() {
        AsyncTask<Void, Void, Void> doShare = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The flags are read when the task runs, so toggles made up to that moment still
                // count.
                if (shareTwitter) {
                    shareToTwitter();
                }
                if (shareFB) {
                    shareToFacebook();
                }
                return null;
            }
        };

        doShare.execute();
    }

    public void checkAllowTwitterShare() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BroadcastLive.this);
        String oauthAccessToken = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
        String oauthTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
        // Connected means both the stored token and secret are non-blank; sharing then turns on
        // and is saved as the default.
        boolean isTwitterConnected = !(StringUtil.isNullOrWhitespace(oauthAccessToken) || StringUtil.isNullOrWhitespace(oauthTokenSecret));
        if (!isTwitterConnected) {
            String message = "Please connect your Twitter on Setting menu";
            SelnoroManager.getInstance().showDialog(this, message, null);
        } else {
            shareTwitter = true;
            SelnoroManager.getInstance().saveSetting(this, "auto_share_twitter", shareTwitter);
            buttonShareTwitter.setBackgroundResource(R.drawable.twitter_on_small_icon);
        }
    }

    class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String oauthAccessToken = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
                String oauthTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

                // Posts params[0] as a tweet with the stored token pair; returns false without
                // tokens or on a Twitter error.
                if (!StringUtil.isNullOrWhitespace(oauthAccessToken) && !StringUtil.isNullOrWhitespace(oauthTokenSecret)) {
                    AccessToken accessToken = new AccessToken(oauthAccessToken, oauthTokenSecret);
                    TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(params[0]);


                    return true;

                }
            } catch (TwitterException e) {
                e.printStackTrace();

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            if (result) {
                Log.i("Twitter", "Tweet updated!");
            }
        }
    }

    public void showDialog() {

        // Shown after the probe succeeds and kept until dismissDialog; touches outside do not
        // close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Connecting to server...");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        progressDialog.show();
    }

    public void dismissDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissHandler(){
        pushHandler = new Handler();
        // Fallback if no live_ready push arrives: 10 s after startStreaming the same start steps
        // as onNotice run, unless the push already ran them.
        pushHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isReceivePush) {
                    dismissDialog();
                    startTimer();
                    startVideoCount();
                    countStarted = true;
                    isReceivePush = true;


                    // The internet check begins 4 s after the counters.
                    pushHandler = new Handler();
                    pushHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduleInet();
                        }
                    }, 4000);
                }

            }
        }, 10000);
    }

    public void stopScheduleInet() {
        // Cancels the repeating check, interrupting it if running, then stops the recorder, leaves
        // the chat, stops the timer and closes the screen on OK.
        scheduledFuture.cancel(true);
        stopRecording();
        leaveLiveChat();
        stopTimer();

        // Set before the dialog so failures already queued on the UI thread do not run this again.
        isScheduleFinish = true;

        btnRecord.setImageResource(R.drawable.ic_stream_start_button);

        SelnoroManager.getInstance().showDialog(this, "Sorry, your internet is too slow. Please try again later", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelnoroManager.getInstance().dismissDialog();
                BroadcastLive.this.finish();
            }
        });
    }

    public void scheduleInet() {
        // Checks every 10 s from the start on the executor pool; a failure is handed to the UI
        // thread, where isScheduleFinish lets only the first one end the stream.
        scheduledFuture = scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {

                if (!Selnoro.hasInternetAccess(BroadcastLive.this)) {
                    Log.i("InternetCheck", "Executed!");
                    BroadcastLive.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isScheduleFinish) {
                                stopScheduleInet();
                            }
                        }
                    });
                }
            }
        }, 0, 10 , TimeUnit.SECONDS);
    }

    public void getLocation(double latitude, double longitude) {
        String token = SelnoroManager.getInstance().getUser().optString("token");
        // Turns coordinates into a place through the backend; success stores it for
        // requestVideoStreaming, error turns the location button off.
        Selnoro.getLocation(token, latitude, longitude, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                progressDialog.dismiss();
                textViewGeolocation.setText(result.optString("address"));
                geoLocation = true;
                geoJSON = result;
            }

            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                isGeolocationActive = false;
                buttonGeolocation.setBackgroundResource(R.drawable.geolocation_inactive);
                textViewGeolocation.setText("");
            }
        });
    }

    public class TransferFileListener implements FTPDataTransferListener {

        public void started() {
        }
        public void transferred(int length) {
            // length is the byte count of this chunk, added to the running total.
            totalSizeTransfer = totalSizeTransfer + length;

            // Percent of the probe sent: 160,256 of 320,512 bytes gives 16,025,600 / 320,512 = 50;
            // the long product keeps large totals from overflowing before the division.
            int progress = (int) (totalSizeTransfer * 100 / (int) fileSize);
            transferProgress = progress;
            Bundle data = new Bundle();


            data.putInt("complete", progress);

            android.os.Message message = new android.os.Message();
            message.what = UPDATE_PROGRESS;
            message.setData(data);
            // Only pushHandler's current target sees this; UploadProgressHandler ignores
            // UPDATE_PROGRESS.
            pushHandler.sendMessage(message);
        }

        public void completed() {
            // Read by the 5 s deadline and by the upload task's onPostExecute.
            transferComplete = true;
        }
        public void aborted() {
            // Abort and failure both close the upload dialog through the handler's thread.
            pushHandler.sendEmptyMessage(CLOSE_PROGRESS);
        }
        public void failed() {
            pushHandler.sendEmptyMessage(CLOSE_PROGRESS);
        }
    }

    private class UploadProgressHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs on the thread that made this handler in showDialogFTP, so the dialog is closed
            // there and not on the upload thread.
            switch (msg.what) {
                case CLOSE_PROGRESS:
                    progressDialogUpload.dismiss();
                    break;
                case UPDATE_PROGRESS:
                    break;
            }
        }
    }

    private  BroadcastReceiver onNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // abortBroadcast stops this ordered broadcast from reaching lower-priority receivers,
            // for any push, related to this stream or not.
            abortBroadcast();
            String message = intent.getStringExtra("message");
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject data = jsonObject.optJSONObject("data");
                String pushType = data.optString("type");
                String videoIDPush = data.optString("video_id");
                // The push must be of type live_ready and carry the current streamingId, compared
                // without regard to case.
                if (pushType.equalsIgnoreCase("live_ready") && videoIDPush.equalsIgnoreCase(streamingId)) {
                    // Start steps: close the connecting dialog, start the timer and counters, and
                    // schedule the internet check 4 s later; isReceivePush keeps the fallback from
                    // repeating them.
                    if (!isReceivePush) {
                        dismissDialog();
                        startTimer();
                        startVideoCount();
                        countStarted = true;
                        isReceivePush = true;

                        pushHandler = new Handler();
                        pushHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleInet();
                            }
                        }, 4000);
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

    };

}
