/*
 * Declares actions to choose a reply target, send a reply, and load more replies.
 */
package com.talmero.booktime.shuping;

/**
 *
 * 回复功能
 *
 */

public interface IReplyControl {
    void replyTo(int topicId, int targetId, String targetName); // 回复某人
    void sendReply(); // 发送回复
    void loadMoreReply(int limit1, int limit2);
}
