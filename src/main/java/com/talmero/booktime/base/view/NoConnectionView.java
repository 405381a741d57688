/*
 * Inflates the no-connection layout into this frame and forwards clicks on its retry view to the
 * listener given at construction.
 */
package com.talmero.booktime.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

public class NoConnectionView extends FrameLayout{

    public interface RetryListener{
        void onRetry();
    }

    private RetryListener retryListener;

    TextView btRetry;

    public NoConnectionView(Context context,RetryListener retryListener) {
        super(context);
        this.retryListener = retryListener;
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_no_connection,this);

        btRetry = (TextView)findViewById(R.id.retry);

        // The click handler is attached only when both the retry view and the listener exist, so a
        // null listener leaves the retry view inert.
        if(btRetry!=null && retryListener!=null){
            btRetry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryListener.onRetry();
                }
            });
        }
    }
}
