package com.galnera.zeroshop.model;

/**
 * uid is a string here, while other entities hold it as a long.
 */
public class Winners {
	//uid //用户id			
	public String uid;
	// nickname //用户昵称
	public String nickname;
	// headpic //用户头像
	public String headpic;
}
