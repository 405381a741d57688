/*
 * Connects RegisterProtocolActivity's contentProtocol text view and activityRegisterProtocol
 * scroll view to views in its layout, and clears both fields again in unbind. Bindings must be
 * created before the fields are read.
 */
package com.talmero.booktime.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmero.booktime.R;

public class RegisterProtocolActivity_ViewBinding implements Unbinder {
    private RegisterProtocolActivity target;

    @UiThread
    public RegisterProtocolActivity_ViewBinding(RegisterProtocolActivity target) {
        // With no root view given, the window's decor view is searched, which holds the activity's
        // whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterProtocolActivity_ViewBinding(RegisterProtocolActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view has another type, so a
        // layout change fails here at bind time.
        target.contentProtocol = Utils.findRequiredViewAsType(source, R.id.content_protocol, "field 'contentProtocol'", TextView.class);
        target.activityRegisterProtocol = Utils.findRequiredViewAsType(source, R.id.activity_register_protocol, "field 'activityRegisterProtocol'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterProtocolActivity target = this.target;
        // A second unbind throws instead of silently passing, because target is nulled on the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentProtocol = null;
        target.activityRegisterProtocol = null;
    }
}
