package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.model.PostTime;

/** The app's own Selnoro client against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    @Before
    public void startBackend() throws Exception {
        Servers.backend();
    }

    static JSONObject signUp(String name) throws Exception {
        JSONObject user = new JSONObject().put("username", name).put("email", name + "@mail.test")
                .put("password", "secret").put("firstname", name).put("lastname", "Tester");
        Servers.Result r = new Servers.Result();
        Selnoro.selnoroSignup(user, r);
        return r.await().success;
    }

    @Test
    public void signUpThenLogInAndConflictOnTakenName() throws Exception {
        String name = "ann" + System.nanoTime();
        JSONObject created = signUp(name);
        Servers.Result login = new Servers.Result();
        Selnoro.loginSelnoro(name, "secret", login);
        assertEquals(created.getString("user_id"), login.await().success.getString("user_id"));

        Servers.Result again = new Servers.Result();
        Selnoro.selnoroSignup(new JSONObject().put("username", name).put("email", "x" + name + "@mail.test").put("password", "p"), again);
        assertEquals("conflictUsername", again.await().error);

        Servers.Result wrong = new Servers.Result();
        Selnoro.loginSelnoro(name, "nope", wrong);
        assertNull(wrong.await().success);
    }

    @Test
    public void liveTimelinePagesNewestFirstThenOlder() throws Exception {
        String token = signUp("bob" + System.nanoTime()).getString("token");
        for (int i = 0; i < 12; i++) {
            Servers.Result live = new Servers.Result();
            Selnoro.requestStreaming(token, "live " + i, "", live);
            Selnoro.sendReportStremingStatus(token, Selnoro.STREAMING_START, live.await().success.getString("video_id"));
        }
        Servers.waitFor(() -> {
            Servers.Result count = new Servers.Result();
            Selnoro.getVideoCount(token, count);
            return count.await().success.getInt("count") >= 12;
        });
        Servers.Result first = new Servers.Result();
        Selnoro.getAllVideo(token, 0, PostTime.NEW, first);
        JSONArray page1 = first.await().success.getJSONArray("data");
        assertEquals(10, page1.length());
        long oldest = page1.getJSONObject(9).getLong("date");
        Servers.Result second = new Servers.Result();
        Selnoro.getAllVideo(token, (int) oldest, PostTime.OLD, second);
        JSONArray page2 = second.await().success.getJSONArray("data");
        assertTrue(page2.getJSONObject(0).getLong("date") < oldest);
    }
}
