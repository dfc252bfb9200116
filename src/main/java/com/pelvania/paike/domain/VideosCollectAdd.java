/*
 * Reply to adding a video to favorites: a status string and a message string, both settable and
 * readable.
 */
package com.pelvania.paike.domain;

/**
 * 添加收藏的结果
 */
public class VideosCollectAdd implements BaseType {

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
