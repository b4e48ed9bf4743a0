/*
 * Serializable value object for one tag: an id, a title, a checked flag, and resource ids for a
 * background and for left and right drawables. Every field has a plain getter and setter with no
 * checks.
 */
package com.galnera.zeroshop.tagview;

import java.io.Serializable;

public class Tag implements Serializable {

    /**
     * A fixed serial version keeps serialized tags readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private boolean isChecked;
    private int backgroundResId, leftDrawableResId, rightDrawableResId;

    /**
     * Leaves title null, and id, checked and every resource id at their zero defaults.
     */
    public Tag(){

    }

    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getId() {
        return id;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
