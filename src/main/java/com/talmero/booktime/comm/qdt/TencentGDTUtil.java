/*
 * Builds a signed TencentGDT conversion record from a conversion type and a device identifier.
 * getGDT fills the fields, then getMD5 hashes the ones it reads together with SIGN_KEY and the
 * result is stored as encStr, so signing has to come after every field it reads is set.
 */
package com.talmero.booktime.comm.qdt;

import com.talmero.booktime.comm.MD5Util;

public class TencentGDTUtil {

    public static final String MOBILEAPP_REGISTER = "MOBILEAPP_REGISTER";
    public static final String MOBILEAPP_ACTIVITE = "MOBILEAPP_ACTIVITE";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int APP_ID = 0;
    private static final int ADV_ID = 0;

    /**
     * Joins the fields in fixed alphabetical key order, app_type, click_id, client_ip, conv_time,
     * muid and then sign_key, as key=value pairs separated by &, and lowercases the hex MD5 of
     * that text. A null field appears as the text "null".
     */
    private static String getMD5(TencentGDT gdt) {
        StringBuffer sb = new StringBuffer();
        sb.append("app_type=" + gdt.getAppType());
        sb.append("&click_id=" + gdt.getClickId());
        sb.append("&client_ip=" + gdt.getClientIp());
        sb.append("&conv_time=" + gdt.getConvTime());
        sb.append("&muid=" + gdt.getMuId());
        sb.append("&sign_key=" + SIGN_KEY);
        return MD5Util.MD5(sb.toString()).toLowerCase();
    }

    public TencentGDT getGDT(String convType,String imei) {
        TencentGDT gdt = new TencentGDT();
        gdt.setClickId("");
        // muid is the MD5 of the lowercased identifier, lowercased again, so letter case in the
        // identifier or the digest does not change it. A null imei throws here.
        gdt.setMuId(MD5Util.MD5(imei.toLowerCase()).toLowerCase());
        gdt.setAppId(APP_ID);
        // Seconds since the epoch, as text: 1234567890 ms becomes "1234567".
        gdt.setConvTime("" + System.currentTimeMillis() / 1000L);
        gdt.setClientIp("");
        gdt.setAdvertiserId(ADV_ID);
        gdt.setConvType(convType);
        // Must stay last, because getMD5 reads clickId, clientIp, convTime and muId, which are set
        // above.
        gdt.setEncStr(getMD5(gdt));

        return gdt;
    }


    public static void main(String[] args) {
        TencentGDTUtil gdtUtil = new TencentGDTUtil();
        TencentGDT gdt = gdtUtil.getGDT("MOBILEAPP_ACTIVITE","d");
        System.out.println(gdt.toString());
    }

}
