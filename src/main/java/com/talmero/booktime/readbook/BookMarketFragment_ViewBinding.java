/*
 * Binds the fragment's three annotated view fields from the inflated layout, and sets them back to
 * null when the fragment unbinds.
 */
package com.talmero.booktime.readbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BookMarketFragment_ViewBinding implements Unbinder {
  private BookMarketFragment target;

  @UiThread
  public BookMarketFragment_ViewBinding(BookMarketFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has the wrong type; the message names the field.
    target.recyclerViewMain = Utils.findRequiredViewAsType(source, R.id.recyclerView_main, "field 'recyclerViewMain'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshView, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.floatButtonTop = Utils.findRequiredViewAsType(source, R.id.floatbutton_top, "field 'floatButtonTop'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookMarketFragment target = this.target;
    // A second unbind throws. The target reference is cleared before the fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewMain = null;
    target.refreshLayout = null;
    target.floatButtonTop = null;
  }
}
