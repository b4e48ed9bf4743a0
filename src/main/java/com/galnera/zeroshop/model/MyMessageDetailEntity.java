/*
 * Holds one message's id, title, description, url, time and picture.
 */
package com.galnera.zeroshop.model;

public class MyMessageDetailEntity {


    public int id;
    public String title;

    public String desc;
    public String url;
    public String time;
    public String pic;

}
