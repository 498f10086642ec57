// Stands in for TalkingData's account types (com.tendcloud.tenddata, not served): the kind of account that
// TCAgent.onLogin is told about.
package com.tendcloud.tenddata;

public class TDAccount {

    public enum AccountType {
        REGISTERED
    }
}
