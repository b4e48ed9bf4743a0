package com.galnera.zeroshop.model;

/**
 * 周排行
 */
public class WeekListModel {
	/**
	 * weeks counts from 0 for Monday, so Sunday is 6.
	 */
	public String dates;
	/** 0周一 1周二*/
	public int weeks;
	//排行用户的头像
	public String headPic;
}
