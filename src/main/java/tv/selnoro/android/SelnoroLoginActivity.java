/*
 * Shows a username and password form and signs the user in with a Selnoro ID. The login button
 * checks that both fields are filled and tests network access on a worker thread. It then starts
 * Selnoro.loginSelnoro from the UI thread. On success the returned JSON goes to SelnoroManager,
 * and MainActivityNew replaces the whole task; each failure path hides the spinner and shows a
 * dialog. onCreate reads the screen height before initializeViews, because the keyboard listener
 * registered there uses it to pick a scroll target.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;

/**
 * Login screen for Selnoro ID accounts. On success it stores the user and replaces the task with
 * MainActivityNew.
 */
public class SelnoroLoginActivity extends BaseActivity {

	private Button btnLogin;
	private EditText edtPassword;
	private EditText edtUsername;
	private TextView txtForgotPassword;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Set in onCreate before the layout listener is added; the listener uses it as the base of the
	 * scroll target.
	 */
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selnoro_login);

		// Created on the main thread, so the delayed scroll runnables posted to it run on the UI
		// thread.
		handler = new Handler();

		Display display = getWindowManager().getDefaultDisplay();

		screenHeight = display.getHeight();

		// Views must be looked up before initializeActions attaches click listeners to btnLogin
		// and txtForgotPassword, which are null until then.
		initializeViews();
		initializeProcess();
		initializeActions();
	}

	@Override
	public void initializeViews() {
		super.initializeViews();
		btnLogin = (Button)findViewById(R.id.btn_selnoro_login);
		txtForgotPassword = (TextView)findViewById(R.id.txt_selnoro_login);
		edtPassword = (EditText)findViewById(R.id.edt_selnoro_login_password);
		edtUsername = (EditText)findViewById(R.id.edt_selnoro_login_username);
		progressBar = (ProgressBar)findViewById(R.id.progressBarSelnoroLogin);

		final View activityRootView = findViewById(R.id.rootSelnoroLogin);
		// Fires on every layout pass, so one scroll is scheduled for each pass while the keyboard
		// stays up.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// A large height difference means the soft keyboard is shown
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				// The threshold is 100 pixels. For example, a full root of 1920 and an activity
				// root of 1100 give a difference of 820, which counts as a shown keyboard.
				if (heightDiff > 100) {

					Log.i("Observe", "Keyboard show "+activityRootView.getScrollY());

					// For example, a screen height of 1920 and a scroll bar size of 10 give a
					// scroll target of 1910.
					final int height = screenHeight - activityRootView.getScrollBarSize();

					// The scroll runs half a second later instead of inside the current layout
					// pass.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							activityRootView.setScrollY(height);
							
						}
					}, 500);
					
					Log.i("Observe", "Keyboard show sc "+height);
				}
			}
		});
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
	}

	@Override
	public void initializeActions() {
		super.initializeActions();
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The spinner is shown before validation, and each outcome hides it again: empty
				// fields, onSuccess, onError and no network.
				progressBar.setVisibility(View.VISIBLE);
				// The text is not trimmed, so a field holding only spaces passes this check.
				if((!edtPassword.getText().toString().equals("") && (!edtUsername.getText().toString().equals("")))){

					final String username = edtUsername.getText().toString();
					final String password = edtPassword.getText().toString();

					Log.i("username", username);

					try {
						// The network check runs off the UI thread, and its result decides which
						// runnable is posted back.
						new Thread(new Runnable(){

							public void run() {
								if (Selnoro.hasInternetAccess(SelnoroLoginActivity.this))
								{
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Selnoro.loginSelnoro(username, password, new SelnoroResponseHandler(){

												@Override
												public void onSuccess(JSONObject result) {
													progressBar.setVisibility(View.GONE);

													Log.i("Sukses Login", result.toString());
													// The user is cached and persisted before
													// MainActivityNew starts, so the next screen can
													// read it from SelnoroManager.
													SelnoroManager.getInstance().setUser(SelnoroLoginActivity.this, result);
													// Marks the session as a Selnoro ID login. logout
													// resets this to "".
													SelnoroManager.getInstance().setLoginAs(SelnoroLoginActivity.this, "selnoroID");
													Intent i = new Intent (SelnoroLoginActivity.this, MainActivityNew.class);
													// NEW_TASK with CLEAR_TASK empties the back stack,
													// so Back from the main screen cannot return here.
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(i);
													finish();

												}

												@Override
												public void onError(String error) {
													progressBar.setVisibility(View.GONE);
													Log.i("Error login", error);
													// Uses the same text as the empty-field case, so the
													// user sees one message for both failures.
													showLoginAlert("Your id or password is invalid please try again or tap forgot password");
												}

											});    						
										}
									});
									
								}else{
									Log.i("Network", "problem");
									// The dialog is shown on the UI thread, where the spinner
									// is hidden too, and the worker ends.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressBar.setVisibility(View.GONE);
											SelnoroManager.getInstance().showDialog(SelnoroLoginActivity.this, "Selnoro is required internet connection",null);
										}
									});

								}

							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					progressBar.setVisibility(View.GONE);
					showLoginAlert("Your id or password is invalid please try again or tap forgot password");
				}

			}
		});

		txtForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ForgotPasswordActivity.toForgotPasswordActivity(SelnoroLoginActivity.this);
			}
		});


	}
	
	/**
	 * Starts the screen with no flags, so it sits on top of the calling activity.
	 */
	public static void toSelnoroLoginActivity(Activity activity){
		activity.startActivity(new Intent(activity,SelnoroLoginActivity.class));
	}
	
	/**
	 * Builds a new dialog on every call; its OK button only dismisses it.
	 */
	private void showLoginAlert(String iText) {

		final Dialog dialog = new Dialog(SelnoroLoginActivity.this); 			 

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialog_selnoro_login);

		Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_login_);
		TextView txt = (TextView) dialog.findViewById(R.id.txt_dialog_login_desc);

		txt.setText(iText);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});


		dialog.show();


	}

}
