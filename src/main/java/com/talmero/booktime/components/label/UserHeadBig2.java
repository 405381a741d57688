/*
 * Shows a profile header from a JSON description. The layout is inflated once in the constructor,
 * and initData then fills the avatar, the name and the origin line. For each of "img", "left" and
 * "from", dataType 0 uses the "data" text as it is, and any other value passes it to
 * GlobalValue.getValue. myName holds the current name for initData, reloadUserName and the rename
 * click, so a later reloadUserName changes what the rename click sends. Tapping the avatar opens
 * an image picker.
 */
package com.talmero.booktime.components.label;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import org.json.JSONObject;

public class UserHeadBig2 extends RelativeLayout implements AppComponent {

    private ImageView imageView1;
    private ImageView imageView2;
    private TextView fromWhere;
    private TextView nameView;
    /**
     * Current display name, read when the rename icon is clicked rather than copied when the
     * listener is made.
     */
    String myName;
    Context context;
    public UserHeadBig2(Context context) {
        super(context);
        this.context=context;
        init();
    }
    private void init() {
        // Passing this as the root attaches the inflated children to the view, so the findViewById
        // calls below can find them; initData depends on these fields being set.
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_user_head_big2,this);
        nameView=(TextView)findViewById(R.id.user_head_big2_left_text);
        imageView1=(ImageView)findViewById(R.id.user_head_big2_left_img);
        imageView2=(ImageView)findViewById(R.id.user_head_big2_right_img);
        fromWhere=(TextView)findViewById(R.id.user_head_big2_bottom_text);
    }
    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject json1 = data.getJSONObject("left");
        JSONObject json2 = data.optJSONObject("action");
        JSONObject img = data.getJSONObject("img");
        JSONObject from = data.getJSONObject("from");
        // Any dataType other than 0, not just one set value, sends "data" through
        // GlobalValue.getValue before it is loaded into the avatar.
        if (img.getInt("dataType") == 0) {
            ImgUtil.fill(imageView1,img.getString("data"), R.mipmap.img_photo_default);
        } else {
            String tempImg=String.valueOf(GlobalValue.getValue(img.getString("data")));
            ImgUtil.fill(imageView1,tempImg, R.mipmap.img_photo_default);
        }
        if (json1.getInt("dataType") == 0) {
            myName=json1.getString("data");
        } else {
            myName=String.valueOf(GlobalValue.getValue(json1.getString("data")));
        }
        nameView.setText(myName);
        // Integer division halves the JSON size before it is used as the text size, so size 28
        // gives 14 and 29 also gives 14.
        nameView.setTextSize(json1.getInt("size")/2);
        if (json1.getBoolean("bold")) {
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        String tempFrom="";
        if (from.getInt("dataType") == 0) {
            tempFrom=from.getString("data");
        } else {
            tempFrom=String.valueOf(GlobalValue.getValue(from.getString("data")));
        }
        // An empty origin from either source is replaced with a fixed placeholder, so the bottom
        // line is never blank.
        if (tempFrom.equals("")){
            tempFrom="来自：保密";
        }
        fromWhere.setText(tempFrom);

        fromWhere.setTextSize(from.getInt("size")/2);
        if (from.getBoolean("bold")) {
            fromWhere.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            fromWhere.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // myName is read at click time, so a name set by reloadUserName after initData is the one
        // passed to gotoRename.
        imageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.gotoRename(context,myName);
            }
        });
        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureschose();
            }
        });
    }
    @Override
    public String getStyleId() {
        return "UserHeadBig2";
    }
    /**
     * Loads a new avatar without touching myName or the listeners set in initData.
     */
    public void reloadUserImg(String url){
        ImgUtil.fill(imageView1,url, R.mipmap.img_photo_default);
    }
    /**
     * Updates both the label and myName so the rename click stays in step with what is shown.
     */
    public void reloadUserName(String name){
        nameView.setText(name);
        myName=name;
    }
    public void pickBySelect(){
    }
    /**
     * The cast requires the view's context to be an Activity. The chosen image comes back to that
     * activity's result callback under request code 188, and the picker only allows one image,
     * cropped to 200 by 200 at a 1:1 ratio.
     */
    private void pictureschose() {
        Activity act=(Activity)context;
        PictureSelector.create(act)
                // 相册 or 视频 or 音频
                .openGallery(PictureMimeType.ofImage())
                // 每行显示个数
                .imageSpanCount(4)
                // 单选
                .selectionMode(1)
                // 预览图片
                .previewImage(true)
                // 压缩
                .compress(true)
                // 是否相机
                .isCamera(true)
                // 可裁剪
                .enableCrop(true)
                // 裁剪宽 高
                .cropWH(200,200)
                // 裁剪比例
                .withAspectRatio(1,1)
                // 照片格式
                .imageFormat(".jpg")
                .forResult(188);
    }
}
