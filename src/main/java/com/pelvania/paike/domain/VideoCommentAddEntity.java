/*
 * Reply to posting a comment, carrying only a status string.
 */
package com.pelvania.paike.domain;

/**
 * 添加评论的结果
 */
public class VideoCommentAddEntity implements BaseType {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
