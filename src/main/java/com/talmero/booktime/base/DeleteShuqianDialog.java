/*
 * A dialog offering two delete choices. It builds a separate inner AlertDialog around an inflated
 * layout placed in a rounded CardView. show and cancel are overridden to act on that inner dialog,
 * and the two text views report index 0 or 1 to the registered listener.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;

/*
   书签删除提示dialog
 */
public class DeleteShuqianDialog extends AlertDialog {
    /**
     * The dialog that is actually displayed, and only the public constructor creates it.
     */
    private AlertDialog alertDialog;
    private TextView tvDelete;
    private TextView tvDeleteAll;
    private OnItemClickListener onItemClickListener;
    protected DeleteShuqianDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected DeleteShuqianDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public DeleteShuqianDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_shuqian,null);
        tvDelete = view.findViewById(R.id.delete);
        tvDeleteAll = view.findViewById(R.id.delete_all);

        // A zero-elevation CardView with a 6dp radius gives the content its rounded corners.
        CardView cardView = new CardView(context);
        cardView.setCardElevation(0);
        cardView.setRadius(ScreenUtils.dpToPx(6));
        cardView.addView(view);

        alertDialog = new AlertDialog.Builder(context).setView(cardView)
                .create();
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it may be set after construction.
                // With none set, clicks do nothing.
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(0);
                }
            }
        });

        tvDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(1);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void show() {
        // The window is adjusted after show(). The transparent background lets the card's rounded
        // corners show, and the width is fixed at 300dp converted to pixels.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if(window!=null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.dpToPx(300);
            window.setAttributes(lp);
        }
    }

    @Override
    public void cancel() {
        // Cancels the inner dialog, not this outer one.
        alertDialog.cancel();
    }

    public interface OnItemClickListener{
        /**
         * Receives 0 from the delete view and 1 from the delete_all view, matching the two click
         * handlers.
         */
        void onItemClick(int index);
    }
}
