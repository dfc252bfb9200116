/*
 * Result of a sensitive-word check: a status string plus whether the title and the description
 * passed; only the status can be read back.
 */
package com.pelvania.paike.domain;

/**
 * 敏感词检测结果
 */
public class SensitiveWord implements BaseType {

	private String status;
	private boolean titleOk;
	private boolean descOk;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitleOk(boolean titleOk) {
		this.titleOk = titleOk;
	}

	public void setDescOk(boolean descOk) {
		this.descOk = descOk;
	}
}
