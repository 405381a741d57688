// Stand-in for TalkingData's account description (com.tendcloud.tenddata): only the account types.
package com.tendcloud.tenddata;

public class TDAccount {

    public enum AccountType {
        TYPE1
    }
}
