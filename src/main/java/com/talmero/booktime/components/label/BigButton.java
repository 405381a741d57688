/*
 * Shows a single button, built from a fixed layout, whose tap opens the login screen through
 * LoginContext; the JSON given to initData is ignored, so the text and look come only from the
 * layout.
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.components.AppComponent;

import org.json.JSONObject;

public class BigButton extends RelativeLayout implements AppComponent {

    private TextView button;
    Context context;

    public BigButton(Context context) {
        super(context);
        // Kept for the click listener, which passes it to LoginContext.
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_big_button, this);
        button = (TextView) findViewById(R.id.label_big_button);
        // The listener goes on the inner text view only, so only that view reacts to taps in this
        // row.
        button.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginContext.INSTANCE.startLoginActivity(context,true);
        }
    };
    @Override
    public void initData(JSONObject data) throws Exception {

    }

    @Override
    public String getStyleId() {
        return "BigButton";
    }
}
