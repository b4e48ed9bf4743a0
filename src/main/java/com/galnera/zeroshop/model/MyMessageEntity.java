package com.galnera.zeroshop.model;

/**
 * 消息; readStatus -1 means unread.
 */
public class MyMessageEntity {
	public String time;
	public String title;
	/**
	 * Only -1 means unread; every other value counts as read.
	 */
	public int readStatus;
}
