/*
 * Lets the user pick a video from the device, give it a title, choose follower or public
 * visibility, optionally attach a location, and upload it over FTP. FTP credentials are fetched
 * from the API when the activity is created, and the connected client is kept for the upload. The
 * upload runs in an AsyncTask whose transfer listener posts progress to a Handler. When the
 * transfer finishes, the video's metadata is registered through the API, and the returned video id
 * is then shared to Facebook and/or Twitter if those toggles are on. Title, path and visibility
 * are kept in static fields so they survive the activity being finished for Twitter login and can
 * be restored on return.
 */
package tv.selnoro.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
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
import java.util.Arrays;

import org.json.JSONObject;

import tv.selnoro.android.FindLocationActivity;
import tv.selnoro.android.SelnoroApp;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.R;
import tv.selnoro.android.TwitterOauth;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.twitter.connect.ConstantValues;
import tv.selnoro.android.twitter.connect.TwitterUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class UploadVideoFragment extends BaseFragment {
	
	public static String FRAGMENT_TAG = "UploadVideoFragment";
	
	/**
	 * Request code for the video picker started by openFileBrowser; onActivityResult only loads a
	 * file when the result carries this code.
	 */
	public static final int READ_REQUEST_CODE = 10101;
	
	/**
	 * Static, so the title field is reachable from any instance; initializeViews rebinds it each
	 * time a view is created.
	 */
	private static EditText edtTitle;
	
	private Button btnSelectVideo;
	private Button btnShareFacebook;
	private Button btnShareTwitter;
	
	private ImageView videoThumb;
	/**
	 * Created, connected and logged in by the FTP account callback in initializeProcess; later
	 * used by the upload task and by the progress dialog's cancel listener.
	 */
	private FTPClient clientFTP;
	private TextView locationTextView;
	
	/**
	 * Filled from the "video_id" of the setVideoProfile reply and appended to the Facebook and
	 * Twitter share links, so sharing must happen after that reply.
	 */
	private String videoId = "";
	
	String category = "vod";

	/**
	 * Both counts are in bytes; UploadFile resets them before each upload and the transfer
	 * listener turns them into a percentage.
	 */
	private long fileSize = 0;
	private long totalSizeTransfer = 0;
	
	private ProgressDialog progressDialog = null;

	String FTPHost = "";
	String FTPUser = "";
	String FTPPass = "";
	
	
	/**
	 * Starts at the usual FTP port but is overwritten by the account reply; optInt yields 0 if the
	 * reply has no "port".
	 */
	int FTPPort = 21;
	/**
	 * True only after connect, login and binary mode have all succeeded; UploadFile shows a toast
	 * and does nothing while it is false.
	 */
	boolean isReady = false;
	private Context context;
	File uploadFile = null;
	/**
	 * Set by the listener's completed() or by onPostExecute when progress reached 100;
	 * onPostExecute only registers the video when it is true.
	 */
	private boolean transferComplete = false;
	private boolean isShareTwitter = false;
	private boolean isShareFacebook = false;
	
	/**
	 * Created fresh for each upload in UploadFile, so the listener's messages go to the dialog of
	 * that upload.
	 */
	private UploadProgressHandler handler;

	//Upload Option
	private Button btnShareToFollower;
	private Button btnShareToPublic;
	/**
	 * Text form of the visibility sent to setVideoProfile; every place that sets it also sets
	 * restricted (0 for "follower", 1 for "public").
	 */
	private String restrict = "follower";
	private boolean isUseWebViewForAuthentication = false;
	
	private String urlFeed = "http://videoshare.example/index.php/video/index/";
	/**
	 * Last percentage computed by the listener; onPostExecute treats 100 as a completed transfer.
	 */
	private int transferProgress = 0;
	
	/**
	 * These static values outlive the fragment and its activity; checkAllowTwitterShare fills them
	 * before finishing the activity, and initPendingData reads them back when pendingAction is
	 * set.
	 */
	private static String path = ""; 
	private static String title = "";
	private static int restricted = 0;
	public static boolean pendingAction = false;
	
	/**
	 * Set when a Facebook session had to be opened first, so the session callback reruns
	 * checkAllowFacebookShare once the session is open.
	 */
	private boolean pendingReAuth = false;
	/**
	 * geoLocation and location are set together by setLocation and pick the setVideoProfile
	 * overload that carries location fields.
	 */
	private boolean geoLocation = false;
	private JSONObject location = null;
	
	//Messaging 
	public static final int CLOSE_PROGRESS = 1;
	/**
	 * Message codes understood by UploadProgressHandler.
	 */
	public static final int UPDATE_PROGRESS = 2;
	public static final int SHOW_PROGRESS = 3;
	/**
	 * Request code for the Facebook publish-permission screen; the result reaches the SDK through
	 * uiHelper.onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	//Facebook Instance
	private UiLifecycleHelper uiHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Facebook helper has to receive each lifecycle call below so the SDK can track the
		// session and deliver sessionCallback.
		uiHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
	    uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_upload, container, false);
		initializeViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initializeProcess starts the asynchronous FTP account fetch; initializeActions wires the
		// picker button, which is usable before the FTP client is ready.
		initializeProcess();
		initializeActions();
	}
	
	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);
		
		btnSelectVideo = (Button)view.findViewById(R.id.btn_select_video);
		edtTitle = (EditText)view.findViewById(R.id.edt_upload_video_title);
		edtTitle.clearFocus();
		videoThumb = (ImageView)view.findViewById(R.id.img_video_upload);
		
		btnShareFacebook = (Button)view.findViewById(R.id.btn_share_facebook);
		btnShareTwitter = (Button)view.findViewById(R.id.btn_share_twitter);
		
		btnShareToFollower = (Button)view.findViewById(R.id.btn_shareto_follower);
		btnShareToPublic = (Button)view.findViewById(R.id.btn_shareto_public);
		
		locationTextView = (TextView)view.findViewById(R.id.textViewLocation);
		locationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the location picker; the chosen place reaches this fragment through
				// setLocation.
				FindLocationActivity.toFindLocationActivity(getActivity());
			}
		});
		
		
		btnShareToFollower.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both visibility fields change together, and the selected button turns green
				// while the other is dimmed.
				restricted = 0;
				restrict = "follower";
				btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_green));
				btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_off));
			}
		});
		
		btnShareToPublic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				restricted = 1;
				restrict = "public";
				btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_green));
				btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_off));
			}
		});
		
		
		btnShareFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When sharing is on, tapping turns it off at once; when it is off,
				// checkAllowFacebookShare decides whether a login or permission request is needed
				// first.
				if(isShareFacebook)
				{
					btnShareFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_button_off, 0, 0, 0);
					isShareFacebook = false;
				}else
				{
					checkAllowFacebookShare();
				}
				
			}
		});
		
		
		btnShareTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShareTwitter)
				{
					btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_off, 0, 0, 0);
					isShareTwitter = false;
				}else
				{
					// May finish the activity to run Twitter login if no token is stored.
					checkAllowTwitterShare();
				}
			}
		});
		
		// Saved auto-share settings are applied first, and the pending restore below may then turn
		// Twitter on or clearPendingData may turn it off.
		checkAutoShare();
		
		//auto pending
		if(pendingAction)
		{
			initPendingData();
		}else
		{
			clearPendingData();
		}
		
		// Sets the visibility buttons from the static restricted value, which either survived a
		// pending action or was just reset to 0.
		if (restricted == 0) {
			restrict = "follower";
			btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_green));
			btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_off));
		} else {
			restrict = "public";
			btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_green));
			btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_off));
		}
		
	}
	
	public void checkAutoShare()
	{
		// optBoolean gives false when the setting is missing, so both toggles start off unless
		// they were saved on.
		isShareFacebook = SelnoroManager.getInstance().getSetting(getActivity()).optBoolean("auto_share_fb");
		if(isShareFacebook)
		{
			btnShareFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_button_on, 0, 0, 0);
		}else
		{
			btnShareFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_button_off, 0, 0, 0);
		}
		
		isShareTwitter = SelnoroManager.getInstance().getSetting(getActivity()).optBoolean("auto_share_twitter");
		if(isShareTwitter)
		{
			btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_on, 0, 0, 0);
		}else
		{
			btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_off, 0, 0, 0);
		}
	}
	
	//Facebook
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	
	    	
	        if (session != null && session.isOpened()) {
	        	// OPENED_TOKEN_UPDATED arrives after new permissions were granted, such as publish
	        	// rights from requestPublishPermissions, so sharing is switched on.
	        	if(state.equals(SessionState.OPENED_TOKEN_UPDATED))
	        	{
	        		Log.i("Facebook","token updated");
	        		btnShareFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_button_on, 0, 0, 0);
	        		isShareFacebook = true;
	        	}else
	        	{
	        		Log.i("Facebook","token ready to request");
	        		// A plain open after a login started by checkAllowFacebookShare re-runs the
	        		// check, which now goes on to ask for publish permission.
	        		if(pendingReAuth)
	        		{
	        			pendingReAuth = false;
	        			checkAllowFacebookShare();
	        		}
	        	}
	        }
	    }
	};
	
	private static final String PERMISSION = "publish_actions";
	
	public void checkAllowFacebookShare()
	{
		Session session = Session.getActiveSession();

	    // Three cases: no open session opens one with read permissions, an open session without
	    // publish rights asks for them, and an open session with them turns sharing on directly.
	    if(!session.isOpened())
	    {
	    	Log.i("Facebook","Session not open check session");
	    	pendingReAuth = true;
	    	// Passing true allows the login UI; sessionCallback gets the outcome and, through
	    	// pendingReAuth, continues the check.
	    	Session.openActiveSession(getActivity(), this, true, Arrays.asList("email", "public_profile","user_friends"), sessionCallback);
	    }
		else if (!session.getPermissions().contains(PERMISSION)) {
		    requestPublishPermissions(session);
		}else
		{
			isShareFacebook = true;
			btnShareFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fb_button_on, 0, 0, 0);
		}
	}
	
	private void requestPublishPermissions(Session session) 
	{
	    if (session != null) 
	    {
	        // Requests publish rights for everyone as the audience; the answer returns to
	        // onActivityResult under REAUTH_ACTIVITY_CODE.
	        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSION)
	            .setDefaultAudience(SessionDefaultAudience.EVERYONE)
	            .setRequestCode(REAUTH_ACTIVITY_CODE);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		
		//FTP
		String token = SelnoroManager.getInstance().getUser().optString("token");
		
		// The reply must hold host, port, username and password; nothing here retries if the call
		// fails.
		Selnoro.getFTPAccount(token, new SelnoroResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// the account reply holds the password, so only the host is logged
				Log.i("FTP",jsonObject.optString("host"));
				
				FTPHost = jsonObject.optString("host");
				FTPPort = jsonObject.optInt("port");
				FTPUser = jsonObject.optString("username");
				FTPPass = jsonObject.optString("password");
				
				clientFTP = new FTPClient();
			    try {
			    	
			    	// Relaxes the thread policy so the connect and login below, which run on the
			    	// calling thread, are not stopped by StrictMode.
			    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			    	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    	    StrictMode.setThreadPolicy(policy);
			    	}
			    	
			    	// Connect, login and binary type must run in this order; binary mode keeps the
			    	// video bytes unchanged in transfer.
			    	clientFTP.connect(FTPHost, FTPPort);
					clientFTP.login(FTPUser, FTPPass);
					clientFTP.setType(FTPClient.TYPE_BINARY);

					isReady = true;
					
			    } catch (Exception e) {
			    	e.printStackTrace();
			    	try {
			    		Log.e("API", e.getMessage());
			    	}catch(Exception exe)
			    	{
			    		exe.printStackTrace();
			    	}
			    }
				
				
			}
			
			@Override
			public void onError(String message) {
				isReady = false;
				Log.e("FTP",message);
				
			}
		});
	}

	@Override
	public void initializeActions() {
		super.initializeActions();
		
		btnSelectVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openFileBrowser();
				
			}
		});
		
		
	}
	
	/**
	 * Checks both inputs before uploading, for example an empty title with a chosen file shows
	 * only the no-title message, while an empty title with no file shows the combined one.
	 */
	public void doUpload()
	{
		String message = "";
		boolean canProceed = true;
		
		title = edtTitle.getText().toString();
		
		if(title.equalsIgnoreCase("") && uploadFile == null)
		{
			message = getString(R.string.text_dialog_upload_no_title_video);
			canProceed = false;
		}else if(title.equalsIgnoreCase(""))
		{
			message = getString(R.string.text_dialog_upload_no_title);
			canProceed = false;
		}else if(uploadFile == null)
		{
			message = getString(R.string.text_dialog_upload_no_video);
			canProceed = false;
		}
		
		if(!canProceed)
		{
			SelnoroManager.getInstance().showDialog(getActivity(), message);
		}else
		{
			UploadFile(uploadFile);
		}
	}
	
	/**
	 * Refuses to start unless the FTP client is ready; otherwise builds a cancellable progress
	 * dialog and runs the transfer in an AsyncTask.
	 */
	private void UploadFile(final File file) {
		
		if(!isReady)
		{
			Toast.makeText(getActivity(), "Upload failed...", Toast.LENGTH_SHORT).show();
		}else
		{
			title = edtTitle.getText().toString();
			
			// file.length() is the total that the listener divides by; for example, 4,000,000
			// bytes with 1,000,000 sent shows 25%.
			fileSize = file.length();
			totalSizeTransfer = 0;
			
			try
			{
				
				// Created on the calling thread, so the Handler runs listener messages on that
				// thread's looper, where the dialog can be updated.
				handler = new UploadProgressHandler();
				
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Uploading...0%");
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						
						try {
							// Passing true sends an abort to the server; the blocked upload call
							// then ends with an exception that doInBackground catches.
							clientFTP.abortCurrentDataTransfer(true);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPIllegalReplyException e) {
							e.printStackTrace();
						}
					}
				});
				
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						
						progressDialog.show();
						
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						
						// Counts the upload as complete when the progress reached 100 even if
						// completed() was not reported.
						if(transferProgress == 100)
						{
							transferComplete = true;
						}
						
						if(transferComplete)
						{
							// Without a location, the short overload is used; otherwise the
							// location name, address and latlong from setLocation are sent as
							// well.
							if(!geoLocation)
							{
								Selnoro.setVideoProfile(SelnoroManager.getInstance().getUser().optString("token"), 
										title, category,restrict , uploadFile.getName(), new SelnoroResponseHandler() {
											
											@Override
											public void onSuccess(JSONObject jsonObject) {
												Log.i("Upload",jsonObject.toString());
												videoId = jsonObject.optString("video_id");
												
												if(progressDialog != null && progressDialog.isShowing())
												{
													progressDialog.dismiss();
												}
												
												// Sharing runs after videoId is set, because both
												// share links are built from it.
												shareToSocial();
												
												SelnoroManager.getInstance().showDialog(getActivity(), "Your moment is uploaded and posted to timeline!",
														new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																// Closing the success dialog ends the whole upload
																// activity.
																getActivity().finish();
															}
														});
											}
											
											@Override
											public void onError(String message) {
												
												if(progressDialog != null && progressDialog.isShowing())
												{
													progressDialog.dismiss();
												}
												SelnoroManager.getInstance().showDialog(getActivity(), "Upload failed! " + message,
														new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																getActivity().finish();
															}
														});
												
											}
										});
							}else
							{
								Selnoro.setVideoProfile(SelnoroManager.getInstance().getUser().optString("token"), 
										title, category,restrict , uploadFile.getName(),
										location.optString("location_name"),
										location.optString("address"),
										location.optString("latlong"),
										new SelnoroResponseHandler() {
									
									@Override
									public void onSuccess(JSONObject jsonObject) {
										Log.i("Upload",jsonObject.toString());
										videoId = jsonObject.optString("video_id");
										
										if(progressDialog != null && progressDialog.isShowing())
										{
											progressDialog.dismiss();
										}
										
										shareToSocial();
										
										SelnoroManager.getInstance().showDialog(getActivity(), "Your moment is uploaded and posted to timeline!",
												new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														getActivity().finish();
													}
												});
									}
									
									@Override
									public void onError(String message) {
										
										if(progressDialog != null && progressDialog.isShowing())
										{
											progressDialog.dismiss();
										}
										SelnoroManager.getInstance().showDialog(getActivity(), "Upload failed! " + message,
												new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														getActivity().finish();
													}
												});
										
									}
								});
							}
						}else
						{
							// Reached when neither completed() nor a 100% progress was seen, for
							// example after a cancel or a dropped connection.
							Toast.makeText(getActivity(), "Your moment is failed to be uploaded. Please check internet connection", Toast.LENGTH_SHORT).show();
							
							if(progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
						
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						
						try {
							// Blocks until the transfer ends; every exception is only printed, so
							// the result is judged in onPostExecute from transferComplete and
							// transferProgress.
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
				task.execute();
			    
			    
			} catch (Exception e) {
				e.printStackTrace();
			    try {
			    Log.e("API", e.getMessage());
			    }catch(Exception exe)
			    {
			    	exe.printStackTrace();
			    }
			}
		}
	}

	
	public void openFileBrowser()
	{
		// Picks from the external video collection; the chosen content URI comes back in
		// onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		startActivityForResult(intent, READ_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		Log.i("Result_fragment","request code" + requestCode + " resultCode " + resultCode);
		
		// Every result goes to the Facebook helper first, so the publish-permission answer is
		// handled even though this method also handles other codes.
		uiHelper.onActivityResult(requestCode, resultCode, resultData);
		
		if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (resultData != null) 
			{

				Uri uri = resultData.getData();
				// Stored in the static path so initPendingData can rebuild the file and thumbnail
				// after a Twitter login round trip.
				path = getRealPathFromURI(uri);
				uploadFile = new File(path);
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				videoThumb.setImageBitmap(thumb);
	        }
		}
		
		// Twitter authorization result
		if(requestCode == TwitterOauth.KEY && resultCode == Activity.RESULT_OK)
		{
			Log.i("Result","oauth success");
			resultData.getExtras();
			
			isShareTwitter = true;
			// Saving the setting makes checkAutoShare turn Twitter sharing on for later uploads.
			SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_twitter", isShareTwitter);
			btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_on, 0, 0, 0);
		}
	}
	
	/**
	 * Switches the later metadata call to the overload with location fields and shows the place
	 * name.
	 */
	public void setLocation(JSONObject location)
	{
		geoLocation = true;
		this.location = location;
		locationTextView.setText(getString(R.string.text_location, this.location.optString("location_name")));
		
	}
	
	/**
	 * Turns a content URI into a file path by reading the DATA column of the first row the media
	 * provider returns.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    String result;
	    String[] proj = { MediaStore.Images.Media.DATA };
	    CursorLoader loader = new CursorLoader(getActivity(),contentURI, proj, null, null, null);
	    Cursor cursor = loader.loadInBackground();
	    
	    
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    result = cursor.getString(column_index);
	    return result;    
	}
	
	public void shareToSocial()
	{
		if(isShareFacebook)
		{
			shareToFacebook();
		}
		
		if(isShareTwitter)
		{
			shareToTwitter();
		}
	}
	
	public void shareToTwitter()
	{
		//video link
		String link = "Hi, watch my precious past moment at http://videoshare.example/index.php/video/index/" + videoId;
		
		Log.i("Tweet",link);
		new TwitterUpdateStatusTask().execute(link);
	}
	
	public void shareToFacebook()
    {
		Session session = Session.getActiveSession();
		
		// Posts only when an open session exists; otherwise it logs and skips sharing.
		if (session != null && session.isOpened())
		{
			Bundle params = new Bundle();
			
			String url = urlFeed + videoId;
			
			params.putString("moment", url);
			params.putString("fb:explicitly_shared", "true");
			Log.i("Facebook",url);
			// Posts a custom action to the user's graph with the video page as the "moment"
			// object, marked as explicitly shared.
			Request request = new Request(Session.getActiveSession(),"me/selnoro_id:share",params,HttpMethod.POST);
			// executeAndWait blocks until the Graph reply arrives; the reply is only logged.
			String response = request.executeAndWait().toString();
			Log.i("Facebook",response);
        }
		else
		{
			Log.i("Facebook","Session not valid");
		}
    }
	
	/**
	 * Posts strings[0] as a tweet using the stored OAuth token and secret, and yields true only if
	 * the status update returned.
	 */
	class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... strings) {
			
			try {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				// Missing or blank credentials end the task with false and no network call.
				if(StringUtil.isNullOrWhitespace(accessTokenString)||StringUtil.isNullOrWhitespace(accessTokenSecret))
				{
					return false;
				}
				else
				{

					AccessToken accessToken = new AccessToken(accessTokenString, accessTokenSecret);
					Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);
					twitter.updateStatus(strings[0]);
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
			
			if(result)
			{
				Log.i("Twitter","Tweet updated!");
			}
		}
		
		
	}
	
	/**
	 * With stored Twitter credentials, sharing turns on at once; without them, the form is saved
	 * to the static fields, pendingAction is set, and the activity is replaced by TwitterOauth.
	 */
	public void checkAllowTwitterShare()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
		String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
		if(StringUtil.isNullOrWhitespace(accessTokenString)||StringUtil.isNullOrWhitespace(accessTokenSecret))
		{
			SelnoroApp selnoro = (SelnoroApp)getActivity().getApplicationContext();
			// Tells the application the login started from this upload screen, so the app can
			// return here after login.
			selnoro.setFromPastMoment(true);
			pendingAction = true;
			title = edtTitle.getText().toString();
			
			Intent intent = new Intent(getActivity(),TwitterOauth.class);
			// No-history and exclude-from-recents keep the login screen out of the back stack and
			// the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
			getActivity().finish();
		}
		else
		{
			isShareTwitter = true;
			btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_on, 0, 0, 0);
		}
	}
	
	
	/**
	 * ftp4j calls these methods on the thread that runs the upload, so UI work is handed to the
	 * handler instead of done here.
	 */
	public class TransferFileListener implements FTPDataTransferListener
	{
		@Override
		public void aborted() {
			
			handler.sendEmptyMessage(CLOSE_PROGRESS);
		}
		
		@Override
		public void completed() {
			
			// Only marks success; onPostExecute reads this flag after the upload call returns.
			transferComplete = true;
			
		}
		
		@Override
		public void failed() {
			
			handler.sendEmptyMessage(CLOSE_PROGRESS);
			
		}
		
		@Override
		public void started() {
			
			
		}
		
		@Override
		public void transferred(int size) {
				
			totalSizeTransfer = totalSizeTransfer + size;  
			// Cumulative bytes times 100 over the file size, for example 3,000,000 of 6,000,000
			// bytes gives 50.
			int progress = (int) ((totalSizeTransfer * 100)/ (int)fileSize);
			transferProgress = progress;
			Bundle bundle = new Bundle();
			bundle.putInt("complete",progress);
			
			Message msg = new Message();
			msg.what = UPDATE_PROGRESS;
			msg.setData(bundle);
			
			handler.sendMessage(msg);
			
		}
		
	}
	
	/**
	 * Restores the form from the static fields after a Twitter login round trip, then clears
	 * pendingAction so a later open starts empty.
	 */
	public void initPendingData()
	{
		//get Pending data
		if(!path.equalsIgnoreCase(""))
		{
			uploadFile = new File(path);
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
			videoThumb.setImageBitmap(thumb);
		}
		//update button share
		if (restricted == 0) {
			restrict = "follower";
			btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_green));
			btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_off));
		} else {
			restrict = "public";
			btnShareToPublic.setTextColor(getResources().getColor(R.color.button_click_green));
			btnShareToFollower.setTextColor(getResources().getColor(R.color.button_click_off));
		}
		
		// The relaunching intent's "success" extra switches Twitter sharing on when login
		// succeeded.
		if(getActivity().getIntent().getExtras().getBoolean("success", false))
		{
			isShareTwitter = true;
			btnShareTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_button_on, 0, 0, 0);
		}
		
		if(!title.equalsIgnoreCase(""))
		{
			edtTitle.setText(title);
		}
		
		pendingAction = false;
	}
	
	/**
	 * Resets the static form state and the Twitter toggle so a fresh screen starts with an empty
	 * title, no path and follower visibility.
	 */
	public void clearPendingData()
	{
		restricted = 0;
		path = "";
		edtTitle.setText("");
		title = "";
		isShareTwitter = false;
	}
	
	/**
	 * Runs on the thread that created it in UploadFile, turning listener messages into dialog text
	 * updates or a dismissal.
	 */
	@SuppressLint("HandlerLeak")
	private class UploadProgressHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case UPDATE_PROGRESS:
				// The percentage arrives under "complete" in the message data set by
				// transferred().
				int progress = msg.getData().getInt("complete");
				progressDialog.setMessage("Uploading..." + progress + "%");
				break;
				
			case CLOSE_PROGRESS:
				progressDialog.dismiss();
				break;
				

			default:
				break;
			}
			
		}
	}
	
	
}
