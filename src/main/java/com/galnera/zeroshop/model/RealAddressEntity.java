/*
 * Address subtype with name, sheng, shi, qu, detail, tel and postcode strings, built either empty
 * or from a name, phone and detail.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

public class RealAddressEntity extends AddressEntity implements Serializable {

	public String name;
	public String sheng;
	public String shi;
	public String qu;
	public String detail;
	public String tel;
	public String postcode;

	public RealAddressEntity() {
		super();
	}
	
	/**
	 * Sets sheng, shi and qu to empty strings rather than leaving them null; postcode stays null
	 * and the inherited id keeps its default 0.
	 */
	public RealAddressEntity(String name, String tel, String detail){
		super();
		this.name = name;
		this.tel = tel;
		this.detail = detail;
		this.sheng = "";
		this.shi = "";
		this.qu = "";
	}

}
