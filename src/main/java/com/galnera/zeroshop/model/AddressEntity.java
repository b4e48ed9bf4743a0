/*
 * Serializable base for address records, holding only the int id that RealAddressEntity and
 * ThirdAddressEntity inherit.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

public class AddressEntity implements Serializable {

    public int id;

}
