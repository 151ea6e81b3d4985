/*
 * Shows the signed-in user's live-video timeline in a two-column pull-to-refresh list, with a
 * front-camera preview and a header button that shows a video count refreshed every 10 s. onCreate
 * reads the user's token, and onCreateView builds the views and starts the counter scheduler.
 * onActivityCreated wires the buttons and requests the first page through handler, which pads
 * short results to four items with placeholder entries. Pulling up fetches older entries through
 * refreshHandler and appends them to the same videos list the adapter holds; pulling down opens
 * the broadcast screen. Lifecycle callbacks switch the counter and visible flags and open or
 * release the camera, whose preview attaches to the surface in surfaceCreated.
 */
package tv.selnoro.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.AllVideoActivity;
import tv.selnoro.android.BroadcastLive;
import tv.selnoro.android.LoginActivity;
import tv.selnoro.android.SelnoroApp;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.PushService;
import tv.selnoro.android.R;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.adapter.AdapterLiveTimeline;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.model.PostTime;
import tv.selnoro.android.twitter.connect.ConstantValues;
import tv.selnoro.android.utils.AspectFrameLayout;
import tv.selnoro.android.utils.CameraUtils;
import tv.selnoro.android.utils.GridItemClickListener;

/**
 * Implements SurfaceHolder.Callback so surface events drive the camera preview, and
 * GridItemClickListener so the adapter can report taps by list position.
 */
public class HomeTimelineFragment extends BaseFragment implements SurfaceHolder.Callback,GridItemClickListener {

    public static String TAG = HomeTimelineFragment.class.getSimpleName();
    /**
     * Null whenever no camera is held: openCamera throws if it is already set, and releaseCamera
     * sets it back to null. surfaceCreated and surfaceChanged use it with no null check, so they
     * depend on openCamera having run in onResume first.
     */
    private Camera mCamera;
    /**
     * The adapter is built over this exact list, so every add made by the handlers and by addVideo
     * shows up after notifyDataSetChanged.
     */
    private ArrayList<JSONObject> videos;
    /**
     * Read on the scheduler thread on each tick and written on the main thread by the lifecycle
     * callbacks.
     */
    private boolean counter=true;
    private PullToRefreshListView gridView;
    private AdapterLiveTimeline adapter;
    private LinearLayout homeNoContent;
    private ScheduledExecutorService scheduler;
    /**
     * Holds only the most recent page's "data" array; the items themselves are copied into videos.
     */
    private JSONArray allVideos;
    private ProgressBar progressBar;
    /**
     * Static and set in onCreate; both timeline requests send it, while fetchData reads its own
     * copy from the user on each run.
     */
    public static String token;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Button counterButton;
    private View headerView;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment; used only to delay the broadcast launch.
     */
    private Handler thandler = new Handler();
    private RelativeLayout fakeLayout;
    private Button watchNow;

    /**
     * True only between onResume and onPause or onStop; the no-internet dialog in handler.onError
     * is shown only while it is set.
     */
    private boolean visible = false;

    /**
     * Desired preview size, passed to CameraUtils.choosePreviewSize by both openCamera and
     * surfaceChanged.
     */
    private int imageWidth = 720;
    private int imageHeight = 1280;

    //attach counter
    private Runnable fetchData = new Runnable() {

        @Override
        public void run() {
             String token = SelnoroManager.getInstance().getUser().optString("token");
            try {
                // CallWebService posts this runnable to the UI thread, so the count request starts
                // there. optString returns an empty string when "count" is absent, and that empty
                // text is shown as is.
                Selnoro.getVideoCount(token, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String counterValue = data.optString("count");
                        counterButton.setText(counterValue);

                    }

                    @Override
                    public void onError(String error) {

                        Log.i("Error get counter",error);
                    }
                });
            }catch(Exception e){
                Log.i("error", "exception get counter");
            }

        }
    };

    private SelnoroResponseHandler handler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {



                // A page has loaded, so pulling up for older items is now offered; initializeViews
                // allowed only pull-down, and onError goes back to that.
                gridView.setMode(PullToRefreshBase.Mode.BOTH);
                allVideos = response.optJSONArray("data");
                int total = allVideos.length();
                progressBar.setVisibility(View.GONE);
                fakeLayout.setVisibility(View.GONE);


                // Items are appended in server order after anything already in the list.
                for(int i=0;i<total;i++){

                        videos.add(allVideos.optJSONObject(i));


                }


                    // Pads the list with 4 - total placeholders: 1 item gets 3, 2 get 2, 3 get 1.
                    // For example, a page of 2 leaves videos as [v0, v1, p, p]. A total of 0
                    // matches no case and adds nothing.
                    if (total < 4) {
                        try {
                            // The placeholder carries only a user_id, the one field
                            // onGridItemClicked checks before opening a video.
                            String fake = "{\n" +
                                    "   \"user_id\": \"69\"\n" +
                                    "}\n\n";

                            // One object is built and the same instance is added for each
                            // placeholder slot.
                            JSONObject fakeObject = new JSONObject(fake);


                            switch(total) {
                                case 1:
                                    //total=1 --> fill count to 4
                                    for (int i = 0; i < 3; i++) {
                                        videos.add(fakeObject);
                                    }
                                    Log.e(TAG, "case 1");
                                    break;
                                case 2:
                                    //total=2 --> fill count to 4
                                    for (int i = 0; i < 2; i++) {
                                        videos.add(fakeObject);
                                    }
                                    Log.e(TAG, "case 2");
                                    break;
                                case 3:
                                    //total=3 --> fill count to 4
                                    for (int i = 0; i < 1; i++) {
                                        videos.add(fakeObject);
                                    }
                                    Log.e(TAG, "case 3");
                                    break;

                        }

                    } catch(JSONException e){
                        e.printStackTrace();
                    }

                }
                // Notified once after all additions and padding, then the pull animation is
                // stopped.
                adapter.notifyDataSetChanged();
                gridView.onRefreshComplete();

        }

        // Error strings are compared case-insensitively: "No Content" reveals the empty view,
        // "noInet" shows a dialog only while visible, and "Unauthorized" shows a dialog whose
        // click logs the user out.
        @Override
        public void onError(String error) {

            Log.i("Handler Error", error);
            progressBar.setVisibility(View.GONE);
            if(error.equalsIgnoreCase("No Content"))homeNoContent.setVisibility(View.VISIBLE);
            if(error.equalsIgnoreCase("noInet")){

                Log.i("Handler Error","No internet connecection");
                // A NullPointerException raised while showing the dialog is printed rather than
                // thrown.
                try {
                    if (visible) {
                        SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
                    }
                } catch (NullPointerException e) {
                   e.printStackTrace();
                }


            }
            if(error.equalsIgnoreCase("Unauthorized")){

                SelnoroManager.getInstance().showDialog(getActivity(), "Something wrong happened, please relogin your account", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                });


            }
            // Runs after every error, so pull-up for older items stays off until a page loads.
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            gridView.onRefreshComplete();


        }
    };


    /**
     * Handles older pages: appends the items at the end with no placeholder padding and no mode
     * change. Errors only hide the progress bar and stop the refresh animation.
     */
    private SelnoroResponseHandler refreshHandler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject data) {

            allVideos = data.optJSONArray("data");
            int total = allVideos.length();
            progressBar.setVisibility(View.GONE);

            for(int i=0;i<total;i++) {

                videos.add(allVideos.optJSONObject(i));

            }
            adapter.notifyDataSetChanged();
            gridView.onRefreshComplete();

        }

        @Override
        public void onError(String responseString) {

            Log.i("Handler Error", responseString);
            progressBar.setVisibility(View.GONE);
            gridView.onRefreshComplete();

        }
    };


    /**
     * OnRefreshListener2 gives separate callbacks for pulling from the start and from the end; the
     * end callback only fires once a mode of BOTH has been set.
     */
    private PullToRefreshBase.OnRefreshListener2 pullToRefreshListener = new PullToRefreshBase.OnRefreshListener2(){

        @Override
        public void onPullDownToRefresh(PullToRefreshBase testRefreshView) {
            // Pulling down opens the broadcast screen

            Tracker t = ((SelnoroApp) getActivity().getApplication()).getTracker(SelnoroApp.TrackerName.APP_TRACKER);
            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Broadcast").setLabel("Broadcast selfvid").build());
            new goToBroadcast().execute();



        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase testRefreshView) {
            // Load older videos, starting from the date of the last one

            int length = videos.size();
            // Stays 0 for an empty list, the same time value as the first request. optInt also
            // yields 0 when the last item has no "date", as a trailing placeholder has none.
            int lastTime = 0;

            if(length > 0) {

                lastTime = videos.get(length-1).optInt("date");
                Log.i("Last Time",String.valueOf(lastTime));

            }


            try{
                // The response goes to refreshHandler, which appends to videos.
                Selnoro.getFollowingLive(token, lastTime, PostTime.OLD, refreshHandler);
            }catch (Exception ex){
                ex.printStackTrace();
            };


        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, not in onCreateView, so the list outlives view re-creation while
        // initializeViews builds a new adapter over it each time.
        videos = new ArrayList<>();

        try {
            // getString throws when "token" is missing, which leaves the static token unchanged.
            token = SelnoroManager.getInstance().getUser().getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_timeline, container, false);
        // Must run before initializeProcess, which sets listeners on counterButton and watchNow.
        initializeViews(rootView);

        // Fires at once and then every 10 s, 10 s after the previous run ends. It runs on its own
        // thread, and the counter flag decides whether each run calls the server. onResume sets
        // the flag, and onPause, onStop and onDestroy clear it. onDestroyView shuts it down.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Each tick calls CallWebService, which hands the work back to the UI thread.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void  run() {

                if(counter) {
                    Log.i("Counter", "Executed!");
                    System.out.println(new Date());
                    CallWebService();
                }

            }
        }, 0, 10, TimeUnit.SECONDS);


        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wires the buttons and sends the first timeline request once the activity exists.
        initializeProcess();
    }

    @Override
    public void initializeViews(View self) {
        super.initializeViews(self);
        gridView = (PullToRefreshListView)self.findViewById(R.id.gridView);
        gridView.setOnRefreshListener(pullToRefreshListener);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        homeNoContent =(LinearLayout)self.findViewById(R.id.home_no_content);
        homeNoContent.setVisibility(View.GONE);
        fakeLayout = (RelativeLayout)self.findViewById(R.id.fakeLayout);

        watchNow = (Button)self.findViewById(R.id.watchNow);

        progressBar = (ProgressBar)self.findViewById(R.id.homeIndicator);
        surfaceView = (SurfaceView)self.findViewById(R.id.surfaceViewSelfie);
        holder= surfaceView.getHolder();
        holder.addCallback(this);
        // The header is inflated with no parent and added as a list header, so it scrolls with the
        // rows. It is added before setAdapter, as older ListView versions require.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // call the inflate method - use inflater instance
        headerView = inflater.inflate(R.layout.header_home_view,null,false);
        counterButton = (Button)headerView.findViewById(R.id.counter_button);



        ListView actualListView = gridView.getRefreshableView();
        actualListView.addHeaderView(headerView);
        adapter = new AdapterLiveTimeline(getActivity(), videos);
        // Rows hold two items each; clicks come back through onGridItemClicked with an item
        // position.
        adapter.setNumColumns(2);
        adapter.setBackgroundResource(R.drawable.row);
        adapter.setOnGridClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initializeProcess() {
        super.initializeProcess();

        // The counter button and watchNow both open AllVideoActivity with the same fade
        // transition.
        counterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AllVideoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        watchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AllVideoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        initFirstTimeline();


    }

    private void CallWebService(){

        // Called from the scheduler thread; moving to the UI thread lets fetchData update
        // counterButton.
        getActivity().runOnUiThread(fetchData);

    }

    @Override
    public void onStop() {
        // onStop clears both flags in case onPause has not already done so.
        visible = false;
        super.onStop();
        counter=false;
    }

    @Override
    public void onResume() {

        Log.e(TAG,"onResume");
        // The scheduler keeps running while paused and only skips ticks, so setting this resumes
        // counting on the next tick.
        counter = true;

        visible = true;

        // onResume is already on the UI thread, so runOnUiThread runs openCamera at once, before
        // super.onResume. Because onPause releases the camera, each resume finds mCamera null and
        // openCamera does not throw.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                openCamera(imageWidth, imageHeight);

            }
        });

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e(TAG,"onPause");
        counter = false;
        visible = false;
        // The camera is released on each pause so it is not held while the fragment is in the
        // background.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the scheduler along with the view; the next onCreateView creates a new one.
        scheduler.shutdownNow();
    }

    @Override
    public void  onDestroy(){
        Log.e(TAG,"onDestroy");
        super.onDestroy();
        counter = false;
        visible = false;
        Selnoro.cancelRequest();
        releaseCamera();
    }


    private void initFirstTimeline(){

        // The connectivity check runs off the main thread, and only its UI updates are posted
        // back. The first-page request below is sent at once without waiting for the check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!Selnoro.hasInternetAccess(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
                        }
                    });
                }
            }
        }).start();

        int time = 0;
        // A time of 0 with PostTime.NEW is the first-page request, handled by handler.
        Selnoro.getFollowingLive(token, time, PostTime.NEW, handler);

    }

    private void logout() {

        SelnoroManager.getInstance().dismissDialog();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key reads as true, so after this block the preference is false in every case.
        if(sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
            editor.commit();
        }
        SelnoroManager.getInstance().setLoginAs(getActivity(), "");

        //Stop Push service
        getActivity().stopService(new Intent(getActivity(), PushService.class));

        //Alihkan ke Connect
        Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
        loginIntent.putExtra("finish", true);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this screen;
        // the current activity is also finished.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        getActivity().finish();


    }


    /**
     * New videos go at the top of the list. When the list is empty, the no-content view is hidden
     * and a fresh adapter, set up as in initializeViews, is set over the same list.
     */
    public void addVideo(JSONObject data) {
        // Counted before the insert, so the adapter is rebuilt only when the list was empty.
        int total = videos.size();

        if (total == 0) {
            homeNoContent.setVisibility(View.GONE);
            adapter = new AdapterLiveTimeline(getActivity(),videos);
            adapter.setNumColumns(2);
            adapter.setBackgroundResource(R.drawable.row);
            adapter.setOnGridClickListener(this);
            gridView.setAdapter(adapter);
        }

        // Inserting at index 0 shifts every existing item down by one.
        videos.add(0, data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        Log.e(TAG,"surfaceCreated");
        try {
            // Uses the holder field, which is the same surfaceView holder this callback receives.
            // An IOException is rethrown unchecked.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException ioe) {

            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        Log.d(TAG, "surfaceChanged fmt=" + format + " size=" + width + "x" + height +
                " holder=" + surfaceHolder);

        // Reapplies the preview size each time the surface's format or size changes.
        Camera.Parameters parms = mCamera.getParameters();
        CameraUtils.choosePreviewSize(parms, imageWidth, imageHeight);
        mCamera.setParameters(parms);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        Log.d(TAG, "surfaceDestroyed holder=" + holder);
        // The null check matters because releaseCamera clears mCamera before it hides the view, so
        // a surfaceDestroyed caused by that hiding skips a second release.
        if(mCamera != null){
            releaseCamera();
        }


    }

    public void openCamera(int desiredWidth, int desiredHeight) {
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first front-facing camera by index. Camera.open() with no argument returns
        // null when there is no back-facing camera, which the next check turns into an exception.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(i);
                break;
            }
        }
        if (mCamera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            mCamera = Camera.open();    // opens first back-facing camera
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters parms = mCamera.getParameters();

        CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);

        // leave the frame rate set to default
        mCamera.setParameters(parms);

        // Rotates the preview by 90 degrees for the portrait layout.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();

        String previewFacts = "";
        Camera.Size cameraPreviewSize = parms.getPreviewSize();
        previewFacts = cameraPreviewSize.width + "x" + cameraPreviewSize.height;
        Log.i(TAG, "Camera config: " + previewFacts);
        // getView() must be non-null here, which holds because onResume runs after onCreateView.
        AspectFrameLayout layout = (AspectFrameLayout)getView().findViewById(R.id.continuousCapture_afl);
        // Height over width of the chosen preview size: a 1280x720 preview gives 720 / 1280 =
        // 0.5625.
        layout.setAspectRatio((double) cameraPreviewSize.height / cameraPreviewSize.width);
        // Making the SurfaceView visible creates its surface, which triggers surfaceCreated to
        // attach the preview.
        surfaceView.setVisibility(View.VISIBLE);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // The preview callback is cleared before release so no frame callback can reach a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "releaseCamera -- done");
            surfaceView.setVisibility(View.GONE);
        }
    }



    @Override
    public void onGridItemClicked(View view, int position, long id) {

        // The item is turned into a string and parsed again just to read user_id; the original
        // adapter object is the one passed to showVideo.
        String videoObject = adapter.getItem(position).toString();



        try {
            JSONObject object = new JSONObject(videoObject);
            Log.i("item Clicked",object.toString());
            // placeholder items (user_id 69) are not clickable
            if(!object.optString("user_id").equalsIgnoreCase("69")) {
                JSONObject video = (JSONObject) adapter.getItem(position);
                VideoDetailActivity.showVideo(getActivity(), video);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Its background step does nothing; it only moves the launch to onPostExecute on the main
     * thread after the pull completes.
     */
    private class goToBroadcast extends AsyncTask<Void, Void, String> {


            @Override
            protected String doInBackground(Void... params) {
                // The returned value reaches onPostExecute but is not used to decide anything.
                return "oke";
            }

            @Override
            protected void onPostExecute(final String success) {


                gridView.onRefreshComplete();
                super.onPostExecute(success);

                    // Waits 500 ms after ending the refresh animation, then starts BroadcastLive
                    // with the extra "key" set to "isFront".
                    thandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), BroadcastLive.class);
                            intent.putExtra("key","isFront");
                            startActivity(intent);
                        }
                    }, 500);
            }

        }

}
