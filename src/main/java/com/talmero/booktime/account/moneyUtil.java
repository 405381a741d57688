/*
 * Formats an amount in hundredths: 150 gives "1.50", 200 gives "2".
 */
package com.talmero.booktime.account;

public class moneyUtil {
    public static String getShowMomey(int money){
        String str;

        if(money%100!=0){
            str=String.format("%.2f",money/100.0);
        }else{
            str=String.valueOf(money/100);
        }
        return str;
    }
}
