/*
 * Holds one category entry in public fields: id, title, picture, channel, app, version and url.
 */
package com.galnera.zeroshop.model;

public class LQGShopClassificationEntity {
    public int id;
    public String title;
    public String pic;
    public String channel;
    public String app;
    public String version;
    public String url;
}
