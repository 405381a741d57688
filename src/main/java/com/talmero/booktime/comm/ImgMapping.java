package com.talmero.booktime.comm;

import com.talmero.booktime.R;

import java.util.HashMap;
import java.util.Map;

public class ImgMapping {
    /**
     * Filled once in the static block and only read afterwards. Keys match exactly, extension
     * included, so "book.png" and "img_book" are separate entries.
     */
    private static Map<String,Integer> imgs=new HashMap<>();
    static{
        imgs.put("back.png", R.drawable.hot);
        imgs.put("book.png",R.mipmap.img_book_default);
        imgs.put("friend.png",R.drawable.man);
        imgs.put("icon_contact",R.mipmap.icon_contact);
        // The key contains a space, so callers must pass "icon_add friends" literally.
        imgs.put("icon_add friends",R.mipmap.icon_add_friends);
        imgs.put("icon_system_1",R.mipmap.icon_system_1);
        imgs.put("icon_msg",R.mipmap.icon_msg);
        imgs.put("icon_list",R.mipmap.icon_list);
        imgs.put("icon_setting",R.mipmap.icon_setting);
        imgs.put("img_photo_default",R.mipmap.img_photo_default);
        imgs.put("img_book",R.mipmap.img_book);
        imgs.put("liaotiaoshidefault",R.mipmap.liaotiaoshidefault);
        imgs.put("ad_img_1",R.mipmap.ad_img_1);

        imgs.put("img_aoshushenzuo",R.mipmap.img_aoshushenzuo);
        imgs.put("img_shengxu",R.mipmap.img_shengxu);
        imgs.put("img_wanmeishijie",R.mipmap.img_wanmeishijie);
        imgs.put("img_woyufengtian",R.mipmap.img_woyufengtian);
        imgs.put("img_wudaozongshi",R.mipmap.img_wudaozongshi);
        imgs.put("img_wujitianxia",R.mipmap.img_wujitianxia);
        imgs.put("img_yinianyongh",R.mipmap.img_yinianyongh);
        imgs.put("img_yishizhizun",R.mipmap.img_yishizhizun);
        imgs.put("img_zaohuazhimen",R.mipmap.img_zaohuazhimen);
	    imgs.put("img_gonggong",R.mipmap.img_gonggong);
	    imgs.put("img_ymzz",R.mipmap.img_ymzz);
	    imgs.put("icon_purse",R.mipmap.icon_purse);
	    // The hyphen and underscore spellings map to the same resource, so either name resolves.
	    imgs.put("icon_red-envelope",R.mipmap.icon_red_envelope);
	    imgs.put("icon_red_envelope",R.mipmap.icon_red_envelope);
	    imgs.put("button",R.mipmap.button);
    }

    /**
     * Returns null for an unknown name; callers check for null and then either leave the view as
     * it is or pass the raw string on.
     */
    public static Integer getImg(String name){
        return imgs.get(name);
    }
}
