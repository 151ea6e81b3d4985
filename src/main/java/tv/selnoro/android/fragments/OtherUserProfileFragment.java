/*
 * Shows another user's profile: a header with avatar, name, counts and a follow button sits above
 * a pull-to-refresh list of that user's videos. onCreate reads the session token and the target
 * user ID, and onCreateView builds the views and sends the profile and follow-status requests.
 * onActivityCreated then wires the followers/following button and requests the first page of
 * videos. The first page comes back through firstHandler and older pages, loaded by pulling from
 * the end, through handlerRefresh; both append to the shared listItem that backs the adapter. The
 * follow button sends a follow or an unfollow request depending on isFollowing.
 */
package tv.selnoro.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.OtherUserFollowActivity;
import tv.selnoro.android.R;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.adapter.ItemProfileAdapter;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.model.PostTime;

/**
 * This is for other user account profile
 */
public class OtherUserProfileFragment extends BaseFragment {

    // - Start Class Constant
    public static String TAG = "OtherUserProfileFragment";
    // - End Class Constant


    // - Start Class Property Defaul Value
    private static int TOP_HEIGHT = 0; // Header size change from resource.
    /**
     * Set in onScroll to how far the header has scrolled up, as a fraction of TOP_HEIGHT, capped
     * at 1.
     */
    private float alpha; // Header scroll fraction.
    /**
     * Set from the follow-status response and after each successful follow or unfollow; the follow
     * button's listener reads it to choose which request to send.
     */
    boolean isFollowing = false; // Following system
    // - End Class Property Defaul Values


    // - Start Property
    private ImageView mNormalImage; // Image Background
    private View headerView; // Header Top Profile
    private PullToRefreshListView lvItem; //  Recycle List
    private ItemProfileAdapter itemProfileAdapter; // Adapter to create recycle list adapter
    /**
     * Created in initializeLibs and shared by the adapter and both response handlers; the last
     * element's "date" is the cursor for loading older videos.
     */
    private ArrayList<JSONObject> listItem;  // Array video
    private LinearLayout noContent; // View for no content
    private ProgressBar progressBar; // Progress earlier
    /**
     * Filled with the user's first name once the profile request succeeds.
     */
    TextView noContentField;
    public String token; // Token
    /**
     * Read from the fragment arguments under the key "user_ID".
     */
    public String userID; // Other User ID
    /**
     * Stays null until the profile response arrives, and it is passed to the follow list screen
     * when the followers/following button is tapped.
     */
    public String firstName; // First name current profile
    // - Start Following User Control
    ImageButton followingButton;
    /**
     * Disabled in initializeViews until the follow-status response says which state to show.
     */
    Button followButton;
    // - End Following User Control
    // - View Header Top

    ImageView avatar;
    TextView name;
    TextView followingFollower;
    ImageView verifyIcon;

    // - Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TOP_HEIGHT is static, so every instance shares it; it must be set here, before
        // initializeViews sizes the header and onScroll divides by it.
        TOP_HEIGHT = (int) getResources().getDimension(R.dimen._dimen_image_home_item_height_profile);

        try{
            // If getString throws, the next line is skipped too, so userID also stays null.
            token = SelnoroManager.getInstance().getUser().getString("token");
            userID = getArguments().getString("user_ID");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Runs before any view or handler touches listItem.
        initializeLibs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        setHasOptionsMenu(true);
        initializeViews(view);
        return view;
    }

    @Override
    public void initializeLibs() {
        super.initializeLibs();
        // A fresh list on each onCreate, so videos from an earlier instance are not kept.
        listItem = new ArrayList<JSONObject>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initializeProcess relies on followingButton and lvItem, which initializeViews already
        // set during onCreateView.
        initializeProcess();
        initializeActions();
    }

    @Override
    public void initializeViews(View view) {
        super.initializeViews(view);
        lvItem = (PullToRefreshListView) view.findViewById(R.id.lv_profile);
        lvItem.setOnRefreshListener(pullToRefreshListener);
        noContent = (LinearLayout) view.findViewById(R.id.profile_no_content);
        noContentField = (TextView) view.findViewById(R.id.no_content_text);
        progressBar = (ProgressBar) view.findViewById(R.id.profileVideoIndicator);

        // - Start To Create Header ListView Top
        mNormalImage = (ImageView) view.findViewById(R.id.normal_image);
        // The header is inflated with no parent, so its layout params are set explicitly below;
        // they are AbsListView.LayoutParams because it becomes a list header.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.header_view_profile, null, false);
        // - Set up height header layout.
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
        // - End set height header layout margin top.
        avatar = (ImageView)headerView.findViewById(R.id.img_user);
        // Declared final so the anonymous profile handler can write to it.
        final TextView joined = (TextView) headerView.findViewById(R.id.txt_profile_description);
        name = (TextView) headerView.findViewById(R.id.txt_profile_username);
        followButton = (Button)headerView.findViewById(R.id.btn_edit_profile);
        // Stays disabled until the follow-status response arrives; if that request fails, it
        // remains disabled.
        followButton.setEnabled(false);
        followButton.setBackgroundResource(R.drawable.follow_button);
        followButton.setOnClickListener(followButtonListener);
        followingButton = (ImageButton)headerView.findViewById(R.id.follow_following_button);
        verifyIcon = (ImageView)headerView.findViewById(R.id.iconVerified);
        followingFollower = (TextView)headerView.findViewById(R.id.followText);

        try{
            // The profile callbacks write straight into the header views found above.
            Selnoro.getUserProfile(userID, token, new SelnoroResponseHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Data Join", result.toString());
                    String dataAvatar = result.optString("avatar");
                    String background = result.optString("background");
                    String dataJoin = result.optString("join_date");
                    String sumMoment = result.optString("sum_moment");
                    firstName = result.optString("firstname");
                    // Only the string "1" (any case) counts as verified; any other value leaves
                    // the icon as the layout defines it.
                    boolean isVerify = result.optString("is_verify").equalsIgnoreCase("1");
                    if(isVerify==true){
                        verifyIcon.setVisibility(View.VISIBLE);
                    }
                    name.setText(result.optString("fullname"));
                    noContentField.setText("Hmmm...Seems like "+firstName+" dont have\nany content yet");
                    // For example, sum_follower "12" and sum_following "3" give "12 Followers   3
                    // Followings".
                    String follow = result.optString("sum_follower") + " " + "Followers   "+ result.optString("sum_following") + " " + "Followings";
                    followingFollower.setText(follow);
                    Picasso.with(getActivity()).load(dataAvatar).placeholder(R.drawable.avatar_my_profile).transform(new CropCircleTransformation()).into(avatar);
                    Picasso.with(getActivity()).load(background).into(mNormalImage);
                    // The HTML snippet is parsed and its text concatenated as the separator
                    // between the join date and the moments count.
                    joined.setText(dataJoin + Html.fromHtml("<span>&#160&#160</span>") + sumMoment + " moments");
                }

                @Override
                public void onError(String message) {
                    Log.i("Error Get User Profile", message);
                }
            });
        }catch (Exception ex){ex.printStackTrace();}


        // - Is Following
        Selnoro.isFollowing(token, userID, new SelnoroResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                // optBoolean yields false when "following" is missing, so a missing field shows
                // the follow state; both branches enable the button.
                if(result.optBoolean("following")==true){
                    isFollowing = true;
                    followButton.setBackgroundResource(R.drawable.following_button);
                    followButton.setEnabled(true);
                }else{
                    followButton.setEnabled(true);
                    isFollowing = false;
                    followButton.setBackgroundResource(R.drawable.follow_button);
                }
            }

            @Override
            public void onError(String message) {
                Log.i("error", message);
            }
        });

        // The header is added to the inner ListView here, before initUserRecentVideo sets the
        // adapter.
        ListView actualListView = lvItem.getRefreshableView();
        actualListView.addHeaderView(headerView);
        lvItem.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.i("onScrollStateChanged", "called!");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // - Caculate Alpha
                alpha = ((float) -headerView.getTop()) / TOP_HEIGHT;
                // Example: a header top of -150 with TOP_HEIGHT 300 gives 0.5; once scrolled past
                // its full height the value stays at 1.
                if (alpha > 1) {
                    alpha = 1;
                }
                // The background moves at half the header's offset for a parallax effect: a header
                // top of -100 puts the image top at -50.
                mNormalImage.setTop(headerView.getTop() / 2);

            }
        });

    }

    @Override
    public void initializeProcess() {
        super.initializeProcess();
        // Opens the follow list screen for this user, passing the ID and first name under
        // "user_ID" and "name".
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Follow following", "tapped");
                Intent followUser = new Intent(getActivity(), OtherUserFollowActivity.class);
                followUser.putExtra("user_ID", userID);
                followUser.putExtra("name", firstName);
                startActivity(followUser);
            }
        });

        initUserRecentVideo();
    }

    // Initialize List View First Time
    public void initUserRecentVideo(){
        try{
            // Connectivity is checked off the main thread; mode changes go through runOnUiThread
            // because views may only be touched on the UI thread. This check does not hold back
            // the first video request below.
            // The worker keeps this activity: getActivity() is null once the user has left.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Selnoro.hasInternetAccess(activity)==false){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelnoroManager.getInstance().showDialog(activity, "Selnoro is required internet connection", null);
                                lvItem.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lvItem.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            }
                        });
                    }
                }
            }).start();

            // A time of 0 with PostTime.NEW asks for the newest page.
            int time = 0;
            // firstHandler appends into listItem, the same list the adapter built next wraps.
            Selnoro.getUserVideo(token, userID, time, PostTime.NEW, firstHandler);
            itemProfileAdapter = new ItemProfileAdapter(getActivity(), 0, listItem, new ItemProfileAdapter.ItemProfileInterface(){
                @Override
                public void onItemProfileClick(int position, JSONObject videos, View v, ViewGroup viewGroup) {
                    // Tapping a video opens its detail screen with that video's JSON.
                    VideoDetailActivity.showVideo(getActivity(), videos);
                }
            });
            lvItem.setAdapter(itemProfileAdapter);
        }catch (Exception ex){ex.printStackTrace();}
    }

    // Pull To Refresh Listener
    private PullToRefreshBase.OnRefreshListener pullToRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // The cursor is the last loaded video's "date" read as an int; with an empty list 0 is
            // sent. Example: a last date of 1500 asks for OLD videos relative to 1500.
            int lenght = listItem.size();
            int lastTime = 0;
            if (lenght > 0) {
                lastTime = listItem.get(lenght - 1).optInt("date");
                Log.i("Last Time", String.valueOf(lastTime));
            }
            try{
                Selnoro.getUserVideo(token, userID, lastTime, PostTime.OLD, handlerRefresh);
            }catch (Exception ex){ex.printStackTrace();}
        }
    };

    // Call First API
    private SelnoroResponseHandler firstHandler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject result) {
            // The spinner is hidden whether or not the page has videos.
            progressBar.setVisibility(View.GONE);
            JSONArray videos = result.optJSONArray("data");
            int total = videos.length();
            // An empty first page shows the no-content view; any videos hide it.
            if(total>0){
                noContent.setVisibility(View.GONE);
            }else{
                noContent.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < total; i++) {
                JSONObject vid = videos.optJSONObject(i);
                listItem.add(vid);
            }

            itemProfileAdapter.notifyDataSetChanged();
            // Ends the refresh indicator after the new rows are drawn.
            lvItem.onRefreshComplete();
            Log.i("Video List Main API", listItem.toString());
        }

        @Override
        public void onError(String message) {
            Log.i("Handler Error", message);
            // Only the "No Content" message (any case) hides the spinner and shows the
            // placeholder; every error sets manual-refresh-only mode, so pulling from the end no
            // longer loads more.
            if (message.equalsIgnoreCase("No Content")) {
                progressBar.setVisibility(View.GONE);
                noContent.setVisibility(View.VISIBLE);
            }
            lvItem.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            lvItem.onRefreshComplete();
        }
    };

    // - Pull To Refresh
    private SelnoroResponseHandler handlerRefresh = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            JSONArray videos = result.optJSONArray("data");
            int total = videos.length();
            // Older videos are appended after the ones already shown; noContent is not changed
            // here, and an empty page adds nothing.
            for (int i = 0; i < total; i++) {
                JSONObject vid = videos.optJSONObject(i);
                listItem.add(vid);
            }

            itemProfileAdapter.notifyDataSetChanged();
            lvItem.onRefreshComplete();
            Log.i("Video List Main API", listItem.toString());
        }

        @Override
        public void onError(String message) {
            Log.i("Handler Error", message);
            // Unlike firstHandler, the pull mode is kept, so the user can pull again after an
            // error.
            if (message.equalsIgnoreCase("No Content")) {
                progressBar.setVisibility(View.GONE);
            }
            lvItem.onRefreshComplete();
        }
    };

    // - Set Up Following Behaviour
    private View.OnClickListener followButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The background changes at once, but isFollowing flips only in onSuccess, so the next
            // tap chooses its request from the last confirmed state.
            if (isFollowing == false) {
                v.setBackgroundResource(R.drawable.following_button);
                Selnoro.followUser(token, userID, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.i("success Follow", result.toString());
                        isFollowing = true;
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Error Follow", message);
                    }
                });
            } else {
                Log.i("follower", "request unfollow");
                v.setBackgroundResource(R.drawable.follow_button);
                Selnoro.unFollowUser(token, userID, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.i("success Unfollow", result.toString());
                        isFollowing = false;
                    }

                    @Override
                    public void onError(String message) {
                        Log.i("Error Unfollow", message);
                    }
                });
            }
        }
    };
}
