/*
 * Holds a user's id, nickname, picture, level, experience, signature and vip value in public
 * fields.
 */
package com.galnera.zeroshop.model;

public class DengJiEntity {
    public long uid;
    public String nickname;
    public String headpic;
    public int level;
    public int exp;
    public String signature;
    public int vip;
}
