/*
 * Holds the user's activation flag as a string; it can be set but not read.
 */
package com.pelvania.paike.domain;

/**
 * 用户激活状态
 */
public class UserIsActivte implements BaseType {

	private String isActive;

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
}
