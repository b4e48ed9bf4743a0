/*
 * Holds one issue the user bought into: winner fields (luckyno, nickname, luckyuid), counts,
 * image, title and issue number, in public fields whose setters only assign. The MyBuyShopEntity
 * overload of ShopCartEntity.addShopCartEntity keys the cart row by ghid. It uses totaltimes for
 * price and totalNum and remaintimes for nowNum, and copies multi and isten.
 */
package com.galnera.zeroshop.model;

public class MyBuyShopEntity {

    public int isten;
    public int multi;
    /**
     * Becomes the cart row id as a string, so 42 is stored as "42".
     */
    public long ghid;
    public String opened_at;
    public int status;
    public String luckyno;
    public String nickname;
    /**
     * Caps the default buy count when this record is added to the cart; 2 remaining against a
     * default of 5 gives a buyNum of 2.
     */
    public int remaintimes;
    public long luckyuid;
    public int joinintimes;
    public int totaltimes;
    public String img;
    public String title;
    public String issue;

    public void setIsten(int isten) {
        this.isten = isten;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    public void setGhid(long ghid) {
        this.ghid = ghid;
    }

    public void setOpened_at(String opened_at) {
        this.opened_at = opened_at;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLuckyno(String luckyno) {
        this.luckyno = luckyno;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemaintimes(int remaintimes) {
        this.remaintimes = remaintimes;
    }

    public void setLuckyuid(long luckyuid) {
        this.luckyuid = luckyuid;
    }

    public void setJoinintimes(int joinintimes) {
        this.joinintimes = joinintimes;
    }

    public void setTotaltimes(int totaltimes) {
        this.totaltimes = totaltimes;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
}
