/*
 * Reply to editing a video's details: a status string and a data string, both settable and
 * readable.
 */
package com.pelvania.paike.domain;

/**
 * 修改视频信息的结果
 */
public class UpdateResult implements BaseType {

	private String status;
	private String data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
