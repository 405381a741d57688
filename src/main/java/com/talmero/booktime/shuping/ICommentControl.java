/*
 * Declares one callback for liking a review by its topic id.
 */
package com.talmero.booktime.shuping;

/**
 *
 *  评论操作
 *
 */

public interface ICommentControl {
    void agreeComment(int topicId); // 书评点赞
}
