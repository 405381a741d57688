/*
 * Callback for list items that handle their own click, given parent view, item view, position and
 * row id.
 */
package com.talmero.booktime.components;

import android.view.View;

public abstract interface ClickAppComponent
{
  public abstract void OnItemClick(View paramView1, View paramView2, int paramInt, long paramLong);
}
