/*
 * Adds one Wallet to the ResultBase fields, and wallet is null when the reply omits it.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BalanceResult extends ResultBase {
    private Wallet wallet;

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }
}
