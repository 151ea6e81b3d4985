/*
 * Wraps a remote JSON web service in static methods that the rest of the app calls with plain
 * strings, ids and JSONObjects, and answers through a SelnoroResponseHandler. Each method builds a
 * path, usually prefixed by getAbsoluteUrl and sometimes a full address on a separate chat host,
 * and for posts packs its arguments into one JSON text sent as the form field param. Most methods
 * then read the reply's meta.code, not the HTTP status. Code 200 hands data, meta or the whole
 * body to onSuccess, and other codes hand meta.message to onError. Transport failures reach
 * onError with the throwable's message or, in some feed and upload calls, the fixed word noInet.
 * Most calls share the static client, whose requests each get a child HttpContext, while get,
 * loadTwitterFriends and getXMPPHost pick a client through getClient, which runs synchronously on
 * threads that have no Looper.
 */
package tv.selnoro.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.model.PostTime;

/**
 * All members are static, so the three HTTP clients, the constants and the helper methods are
 * shared by every caller in the process, and no instance is ever needed; callers only supply
 * arguments and a SelnoroResponseHandler per call.
 */
public class Selnoro {
    /**
     * Log tag used by getRecentVideo and sendReportStreamingStatus; the other methods log under
     * their own literal tags.
     */
    private final static String API = "LIVECAST_API";

    /**
     * The Constant BASE_URL.
     */
    private static final String BASE_URL = "https://api.livecast.example/index.php/";

    /**
     * The client id.
     */
    private static String clientID = "";

    /**
     * The client secret.
     */
    private static String clientSecret = "";

    /**
     * An async client whose requests each write their own HttpContext over the client's shared
     * one, so that requests running at the same time don't read each other's connection from it.
     */
    private static class OwnContextClient extends AsyncHttpClient {
        /**
         * Only the creation of each request is changed; headers, timeouts and the connection pool
         * still come from the enclosing AsyncHttpClient.
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext built with a parent reads missing attributes from that parent but
            // stores new ones in itself, so whatever the request writes while it runs stays in
            // this per-request child and never lands in the shared context.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    }

    /**
     * The async http client.
     */
    private static AsyncHttpClient client = new OwnContextClient();

    /**
     * Sync client.
     */
    static public AsyncHttpClient syncClient = new SyncHttpClient();
    /**
     * Async client.
     */
    static public AsyncHttpClient asyncClient = new OwnContextClient();

    /**
     * The token.
     */
    private static String token = "";

    /**
     * Streaming stoped.
     */
    public static final int STREAMING_STOP = 1002;

    /**
     * Streaming started.
     */
    public static final int STREAMING_START = 1001;

    /**
     * Streaming error.
     */
    public static final int STREAMING_ERROR = 1003;

    /**
     * Gets the absolute url.
     *
     * @param relativeUrl the relative url
     * @return the absolute url
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: BASE_URL already ends in a slash, so every relative path here
        // starts without one, e.g. "api/category" becomes the base followed directly by
        // api/category. No escaping is applied, so ids, tokens and queries that callers place in a
        // path are sent exactly as given.
        return BASE_URL + relativeUrl;
    }

    public static void init(String clientId, String clientSecret) {
    }

    /**
     * Posts the same username and password body as loginSelnoro, but to a full address on the chat
     * host instead of a path under BASE_URL, and reports the result to handler in the same way.
     */
    public static void login(final String username, final String password,
            final SelnoroResponseHandler handler) {
        String url = "https://chat.livecast.example/api/login";

        try {
            // The credentials are first gathered into one JSON object so that the whole body can
            // travel as a single form field.
            JSONObject param = new JSONObject();
            param.put("username", username);
            param.put("password", password);
            final RequestParams params = new RequestParams();
            // The form carries one field named param whose value is the JSON text, for example a
            // string holding the keys username and password, rather than one form field per
            // credential.
            params.add("param", param.toString());
            // The post is asynchronous: login returns at once and the handler is called later from
            // one of the two callbacks below.
            Selnoro.client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            // Any exception while reading the body is caught below, which keeps a
                            // malformed reply from leaving the callback.
                            try {
                                // parsing response
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // The decision rests on meta.code inside the body, not on
                                // statusCode; a 2xx HTTP reply whose meta.code is 401 still goes
                                // to the error branch.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // Only the data object reaches the caller; optJSONObject
                                    // returns null when data is absent or is not an object, so
                                    // onSuccess can receive null.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    // optString yields an empty string when meta has no message,
                                    // so onError may receive "" rather than null.
                                    String message = objectResponse
                                            .optJSONObject("meta").optString(
                                                    "message");
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // Reached when the body is not JSON or has no meta object
                                // (optJSONObject returns null and optInt then throws); only the
                                // stack trace is printed, so handler receives neither onSuccess
                                // nor onError for this reply.
                                ex.printStackTrace();
                            }
                        }

                        // The library calls onFailure for transport errors and for HTTP statuses
                        // outside the 2xx range, so a server error page also lands here rather
                        // than in onSuccess.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Reports the throwable's text; getMessage may itself be null for
                                // some exceptions.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                // Used when throwable is null or the handler's own onError throws;
                                // the message of that second exception is reported instead.
                                handler.onError(ex.getMessage());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Only failures while building the request reach this block, such as a JSONException
            // from put; they are reported at once on the calling thread, before any network
            // traffic.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Login with username and password.
     *
     * @param username the username
     * @param password the password
     * @param handler  the hanler
     * @return void
     */
    public static void loginSelnoro(final String username,
            final String password, final SelnoroResponseHandler handler) {
        // Relative path; getAbsoluteUrl turns it into the full address under BASE_URL.
        String url = "api/login";
        try {
            JSONObject param = new JSONObject();
            param.put("username", username);
            param.put("password", password);

            final RequestParams params = new RequestParams();
            // As in login, the credentials are serialised into the single param field.
            params.add("param", param.toString());
            // Logs the full request address at error level before each login attempt.
            Log.e("loginSelnoro", getAbsoluteUrl(url));
            // Uses the shared static client, so this request gets its own child HttpContext from
            // OwnContextClient.
            Selnoro.client.post(getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {
                                // parsing response
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // Success is meta.code equal to 200 in the JSON body, whatever the
                                // HTTP status of a 2xx reply was.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // The caller receives the data object, or null when the reply
                                    // carries none.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString("message");
                                    // Any other meta.code is reported with the server's message
                                    // text, which is empty when meta lacks one.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // A parse failure or a missing meta object ends here and produces
                                // no handler call, so a caller waiting on this login hears
                                // nothing.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Network errors and non-2xx statuses are reported with the
                                // throwable's message.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                // Fallback when throwable is null or onError throws; the message
                                // of that exception is reported instead.
                                handler.onError(ex.getMessage());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Request construction failed, for example in JSONObject.put; the handler learns of it
            // before any request is sent.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Valid Registration Status.
     *
     * @param user    User to valid.
     * @param handler Response handler.
     * @return void
     */
    public static void isRegistered(JSONObject user,
            final SelnoroResponseHandler handler) {
        // The username is read with optString, so a user object without that key yields "" and a
        // path ending in username/.
        String url = "api/login/is_registered/username/"
                + user.optString("username");
        // GET on the shared client; the reply body is read in onSuccess and the result is sent to
        // handler from there.
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Validate isregistered user
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // A missing meta object makes optJSONObject return null, so this call throws
                    // and control goes to the catch below.
                    int code = objectResponse.optJSONObject("meta").optInt(
                            "code");
                    // A fresh object is built instead of passing the server's reply through, so
                    // callers only see the single key isregistered.
                    JSONObject result = new JSONObject();
                    // Only meta.code 200 means registered; any other code, including server-side
                    // errors, is reported as isregistered false through onSuccess, not as an
                    // error.
                    if (code == 200) {
                        result.put("isregistered", true);
                    } else {
                        result.put("isregistered", false);
                    }
                    // Example: a body whose meta.code is 404 gives onSuccess an object holding
                    // isregistered false.
                    handler.onSuccess(result);
                } catch (Exception ex) {
                    // Unlike the login calls, a parse failure here does reach the handler through
                    // onError.
                    ex.printStackTrace();
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                // Error checking user
                try {
                    // Transport failures and non-2xx HTTP statuses reach onError with the
                    // throwable's text.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Valid Registration Status by facebook id.
     *
     * @param user    User to valid.
     * @param handler Response handler.
     * @return void
     */
    public static void isRegisteredAsFB(final JSONObject user,
            final SelnoroResponseHandler handler) {
        // An absent facebook_id becomes "" through optString, leaving the path ending in
        // facebook/.
        String url = "api/login/is_registered/facebook/"
                + user.optString("facebook_id");
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Valid registration
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // Missing meta throws here and is reported through onError by the catch below.
                    int code = objectResponse.optJSONObject("meta").optInt(
                            "code");
                    JSONObject result = new JSONObject();
                    // Any meta.code other than 200 means not registered, and that answer still
                    // goes to onSuccess.
                    if (code == 200) {
                        result.put("isregistered", true);
                    } else {
                        result.put("isregistered", false);
                    }
                    // The caller receives only the isregistered flag, never the server's data.
                    handler.onSuccess(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Malformed JSON or a missing meta object is passed to onError with the
                    // exception text.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                // Error checking user
                try {
                    // Transport failure or non-2xx status; handler receives the throwable's
                    // message.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Login with facebok account
     *
     * @param userID  the user id
     * @param iToken  the i token
     * @param handler the handler
     * @return void
     */
    public static void authentificationFacebook(String userID, String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Relative path resolved against BASE_URL by getAbsoluteUrl.
            String url = "api/login/facebook";
            JSONObject param = new JSONObject();
            // The access token goes under token_fb and the id under facebook_id; the server reads
            // these two keys from the param JSON.
            param.put("token_fb", iToken);
            param.put("facebook_id", userID);

            final RequestParams params = new RequestParams();
            // Both values travel together in the single param form field.
            params.add("param", param.toString());

            Selnoro.client.post(getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {
                                // Parsing response
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 in the body is the only success case.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // optJSONObject gives null when data is missing, so onSuccess
                                    // can be called with null.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString(
                                                    "message");
                                    // Any other code is reported with meta.message, or "" if meta
                                    // holds no message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // A malformed reply only prints a stack trace; the handler is not
                                // called.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Transport or non-2xx failures go to onError with the throwable's
                                // message.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                handler.onError(ex.getMessage());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Errors while building the param JSON are reported synchronously, before the post is
            // made.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Create account whith facebook id
     *
     * @param user    the user
     * @param handler Response handler
     */
    public static void facebookConnect(JSONObject user,
            final SelnoroResponseHandler handler) {
        // Relative path under BASE_URL.
        String url = "api/register/facebook_connect";
        RequestParams params = new RequestParams();
        // The entire user JSON, whatever fields the caller put in it, is written to the info log
        // before sending.
        Log.i("LIVECAST API", "send post: " + user.toString());
        // No fields are picked out: the whole object becomes the param form value, so the caller
        // decides every key the server sees.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // The raw reply is logged before parsing, so even a reply that fails to parse
                    // is visible in the log.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // A missing meta object throws here and goes to the catch, which prints only.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // On success the same body is logged a second time.
                        Log.i("API", new String(response));
                        // The caller gets the data object, or null when the reply has none.
                        handler.onSuccess(objectResponse
                                .optJSONObject("data"));
                    } else {
                        // Non-200 codes are reported through meta.message.
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse errors end here with no handler call.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Link account with facebook id
     *
     * @param user    the user
     * @param handler Response handler
     */
    public static void linkFacebook(final JSONObject user,
            final SelnoroResponseHandler handler) {
        // Relative path; getAbsoluteUrl prefixes BASE_URL.
        String url = "api/register/facebook";
        RequestParams params = new RequestParams();
        // Logs the full outgoing user JSON at info level.
        Log.i("LIVECAST API", "send post: " + user.toString());
        // The caller's object is sent whole as the param field.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Raw reply logged before it is parsed.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 selects success; anything else is an error with meta.message.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        Log.i("API", new String(response));
                        // The data object, possibly null, is handed to the caller.
                        handler.onSuccess(objectResponse
                                .optJSONObject("data"));
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // The server's message text is passed on unchanged.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // A body that is not JSON or lacks meta produces only a stack trace.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Network errors and non-2xx statuses are reported with the throwable's
                    // message.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Signup
     *
     * @param user    the user to signup
     * @param handler Response handler
     */
    public static void selnoroSignup(JSONObject user,
            final SelnoroResponseHandler handler) {
        // Relative path under BASE_URL.
        String url = "api/register";
        RequestParams params = new RequestParams();
        // Logs the user object being posted, every field included.
        Log.i("LIVECAST API", "send post: " + user.toString());
        // The caller's whole object becomes the param form value.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Raw reply logged before parsing.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 means the account was created; data goes to onSuccess.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        Log.i("API", new String(response));
                        handler.onSuccess(objectResponse
                                .optJSONObject("data"));
                    }  else if (objectResponse.optJSONObject("meta").
                            optInt("code") == 409) {
                        // For 409 the top-level data is read as text; optString gives "" when it
                        // is missing.
                        String emailPassword = objectResponse.optString("data");
                        // Comparison ignores case, so "Error Email" also maps to conflictEmail.
                        if (emailPassword.equalsIgnoreCase("error email")) {
                            handler.onError("conflictEmail");
                        } else if (emailPassword.equalsIgnoreCase("error username")) {
                            // Example: meta.code 409 with data "error username" reaches the
                            // handler as onError("conflictUsername").
                            handler.onError("conflictUsername");
                        }
                    } else {
                        // Every code other than 200 and 409 is reported with meta.message.
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures only print the stack trace; the handler is not told.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures go to onError with the throwable's message.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Link account with twitter account.
     *
     * @param user    the user to signup
     * @param handler Response handler
     */
    public static void linkTwitter(final JSONObject user,
            final SelnoroResponseHandler handler) {
        // Relative path under BASE_URL.
        String url = "api/register/twitter";
        RequestParams params = new RequestParams();
        // The outgoing user JSON is logged in full.
        Log.i("LIVECAST API", "send post: " + user.toString());
        // The whole user object is sent as the param field.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Raw reply logged before parsing.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 passes the server's data object to onSuccess.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        Log.i("API", new String(response));
                        handler.onSuccess(objectResponse
                                .optJSONObject("data"));
                    } else if (objectResponse.optJSONObject("meta").optInt("code") == 400) {
                        // For meta.code 400 a new object is built instead of passing the reply on.
                        JSONObject result = new JSONObject();
                        result.put("isFalseEmail", true);
                        // Callers must check for isFalseEmail on success: a 400 reply arrives here
                        // as onSuccess with only that key set to true and none of the server's
                        // data.
                        handler.onSuccess(result);
                    }
                    else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Codes other than 200 and 400 are reported with meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Unreadable replies end here without a handler call.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport failures and non-2xx statuses reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Create account whith twitter id
     *
     * @param user    the user
     * @param handler Response handler
     */
    public static void twitterConnect(JSONObject user,
            final SelnoroResponseHandler handler) {
        // Relative path under BASE_URL.
        String url = "api/register/twitter_connect";
        RequestParams params = new RequestParams();
        // The outgoing user JSON is logged in full.
        Log.i("LIVECAST API", "send post: " + user.toString());
        // The caller's object becomes the param field unchanged.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Raw reply logged before parsing.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 hands the data object to onSuccess.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        Log.i("API", new String(response));
                        handler.onSuccess(objectResponse
                                .optJSONObject("data"));
                    } else if (objectResponse.optJSONObject("meta").optInt("code") == 400) {
                        // meta.code 400 is turned into a success reply that holds only
                        // isFalseEmail set to true.
                        JSONObject result = new JSONObject();
                        result.put("isFalseEmail", true);
                        // The caller cannot tell this case from a normal success except by that
                        // key.
                        handler.onSuccess(result);
                    }
                    else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Any other code goes to onError with meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Malformed replies print a stack trace and produce no callback.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failure is reported with the throwable's message.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Login with twitter account
     *
     * @param userID        the user id
     * @param iToken        the i token
     * @param iTokenSecret  the secret token.
     * @param handler       response handler
     */
    public static void authentificationTwitter(String userID, String iToken,
            String iTokenSecret, final SelnoroResponseHandler handler) {
        try {
            // Relative path under BASE_URL.
            String url = "api/login/twitter";

            JSONObject param = new JSONObject();
            // The three values go under token_twitter, token_secret_twitter and twitter_id inside
            // the param JSON.
            param.put("token_twitter", iToken);
            param.put("token_secret_twitter", iTokenSecret);
            param.put("twitter_id", userID);

            final RequestParams params = new RequestParams();
            // All three travel in the one param form field.
            params.add("param", param.toString());

            Selnoro.client.post(getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 is the only success case.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // The data object, possibly null, reaches the caller.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString(
                                                    "message");
                                    // Other codes are reported with meta.message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // A body that is not JSON or lacks meta only prints the stack
                                // trace.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Transport failures and non-2xx statuses reach onError.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                handler.onError(ex.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            // Failures while building the request are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Valild twitter account
     *
     * @param userID        the user id
     * @param handler       response handler
     */
    public static void isTwitterRegistered(final String userID,
            final SelnoroResponseHandler handler) {
        // userID is appended raw as the last path segment.
        String url = "api/login/is_registered/twitter/" + userID;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // A reply without meta throws here and goes to onError through the catch.
                    int code = objectResponse.optJSONObject("meta").optInt(
                            "code");
                    JSONObject result = new JSONObject();
                    // Only meta.code 200 counts as registered; any other code is answered as
                    // isregistered false through onSuccess.
                    if (code == 200) {
                        result.put("isregistered", true);
                    } else {
                        result.put("isregistered", false);
                    }
                    // The caller only ever sees the flag, not the server's reply.
                    handler.onSuccess(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures are reported to onError with the exception text.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport failures and non-2xx statuses go to onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Request password.
     *
     * @param email   the email
     * @param handler the handler
     * @return void
     */
    public static void requestPassword(String email,
            final SelnoroResponseHandler handler) {
        // Relative path under BASE_URL.
        String url = "api/login/forgot";
        RequestParams params = new RequestParams();
        JSONObject objectParam = new JSONObject();
        try {
            // The email is sent under the key username, which is the key this endpoint reads.
            objectParam.put("username", email);
        } catch (Exception ex) {
            // A failure from put is only printed; the request below is still sent with whatever
            // the object holds.
            ex.printStackTrace();
        }
        // The JSON text becomes the single param form field.
        params.add("param", objectParam.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 in the body means the request was accepted.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The meta object, holding code and message, goes to onSuccess since this
                        // reply has no data the caller needs.
                        handler.onSuccess(objectResponse.optJSONObject("meta"));
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes pass meta.message to onError.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Malformed replies print a stack trace and the handler gets no call.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Gets the profile.
     *
     * @param iToken  the i token
     * @param handler the handler
     * @return void
     */
    public static void getProfile(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // The token is a path segment, so the address changes per user.
            String url = "api/user/index/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success; missing meta throws into the catch.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // optJSONObject returns null when data is missing or not an object.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes go to onError with meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // A reply that cannot be read only prints a stack trace.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures are reported with the throwable's message.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building the request are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Follow a friend
     *
     * @param iToken   the i token
     * @param idToFollow the id user to follow
     * @param handler the handler
     * @return void
     */
    public static void followUser(final String iToken, String idToFollow,
            final SelnoroResponseHandler handler) {
        try {
            // The follower is named by the token in the path; the target goes in the body.
            String url = "api/follow/index/" + iToken;
            final RequestParams params = new RequestParams();
            final JSONObject userToFollow = new JSONObject();
            // The target id is sent under user_follow_id, the same key isFollowing and
            // unFollowUser use.
            userToFollow.put("user_follow_id", idToFollow);
            params.add("param", userToFollow.toString());
            // Logs the address and params at error level on every call.
            Log.e("Celeb Param", url + " " + params);

            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 in the body means the follow succeeded.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The data object, possibly null, goes to onSuccess.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes give onError the server's message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures end here with no handler call.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building the body are reported at once.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Unfollow a friend
     *
     * @param iToken   the i token
     * @param idToFollow the id user to unfollow
     * @param handler the handler
     * @return void
     */
    public static void unFollowUser(final String iToken, String idToFollow,
                                  final SelnoroResponseHandler handler) {
        try {
            // Token in the path names the acting user.
            String url = "api/follow/unfollow/" + iToken;
            final RequestParams params = new RequestParams();
            final JSONObject userToFollow = new JSONObject();
            // The target id travels under user_follow_id, matching followUser.
            userToFollow.put("user_follow_id", idToFollow);
            params.add("param", userToFollow.toString());
            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 means the unfollow succeeded.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller receives the data object or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Non-200 codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Unreadable replies print a stack trace and are not reported.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    try {
                        // Network or non-2xx failures go to onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Request construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Load users followed by user authenticated
     *
     * @param user_id user id
     * @param token user token
     * @param handler Response handler
     * @return void
     */
    public static void loadFollowingUsers(String user_id, String token, final SelnoroResponseHandler handler) {
        // Segments go user_id then token; swapping them changes which user is queried.
        String url = "api/user/following/" + user_id + "/" + token;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Parsing result
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // Only meta.code 200 is passed on; other codes become errors.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The entire reply object is passed, so callers read data from it
                        // themselves.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // The server's message is forwarded unchanged.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures are reported to onError before the stack trace is printed.
                    handler.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Paged form of loadFollowingUsers: same reply handling, with a page value appended to the
     * path.
     */
    public static void loadFollowings(String user_id, String token,
            String paginate, final SelnoroResponseHandler handler) {
        // Example: user_id "7", token "t" and paginate "2" give following_limit/7/t/2 under
        // BASE_URL.
        String url = "api/user/following_limit/" + user_id + "/" + token + "/"
                + paginate;
        // The relative address is logged at error level on every call.
        Log.e("Link Url Followings", url);
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // The parsed reply is logged in full before meta is checked.
                    Log.e("Object response", objectResponse.toString());
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // On meta.code 200 the whole reply goes to onSuccess.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Unlike loadFollowingUsers, a parse failure here only prints a stack trace
                    // and the handler gets no call.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Network or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Load users following autenticated user
     *
     * @param user_id user id
     * @param token user token
     * @param handler Response handler
     * @return void
     */
    public static void loadFollowerUsers(String user_id, String token,
            final SelnoroResponseHandler handler) {
        // Path order is user_id then token, as in loadFollowingUsers.
        String url = "api/user/follower/" + user_id + "/" + token;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    // Parsing result
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // Success requires meta.code 200 in the body.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The full reply, meta included, is handed over.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Non-200 codes go to onError with the server's message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed is reported to onError.
                    handler.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport failures and non-2xx statuses go to onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Paged form of loadFollowerUsers, built on the follower_limit path.
     */
    public static void loadFollowers(String user_id, String token,
            String paginate, final SelnoroResponseHandler handler) {
        // The page value is the last path segment, after the token.
        String url = "api/user/follower_limit/" + user_id + "/" + token + "/"
                + paginate;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // The whole parsed reply is logged before meta is checked.
                    Log.e("Object response", objectResponse.toString());
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // meta.code 200 passes the whole reply on.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // A parse failure only prints a stack trace, so the handler is not called.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Load suggest friends.
     *
     * @param iToken  the i token
     * @param handler the handler
     * @return void
     */
    public static void loadSuggestFriends(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Only the app token is sent; loadSuggestFriendsTwo adds a second token segment to the
            // same path.
            String url = "api/user/friendlist_fb/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // Success is meta.code 200.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply is passed on, not only data.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Non-200 codes go to onError.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError with the exception text.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building the request are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Load suggest friends.
     *
     * @param iToken  the i token
     * @param fbToken  the facebook token
     * @param handler the handler
     * @return void
     */
    public static void loadSuggestFriendsTwo(String iToken, String fbToken,
            final SelnoroResponseHandler handler) {
        try {
            // Example: iToken "a" and fbToken "b" give friendlist_fb/a/b.
            String url = "api/user/friendlist_fb/" + iToken + "/" + fbToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The whole reply object goes to the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Unreadable replies are reported to onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Load suggest twitter friends.
     *
     * @param iToken  the i token
     * @param handler the handler
     * @return void
     */
    public static void loadSuggestTwitterFriends(String iToken,
                                               final SelnoroResponseHandler handler) {
        try {
            // The path holds only the app token; the two-token form is
            // loadSuggestTwitterFriendsTwo.
            String url = "api/user/friendlist_twitter/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply is passed to the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Non-200 codes report the server's message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures are reported to onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building the request are reported at once.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Load suggest twitter friends.
     *
     * @param iToken  the i token
     * @param tokenTwitter  the twitter token
     * @param tokensecretTwitter  the twitter token secret
     * @param handler the handler
     * @return void
     */
    public static void loadSuggestTwitterFriendsTwo(String iToken,
                                                  String tokenTwitter,
                                                  String tokensecretTwitter,
                                                  final SelnoroResponseHandler handler) {
        try {
            // Segment order is app token, external token, external secret; all three are sent
            // unescaped in the path.
            String url = "api/user/friendlist_twitter/" + iToken + "/"
                    + tokenTwitter + "/" + tokensecretTwitter;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The whole reply is handed to onSuccess.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Load twitter friends
     *
     * @param iToken  the i token
     * @param cursor view cursor
     * @param handler the handler
     * @return void
     */
    public static void loadTwitterFriends(final String twitterToken,
            final String twitterSecret, final String iToken,
            final String cursor, final SelnoroResponseHandler handler) {
        try {
            // Segment order is external token, external secret, app token, cursor; all are placed
            // in the path as given.
            final String url = "api/invite/twitter_limit/" + twitterToken + "/"
                    + twitterSecret + "/" + iToken + "/" + cursor;
            // Goes through getClient instead of the static client, so on a thread without a Looper
            // the request runs synchronously and the handler is called before this method returns.
            Selnoro.getClient().get(getAbsoluteUrl(url),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 in the body is the only success case.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // Only the data object reaches the caller, possibly null.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString(
                                                    "message");
                                    // Other codes report meta.message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // A malformed reply prints a stack trace and produces no callback.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Transport or non-2xx failures reach onError.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                handler.onError(ex.getMessage());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Errors while building the request are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Performs a GET request on the given url.
     *
     * @param url     the absolute url
     * @param handler the handler
     */
    public static void get(String url, final SelnoroResponseHandler handler) {

        // getClient decides between synchronous and asynchronous execution from the calling
        // thread's Looper.
        Selnoro.getClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // Only meta.code 200 is a success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The whole reply object is passed on, leaving the caller to pick out
                        // data.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures reach onError with the exception text.
                    handler.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Method getClient.
     *
     * @return the async http client.
     */
    private static AsyncHttpClient getClient() {
        // return the synchronous HTTP client when the thread is not prepared
        syncClient.setTimeout(1000 * 20);
        // Looper.myLooper is null on plain worker threads; SyncHttpClient runs the request on the
        // calling thread and calls the handler there before returning, so no Looper is needed to
        // deliver the callbacks.
        if (Looper.myLooper() == null) {
            // Callers on such threads block until the reply or the 20-second timeout arrives.
            return syncClient;
        }
        // asyncClient is a separate OwnContextClient from the static client, so cancelRequest,
        // which only cancels the static client, does not reach requests sent here.
        return asyncClient;
    }

    /**
     * Load popular users to given provided user
     *
     * @param iToken  the user token
     * @param handler handler to the response
     * @return void
     */
    public static void loadPopularUsers(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // The token is the only path parameter.
            String url = "api/popular_user/index/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply, meta included, reaches the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures are reported to onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Get ftp account to do live streaming.
     *
     * @param iToken  the usertoken
     * @param handler the response handler
     * @return void
     */
    public static void getFTPAccount(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Token in the path selects whose account details come back.
            String url = "api/user/ftp/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // Success is meta.code 200.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // Only data is handed over; the caller reads the account fields from
                            // it.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Get categories to publish video.
     *
     * @param handler the response handler
     * @return void
     */
    public static void getCategories(final SelnoroResponseHandler handler) {
        try {
            // No token is needed; the path is fixed.
            String url = "api/category";
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // Get catogories response

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 is required before data is read.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // A new object is made because the server's data is an array, not an
                            // object.
                            JSONObject responseObject = new JSONObject();
                            responseObject.put("categories",
                                    objectResponse.getJSONArray("data"));
                            // The caller reads the list from the categories key of this wrapper.
                            handler.onSuccess(responseObject);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures, including a data value that is not an array, are
                        // reported to onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Get restriction to publish place.
     *
     * @param handler the response handler
     * @return void
     */
    public static void getRestricted(final SelnoroResponseHandler handler) {
        try {
            // Fixed path with no token.
            String url = "api/restricted";
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // Get restricted to publish
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 is required before data is read.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // A wrapper object holds the array so it can go through onSuccess.
                            JSONObject responseObject = new JSONObject();
                            responseObject.put("restricted",
                                    objectResponse.getJSONArray("data"));
                            // The caller reads the list from the restricted key.
                            handler.onSuccess(responseObject);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Publish the video after uploaded
     *
     * @param token      the user token
     * @param title      the video title
     * @param category   the video category
     * @param restricted the video restriction
     * @param fileName   the mp4 file name
     * @param handler    the handler
     * @return void
     */
    public static void setVideoProfile(String token, String title,
                                       String category, String restricted, String fileName,
                                       final SelnoroResponseHandler handler) {
        // Both overloads post to this same path; the token names the owner.
        String url = "api/video/profiling_vod/" + token;
        RequestParams params = new RequestParams();
        JSONObject objectParam = new JSONObject();
        // The four values are packed into one JSON object sent as param.
        try {
            objectParam.put("title", title);
            objectParam.put("category", category);
            objectParam.put("restricted", restricted);
            objectParam.put("file", fileName);
        } catch (Exception ex) {
            // A failing put is only printed; the request is still sent with whatever keys were
            // added before it.
            ex.printStackTrace();
        }
        // The JSON text becomes the single param field.
        params.add("param", objectParam.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The data object, possibly null, reaches the caller.
                        handler.onSuccess(objectResponse.optJSONObject("data"));
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Unreadable replies print a stack trace without a handler call.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Publish the video after uploaded with location
     *
     * @param token      the user token
     * @param title      the video title
     * @param category   the video category
     * @param restricted the video restriction
     * @param fileName   the mp4 file name
     * @param handler    the handler
     * @return void
     */
    public static void setVideoProfile(String token, String title,
            String category, String restricted, String fileName,
            String location_name, String address, String latlong,
            final SelnoroResponseHandler handler) {
        // Same path as the overload without location.
        String url = "api/video/profiling_vod/" + token;
        RequestParams params = new RequestParams();
        JSONObject objectParam = new JSONObject();
        try {
            objectParam.put("title", title);
            objectParam.put("category", category);
            objectParam.put("restricted", restricted);
            objectParam.put("file", fileName);
            // location_name, address and latlong are added after the four shared keys; the server
            // receives all seven in one param JSON.
            objectParam.put("location_name", location_name);
            objectParam.put("address", address);
            objectParam.put("latlong", latlong);
        } catch (Exception ex) {
            // A failing put is only printed; the remaining request still goes out.
            ex.printStackTrace();
        }
        // All seven values travel in the single param field.
        params.add("param", objectParam.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The caller receives data or null.
                        handler.onSuccess(objectResponse.optJSONObject("data"));
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // A malformed reply prints a stack trace and is not reported.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Gets videos according timestamp and flag.
     *
     * @param token    the user token
     * @param timestamp the timestamp
     * @param flag     the paginate flag
     * @param handler the handler
     * @return void
     */
    public static void getRecentVideo(final String token, final String timestamp,
            String flag, final SelnoroResponseHandler handler) {
        try {
            // Segment order is timestamp, flag, token; both timestamp and flag are passed as
            // strings here, unlike getMyVideo.
            String url = "api/video/recent/" + timestamp + "/" + flag + "/"
                    + token;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The raw body is logged under the API tag before parsing.
                        Log.i(API, new String(response));
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply, meta included, is handed over.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Any parse failure is reported with the fixed text No content, not the
                        // exception message, so callers can test for that string.
                        handler.onError("No content");
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Get videos of authenticated user according paginate.
     *
     * @param token    the user token
     * @param timestamp the timestamp
     * @param flag     the paginate flag
     * @param handler the handler
     * @return void
     */
    public static void getMyVideo(final String token, final int timestamp, final PostTime flag,
            final SelnoroResponseHandler handler) {
        try {
            // flag.value() supplies the paging segment; a null flag throws here and is reported by
            // the outer catch.
            String url = "api/user/video/" + timestamp + "/" + flag.value() + "/"
                    + token;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller receives the full reply.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError with the exception text.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    // Every transport failure and every non-2xx HTTP status is reported as the
                    // fixed key noInet, so a server-side error also looks like missing
                    // connectivity to the caller.
                    handler.onError("noInet");
                }
            });
        } catch (Exception ex) {
            // Construction errors, including a null flag, are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Pages through another user's videos; same timestamp and PostTime paging as getMyVideo, with
     * the user id placed first in the path.
     */
    public static void getUserVideo(final String token, final String user_id, final int timestamp, final PostTime flag,
                                    final SelnoroResponseHandler handler) {
        try {
            // Segment order is user_id, timestamp, flag value, token.
            String url = "api/video/index/" + user_id + "/" + timestamp + "/" + flag.value() + "/" + token;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply is passed to the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] error, Throwable throwable) {
                    try {
                        // Unlike getMyVideo, transport failures here carry the throwable's message
                        // rather than noInet.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors, such as a null flag, are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Gets the videos on live by followings of a given user.
     *
     * @param token    the user token
     * @param timestamp the page timestamp
     * @param flag     the page flag paginate
     * @param handler the handler
     * @return void
     */
    public static void getFollowingLive(final String token, final int timestamp, final PostTime flag,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is timestamp, flag value, token.
            String url = "api/video/following_live/" + timestamp + "/" + flag.value() + "/"
                    + token;
            // The relative address is logged at error level on every call.
            Log.e("getFollowingLive",url);
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The raw body is logged at info level before parsing.
                        Log.i("LIVECAST-API", "live: " + new String(response));
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply reaches the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    // Any transport failure or non-2xx status is reported as noInet, whatever the
                    // cause.
                    handler.onError("noInet");
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Gets the videos by followings of a given user.
     *
     * @param token    the user token
     * @param timestamp the page timestamp
     * @param flag     the page flag paginate
     * @param handler the handler
     * @return void
     */
    public static void getFollowingVideo(String token, int timestamp,
            final PostTime flag, final SelnoroResponseHandler handler) {
        try {
            // Segment order is timestamp, flag value, token.
            String url = "api/user/following_video/" + timestamp + "/" + flag.value() + "/"
                    + token;
            // The relative address is logged at error level.
            Log.e("Load Following moment", url);
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The whole reply object goes to onSuccess.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse.optJSONObject(
                                    "meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    // Any transport or non-2xx failure becomes noInet.
                    handler.onError("noInet");
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }
    
    /**
     * Gets all live videos.
     *
     * @param token    the user token
     * @param timestamp the page timestamp
     * @param flag     the page flag paginate
     * @param handler the handler
     * @return void
     */
    public static void getAllVideo(String token, int timestamp,
            final PostTime flag, final SelnoroResponseHandler handler) {
        try {
            // Segment order is timestamp, flag value, token.
            String url = "api/video/all_live/" + timestamp + "/" + flag.value() + "/"
                    + token;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply is passed to the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse.optJSONObject(
                                    "meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    // Any transport or non-2xx failure becomes noInet.
                    handler.onError("noInet");
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Logout method.
     *
     * @param token     the user token
     * @param deviceId the device id
     * @param handler the handler
     * @return void
     */
    public static void logOut(String token, String deviceId,
            final SelnoroResponseHandler handler) {
        try {
            // Both token and device id are path segments, token first.
            String url = "api/login/logout/" + token + "/" + deviceId;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // meta, not data, is passed on, since this reply's outcome is its code
                            // and message.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("meta"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Profiles the live video for streaming.
     *
     * @param token   the user token
     * @param title    the video title
     * @param category the video category
     * @param handler the handler
     * @return void
     */
    public static void requestStreaming(String token, String title,
            String category, final SelnoroResponseHandler handler) {
        try {
            // Both overloads post to this same path.
            String url = "api/video/profiling_live/" + token;
            RequestParams params = new RequestParams();
            JSONObject video = new JSONObject();
            // title and category are the only body keys in this overload.
            video.put("title", title);
            video.put("category", category);
            // The JSON text travels as the single param field.
            params.add("param", video.toString());
            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The data object, possibly null, reaches the caller.
                            handler.onSuccess(objectResponse.optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // A malformed reply prints a stack trace and the handler is not called.
                        ex.printStackTrace();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // put failures or other construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Profiles the live video for streaming with location.
     *
     * @param token   the user token
     * @param title    the video title
     * @param category the video category
     * @param address  the address
     * @param latlong  the coordinates
     * @param handler the handler
     * @return void
     */
    public static void requestStreaming(final String token, String title,
            String category, String address, String latlong, final SelnoroResponseHandler handler) {
        try {
            // Same path as the overload without location.
            String url = "api/video/profiling_live/" + token;
            RequestParams params = new RequestParams();
            JSONObject video = new JSONObject();
            video.put("title", title);
            video.put("category", category);
            // address and latlong are stored as given strings; no coordinate format is checked
            // here.
            video.put("address", address);
            video.put("latlong", latlong);
            // All four values go in the one param field.
            params.add("param", video.toString());

            
            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // Logs that a reply arrived, before the body is parsed or its code
                        // checked.
                        Log.i("API_LIVE", "success");
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller gets data or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures print a stack trace only.
                        ex.printStackTrace();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Send report streaming status to server.
     *
     * @param token   the user token
     * @param streamingState the streaming state
     * @param streamingID the streaming identifier
     * @return void
     */
    public static void sendReportStreamingStatus(final String token, final int streamingState, final String streamingID) {
        try {
            // Initial value matching the start case; every branch of the switch below overwrites
            // it.
            String url = "api/video/live_start_record/"+streamingID+"/"+token;
            // The state constant selects the endpoint; the id and token are appended the same way
            // in every branch.
            switch (streamingState){
                case STREAMING_START:
                    // STREAMING_START (1001) maps to live_start_record.
                    url  = "api/video/live_start_record/"+streamingID+"/"+token;
                    break;
                case STREAMING_STOP:
                    // STREAMING_STOP (1002) maps to live_stop_record.
                    url  = "api/video/live_stop_record/"+streamingID+"/"+token;
                   break;
                case STREAMING_ERROR:
                    // STREAMING_ERROR (1003) maps to live_delete; example: id "s1" and token "t"
                    // give api/video/live_delete/s1/t.
                    url  = "api/video/live_delete/"+streamingID+"/"+token;
                    break;
                default:
                    // Any other state value, such as 0, is treated as a stop.
                    url  = "api/video/live_stop_record/"+streamingID+"/"+token;
                    break;
            }
            // GET on the shared client; the result only ever reaches the log.
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // The raw reply is logged twice at info level.
                        Log.i("record", new String(response));
                        Log.i("record", new String(response));
                        // meta.code 200 logs the server's message at info level; any other code
                        // logs it at error level.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            Log.i(API, objectResponse.optJSONObject("meta").optString("message"));
                        } else {
                            Log.e(API, objectResponse.optJSONObject("meta").optString("message"));
                        }
                    } catch (Exception ex) {
                        // A parse failure logs the exception's message at error level.
                        Log.e(API, ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures are only logged.
                        Log.e(API, throwable.getMessage());
                    } catch (Exception ex) {
                        Log.e(API, ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Construction errors are logged as well as printed.
            Log.e(API,ex.getMessage());
        }
    }

    /**
     * Unlove a given video.
     *
     * @param token       the user token
     * @param video      the video to unlove
     * @param handler  the response handler
     * @return void
     */
    public static void unloveVideo (String token, JSONObject video, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // video_id is read with optString, so a video object without it sends an empty id
            // rather than failing here.
            requestObject.put("video_id", video.optString("video_id"));
        } catch (JSONException e) {
            // A failing put is printed and the request is still sent.
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // The one-key JSON goes out as the param field.
        params.add("param", requestObject.toString());
        // The token in the path names the acting user; the video travels in the body.
        String url = "api/love/unlove/"+token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The caller gets data or null.
                        handler.onSuccess(objectResponse.optJSONObject("data"));
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures are reported to onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Love a given video.
     *
     * @param token       the user token
     * @param video      the video to love
     * @param handler  the response handler
     * @return void
     */
    public static void loveVideo (String token, JSONObject video, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // An absent video_id becomes an empty string, and the request still goes out.
            requestObject.put("video_id", video.optString("video_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // Sent as the single param field.
        params.add("param", requestObject.toString());
        // Token in the path, video in the body.
        String url = "api/love/index/"+token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // data or null goes to the caller.
                        handler.onSuccess(objectResponse.optJSONObject("data"));
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures reach onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Check if a given video has been loved.
     *
     * @param token       the user token
     * @param video      the video to check
     * @param handler  the response handler
     * @return void
     */
    public static void isLoved (String token, JSONObject video, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // video_id is copied from the caller's object, "" when absent.
            requestObject.put("video_id", video.optString("video_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.add("param", requestObject.toString());
        // Token in the path, video in the body, as in loveVideo.
        String url = "api/love/check/"+token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(response));
                    // A reply without meta throws here and reaches onError through the catch.
                    int code = objectResponse.optJSONObject("meta").optInt("code");
                    // A new object carries only the love flag back to the caller.
                    JSONObject result = new JSONObject();
                    if (code == 200) {
                        // love counts as true only when data.love is exactly 1; optInt gives 0
                        // when the key is missing, so an absent key reads as false, while a
                        // missing data object throws into the catch.
                        if(objectResponse.optJSONObject("data").optInt("love") == 1) {
                            result.put("love", true);
                        } else {
                            result.put("love", false);
                        }
                    } else {
                        // Any non-200 code is answered as love false through onSuccess, not as an
                        // error.
                        result.put("love", false);
                    }
                    // Example: meta.code 200 with data.love 1 gives onSuccess an object holding
                    // love true.
                    handler.onSuccess(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures, including a missing data object on a 200 reply, reach
                    // onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Check if a given user is being followed.
     *
     * @param token       the user token
     * @param userId      the userId
     * @param handler  the response handler
     * @return void
     */
    public static void isFollowing (String token, String userId, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // The target id uses user_follow_id, the key followUser and unFollowUser also send.
            requestObject.put("user_follow_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.add("param", requestObject.toString());
        // Token in the path names the asking user.
        String url = "api/follow/check/"+token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    JSONObject objectResponse = new JSONObject(new String(response));
                    // Missing meta throws and goes to onError.
                    int code = objectResponse.optJSONObject("meta").optInt("code");
                    JSONObject result = new JSONObject();
                    if (code == 200) {
                        // Only data.following equal to 1 counts as true; a missing key gives 0
                        // through optInt and reads as false.
                        if(objectResponse.optJSONObject("data").optInt("following") == 1) {
                            result.put("following", true);
                        } else {
                            result.put("following", false);
                        }
                    } else {
                        // Non-200 codes are answered as following false through onSuccess.
                        result.put("following", false);
                    }
                    // The caller sees only the following flag.
                    handler.onSuccess(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures, including missing data on a 200 reply, reach onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Return a full-text search results of all user store on this engine
     *
     * @param token       the user token
     * @param queryString the query string
     * @param handler     Response handler
     * @return void
     */
    public static void getAllUser(String token, String queryString, final SelnoroResponseHandler handler){
        try {
            // Token in the path; the query travels in the body, so it needs no path escaping.
            String url = "api/search/user/" + token;
            RequestParams params = new RequestParams();
            JSONObject user = new JSONObject();
            // The query goes under the key search.
            user.put("search", queryString);
            params.add("param", user.toString());
            // Both the params and the relative address are logged at error level.
            Log.e("Search param", params.toString());
            Log.e("Search url", url);

            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The full reply is passed on, including meta.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse.optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Same request and reply handling as getAllUser, sent to the search/title path.
     */
    public static void getAllTitle(String token, String queryString, final SelnoroResponseHandler handler) {
        try {

            // Token in the path; the query travels in the body under search.
            String url = "api/search/title/" + token;
            RequestParams params = new RequestParams();
            JSONObject user = new JSONObject();
            user.put("search", queryString);
            // Sent as the single param field.
            params.add("param", user.toString());
            client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The whole reply reaches the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse.optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }

    }

    /**
     * Gets the video count.
     *
     * @param iToken  the user token
     * @param handler the handler
     * @return void
     */
    public static void getVideoCount(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // The token is the only path parameter.
            String url = "api/view/video_live/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // data or null reaches the caller.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Unreadable replies print a stack trace and produce no callback.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Gets the user profile.
     *
     * @param userId  the user id
     * @param iToken  the user token
     * @param handler the handler
     * @return void
     */
    public static void getUserProfile(String userId, String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is userId then token.
            String url = "api/user/profile/" + userId + "/" + iToken;
            // The requested user id is logged at info level.
            Log.i("User", "userid " + userId);
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {

                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller gets data or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Update profile.
     *
     * @param user    the user
     * @param token   the token
     * @param handler the handler
     * @return void
     */
    public static void updateProfile(JSONObject user, String token,
            final SelnoroResponseHandler handler) {
        // Same path as getProfile, but sent as a POST, which the server treats as an update.
        String url = "api/user/index/" + token;
        RequestParams params = new RequestParams();
        // The full outgoing user JSON is logged at error level.
        Log.e("LIVECAST API", "send post: " + user.toString());
        // The whole object is sent unchanged as param.
        params.add("param", user.toString());
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The raw reply is logged before parsing.
                    Log.i("API", new String(response));
                    JSONObject objectResponse = new JSONObject(new String(
                            response));
                    // meta.code 200 counts as success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        Log.i("API", new String(response));
                        // Unlike most updates here, the whole reply is passed on rather than only
                        // data.
                        handler.onSuccess(objectResponse);
                    } else if (objectResponse.optJSONObject("meta").optInt("code") == 400) {
                        // For 400 the top-level data is read as text, "" when missing.
                        String emailPassword = objectResponse.optString("data");
                        if (emailPassword.equalsIgnoreCase("error email")) {
                            // Case is ignored, so "ERROR EMAIL" also maps to wrongEmail.
                            handler.onError("wrongEmail");
                        } else if (emailPassword.equalsIgnoreCase("error username")) {
                            handler.onError("wrongUsername");
                        } else {
                            // A 400 with any other data text falls back to the server's message.
                            String message = objectResponse.optJSONObject("meta").
                                    optString("message");
                            handler.onError(message);
                        }
                    }
                    else if (objectResponse.optJSONObject("meta").optInt("code") == 409) {
                        // For 409 the same data text picks conflictEmail or conflictUsername.
                        String emailPassword = objectResponse.optString("data");
                        if (emailPassword.equalsIgnoreCase("error email")) {
                            handler.onError("conflictEmail");
                        } else if (emailPassword.equalsIgnoreCase("error username")) {
                            // Example: meta.code 409 with data "error email" gives
                            // onError("conflictEmail").
                            handler.onError("conflictUsername");
                        }
                    }
                    else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Codes other than 200, 400 and 409 report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures print a stack trace and are not reported.
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Get video detail by identifier.
     *
     * @param token        the user token.
     * @param videoId       the video identifier.
     * @param handler      the handler
     * @return void
     */
    public static void getVideoDetail(final String token, final String videoId, final SelnoroResponseHandler handler) {
        try {
            // Segment order is videoId then token.
            String url ="api/video/detail/" + videoId + "/" + token;
            // The relative address is logged at error level.
            Log.e("getDetail",url);
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // The raw body is logged before the try block, so it appears even when
                        // parsing fails.
                        Log.i("API_Detail",new String(response));
                    try {
                        JSONObject objectResponse = new JSONObject(new String(response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // data or null reaches the caller.
                            handler.onSuccess(objectResponse.optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A parse failure is reported with the fixed text Video error instead of
                        // the exception message.
                        handler.onError("Video error");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Gets the last comment in a given video.
     *
     * @param videoId the video identifier
     * @param token   the user token
     * @param handler the handler
     * @return void
     */
    public static void getLastComment(String videoId, String token,
            final SelnoroResponseHandler handler) {
        try {
            // A full address on the chat host, not under BASE_URL, so getAbsoluteUrl is not
            // applied.
            String url = "https://chat.livecast.example/index.php/api/comment/latest_comment/"
                    + videoId + "/" + token;
            // The static client is used even though the host differs; each request still gets its
            // own context.
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The whole reply object reaches the caller.
                            handler.onSuccess(objectResponse);
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // On a parse failure the raw body text itself is sent to onError, so
                        // callers may receive a non-JSON page as the error string.
                        handler.onError(new String(response));
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Adds the comments.
     *
     * @param token   the user token
     * @param videoId the video identifier
     * @param comment the comment
     * @param handler the handler
     * @return void
     */
    public static void addComments(String token, String videoId,
            String comment, final SelnoroResponseHandler handler) {
        // Full chat-host address with the token as the last segment.
        String url = "https://chat.livecast.example/index.php/api/comment/index/"+ token;
        try {
            JSONObject param = new JSONObject();
            // video_id and comment are the two body keys.
            param.put("video_id", videoId);
            param.put("comment", comment);
            final RequestParams params = new RequestParams();
            // Both travel in the single param field.
            params.add("param", param.toString());
            // Sent through the shared static client.
            Selnoro.client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The raw reply is logged before parsing.
                        Log.i("API", new String(response));
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // meta, not data, is passed on, since the outcome is the code and
                            // message.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("meta"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }
                    } catch (Exception ex) {
                        // Unreadable replies print a stack trace without a callback.
                        ex.printStackTrace();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // put failures and other construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Pagination comments.
     *
     * @param token   the user token
     * @param videoId the video identifier
     * @param time the timestamp
     * @param flag     the flag
     * @param handler the handler
     * @return void
     */
    public static void getComments(String token,
                                   final String videoId,
                                   final long time,
                                   final PostTime flag,
                                   final SelnoroResponseHandler handler) {
        try {
            // Segment order is videoId, time, flag value, token; a null flag throws here.
            final String url = "https://chat.livecast.example/index.php/api/comment/index/" + videoId + "/"
                    + time + "/" + flag.value() + "/" + token;
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The inner try handles parse errors; the outer one only absorbs an
                        // exception thrown by the handler's own onError inside the inner catch.
                        try {
                            JSONObject objectResponse = new JSONObject(
                                    new String(response));
                            // meta.code 200 selects success.
                            if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                                // The full reply reaches the caller.
                                handler.onSuccess(objectResponse);
                            } else {
                                String message = objectResponse.optJSONObject(
                                        "meta").optString("message");
                                // Other codes report meta.message.
                                handler.onError(message);
                            }
                        } catch (Exception ex) {
                            // Parse failures reach onError.
                            handler.onError(ex.getMessage());
                            ex.printStackTrace();
                        }
                    } catch (Exception iex) {
                        // Only reached if the handler's onError itself throws; the exception is
                        // printed and not passed on.
                        iex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] response, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors such as a null flag are only printed; the handler is not told.
            ex.printStackTrace();
        }
    }

    /**
     * Gets the count comment.
     *
     * @param userID the user to count comments
     * @param iToken the token
     * @param handler the handler
     * @return void
     */
    public static void getCountComment(String userID, String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is userID then token.
            String url = "api/video/count/" + userID + "/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller gets data or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are printed only; no handler call follows.
            ex.printStackTrace();
        }
    }

    /**
     * Gets the video watcher count.
     *
     * @param iToken the user token
     * @param videoId the video identifier
     * @param handler the handler
     * @return void
     */
    public static void getVideoWatcherCount(String iToken, String videoId,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is videoId then token; declared final so the callback can log it.
            final String url = "api/view/count_current/" + videoId + "/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The relative address is logged at error level each time a reply arrives.
                        Log.e("watchCount",url.toString());
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // data or null reaches the caller.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] response, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are printed only.
            ex.printStackTrace();
        }
    }

    /**
     * Gets the video love count.
     *
     * @param iToken the token
     * @param videoId the video to count love
     * @param handler the handler
     * @return void
     */
    public static void getVideoLoveCount(final String iToken,
            final String videoId, final SelnoroResponseHandler handler) {
        try {
            // Segment order is videoId then token, as in getVideoWatcherCount.
            final String url = "api/love/count/" + videoId + "/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        // The relative address is logged at info level each time a reply arrives.
                        Log.i("API LOve",url.toString());
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller gets data or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse
                                    .optJSONObject("meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures reach onError.
                        handler.onError(ex.getMessage());
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] response, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Construction errors are printed only.
            ex.printStackTrace();
        }
    }

    /**
     * Update avatar picture.
     *
     * @param token   the token
     * @param uri     the file path
     * @param handler the handler
     * @return void
     */
    public static void updateAvatar(String token, String uri,
            final SelnoroResponseHandler handler) {
        // Token in the path names whose avatar is replaced.
        String url = "api/user/upload_avatar/" + token;
        RequestParams params = new RequestParams();
        try {
            // uri is treated as a file system path, not a content address.
            File photo = new File(uri);
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist; the catch below then prints it, no request is sent and the handler is never
            // called.
            params.put("file", new File(photo.toString()));
            // Adding a file switches the request to a multipart body; the file part is named file.
            client.post(getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {

                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 selects success.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // data or null reaches the caller.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString("message");
                                    // Other codes report meta.message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // Parse failures print a stack trace only.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] response, Throwable throwable) {
                            // Any transport failure or non-2xx status is reported as noInet.
                            handler.onError("noInet");
                        }
                    });
        } catch (FileNotFoundException e) {
            // Reached when the file is missing; only a stack trace results.
            e.printStackTrace();
        }
    }

    /**
     * Update background picture.
     *
     * @param token   the token
     * @param uri     the file path
     * @param handler the handler
     * @return void
     */
    public static void updateBackground(String token, String uri,
            final SelnoroResponseHandler handler) {
        // Token in the path names whose background is replaced.
        String url = "api/user/upload_background/" + token;
        RequestParams params = new RequestParams();
        try {
            // uri is read as a file system path.
            File photo = new File(uri);
            // A missing file throws FileNotFoundException, so no upload happens and no callback
            // follows.
            params.put("file", new File(photo.toString()));
            // The file goes as a multipart part named file.
            client.post(getAbsoluteUrl(url), params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {

                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 selects success.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // The caller gets data or null.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString("message");
                                    // Other codes report meta.message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // Parse failures print a stack trace only.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] response, Throwable throwable) {
                            // Any transport or non-2xx failure is reported as noInet.
                            handler.onError("noInet");
                        }
                    });
        } catch (FileNotFoundException e) {
            // Reached only for a missing file; the handler is not told.
            e.printStackTrace();
        }
    }

    /**
     ** Report A video
     *
     * @param token       the user token
     * @param videoId        the id of reported video.
     * @param report       the message to report.
     * @param handler      the response handler
     * @return void
     */
    public static void sendReport (final String token, String videoId, String report, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // Only the reason text goes in the body, under report.
            requestObject.put("report", report);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // Sent as the single param field.
        params.add("param", requestObject.toString());
        // The video id and token are in the path, video first.
        String url = "api/report/index/"+videoId+"/"+token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The full reply reaches the caller.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures reach onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     ** Loads the country list.
     *
     * @param handler      the response handler
     * @return void
     */
    public static void getCountry(final SelnoroResponseHandler handler) {
        // Fixed path with no token.
        String url = "api/country";
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The caller reads the list out of the full reply.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures print a stack trace without a callback.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     ** Cancel all requests.
     *
     * @return void
     */
    public static void cancelRequest() {
        // true lets running requests be interrupted as well as queued ones dropped; requests sent
        // through syncClient or asyncClient are separate client instances and are not touched.
        client.cancelAllRequests(true);
    }

    /**
     * Check if the device have an internet connection.
     *
     * @param context Application context
     * @return true if whether have access to internet, false otherwise
     */
    public static boolean hasInternetAccess(Context context) {
        boolean output = false;
        try {

            // Success of the lookup is what drives the result: when name resolution succeeds the
            // method returns true.
            if (!InetAddress.getByName("google.com").equals("")) {
                output = true;
            } else {
                output = false;
            }
        } catch (IOException e) {
            // Resolution failure throws UnknownHostException, a subclass of IOException, which
            // lands here and yields false.
            Log.e("Network Status", "Error checking internet connection",
                    e);
            output = false;
        }
        return output;
    }

    /**
     * Return if the device has network access.
     *
     * @param context Application context
     * @return true if network available, false otherwise.
     */
    private static boolean isNetworkAvailable(Context context) {

        // getSystemService returns the platform connectivity service, cast to its known type.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // A non-null entry means a network is active, whether or not it is connected yet.
        return activeNetworkInfo != null;
    }

    /**
     * Method getXMPPHost.
     *
     * @param iToken  the i token
     * @param handler the handler receiving the xmpp host
     */
    public static void getXMPPHost(String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // The token is the only path parameter.
            String url = "api/user/xmpp/" + iToken;
            // Goes through getClient, so on a thread without a Looper the request runs
            // synchronously with the 20-second timeout and the handler runs before this call
            // returns.
            getClient().get(getAbsoluteUrl(url),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] response) {
                            try {
                                JSONObject objectResponse = new JSONObject(
                                        new String(response));
                                // meta.code 200 selects success.
                                if (objectResponse.optJSONObject("meta")
                                        .optInt("code") == 200) {
                                    // data or null reaches the caller.
                                    handler.onSuccess(objectResponse
                                            .optJSONObject("data"));
                                } else {
                                    String message = objectResponse
                                            .optJSONObject("meta").optString(
                                                    "message");
                                    // Other codes report meta.message.
                                    handler.onError(message);
                                }
                            } catch (Exception ex) {
                                // Parse failures print a stack trace without a callback.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] error, Throwable throwable) {
                            try {
                                // Transport or non-2xx failures reach onError.
                                handler.onError(throwable.getMessage());
                            } catch (Exception ex) {
                                handler.onError(ex.getMessage());
                            }
                        }
                    });

        } catch (Exception ex) {
            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Register device.
     *
     * @param token       the user token
     * @param deviceId    the device id
     * @param gcmId       the google cloud identifier
     * @param locale      the locale
     * @param versionCode the package version code
     * @param versionName the package version release
     * @param handler     the handler
     * @return void
     */
    public static void registerDevice(Context iContext, String token, String deviceId,
                                      String gcmId, String locale, int versionCode,
                                      String versionName, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("device_id", deviceId);
            // device_name is fixed to android for every call.
            requestObject.put("device_name", "android");
            // The push registration id goes under gcm_id.
            requestObject.put("gcm_id", gcmId);
            requestObject.put("locale", locale);
            // version_code is stored as a JSON number, version_release as text.
            requestObject.put("version_code", versionCode);
            requestObject.put("version_release", versionName);
        } catch (JSONException e) {
            // A failing put is printed and the request is still sent.
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // All six keys go in the single param field.
        params.add("param", requestObject.toString());
        // Token in the path names the user the device belongs to.
        String url = "api/device/index/" + token;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {

                    // The raw reply is logged at info level before parsing.
                    Log.i("API_Register_response",new String(response));
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The full reply reaches the caller.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures reach onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Log user into a previously registered device.
     *
     * @param userToken       the user token
     * @param deviceId    the device id
     * @param handler     the handler
     * @return void
     */
    public static void logUserDevice (Context iContext, String userToken, String deviceId, final SelnoroResponseHandler handler) {
        JSONObject requestObject = new JSONObject();
        try {
            // device_id is the only body key.
            requestObject.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        // Sent as the single param field.
        params.add("param", requestObject.toString());
        // Token in the path names the user.
        String url = "api/user/device/" + userToken;
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The full reply reaches the caller.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta").optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures reach onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Mark a notification as read.
     *
     * @param token       the user token
     * @param id    the notification identifier
     * @param handler     the handler
     * @return void
     */
    public static void readNotification(String token, String id, final SelnoroResponseHandler handler) {
        // Segment order is notification id then token.
        String url = "api/notification/read/"+id+"/"+token;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(bytes));
                    // meta.code is not checked here: any body that parses as JSON goes to
                    // onSuccess, so callers must read meta themselves.
                    handler.onSuccess(objectResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only a body that is not JSON reaches onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Load list of notifications arrive to device.
     *
     * @param token       the user token
     * @param time    the pagination timestamp
     * @param paging the paging flag
     * @param handler     the handler
     * @return void
     */
    public static void loadNotification(String token, int time, PostTime paging,
                                        final SelnoroResponseHandler handler) {
        // Segment order is time, paging value, token; a null paging flag throws here before any
        // request is made.
        String url = "api/notification/index/"+time+"/"+paging.value()+"/"+token;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(
                            new String(response));
                    // The parsed reply is logged in full at error level.
                    Log.e("NOTIFIKASI",objectResponse.toString());
                    // meta.code 200 selects success.
                    if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                        // The full reply reaches the caller.
                        handler.onSuccess(objectResponse);
                    } else {
                        String message = objectResponse.optJSONObject("meta")
                                .optString("message");
                        // Other codes report meta.message.
                        handler.onError(message);
                    }
                } catch (Exception ex) {
                    // Parse failures reach onError.
                    handler.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Delete a video authenticated user.
     *
     * @param idVideo  the id video
     * @param iToken	the user token
     * @param handler the handler
     * @return void
     */
    public static void deleteVideo(String idVideo, String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is video id then token.
            String url = "api/video/delete/" + idVideo + "/" + iToken;
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // data or null reaches the caller.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse.optJSONObject(
                                    "meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures print a stack trace without a callback.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {

            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Repost a video.
     *
     * @param idVideo  the id video
     * @param iToken	the user token
     * @param handler the handler
     * @return void
     */
    public static void reSelnoro(String idVideo, String iToken,
            final SelnoroResponseHandler handler) {
        try {
            // Segment order is video id then token.
            String url = "api/video/relomob/" + idVideo + "/" + iToken;
            // The relative address is logged at error level.
            Log.e("Relomob",url);
            client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        byte[] response) {
                    try {
                        JSONObject objectResponse = new JSONObject(new String(
                                response));
                        // meta.code 200 selects success.
                        if (objectResponse.optJSONObject("meta").optInt("code") == 200) {
                            // The caller gets data or null.
                            handler.onSuccess(objectResponse
                                    .optJSONObject("data"));
                        } else {
                            String message = objectResponse.optJSONObject(
                                    "meta").optString("message");
                            // Other codes report meta.message.
                            handler.onError(message);
                        }

                    } catch (Exception ex) {
                        // Parse failures print a stack trace without a callback.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] error, Throwable throwable) {
                    try {
                        // Transport or non-2xx failures reach onError.
                        handler.onError(throwable.getMessage());
                    } catch (Exception ex) {
                        handler.onError(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {

            // Construction errors are reported synchronously.
            ex.printStackTrace();
            handler.onError(ex.getMessage());
        }
    }

    /**
     * Get location for the given coordinates.
     *
     * @param iToken		the user token
     * @param latitude      the latitude
     * @param longitude     the longitude
     * @param handler       the handler
     * @return void
     */
    public static void getLocation(final String iToken, final double latitude,final double longitude, final SelnoroResponseHandler handler) {
        // Doubles are joined with a comma by Java's default formatting, e.g. 1.5 and -2.25 give
        // 1.5,-2.25; magnitudes below 0.001 print in scientific form, so 0.0001 becomes 1.0E-4 in
        // the path.
        final String url = "api/geolocation/index/"+latitude+","+longitude+"/"+iToken;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // No meta.code check: any parseable reply calls onSuccess, with null when data
                    // is missing or not an object.
                    handler.onSuccess(objectResponse.optJSONObject("data"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only a body that is not JSON reaches onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {
                    // Transport or non-2xx failures reach onError.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });

    }

    /**
     * Browse location .
     *
     * @param iToken		the user token
     * @param query         the query filter
     * @param latitude      the latitude
     * @param longitude     the longitude
     * @param handler       the handler
     * @return void
     */
    public static void browseLocation(String iToken, final String query, final double latitude,
                               final double longitude, final SelnoroResponseHandler handler) {
        // Segment order is coordinates, token, then the query as the last segment; the query is
        // placed in the path as given, so a slash inside it adds a path segment.
        final String url = "api/geolocation/search/"+latitude+","+longitude+"/"+iToken+"/"+query;
        client.get(getAbsoluteUrl(url), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject objectResponse = new JSONObject(new String(response));
                    // Any body that parses as JSON reaches onSuccess, whatever its meta.code.
                    handler.onSuccess(objectResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only unparseable bodies are reported through onError.
                    handler.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable throwable) {
                try {

                    // Transport failures and non-2xx statuses reach onError with the throwable's
                    // message.
                    handler.onError(throwable.getMessage());
                } catch (Exception ex) {
                    handler.onError(ex.getMessage());
                }
            }
        });
    }

}
