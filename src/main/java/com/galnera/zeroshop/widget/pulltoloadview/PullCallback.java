/*
 * Two callbacks: one to load more content, one to refresh.
 */
package com.galnera.zeroshop.widget.pulltoloadview;

public interface PullCallback {
    public void onLoadMore();
    public void onRefresh();
}
