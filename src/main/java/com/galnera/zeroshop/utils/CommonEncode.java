/*
 * Builds a signing string from the map entries, written as name=value in sorted key order. It then
 * appends the MD5 of the key part before "@", followed by the part after it.
 */
package com.galnera.zeroshop.utils;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 获取公共加密算法
 */

public class CommonEncode {
    /**
     * With no separator between entries, the map {b=2, a=1} and the key "k@s" give "a=1b=2" +
     * MD5("k") + "s". Anything after a second "@" is dropped.
     */
    public static String getEncode (Map<String,String> map,String key){
        StringBuffer sb = new StringBuffer();
        Set<String> keySet = map.keySet();
        // 将key按照ASCII码排序
        Set<String> treeSet = new TreeSet<String>();
        treeSet.addAll(keySet);
        for (String name : treeSet) {
            sb.append(name + "=" + map.get(name));
        }
        // key must contain "@", or keyParts[1] throws ArrayIndexOutOfBoundsException.
        String[] keyParts = key.split("@");
        String keyHash = MD5Utils.MD5(keyParts[0]);
        sb.append(keyHash+keyParts[1]);
        return sb.toString();
    }
}
