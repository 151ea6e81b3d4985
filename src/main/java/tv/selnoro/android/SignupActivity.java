/*
 * Completes account creation after a social login: it collects an email and password and sends the
 * user record to the server. onCreate restores the Facebook flag, then wires the views, fills them
 * from the stored user object and attaches the signup button. The button picks the Facebook or
 * Twitter request from isFBEnable. Both requests validate the same fields, write the email and
 * password into the shared user object and block on a progress dialog. On success they store the
 * server's reply as the session user and move to the connect-friends screen.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.components.CropCircleTransformation;

/**
 * Finishes a signup begun through a social login. The user object from SelnoroManager is completed
 * with the typed email and password, then linked to Facebook or Twitter depending on how the login
 * arrived.
 */
public class SignupActivity extends BaseActivity {

    private Button btnSignup;
    private ImageView profileImage;
    private EditText txtEmail;
    private TextView txtUsername;
    private EditText txtEditPassword;
    /**
     * The record from SelnoroManager, loaded in initializeProcess and changed in place by both
     * signup requests before it is sent.
     */
    private JSONObject user;
    /**
     * Chooses the request path: true sends linkFacebook and false sends linkTwitter. It survives
     * recreation through the saved-instance bundle.
     */
    private boolean isFBEnable=false;

    /**
     * A new dialog is created for each request, and that request's response callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_rev2);

        try {
            // The connectivity check runs off the main thread. The dialog is shown on the main
            // thread, and the worker ends.
            new Thread(new Runnable() { public void run() {
                if (!Selnoro.hasInternetAccess(SignupActivity.this)) {
                    Log.i("Network", "problem");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SelnoroManager.getInstance().showDialog(SignupActivity.this, "Clipora is required internet connection", null);
                        }
                    });
                }
            } }).start();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A Facebook signup stays one when the screen is recreated.
        isFBEnable = savedInstanceState != null && savedInstanceState.getBoolean("isFBEnable");
        // The order matters: initializeProcess writes into the views that initializeViews finds,
        // and initializeActions needs btnSignup.
        initializeViews();
        initializeProcess();
        initializeActions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here because initializeProcess clears the app-wide Facebook flag on first use.
        // After recreation, this bundle is the only record that the flow is a Facebook one.
        outState.putBoolean("isFBEnable", isFBEnable);
    }

    /**
     * Initialize Process of this activity
     */
    @Override
    public void initializeProcess() {
        super.initializeProcess();

        try {
            // If no user is stored or a view is missing, the catch below swallows the failure and
            // the screen stays unfilled.
            user = SelnoroManager.getInstance().getUser();
            // optString gives an empty string for a missing key, so firstname Ana with no lastname
            // shows as "Ana ".
            txtUsername.setText(user.optString("firstname") + " " + user.optString("lastname"));
            Log.i("User Signup", user.toString());

            SelnoroApp selnoroApp =(SelnoroApp)getApplicationContext();

            // The app-wide flag is used only once: it is cleared and copied into isFBEnable, so a
            // later login starts with it false.
            if(selnoroApp.isFb() || isFBEnable){
                selnoroApp.setFB(false);
                isFBEnable =true;
                // For Facebook, the stored username fills the email field in advance. The Twitter
                // path leaves the field empty for the user to type.
                txtEmail.setText(user.optString("username"));
                txtEmail.setEnabled(true);
            }else{
                txtEmail.setEnabled(true);
            }

            // Picasso shows the placeholder until the avatar loads, then crops the avatar to a
            // circle.
            Picasso.with(this).load(user.optString("avatar")).placeholder(R.drawable.avatar_my_profile).transform(new CropCircleTransformation()).into(profileImage);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Initialize each view in the layout
     */
    @Override
    public void initializeViews() {
        super.initializeViews();

        profileImage = (ImageView)findViewById(R.id.img_user);
        btnSignup = (Button) findViewById(R.id.btn_signup);
        txtUsername = (TextView)findViewById(R.id.txt_signup_fullname);
        txtEmail = (EditText)findViewById(R.id.edt_signup_email);
        txtEditPassword = (EditText) findViewById(R.id.edt_signup_password);
    }

    /**
     * Initialize Each Action
     */
    @Override
    public void initializeActions() {
        super.initializeActions();
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // This check runs alongside the request below. It only shows a dialog and does
                    // not stop the signup.
                    new Thread(new Runnable() {
                        public void run() {
                            if(!Selnoro.hasInternetAccess(SignupActivity.this)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        SelnoroManager.getInstance().showDialog(SignupActivity.this, "Clipora is required internet connection", null);
                                    }
                                });
                            }
                        }
                    }).start();

                    // isFBEnable is read at click time, after any restore, so the same button
                    // serves both flows.
                    if(isFBEnable){
                        Log.i("Login Facebook", "Facebook Approved");
                        processSignup();
                    }else{
                        Log.i("Login Twitter", "Twitter Approved");
                        processSignupTwitter();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Method to move to that page
     * @param activity
     */
    public static void toSignupActivity(Activity activity){
        // Starts the screen with no extras; it takes its data from SelnoroManager and the app
        // flags.
        activity.startActivity(new Intent(activity, SignupActivity.class));
    }

    /**
     * Process to signup methodTwitter
     */
    private void processSignupTwitter(){

        Log.i("Twitter Process...", "process SignupTwitter Called!");
        // The username read here is the full name shown above, not a login name.
        String username = txtUsername.getText().toString();
        String password = txtEditPassword.getText().toString();
        String passwordHint = txtEditPassword.getHint().toString();
        String email = txtEmail.getText().toString();

        // The dialog appears only when the password is empty, differs from the hint text and the
        // shown name is not empty. Example: password "", hint "Password" and name "Ana Lee" gives
        // the dialog. The email branch shows the same message resource.
        if(password.isEmpty() && !password.equalsIgnoreCase(passwordHint) && !username.equalsIgnoreCase("")){
            SelnoroManager.getInstance().showDialog(this, getString(R.string.text_message_signup_password_required),null);
        }else if(email.isEmpty()){
            SelnoroManager.getInstance().showDialog(this, getString(R.string.text_message_signup_password_required),null);
        }else{
            try {
                // The typed email is stored as username. Both writes change the shared user object
                // before the request sends it.
                user.put("username", email);
                user.put("password", password);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //Show Progress Dialog
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the screen stays blocked until onSuccess or onError dismisses the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_loading_signup_proccess));
            progressDialog.show();


            /**
             * Signup Request
             */
            Log.i("Twitter Param", user.optString("username"));
            Selnoro.linkTwitter(user, new SelnoroResponseHandler(){
                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Twitter Signup", result.toString());
                    progressDialog.dismiss();
                    // optBoolean gives false when the key is absent, so only an explicit true
                    // rejects the email. The user then stays here to try again.
                    boolean isFalseEmail = result.optBoolean("isFalseEmail");
                    if(isFalseEmail) {
                        SelnoroManager.getInstance().showDialog(SignupActivity.this, "Wrong email, please try again", null);
                    }else {
                        try {
                            // The whole server reply becomes the stored user. The login type is
                            // still set and navigation still happens if this store throws.
                            SelnoroManager.getInstance().setUser(SignupActivity.this, result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        SelnoroManager.getInstance().setLoginAs(SignupActivity.this, "twitter");
                        ConnectFriendsActivity.toConnectFriendsActivity(SignupActivity.this);
                    }
                }
                @Override
                public void onError(String message){
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                    // Shows the message passed by the handler, unlike the Facebook path's fixed
                    // text.
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK moves to the register screen instead of letting the user
                            // retry here.
                            RegisterActivity.toRegisterActivity(SignupActivity.this);
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Process to signup method
     */
    private void processSignup(){

        String username = txtUsername.getText().toString();
        String password = txtEditPassword.getText().toString();
        String passwordHint = txtEditPassword.getHint().toString();
        String email = txtEmail.getText().toString();

        // Same checks and messages as the Twitter path.
        if(password.isEmpty() && !password.equalsIgnoreCase(passwordHint) && !username.equalsIgnoreCase("")){
            SelnoroManager.getInstance().showDialog(this, getString(R.string.text_message_signup_password_required),null);
        }else if(email.isEmpty()){
            SelnoroManager.getInstance().showDialog(this, getString(R.string.text_message_signup_password_required),null);
        }else{
            try {
                user.put("username", email);
                user.put("password", password);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //Show Progress Dialog
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_loading_signup_proccess));
            progressDialog.show();


            /**
             * Signup Request
             */
            Log.e("fb signup", user.optString("username"));

            Selnoro.linkFacebook(user, new SelnoroResponseHandler(){
                @Override
                public void onSuccess(JSONObject result) {
                    Log.i("Signup", result.optString("user_id"));

                    progressDialog.dismiss();
                    try {
                        String token = result.optString("token");
                        // The token, id and avatar are copied into the local user object, but
                        // setUser below stores the raw reply, not this object.
                        user.put("token", token);
                        user.put("user_id", result.optString("user_id"));
                        user.put("avatar",result.optString("avatar"));
                        Log.i("Signup FB Result", result.optString("user_id"));
                        //Set User Session Logged
                        SelnoroManager.getInstance().setLoginAs(SignupActivity.this, "facebook");
                        SelnoroManager.getInstance().setUser(SignupActivity.this, result);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    ConnectFriendsActivity.toConnectFriendsActivity(SignupActivity.this);
                }

                @Override
                public void onError(String message){
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                    // A fixed text is shown here; the message passed to onError is not displayed.
                    builder.setMessage("Something wrong happened, Please Try Again");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RegisterActivity.toRegisterActivity(SignupActivity.this);
                        }
                    });
                    builder.show();
                }
            });
        }
    }
}
