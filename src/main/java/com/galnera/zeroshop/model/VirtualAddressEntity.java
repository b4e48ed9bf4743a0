/*
 * Address for a non-physical delivery, adding a type code and a phone number to AddressEntity; the
 * two-argument constructor sets just these two.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

public class VirtualAddressEntity extends AddressEntity implements Serializable {
    // {"address":"","areaid":0,"consignee":"","id":0,"isdefault":0,"name":"","nameid":0,"postcode":"","tel":"","type":0}
    /** 0:支付宝,1:微信,2:qq,3:手机充值*/
    public int type;
    public String tel;
    
    public VirtualAddressEntity() {
		
	}
    public VirtualAddressEntity(String tel, int type) {
		this.tel = tel;
		this.type = type;
	}
    
    
}
