// Stand-in for TalkingData analytics (com.tendcloud.tenddata): no analytics service is present,
// so the reported sign-ups and logins go nowhere.
package com.tendcloud.tenddata;

public class TCAgent {

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
    }
}
