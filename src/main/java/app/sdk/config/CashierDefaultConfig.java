/*
 * Returns what fetchConfig yields for "cashier" and "main", the same lookup as CashierConfig.
 */
package app.sdk.config;

import app.message.envelope.BaseConfig;

import org.json.JSONObject;

public final class CashierDefaultConfig extends BaseConfig {

    @Override
    protected final JSONObject getConfig() {
        return fetchConfig("cashier", "main");
    }
}
