/*
 * Serializable list item for one goods issue, with public fields and plain setters.
 * ShopCartEntity.addShopCartEntity turns it into a cart row: id is the key, img and title become
 * image and name, total fills both price and totalNum, and remain becomes nowNum. multi and isten
 * are copied across. Only this source caps buyNum at 10 when isten is 1.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

public class LQGGoodsItemEntity implements Serializable{

    /**
     * Fixed serialization version; changing it makes instances serialized with the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * '单期id',
     */
    public long id;
    /**
     * title表示标题，
     */
    public String title;
    /**
     * issue表示期号，
     */
    public String issue;

    /**
     * total表示商品价值
     */
    public int total;

    /**
     * remain表示剩余价值、
     */
    public int remain;
    /**
     * 单期总需参与次数
     */
    public int multi;
    /**
     * img表示图片，
     */
    public String img;
    /*
     * 是否免费
     */
    public int isten;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMulti(int multi) {
        this.multi = multi;
    }

    public void setIsten(int isten) {
        this.isten = isten;
    }
}
