/*
 * Shows the signed-in user's own profile: a header with avatar, background, name, follower counts
 * and a join-date and moment-count line, above a pull-to-refresh list of that user's videos.
 * onCreate reads the token and user id from the session user, initializeViews builds the list,
 * header and option dialog, and onActivityCreated then loads the first page through firstHandler.
 * Later pulls from the end fetch older videos through handlerRefresh, and both handlers append to
 * the same listItem the adapter shows. A long press stores the row view, its JSON and its video id
 * in fields that the delete flow reads after confirmation. The visible flag is set in onResume and
 * cleared in onPause, onStop and onDestroy, and it decides whether connectivity dialogs are shown.
 */
package tv.selnoro.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import tv.selnoro.android.LoginActivity;
import tv.selnoro.android.SelnoroApp;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.PushService;
import tv.selnoro.android.R;
import tv.selnoro.android.UpdateProfileActivity;
import tv.selnoro.android.UserFollowActivity;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.adapter.ItemProfileAdapter;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.model.PostTime;
import tv.selnoro.android.twitter.connect.ConstantValues;

public class UserProfileFragment extends BaseFragment {

    public static String TAG = "UserProfileFragment";
    /**
     * Header height in pixels, read from a dimension resource in onCreate. It is both the header
     * row's height and the divisor in the scroll handler, and being static it is shared by every
     * instance.
     */
    private static int TOP_HEIGHT = 0;
    /**
     * Backing list for ItemProfileAdapter. It is created in initializeLibs, before any view
     * exists, and both response handlers append to it.
     */
    private ArrayList<JSONObject> listItem;
    private PullToRefreshListView lvItem;
    private ItemProfileAdapter itemProfileAdapter;
    /**
     * Static, so the values written in onCreate are shared across instances and stay readable
     * after this fragment is gone.
     */
    public static String token;
    public static String userID;
    private JSONObject user;
    ImageView avatar;
    ImageButton followingButton;
    TextView name;
    /**
     * Row view that was long-pressed; the delete flow fades this exact view out.
     */
    private View rowView;
    private ProgressBar progressBar;
    Animation anim = null;
    private LinearLayout noContent;
    private View headerView;
    private ImageView mNormalImage;
    private float alpha;
    private boolean visible = false;
    Button editButton;
    private Dialog dialog;
    private Button btnDeleteFeature;
    private Button btnRelomobFeature;
    private Button btnCancelDialog;
    /**
     * finalPosition, video_id and itemVideo are all captured in onItemProfileLongClick, and the
     * delete confirmation reads them later, so they describe the most recent long press.
     */
    private int finalPosition;
    private String video_id;
    private JSONObject itemVideo;
    ImageView verifyIcon;
    TextView followingFollower;

    /**
     * Closes the option dialog without any other effect.
     */
    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Closes the option dialog first, then asks for confirmation. The delete request is sent only
     * on Ok, using the video_id captured at long-press time.
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setMessage("Are you sure you want to delete this moment?");
            adb.setNegativeButton("Cancel", null);
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Shown for the whole request. It is hidden either when the fade animation
                    // ends or in onError.
                    progressBar.setVisibility(View.VISIBLE);
                    Selnoro.deleteVideo(video_id, token, new SelnoroResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject result) {

                            // The row fades out before its data is removed. setHasTransientState
                            // keeps the ListView from recycling this row view during the
                            // animation, so the fade stays on the deleted row. The shared
                            // animation gets a fresh listener on each delete, replacing the
                            // previous one.
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    rowView.setHasTransientState(true);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Removes by the JSON object captured at long press, not by
                                    // position.
                                    itemProfileAdapter.remove(itemVideo);
                                    itemProfileAdapter.notifyDataSetChanged();
                                    rowView.setHasTransientState(false);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            rowView.startAnimation(anim);

                        }

                        @Override
                        public void onError(String message) {
                            progressBar.setVisibility(View.GONE);
                            Log.e("Delete failed!", message);
                            // The list is left unchanged on failure, so the row stays and the user
                            // can try again.
                            SelnoroManager.getInstance().showDialog(getActivity(), "Delete failed!, please try again", null);

                        }
                    });
                }
            });
            adb.show();
        }


    };

    private View.OnClickListener onRelomobClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Opens the profile editor. The header images are fetched again in onResume only when the
     * application's edited flag is set.
     */
    private View.OnClickListener editButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){

            UpdateProfileActivity.toUpdateProfileActivity(getActivity());
        }
    };

    /**
     * Handles the first page. Example: 0 videos shows the empty view, while 5 videos hides it and
     * appends 5 rows to listItem.
     */
    private SelnoroResponseHandler firstHandler = new SelnoroResponseHandler() {

        @Override
        public void onSuccess(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            // Pulling from the end is enabled even when the first page is empty, so older videos
            // can still be requested.
            lvItem.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            JSONArray videos = result.optJSONArray("data");

            int total = videos.length();
            if (total > 0)
                noContent.setVisibility(View.GONE);
            else
                noContent.setVisibility(View.VISIBLE);

            for (int i = 0; i < total; i++) {
                JSONObject vid = videos.optJSONObject(i);
                listItem.add(vid);
            }

            itemProfileAdapter.notifyDataSetChanged();
            lvItem.onRefreshComplete();
            Log.i("Video List Main API", listItem.toString());
        }

        // Messages are matched case-insensitively. "No Content" shows the empty view, "noInet"
        // shows a dialog only while the fragment is visible, and "Unauthorized" offers a relogin
        // through logout.
        @Override
        public void onError(String message) {
            Log.i("Handler Error", message);
            progressBar.setVisibility(View.GONE);
            if (message.equalsIgnoreCase("No Content"))
                noContent.setVisibility(View.VISIBLE);
            if (message.equalsIgnoreCase("noInet"))
                try {
                    Log.i("Handler Error", "No internet connecection");
                    if (visible) {
                        SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);

                        lvItem.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            if (message.equalsIgnoreCase("Unauthorized")) {
                SelnoroManager.getInstance().showDialog(getActivity(), "Something wrong happened, please relogin your account", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                });
            }

            // Every error ends in manual-refresh mode, so pulling from the end stays off until a
            // later successful first load switches it back.
            lvItem.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            lvItem.onRefreshComplete();
        }
    };

    /**
     * Handles later pages. It only appends and leaves the empty view and the list mode untouched.
     */
    private SelnoroResponseHandler handlerRefresh = new SelnoroResponseHandler() {

        @Override
        public void onSuccess(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            JSONArray videos = result.optJSONArray("data");

            int total = videos.length();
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
            // Only "No Content" hides the progress bar here.
            if (message.equalsIgnoreCase("No Content"))
                progressBar.setVisibility(View.GONE);
            // Runs for every error, so the pull indicator always stops.
            lvItem.onRefreshComplete();
        }
    };

    /**
     * Uses the "date" of the last loaded item as the paging cursor and asks for PostTime.OLD
     * relative to it. Example: items dated 1700, 1650 and 1600 give last_time 1600. An empty list,
     * or an item without "date", gives 0 because optInt falls back to 0.
     */
    private PullToRefreshBase.OnRefreshListener pullToRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            int length = listItem.size();
            int last_time = 0;
            if (length > 0) {
                last_time = listItem.get(length - 1).optInt("date");
                Log.i("Last Time", String.valueOf(last_time));
            }
            // Any exception from starting the request is only printed, and the pull indicator is
            // not completed in that case.
            try {
                Selnoro.getMyVideo(token, last_time, PostTime.OLD, handlerRefresh);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * On JSONException the static token and userID keep whatever values they had before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TOP_HEIGHT = (int) getResources()
                .getDimension(R.dimen._dimen_image_home_item_height_profile);

        try {
            token = SelnoroManager.getInstance().getUser().getString("token");
            userID = SelnoroManager.getInstance().getUser().getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Creates listItem here, before onCreateView, so the handlers and the adapter always have
        // a list to use.
        initializeLibs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container,
                false);
        setHasOptionsMenu(true);
        initializeViews(view);
        return view;
    }

    @Override
    public void initializeLibs() {
        super.initializeLibs();
        listItem = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initializeProcess runs after initializeViews has filled followingButton and lvItem,
        // because it uses both.
        super.onActivityCreated(savedInstanceState);
        initializeProcess();
        initializeActions();
    }

    @Override
    public void initializeViews(View view) {
        super.initializeViews(view);

        lvItem = (PullToRefreshListView) view.findViewById(R.id.lv_profile);
        lvItem.setOnRefreshListener(pullToRefreshListener);
        // Starts in manual-refresh mode, and firstHandler switches to PULL_FROM_END only after a
        // successful first load.
        lvItem.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        lvItem.setLongClickable(true);
        noContent = (LinearLayout) view.findViewById(R.id.profile_no_content);
        progressBar = (ProgressBar) view
                .findViewById(R.id.profileVideoIndicator);
        mNormalImage = (ImageView) view.findViewById(R.id.normal_image);

        // Inflated without a parent, so AbsListView.LayoutParams are set by hand to fix its height
        // at TOP_HEIGHT inside the list.
        headerView = getActivity().getLayoutInflater().inflate(
                R.layout.header_view_profile, null, false);

        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, TOP_HEIGHT));
        avatar = (ImageView) headerView.findViewById(R.id.img_user);
        final TextView joined = (TextView) headerView
                .findViewById(R.id.txt_profile_description);
        name = (TextView) headerView.findViewById(R.id.txt_profile_username);
        editButton = (Button) headerView.findViewById(R.id.btn_edit_profile);
        editButton.setOnClickListener(editButtonListener);

        followingButton = (ImageButton) headerView.findViewById(R.id.follow_following_button);
        verifyIcon = (ImageView) headerView.findViewById(R.id.iconVerified);
        followingFollower = (TextView) headerView.findViewById(R.id.followText);

        // A single dialog is built here and reused for every long press.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feature);

        btnDeleteFeature = (Button) dialog.findViewById(R.id.delete_feature_id);
        btnDeleteFeature.setOnClickListener(onDeleteClickListener);
        btnRelomobFeature = (Button) dialog.findViewById(R.id.relomob_feature_id);
        btnRelomobFeature.setOnClickListener(onRelomobClickListener);
        btnCancelDialog = (Button) dialog.findViewById(R.id.cancel_feature_id);
        btnCancelDialog.setOnClickListener(onCancelClickListener);

        // Loaded once and reused for every delete.
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_anim);

        // getString throws when "join_date" is missing. The catch then skips both the moment-count
        // request and the profile request.
        try {
            final String dataJoin =SelnoroManager.getInstance().getUser().getString("join_date");
            Selnoro.getCountComment(userID, token, new SelnoroResponseHandler() {

                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Result moment", result.toString());
                    // "&#160" is a non-breaking space, so the two spaces between date and count
                    // are not collapsed.
                    joined.setText(dataJoin + Html.fromHtml("<span>&#160&#160</span>") + result.optString("count") + " moments");
                }

                @Override
                public void onError(String message) {
                    Log.i("Error moment", message);
                }
            });

            Selnoro.getUserProfile(userID, token, new SelnoroResponseHandler() {

                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Get User Profile", result.toString());
                    final String dataAvatar = result.optString("avatar");
                    final String background = result.optString("background");

                    // The verify icon is only ever shown here, never hidden again.
                    if (result.optString("is_verify").equalsIgnoreCase("1"))
                    {
                        verifyIcon.setVisibility(View.VISIBLE);
                    }

                    name.setText(result.optString("fullname"));
                    // Example: sum_follower "10" and sum_following "3" give "10 Followers   3
                    // Followings".
                    String follow = result.optString("sum_follower") + " Followers" + "   " +
                            result.optString("sum_following") + " Followings";
                    followingFollower.setText(follow);
                    // The avatar is cropped to a circle, with a placeholder drawable until it
                    // loads.
                    Picasso.with(getActivity())
                            .load(dataAvatar)
                            .placeholder(R.drawable.avatar_my_profile)
                            .transform(new CropCircleTransformation())
                            .into(avatar);

                    Picasso.with(getActivity())
                            .load(background)
                            .into(mNormalImage);

                }

                @Override
                public void onError(String message) {
                    Log.i("Error Get User Profile", message);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The header is added to the inner ListView, so it scrolls with the rows as their first
        // item.
        ListView actualListView = lvItem.getRefreshableView();
        actualListView.addHeaderView(headerView);

        lvItem.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.i("onScrollStateChanged", "called!");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fraction of the header scrolled off the top. Example: header top -150 with
                // TOP_HEIGHT 300 gives 0.5, and top -600 gives 2, which is clamped to 1.
                alpha = (float) -headerView.getTop() / (float) TOP_HEIGHT;

                if (alpha > 1) {
                    alpha = 1;
                }

                // Parallax effect: the background image moves at half the header's offset, so
                // header top -150 puts the image top at -75.
                mNormalImage.setTop(headerView.getTop() / 2);

            }
        });

    }

    @Override
    public void initializeProcess() {
        super.initializeProcess();

        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Follow following", "tapped");
                UserFollowActivity.toUserFollowActivity(getActivity());
            }
        });

        initMyRecentVideo();

    }

    /**
     * Checks connectivity on a separate thread and sends the dialog back to the UI thread. The
     * first-page request is started right away, whether or not that check has finished.
     */
    public void initMyRecentVideo() {

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only checks connectivity when visible is set at the moment this thread runs.
                    if (visible) {

                        if (!Selnoro.hasInternetAccess(getActivity()))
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

            // Time 0 with PostTime.NEW asks for the newest page; later pages use the cursor from
            // onRefresh.
            int time = 0;
            Selnoro.getMyVideo(token, time, PostTime.NEW, firstHandler);

            // The adapter wraps listItem directly, so the appends in the handlers show up after
            // notifyDataSetChanged.
            itemProfileAdapter = new ItemProfileAdapter(getActivity(), 0,
                    listItem, new ItemProfileAdapter.ItemProfileInterfaceTwo() {

                @Override
                public void onItemProfileClick(int position, JSONObject user, View v, ViewGroup viewGroup) {
                    VideoDetailActivity.showVideo(getActivity(), user);
                }

                // Saves the pressed row and its data for the delete flow, then opens the option
                // dialog.
                @Override
                public void onItemProfileLongClick(int position, JSONObject user, View v, ViewGroup viewGroup) {
                    Log.e("long clicked", "pos: " + position);
                    finalPosition = position;
                    video_id = user.optString("video_id");
                    itemVideo = user;
                    rowView = v;
                    showDialog();
                }
            });
            lvItem.setAdapter(itemProfileAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDialog() {
        dialog.show();
    }


    /**
     * Signs the user out locally and returns to the login screen.
     */
    private void logout() {
        SelnoroManager.getInstance().dismissDialog();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default is true, so a missing key is also written as false.
        if (sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
            editor.commit();
        }


        SelnoroManager.getInstance().setLoginAs(getActivity(), "");
        getActivity().stopService(new Intent(getActivity(), PushService.class));
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("finish", true);
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task with the old back stack
        // removed, and finish closes the current activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Marks the fragment visible so connectivity dialogs may appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        visible = true;
        SelnoroApp selnoroApp = (SelnoroApp) getActivity().getApplicationContext();
        // After an edit, the flag is cleared first so the refresh runs once. Only the avatar and
        // background are fetched again; the name and counts keep their earlier values.
        if (selnoroApp.isEdited()) {
            Log.i("Clear", "cache");
            selnoroApp.setEdited(false);
            Selnoro.getUserProfile(userID, token, new SelnoroResponseHandler() {

                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Get User Profile", result.optString("is_verify"));
                    final String dataAvatar = result.optString("avatar");
                    final String background = result.optString("background");

                    Picasso.with(getActivity())
                            .load(dataAvatar)
                            .placeholder(R.drawable.avatar_my_profile)
                            .transform(new CropCircleTransformation())
                            .into(avatar);

                    Picasso.with(getActivity())
                            .load(background)
                            .into(mNormalImage);

                }

                @Override
                public void onError(String message) {
                    Log.i("Error Get User Profile", message);
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Cleared before the superclass call, so callbacks arriving after this point skip their
        // dialogs.
        visible=false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Cancels outstanding requests when the fragment is destroyed.
        Selnoro.cancelRequest();
        visible = false;

    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        // Pausing also counts as not visible, so no connectivity dialog appears while the fragment
        // is in the background.
        visible = false;
        super.onPause();
    }
}
