/*
 * Shows a fragment container layout and, through a view click handler, starts the TwitterOauth
 * activity for a result; when a result with the same request code comes back, it logs success or
 * failure and, on success, parses and logs the "user" extra as JSON.
 */
package tv.selnoro.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.base.BaseActivity;

public class GeneralActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in test and matched in onActivityResult;
     * results carrying any other code are ignored here.
     */
    private static int TWITTER = 1234;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_fragment_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TWITTER) {
            Log.i("Result","Twitter");
            if (resultCode == RESULT_OK) {
                Log.i("Result","oauth success");
                try {
                    Bundle extras = data.getExtras();
                    // A "user" extra that isn't valid JSON lands in the catch below, which only
                    // prints the stack trace.
                    JSONObject user = new JSONObject(extras.getString("user"));
                    Log.i("Result",user.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("Result", "fail");
            }
        }
    }

    public void test(View view) {
        Log.i("OAuth", "test click");
        Intent intent = new Intent(this, TwitterOauth.class);
        startActivityForResult(intent, TWITTER);
    }
}
