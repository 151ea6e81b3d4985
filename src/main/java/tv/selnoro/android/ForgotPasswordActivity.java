/*
 * Lets a user ask for a new password: the send button shows a spinner and passes the user-name
 * field's text to Selnoro.requestPassword, and either answer hides the spinner and shows a dialog
 * through SelnoroManager, with the server's message field on success or the error text on failure.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;

/**
 * Asks the server to send a new password for a user name, and shows its answer.
 */
public class ForgotPasswordActivity extends BaseActivity {
    private EditText edtUsername;
    private ProgressBar progressBar;

    /**
     * Starts this screen on top of the given activity.
     */
    public static void toForgotPasswordActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        edtUsername = (EditText) findViewById(R.id.edt_forgot_username);
        progressBar = (ProgressBar) findViewById(R.id.progressBarForgot);
        findViewById(R.id.btn_forgot_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays visible until one of the two callbacks runs.
                progressBar.setVisibility(View.VISIBLE);
                Selnoro.requestPassword(edtUsername.getText().toString(), new SelnoroResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject meta) {
                        progressBar.setVisibility(View.GONE);
                        // optString gives an empty string when the response has no message field,
                        // so the dialog then opens with no text.
                        SelnoroManager.getInstance().showDialog(ForgotPasswordActivity.this, meta.optString("message"), null);
                    }

                    @Override
                    public void onError(String message) {
                        progressBar.setVisibility(View.GONE);
                        SelnoroManager.getInstance().showDialog(ForgotPasswordActivity.this, message, null);
                    }
                });
            }
        });
    }
}
