/*
 * Binds chat room messages into two row layouts through BaseMultiItemQuickAdapter's convert
 * callback: view type 1 is plain text and type 2 is emoji text. In both types a user ID of 0 marks
 * a system message, which is shown centered with no name. For other messages the sender's name is
 * shown, and the message is split into two text views; the first holds whatever fits in the width
 * left on the name's line. keepDefaultStyle runs before each bind so that the centering and zero
 * padding set for system rows do not carry over into a recycled row.
 */
package com.talmero.booktime.chatroom_v3.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.chatroom_v3.emoji.EmojiManager;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.entity.vo.chatroom.ChatItemVo;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 聊天室页面adapter
 * 区分普通消息与表情消息
 */

public class ChatRoomAdapter extends BaseMultiItemQuickAdapter<ChatItemVo, BaseViewHolder> {

    /**
     * Used only to read the screen width and to convert dp to pixels when splitting message text.
     */
    private Context context;

    public ChatRoomAdapter(Context context, ArrayList<ChatItemVo> items) {
        super(items);
        // The item type of each ChatItemVo picks the layout: 1 maps to the normal layout and 2 to
        // the emoji layout. Both layouts must hold every view ID that convert looks up.
        addItemType(1, R.layout.item_chatroom_normal_v3);
        addItemType(2, R.layout.item_chartroom_emoji_v3);
        this.context = context;
    }

    /**
     * Keeps the gravity and padding the text view was inflated with, and puts them back on each
     * bind so a recycled row starts from its layout style.
     */
    private static void keepDefaultStyle(TextView view) {
        // The view ID is reused as the tag key. The saved array holds the gravity, then the left,
        // top, right and bottom padding, captured the first time this view instance is bound.
        int[] style = (int[]) view.getTag(R.id.item_chatroom_chattext1);
        if (style == null) {
            style = new int[]{view.getGravity(), view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom()};
            view.setTag(R.id.item_chatroom_chattext1, style);
        }
        view.setGravity(style[0]);
        view.setPadding(style[1], style[2], style[3], style[4]);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChatItemVo item) {

        switch (baseViewHolder.getItemViewType()) {
            case 1:
                // Registers a child click on the name view; the adapter's item child click handler
                // receives it.
                baseViewHolder.addOnClickListener(R.id.item_chatroom_chatname);

                ImageView itemChatroomIdentity1 = baseViewHolder.getView(R.id.item_chatroom_identity1);
                ImageView itemChatroomIdentity2 = baseViewHolder.getView(R.id.item_chatroom_identity2);
                ImageView itemChatroomIdentity3 = baseViewHolder.getView(R.id.item_chatroom_identity3);
                TextView itemChatroomIdentity1Text = baseViewHolder.getView(R.id.item_chatroom_identity1_text);
                TextView chatName = baseViewHolder.getView(R.id.item_chatroom_chatname);
                TextView chatText1 = baseViewHolder.getView(R.id.item_chatroom_chattext1);
                TextView chatText2 = baseViewHolder.getView(R.id.item_chatroom_chattext2);
                keepDefaultStyle(chatText1);

                // A user ID of 0 means a system message. Only the first text view is shown,
                // centered with no padding, and the break skips all the width measuring below.
                if (item.getUserId() == 0) {
                    itemChatroomIdentity1.setVisibility(View.GONE);
                    itemChatroomIdentity1Text.setVisibility(View.GONE);
                    chatName.setVisibility(View.GONE);
                    chatText1.setText(item.getText());
                    chatText1.setGravity(Gravity.CENTER);
                    chatText1.setPadding(0, 0, 0, 0);
                    chatText2.setVisibility(View.GONE);
                    //系统类别信息
                    break;
                } else {
                    // Levels below 1, including 0 or negative values, are shown as Lv1.
                    int lv = item.getLevel();
                    if(lv < 1){
                        lv = 1;     //底限是1级
                    }

                    itemChatroomIdentity1.setVisibility(View.VISIBLE);
                    itemChatroomIdentity1Text.setVisibility(View.VISIBLE);
                    itemChatroomIdentity1Text.setText("Lv" + lv);
                    chatName.setVisibility(View.VISIBLE);
                    chatName.setText(String.format("%s：", item.getName()));
                    chatName.setGravity(Gravity.LEFT);
                }

                TextPaint textPaint = chatName.getPaint();
                StringBuilder stringBuilder1 = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                // The name is measured with the name view's own paint and with the same full-width
                // colon that is displayed, so the width matches what is drawn.
                float nameWidth = textPaint.measureText(item.getName()+"：");

                // UNSPECIFIED specs let the identity icon report its natural size even before it
                // has been laid out.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                itemChatroomIdentity1.measure(w, h);

                float img1Width = itemChatroomIdentity1.getMeasuredWidth();


                int screenWidth = HardwareUtil.getScreenWidth(context);
                // Width left for the first line is the screen width minus the name and icon
                // widths, minus 40dp. Example: a 1080px screen, a 200px name, a 60px icon and 40dp
                // converting to 120px give 700px.
                int leftWidth = (int) (screenWidth - nameWidth - img1Width);
                leftWidth -= HardwareUtil.dip2px(context, 40);

                // 文字超出一行可用宽度时，按字符拆分到第二行
                if(textPaint.measureText(item.getText()) <= leftWidth){
                    stringBuilder1.append(item.getText());
                    chatText2.setVisibility(View.GONE);
                }else{
                    // Example with 700px left and 50px per character: the first 14 characters sum
                    // to 700 and stay on line one. The 15th reaches 750, so it and every later
                    // character go to the second view.
                    float lineWidth = 0;
                    // Widths are summed one code point at a time. Because the sum only grows, once
                    // one overflows, it and every later one go to the second line, which has no
                    // width limit.
                    for (int cnt = 0; cnt != item.getText().length(); )
                    {
                        // Stepping by code point keeps surrogate pairs such as emoji whole, so a
                        // pair is never split between the two lines.
                        int cp = item.getText().codePointAt(cnt);
                        String ch = item.getText().substring(cnt, cnt + Character.charCount(cp));
                        cnt += ch.length();
                        lineWidth += textPaint.measureText(ch);
                        if (lineWidth <= leftWidth)
                        {
                            stringBuilder1.append(ch);
                        }
                        else
                        {
                            stringBuilder2.append(ch);
                        }
                    }
                }

                    //普通聊天类型消息
                    chatText1.setVisibility(View.VISIBLE);
                    chatText1.setText(stringBuilder1.toString());
                    // The second view is made visible only when some text spilled over; the
                    // one-line path hides it above.
                    if(stringBuilder2.length() > 0){
                        chatText2.setVisibility(View.VISIBLE);
                        chatText2.setText(stringBuilder2.toString());
                    }
                    break;
            case 2:

                TextView emoChatName = baseViewHolder.getView(R.id.item_chatroom_chatname);
                TextView emoChatText1 = baseViewHolder.getView(R.id.item_chatroom_chattext1);
                TextView emoChatText2 = baseViewHolder.getView(R.id.item_chatroom_chattext2);
                keepDefaultStyle(emoChatText1);

                // Asks EmojiManager for replacement text, given the message text and the sender
                // name. A non-null result overwrites the item's text, so the item keeps it after
                // this bind and later binds pass the replaced text in.
                String str = EmojiManager.INSTANCE.getEmojiString(item.getText(), item.getName());
                if(str != null){
                    item.setText(str);
                }

                // System emoji messages are shown like system text messages: centered, unpadded
                // and with no name.
                if (item.getUserId() == 0) {
                    emoChatName.setVisibility(View.GONE);
                    emoChatText1.setText(item.getText());

                    //设置emoji为居中，并去掉padding
                    emoChatText1.setGravity(Gravity.CENTER);
                    emoChatText1.setPadding(0, 0, 0, 0);
                    emoChatText2.setVisibility(View.GONE);

                    //系统类别信息
                    break;
                }

                int lvEmo = item.getLevel();


                emoChatName.setVisibility(View.VISIBLE);
                emoChatName.setText(String.format("%s：", item.getName()));
                emoChatName.setGravity(Gravity.LEFT);

                TextPaint textPaintEmo = emoChatName.getPaint();
                StringBuilder stringBuilder1Emo = new StringBuilder();
                StringBuilder stringBuilder2Emo = new StringBuilder();

                float nameWidth_emo = textPaintEmo.measureText(item.getName()+"：");

                int w_emo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h_emo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // Emoji rows have no identity icon to reserve, so only the name width and the 40dp
                // margin reduce the available width.
                float img1Width_emo = 0;

                int screenWidth_emo = HardwareUtil.getScreenWidth(context);
                int leftWidth_emo = (int) (screenWidth_emo - nameWidth_emo - img1Width_emo);
                leftWidth_emo -= HardwareUtil.dip2px(context, 40);

                // Same one-line test as the normal row, measured with the name view's paint.
                if(textPaintEmo.measureText(item.getText()) <= leftWidth_emo){
                    stringBuilder1Emo.append(item.getText());
                    emoChatText2.setVisibility(View.GONE);
                }else{
                    float lineWidth = 0;
                    // Same per-code-point split as the normal row. Characters go to the first view
                    // until the running width passes the limit, then every remaining character
                    // goes to the second view.
                    for (int cnt = 0; cnt != item.getText().length(); )
                    {
                        int cp = item.getText().codePointAt(cnt);
                        String ch = item.getText().substring(cnt, cnt + Character.charCount(cp));
                        cnt += ch.length();
                        lineWidth += textPaintEmo.measureText(ch);
                        if (lineWidth <= leftWidth_emo)
                        {
                            stringBuilder1Emo.append(ch);
                        }
                        else
                        {
                            stringBuilder2Emo.append(ch);
                        }
                    }
                }

                    //普通聊天类型消息
                emoChatText1.setVisibility(View.VISIBLE);
                emoChatText1.setText(stringBuilder1Emo.toString());
                if(stringBuilder2Emo.length() > 0){
                    emoChatText2.setVisibility(View.VISIBLE);
                    emoChatText2.setText(stringBuilder2Emo.toString());
                }
                break;
                }
        }
    }
