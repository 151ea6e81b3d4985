package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The launcher. A stored session (the user that SelnoroManager.setUser saved, still logged in)
 * is restored into SelnoroManager, its push service started, and the main screen opened;
 * without one the sign-in screen opens.
 */
public class SplashscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject user = SelnoroManager.getInstance().getUser(this);
        boolean signedIn = user != null && !SelnoroManager.getInstance().getLoginAs(this).equals("");
        if (signedIn) {
            startService(new Intent(this, PushService.class));
        }
        startActivity(new Intent(this, signedIn ? MainActivityNew.class : LoginActivity.class));
        finish();
    }
}
