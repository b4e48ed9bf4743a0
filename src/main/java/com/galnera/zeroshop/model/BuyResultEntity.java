/*
 * Holds one purchase result in public fields: ghid plus gtitle, times, mul and issue, all kept as
 * strings.
 */
package com.galnera.zeroshop.model;

public class BuyResultEntity {

	public long ghid;
	public String gtitle;
	public String times;
	public String mul;
	public String issue;

}
