package tv.selnoro.android.twitter.connect;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the twitter4j factory and the request token of the sign-in in progress.
 */
public final class TwitterUtil {
    private static final TwitterUtil instance = new TwitterUtil();

    private RequestToken requestToken;
    private TwitterFactory twitterFactory;
    private Twitter twitter;

    private TwitterUtil() {
        reset();
    }

    /** Starts a new sign-in: a Twitter that holds no user's token, and no request token yet. */
    public void reset() {
        twitterFactory = new TwitterFactory(configuration().build());
        twitter = twitterFactory.getInstance();
        requestToken = null;
    }

    public static TwitterUtil getInstance() {
        return instance;
    }

    private static ConfigurationBuilder configuration() {
        return new ConfigurationBuilder()
                .setOAuthConsumerKey(ConstantValues.TWITTER_CONSUMER_KEY)
                .setOAuthConsumerSecret(ConstantValues.TWITTER_CONSUMER_SECRET);
    }

    public TwitterFactory getTwitterFactory() {
        return twitterFactory;
    }

    /** Makes the factory and its Twitter act as the user of the given access token. */
    public void setTwitterFactory(AccessToken accessToken) {
        twitterFactory = new TwitterFactory(configuration()
                .setOAuthAccessToken(accessToken.getToken())
                .setOAuthAccessTokenSecret(accessToken.getTokenSecret()).build());
        twitter = twitterFactory.getInstance();
    }

    public Twitter getTwitter() {
        return twitter;
    }

    /** The request token of this sign-in, fetched once after reset(); null when Twitter can't give one. */
    public RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                requestToken = twitter.getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }
}
