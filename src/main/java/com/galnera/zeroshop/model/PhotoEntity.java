/*
 * Holds one image's parent folder path, its own path and a selection flag that starts false.
 */
package com.galnera.zeroshop.model;

public class PhotoEntity {
	// 上一层文件夹路径
	public String mParentPath;
	// 这个图片的路径
	public String mImageUrl;
	// 是否被选中
	public boolean mIsSelect = false;
}
