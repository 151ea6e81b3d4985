/*
 * Registration screen offering Facebook and Twitter sign-up over a four-page pager that advances
 * itself on a timer and crossfades two stacked background images as the user drags. onCreate
 * starts a background connectivity check, attaches the Facebook lifecycle helper, then runs
 * initializeViews, initializeProcess and initializeActions in that order, since the later two use
 * the views the first one finds. Both sign-up paths build userObject and ask the server whether it
 * is already registered. An unregistered user is stored and sent to the terms screen, and a
 * registered one gets a dialog pointing to login. The Twitter path leaves the screen and comes
 * back through a new intent carrying a "user" extra.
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

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.components.SelnoroFBLoginButton;
import tv.selnoro.android.model.SlideState;
import tv.selnoro.android.utils.StringFormatter;

public class RegisterActivity extends BaseActivity {

	SectionsPagerAdapter mSectionsPagerAdapter;
	private SelnoroFBLoginButton btnFacebook;
	private Button btnTwitter;
	private TextView txtLogin;
	private UiLifecycleHelper uiHelper;
	private JSONObject userObject;
	private ViewPager viewPager;
	public ImageView imageViewOverViewBack;
	public ImageView imageViewOverViewFront;
	private CirclePageIndicator pagerIndicator;
	private int screenWidth;
	/**
	 * Background image per pager position 0 to 3; its length matches getCount, the timer's wrap at
	 * 4 and the fragment's four cases, so all four must change together.
	 */
	private int[] overviewDescription = { R.drawable.bg_1, R.drawable.bg_2,
			R.drawable.bg_3, R.drawable.bg_4 };
	/**
	 * Index of the page the timer shows next; it wraps to 0 once it reaches 4.
	 */
	private int currentPage = 0;
	private Timer timer;
	private ProgressBar progressBar;
	private String twitterId;
	/**
	 * IDLE while the pager rests on a page; LEFT or RIGHT is picked once at the start of a drag
	 * and fixes which way the front image fades.
	 */
	private SlideState slideState;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);

		try {
			// The connectivity check runs off the main thread. The dialog is shown on the main
			// thread, and the worker ends.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (!Selnoro.hasInternetAccess(RegisterActivity.this)) {
						Log.i("Network", "problem");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(
										RegisterActivity.this,
										"Selnoro is required internet connection", null);
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// FB
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState sessionState,
					Exception exception) {
				if (session.isOpened() && sessionState == SessionState.OPENED) {
				}
			}
		});
		// The helper must see the activity lifecycle; onActivityResult forwards to it as well, so
		// the Facebook login result reaches the session.
		uiHelper.onCreate(savedInstanceState);
		initializeViews();
		initializeProcess();
		initializeActions();

		// OAuth
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
		try {
			// The Twitter button sets this flag. It is cleared straight away so the Twitter check
			// runs once per trip, the one that brings the user as a JSON string in the "user" extra.
			if (selnoroApp.isFromRegister() && getIntent().hasExtra("user")) {
				selnoroApp.setFromRegister(false);
				progressBar.setVisibility(View.VISIBLE);
				Bundle extras = getIntent().getExtras();
				JSONObject user = new JSONObject(extras.getString("user"));
				twitterId = user.optString("twitter_id");
				Log.i("Twitter ID", twitterId);
				userObject = user;
				checkTwitter();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs twitterId and userObject set beforehand, as onCreate does. The progress bar is hidden
	 * on both outcomes. optBoolean treats a missing "isregistered" as false, so such a reply takes
	 * the unregistered path: the Twitter user is stored and the terms screen opens.
	 */
	public void checkTwitter() {
		Selnoro.isTwitterRegistered(twitterId, new SelnoroResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					progressBar.setVisibility(View.GONE);
					boolean isregistered = response.optBoolean("isregistered");
					if (!isregistered) {
						SelnoroManager.getInstance().setUser(RegisterActivity.this,
								userObject);
						TOSActivity.ToActivity(RegisterActivity.this);
					} else {
						SelnoroManager
								.getInstance()
								.showDialog(
										RegisterActivity.this,
										"You was registered! Please login to access your account.",
										null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorMessage) {
				progressBar.setVisibility(View.GONE);
				SelnoroManager.getInstance().showDialog(RegisterActivity.this,
						errorMessage, null);
			}
		});
	}

	@Override
	public void initializeViews() {
		super.initializeViews();
		txtLogin = (TextView) findViewById(R.id.txt_register_login);
		btnFacebook = (SelnoroFBLoginButton) findViewById(R.id.btn_register_fb);
		btnTwitter = (Button) findViewById(R.id.btn_register_twitter);
		viewPager = (ViewPager) findViewById(R.id.viewPagerLogin);
		imageViewOverViewBack = (ImageView) findViewById(R.id.imageViewBack);
		imageViewOverViewFront = (ImageView) findViewById(R.id.imageViewFront);
		pagerIndicator = (CirclePageIndicator) findViewById(R.id.titlesIndicator);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		Display display = getWindowManager().getDefaultDisplay();
		// Kept as the divisor that turns pixel drag offsets into a percent and an alpha in
		// onPageScrolled.
		this.screenWidth = display.getWidth();
		handler = new Handler();

		String login = "Login now";
		txtLogin.setText(login);
		txtLogin.setTextColor(getResources().getColor(
				R.color.comand_text_color));
		btnFacebook.setReadPermissions(Arrays.asList("email",
				"public_profile", "user_birthday", "user_friends",
				"read_friendlists"));
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(mSectionsPagerAdapter);
		pagerIndicator.setViewPager(viewPager);
		pagerIndicator
				.setOnPageChangeListener(new OverViewPagerOnChangeListener());
		// The front image starts as page 0 and its tag holds that resource id as a string;
		// onPageScrolled compares this tag to decide whether the front needs swapping. The back is
		// preloaded with page 1.
		imageViewOverViewFront.setImageResource(overviewDescription[0]);
		imageViewOverViewFront.setTag(String
				.valueOf(overviewDescription[0]));
		imageViewOverViewBack.setImageResource(overviewDescription[1]);
	}

	/**
	 * The first tick comes after 500 ms and then one every 3000 ms. TimerTask runs on the timer's
	 * thread, so the page change is posted to the UI thread.
	 */
	public void initSlider() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (currentPage == 4) {
							currentPage = 0;
						}
						// The post-increment shows currentPage and then advances it, so ticks show
						// 0, 1, 2, 3, then reset and show 0 again.
						viewPager.setCurrentItem(currentPage++, true);
					}
				});
			}
		}, 500, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new timer is made on every resume, in place of one that is still running; onStop
		// cancels it and clears the field.
		if (timer != null) {
			timer.cancel();
		}
		initSlider();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void initializeActions() {
		super.initializeActions();
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Login Text", "Tapped");
				LoginActivity.toLoginActivity(RegisterActivity.this);
				// Finishing keeps Back on the login screen from returning here.
				finish();
			}
		});

		btnFacebook.setDefaultAudience(SessionDefaultAudience.FRIENDS);
		btnFacebook
				.setUserInfoChangedCallback(new SelnoroFBLoginButton.UserInfoChangedCallback() {

					@Override
					public void onUserInfoFetched(GraphUser user) {
						// A null user means no logged-in Facebook user, and nothing is sent then.
						if (user != null) {
							progressBar.setVisibility(View.VISIBLE);
							Log.i("Facebook", "logged as " + user.getFirstName());
							try {
								userObject = new JSONObject();
								userObject.put("facebook_id", user.getId());
								userObject.put("firstname", user.getFirstName());
								userObject.put("lastname", user.getLastName());
								// Email and gender come from the raw graph map; org.json's put
								// with a null value removes the key, so a missing field leaves no
								// entry at all.
								userObject.put("username",
										user.asMap().get("email"));
								userObject.put("gender",
										user.asMap().get("gender"));
								// The avatar is a 200x200 profile picture URL built from the
								// Facebook id.
								userObject.put("avatar",
										"https://graph.facebook.com/"
												+ user.getId()
												+ "/picture?height=200&type=normal&width=200");
								userObject.put("token_fb", Session
										.getActiveSession().getAccessToken());
								if (user.getBirthday() != null) {
									String birth = StringFormatter
											.convertToDateFormat(user
													.getBirthday());
									userObject.put("birthday", birth);
								} else {

									// The birthday key is therefore always present: either the
									// converted date or this zero date.
									userObject.put("birthday", "0000-00-00");
								}
								// the access token is kept out of the log
								JSONObject loggedUser = new JSONObject(userObject.toString());
								loggedUser.remove("token_fb");
								Log.e("Facebook Users", loggedUser.toString());
								// On "not registered" the app is flagged as a Facebook sign-up
								// before the user is stored and the terms screen opens. On
								// "registered" the Facebook session is closed and its token
								// cleared, leaving the login button logged out, before the dialog
								// appears.
								Selnoro.isRegistered(userObject,
										new SelnoroResponseHandler() {

											@Override
											public void onSuccess(
													JSONObject response) {
												try {
													progressBar
															.setVisibility(View.GONE);
													boolean regis = response
															.optBoolean("isregistered");
													if (!regis) {
														((SelnoroApp) getApplicationContext())
																.setFB(true);
														SelnoroManager
																.getInstance()
																.setUser(RegisterActivity.this,
																		userObject);
														TOSActivity
																.ToActivity(RegisterActivity.this);
													} else {
														Session.getActiveSession()
																.closeAndClearTokenInformation();
														SelnoroManager
																.getInstance()
																.showDialog(
																		RegisterActivity.this,
																		"You was registered! Please login to access your account.",
																		null);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onError(
													String errorMessage) {
												progressBar
														.setVisibility(View.GONE);
												SelnoroManager.getInstance()
														.showDialog(
																RegisterActivity.this,
																errorMessage,
																null);
											}
										});
							} catch (Exception e) {
								// Covers failures while building the payload, before any request
								// has been sent.
								if (progressBar.getVisibility() == View.VISIBLE)
									progressBar.setVisibility(View.GONE);
								e.printStackTrace();
							}
						}
					}
				});
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SelnoroApp) getApplicationContext()).setFromRegister(true);
				Intent toTwitter = new Intent(RegisterActivity.this,
						TwitterOauth.class);
				startActivity(toTwitter);
			}
		});
	}

	public static void toRegisterActivity(Activity activity) {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Fixed at four pages, the same count as overviewDescription and the fragment's image
			// cases.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position above 2 gets the last title.
			String titles = null;
			switch (position) {
			case 0:
				titles = "Satu";
				break;
			case 1:
				titles = "Dua";
				break;
			case 2:
				titles = "Tiga";
				break;
			default:
				titles = "Empat";
				break;
			}
			return titles;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		private ImageView sectionDescription;

		/**
		 * Returns a new instance of this fragment for the given section number.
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
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_my, container,
					false);
			sectionDescription = (ImageView) rootView
					.findViewById(R.id.imageViewDescription);
			// The section number comes from the arguments set in newInstance; any value outside 1
			// to 4 falls back to the first image.
			int getSection = getArguments().getInt(ARG_SECTION_NUMBER);
			switch (getSection) {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Repeats the onCreate connectivity check each time a result comes back, for example from
		// the Facebook login screen.
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (!Selnoro.hasInternetAccess(RegisterActivity.this)) {
						Log.i("Network", "problem");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(
										RegisterActivity.this,
										"Selnoro is required internet connection", null);
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public class OverViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last alpha written to the front image, so repeated scroll callbacks with the same value
		 * skip the set call.
		 */
		private int lastChange = 0;
		private float alpha = 255;
		private boolean firstRunning = true;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(final int position, float positionOffset,
				int positionOffsetPixels) {
			// Offset 0 means the pager has settled on page position. The state returns to IDLE
			// and, if the front tag names a different image, the front is switched to that page's
			// image at full opacity.
			if (positionOffsetPixels == 0) {
				Log.i("SELNORO", "Px " + position);
				slideState = SlideState.IDLE;
				String currentImage = (String)imageViewOverViewFront.getTag();
				if(!currentImage.equalsIgnoreCase(String.valueOf(overviewDescription[position]))){
					handler.post(new Runnable() {

						@Override
						public void run() {
							imageViewOverViewFront
							.setImageResource(overviewDescription[position]);
							imageViewOverViewFront.setTag(String.valueOf(overviewDescription[position]));
						try {
							imageViewOverViewFront.setImageAlpha(255);
						} catch (Exception e) {
							imageViewOverViewFront.setAlpha(255);
						}
						
						}
					});
				}
			} else {
				// The drag offset as a percent of screen width, using integer division. With width
				// 1080, 54 px gives 5, under 10: a drag just leaving position toward the next
				// page, so the back gets page position+1 (LEFT). 1000 px gives 92, over 90: a drag
				// coming back from the next page, so the back gets page position (RIGHT). Between
				// 10 and 90 the direction can't be told yet, so nothing changes.
				int value = positionOffsetPixels * 100 / screenWidth;
				if (slideState == SlideState.IDLE && positionOffsetPixels != 0) {
					if (value < 10) {
						Log.i("Swipe", "swife left");
						handler.post(new Runnable() {

							@Override
							public void run() {

								// slideState is set inside these posted runnables, so the fade
								// below takes effect from the next scroll callback, not this one.
								imageViewOverViewBack
										.setImageResource(overviewDescription[position + 1]);
								imageViewOverViewBack.setImageAlpha(255);
								slideState = SlideState.LEFT;
							}
						});

					} else if (value > 90) {
						Log.i("Swipe", "swife right");
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageViewOverViewBack
										.setImageResource(overviewDescription[position]);
								imageViewOverViewBack.setImageAlpha(255);
								slideState = SlideState.RIGHT;
							}
						});
					} else {
						return;
					}
				}
				// Maps the offset onto 0 to 255. With LEFT the front fades as the drag moves on:
				// 540 of 1080 px gives 127, so alpha 128. With RIGHT the offset shrinks toward 0
				// as the user drags back, so alpha = value also falls and the front fades to show
				// the back image.
				value = positionOffsetPixels * 255 / screenWidth;
				if (slideState == SlideState.LEFT) {
					alpha = 255 - value;
				} else if (slideState == SlideState.RIGHT) {
					alpha = value;
				}
				Log.i("ViewPager", "Alpha " + alpha);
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
	}
}
