/*
 * Holder for the delete call's answer, a status string and a message, each with a getter and
 * setter.
 */
package com.pelvania.paike.domain;

/**
 * 删除视频的结果
 */
public class DeleteResult implements BaseType {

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
