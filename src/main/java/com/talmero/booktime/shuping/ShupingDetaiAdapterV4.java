/*
 * Adapts a mixed list for the review detail screen to five row types: the review itself at
 * position 0, comments, reply rows, separator lines and "more replies" rows. The row type is
 * chosen from the item's exact class and, for FloorVo, from its position. getView inflates a row
 * and stores its holder only when no recycled view is passed in, then binds data on every call.
 * Clicks are sent to the hosting Context, cast to ICommentControl, IGuanzhuControl or
 * IReplyControl, so the host must implement the ones its rows use.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.HolderUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.LineVo;
import com.talmero.booktime.entity.vo.MoreVo;
import com.talmero.booktime.entity.vo.Reply;

import java.util.List;

public class ShupingDetaiAdapterV4 extends ArrayAdapter<Object> {
    /**
     * The codes must stay within 0..getViewTypeCount()-1, as the list view requires for view
     * recycling.
     */
    public static final int TYPE_SHUPING = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_MORE = 4;

    public ShupingDetaiAdapterV4(@NonNull Context context, List<Object> data) {
        super(context, 0, data);
    }

    @Override
    public int getItemViewType(int position) {
        // The bounds check lets a reply row ask about position + 1. Past the end, or for an
        // unmatched class, IGNORE_ITEM_VIEW_TYPE is returned.
        if (position < getCount()) {
            Object o = getItem(position);
            // The match is on the exact class, so a subclass instance is not recognised and falls
            // through to IGNORE_ITEM_VIEW_TYPE.
            Class aClass = o.getClass();
            if (aClass == FloorVo.class) {
                // The FloorVo at position 0 is shown as the review itself; every later FloorVo is
                // shown as a comment.
                return position == 0 ? TYPE_SHUPING : TYPE_COMMENT;
            } else if (aClass == LineVo.class) {
                return TYPE_LINE;
            } else if (aClass == Reply.class) {
                return TYPE_REPLY;
            } else if (aClass == MoreVo.class) {
                return TYPE_MORE;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants, five, so that each type gets its own recycling
        // pool.
        return 5;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View contentView, @NonNull ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Recycled views come from the pool of the same view type, so a non-null contentView
        // already has the matching layout and tag.
        if (contentView == null) {
            switch (viewType) {
                case TYPE_SHUPING:
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_shuping_user, null);
                    // The bind step later reads a UserSpHolder from this view's R.id.view_holder
                    // tag.
                    UserSpHolder holder = new UserSpHolder();
                    HolderUtil.createHolder(contentView, holder);
                    break;
                case TYPE_LINE:
                    // A bare TextView serves as the separator; its colour and height are set
                    // during binding.
                    contentView = new TextView(getContext());
                    break;
                case TYPE_COMMENT:
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_shuping_comment, null);
                    ShupingCommentHolder commentHolder = new ShupingCommentHolder();
                    commentHolder.icon = (ImageView) contentView.findViewById(R.id.icon);
                    commentHolder.name = (TextView) contentView.findViewById(R.id.name);
                    commentHolder.content = (TextView) contentView.findViewById(R.id.content);
                    commentHolder.time = (TextView) contentView.findViewById(R.id.time);
                    commentHolder.reply = (TextView) contentView.findViewById(R.id.reply);
                    commentHolder.line = (TextView) contentView.findViewById(R.id.split_line);
                    // The holder is stored under R.id.view_holder and read back with the same key
                    // in the bind switch below.
                    contentView.setTag(R.id.view_holder, commentHolder);
                    break;
                case TYPE_REPLY:
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_shu_ping_reply, null);
                    ShupingReplyHolder replyHolder = new ShupingReplyHolder();
                    replyHolder.fromName = (TextView) contentView.findViewById(R.id.from_name);
                    replyHolder.time = (TextView) contentView.findViewById(R.id.time);
                    replyHolder.content = (TextView) contentView.findViewById(R.id.content);
                    replyHolder.line = (TextView) contentView.findViewById(R.id.split_line);
                    contentView.setTag(R.id.view_holder, replyHolder);
                    break;
                case TYPE_MORE:
                    // The "more" row has no holder; only its click listener is set during binding.
                    contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_shu_ping_more_comment, null);
                    break;
            }
        }
        switch (viewType) {
            case TYPE_SHUPING:
                UserSpHolder shupingHolder = (UserSpHolder) contentView.getTag(R.id.view_holder);
                final FloorVo spFloorVoShuping = (FloorVo) getItem(position);
                HolderUtil.bindHolder(getContext(), position, shupingHolder, spFloorVoShuping);

                // The agree handler is attached only while the item reports that the user has not
                // agreed yet.
                final int commentId = spFloorVoShuping.getId();
                if (!spFloorVoShuping.getHasAgree()) {
                    shupingHolder.praiseNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host Context must implement ICommentControl, or the cast fails
                            // when the row is clicked.
                            ICommentControl commentControl = (ICommentControl) getContext();
                            commentControl.agreeComment(commentId);
                        }
                    });
                }
                // The follow state is captured at bind time and sent inverted together with the
                // row position. For example, if the user already follows, the click passes false.
                final boolean hasGuanzhu = spFloorVoShuping.getHasGhuanzhuCZ();
                final int uid = spFloorVoShuping.getCzUid();
                shupingHolder.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IGuanzhuControl guanzhuControl = (IGuanzhuControl) getContext();
                        guanzhuControl.guanzhu(position, uid, !hasGuanzhu);
                    }
                });
                break;
            case TYPE_LINE:
                TextView textView = (TextView) contentView;
                LineVo lineVo = (LineVo) getItem(position);
                // getColor resolves lineVo's colour resource id, and setHeight takes the height in
                // pixels.
                textView.setBackgroundColor(getContext().getResources().getColor(lineVo.getColor()));
                textView.setHeight(lineVo.getHeight());
                break;
            case TYPE_COMMENT:
                ShupingCommentHolder commentHolder = (ShupingCommentHolder) contentView.getTag(R.id.view_holder);
                final FloorVo spFloorVoComment = (FloorVo) getItem(position);

                ImgUtil.fill(commentHolder.icon, spFloorVoComment.getCzIcon());
                commentHolder.name.setText(spFloorVoComment.getCzName());
                commentHolder.time.setText(TimeUtil.getTime(spFloorVoComment.getTimestamp()));
                commentHolder.content.setText(spFloorVoComment.getContent());

                commentHolder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IReplyControl replyControl = (IReplyControl) getContext();
                        // The item is read again at click time, so the reply targets whatever now
                        // sits at this position.
                        FloorVo vo = (FloorVo) getItem(position);
                        replyControl.replyTo(vo.getId(), vo.getCzUid(), vo.getCzName());
                    }
                });

                final int czuid = spFloorVoComment.getCzUid();
                commentHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtil.goUserInfoActivity(v.getContext(), czuid, 0);
                    }
                });
                break;
            case TYPE_REPLY:
                ShupingReplyHolder replyHolder = (ShupingReplyHolder) contentView.getTag(R.id.view_holder);
                final Reply replyVo = (Reply) getItem(position);

                replyHolder.fromName.setText(replyVo.getReplyName());
                replyHolder.time.setText(TimeUtil.getTime(replyVo.getTime()));
                // The divider shows only when the next row is also a reply. The last row of the
                // list gets IGNORE_ITEM_VIEW_TYPE, so its divider is hidden.
                if (getItemViewType(position + 1) == TYPE_REPLY) {
                    replyHolder.line.setVisibility(View.VISIBLE);
                } else {
                    replyHolder.line.setVisibility(View.GONE);
                }

                // The boxed ids are compared with intValue(), because == on Integer objects
                // compares identity. Both ids must be non-null for the unboxing. When the target
                // is the comment author, only the content is shown; otherwise a target named A
                // with content "hi" shows "回复【A】：hi".
                if (replyVo.getTargetUid().intValue() == replyVo.getCzUid().intValue()) {
                    replyHolder.content.setText(replyVo.getContent());
                } else {
                    replyHolder.content.setText("回复【" + replyVo.getTargetName() + "】：" + replyVo.getContent());
                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IReplyControl replyControl = (IReplyControl) getContext();
                        Reply vo = (Reply) getItem(position);
                        // Replying to a reply posts under the parent comment (getCommentId) and
                        // addresses the replier.
                        replyControl.replyTo(vo.getCommentId(), vo.getReplyUid(), vo.getReplyName());
                    }
                });
                break;
            case TYPE_MORE:
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreVo moreVo = (MoreVo) getItem(position);
                        IReplyControl replyControl = (IReplyControl) getContext();
                        // The host gets this row's position and the target id, so it can put the
                        // loaded replies in place of the "more" row.
                        replyControl.loadMoreReply(position, moreVo.getTargetId());
                    }
                });
                break;
        }

        return contentView;
    }
}
