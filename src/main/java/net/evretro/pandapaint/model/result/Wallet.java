/*
 * Maps a wallet object holding a balance, a string user id and two boolean flags. It is a plain
 * bean rather than a ResultBase subclass, and Jackson binds it through its accessors.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wallet {
	/**
	 *  "balance":<int> ### 世界币 ###，
		"userId":<str> ### userId ###，
		"isPayPwdSeted":<bool> ### 是否有设置交易密码 ###，
		"isPhoneSeted":<bool> ### 是否有设置手机号码 ###
	 */
	private int balance;
	/**
	 * Kept as a String, unlike the int user ids in MemberPayUserInfo and QueryRoomItem.
	 */
	private String  userId;
	/**
	 * With the getter isIsPayPwdSeted and the setter setIsPayPwdSeted, Jackson strips a single
	 * "is" or "set" prefix and derives the property name "isPayPwdSeted", which matches the key
	 * listed above. isPhoneSeted works the same way.
	 */
	private boolean isPayPwdSeted;
	private boolean isPhoneSeted;



    public int getBalance() {
        return balance;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isIsPayPwdSeted() {
        return isPayPwdSeted;
    }

    public boolean isIsPhoneSeted() {
        return isPhoneSeted;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setIsPayPwdSeted(boolean isPayPwdSeted) {
        this.isPayPwdSeted = isPayPwdSeted;
    }

    public void setIsPhoneSeted(boolean isPhoneSeted) {
        this.isPhoneSeted = isPhoneSeted;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
