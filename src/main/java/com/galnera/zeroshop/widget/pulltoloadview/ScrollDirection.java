/*
 * Three states for a scroll: up, down, or unchanged.
 */
package com.galnera.zeroshop.widget.pulltoloadview;

public enum ScrollDirection {
    UP, DOWN, SAME
}
