package com.galnera.zeroshop.model;

public class SearchActivityEntity {
    public String title;
    public int id;
    public String pic;
    public String url;
    public String app;
    public String version;

    public String share_title;
    public String share_url;
    public String share_icon;
    public String share_content;

}
