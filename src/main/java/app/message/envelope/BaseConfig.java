package app.message.envelope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config that the SDK fetches by namespace and api name, at the version the subclass gives.
 */
public abstract class BaseConfig {

    protected abstract JSONObject getConfig();

    protected String getVersion() {
        return "1.0.0";
    }

    /**
     * The request that fetches one config: its namespace, api name and version.
     */
    protected JSONObject fetchConfig(String namespace, String apiName) {
        JSONObject request = new JSONObject();
        try {
            request.put("namespace", namespace);
            request.put("api_name", apiName);
            request.put("api_version", getVersion());
        } catch (JSONException e) {
            return null;
        }
        return request;
    }
}
