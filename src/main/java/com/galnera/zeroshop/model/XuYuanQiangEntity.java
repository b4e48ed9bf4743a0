package com.galnera.zeroshop.model;

/**
 * 许愿墙
 */
public class XuYuanQiangEntity {
	/*
	"uid":1,
	"prizeid":2,
	"nickname":"Test",
	"headpic":"",
	"title":"",
	"content":"",
	"imgurl":"",
	"praisedtimes":0,
	isZan
	 */
	public long uid; //用户id
	public long id;//心愿id
	public String nickname; //用户昵称
	public String headpic; //用户头像
	public String title;  //标题
	public String content; //内容
	/**
	 * Several images arrive in one string, separated by commas, and need splitting.
	 */
	public String imgurl; //图片的URL地址，多图片时每个图片地址用逗号分隔
	public int praisedtimes; //点赞次数
	/** 是否赞过*/
	public boolean isZan;
}
