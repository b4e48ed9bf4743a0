/*
 * Holds one level's number, gift amount, experience text and gift-claimed flag.
 */
package com.galnera.zeroshop.model;

public class LevelEntity {
    public int level;
    public String giftamount;
    public String exp;
    // 0表示未领取礼物，1表示已领取礼物
    public int giftstatus;
}
