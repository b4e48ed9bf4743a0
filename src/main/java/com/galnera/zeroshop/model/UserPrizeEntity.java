/*
 * One prize won by the user, one entry of the prize list; the fields take the names of the keys in
 * the sample response below.
 */
package com.galnera.zeroshop.model;

//	http://localhost/user/prize?uid=1&start=0&count=10
/**
 * 用户所用奖列表
 *
 */
public class UserPrizeEntity {
	//{"code":200,"data":[{"gid":10,"title":"20元ITUNES礼品卡中国内地","img":"","issue":33,"joinintimes":39,"totaltimes":39,"ghid":435,"opened_at":"","luckyno":"256"}],"errcode":0}
	public long gid;
	public String title;
	public String img;
	public int issue;
	public int joinintimes;
	public int totaltimes;
	public long ghid;
	public String opened_at;
	public String luckyno;
}
