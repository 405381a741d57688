/*
 * Builds a focusable popup that closes on outside touches, uses the long-click menu layout as its
 * content and keeps its publish and edit buttons for callers to wire up. When it is dismissed, it
 * resets the host Activity window's alpha to 1, reaching the Activity through a weak reference.
 */
package com.talmero.booktime.shudan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.talmero.booktime.R;

import java.lang.ref.WeakReference;

public class LongClickPopWindow extends PopupWindow {
    /**
     * Held weakly so that the popup does not keep the Activity alive by itself.
     */
    private WeakReference<Activity> context;
    private View view;
    /**
     * Package-private, so classes in this package can attach click listeners after construction.
     */
    View btnPublish;
    View btnEdit;

    public LongClickPopWindow(Activity context, int width, int height) {
        super();
        this.context = new WeakReference<>(context);

        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the popup a background that draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        view = LayoutInflater.from(context).inflate(R.layout.pop_menu_sd_item_long_click, null);
        this.setContentView(view);

        initView(view);
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                backgroundAlpha(1f);

            }
        });

    }

    private void initView(View view) {
        btnPublish = view.findViewById(R.id.btn_publish);
        btnEdit = view.findViewById(R.id.btn_edit);
    }

    private void backgroundAlpha(float v) {
        WindowManager.LayoutParams lp = context.get().getWindow().getAttributes();
        lp.alpha = v;
        context.get().getWindow().setAttributes(lp);
    }

}
