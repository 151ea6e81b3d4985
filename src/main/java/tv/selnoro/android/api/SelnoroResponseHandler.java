/*
 * Callback contract: a JSON response on success, a message on error.
 */
package tv.selnoro.android.api;

import org.json.JSONObject;

public interface SelnoroResponseHandler {
    void onSuccess(JSONObject response);
    void onError(String message);
}
