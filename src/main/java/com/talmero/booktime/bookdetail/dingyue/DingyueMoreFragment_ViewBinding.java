/*
 * Binds the fragment's ten view fields by looking up each id in the inflated root view, and clears
 * them again when the fragment unbinds.
 */
package com.talmero.booktime.bookdetail.dingyue;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;
import com.talmero.booktime.account.view.ItemSelectedView;
import com.talmero.booktime.comm.AppTitleBar;

/**
 * The fragment gets one of these from ButterKnife.bind and calls unbind on it in onDestroyView.
 */
public class DingyueMoreFragment_ViewBinding implements Unbinder {
  private DingyueMoreFragment target;

  @UiThread
  public DingyueMoreFragment_ViewBinding(DingyueMoreFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so the
    // layout must contain all ten ids.
    target.itemNotDownload = Utils.findRequiredViewAsType(source, R.id.item_not_download, "field 'itemNotDownload'", ItemSelectedView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_chapter_title, "field 'tvTitle'", TextView.class);
    target.item20 = Utils.findRequiredViewAsType(source, R.id.item_20, "field 'item20'", ItemSelectedView.class);
    target.item100 = Utils.findRequiredViewAsType(source, R.id.item_100, "field 'item100'", ItemSelectedView.class);
    target.itemAll = Utils.findRequiredViewAsType(source, R.id.item_all, "field 'itemAll'", ItemSelectedView.class);
    target.itemCustom = Utils.findRequiredViewAsType(source, R.id.item_custom, "field 'itemCustom'", ItemSelectedView.class);
    target.tvTotalZuanshi = Utils.findRequiredViewAsType(source, R.id.total_zuanshi, "field 'tvTotalZuanshi'", TextView.class);
    target.tvYuEZuanshi = Utils.findRequiredViewAsType(source, R.id.yue_zuanshi, "field 'tvYuEZuanshi'", TextView.class);
    target.btSubscribe = Utils.findRequiredViewAsType(source, R.id.subscribe, "field 'btSubscribe'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", AppTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DingyueMoreFragment target = this.target;
    // A second unbind throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared so any later unbind call sees the
    // cleared state.
    this.target = null;

    // After this the fragment's view fields are null until the next bind.
    target.itemNotDownload = null;
    target.tvTitle = null;
    target.item20 = null;
    target.item100 = null;
    target.itemAll = null;
    target.itemCustom = null;
    target.tvTotalZuanshi = null;
    target.tvYuEZuanshi = null;
    target.btSubscribe = null;
    target.titleBar = null;
  }
}
