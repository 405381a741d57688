package com.talmero.booktime.banners;

/**
 * 上下滚动banner
 */
public class VerticalBanner {

}
