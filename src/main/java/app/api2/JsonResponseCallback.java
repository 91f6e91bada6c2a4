package app.api2;

import org.json.JSONObject;

/**
 * Callback of a single ZenvaLioApi request: onSuccess gets the whole response of a request whose
 * status is OK, onError the text to show. After a forced logout the text is null.
 */
public interface JsonResponseCallback {

    void onSuccess(JSONObject response);

    void onError(String message);
}
