/*
 * Pages through a list of recommendations fetched with the socket command getTuiShuList and shows
 * them in a recycler view. getData turns a page index into an inclusive from/to item range, and
 * onRequestSuccess parses the response into TuishuBean and appends the first data entry's value
 * list to the adapter. Page 1 is requested as soon as the view is created, and its response first
 * empties the adapter. Tapping an item with a non-empty url opens the detail activity with that
 * item's id and url.
 */
package com.talmero.booktime.readbook;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BasePageFragment;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaShenTuiShuFragment extends BasePageFragment {
    /**
     * Page size: each request asks for a range of this many items.
     */
    private static final int LENGTH = 10;
    /**
     * Given to the adapter at creation; the click handler reads items from it by position.
     */
    private List<TuishuBean.DataBean.DsTuishuBean> tuishuList = new ArrayList<>();
    private TuishuAdapter adapter;
    private boolean visibleGetData;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Page 1 is requested on every view creation; its callback uses adapter, which
        // createAdapter sets.
        getData(1);
        return view;
    }

    @Override
    protected void getData(final int index) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            // Index 1 gives from 1 to 10, index 3 gives 21 to 30; both ends are inclusive because
            // to equals index * LENGTH.
            int from = (index - 1) * LENGTH + 1;
            int to = index * LENGTH;
            map.put("from", from);
            map.put("to", to);
            sendRequest("getTuiShuList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isSocketError) {
                    // A timeout is shown both as a load error and as a server-timeout tip.
                    loadError();
                    Tips.serverTimeOut("getTuiShuList");
                }

                @Override
                public void onSocketResult(String result) {
                    // The clear happens when the answer arrives, so the old items stay visible
                    // until then. It runs before parsing, so a failed page 1 leaves the list
                    // empty.
                    if (index == 1) adapter.replaceData(new ArrayList<TuishuBean.DataBean.DsTuishuBean>());
                    onRequestSuccess(result);
                }
            });
        } catch (Exception e) {
            // A failure while sending is handled like a failed response.
            loadError();
            e.printStackTrace();
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new TuishuAdapter(R.layout.s_read_tuijian_book_item, tuishuList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes tuishuList directly; items with an empty or null url do
                // nothing when tapped.
                String url = tuishuList.get(position).getUrl();
                long tuishuId = tuishuList.get(position).getId();
                if (!TextUtils.isEmpty(url)) {
                    JumpUtil.goDaShenTuiShuDetailActivity(getContext(), tuishuId, url);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRequestSuccess(String result) {
        try {
            TuishuBean tuishuBean = MGson.newGson().fromJson(result, TuishuBean.class);
            // Only the first DataBean is used; any further entries in data are ignored.
            if (tuishuBean != null && tuishuBean.getData() != null && tuishuBean.getData().size() > 0) {
                TuishuBean.DataBean dataBean = tuishuBean.getData().get(0);
                // A null value list, like a missing data list, is reported through loadError; an
                // empty one ends the list.
                if (dataBean != null && dataBean.getValue() != null) {
                    List<TuishuBean.DataBean.DsTuishuBean> dsTuishuList = dataBean.getValue();
                    if (dsTuishuList.size() == 0) {
                        loadNoData();
                    } else {
                        // New items are appended, so successive pages accumulate in tuishuList
                        // (page 1 starts it anew).
                        adapter.addData(dsTuishuList);
                        loadFinish();
                    }
                } else {
                    loadError();
                }
            } else {
                loadError();
            }
        } catch (Exception e) {
            // Any parse error, such as malformed JSON, also ends in loadError.
            loadError();
        }
    }

    /**
     * Gson target for the list response: a data array whose entries use keys with literal dots,
     * mapped field by field through SerializedName.
     */
    private static class TuishuBean {
        private java.util.List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {
            /**
             * The dotted names are single flat keys such as s.value, not nested objects.
             */
            @SerializedName("s.styleId")
            private String styleId;
            @SerializedName("s.type")
            private String type;
            @SerializedName("s.value")
            private List<DsTuishuBean> value;

            public String getStyleId() {
                return styleId;
            }

            public void setStyleId(String styleId) {
                this.styleId = styleId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public List<DsTuishuBean> getValue() {
                return value;
            }

            public void setValue(List<DsTuishuBean> value) {
                this.value = value;
            }

            /**
             * One list entry: id and url go to the detail screen, the other fields fill the row.
             */
            public static class DsTuishuBean {
                private long id;
                private String img;
                private String introduce;
                private String miaoshu;
                private String name;
                private String tag1;
                private String tuijian;
                private String url;

                public long getId() {
                    return id;
                }

                public void setId(long id) {
                    this.id = id;
                }

                public String getImg() {
                    return img;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public String getIntroduce() {
                    return introduce;
                }

                public void setIntroduce(String introduce) {
                    this.introduce = introduce;
                }

                public String getMiaoshu() {
                    return miaoshu;
                }

                public void setMiaoshu(String miaoshu) {
                    this.miaoshu = miaoshu;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getTag1() {
                    return tag1;
                }

                public void setTag1(String tag1) {
                    this.tag1 = tag1;
                }

                public String getTuijian() {
                    return tuijian;
                }

                public void setTuijian(String tuijian) {
                    this.tuijian = tuijian;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }

    /**
     * Binds each entry to the row layout given in createAdapter, with text fields and two images
     * loaded through Picasso.
     */
    private class TuishuAdapter extends BaseQuickAdapter<TuishuBean.DataBean.DsTuishuBean, BaseViewHolder> {

        public TuishuAdapter(@LayoutRes int layoutResId, @Nullable List<TuishuBean.DataBean.DsTuishuBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TuishuBean.DataBean.DsTuishuBean item) {
            // tuijian is wrapped in a fixed label, and tag1 fills the time field.
            helper.setText(R.id.tuijian_name, "来自" + item.getTuijian() + "的推荐");
            helper.setText(R.id.tuijian_time, item.getTag1());
            helper.setText(R.id.book_name, item.getName());
            helper.setText(R.id.book_description, item.getIntroduce());

            ImageView imgBook = helper.getView(R.id.img_bg);

            try {
                // The tuijian value, URL-encoded, is used as the avatar file name under a fixed
                // image path; a value of "a b" gives a path ending in a+b.jpg. A null value makes
                // encode throw, which is caught and leaves the avatar untouched.
                String url = URLEncoder.encode(item.getTuijian(), "utf-8");
                String tuijianPic = "http://pic.app.example/images/" + url + ".jpg";
                ImageView imgHead = helper.getView(R.id.tuijian_icon);
                // If the avatar fails to load, the default photo image is shown instead.
                Picasso.with(context).load(tuijianPic).noFade().error(R.mipmap.img_photo_default).into(imgHead);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cover is loaded from img with no fallback image.
            Picasso.with(context).load(item.getImg()).noFade().into(imgBook);
        }
    }

}
