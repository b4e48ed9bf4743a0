package com.galnera.zeroshop.model;

/**
 * Home icon row entry; the first three characters of url ("#00".."#10") pick a built-in action,
 * anything else is a web page.
 */
public class LQGIconEntity {
	public String title;
	public String img;
	/**
	 * Only the first three characters are compared, so "#05x" still picks "#05".
	 */
	public String url;
	public String share_content;
	public String share_icon;
	public String share_title;
	public String share_url;
}
