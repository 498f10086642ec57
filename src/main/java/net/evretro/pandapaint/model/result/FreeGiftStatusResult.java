/*
 * Reports a count of free gifts left and a Wallet on top of the ResultBase fields.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of api/gift/getFreeGiftStatus: free gifts left today and the wallet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeGiftStatusResult extends ResultBase {
    /**
     * Stays 0 when the key is missing, which reads the same as having no free gifts left.
     */
    private int todayLastCount;
    /**
     * Null when the reply omits the wallet.
     */
    private Wallet wallet;

    public int getTodayLastCount() {
        return todayLastCount;
    }

    public void setTodayLastCount(int todayLastCount) {
        this.todayLastCount = todayLastCount;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }
}
