/*
 * Binds LinkmanActivity's @BindView fields. The constructor looks up each id under the given root
 * view and assigns the view to the matching field. A view that is missing or of the wrong type
 * makes the lookup throw, with the field name in the message. unbind nulls the same six fields and
 * clears the target, so a second unbind throws.
 */
package com.talmero.booktime.message_v3;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;
import com.talmero.booktime.views.ContactSlideBar;

public class LinkmanActivity_ViewBinding implements Unbinder {
  private LinkmanActivity target;

  @UiThread
  public LinkmanActivity_ViewBinding(LinkmanActivity target) {
    // Uses the window's decor view as the root, so it must run after setContentView or the lookups
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LinkmanActivity_ViewBinding(LinkmanActivity target, View source) {
    this.target = target;

    // Each lookup both finds and casts the view; the field-name string only appears in the error
    // raised when the view is absent or of another type.
    target.recyclerContact = Utils.findRequiredViewAsType(source, R.id.recycler_contact, "field 'recyclerContact'", RecyclerView.class);
    target.myCollectionEmptyText = Utils.findRequiredViewAsType(source, R.id.my_collection_empty_text, "field 'myCollectionEmptyText'", TextView.class);
    target.myCollectionEmptyImg = Utils.findRequiredViewAsType(source, R.id.my_collection_empty_img, "field 'myCollectionEmptyImg'", ImageView.class);
    target.myCollectionEmpty = Utils.findRequiredViewAsType(source, R.id.my_collection_empty, "field 'myCollectionEmpty'", RelativeLayout.class);
    target.slidebar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'slidebar'", ContactSlideBar.class);
    target.sortkeyDialog = Utils.findRequiredViewAsType(source, R.id.sortkey_dialog, "field 'sortkeyDialog'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkmanActivity target = this.target;
    // target is null only after a previous unbind, so unbinding twice is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerContact = null;
    target.myCollectionEmptyText = null;
    target.myCollectionEmptyImg = null;
    target.myCollectionEmpty = null;
    target.slidebar = null;
    target.sortkeyDialog = null;
  }
}
