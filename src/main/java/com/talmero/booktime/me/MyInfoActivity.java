/*
 * Builds the "my info" screen from the locally stored template "myinfo". The template's title
 * fields set up the title bar. Its data groups become AppComponent rows, with a divider between
 * groups, shown through MyInfoAdapter. It also handles returns from image picking and cropping:
 * each path that yields a bitmap passes it to readUpLoadHead. That method sends the image as
 * base64 and, on success, refreshes the header row and posts an image-change event. Request code
 * 104 refreshes the shown user name, and finishing always sets result code 103.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.GetPathFromUri4kitkatAndNougat;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.components.label.UserHeadBig2;
import com.talmero.booktime.components.label.json.TemplateJson;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.adapter.MyInfoAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态组件列表
 */

public class MyInfoActivity extends AppActivity {
    private ListView dynamicListView;
    private Context context;
    /**
     * Rows in display order; reloadUserImg and reloadUserName treat entry 0 as the UserHeadBig2
     * header.
     */
    private List<AppComponent> dynamicList = new ArrayList<>();

    private MyInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity context, passed to ViewFactory when building rows and to
        // GetPathFromUri4kitkatAndNougat in cropPhoto.
        context = this;
        setContentView(R.layout.dynamic_label_list);
        initView();
    }

    private void initTitleBar(TemplateJson templateJson) {
        setTitle(templateJson.getTitle());
        // The back button appears only when the template asks for it.
        if (templateJson.getReturn()) {
            this.getAppTitleBar().showBackBtn();
        }
        // A non-empty template img adds a right-side button with the add icon under the id
        // title_bar_btn_save.
        if (templateJson.getImg() != null && !templateJson.getImg().equals("")) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.icon_add);
            this.getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        }
        this.getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        dynamicListView = (ListView) findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);

        // If no template is found, the list gets no adapter and the title bar is not set up.
        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("myinfo");
        if (templateJson != null) {


            // The title bar is configured only when the template has a non-empty title.
            if (templateJson.getTitle() != null && !templateJson.getTitle().equals("")) {
                initTitleBar(templateJson);
            }

            // Rows are built locally only when remoteCmd is null or empty; otherwise nothing is
            // built here.
            if (templateJson.getRemoteCmd() == null || templateJson.getRemoteCmd().equals("")) {
                JSONArray dataArray = templateJson.getData();
                try {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each data element is an object whose "value" array holds the components
                        // of one group.
                        JSONArray secondArray = ((JSONObject) dataArray.get(i)).getJSONArray("value");
                        for (int j = 0; j < secondArray.length(); j++) {
                            JSONObject jo = secondArray.getJSONObject(j);
                            // The "style" string selects the component ViewFactory builds; a
                            // missing style throws and skips setting the adapter, so no rows are
                            // shown.
                            AppComponent ac = ViewFactory.LabelAppComponent(context, jo.getString("style"), jo);
                            dynamicList.add(ac);
                        }
                        // Adds a divider after every group but the last; with 3 groups the rows
                        // are group 0, divider, group 1, divider, group 2.
                        if (i < dataArray.length() - 1) {
                            AppComponent divider = ViewFactory.LabelAppComponent(context, "LabelDivider", null);
                            dynamicList.add(divider);
                        }
                    }
                    adapter.setLabelList(dynamicList);
                    dynamicListView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }

    private void readUpLoadHead(Bitmap bitmap) {
        HashMap<String, Object> map = new HashMap<String, Object>(2);
        map.put("fileName", "jpg");
        // The image is sent inline as a base64 string, and the fileName entry carries only the
        // extension.
        map.put("content", ImgUtil.bitmapToBase64(bitmap, 30));
        sendRequest("uploadHead", map, new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean isTimeOut) {

            }

            @Override
            public void onSocketResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String res = jsonObject.optString("result");
                    // On success the new image URL is read from GlobalValue "user_icon" rather
                    // than from the response.
                    if (res.equals("ok")) {
                        Tips.toast("设置成功");
                        reloadUserImg(GlobalValue.getValue("user_icon"));
                    } else {
                        Tips.toast("设置失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        if (requestCode == 188) {
            // The picker result is read through PictureSelector, and only the first item's cropped
            // path is used.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                Bitmap bitmap = BitmapFactory.decodeFile(localMedia.getCutPath());
                readUpLoadHead(bitmap);
            }

        } else if (requestCode == 1021) {
            if (resultCode == RESULT_OK) {
                // Reads the file that cropPhoto told the crop activity to write, since on N and
                // later it starts the crop with 1021.
                Bitmap bitmap = BitmapFactory.decodeFile(GetPathFromUri4kitkatAndNougat.mCropFile.getAbsolutePath());
                if (bitmap != null) {
                    readUpLoadHead(bitmap);
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                // Below N, cropPhoto asks for return-data, so the cropped bitmap comes back in the
                // "data" extra under 102.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    readUpLoadHead(bitmap);
                }
            }
        } else if (requestCode == 104) {
            // The new name is read from GlobalValue, not from the returned intent.
            reloadUserName(GlobalValue.getValue("user_name"));
        }

    }

    public void cropPhoto(Uri inputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On N and later the output goes to mCropFile through EXTRA_OUTPUT with URI read and write
        // grants. From KitKat up to N the input URI is first resolved to a file path. Older
        // versions pass the URI as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
//设置裁剪之后的图片路径文件
            Uri outPutUri = Uri.fromFile(GetPathFromUri4kitkatAndNougat.mCropFile);
            intent.setDataAndType(inputUri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String url = GetPathFromUri4kitkatAndNougat.getPath(context, inputUri);
            intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        } else {
            intent.setDataAndType(inputUri, "image/*");
        }
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200); // 输出图片大小
        intent.putExtra("outputY", 200);

        // Asks the crop activity to put the bitmap in the result intent, which the 102 branch
        // reads.
        intent.putExtra("return-data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The request code must match onActivityResult: 1021 reads mCropFile, while 102 reads
            // the "data" extra.
            startActivityForResult(intent, 1021);
        } else {
            startActivityForResult(intent, 102);
        }
    }

    private void reloadUserImg(String url) {
        // The cast requires the template's first component to be a UserHeadBig2; any other row
        // type there throws ClassCastException.
        UserHeadBig2 userHeadBig = (UserHeadBig2) adapter.getItem(0);
        userHeadBig.reloadUserImg(url);
        // Posts the new URL on EventBus so subscribers elsewhere can update their copy of the
        // image.
        EventBus.getDefault().post(new Event.UserImageChange(url));
    }

    private void reloadUserName(String name) {
        UserHeadBig2 userHeadBig = (UserHeadBig2) adapter.getItem(0);
        userHeadBig.reloadUserName(name);
        // Unlike the image event, this one carries no value.
        EventBus.getDefault().post(new Event.UserNameChange());
    }


    @Override
    public void finish() {
        // Result 103 with an empty intent is set on every finish, including from the back button,
        // and before super.finish so the caller receives it.
        setResult(103, new Intent());
        super.finish();
    }
}
