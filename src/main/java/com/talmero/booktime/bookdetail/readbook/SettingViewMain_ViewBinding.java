/*
 * Fills SettingViewMain's @BindView fields by looking up each id in a source view and checking its
 * type, and clears them again on unbind. It follows the butterknife Unbinder contract.
 */
package com.talmero.booktime.bookdetail.readbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;

/**
 * Holds the bound target until unbind, which clears it.
 */
public class SettingViewMain_ViewBinding implements Unbinder {
  private SettingViewMain target;

  @UiThread
  public SettingViewMain_ViewBinding(SettingViewMain target) {
    // SettingViewMain is itself a View, so the single-argument form searches its own child views.
    this(target, target);
  }

  @UiThread
  public SettingViewMain_ViewBinding(SettingViewMain target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.seekbarBrightness = Utils.findRequiredViewAsType(source, R.id.seekbar_brightness, "field 'seekbarBrightness'", SeekBar.class);
    target.checkboxBrightnessSystem = Utils.findRequiredViewAsType(source, R.id.checkbox_brightness_system, "field 'checkboxBrightnessSystem'", CheckBox.class);
    target.checkboxFanti = Utils.findRequiredViewAsType(source, R.id.checkbox_fanti, "field 'checkboxFanti'", CheckBox.class);
    target.tvFont = Utils.findRequiredViewAsType(source, R.id.tv_font, "field 'tvFont'", TextView.class);
    target.radioBg1 = Utils.findRequiredViewAsType(source, R.id.radio_bg_1, "field 'radioBg1'", RadioButton.class);
    target.radioBg2 = Utils.findRequiredViewAsType(source, R.id.radio_bg_2, "field 'radioBg2'", RadioButton.class);
    target.radioBg3 = Utils.findRequiredViewAsType(source, R.id.radio_bg_3, "field 'radioBg3'", RadioButton.class);
    target.radioBg4 = Utils.findRequiredViewAsType(source, R.id.radio_bg_4, "field 'radioBg4'", RadioButton.class);
    target.radioBg5 = Utils.findRequiredViewAsType(source, R.id.radio_bg_5, "field 'radioBg5'", RadioButton.class);
    target.radiogroupReadBg = Utils.findRequiredViewAsType(source, R.id.radiogroup_read_bg, "field 'radiogroupReadBg'", RadioGroup.class);
    target.radioSimulation = Utils.findRequiredViewAsType(source, R.id.radio_simulation, "field 'radioSimulation'", RadioButton.class);
    target.radioCover = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'radioCover'", RadioButton.class);
    target.radioScroll = Utils.findRequiredViewAsType(source, R.id.radio_scroll, "field 'radioScroll'", RadioButton.class);
    target.radioNone = Utils.findRequiredViewAsType(source, R.id.radio_none, "field 'radioNone'", RadioButton.class);
    target.radiogroupPageStyle = Utils.findRequiredViewAsType(source, R.id.radiogroup_page_style, "field 'radiogroupPageStyle'", RadioGroup.class);
    target.tvHuyan = Utils.findRequiredViewAsType(source, R.id.tv_huyan, "field 'tvHuyan'", TextView.class);
    target.tvSpace = Utils.findRequiredViewAsType(source, R.id.tv_space, "field 'tvSpace'", TextView.class);
    target.settingView = Utils.findRequiredViewAsType(source, R.id.setting_view, "field 'settingView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws IllegalStateException, because the first one sets target to null.
    SettingViewMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the field references are cleared; the views stay in the layout and keep their
    // listeners.
    target.seekbarBrightness = null;
    target.checkboxBrightnessSystem = null;
    target.checkboxFanti = null;
    target.tvFont = null;
    target.radioBg1 = null;
    target.radioBg2 = null;
    target.radioBg3 = null;
    target.radioBg4 = null;
    target.radioBg5 = null;
    target.radiogroupReadBg = null;
    target.radioSimulation = null;
    target.radioCover = null;
    target.radioScroll = null;
    target.radioNone = null;
    target.radiogroupPageStyle = null;
    target.tvHuyan = null;
    target.tvSpace = null;
    target.settingView = null;
  }
}
