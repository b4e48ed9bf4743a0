/*
 * Holds one item's ids, title, image, total and joined counts, remaining and joined issue counts,
 * and reveal text. Fields are public and each setter only assigns its field, so either route gives
 * the same object, and no value is validated.
 */
package com.galnera.zeroshop.model;

public class DQCYEntity {

    public long id;
    public long gid;
    public String title;
    public String img;
    /**
     * totaltimes and joinintimes are independent ints, and nothing here keeps joinintimes at or
     * below totaltimes.
     */
    public int totaltimes;
    public int joinintimes;
    public int remainissues;
    public int joinissues;
    public String zerogo_at;

    public void setId(long id) {
        this.id = id;
    }

    public void setZerogo_at(String zerogo_at) {
        this.zerogo_at = zerogo_at;
    }

    public void setRemainissues(int remainissues) {
        this.remainissues = remainissues;
    }

    public void setJoinissues(int joinissues) {
        this.joinissues = joinissues;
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

    public void setGid(long gid) {
        this.gid = gid;
    }
}
