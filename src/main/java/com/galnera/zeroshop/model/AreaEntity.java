package com.galnera.zeroshop.model;

/**
 * Base of the area tree read from assets/area.json (province → city → country); each level adds
 * its own child list.
 */
public class AreaEntity {
	/**
	 * The only field every level of the tree shares.
	 */
	public String name;
}
