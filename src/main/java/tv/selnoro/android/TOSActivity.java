package tv.selnoro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The terms of service, shown to a new Facebook or Twitter user before the sign-up form.
 */
public class TOSActivity extends Activity {

    public static void ToActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TOSActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        findViewById(R.id.btn_tos_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TOSActivity.this, SignupActivity.class));
                finish();
            }
        });
    }
}
