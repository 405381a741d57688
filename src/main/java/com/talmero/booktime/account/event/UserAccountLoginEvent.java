package com.talmero.booktime.account.event;

/**
 * 用户帐号登录事件
 */

public class UserAccountLoginEvent {
}
