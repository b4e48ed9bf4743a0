/*
 * One user's entry in the weekly ranking, with public fields plus matching getters and setters; it
 * is Serializable, so an instance can be passed whole, for example in an Intent extra.
 */
package com.galnera.zeroshop.model;

import java.io.Serializable;

/**
 * 周排行
 */
public class WeekPHModel implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable as long as the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public long uid;
	// 昵称
	public String nickname = "——————";
	// 头像url
	public String headpic;
	// 简介
	public String signature;
	// 会员级别
	public int level;
	// 当前经验
	public int exp;
	// 日期
	public String date;
	// 本周第一天
	public int week;
	// 本月排名
	public int rank;
	
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getExp() {
		return exp;
	}
	public void setExp(int exp) {
		this.exp = exp;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
}
