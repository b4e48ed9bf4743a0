/*
 * Holds one offer's id, title, description, start and end text, image url, discount, minimum price
 * and open status. It also carries a shared IMAGE_ID table of eleven mipmap ids, indices 0 to 10,
 * with icon_hb_0 at both the first and the last index.
 */
package com.galnera.zeroshop.model;

import com.galnera.zeroshop.R;

public class HongBaoEntity {
    public long id;
    public String title;
    public String desc;
    public String start;
    public String end;
    public String imgurl;
    public int discount;
    public int minprice;
    // 0表示未开启，1表示开启
    public int status;
    // 存储多个图片ResId的数组
    public static final int[] IMAGE_ID = new int[]{
            R.mipmap.icon_hb_0, R.mipmap.icon_hb_1, R.mipmap.icon_hb_2, R.mipmap.icon_hb_3,
            R.mipmap.icon_hb_4, R.mipmap.icon_hb_5, R.mipmap.icon_hb_6, R.mipmap.icon_hb_7,
            R.mipmap.icon_hb_8, R.mipmap.icon_hb_9, R.mipmap.icon_hb_0
    };
}
