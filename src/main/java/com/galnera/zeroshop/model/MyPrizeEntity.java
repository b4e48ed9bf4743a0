/*
 * Holds one prize record: channel, address, number, issue, step, image, title, ids, type, total
 * and joined counts, open time, verification flag, and contact name, phone and message.
 */
package com.galnera.zeroshop.model;

public class MyPrizeEntity {

    public String channel;
    public String addr;
    public String number;
    public String issue;
    public int step;
    public String img;
    public String title;
    public int expid;
    public long ghid;
    public long gid;
    public int type;
    public int totaltimes;
    public String openedtime;
    public int joinintimes;
    // 0为未认证，1为已认证
    public int isassured;
    public String tel;
    public String name;
    public String message;
}
