/*
 * Holds the full detail of one goods issue: ids, images, status, participation counts, the current
 * user's times and numbers, the winner's account and location, and timing values. Fields are
 * public and the setters only assign. ShopCartEntity.addShopCartEntity reads this record to build
 * a cart row. totaltimes becomes both price and totalNum, remaintimes becomes nowNum and caps the
 * default buy count, and multi and isten are copied across.
 */
package com.galnera.zeroshop.model;

public class GoodsDetailEntity {

    /**
     * Becomes the cart row key as a decimal string, and an existing row with that key blocks
     * adding the same issue twice.
     */
    public long id;
    public long gid;
    public String imgs;
    /**
     * The cart row takes this thumbnail as its image, not imgs.
     */
    public String thumbimg;
    public String issue;
    public String title;
    public int status;
    public int multi;
    public String url;
    public int totaltimes;
    /**
     * When the cart row is built, buyNum becomes the smaller of this and the stored default; for
     * example, 3 remaining against a default of 5 gives 3.
     */
    public int remaintimes;
    public int mytimes;
    public String mynumbers;
    public long uid;
    public String account;
    public String nickname;
    public String luckyno;
    public String headpic;
    public int joinintimes;
    public String ip;
    public int isten;
    public String addr;
    public long seconds;
    public String opened_at;

    public void setId(long id) {
        this.id = id;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setThumbimg(String thumbimg) {
        this.thumbimg = thumbimg;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotaltimes(int totaltimes) {
        this.totaltimes = totaltimes;
    }

    public void setRemaintimes(int remaintimes) {
        this.remaintimes = remaintimes;
    }

    public void setMytimes(int mytimes) {
        this.mytimes = mytimes;
    }

    public void setMynumbers(String mynumbers) {
        this.mynumbers = mynumbers;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLuckyno(String luckyno) {
        this.luckyno = luckyno;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setJoinintimes(int joinintimes) {
        this.joinintimes = joinintimes;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsten(int isten) {
        this.isten = isten;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public void setOpened_at(String opened_at) {
        this.opened_at = opened_at;
    }
}
