/*
 * Holds a fixed table from string keys to fully qualified class names, filled once in a static
 * block. getTarget returns the class name for a key, or null when the key is unknown.
 */
package com.talmero.booktime.comm;

import java.util.HashMap;
import java.util.Map;

public class TargetActivityMapping {

    /**
     * Keys are matched exactly and case-sensitively, and several keys may lead to the same class
     * name.
     */
    private static Map<String, String> targets = new HashMap<>();

    static {
        targets.put("myinfo", "com.talmero.booktime.me.MyInfoActivity");
        targets.put("FriendListViewController", "com.talmero.booktime.message_v3.LinkmanActivity");
        targets.put("LXinDePengYouTableViewController", "com.talmero.booktime.message_v3.NewFriendActivity");
        // The whole string with the comma is a single key; it is not split into two.
        targets.put("Recharge,walletVC", "com.talmero.booktime.account.WalletActivity");
        targets.put("Recharge", "com.talmero.booktime.account.WalletActivity");
        targets.put("openQianBao", "com.talmero.booktime.account.WalletActivity");
        targets.put("openCardQuan", "com.talmero.booktime.me.CommWebActivity");
        targets.put("getCardQuan", "com.talmero.booktime.me.CommWebActivity");
        targets.put("privateCtoCViewController", "com.talmero.booktime.me.MyInfoActivity");
        targets.put("LaunchViewController", "com.talmero.booktime.message_v3.MainMsgFragment");
        targets.put("LChuangJianShuDanViewController", "com.talmero.booktime.shudan.ShuDanActivity");
        targets.put("setting", "com.talmero.booktime.me.SettingActivity");
        targets.put("huatimanager", "com.talmero.booktime.huati.HuatiListActivity");
        targets.put("huatitypelist", "com.talmero.booktime.huati.HuatiTypeListActivity");
        targets.put("CreateNormalHuaTiViewController", "com.talmero.booktime.huati.HuatiCreateMsgActivity");
        // A put for an existing key replaces the earlier value, so LaunchViewController resolves
        // to the value stored on this line.
        targets.put("LaunchViewController", "com.talmero.booktime.huati.HuatiCreateMsgActivity");
        targets.put("privatechatsetting", "com.talmero.booktime.message_v3.ChatSettingActivity");
        targets.put("chatroomadminlist", "com.talmero.booktime.chatroom_v3.ChatroomAdminListActivity");
        targets.put("SystemMessageViewController", "com.talmero.booktime.message_v3.SystemActivity");

    }

    public static String getTarget(String key) {
        // Returns null for keys not in the table, so callers must handle a missing target.
        return targets.get(key);
    }
}
