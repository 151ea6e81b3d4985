/*
 * Lets a signed-in user invite friends from their Twitter followers or from the phone's contacts,
 * swapping adapters on one pull-to-refresh list. The Twitter button checks for a saved OAuth
 * token: with none it sets an app-level invite flag and opens TwitterOauth, so the next onCreate
 * calls checkTwitter; with one it posts a getFollowers task to a background handler. Pulling the
 * list end fetches later pages with the cursor and tokens kept in fields. Tapping a follower
 * tweets a mention at them; tapping a contact opens an SMS composer. Menu and back behavior depend
 * on whether the app-level fromMain flag was set.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hintdesk.core.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.adapter.AdapterGooglePlus;
import tv.selnoro.android.adapter.AdapterInviteFriends;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.contact.ContactListAdapter;
import tv.selnoro.android.contact.StringUtils;
import tv.selnoro.android.model.Users;
import tv.selnoro.android.twitter.connect.ConstantValues;
import tv.selnoro.android.twitter.connect.TwitterUtil;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class InviteFriendsActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = "InviteFriendsActivity";
    /**
     * Request code passed to startResolutionForResult in resolveSignInError.
     */
    private static final int RC_SIGN_IN = 0;
    private ConnectionResult mConnectionResult;

    private ProgressBar indicator;
    private TextView txtConnectTitle;

    private ImageButton inviteTwitter;
    private ImageButton inviteContact;

    private PullToRefreshListView lvFriends;
    private AdapterGooglePlus gplusAdapter;

    private GoogleApiClient mGoogleApiClient;
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    private AdapterInviteFriends adapter;
    private ContactListAdapter contactAdapter;

    /**
     * Backing list for the Twitter adapter. getFollowers and twitterHandler append to it, and the
     * Twitter button clears it before a new load, so every AdapterInviteFriends built here reads
     * this same list.
     */
    private LinkedList<Users> listUser;

    /**
     * Set in onCreateOptionsMenu when the app-level fromMain flag was on. It decides which menu
     * actions are handled and whether back also finishes. It also decides whether a Twitter
     * sign-in trip sets fromMain again.
     */
    private boolean isFromMain = false;
    /**
     * Handler bound to the tv.selnoro.invite thread started in onCreate; checkTwitter and the
     * Twitter button post runnables here that start getFollowers.
     */
    private Handler mHandler;

    /**
     * One JSON object per phone row with name, normalized phone and imageID; ContactListAdapter is
     * given this list, and the click listener reads it back by position.
     */
    private ArrayList<JSONObject> contactObject = new ArrayList<JSONObject>();

    JSONObject contact;
    /**
     * Twitter paging state. getFollowers fills the tokens and starts cursor at "-1", each response
     * replaces cursor with its next_cursor, and pullToRefreshListener sends all four back to fetch
     * the next page.
     */
    String cursor, token, accessTokenSecret, accessTokenString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_friends);

        try {
            // Runs the internet check on a worker thread; showDialog is called on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    if (!Selnoro.hasInternetAccess(InviteFriendsActivity.this)) {
                        Log.i("Network","problem");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelnoroManager.getInstance().showDialog(InviteFriendsActivity.this, "Selnoro is required internet connection", null);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getLooper returns null unless the thread has already been started, so start must come
        // before the Handler is built.
        HandlerThread mHandlerThread = new HandlerThread("tv.selnoro.invite");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Views have to be looked up before initializeActions attaches listeners and before
        // checkTwitter below changes the buttons and the spinner.
        initializeViews();
        initializeLibs();
        initializeActions();

        SelnoroApp app = (SelnoroApp)getApplicationContext();

        // The Twitter button sets this flag just before it launches TwitterOauth. It is reset
        // before checkTwitter runs, so only the first creation afterwards loads followers on its
        // own.
        if(app.isFromInvite()) {
            app.setFromInvite(false);
            checkTwitter();
        }
    }

    /**
     * Puts the screen in Twitter mode: Twitter button shown on and disabled so it can't start a
     * second load, contacts button shown off and enabled, spinner visible; then queues
     * getFollowers on the handler thread.
     */
    public void checkTwitter() {
        //change button
        this.inviteTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_on);
        this.inviteTwitter.setEnabled(false);
        this.inviteContact.setBackgroundResource(R.drawable.ic_invite_contact_off);
        this.inviteContact.setEnabled(true);
        //set indicator
        this.indicator.setVisibility(View.VISIBLE);
        //connection process
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // execute is called from the mHandler thread, so the task's onPreExecute also runs
                // on that thread rather than the UI thread.
                new getFollowers().execute();
            }
        });
    }

    public void initializeViews() {
        this.lvFriends = (PullToRefreshListView) findViewById(R.id.lvInviteFriends);
        this.lvFriends.setOnRefreshListener(pullToRefreshListener);
        // Pulling is disabled until a first page of followers is shown; getFollowers switches the
        // list to PULL_FROM_END.
        this.lvFriends.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        this.indicator = (ProgressBar) findViewById(R.id.pbIndicator);
        this.txtConnectTitle = (TextView) findViewById(R.id.txtConnectedFriendsTitle);

        this.inviteTwitter = (ImageButton) findViewById(R.id.btnInviteFromTwitter);
        this.inviteContact = (ImageButton) findViewById(R.id.btnInviteFromContact);

        // Spinner stays hidden until one of the buttons starts a load.
        this.indicator.setVisibility(View.GONE);
    }

    public void initializeLibs() {
        this.listUser = new LinkedList<Users>();
    }

    public void initializeActions() {
        this.inviteTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Button Twitter", "tapped");
                indicator.setVisibility(View.VISIBLE);
                // Clearing before a new load keeps followers from an earlier load from being
                // appended a second time.
                if (listUser.size() > 0) {
                    listUser.clear();
                }
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Local value, separate from the field of the same name that getFollowers fills;
                // the empty-string default is what the check below treats as "no saved token".
                String accessTokenString = settings.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,"");

                try {
                    // The connectivity check runs on its own thread and the rest of this click
                    // continues without waiting for it; only the dialog is sent back to the UI
                    // thread.
                    new Thread(new Runnable() {
                        public void run() {
                            if (!Selnoro.hasInternetAccess(InviteFriendsActivity.this)) {
                                InviteFriendsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("Network","problem");
                                        SelnoroManager.getInstance().showDialog(InviteFriendsActivity.this, "Selnoro is required internet connection", null);
                                    }
                                });

                            }
                        }
                    }).start();

                    inviteTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_on);
                    inviteTwitter.setEnabled(false);
                    inviteContact.setBackgroundResource(R.drawable.ic_invite_contact_off);
                    inviteContact.setEnabled(true);

                    //clean adapter contact
                    try {
                        // Throws NullPointerException while contactAdapter is still null because
                        // no contacts have been loaded yet; the catch turns that into a log line.
                        contactAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Log.i("ADAPTER", "NOT SET YET");
                    }
                    // No saved token: go through sign-in first. The invite flag makes the next
                    // onCreate of this activity call checkTwitter.
                    if (accessTokenString.equals("")) {
                        SelnoroApp app = (SelnoroApp) getApplicationContext();
                        app.setFromInvite(true);
                        // Passing fromMain on means onCreateOptionsMenu shows the main menu again
                        // when this screen is created after sign-in.
                        if(isFromMain) {
                            app.setFromMain(true);
                        }
                        Intent twitterOAuth = new Intent(InviteFriendsActivity.this,TwitterOauth.class);
                        // NO_HISTORY drops the sign-in screen from the back stack once the user
                        // leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recent-apps
                        // list.
                        twitterOAuth.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        twitterOAuth.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(twitterOAuth);
                    } else {

                        // A token is already saved, so followers are loaded directly through the
                        // same handler path that checkTwitter uses.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                new getFollowers().execute();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.inviteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Button Contact", "tapped");
                indicator.setVisibility(View.VISIBLE);
                // Mirror of the Twitter case: contacts button shown on and disabled, Twitter
                // button off and enabled so the user can switch back.
                inviteContact.setBackgroundResource(R.drawable.ic_invite_contact_on);
                inviteContact.setEnabled(false);
                inviteTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_off);
                inviteTwitter.setEnabled(true);
                //clear adapter twitter
                try {
                    // Same null case for the Twitter adapter, which exists only after a
                    // getFollowers task has finished.
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Log.i("ADAPTER", "NOT SET YET");
                }

                // initContact reads the contacts provider on this UI thread, replaces the list
                // adapter and hides the spinner before returning.
                initContact();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SelnoroApp app = (SelnoroApp)getApplicationContext();

        // The app-level flag is read once and reset here; isFromMain keeps the answer for the rest
        // of this activity's life.
        if(app.isFromMain()) {
            getMenuInflater().inflate(R.menu.main_activity_new, menu);
            app.setFromMain(false);
            isFromMain = true;
            // Icon titles are only built above JELLY_BEAN_MR2 (API 18), that is from API 19 on;
            // older versions keep the plain titles from the menu resource.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //upload
                MenuItem itemUpload = menu.findItem(R.id.action_upload);
                ImageSpan imageUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
                // The leading spaces give the ImageSpan a character to cover: the span over 0..1
                // replaces the first space with the icon, and the other spaces pad the icon from
                // the label.
                SpannableString srUpload = new SpannableString("    "+ getBaseContext().getString(R.string.menu_upload));
                srUpload.setSpan(imageUpload, 0, 1, Spanned.SPAN_POINT_MARK);
                // Gray text color over the whole title, from index 0 to its length, so icon and
                // label share one span range.
                srUpload.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srUpload.length(), 0);
                itemUpload.setTitle(srUpload);
                //followers
                MenuItem itemFollow = menu.findItem(R.id.action_following);
                ImageSpan imageFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
                SpannableString srFollow = new SpannableString("    "+ getBaseContext().getString(R.string.menu_followers));
                srFollow.setSpan(imageFollow, 0, 1, Spanned.SPAN_POINT_MARK);
                srFollow.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srFollow.length(), 0);
                itemFollow.setTitle(srFollow);
                //invite
                MenuItem itemInvite = menu.findItem(R.id.action_invites);
                ImageSpan imageInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
                SpannableString srInvite = new SpannableString("    "+ getBaseContext().getString(R.string.menu_invite));
                srInvite.setSpan(imageInvite, 0, 1, Spanned.SPAN_POINT_MARK);
                srInvite.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srInvite.length(), 0);
                itemInvite.setTitle(srInvite);
                //setting
                MenuItem itemSetting = menu.findItem(R.id.action_settings);
                ImageSpan imageSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
                // Five leading spaces here against four for the other items, so this label sits
                // one space further from its icon.
                SpannableString srSetting = new SpannableString("     "+ getBaseContext().getString(R.string.menu_setting));
                srSetting.setSpan(imageSetting, 0, 1, Spanned.SPAN_POINT_MARK);
                srSetting.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srSetting.length(), 0);
                itemSetting.setTitle(srSetting);
                //popular
                MenuItem itemPopular = menu.findItem(R.id.action_popular);
                ImageSpan imagePopular = new ImageSpan(this, R.drawable.ic_menu_popular);
                SpannableString srPopular = new SpannableString("    "+ getBaseContext().getString(R.string.menu_popular));
                srPopular.setSpan(imagePopular, 0, 1, Spanned.SPAN_POINT_MARK);
                srPopular.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srPopular.length(), 0);
                itemPopular.setTitle(srPopular);
                //connect friends
                MenuItem itemConnect = menu.findItem(R.id.action_connect);
                ImageSpan imageConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
                SpannableString srConnect = new SpannableString("    "+ getBaseContext().getString(R.string.manu_connect_friends));
                srConnect.setSpan(imageConnect, 0, 1, Spanned.SPAN_POINT_MARK);
                srConnect.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, srConnect.length(), 0);
                itemConnect.setTitle(srConnect);
            }
            // Both search actions are hidden on this screen in main-menu mode.
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_search_trigger).setVisible(false);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_single_next, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SelnoroApp app = (SelnoroApp)getApplicationContext();

        int id = item.getItemId();
        boolean action = true;
        // In main-menu mode a matched action opens its screen and the item is then still passed to
        // the superclass, whose result is returned. Popular and connect set fromMain first, as the
        // Twitter sign-in path does.
        if(isFromMain) {
            if (id == android.R.id.home) {
                onBackPressed();
            }else if (id == R.id.action_settings) {
                SettingActivity.toSettingActivity(this);
            } else if (id == R.id.action_following) {
                UserFollowActivity.toUserFollowActivity(this);
            } else if(id == R.id.action_popular) {
                app.setFromMain(true);
                PopularUserActivity.toPopularActivity(this);
            } else if(id == R.id.action_connect) {
                app.setFromMain(true);
                SuggestFriendActivity.toSuggestFriendsActivity(this);
            } else if(id == R.id.action_upload) {
                UploadActivity.toUploadActivity(this);
            }
            action = super.onOptionsItemSelected(item);
        } else {
            // In the single-next mode only action_next is handled here, and it returns true
            // without calling the superclass.
            switch(id) {
                case R.id.action_next:
                    PopularUserActivity.toPopularActivity(this);
                    break;
                default:
                    action = super.onOptionsItemSelected(item);
            }
        }
        return action;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In main-menu mode finish is called after the default back handling as well.
        if(isFromMain) {
            finish();
        }
    }

    /**
     * Plain launcher with no extras; any menu mode comes from the app-level fromMain flag, not
     * from this intent.
     */
    public static void toInviteFriendsActivity(Activity activity) {
        Intent intent = new Intent(activity, InviteFriendsActivity.class);
        activity.startActivity(intent);
    }
    ///////////////////////////////////////////////////////////////////////////
    //                      INITIALIZATION FOR TWITTER
    ///////////////////////////////////////////////////////////////////////////
    private PullToRefreshBase.OnRefreshListener pullToRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            try {
                // Asks for the next page with the cursor saved from the previous response; results
                // arrive in twitterHandler, which appends them and ends the refresh.
                Selnoro.loadTwitterFriends(accessTokenString, accessTokenSecret, token, cursor,twitterHandler);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles pages after the first: appends each user to listUser and keeps next_cursor for the
     * following pull. It also notifies the adapter built by getFollowers and ends the refresh
     * animation, on success or error.
     */
    private SelnoroResponseHandler twitterHandler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject result) {
            JSONArray twitterUsers = result.optJSONArray("user");
            int total = twitterUsers.length();
            cursor = result.optString("next_cursor");
            for (int i = 0; i < total; i++) {
                JSONObject userTemp = twitterUsers.optJSONObject(i);
                Users user = new Users();
                // Missing name, screen_name or avatar keys give empty strings through optString
                // instead of throwing.
                String name = userTemp.optString("name");
                String screenName = userTemp.optString("screen_name");
                String avatar = userTemp.optString("avatar");
                user.setName(name);
                user.setScreenName(screenName);
                user.setAvatar(avatar);
                listUser.add(user);
            }
            adapter.notifyDataSetChanged();
            lvFriends.onRefreshComplete();
        }

        @Override
        public void onError(String errorString) {
            Log.i("Handler Error", errorString);
            lvFriends.onRefreshComplete();
        }
    };

    /**
     * Reads the stored Twitter token and secret and the Selnoro user token, then requests the first
     * page of followers. The adapter is built afterwards, on completion.
     */
    private class getFollowers extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the thread that called execute, here the mHandler thread, so
            // the spinner change is posted to the UI thread.
            InviteFriendsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Stored in the fields, not locals, so pullToRefreshListener can reuse the same
                // tokens for later pages.
                accessTokenString = settings.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,"");
                accessTokenSecret = settings.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
                // getString throws JSONException if the stored user has no "token"; the catch then
                // skips the request, and onPostExecute still builds the adapter from whatever
                // listUser holds.
                token = SelnoroManager.getInstance().getUser().getString("token");
                // Paging starts from "-1"; each response then replaces cursor with its
                // next_cursor.
                cursor = "-1";


                // Same parsing as twitterHandler, but without notifying an adapter, because
                // onPostExecute creates the adapter for this load.
                Selnoro.loadTwitterFriends(accessTokenString, accessTokenSecret, token, cursor, new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONArray twitterUsers = result.optJSONArray("user");
                        int total = twitterUsers.length();
                        cursor = result.optString("next_cursor");
                        for (int i = 0; i < total; i++) {
                            JSONObject userTemp = twitterUsers.optJSONObject(i);
                            Users user = new Users();
                            String name = userTemp.optString("name");
                            String screenName = userTemp.optString("screen_name");
                            String avatar = userTemp.optString("avatar");
                            user.setName(name);
                            user.setScreenName(screenName);
                            user.setAvatar(avatar);
                            listUser.add(user);
                        }
                    }
                    @Override
                    public void onError(String errorString) {
                        Log.e("Invite Twitter", errorString);
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The returned string is only logged by onPostExecute.
            return "oke";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("Result Post", s);
            // Each load makes a new adapter over the same listUser. Its listener tweets an invite
            // mention at the tapped row's screen name, with the spinner shown until
            // TwitterUpdateStatusTask finishes.
            adapter = new AdapterInviteFriends(InviteFriendsActivity.this, listUser, new AdapterInviteFriends.InviteFriendsListener() {
                @Override
                public void onInviteClick(int pos, Users obj, View view, ViewGroup parent) {
                    Log.i("Result Post", String.valueOf(obj.isInvited()));
                    indicator.setVisibility(View.VISIBLE);
                    // The screen name is read from listUser by position rather than from the obj
                    // argument.
                    String twitterUser = listUser.get(pos).getScreenName();
                    String tweet = "@"+twitterUser+" Share live-video to your friends. Download it now ! http://app.example/download";
                    Log.i("Tweet", tweet);
                    new TwitterUpdateStatusTask().execute(tweet);
                }
            });
            lvFriends.setAdapter(adapter);
            indicator.setVisibility(View.GONE);
            // Once a first page is shown, pulling from the end of the list loads the next page
            // through pullToRefreshListener.
            lvFriends.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            lvFriends.onRefreshComplete();
        }
    }

    /**
     * Posts the text in args[0] as a tweet using the saved OAuth token and secret. It returns true
     * only when both are non-blank and updateStatus doesn't throw TwitterException.
     */
    class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String accessTokenString = settings.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,"");
                String accessTokenSecret = settings.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,"");
                if(!StringUtil.isNullOrWhitespace(accessTokenString) && !StringUtil.isNullOrWhitespace(accessTokenSecret)) {
                    AccessToken accessToken = new AccessToken(accessTokenString, accessTokenSecret);
                    // Builds a Twitter client for this token from the shared factory and posts the
                    // mention text.
                    TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(args[0]);
                    return true;
                }
            } catch (TwitterException te) {
                te.printStackTrace();
            }
            return false;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Boolean file_url) {
            super.onPostExecute(file_url);
            indicator.setVisibility(View.GONE);
            // The spinner is hidden either way; only success shows a toast, and a false result
            // shows nothing.
            if(file_url) {
                Toast.makeText(InviteFriendsActivity.this, "Your friend has been invited!", Toast.LENGTH_LONG).show();
                Log.i("Twitter", "Tweet updated!");
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    //                          INITIALIZE FOR CONTACT
    ///////////////////////////////////////////////////////////////////////////////
    private void initContact() {
        ContentResolver cr = getContentResolver();
        // Queries phone-number rows, so a contact with several numbers gives one entry per number.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);
        // The count is only logged; the loop below walks the cursor itself.
        int size = cur.getCount();
        Log.i("Contact", "Size: "+size);
        // Another tap reads the contacts again, so the earlier rows go first.
        contactObject.clear();
        while (cur.moveToNext()) {
            // A new object per row is needed because each one is added to contactObject by
            // reference.
            contact = new JSONObject();

            try {
                String phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Numbers are normalized before storing, so the SMS invite gets the normalized
                // form.
                phone = StringUtils.normalizePhoneNumber(phone);
                contact.put("name",cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                contact.put("phone",phone);
                // imageID keeps the contact's photo row id as an int.
                contact.put("imageID",cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));
                contactObject.add(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Closed after the loop, since every needed value has been copied into contactObject.
        cur.close();

        //create adapter
        contactAdapter = new ContactListAdapter(InviteFriendsActivity.this, contactObject, new ContactListAdapter.InviteFriendsListener() {
            @Override
            public void onInviteContactClick(int pos, JSONObject json, View view, ViewGroup parent) {
                // The phone number is read back from contactObject by position and handed to the
                // SMS composer through the address and sms_body extras with the mms-sms type.
                String phone = contactObject.get(pos).optString("phone");
                Intent inviteIntent = new Intent(Intent.ACTION_VIEW);
                inviteIntent.setType("vnd.android-dir/mms-sms");
                inviteIntent.putExtra("address", phone);
                inviteIntent.putExtra("sms_body", "Share live-video to your friends. Download it now ! http://app.example/download");
                InviteFriendsActivity.this.startActivity(inviteIntent);
            }
        });
        // Replaces any Twitter adapter on the list; the pull mode set for Twitter is left as it
        // was.
        lvFriends.setAdapter(contactAdapter);
        indicator.setVisibility(View.GONE);
    }


    /**
     * Starts sign-in resolution only when the client isn't already connecting; mSignInClicked
     * records that the user asked for it.
     */
    private void signInWithGplus() {
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {}

    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    private void resolveSignInError() {
        // The resolution flow starts only when the result carries a resolution; mIntentInProgress
        // is raised first so it is set while the resolution screen is open.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Connecting ends the user-started sign-in, so the flag is reset.
        mSignInClicked = false;
        Log.e(TAG, "User is connected!");
    }

    @Override
    public void onConnectionSuspended(int arg0) {}
}
