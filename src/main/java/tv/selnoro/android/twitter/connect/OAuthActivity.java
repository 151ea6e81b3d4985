package tv.selnoro.android.twitter.connect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class OAuthActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL is handed to the fragment under the argument name "key".
		String authenticationUrl = getIntent().getStringExtra(
				ConstantValues.STRING_EXTRA_AUTHENCATION_URL);
		Log.i("OAuthActivity", authenticationUrl);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		/*
		 * Pass the Authentication URL to OAuthWebViewFragment
		 */
		Fragment oAuthWebViewFragment = new OAuthWebViewFragment();
		Bundle args = new Bundle();
		args.putString("key", authenticationUrl);
		oAuthWebViewFragment.setArguments(args);

		// Added to android.R.id.content, so no layout is inflated and the fragment fills the
		// window. A recreated activity already has the fragment back from its saved state.
		if (savedInstanceState == null) {
			fragmentTransaction.add(android.R.id.content, oAuthWebViewFragment);

			fragmentTransaction.commit();
		}

	}

}
