package com.galnera.zeroshop.model;

/**
 * Saved prize remark stored through FastDB; id is the auto-increment key, so a new entity is
 * inserted without one.
 */
public class RemarkEntity {
	/**
	 * Left at 0 for a new remark; the database assigns the key on insert.
	 */
	public int id;
	public String message;

	public RemarkEntity() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
