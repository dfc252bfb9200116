/*
 * One comment on a video, with all fields kept as strings. Only uname, cotent and pubdate have
 * getters; the other fields can only be set. Unlike the other reply types here it does not
 * implement BaseType and is carried inside VideosListComment.
 */
package com.pelvania.paike.domain;

/**
 * 视频评论
 */
public class VideoComment {

	private String tid;
	private String cid;
	private String uid;
	private String uname;
	private String anonymous;
	private String cotent;
	private String pubdate;
	private String size;
	private String local;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public String getCotent() {
		return cotent;
	}

	public void setCotent(String cotent) {
		this.cotent = cotent;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setLocal(String local) {
		this.local = local;
	}
}
