/*
 * Contract for views that are filled from a JSON object and identified by a style id string.
 */
package com.talmero.booktime.components;

import org.json.JSONObject;

public abstract interface AppComponent
{
  public abstract String getStyleId();

  public abstract void initData(JSONObject paramJSONObject)
    throws Exception;
}
