/*
 * A confirm dialog that builds an inner AlertDialog from an inflated layout wrapped in a rounded
 * CardView, and overrides show and cancel to act on it. Callers set the message and the OK and
 * cancel buttons before showing it, and each setter ignores empty text.
 */
package com.talmero.booktime.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;

public class MyAlertDialog extends AlertDialog {
    private TextView tvCancel;
    private TextView tvOk;
    /**
     * The inner dialog that is shown and cancelled, which only the two public constructors create.
     */
    private AlertDialog alertDialog;
    private TextView tvMessage;

    protected MyAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected MyAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public MyAlertDialog(@NonNull Context context) {
        // Defaults to the standard, non-light layout.
        this(context,false);

    }

    public MyAlertDialog(@NonNull Context context, boolean light) {
        super(context);
        int layoutId = R.layout.dialog;
        // true selects the dialog_white_button layout instead of the default one.
        if(light){
            layoutId = R.layout.dialog_white_button;
        }
        View view = LayoutInflater.from(context).inflate(layoutId,null);
        tvCancel = view.findViewById(R.id.tv_cancle);
        tvOk = view.findViewById(R.id.tv_ok);
        tvMessage = view.findViewById(R.id.tv_content);

        CardView cardView = new CardView(context);
        cardView.setCardElevation(0);
        cardView.setRadius(ScreenUtils.dpToPx(6));
        cardView.addView(view);

        alertDialog = new AlertDialog.Builder(context).setView(cardView)
                .create();
    }

    @Override
    public void setMessage(CharSequence message) {
        if(!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
    }

    /**
     * With empty text, the button is left untouched, so its text, visibility and listener stay as
     * the layout set them. Otherwise it is made visible and the listener is attached.
     */
    public void setOkButton(@NonNull String text, View.OnClickListener listener){
        if(!TextUtils.isEmpty(text)) {
            tvOk.setText(text);
            tvOk.setVisibility(View.VISIBLE);
            tvOk.setOnClickListener(listener);
        }
    }

    /**
     * Follows the same rule as setOkButton, applied to the cancel button.
     */
    public void setCancelButton(@NonNull String text, View.OnClickListener listener){
        if(!TextUtils.isEmpty(text)) {
            tvCancel.setText(text);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(listener);
        }
    }


    @Override
    public void show() {
        // Width and background are set after show(). The transparent background exposes the card's
        // rounded corners, and the width is 300dp in pixels.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if(window!=null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width =ScreenUtils.dpToPx(300);
            window.setAttributes(lp);
        }
    }

    @Override
    public void cancel() {
        alertDialog.cancel();
    }
}
