/*
 * A picture entry: isImage always answers true, and it adds an orientation in degrees that the
 * pager rotates in steps of 90.
 */
package com.prisario.commen.entity;

public class ImageEntity extends ParentEntity {

	private int orientation;

	@Override
	public boolean isImage() {
		return true;
	}

	/** 旋转角度 */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
