/*
 * Runs the login screen. It offers Facebook, Twitter and Selnoro-account sign-in and registration
 * above an auto-advancing four-page slideshow whose background images cross-fade as pages move.
 * onCreate finds the views, sets up the pager and indicator, then wires the buttons. If the
 * application flag set by the Twitter button is still on, onCreate also finishes a Twitter login
 * from the intent's "user" JSON extra. Both social paths call the Selnoro backend, store the
 * returned user and login type through SelnoroManager, and replace the task with MainActivityNew;
 * backend errors show a dialog. A Timer started in onResume and cancelled in onStop drives the
 * slideshow.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.components.SelnoroFBLoginButton;
import tv.selnoro.android.model.SlideState;

public class LoginActivity extends BaseActivity {

	public static String TAG = LoginActivity.class.getSimpleName();

	private ProgressBar progressBar;
	private Button btnSelnoro;
	private Button btnTwitter;
	private SelnoroFBLoginButton btnFacebook;

	private TextView txtRegister;

	private UiLifecycleHelper uiHelper;

	/**
	 * Twitter credentials read from the "user" extra in onCreate and sent to the backend by
	 * checkTwitter; optString leaves them empty when a key is absent.
	 */
	private String twitterId;
	private String token;
	private String tokenSecret;

	private ViewPager viewPager;
	private CirclePageIndicator pagerIndicator;

	SectionsPagerAdapter mSectionsPagerAdapter;

	private Timer timer;
	/**
	 * Background drawables indexed by pager position 0 to 3, so the array length must match the
	 * adapter's count of 4.
	 */
	private int[] overviewDescription;

	/**
	 * Display width in pixels; the page listener divides scroll offsets by it to get percentages
	 * and alpha values.
	 */
	private int screenWidth;

	/**
	 * Direction of the current cross-fade, shared by the page listener and the runnables it posts:
	 * IDLE while a page is settled, LEFT or RIGHT once a swipe's direction is chosen.
	 */
	private SlideState slideState;

	/**
	 * Index of the next page the timer shows; it runs 0 to 3 and wraps back to 0 once it reaches
	 * 4.
	 */
	private int currentPage = 0;

	private Handler handler;

	/**
	 * The front image holds the settled page's background and is faded during a swipe, revealing
	 * the back image underneath. The front image's tag stores the shown resource id as text so the
	 * listener can tell whether it needs replacing.
	 */
	public ImageView imageViewOverViewFront;
	public ImageView imageViewOverViewBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		overviewDescription = new int[] { R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4 };

		try {
			// The connectivity check runs off the UI thread. The dialog is shown on the UI
			// thread, and the worker ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Selnoro.hasInternetAccess(LoginActivity.this) == false) {
						Log.i("Network", "problem");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(LoginActivity.this,
										"Selnoro is required internet connection", null);
							}
						});
					}
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The session callback only logs; the backend login continues from the Facebook button's
		// user-info callback set in initializeActions.
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened() && state == SessionState.OPENED) {
					Log.i("SELNORO", "get token from facebook");
				}

			}
		});
		// uiHelper receives each lifecycle call of this activity, including onActivityResult, so
		// the Facebook session follows the activity's state.
		uiHelper.onCreate(savedInstanceState);

		// Views must be looked up first, because the next two methods use them.
		initializeViews();
		initializeProcess();
		initializeActions();
		
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
		try {
			// The flag is cleared before reading, so the credentials are used by one onCreate
			// only. The intent must carry a "user" string of JSON text; a JSONException is only
			// printed.
			if (selnoroApp.isFromLogin()) {
				((SelnoroApp) getApplicationContext()).setFromLogin(false);
				progressBar.setVisibility(View.VISIBLE);
				Bundle objData = getIntent().getExtras();
				JSONObject jsonObjectTwitter = new JSONObject(objData.getString("user"));
				twitterId = jsonObjectTwitter.optString("twitter_id");
				Log.i("Twitter ID", twitterId);

				token = jsonObjectTwitter.optString("token_twitter");
				tokenSecret = jsonObjectTwitter.optString("token_secret_twitter");

				checkTwitter();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the Facebook login flow can finish its session.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// Repeats the connectivity check whenever another activity returns a result here.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Selnoro.hasInternetAccess(LoginActivity.this) == false) {
						Log.i("Network", "problem");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(LoginActivity.this,
										"Selnoro is required internet connection", null);
							}
						});
					}
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		uiHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Starts a fresh timer on each resume; onStop cancels it.
		initSlider();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
		// Cancelling ends the timer's thread, and nulling it lets onStop run again without
		// touching a dead timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void initializeViews() {
		super.initializeViews();
		txtRegister = (TextView) findViewById(R.id.txt_login);

		btnFacebook = (SelnoroFBLoginButton) findViewById(R.id.btn_login_fb);
		btnTwitter = (Button) findViewById(R.id.btn_login_twitter);
		btnSelnoro = (Button) findViewById(R.id.btn_login_selnoro);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		viewPager = (ViewPager) findViewById(R.id.viewPagerLogin);
		imageViewOverViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewOverViewFront = (ImageView) findViewById(R.id.imageViewFront);
		pagerIndicator = (CirclePageIndicator) findViewById(R.id.titlesIndicator);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		// Created on the UI thread, so runnables posted to it from the page listener run there
		// too.
		handler = new Handler();

		String textRegister = "Register now";

		txtRegister.setText(textRegister);
		txtRegister.setTextColor(getResources().getColor(R.color.comand_text_color));

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mSectionsPagerAdapter);
		pagerIndicator.setViewPager(viewPager);
		// The listener is set on the indicator, which was just bound to the pager, so pager scroll
		// events reach it through the indicator.
		pagerIndicator.setOnPageChangeListener(new OverViewPagerOnChangeListener());
		// Page 0's background goes in front with a matching tag so the listener's first comparison
		// finds it already shown; page 1's background waits behind it.
		imageViewOverViewFront.setImageResource(overviewDescription[0]);
		imageViewOverViewFront.setTag(String.valueOf(overviewDescription[0]));
		imageViewOverViewBack.setImageResource(overviewDescription[1]);
	}

	/**
	 * One slide image per 1-based section number; numbers outside 1 to 4 fall back to the first
	 * slide.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";

		private ImageView sectionDescription;

		/**
		 * The number goes in the arguments bundle rather than a field so the fragment can read it
		 * again if it is recreated.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_my, container, false);
			sectionDescription = (ImageView) rootView.findViewById(R.id.imageViewDescription);
			int section = getArguments().getInt(ARG_SECTION_NUMBER);
			switch (section) {
			case 1:
				sectionDescription.setImageResource(R.drawable.bg_slide_1);
				break;
			case 2:
				sectionDescription.setImageResource(R.drawable.bg_slide_2);
				break;
			case 3:
				sectionDescription.setImageResource(R.drawable.bg_slide_3);
				break;
			case 4:
				sectionDescription.setImageResource(R.drawable.bg_slide_4);
				break;
			default:
				sectionDescription.setImageResource(R.drawable.bg_slide_1);
				break;
			}
			return rootView;
		}
	}

	/**
	 * First tick after 500 ms, then one every 3000 ms. TimerTask runs on the timer's thread, so
	 * the page change is posted to the UI thread.
	 */
	public void initSlider() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Sequence: ticks show pages 0, 1, 2, 3; at the fifth tick currentPage is
						// 4, resets to 0, and page 0 is shown, leaving 1.
						if (currentPage == 4) {
							currentPage = 0;
						}
						viewPager.setCurrentItem(currentPage++, true);
					}
				});

			}
		}, 500, 3000);
	}

	/**
	 * Four pages; position p gets the fragment for section p + 1.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {

			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String titleString = null;
			// Positions 3 and above all get the last title.
			switch (position) {
			case 0:
				titleString = "Satu";
				break;
			case 1:
				titleString = "Dua";
				break;

			case 2:
				titleString = "Tiga";
				break;
			default:
				titleString = "Empat";
				break;
			}
			return titleString;
		}
	}

	public class OverViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last alpha written to the front image, used to skip writes that would not change it.
		 */
		private int lastChange = 0;
		private float alpha = 255;

		private boolean firstRunning = true;

		@Override
		public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

			// A zero pixel offset means the pager rests on position: the state returns to IDLE
			// and, unless the tag shows it is already there, the front image switches to that
			// page's background at full opacity.
			if (positionOffsetPixels == 0) {
				Log.i("SELNORO", "Px " + position);

				slideState = SlideState.IDLE;

				String currentImage = (String) imageViewOverViewFront.getTag();
				if (!currentImage.equalsIgnoreCase(String.valueOf(overviewDescription[position]))) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageViewOverViewFront.setImageResource(overviewDescription[position]);
							imageViewOverViewFront.setTag(String.valueOf(overviewDescription[position]));
							try {
								imageViewOverViewFront.setImageAlpha(255);
							} catch (Exception ex) {
								imageViewOverViewFront.setAlpha(255);
							}
						}
					});
				}
			} else {
				// The direction is fixed once per swipe, at the first nonzero offset seen while
				// IDLE. With width 1080, offset 50 gives 4%, under 10%, so LEFT, and the next
				// page's background is placed behind. Offset 1030 gives 95%, over 90%, so RIGHT,
				// and position's background is placed behind. Any percentage in between returns
				// without fading.
				if (slideState == SlideState.IDLE) {
					if (positionOffsetPixels != 0)
					{
						int percent = positionOffsetPixels * 100 / screenWidth;
						if (percent < 10) {
							Log.i("Swipe", "swife left");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The state change is posted, so this call still sees IDLE
									// below and leaves alpha alone; fading starts on later
									// callbacks.
									imageViewOverViewBack.setImageResource(overviewDescription[position + 1]);
									imageViewOverViewBack.setImageAlpha(255);
									slideState = SlideState.LEFT;
								}
							});
						} else if (percent > 90) {
							Log.i("Swipe", "swife right");
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageViewOverViewBack.setImageResource(overviewDescription[position]);
									imageViewOverViewBack.setImageAlpha(255);
									slideState = SlideState.RIGHT;
								}
							});
						} else {
							return;
						}

					}
				}

				// Maps the offset to 0 to 255. With width 1080 and offset 540: 540 * 255 / 1080 =
				// 127, so LEFT gives alpha 128 and RIGHT gives 127. The front image thus fades out
				// as a LEFT swipe advances and fades toward 0 as a RIGHT swipe's offset falls.
				int percent = positionOffsetPixels * 255 / screenWidth;
				if (slideState == SlideState.LEFT) {
					alpha = 255 - percent;
				} else if (slideState == SlideState.RIGHT) {
					alpha = percent;
				}
				Log.i("ViewPager", "Alpha " + alpha);
				// Compares with the last applied value so repeated offsets do not rewrite the
				// image.
				if (lastChange != alpha) {
					lastChange = (int) alpha;
					try {
						imageViewOverViewFront.setImageAlpha((int) alpha);
					} catch (Exception e) {
						imageViewOverViewFront.setAlpha(alpha);
					}

				}
			}
		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public void initializeActions() {
		super.initializeActions();

		btnFacebook.setDefaultAudience(SessionDefaultAudience.FRIENDS);

		// Runs once Facebook user info is fetched; a null user is ignored.
		btnFacebook.setUserInfoChangedCallback(new SelnoroFBLoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(final GraphUser user) {

				if (user != null) {
					progressBar.setVisibility(View.VISIBLE);

					Log.i("SELNORO", "Check authentification");

					// Sends the Facebook user id and the active session's access token to the
					// backend.
					Selnoro.authentificationFacebook(user.getId(), Session.getActiveSession().getAccessToken(),
							new SelnoroResponseHandler() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									try {
										progressBar.setVisibility(View.GONE);
										// The Facebook id is added to the backend response before
										// it is stored as the current user.
										jsonObject.put("facebook_id", user.getId());
										SelnoroManager.getInstance().setUser(LoginActivity.this, jsonObject);
										SelnoroManager.getInstance().setLoginAs(LoginActivity.this, "facebook");
										Intent notifyIntent = new Intent(LoginActivity.this, MainActivityNew.class);
										// Clearing the task removes this screen from the back
										// stack once logged in.
										notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(notifyIntent);
										finish();
									} catch (Exception ex) {
										Log.e("SELNORO", ex.getMessage());
										ex.printStackTrace();
									}

								}

								@Override
								public void onError(String error) {
									progressBar.setVisibility(View.GONE);
									SelnoroManager.getInstance().showDialog(LoginActivity.this, error, null);
								}
							});
				}

			}
		});

		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Button Twitter", "tapped");
				((SelnoroApp) getApplicationContext()).setFromLogin(true);
				Intent i = new Intent(LoginActivity.this, TwitterOauth.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});

		btnSelnoro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each navigation finishes this screen so it does not remain beneath the next one.
				SelnoroLoginActivity.toSelnoroLoginActivity(LoginActivity.this);
				finish();
			}
		});

		txtRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.toRegisterActivity(LoginActivity.this);
				finish();
			}
		});

	}

	/**
	 * Plain start with no flags, so the caller stays on the back stack.
	 */
	public static void toLoginActivity(Activity activity) {
		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);
	}

	/**
	 * Uses the fields filled in onCreate. On success the user is stored with login type "twitter"
	 * and the task is replaced with MainActivityNew; on error the progress bar hides and the
	 * message is shown.
	 */
	public void checkTwitter() {
		Selnoro.authentificationTwitter(twitterId, token, tokenSecret, new SelnoroResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i("Result", jsonObject.toString());
				SelnoroManager.getInstance().setUser(LoginActivity.this, jsonObject);
				progressBar.setVisibility(View.GONE);
				SelnoroManager.getInstance().setLoginAs(LoginActivity.this, "twitter");
				Intent i = new Intent(LoginActivity.this, MainActivityNew.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();

			}

			@Override
			public void onError(String error) {
				progressBar.setVisibility(View.GONE);
				Log.i("error", error);
				SelnoroManager.getInstance().showDialog(LoginActivity.this, error, null);
			}
		});
	}
}
