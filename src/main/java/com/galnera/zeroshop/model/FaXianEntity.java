package com.galnera.zeroshop.model;

/**
 * 发现菜单项; url "#1".."#15" opens a built-in screen, anything else a web page.
 */
public class FaXianEntity {
	public String title;
	public String desc;
	public String img;
	// 角标图片url
	public String hot;
	/**
	 * "#1".."#15" open a built-in screen; any other value opens a web page.
	 */
	public String url;
	public String share_content;
	public String share_icon;
	public String share_title;
	public String share_url;
}
