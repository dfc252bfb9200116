/*
 * Account record for one user: login name, password, nickname, access token with its expiry,
 * avatar, counts of videos, favorites and playlists, and an online flag. It is Serializable, so
 * lists of accounts can be written out and read back as objects. The password can be set but has
 * no getter here.
 */
package com.pelvania.paike.domain;

import java.io.Serializable;

/**
 * 用户（账号列表以序列化方式保存在 account.txt）
 */
public class User implements BaseType, Serializable {

	/**
	 * Kept fixed so that stored account lists still read back after compatible field changes;
	 * changing it makes objects saved earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;
	private String password;
	private String nickName;
	private String accessToken;
	/** 登录过期的时间点（毫秒） */
	private long expire_in;
	private String headpic;
	private int videocount;
	private int favcount;
	private int playlistcount;
	private boolean online;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Unlike RespMessage.getExpire_in, which gives a lifetime in seconds, this is an absolute
	 * moment in milliseconds, comparable with System.currentTimeMillis.
	 */
	public long getExpire_in() {
		return expire_in;
	}

	public void setExpire_in(long expire_in) {
		this.expire_in = expire_in;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public int getVideocount() {
		return videocount;
	}

	public void setVideocount(int videocount) {
		this.videocount = videocount;
	}

	public int getFavcount() {
		return favcount;
	}

	public void setFavcount(int favcount) {
		this.favcount = favcount;
	}

	public int getPlaylistcount() {
		return playlistcount;
	}

	public void setPlaylistcount(int playlistcount) {
		this.playlistcount = playlistcount;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
