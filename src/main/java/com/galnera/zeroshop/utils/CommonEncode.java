package com.galnera.zeroshop.utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 获取公共加密算法
 */

public class CommonEncode {
    /**
     * Builds the string in key order followed by the MD5 of the part before "@" and the raw part
     * after it.
     */
    public static String getEncode (Map<String,String> map,String key){
        StringBuffer sb = new StringBuffer();
        Set<String> keySet = map.keySet();
        // 将key按照ASCII码排序
        Set<String> treeSet = new TreeSet<String>();
        treeSet.addAll(keySet);
        for (String string : treeSet) {
            sb.append(string + "=" + map.get(string));
        }
        // key must contain "@", or s[1] throws ArrayIndexOutOfBoundsException.
        String[] s = key.split("@");
        String MD5s = MD5Utils.MD5(s[0]);
        sb.append(MD5s+s[1]);
        return sb.toString();
    }
}
