package tv.selnoro.android.twitter.connect;

/**
 * Names and settings of the Twitter sign-in. The consumer key and secret are the deployment's
 * settings and are empty here.
 */
public class ConstantValues {
    public static final String TWITTER_CONSUMER_KEY = "";
    public static final String TWITTER_CONSUMER_SECRET = "";
    public static final String TWITTER_CALLBACK_URL = "oauth://selnoro";
    public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
    public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
    public static final String TWITTER_SCREEN_NAME = "TWITTER_SCREEN_NAME";
    public static final String STRING_EXTRA_AUTHENCATION_URL = "AuthencationUrl";
}
