package com.galnera.zeroshop.model;

/**
 * Home banner; a url starting with "@" links to the goods gid, anything else is a web page.
 */
public class BannerEntity {
	public String img;
	public String title;
	public String url;
	/**
	 * Only read when url starts with "@"; any other url opens a web page.
	 */
	public long gid;
	public String share_content;
	public String share_icon;
	public String share_title;
	public String share_url;
}
