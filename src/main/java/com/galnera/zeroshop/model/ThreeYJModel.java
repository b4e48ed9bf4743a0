package com.galnera.zeroshop.model;

/**
 * 3益街
 */
public class ThreeYJModel {
	/** 集合点数 */
	public float num;
	/** 日期 */
	public String day;
	/** 三次金额*/
	public String amount;
}
