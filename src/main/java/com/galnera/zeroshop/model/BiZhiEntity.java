/*
 * Holds three strings, url, num and swurl, as public fields with no behaviour.
 */
package com.galnera.zeroshop.model;

public class BiZhiEntity {
    public String url;
    public String num;
    public String swurl;
}
