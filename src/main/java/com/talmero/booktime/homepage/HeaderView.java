/*
 * Builds the home-page header from three data feeds: a looping image banner, a row of ad tiles,
 * and a two-row text ticker that scrolls vertically. Banner and ad entries are parsed from JSON
 * into tag objects attached to their views, and clicks read those tags back to route through
 * JumpUtil. The ticker keeps two row views and a position counter. A Handler message starts each
 * scroll animation, and the animation's end listener swaps the rows, rebinds the hidden one and
 * schedules the next message. Attach and detach callbacks restart and stop that cycle.
 */
package com.talmero.booktime.homepage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.banners.BannerView;
import com.talmero.booktime.comm.DensityUtil;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderView extends LinearLayout {
    private BannerView bannerView;
    private LinearLayout verticalBanner,adContainer;
    private List<View> viewList;
    /**
     * Length of one ticker scroll animation, in milliseconds as passed to setDuration.
     */
    private int durationTime = 500;
    /**
     * Delay in milliseconds from the end of one ticker scroll to the start of the next, so with
     * the 500 ms animation one full cycle takes about 3.5 s.
     */
    private int intervalTime = 3000;
    private LinearLayout content1;
    private LinearLayout content2;
    private ImageView bannerMask;
    private List<ArticleItem> vbDataList;
    private int scrollHeight;
    public static final int MSG_ANIM_SCROLL = 1;
    /**
     * Counter that only grows; the item shown is vbPos modulo the list size, and it is not reset
     * when new ticker data arrives.
     */
    private int vbPos = 0;

    /**
     * Bound to the constructing thread's looper; each MSG_ANIM_SCROLL runs one ticker step, and
     * that step's end listener queues the next message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_ANIM_SCROLL){
                startVerticalBannerAnimation();
            }
        }
    };

    public HeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * This constructor and the two below do not call init, so the child fields stay null; the data
     * methods need the single-argument constructor.
     */
    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_find_main_header,this);
        bannerView = (BannerView) findViewById(R.id.banner_view);
        verticalBanner = (LinearLayout) findViewById(R.id.vertical_banner);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        content1 = (LinearLayout) findViewById(R.id.banner_content_1);
        content2 = (LinearLayout) findViewById(R.id.banner_content_2);

        bannerMask = (ImageView) findViewById(R.id.banner_mask);

    }

    /**
     * Builds one banner page per JSON entry and hands the full list to BannerView, replacing the
     * previous pages; a missing targetId becomes 0. getJSONObject throws if an entry is not an
     * object, which aborts the update before BannerView is touched.
     */
    public void onBannerDataChanged(JSONArray data) throws Exception{
        List<View> viewList = new ArrayList<>();
        for(int i = 0;i<data.length();i++){
            JSONObject item = data.getJSONObject(i);
            BannerItem bannerItem = new BannerItem();
            bannerItem.url = item.optString("picUrl");
            bannerItem.target = item.optString("target");
            bannerItem.type = item.optInt("type");
            bannerItem.targetId = item.optInt("targetId",0);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_banner_item,null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pic);
            ImgUtil.fill(imageView,bannerItem.url,R.mipmap.img_gonggong);
            ImageView tag = (ImageView) view.findViewById(R.id.tag);
            tag.setImageResource(R.mipmap.tag_banner_push);

            // The listener reads the item back from the tag at click time, so the same listener
            // code serves every page.
            view.setTag(bannerItem);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerItem item = (BannerItem) v.getTag();
                    JumpUtil.dynamicJump(v.getContext(),item.type,item.targetId,item.target);
                }
            });
            viewList.add(view);
        }
        this.viewList = viewList;
        bannerView.setViewList(viewList);
        bannerView.startLoop(true);
    }

    /**
     * Rebuilds the ad row from scratch each call: one equal-weight column per entry, plus a filler
     * tile when there are fewer than three entries.
     */
    public void onAdDataChanged(JSONArray data) throws Exception{
        adContainer.removeAllViews();

        // Tile width is the screen width minus a 10 dp margin on each side, minus two 10 dp gaps,
        // split three ways. At 1080 px wide and 3 px per dp: 1080 - 60 = 1020, then (1020 - 60) /
        // 3 = 320 px.
        int total = HardwareUtil.getScreenWidth(getContext());
        total-= DensityUtil.dip2px(getContext(),10) * 2;
        double wigth = (total - DensityUtil.dip2px(getContext(),10)*2)/3;

        for(int i = 0;i<data.length();i++){
            JSONObject json = data.getJSONObject(i);
            AdItem adItem = new AdItem();

            adItem.url = json.optString("picUrl");
            adItem.target = json.optString("target");
            adItem.type = json.optInt("type");
            adItem.targetId = json.optInt("targetId",0);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            RoundImageView imageView = new RoundImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)wigth,DensityUtil.dip2px(getContext(),62));
            // Inside its column the first tile sits at the left and later tiles are centred, while
            // the filler below sits at the right; one ad plus the filler gives two half-width
            // columns.
            if(i == 0){

                params.gravity = Gravity.LEFT;
            }else{

                params.gravity = Gravity.CENTER;
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(adItem);
            ImgUtil.fill(imageView,adItem.url);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdItem item = (AdItem) v.getTag();
                    JumpUtil.dynamicJump(v.getContext(),item.type,item.targetId,item.target);
                }
            });
            linearLayout.addView(imageView,params);

            // Zero width with weight 1 gives every column the same share of the container width,
            // whatever the size of its tile.
            params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            adContainer.addView(linearLayout,params);
        }

        // Fewer than three ads: append a fixed tile that opens the book list ranking
        if(data.length()<3){

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            RoundImageView imageView = new RoundImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)wigth,DensityUtil.dip2px(getContext(),62));
            params.gravity = Gravity.RIGHT;

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // This tag is an empty placeholder; the filler's click listener ignores it and opens
            // the fixed activity instead.
            AdItem adItem = new AdItem();
            adItem.url = "";
            adItem.target = "";
            adItem.type = 0;
            imageView.setTag(adItem);
            ImgUtil.fill(imageView,"ad_img_1");
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.goShuDanBangActivity(v.getContext());
                }
            });
            linearLayout.addView(imageView,params);

            params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            adContainer.addView(linearLayout,params);
        }

    }


    /**
     * Cancels any pending scroll, binds up to two rows, and schedules scrolling only for more than
     * one item. list must be non-null. An empty list binds nothing, and a single item fills only
     * content1 and never scrolls.
     */
    public void onVerticalBannerDataChanged(List<ArticleItem> list){
        if(handler.hasMessages(MSG_ANIM_SCROLL))
            handler.removeMessages(MSG_ANIM_SCROLL);
        vbDataList = list;
        View[] arr = new View[]{content1,content2};
        int size;
        if(arr.length > list.size()){
            size = list.size();
        }else{
            size = arr.length;
        }
        // Because vbPos carries over, binding resumes from the old counter: with vbPos 5 and three
        // new items, content1 gets index 2 and content2 index 0.
        for(int i = 0;i<size;i++){
            onBindVerticalBannerItemData(arr[i],nextVbDataPos());
        }
        if(vbDataList.size()>1)
            handler.sendEmptyMessageDelayed(MSG_ANIM_SCROLL,intervalTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle that onDetachedFromWindow stopped; the hasMessages check keeps a
        // second message from being queued.
        if(vbDataList != null && vbDataList.size()>1 && !handler.hasMessages(MSG_ANIM_SCROLL))
            handler.sendEmptyMessageDelayed(MSG_ANIM_SCROLL,intervalTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing pending messages stops new scrolls; a scroll already running still ends, and
        // its end listener checks the window token before queuing another.
        handler.removeMessages(MSG_ANIM_SCROLL);
        super.onDetachedFromWindow();
    }

    private void startVerticalBannerAnimation(){
        // Both rows move up by their own height through the Y property: content1 slides out above,
        // while content2, sitting one row below, slides into its place.
        ObjectAnimator anim1 =  ObjectAnimator.ofFloat(content1, "Y", content1.getY(), content1.getY() - content1.getHeight());
        ObjectAnimator anim2 =  ObjectAnimator.ofFloat(content2, "Y", content2.getY(), content2.getY() - content2.getHeight());


        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(durationTime);
        animSet.playTogether(anim1,anim2);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Swap the two rows and move the scrolled-out one below to show the next item
                LinearLayout tmp = content1;
                content1 = content2;
                content2 = tmp;
                // Parking the row one height down puts it where the next scroll pulls it up from.
                // With items A, B, C: A shows, B waits below, vbPos is 2; after one scroll B shows
                // and this row gets C; after the next, C shows and this row gets A (3 % 3).
                tmp.setY(tmp.getHeight());
                onBindVerticalBannerItemData(tmp,nextVbDataPos());

                // getWindowToken is null once detached, so a scroll that finishes after detach
                // does not restart the loop.
                if(getWindowToken() != null && !handler.hasMessages(MSG_ANIM_SCROLL))
                    handler.sendEmptyMessageDelayed(MSG_ANIM_SCROLL,intervalTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
    }

    /**
     * position must be within vbDataList. The holder and click listener are created only on a
     * view's first bind; later binds just update the text and the item tag.
     */
    public void onBindVerticalBannerItemData(View view,int position){
        VerticalBannerItemHolder holder = (VerticalBannerItemHolder) view.getTag(R.id.view_holder);
        ArticleItem item = vbDataList.get(position);
        if(holder == null){
            holder = new VerticalBannerItemHolder();
            holder.text = (TextView) view.findViewById(R.id.item_text);
            holder.img = (ImageView) view.findViewById(R.id.item_tag);
            view.setTag(R.id.view_holder,holder);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the item at click time makes the jump follow the latest rebind.
                    // Items with a null linkUrl do nothing; others jump with targetId 0 and
                    // linkUrl as the target.
                    ArticleItem vo = (ArticleItem) v.getTag(R.id.view_tag_vo);
                    if(vo.linkUrl != null){
                        JumpUtil.dynamicJump(v.getContext(),vo.type, 0,vo.linkUrl);
                    }
                }
            });
        }
        holder.text.setText(item.title);
        view.setTag(R.id.view_tag_vo,item);
    }

    /**
     * Returns the current counter modulo the list size, then advances it: with three items,
     * successive calls give 0, 1, 2, 0. An empty list makes the modulo throw, so callers check the
     * size first.
     */
    public int nextVbDataPos(){
        return vbPos ++ % vbDataList.size();
    }

    /**
     * Caches a ticker row's child lookups, stored on the row under R.id.view_holder.
     */
    private static class VerticalBannerItemHolder{
        TextView text;
        ImageView img;
        String url;
        int topicId;
    }

    /**
     * Click payload for a banner page: type, targetId and target go to JumpUtil.dynamicJump, and
     * url is the picture address.
     */
    private static class BannerItem{
        String url;
        int type;
        int targetId;
        String target;
    }

    /**
     * Ad tile payload; it adds no fields to BannerItem.
     */
    private static class AdItem extends BannerItem{

    }
}
