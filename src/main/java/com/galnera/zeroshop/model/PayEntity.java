/*
 * Holds one payment option row in public fields, plus an isChoose flag that starts false.
 */
package com.galnera.zeroshop.model;

public class PayEntity {

    public int order;
    public String event;
    public String icon;
    public String desc;
    public String dechannelsc;
    public String hot;
    public String url;
    public int type;

    public boolean isChoose;
}
