/*
 * Screen for uploading a recorded video. It clears the app's past-moment flag, places one
 * UploadVideoFragment in the container, starts that fragment's upload from the button, and passes
 * a venue returned by FindLocationActivity to it as JSON.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.fragments.UploadVideoFragment;

/**
 * Uploads a recorded video ("past moment"): hosts UploadVideoFragment, sends it with the upload
 * button, and hands the venue picked in FindLocationActivity to it.
 */
public class UploadActivity extends BaseActivity {
    private UploadVideoFragment uploadFragment;

    public static void toUploadActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UploadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        getActionBar().setTitle(R.string.menu_upload);
        // The Twitter sign-in that brought us back here is over.
        ((SelnoroApp) getApplicationContext()).setFromPastMoment(false);
        // Looked up by tag first, so an activity recreated after a configuration change reuses the
        // fragment the system restored instead of adding a second one.
        uploadFragment = (UploadVideoFragment) getSupportFragmentManager().findFragmentByTag(UploadVideoFragment.FRAGMENT_TAG);
        if (uploadFragment == null) {
            uploadFragment = new UploadVideoFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.upload_container, uploadFragment, UploadVideoFragment.FRAGMENT_TAG).commit();
        }
        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field, so the click reaches whichever fragment instance onCreate found
                // or made.
                uploadFragment.doUpload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful location result is handled; any other request or a cancelled pick is
        // ignored.
        if (requestCode == FindLocationActivity.REQUEST_LOCATION && resultCode == RESULT_OK) {
            try {
                // The location extra holds the venue as JSON text; text that fails to parse is
                // logged and the fragment keeps its previous location.
                uploadFragment.setLocation(new JSONObject(data.getStringExtra("location")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
