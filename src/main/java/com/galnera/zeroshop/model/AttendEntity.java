/*
 * Plain holder of one participant entry: user id, nickname, picture, join count, reveal text,
 * issue id, IP, address and vip value, with no behaviour.
 */
package com.galnera.zeroshop.model;

public class AttendEntity {
    public long uid;
    public String nickname;
    public String headpic;
    public String joinintimes;
    public String zerogo_at;
    public long ghid;
    public String ip;
    public String addr;
    public int vip;
}
