/*
 * Hands the base config the JSON that fetchConfig returns for "cashier" and "main".
 */
package app.sdk.config;

import app.message.envelope.BaseConfig;

import org.json.JSONObject;

public final class CashierConfig extends BaseConfig {

    @Override
    protected final JSONObject getConfig() {
        return fetchConfig("cashier", "main");
    }
}
