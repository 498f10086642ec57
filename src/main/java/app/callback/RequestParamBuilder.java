/*
 * Turns an optional parameter map into a JSON request object and adds the caller's package name
 * under package_name.
 */
package app.callback;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Builds a request's parameters: the given ones plus the calling package.
 */
final class RequestParamBuilder {

    @SuppressWarnings("rawtypes")
    static Object buildRequest(Context context, HashMap params) {
        // A null map gives an empty object. The put below replaces any package_name already in
        // params.
        JSONObject request = params == null ? new JSONObject() : new JSONObject(params);
        try {
            request.put("package_name", context.getPackageName());
        } catch (JSONException e) {
            // A failed put returns null rather than a request without the package name.
            return null;
        }
        return request;
    }
}
