package com.galnera.zeroshop.model;

/**
 * 跑马灯消息; content is HTML. Type 1 links to a goods period whose id is in data.
 */
public class MarqueeEntity {
	public String content;
	public int type;
	/**
	 * A period id kept as text, read only when type is 1.
	 */
	public String data;
}
