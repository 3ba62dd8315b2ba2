/*
 * Formats resource strings and dates, takes file names from URL paths, and masks phone, ID card,
 * email, real name and Alipay account strings for display.
 */
package com.pelmetia.kuaifanshouyou.utils;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StrUtils {
    private static final String TAG = "StrUtils";

    public static String getStringFormResource(int id, Object... paramsValues) {
        return AppContext.getInstance().getString(id, paramsValues);
    }

    public static String getStringFormResource(int id) {
        return AppContext.getInstance().getString(id);
    }

    /**
     * 将time时间转化为format格式的日期字符串
     *
     * @param time   毫秒时间戳
     * @param format 日期格式字符串的资源id
     * @return 格式化后的字符串
     */
    public static String getLocalTimeStr(long time, int format) {

        Debug.log(TAG, "time" + time);

        Debug.log(TAG, getStringFormResource(format));

        // The pattern comes from a string resource and the locale is fixed to Locale.CHINA; the
        // default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat(getStringFormResource(format), Locale.CHINA);

        return sdf.format(new Date(time));
    }

    public static String getFileNameFromUrl(String strUrl) {
        // Example: "dir/sub/app.apk" gives "app.apk". With no "/", the index is -1 + 1 = 0, so the
        // whole string is returned.
        int index = strUrl.lastIndexOf("/") + 1;
        return strUrl.substring(index);
    }

    public static String getPhneStr(String phone) {
        // Needs at least 11 characters; for example, "13812345678" becomes "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    public static String getIdcardStr(String idcard) {
        // Keeps the first 3 characters and adds 15 stars, whatever the input length.
        return idcard.substring(0, 3) + "***************";
    }

    public static String getEmailStr(String email) {
        String[] sb = email.split("@");
        return sb[0].substring(0, 2) + "******@" + sb[1];
    }

    public static String getRealnameStr(String realname) {
        String sb = "";
        //如果姓名长度等于2，加一个*，否则加两个*
        sb += realname.length() == 2 ? "*" : "**";
        // Example: "张三" gives "*三" and "张三丰" gives "**丰"; only the last character stays visible.
        sb += realname.substring(realname.length() - 1, realname.length());
        return sb;
    }

    public static String getAlipayStr(String alipay) {
        // Any value containing "@" is masked as an email; anything else is masked as a phone
        // number.
        if (alipay.contains("@")) {
            return getEmailStr(alipay);
        } else {
            return getPhneStr(alipay);
        }
    }

}
