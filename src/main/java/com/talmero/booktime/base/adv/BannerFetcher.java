/*
 * Callback contract reporting only whether a fetch succeeded or failed.
 */
package com.talmero.booktime.base.adv;

public interface BannerFetcher {
    void onFetchSuccess();
    void onFetchFailure();
}
