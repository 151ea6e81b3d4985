/*
 * Loads the URL passed in the fragment arguments under "key" into a WebView and checks each
 * navigation. Once a page redirects to the app's callback URL, that URL goes as intent data to
 * TwitterOauth and the hosting activity finishes. Every other URL loads in the WebView as usual.
 */
package tv.selnoro.android.twitter.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.selnoro.android.TwitterOauth;

/**
 * Shows Twitter's authentication page (argument "key") in a WebView and hands the callback URL
 * back to TwitterOauth.
 */
public class OAuthWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match lets the callback keep its query string. Returning true keeps the
                // WebView from trying to load the custom scheme itself.
                if (url.startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {
                    Intent intent = new Intent(getActivity(), TwitterOauth.class);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                }
                // False lets the WebView load every other page itself, such as Twitter's sign-in
                // form.
                return false;
            }
        });
        webView.loadUrl(getArguments().getString("key"));
        return webView;
    }
}
