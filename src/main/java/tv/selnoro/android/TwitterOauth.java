/*
 * Signs a user in with Twitter through OAuth, using two launches of this activity. A launch
 * without the callback URI resets the TwitterUtil singleton, fetches a request token and opens its
 * authentication URL, then finishes. The redirect to the callback URL starts the activity again,
 * and TwitterGetAccessTokenTask turns the verifier into an access token. It saves the token,
 * secret, logged-in flag and screen name in the default SharedPreferences and loads the Twitter
 * User. The user and the stored tokens are packed as JSON and sent to whichever screen the
 * SelnoroApp flags name as the one that began the flow.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.hintdesk.core.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.twitter.connect.ConstantValues;
import tv.selnoro.android.twitter.connect.OAuthActivity;
import tv.selnoro.android.twitter.connect.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOauth extends Activity {

	public static final int KEY = 1986;

	private static final String TAG = "TwitterOauth";

	/**
	 * Fixed at false in this class, so the request-token task always takes the external-browser
	 * branch and never starts OAuthActivity.
	 */
	private boolean isUseWebViewForAuthentication = false;

	/**
	 * Built in the access-token task's onPostExecute; its string form is what the next screen
	 * receives under "user".
	 */
	private JSONObject userObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or the framework throws, so these
		// two lines cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_twitter_oauth);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// Returning from Twitter's callback carries the OAuth verifier
		if (uri != null
				&& uri.toString().startsWith(
						ConstantValues.TWITTER_CALLBACK_URL)) {
			initControl(uri);
		} else {
			// No callback URI means a fresh start, so a new request token is fetched off the main
			// thread.
			TwitterUtil.getInstance().reset();
			new TwitterAuthenticateTask().execute();
		}
	}

	private void initControl(Uri uri) {
		// getQueryParameter gives null when the URI has no verifier parameter; the task tests the
		// value with StringUtil.isNullOrWhitespace before any exchange.
		String oAuthVerifier = uri
				.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
		new TwitterGetAccessTokenTask().execute(oAuthVerifier);
	}

	/**
	 * Fetches the request token off the main thread, then sends the user to its authentication URL
	 * on the main thread; a null token does nothing and leaves this screen open.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken != null) {
				if (isUseWebViewForAuthentication == false) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(requestToken.getAuthenticationURL()));
					// NO_HISTORY keeps the browser page off the back stack once the user leaves
					// it, and EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
					browserIntent
							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					browserIntent
							.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					browserIntent
							.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					startActivity(browserIntent);
					// The callback is read from getIntent() in onCreate of the launch it triggers,
					// not through this instance.
					TwitterOauth.this.finish();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							OAuthActivity.class);
					intent.putExtra(
							ConstantValues.STRING_EXTRA_AUTHENCATION_URL,
							requestToken.getAuthenticationURL());
					startActivity(intent);
				}
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			return TwitterUtil.getInstance().getRequestToken();
		}
	}

	/**
	 * params[0] is the verifier: a non-blank one is exchanged for a fresh access token, otherwise
	 * the token and secret saved earlier are reused.
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, User> {

		@Override
		protected User doInBackground(String... params) {
			Twitter twitter = TwitterUtil.getInstance().getTwitter();
			RequestToken requestToken = TwitterUtil.getInstance()
					.getRequestToken();

			if (StringUtil.isNullOrWhitespace(params[0]) == false) {
				try {
					AccessToken authAccessToken = twitter
							.getOAuthAccessToken(requestToken, params[0]);
					// The editor holds its writes until the commit below, so if showUser throws,
					// none of the token, secret or logged-in values are saved.
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(
							ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,
							authAccessToken.getToken());
					editor.putString(
							ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
							authAccessToken.getTokenSecret());
					editor.putBoolean(
							ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN,
							true);
					User user = twitter.showUser(authAccessToken.getUserId());
					editor.putString(ConstantValues.TWITTER_SCREEN_NAME,
							user.getScreenName());
					editor.commit();
					return user;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			} else {
				// Reuse path: values missing from preferences come back as empty strings, and the
				// AccessToken is built from them as they are.
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String oauthToken = preferences
						.getString(
								ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,
								"");
				String oauthTokenSecret = preferences
						.getString(
								ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,
								"");

				AccessToken accessToken = new AccessToken(oauthToken,
						oauthTokenSecret);
				try {
					TwitterUtil.getInstance().setTwitterFactory(accessToken);
					return TwitterUtil.getInstance().getTwitter()
							.showUser(accessToken.getUserId());
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			// Reached only after a caught TwitterException; onPostExecute turns this null into
			// RESULT_CANCELED.
			return null;
		}

		@Override
		protected void onPostExecute(User user) {
			if (user != null){
				// Tokens are read back from preferences, so on the reuse path they are whatever an
				// earlier exchange stored.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TwitterOauth.this);
				String oauthToken = preferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String oauthTokenSecret = preferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");

				try {
					// Example: a user with id 42 and name "Ann" gives
					// {"twitter_id":42,"firstname":"Ann","avatar":...,"token_twitter":...,"token_secret_twitter":...}.
					userObject = new JSONObject();
					userObject.put("twitter_id", user.getId());
					userObject.put("firstname", user.getName());
					userObject.put("avatar", user.getProfileImageURL());
					userObject.put("token_twitter", oauthToken);
					userObject.put("token_secret_twitter", oauthTokenSecret);
					
					Bundle data = new Bundle();
					data.putBoolean("success", true);
					data.putString("user", userObject.toString());
					
					// Flags are tested in this order and the first true one picks the target;
					// connect also goes to LoginActivity, and with no flag set nothing starts and
					// this activity stays open.
					SelnoroApp app = (SelnoroApp) getApplicationContext();
					if (app.isFromLogin()) {
						Intent intent = new Intent(TwitterOauth.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromRegister()){
						Intent intent = new Intent(TwitterOauth.this, RegisterActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromInvite()){
						Intent intent = new Intent(TwitterOauth.this, InviteFriendsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromConnect()){
						Intent intent = new Intent(TwitterOauth.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromSetting()){
						Intent intent = new Intent(TwitterOauth.this, SettingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromSuggest()){
						Intent intent = new Intent(TwitterOauth.this, SuggestFriendActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}else if (app.isFromPastMoment()){
						Intent intent = new Intent(TwitterOauth.this, UploadActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtras(data);
						startActivity(intent);
						TwitterOauth.this.finish();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				// RESULT_CANCELED only reaches a caller that used startActivityForResult; the
				// screen then closes.
				setResult(RESULT_CANCELED);
				finish();
			}
		}

	}

}
