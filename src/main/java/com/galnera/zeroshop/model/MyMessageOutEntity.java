/*
 * Holds one message-list row (id, type, title, time) plus two shared three-entry tables, NAME and
 * ICON, that line up by index.
 */
package com.galnera.zeroshop.model;

import com.galnera.zeroshop.R;

public class MyMessageOutEntity {
    // 前三个是固定的次序
    public static final String[] NAME = new String[]{"中奖信息", "活动专题", "系统公告"};
    public int id;
    public String type;
    public String title;
    public String time;
    /**
     * Kept in the same order as NAME, so index 0 pairs the first label with icon_message_award;
     * reordering one table without the other mismatches labels and icons.
     */
    public static final int[] ICON = new int[]{R.mipmap.icon_message_award, R.mipmap.icon_message_activity,
            R.mipmap.icon_message_notice};
}
