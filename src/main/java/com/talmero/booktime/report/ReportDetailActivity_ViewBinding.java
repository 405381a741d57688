/*
 * Looks up the six report radio buttons in a view tree, assigns them to the activity's fields, and
 * nulls those fields again on unbind.
 */
package com.talmero.booktime.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // The one-argument form searches the window's decor view, so it only finds the buttons after
    // setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if a view with that id is missing or is not a
    // RadioButton. The quoted field name appears in that error message.
    target.reportRadioBtn1 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_1, "field 'reportRadioBtn1'", RadioButton.class);
    target.reportRadioBtn2 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_2, "field 'reportRadioBtn2'", RadioButton.class);
    target.reportRadioBtn3 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_3, "field 'reportRadioBtn3'", RadioButton.class);
    target.reportRadioBtn4 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_4, "field 'reportRadioBtn4'", RadioButton.class);
    target.reportRadioBtn5 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_5, "field 'reportRadioBtn5'", RadioButton.class);
    target.reportRadioBtn6 = Utils.findRequiredViewAsType(source, R.id.report_radio_btn_6, "field 'reportRadioBtn6'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    // unbind may be called only once. After the target is cleared, a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reportRadioBtn1 = null;
    target.reportRadioBtn2 = null;
    target.reportRadioBtn3 = null;
    target.reportRadioBtn4 = null;
    target.reportRadioBtn5 = null;
    target.reportRadioBtn6 = null;
  }
}
