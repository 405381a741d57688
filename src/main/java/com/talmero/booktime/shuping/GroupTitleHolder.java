/*
 * Caches a group-title row's icon, title and divider for rebinding.
 */
package com.talmero.booktime.shuping;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 书评列表中tag标识holder
 *
 * */

public class GroupTitleHolder {
    ImageView tag;// 前置图标
    TextView title;
    View line;// 分割线
}
