/*
 * Holds the server's reply to login or registration: the access token, its lifetime in seconds and
 * the user id, all fixed at construction.
 */
package com.pelvania.paike.domain;

/**
 * 登录、注册的返回信息
 */
public class RespMessage implements BaseType {

	private String access_token;
	private int expire_in;
	private String user_id;

	public RespMessage(String access_token, int expire_in, String user_id) {
		this.access_token = access_token;
		this.expire_in = expire_in;
		this.user_id = user_id;
	}

	public String getAccess_token() {
		return access_token;
	}

	/** 有效期（秒） */
	public int getExpire_in() {
		return expire_in;
	}

	public String getUser_id() {
		return user_id;
	}
}
