/*
 * Address subtype carrying a name, an alipay account and a phone; the three-argument constructor
 * fills all three while the inherited id keeps its default 0.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

public class ThirdAddressEntity extends AddressEntity implements Serializable {

	public String name;//姓名
	public String alipay;//支付宝
	public String tel;//电话

	public ThirdAddressEntity() {
		super();
	}
	
	public ThirdAddressEntity(String name, String alipay, String tel) {
		super();
		this.name = name;
		this.alipay = alipay;
		this.tel = tel;
	}


}
