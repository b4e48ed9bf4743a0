/*
 * Plain delivery-address record; public fields set directly, without any checks.
 */
package com.galnera.zeroshop.model;

/**
 * 收货地址
 */
public class MyAddressEntity {
	public String name;
	public String tel;
	// 省
	public String sheng;
	// 市
	public String shi;
	// 区
	public String qu;
	public String detail;
}
