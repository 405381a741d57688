/*
 * Builds AppComponent views from JSON descriptions by mapping a style id to a class name and
 * creating that class by reflection. createView walks the top-level data array. It sends list
 * entries through listAppComponent and all other entries straight to singleAppComponent, which may
 * pick a more specific style before reflectComponent builds the view and initData fills it. The
 * style-to-class table is a static map filled once when the class loads and only read after that.
 * A style id with no entry yields no view rather than an error.
 */
package com.talmero.booktime.components;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewFactory {

    /**
     * Maps each style id to a fully qualified class name. Every named class needs a public
     * constructor that takes only a Context, because reflectComponent looks that one up.
     */
    private static Map<String,String> cls = new HashMap<String,String>();
    static {
        cls.put("ReadBookType",         "com.talmero.booktime.components.ReadBookType");

        cls.put("s.title_img_text",          "com.talmero.booktime.components.STitleImgText");
        cls.put("s.item_relative",          "com.talmero.booktime.components.SItemRelative");
        cls.put("s.title_top",          "com.talmero.booktime.components.STitleTop");
        cls.put("s.read_square_book_item",          "com.talmero.booktime.components.SReadSquareBookItem");
        cls.put("s.read_tuijian_book_item",          "com.talmero.booktime.components.SReadTuiJianBookItem");

        //chat room
        cls.put("s.chatroom_daily_item",          "com.talmero.booktime.components.SChatroomDailyItem");
        cls.put("s.chatroom_hot_item",          "com.talmero.booktime.components.SChatroomHotItem");
        cls.put("s.chatroom_collect_item",          "com.talmero.booktime.components.SChatroomCollectItem");

        //find
        cls.put("s.find_new_item",          "com.talmero.booktime.components.SFindNewItem");
        cls.put("s.find_new_item_pic0",          "com.talmero.booktime.components.SFindNewItemPic0");
        cls.put("s.find_new_item_pic1",          "com.talmero.booktime.components.SFindNewItemPic1");
        cls.put("s.find_new_item_pic2plus",          "com.talmero.booktime.components.SFindNewItemPic2Plus");
        cls.put("s.find_recommend_item",          "com.talmero.booktime.components.SFindRecommendItem");
        cls.put("s.find_friend_item",          "com.talmero.booktime.components.SFindFriendItem");
        cls.put("s.find_divider",          "com.talmero.booktime.components.SFindDivider");


        cls.put("LeftAndRightLabelBig", "com.talmero.booktime.components.label.LeftAndRightLabelBig");
        cls.put("LeftAndRightActionBig", "com.talmero.booktime.components.label.LeftAndRightActionBig");
        cls.put("LeftAndMRightLabel","com.talmero.booktime.components.label.LeftAndMRightLabel");
        cls.put("LabelDivider","com.talmero.booktime.components.label.LabelDivider");
        cls.put("BigButton","com.talmero.booktime.components.label.BigButton");
        cls.put("UserHeadBig","com.talmero.booktime.components.label.UserHeadBig");
        cls.put("UserHeadBig2","com.talmero.booktime.components.label.UserHeadBig2");
        cls.put("MeGroup","com.talmero.booktime.components.label.MeGroup");
        cls.put("ImgLableAndAction","com.talmero.booktime.components.label.ImgLableAndAction");
        cls.put("LeftLabelAndRightImg","com.talmero.booktime.components.label.LeftLabelAndRightImg");
        cls.put("LeftLabelAndRightTrueOrFalse", "com.talmero.booktime.components.label.LeftLabelAndRightTrueOrFalse");
        cls.put("HuaTiNormalTableView", "com.talmero.booktime.components.label.HuaTiNormalTableView");
        cls.put("MeGuanzhu", "com.talmero.booktime.components.label.MeGuanzhu");
        cls.put("MeBook", "com.talmero.booktime.components.label.MeGuanzhu");
        cls.put("Stranger", "com.talmero.booktime.components.label.Stranger");
        cls.put("ClearCach", "com.talmero.booktime.components.label.ClearCache");
        cls.put("GenderAndAgePicker", "com.talmero.booktime.components.label.GenderAndAgePicker");
        cls.put("TelePhone", "com.talmero.booktime.components.label.TelePhone");
        cls.put("UserHeaderBackView", "com.talmero.booktime.components.label.UserHeaderBackView");


    }

    /**
     * Each array element is cast to JSONObject and built with the style id shared by the whole
     * list. Elements whose style has no class are skipped, so the result can be shorter than the
     * array.
     */
    private static void listAppComponent(List<AppComponent> list, Context context, String styleId, JSONArray array) throws Exception{
        for (int i=0;i<array.length();i++) {
            JSONObject obj = (JSONObject) array.get(i);
            AppComponent tmp = singleAppComponent(context,styleId,obj);
            if (tmp != null) {
                list.add(tmp);
            }
        }
    }

    private static AppComponent singleAppComponent(Context context, String styleId, JSONObject value) throws Exception {
        // A wrapped element carries its own style and nests its real payload under s.value,
        // overriding the style passed in.
        if (value.has("s.styleId")) {
            styleId = value.getString("s.styleId");
            value = value.getJSONObject("s.value");
        }
        // The generic new-item style is replaced by a variant chosen from the comma-separated pics
        // string. If pics is absent, empty, the text null, or only commas such as ",," (split
        // drops trailing empty strings, giving length 0), the style stays pic0. "a" or "a,b" picks
        // pic1, and "a,b,c" or more picks pic2plus.
        if (styleId.equals("s.find_new_item")) {
            styleId = "s.find_new_item_pic0";
            if (value.has("pics")) {
                String strPics = value.optString("pics");
                if (strPics.equals("")||strPics.equals("null")) {
                    styleId = "s.find_new_item_pic0";
                } else {
                    String[] temp = strPics.split(",");
                    if (temp.length == 0) {
                        styleId = "s.find_new_item_pic0";
                    } else if (temp.length == 1||temp.length == 2) {
                        styleId = "s.find_new_item_pic1";
                    } else {
                        styleId = "s.find_new_item_pic2plus";
                    }
                }
            }
            if (value.has("vedio")) {
            }
        } else if (styleId.equals("s.find_recommend_item")) {
        }
        // The component receives the unwrapped payload, not the outer element.
        AppComponent temp = reflectComponent(context, styleId);
        if (temp != null) {
            temp.initData(value);
        }
        return temp;
    }

    /**
     * Builds a component for an explicit style id and payload, without the s.styleId unwrapping or
     * the pics-based variant choice done in singleAppComponent.
     */
    public static AppComponent LabelAppComponent(Context context, String styleId, JSONObject value) throws Exception{
        AppComponent temp = reflectComponent(context, styleId);
        temp.initData(value);
        return temp;
    }


    /**
     * Returns null for an unmapped id. If a mapped class cannot be loaded or lacks a public
     * Context constructor, Class.forName or getConstructor throws, and that exception reaches the
     * caller.
     */
    private static AppComponent reflectComponent(Context context, String styleId) throws Exception {
        String classStr = cls.get(styleId);
        AppComponent temp = null;
        if (classStr==null) {
            temp = null;
        } else {
            Class<?> clazz = Class.forName(classStr);
            Constructor<?> constructor=clazz.getConstructor(Context.class);
            temp = (AppComponent)constructor.newInstance(context);
        }
        return temp;
    }

    /**
     * Each data entry must have s.styleId and s.value. When s.type equals list, ignoring case, the
     * value must be a JSONArray; otherwise it must be a JSONObject, or the cast throws
     * ClassCastException. Output order follows the data array, with list entries expanded in
     * place.
     */
    public static List<AppComponent> createView(Context context,JSONObject obj) throws Exception {
        List<AppComponent> list = new ArrayList<>();
        JSONArray array = obj.getJSONArray("data");
        for (int i=0;i<array.length();i++) {
            JSONObject tmp = array.getJSONObject(i);
            String styleId = tmp.getString("s.styleId");
            String type = null;
            if(tmp.has("s.type")){
                type = tmp.getString("s.type");
            }
            if(tmp.has("s.action")){
                tmp.getString("s.action");
            }
            Object value = tmp.get("s.value");
            if ("list".equalsIgnoreCase(type)) {
                listAppComponent(list, context, styleId, (JSONArray)value);
            } else {
                AppComponent single = singleAppComponent(context, styleId, (JSONObject)value);
                if (single != null) {
                    list.add(single);
                }
            }
        }
        return list;
    }
}
