/*
 * Holds one shared prize post: author, goods, text, comma-joined image urls and praise, share and
 * hot counters. getImags and getImageCoun split imgs on commas into imags lazily and keep the
 * result for later calls. An empty imgs resets imags to an empty array. isPraused starts false,
 * and the other setters only assign.
 */
package com.galnera.zeroshop.model;

import android.text.TextUtils;

import com.galnera.zeroshop.utils.StringUtil;

public class SDShowPrizeEntity {
	private static final long serialVersionUID = 1L;
	public long id;
	public long uid;
	public long gid;
	public String nickname;
	public String headpic;
	public String created_at;
	public int issue;
	public String goodstitle;
	public String title;
	public String text;
	public String imgs;
	public String ip;
	public String addr;
	public int praisedtimes;
	public int sharedtimes;
	public int imageCoun;
	public int hotstatus;
	public String[] imags;
	public boolean isPraused = false;

	/**
	 * Counts the comma-separated urls in imgs, splitting into imags on first use. For example,
	 * "a.jpg,b.jpg" gives 2, and "a.jpg," gives 1 because split drops trailing empty parts. If
	 * StringUtil.isEmpty reports imgs empty, imags becomes an empty array and 0 is returned.
	 */
	public int getImageCoun() {
		if (StringUtil.isEmpty(imgs)) {
			imags = new String[] {};
		} else {
			// Splits only once: a non-null imags, including one set through setImags, is used as
			// is even if imgs has since changed.
			if(imags == null){
				imags = imgs.split(",");
			}
			return imags.length;
		}
		return 0;
	}
	
	/**
	 * Same split-and-cache as getImageCoun, but emptiness is tested with TextUtils.isEmpty, true
	 * for null or zero length. The result is never null: an empty array, a fresh split or the
	 * cached array.
	 */
	public String[] getImags() {
		if (TextUtils.isEmpty(imgs)) {
			imags = new String[] {};
		} else {
			if(imags == null){
				imags = imgs.split(",");
			}
		}
		return imags;
	}
	
	/**
	 * Replaces the cached array directly, so later getters return it without re-splitting imgs
	 * unless imgs is empty.
	 */
	public void setImags(String[] imags) {
		this.imags = imags;
	}

	public void setIsPraused(boolean isPraused) {
		this.isPraused = isPraused;
	}

	public void setImageCoun(int imageCoun) {
		this.imageCoun = imageCoun;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setIssue(int issue) {
		this.issue = issue;
	}

	public void setGoodstitle(String goodstitle) {
		this.goodstitle = goodstitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setPraisedtimes(int praisedtimes) {
		this.praisedtimes = praisedtimes;
	}

	public void setSharedtimes(int sharedtimes) {
		this.sharedtimes = sharedtimes;
	}

	public void setHotstatus(int hotstatus) {
		this.hotstatus = hotstatus;
	}

}
