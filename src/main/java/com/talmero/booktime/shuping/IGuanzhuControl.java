/*
 * Declares one callback to follow or unfollow a user at a list position.
 */
package com.talmero.booktime.shuping;

/**
 *
 * 关注功能
 *
 */

public interface IGuanzhuControl {
    void guanzhu(int position, int uid, boolean isFollow);
}
