package com.galnera.zeroshop.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Time of a share post ("yyyy-MM-dd HH:mm:ss") as shown in the list: 刚刚, N分钟前, N小时前,
     * N天前 within a week, else the date. Text in another form is shown as it is.
     */
    public static String getSDTime(String createdAt) {
        if (createdAt == null) return "";
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createdAt);
        } catch (ParseException e) {
            return createdAt;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 7 * 24 * 60) return minutes / (24 * 60) + "天前";
        return createdAt.substring(0, 10);
    }
}
