/*
 * Points the base config at the "sdkConfig"/"obtain" entry and reports a fixed version string
 * through getVersion.
 */
package app.sdk.config;

import app.message.envelope.BaseConfig;

import org.json.JSONObject;

public final class SdkConfig extends BaseConfig {

    @Override
    protected final JSONObject getConfig() {
        return fetchConfig("sdkConfig", "obtain");
    }

    @Override
    protected final String getVersion() {
        return "5.0.0";
    }
}
