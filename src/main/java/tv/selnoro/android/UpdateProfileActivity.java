/*
 * Lets the signed-in user view and edit their profile and replace their avatar or background
 * image. On creation it reads the token and user id from SelnoroManager, loads the profile from
 * the server, then loads the country list to fill the spinner and select the user's country.
 * Saving gathers the form into a JSON object, checks username and email locally and sends it; a
 * success stores the returned user with the old token and shows a dialog that closes the screen.
 * Image buttons set the target and size bounds and open a camera or gallery pick; onActivityResult
 * shrinks the result with decodeFile and uploads it through the shared handler, which refreshes
 * the matching image view.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.components.ScalingUtilities;
import tv.selnoro.android.fragments.DatePickerFragment;

/**
 * Implements the date picker's listener so a picked date comes back through returnDate into the
 * birthday field.
 */
public class UpdateProfileActivity extends  BaseActivity
                    implements DatePickerFragment.TheListener {

	public static String TAG = UpdateProfileActivity.class.getSimpleName();
	Context context;
	/**
	 * Profile values from the last server load, overwritten from the form on save; countryData is
	 * also the fallback country when the spinner has no selection.
	 */
	String avatar;
	String background;
	String birthday;
	String countryData;
	String email;
	String firstName;
	String gender;
	String lastName;
	String password;
	String phone;
	String userName;
	private ImageView imgAvatar,imgBackground;
	private Button btnSaved,btnUpdateAvatar,btnUpdateBackground,btnSetBday, btnCancel;
	private EditText edtUsername;
	private EditText edtFirstname;
	private EditText edtLastname;
	private EditText edtEmail;
	private EditText edtPassword;
	private EditText edtMobilePhone;
	private EditText edtBday;
	private Spinner   spnCountry;
	private RadioGroup 	rgGender;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	private RadioButton radioSexButton;
    /**
     * Rebuilt on each save tap and sent as the update body.
     */
    private JSONObject user;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells a camera result (0)
     * from a gallery result (1) by them.
     */
    private final int SELECT_FILE = 1,REQUEST_CAMERA = 0;
    /**
     * Bounds in pixels for the next picked image: 300 by 300 for an avatar, 600 by 800 for a
     * background, set by the two image buttons.
     */
    private int imgWidth = 0,imgHeight = 0;
    /**
     * Which image the next upload replaces; onActivityResult reads it to choose the upload call
     * and handler reads it to choose the view to refresh.
     */
    private boolean isAvatar = false;
    private ProgressBar progressBar;
    /**
     * Created anew by showDialog before each upload and dismissed by handler, so handler relies on
     * showDialog having run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onCreate from the stored user and passed to every server call here; being static,
     * they are shared by all instances of this screen.
     */
    public static String token, userID;
    /**
     * One handler serves both avatar and background uploads and tells them apart only by isAvatar,
     * so that flag must not change between an upload and its reply.
     */
    private SelnoroResponseHandler handler = new SelnoroResponseHandler() {
        @Override
        public void onSuccess(JSONObject result) {
            Log.e("sukses apdet", result.toString());
            // The image cache is cleared first so the new picture is fetched rather than served
            // from memory.
            PicassoTools.clearCache(Picasso.with(UpdateProfileActivity.this));
            progressDialog.dismiss();

            //Load image into image View
            if (isAvatar) {
                // The avatar URL from the response is drawn cropped to a circle, the same way as
                // on the first load.
                Picasso.with(UpdateProfileActivity.this).load(result.optString("avatar"))
                        .placeholder(R.drawable.avatar_my_profile)
                        .transform(new CropCircleTransformation())
                        .into(imgAvatar);
            } else {
                Picasso.with(UpdateProfileActivity.this).load(result.optString("background"))
                        .placeholder(R.drawable.background_d)
                        .into(imgBackground);
            }
        }

        @Override
        public void onError(String message) {
            Log.i("Handler Error", message);
            progressDialog.dismiss();
            // The message "noInet" marks a missing connection; any other error gets a generic
            // retry message.
            if (message.equalsIgnoreCase("noInet")) {
                try {
                    Log.i("Handler Error", "No internet connecection");
                    // A NullPointerException from showing this dialog is caught and logged, in
                    // this branch only.
                    SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Selnoro is required internet connection", null);

                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
            else
                SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Something wrong, Please try again later", null);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_update_profile);
		// A pick still open when the screen was recreated keeps its target and bounds.
		if (savedInstanceState != null) {
			isAvatar = savedInstanceState.getBoolean("isAvatar");
			imgWidth = savedInstanceState.getInt("imgWidth");
			imgHeight = savedInstanceState.getInt("imgHeight");
		}

        //Check internet access
        new Thread(new Runnable() {
            public void run() {
                if (!Selnoro.hasInternetAccess(UpdateProfileActivity.this)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Selnoro is required internet connection", null);
                        }
                    });
                }
            }
        }).start();


        // Token and user id must be set before initializeProcess, which passes them to
        // getUserProfile; if the stored user lacks either key the exception is only logged and the
        // static fields keep whatever value they had.
        try {
            token = SelnoroManager.getInstance().getUser().getString("token");
            userID = SelnoroManager.getInstance().getUser().getString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views are looked up before the profile load and the listeners, which both use them.
        showActionBar();
        initializeViews();
        initializeLibs();
        initializeProcess();
        initializeActions();
	}

    /**
     * Replaces the default action bar content with the ab_profile layout and hides the title and
     * home icon.
     */
    private void showActionBar() {

        //Inflate layout action bar
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.ab_profile, null);

        //Set Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }
	
	@Override
	public void initializeViews() {
		super.initializeViews();
        imgAvatar = (ImageView)findViewById(R.id.img_update_profile_avatar);
        imgBackground	= (ImageView) findViewById(R.id.img_update_profile_background);
		btnSaved	= (Button) findViewById(R.id.btn_save);
        btnUpdateAvatar = (Button) findViewById(R.id.btn_update_profile_avatar);
        btnUpdateBackground = (Button) findViewById(R.id.btn_update_profile_background);
		btnSetBday	= (Button) findViewById(R.id.btn_update_profile_setbday);
		edtBday	= (EditText) findViewById(R.id.edt_update_profile_bday);
		edtFirstname= (EditText) findViewById(R.id.edt_update_profile_firstname);
		edtLastname	= (EditText) findViewById(R.id.edt_update_profile_lastname);
		edtPassword	= (EditText) findViewById(R.id.edt_update_profile_password);
		edtMobilePhone	= (EditText) findViewById(R.id.edt_update_profile_phone);
		edtUsername	= (EditText) findViewById(R.id.edt_update_profile_username);
        rgGender = (RadioGroup) findViewById(R.id.rg_update_profile_gender);
        rbFemale = (RadioButton) findViewById(R.id.rb_update_profile_female);
        rbMale = (RadioButton) findViewById(R.id.rb_update_profile_male);
		spnCountry = (Spinner) findViewById(R.id.spn_update_profile_country);
		btnCancel	= (Button) findViewById(R.id.btn_cancel);
		edtEmail	= (EditText) findViewById(R.id.edt_update_profile_email);
        progressBar = (ProgressBar) findViewById(R.id.updateProfileIndicator);
        progressBar.setVisibility(View.GONE);
	}

	@Override
	public void initializeLibs() {
		super.initializeLibs();
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();

            // The profile load fills the form; the country request is nested in its success so
            // countryData is already known when the spinner is filled.
            Selnoro.getUserProfile(userID, token,
                    new SelnoroResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {

							Log.i("User info cloud", result.toString());

							 //save all response into their respective var
                            firstName = result.optString("firstname");
							lastName = result.optString("lastname");
							email	 = result.optString("email");
							userName = result.optString("username");
							birthday = result.optString("birthday");
							gender   = result.optString("gender");
							phone 	 = result.optString("handphone");
							countryData = result.optString("country");
                            avatar = result.optString("avatar");
                            background = result.optString("background");

                            //Display the data into view
                            edtUsername.setText(userName);
                            edtFirstname.setText(firstName);
                            edtLastname.setText(lastName);
                            edtEmail.setText(email);
                            edtMobilePhone.setText(phone);
                            edtBday.setText(birthday);
                            // Gender matching is exact and case-sensitive: "male" or "female"
                            // checks one button, and any other value, including an empty one,
                            // leaves both unchecked.
                            if (gender.equals("male")) {
                                rbMale.setChecked(true);
                                rbFemale.setChecked(false);
                            } else if (gender.equals("female")) {
                                rbMale.setChecked(false);
                                rbFemale.setChecked(true);
                            } else {
                                rbMale.setChecked(false);
                                rbFemale.setChecked(false);
                            }

                            // Picasso shows the placeholder until the URL loads.
                            Picasso.with(UpdateProfileActivity.this).load(avatar)
                                    .placeholder(R.drawable.avatar_my_profile)
                                    .transform(new CropCircleTransformation())
                                    .into(imgAvatar);

                            Picasso.with(UpdateProfileActivity.this).load(background)
                                    .placeholder(R.drawable.background_d)
                                    .into(imgBackground);


                            // Get data country
                            Selnoro.getCountry(new SelnoroResponseHandler() {


                                @Override
                                public void onSuccess(JSONObject result) {

                                    // Each item of the data array gives one spinner entry from its
                                    // country field, in server order; three items give positions 0
                                    // to 2.
                                    JSONArray countriesData = result.optJSONArray("data");

                                    int total = countriesData.length();
                                    ArrayList<String> countries = new ArrayList<String>();

                                    for (int i =0; i<total; i++) {

                                        String country = countriesData.optJSONObject(i).optString("country");
                                        countries.add(country);
                                    }

                                    ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(UpdateProfileActivity.this,
                                            android.R.layout.simple_dropdown_item_1line, android.R.id.text1, countries);
                                    spnCountry.setAdapter(adapterCountry);
                                    // Selects the entry equal to the user's country, found by
                                    // equals on the list.
                                    spnCountry.setSelection(adapterCountry.getPosition(countryData));
                                }

                                @Override
                                public void onError(String message) {

                                    // A failed country load leaves the spinner empty, and a later
                                    // save then falls back to countryData.
                                    Log.e("Get Country Error", message);
                                }

                            });

						}

						@Override
						public void onError(String message) {
                            // A failed profile load is only logged; the form stays empty and the
                            // country list is never requested.
                            Log.i("Error Get info", message);
						}
					});

	}

	@Override
	public void initializeActions() {
		super.initializeActions();
		// Save reads every field and builds the request body first, then checks it; the body is
		// built even when a check then stops the save.
		btnSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("Button Save", "tapped");
                progressBar.setVisibility(View.VISIBLE);
                ((SelnoroApp)getApplicationContext()).setEdited(true);
                firstName = edtFirstname.getText().toString();
                lastName = edtLastname.getText().toString();
                email	 = edtEmail.getText().toString();
                password = edtPassword.getText().toString();
                phone 	 = edtMobilePhone.getText().toString();
                birthday = edtBday.getText().toString();
                userName = edtUsername.getText().toString();
                // With no gender checked the id is -1, the lookup returns null, and the catch
                // below stores an empty gender.
                int selectedId = rgGender.getCheckedRadioButtonId();
                radioSexButton = (RadioButton) findViewById(selectedId);

                try {

                    user = new JSONObject();
                    user.put("firstname", firstName);
                    user.put("lastname", lastName);
                    user.put("username", userName);
                    user.put("email", email);
                    // The password goes in as typed, empty when the field is left blank.
                    user.put("password", password);

                    try {
                        user.put("gender", radioSexButton.getText().toString());
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        user.put("gender","");
                    }
                    user.put("birthday", birthday);
                    // Before the country list has loaded, the user's own country stays.
                    user.put("country", spnCountry.getSelectedItem() != null ? spnCountry.getSelectedItem().toString() : countryData);
                    user.put("handphone", phone);

                    // Checks run in this order and the first failure shows its dialog and hides
                    // the progress bar: empty username, a space in the username, empty email, then
                    // an email that fails isEmailValid.
                    if (userName.isEmpty()){
                        SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Please fill your username", null);
                        progressBar.setVisibility(View.GONE);
                    } else if (edtUsername.getText().toString().contains(" ")) {
                        SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "No Spaces Allowed\nin username", null);
                        progressBar.setVisibility(View.GONE);
                    } else if(email.isEmpty()){
                        SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Please fill your email", null);
                        progressBar.setVisibility(View.GONE);
                    } else if(!isEmailValid(edtEmail.getText().toString())) {
                        SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Wrong email...", null);
                        progressBar.setVisibility(View.GONE);

                    } else {

                        // Only a body that passed every check is sent.
                        Selnoro.updateProfile(user,token,
                                new SelnoroResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject result) {

                                        Log.i("Success", result.toString());

                                        // keep the stored token in the updated user data
                                        String token = SelnoroManager.getInstance().getUser(UpdateProfileActivity.this).optString("token");
                                        // If the response has no data object, newUser is null, the
                                        // put throws and is caught, and the stored user stays as
                                        // it was.
                                        try {
                                            JSONObject newUser = result.optJSONObject("data");
                                            newUser.put("token", token);
                                            SelnoroManager.getInstance().setUser(UpdateProfileActivity.this, newUser);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        progressBar.setVisibility(View.GONE);
                                        showSuccessDialog();
                                    }

                                    @Override
                                    public void onError(String message) {

                                        Log.i("Error", message);
                                        progressBar.setVisibility(View.GONE);
                                        // Server error codes are matched ignoring case;
                                        // wrongUsername and conflictUsername share one message.
                                        if (message.equalsIgnoreCase("wrongEmail")) {
                                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "It looks like your email is wrong\n or other person has already used it", null);
                                        } else if (message.equalsIgnoreCase("wrongUsername")) {
                                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "This username has taken, please use other username", null);
                                        } else if (message.equalsIgnoreCase("conflictEmail")) {
                                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "This email has taken, please use other email", null);
                                        } else if (message.equalsIgnoreCase("conflictUsername")) {
                                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "This username has taken, please use other username", null);
                                        } else {
                                            SelnoroManager.getInstance().showDialog(UpdateProfileActivity.this, "Profile update failed!", null);
                                        }
                                    }
                                });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

		btnSetBday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picked date returns through returnDate.
				DialogFragment picker = new DatePickerFragment();
				picker.show(getFragmentManager(), "datePicker");				
			}
		});

        btnUpdateAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

                Log.i("Button avatar", "tapped");
                hideSoftKeyBoard();
                // Bounds and target are set before the pick dialog, since onActivityResult reads
                // them when the result arrives.
                imgWidth = 300;
                imgHeight = 300;
                if (!isAvatar)
                    isAvatar = true;
                selectImage();
			}
		});

        btnUpdateBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Log.i("Button background", "tapped");
                hideSoftKeyBoard();
                // Background bounds are 600 wide and 800 high.
                imgWidth = 600;
                imgHeight = 800;
                if (isAvatar)
                    isAvatar = false;
                selectImage();
            }
        });

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Log.i("Button Cancel", "tapped");
				((SelnoroApp)getApplicationContext()).setEdited(true);
                finish();
			}
		});

	}
	
	/**
	 * Starts this screen from any activity without extras. The user data comes from SelnoroManager
	 * instead.
	 */
	public static void toUpdateProfileActivity(Activity activity){
		
		Intent it = new Intent(activity, UpdateProfileActivity.class);
		activity.startActivity(it);
	}
	

	@Override
	public void returnDate(String date) {
		// Called by the date picker with its formatted date; the text is sent with the rest of the
		// form on the next save.
		edtBday.setText(date);
	}

    /**
     * Shown after a successful save; its OK button dismisses it and closes this screen, returning
     * to the previous one.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new  Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_profile);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_update);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

                //Redirect to previous activity
                finish();

            }
        });

        dialog.show();
    }

    /**
     * Offers camera, gallery or cancel; the choice is matched on the item's label text.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // The camera writes its picture to temp.jpg at the root of external storage,
                    // where onActivityResult looks for it.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(), "temp.jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The chooser wraps the pick intent so the user can pick which app serves it.
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks do nothing; the bounds and target stay for the next try.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {

                //Take image from storage
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString());
                // The storage root is listed and the entry named temp.jpg taken as the photo.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }

                }

                // The progress dialog is shown before the upload so handler has one to dismiss.
                showDialog();
                if (isAvatar) {
                    // decodeFile returns the path of a shrunk copy or of the original, and that
                    // path is what gets uploaded.
                    Selnoro.updateAvatar(token, decodeFile(f.getAbsolutePath(), imgWidth, imgHeight), handler);
                } else {
                    Selnoro.updateBackground(token, decodeFile(f.getAbsolutePath(), imgWidth, imgHeight), handler);
                }


            } else if (requestCode == SELECT_FILE) {

                // The gallery's content URI is turned into a file path, since decodeFile and the
                // upload work on paths.
                Uri selectedImageUri = data.getData();

                // MEDIA GALLERY
                String selectedImagePath = getPath(selectedImageUri, this);
                String tempPath = selectedImagePath;
                // A pick that has no file path behind it fails like a cancelled one.
                if (tempPath == null) {
                    return;
                }

                showDialog();
                if (isAvatar) {
                    Log.i("AVATAR", "SECTION");
                    Selnoro.updateAvatar(token, decodeFile(tempPath, imgWidth, imgHeight), handler);
                } else {
                    Log.i("BACKGROUND", "SECTION");
                    Selnoro.updateBackground(token, decodeFile(tempPath, imgWidth, imgHeight), handler);
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving target and bounds keeps them across recreation while the camera or gallery is in
        // front; onCreate restores them.
        outState.putBoolean("isAvatar", isAvatar);
        outState.putInt("imgWidth", imgWidth);
        outState.putInt("imgHeight", imgHeight);
    }

    private void showDialog() {
        // Not cancelable, so the user waits for handler to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing upload, please wait...");
        progressDialog.show();
    }

    /**
     * This reads the DATA column of the first row the URI returns, which is the stored file path
     * of the picked image. It returns null when the URI gives no rows or no such column.
     */
    public String getPath(Uri uri, Activity activity) {
        // Only the DATA column is requested; managedQuery ties the cursor to this activity's
        // lifecycle.
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        // A null cursor also gives -1, so one check covers no cursor, no column and no rows.
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.MediaColumns.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before the touch is dispatched, since dispatching may move it to another
        // view.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            // The focus after dispatch is the field whose bounds are tested.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are turned into the field's parent coordinates: a field at
            // screen x 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, left of
            // 20, so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard hides only when a touch lifts outside the focused field; the event was
            // already handled either way and ret is returned unchanged.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom()))
            {
                hideSoftKeyBoard();
            }
        }
        return ret;
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Acts only when the input method is taking text, which is when the focused view's window
        // token is needed.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shrinks the image at path to fit the given bounds and returns the file path to upload. An
     * image that already fits after rotation is uploaded as the original file, so only a scaled
     * copy carries the rotation; a scaled one is written as JPEG at quality 75 to
     * TMMFOLDER/tmp.jpg, reused by every call. An error before that path is chosen falls back to
     * the original path.
     */
    private String decodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;

        try {
            // Part 1: Decode image
            Bitmap tempUnscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            // The EXIF orientation tag, taken as normal when absent, decides the turn.
            int orientation  = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Standard EXIF values: 6 needs 90 degrees clockwise, 3 needs 180, 8 needs 270; any
            // other value, such as 1, leaves the matrix as identity.
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Applies the rotation with filtering; width and height swap for 90 and 270.
            Bitmap unscaledBitmap = Bitmap.createBitmap(tempUnscaledBitmap, 0, 0, tempUnscaledBitmap.getWidth(), tempUnscaledBitmap.getHeight(), matrix, true); // rotating bitmap

            // For an avatar, a rotated 1200 by 1600 image exceeds 300 by 300 and is scaled; a 250
            // by 250 one fits, is freed and the original path is returned.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            }else{
                unscaledBitmap.recycle();
                return path;
            }

            // Store to tmp file

            String externalStorage = Environment.getExternalStorageDirectory().toString();
            // The folder under external storage is made on first use.
            File mFolder = new File(externalStorage + "/TMMFOLDER");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            String s = "tmp.jpg";

            File f = new File(mFolder.getAbsolutePath(), s);

            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Frees the scaled bitmap's memory once it is written.
            scaledBitmap.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null here means an error before the temp path was set, so the original file is used.
        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Pending Selnoro requests are cancelled as the screen is destroyed.
        Selnoro.cancelRequest();
    }

    /**
     * Back also sets the edited flag before closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((SelnoroApp)getApplicationContext()).setEdited(true);
        finish();
    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        // Without a Unicode flag, \w covers only ASCII letters, digits and underscore.
        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

}
