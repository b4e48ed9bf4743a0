/*
 * Holds one friend entry in public fields: fid, nickname, picture, yj as a float, level, type,
 * restatus and signature.
 */
package com.galnera.zeroshop.model;

public class FriendsEntity {

    public long fid;
    public String nickname;
    public String headpic;
    public float yj;
    public int level;
    public int type;
    public int restatus;
    public String signature;
}
