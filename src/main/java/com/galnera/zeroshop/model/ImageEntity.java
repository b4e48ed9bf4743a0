/*
 * Wraps a single image path string in a public field.
 */
package com.galnera.zeroshop.model;

public class ImageEntity {
	public String imageViewPath;

}
