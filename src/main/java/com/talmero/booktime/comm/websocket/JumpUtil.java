/*
 * Static helpers that each build an Intent and start one screen of the app. The target is fixed
 * either by an explicit class or by an action string that some intent filter must match. Arguments
 * travel as named extras, so each key here has to match what the receiving screen reads. Several
 * helpers add FLAG_ACTIVITY_NEW_TASK so they can start from a non-Activity context. gotoMyInfo and
 * gotoRename instead cast the context to Activity to get a result back under one of the FOR_RESULT
 * request codes. dynamicJump and gotoTargetActivity choose the destination at run time from a type
 * code and a name.
 */
package com.talmero.booktime.comm.websocket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talmero.booktime.account.RechargeActivity;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.bookdetail.readbook.ReadBookV2Activity;
import com.talmero.booktime.chatroom_v3.AddFriendActivity;
import com.talmero.booktime.chatroom_v3.ChatroomActivity;
import com.talmero.booktime.chatroom_v3.ChatroomManageActivity;
import com.talmero.booktime.comm.TargetActivityMapping;
import com.talmero.booktime.comm.WebActivity;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.message.TopicV3;
import com.talmero.booktime.game.H5GameActivity;
import com.talmero.booktime.huati.HuatiDatailActivity;
import com.talmero.booktime.me.CommWebActivity;
import com.talmero.booktime.me.RenameActivity;
import com.talmero.booktime.me.adapter.AboutAppActivity;
import com.talmero.booktime.message_v3.LikeMeActivity;
import com.talmero.booktime.message_v3.LinkmanActivity;
import com.talmero.booktime.message_v3.MessageDetailActivity;
import com.talmero.booktime.message_v3.NewFriendActivity;
import com.talmero.booktime.message_v3.SystemActivity;
import com.talmero.booktime.search.GlobalSearchActivity;
import com.talmero.booktime.shuping.ShuPingV4Activity;
import com.talmero.booktime.shuping.ShupingDetailActivityV4;
import com.talmero.booktime.shuping.WriteShupingActivity;
import com.talmero.booktime.topic.WebTopicActivity;
import com.talmero.booktime.userinfo.UserInfoActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class JumpUtil {

    /**
     * Sent as the "type" extra by viewShuDanDetailActivity.
     */
    public static final String TYPE_SHUDAN_VISIT_VIEW = "view";

    /**
     * On a fresh Intent, addFlags here and setFlags in the next overload give the same result.
     * NEW_TASK lets the call work from a non-Activity context such as the application.
     */
    public static void goUserInfoActivity(Context context,int targetId){
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("targetUid", targetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, plus a fromWhere int extra for the receiving screen.
     */
    public static void goUserInfoActivity(Context context,int targetId,int fromWhere){
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("targetUid", targetId);
        intent.putExtra("fromWhere", fromWhere);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The three goCommentActivity overloads start the same action and differ only in the extra
     * key: topic, floor or floorId. An implicit intent like this needs a matching intent filter,
     * or startActivity throws ActivityNotFoundException. No NEW_TASK flag is set here.
     */
    public static void goCommentActivity(Context context,TopicV3 topic){
        Intent intent = new Intent("com.talmero.booktime.shuping.CommentActivity");
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    /**楼层评论*/
    public static void goCommentActivity(Context context,FloorVo floor){
        Intent intent = new Intent("com.talmero.booktime.shuping.CommentActivity");
        intent.putExtra("floor", floor);
        context.startActivity(intent);
    }

    public static void goCommentActivity(Context context,int floorId){
        Intent intent = new Intent("com.talmero.booktime.shuping.CommentActivity");
        intent.putExtra("floorId", floorId);
        context.startActivity(intent);
    }

    public static void goShuPingV3Activity(Context context,long bookId){
        Intent intent = new Intent("com.talmero.booktime.shuping.ShuPingV3Activity");
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    /**
     * bookId is put as a long extra, so it is stored as a long, not an int.
     */
    public static void goBookDetailActivity(Context context,long bookId){
        Intent intent = new Intent("BookDetailActivity");
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    /**
     * dynamicJump reaches this with an int targetId, which is widened to long here.
     */
    public static void goDaShenTuiShuDetailActivity(Context context,long tuishuId,String url){
        Intent intent = new Intent("DaShenTuiShuDetailActivity");
        intent.putExtra("tuishuId", tuishuId);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The boxed Long arguments go through the Serializable overload of putExtra, so null ids are
     * accepted here.
     */
    public static void goReportDetailActivity(Context context,int type,Long targetUid,Long targetId){
        Intent intent = new Intent("ReportDetailActivity");
        intent.putExtra("type", type);
        intent.putExtra("targetUid", targetUid);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    /**
     * The task started with EXCLUDE_FROM_RECENTS is kept out of the recent-apps list; the other
     * chat and message helpers set the same flag.
     */
    public static void gotoAddFriendActivity(Context context,int targetId, String targetName, String targetIcon){
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetName", targetName);
        intent.putExtra("targetIcon", targetIcon);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void gotoDetailActivity(Context context,int friendId,String friendName,String friendImg) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("friendId", friendId);
        intent.putExtra("friendName", friendName);
        intent.putExtra("friendImg", friendImg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void goLinkmanActivity(Context context) {
        Intent intent = new Intent(context, LinkmanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void goNewFriendsActivity(Context context){
        Intent intent = new Intent(context, NewFriendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    public static void goSystemMessageActivity(Context context){
        Intent intent = new Intent(context, SystemActivity.class);
        context.startActivity(intent);
    }


    public static void goLikeMeActivity(Context context){
        Intent intent = new Intent(context, LikeMeActivity.class);
        context.startActivity(intent);
    }

    public static void gotoChatroomManageActivity(Context context,int roomId,String roomName) {
        Intent intent = new Intent(context, ChatroomManageActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void goWebTopicActivity(Context context, String url, int topicType,int topicId){
        Intent intent = new Intent(context, WebTopicActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("topicType", topicType);
        intent.putExtra("topicId", topicId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * If the screen on top is already a ChatroomActivity, it is finished first, so switching rooms
     * replaces it instead of stacking a second one. The current activity comes from the
     * application's activity helper and may be null.
     */
    public static void gotoChatroomActivity(Context context, int roomId,String roomName,int roomFollow) {
        Activity currentActivity = BaseApplication.getInstance().getActivityHelper().getCurrentActivity();
        if(currentActivity != null && currentActivity.getClass() == ChatroomActivity.class) {
            currentActivity.finish();
        }
        Intent intent = new Intent(context, ChatroomActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomFollow", roomFollow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
    public static void goGlobalSearchActivity(Context context){
        Intent intent = new Intent(context, GlobalSearchActivity.class);
        context.startActivity(intent);
    }



    /**
     * The values are distinct powers of two, so they can be combined as bits. gotoTargetActivity
     * compares type against 16, the value of TYPE_JUMP_REFLECT.
     */
    public static final int TYPE_JUMP_CACHE = 1;
    public static final int TYPE_JUMP_NO_CACHE = 2;
    public static final int TYPE_JUMP_PUSH = 4;
    public static final int TYPE_JUMP_REPLACE = 8;
    public static final int TYPE_JUMP_REFLECT = 16;
    public static final int TYPE_JUMP_GAME_INJECT = 32;
    public static final int TYPE_JUMP_OTHER_INJECT = 64;


    /**
     * Type 16 opens no screen. It sends targetName as a websocket request with an empty parameter
     * map and a callback that ignores both result and timeout; any exception is printed. Any other
     * type looks the name up in TargetActivityMapping and loads that class by name. An unknown
     * class name reaches the caller as ClassNotFoundException.
     */
    public static void gotoTargetActivity(Context context,int type,String targetName,JSONArray args) throws ClassNotFoundException {
        if(type == 16){
            try {
                WebSocketUtil.send(targetName, new HashMap(), new WebSocketCallBack() {
                    @Override
                    public void onSocketResult(String data) {
                    }
                    @Override
                    public void onSocketTimeOut(boolean cantLogin) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            String target = TargetActivityMapping.getTarget(targetName);
            Class cls = Class.forName(target);
            Intent intent = new Intent(context,cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * All three search helpers pass the query under the same "key" extra.
     */
    public static void goChatRoomSearchActivity(Context context,String key){
        Intent intent = new Intent("com.talmero.booktime.search.ChatRoomSearchActivity");
        intent.putExtra("key",key);
        context.startActivity(intent);
    }

    public static void goBookSearchActivity(Context context,String key){
        Intent intent = new Intent("com.talmero.booktime.search.BookSearchActivity");
        intent.putExtra("key",key);
        context.startActivity(intent);
    }

    public static void goUserSearchActivity(Context context,String key){
        Intent intent = new Intent("com.talmero.booktime.search.UserSearchActivity");
        intent.putExtra("key",key);
        context.startActivity(intent);
    }


    public static int INFO_FROM_WHERE_UNKNOWN = 0;
    public static int INFO_FROM_WHERE_MESSAGEDETAIL = 1;
    public static int INFO_FROM_WHERE_CHATSETTING = 2;
    public static int INFO_FROM_WHERE_LINKMAN = 3;

    /**
     * The context must be an Activity, since the screen is started for a result. The result
     * returns under FOR_RESULT_RELOAD_HEADBIG (103), which the caller's onActivityResult must
     * match.
     */
    public static void gotoMyInfo(Context context,int type,String targetName,JSONArray args) throws ClassNotFoundException {
        String target = TargetActivityMapping.getTarget(targetName);
        Class cls = Class.forName(target);
        Intent intent = new Intent(context,cls);
        ((Activity)context).startActivityForResult(intent, FOR_RESULT_RELOAD_HEADBIG);
    }


    /**
     * Request codes for startActivityForResult. Each must be unique among the codes one activity
     * handles, and all values here are distinct.
     */
    public static final int FOR_RESULT_LOGIN_SET = 501;
    public static final int FOR_RESULT_LOGIN_FROM_MAIN_ME = 502;
    public static final int FOR_RESULT_LOGIN_FROM_MAIN_MESSAGE = 503;
    public static final int FOR_RESULT_LOGIN_FROM_MAINACTIVITY_MESSAGE_MORE = 504;
    public static final int FOR_RESULT_LOGIN_FROM_NORMAL_TOPIC = 505;
    public static final int FOR_RESULT_LOGIN_FROM_MY_SHUDAN = 506;
    public static final int FOR_RESULT_LOGIN_FROM_CHATROOM = 507;

    public static final int FOR_RESULT_SYS_PHOTOS = 101;
    public static final int FOR_RESULT_SYS_PHOTOS_NOUGAT = 1011;

    public static final int FOR_RESULT_CORP_PHOTO = 102;
    public static final int FOR_RESULT_CORP_PHOTO_NOUGAT = 1021;

    public static final int FOR_RESULT_RELOAD_HEADBIG = 103;
    public static final int PHOTO_REQUEST_CUT = 105;
    public static final int FOR_RESULT_RENAME = 104;
    /**
     * Same Activity precondition as gotoMyInfo; the rename screen reports back under
     * FOR_RESULT_RENAME (104).
     */
    public static void gotoRename(Context context,String oldNmae){
        Intent intent = new Intent(context, RenameActivity.class);
        intent.putExtra("oldName", oldNmae);
        ((Activity)context).startActivityForResult(intent, FOR_RESULT_RENAME);
    }


    public static void goShuDanActivity(Context context){
        Intent intent = new Intent("ShuDanActivity");
        context.startActivity(intent);
    }
    /**
     * Opens book search with no key extra, unlike the overload that takes a query.
     */
    public static void goBookSearchActivity(Context context){
        Intent intent = new Intent("com.talmero.booktime.search.BookSearchActivity");
        context.startActivity(intent);
    }

    public static void gotoHuatiDetail(Context context,int huatiId){
        Intent intent = new Intent(context,HuatiDatailActivity.class);
        intent.putExtra("huatiId",huatiId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    public static void goShuDanBangActivity(Context context){
        Intent intent = new Intent("com.talmero.booktime.shudan.ShuDanBangActivity");
        context.startActivity(intent);
    }


    /**
     * The list details are nested in a Bundle stored under the "bundle" extra, while type is a
     * top-level string extra. The receiver must read them at those two levels.
     */
    public static void viewShuDanDetailActivity(Context context,int shudanId,String shudanName,String shudanDesc,String authorName){
        Intent intent = new Intent("ActivityShuDanDetails");
        intent.putExtra("type",TYPE_SHUDAN_VISIT_VIEW);
        Bundle bundle = new Bundle();
        bundle.putString("shu_dan_name",shudanName);
        bundle.putString("shu_dan_desc",shudanDesc);
        bundle.putInt("shudan_id",shudanId);
        bundle.putString("author_name",authorName);
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }

    public static void goWebActivity(Context context,String url){
        Intent intent = new Intent("com.talmero.booktime.comm.WebActivity");
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    public static void gotoAbout(Context context) {
        Intent intent = new Intent(context, AboutAppActivity.class);
        context.startActivity(intent);
    }




    /**
     * Type codes for dynamicJump; codes 3 to 6 are used there as bare numbers.
     */
    public static final int TYPE_TOPIC_NORMAL = 1;
    public static final int TYPE_TOPIC_ARTICLE = 2;

    /**
     * Types 1, 5 and 6 jump and return at once. 1 opens the tuishu detail with targetId as its id
     * and target as its url, 5 opens book detail, and 6 hands target to the system as a VIEW URI.
     * Any unlisted type does nothing. Types 2, 3 and 4 fall through to the shared intent below,
     * which carries inject, push, cache, url and targetId extras.
     */
    public static void dynamicJump(Context context,int type,int targetId,String target){
        boolean inject = true;
        boolean push = true;
        boolean cache = true;
        Class activity = null;
        switch (type){
            case TYPE_TOPIC_NORMAL:
                goDaShenTuiShuDetailActivity(context,targetId,target);
                return;
            case TYPE_TOPIC_ARTICLE:
                // inject and push already start true, so types 2 and 3 differ only in the screen
                // opened.
                inject = true;
                push = true;
                activity = WebTopicActivity.class;
                break;
            case 3:
                inject = true;
                push = true;
                activity = WebActivity.class;
                break;
            case 4:
                // Type 4 is the only one that turns cache off. For targetId 7 and target "u", the
                // game screen gets inject=true, push=true, cache=false, url "u" and targetId 7.
                cache = false;
                activity = H5GameActivity.class;
                break;
            case 5:
                goBookDetailActivity(context,targetId);
                return;
            case 6:
                try{
                    // Any failure, such as no app able to view the URI, is swallowed, and the jump
                    // does nothing.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(target);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    return;
                }catch(Exception e){
                    return;
                }
            default:
                return;
        }
        // Reached only for types 2, 3 and 4, so activity is never null here.
        Intent intent = new Intent(context,activity);
        intent.putExtra("inject",inject);
        intent.putExtra("push",push);
        intent.putExtra("cache",cache);
        intent.putExtra("url",target);
        intent.putExtra("targetId",targetId);
        context.startActivity(intent);
    }



    /**
     * goShuPingListActivity uses the same six extra keys but takes Strings instead of
     * CharSequences.
     */
    public static void goWriteShupingActivity(Context context, long bookId,int spId ,CharSequence title, CharSequence content, int score) {
        Intent intent = new Intent(context, WriteShupingActivity.class);
        intent.putExtra("bookId",bookId);
        intent.putExtra("spId",spId);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("score",score);
        context.startActivity(intent);
    }


    public static void goShuPingListActivity(Context context, long bookId, int spId, String title, String content, int score) {
        Intent intent = new Intent(context, ShuPingV4Activity.class);
        intent.putExtra("bookId",bookId);
        intent.putExtra("spId",spId);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("score",score);
        context.startActivity(intent);
    }


    public static void goShupingDetailActivity(Context context,int spId){
        Intent intent = new Intent(context, ShupingDetailActivityV4.class);
        intent.putExtra("spId", spId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Opens the shared web screen with only a fixed targetName extra and no url.
     */
    public static void goPurseActivity(Context context){
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra("targetName","openQianBao");
        context.startActivity(intent);
    }

    /**
     * Passes the book together with the room it is read in, as int and String extras.
     */
    public static void goReadbookActivity(Context context, BookV3 bookV3, int chatRoomID, String roomName) {
        Intent intent = new Intent(context, ReadBookV2Activity.class);
        intent.putExtra("bookv3",bookV3);
        intent.putExtra("chatRoomId",chatRoomID);
        intent.putExtra("roomName",roomName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Opens the book with its first room through the overload above. Nothing starts when the book
     * is null, it has no rooms, or its first room is null.
     */
    public static void goReadbookActivity(Context context, BookV3 bookV3){
        Intent intent = new Intent(context, ReadBookV2Activity.class);
        intent.putExtra("bookv3",bookV3);
        if(bookV3!=null){
            List<BookV3.RoomsBean> rooms = bookV3.getRooms();
            if(rooms!=null&&rooms.size()>0){
                BookV3.RoomsBean roomsBean = rooms.get(0);
                if(roomsBean!=null){
                    goReadbookActivity(context,bookV3,roomsBean.getId(),roomsBean.getName());
                }

            }
        }

    }

    public static void goRechargeActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }


    /**
     * Forwards every argument as an extra of the same name, with NEW_TASK so it can start from any
     * Context.
     */
    public static void goCommWebActivity(Context context,String url,String title,String data,boolean cache,boolean negative,boolean showLoading,boolean needUpdate,String updateId){
        Intent intent = new Intent(context, CommWebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("data",data);
        intent.putExtra("cache",cache);
        intent.putExtra("negative",negative);
        intent.putExtra("showLoading",showLoading);
        intent.putExtra("needUpdate",needUpdate);
        intent.putExtra("updateId",updateId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


}
