/*
 * Provides a header for the collected-books grid, with one button for creating a book list. Only
 * the one-argument constructor inflates the layout and wires the click. When that button is
 * clicked, a user with no stored phone number is sent to login for a result. Any other user is
 * taken to the book-list screen through JumpUtil.
 */
package com.talmero.booktime.readbook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.value.GlobalValue;

public class CollectBookGridHeader extends LinearLayout implements View.OnClickListener {
    private RelativeLayout btnCreateShuDan;
    Context context;
    public CollectBookGridHeader(Context context) {
        super(context);
        this.context=context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_my_collect_header, this);
        btnCreateShuDan = (RelativeLayout) findViewById(R.id.btn_create_shu_dan);
        btnCreateShuDan.setOnClickListener(this);

    }

    /**
     * This and the next two constructors only call super. They leave `context` and
     * `btnCreateShuDan` null and inflate no layout, so no click is ever wired.
     */
    public CollectBookGridHeader(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectBookGridHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CollectBookGridHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_shu_dan:
                Object phoneValue = GlobalValue.getValue("user_phone");
                // The stored value may be absent, so its string form is taken only when it is not
                // null.
                String userPhone = phoneValue == null ? null : phoneValue.toString();

                // A missing value, an empty value or the text "未绑定" all count as having no phone,
                // and the user is sent to log in.
                if(userPhone==null || userPhone.equals("")  || userPhone.equals("未绑定")){
                    Intent intent = new Intent(context, LoginActivity.class);
                    ((Activity)context).startActivityForResult(intent,506);
                    return;
                }
                onCreateShuDan(v);
                break;

        }
    }

    //    创建书单
    private void onCreateShuDan(View view){

        // The view's own context is used here, not the stored `context` field.
        JumpUtil.goShuDanActivity(view.getContext());

    }


    }
