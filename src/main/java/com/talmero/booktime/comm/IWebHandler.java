/*
 * Contract for loading a url with extra data and for handling removal.
 */
package com.talmero.booktime.comm;

public interface IWebHandler {

	public void loadUrl(String url,String data);

	public void onRemove();

}
