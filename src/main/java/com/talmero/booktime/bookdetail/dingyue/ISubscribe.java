/*
 * Callbacks that report the subscribe outcome, chapter download progress and recharge outcome back
 * to the subscription page.
 */
package com.talmero.booktime.bookdetail.dingyue;

import com.talmero.booktime.bookdetail.readbook.ChapterDownLoadService;

public interface ISubscribe {
	/** 订阅结果 */
	void setSubscribeState(boolean state);

	/** 下载章节的反馈 */
	void setDownLoadInfo(ChapterDownLoadService.Cache cache);

	/** 充值结果 */
	void rechargeState(boolean state, int currentCoin);
}
