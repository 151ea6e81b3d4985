/*
 * Drives the upload screen end to end under Robolectric: a fake clip is written and served through
 * a registered media provider, the no-video and no-title dialogs are checked, a venue is picked
 * through FindLocationActivity with a faked GPS fix, and the titled upload is then checked against
 * the backend. Both the stored video record and the stored file's size are matched to the user
 * signed in by setUp.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Uploading a recorded video and picking its venue, against the backend and its FTP. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        me = Servers.signedIn("yan");
    }

    @Test
    public void uploadAPickedVideoAtAVenue() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // These are 200000 zero bytes; the same count is asserted on the backend's stored
            // copy, so every byte must arrive.
            out.write(new byte[200000]);
        }
        Servers.OneRow.columns = new String[] {android.provider.MediaStore.MediaColumns.DATA};
        Servers.OneRow.row = new Object[] {clip.getAbsolutePath()};
        Robolectric.setupContentProvider(Servers.OneRow.class, "media");

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals(upload.getString(R.string.text_dialog_upload_no_title_video), Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();

        upload.findViewById(R.id.btn_select_video).performClick();
        // The chooser never runs; its request is taken from the shadow and answered directly with
        // RESULT_OK and that URI.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(upload).getNextStartedActivityForResult();
        Shadows.shadowOf(upload).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        upload.findViewById(R.id.btn_upload).performClick();
        // With a video but no title, the title message appears, while the first click had neither
        // and gave the video message, so the video is checked first.
        assertEquals(upload.getString(R.string.text_dialog_upload_no_title), Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();

        // a venue search before the phone has a fix waits for one
        FindLocationActivity early = Robolectric.buildActivity(FindLocationActivity.class).setup().get();
        ((android.widget.SearchView) early.findViewById(R.id.searchView)).setQuery("Monas", true);

        // the venue: the map reports the phone's fix, the backend the places near it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.1760);
        fix.setLongitude(106.8270);
        // The map takes the newest last known fix by time, and reads it when its location layer is
        // switched on, so the fix must exist before the picker is built.
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        upload.findViewById(R.id.textViewLocation).performClick();
        ShadowActivity.IntentForResult find = Shadows.shadowOf(upload).getNextStartedActivityForResult();
        FindLocationActivity venues = Robolectric.buildActivity(FindLocationActivity.class, find.intent).setup().get();
        ListView list = (ListView) venues.findViewById(R.id.listView);
        // Venues arrive asynchronously, so the test waits until the list has rows.
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Shadows.shadowOf(list).performItemClick(0);
        assertTrue(venues.isFinishing());
        Shadows.shadowOf(upload).receiveResult(find.intent, Shadows.shadowOf(venues).getResultCode(), Shadows.shadowOf(venues).getResultIntent());
        assertEquals("at Monas", ((TextView) upload.findViewById(R.id.textViewLocation)).getText().toString());

        ((TextView) upload.findViewById(R.id.edt_upload_video_title)).setText("my past moment");
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("Your moment is uploaded and posted to timeline!", Servers.dialogText(R.id.txt_dialog_logout_desc));
        // get() throws if this user has no video, failing the test.
        JSONObject video = Servers.backend().videos.values().stream().filter(v -> v.optInt("user_id") == me.optInt("user_id")).findFirst().get();
        assertEquals("my past moment", video.getString("title"));
        assertEquals("Monas", video.getString("location_name"));
        // The backend stores the file under media/vod/<user_id>/ with the clip's own name.
        assertEquals(200000, new File(Servers.backend().getDataDir(), "media/vod/" + me.getString("user_id") + "/" + clip.getName()).length());
    }
}
