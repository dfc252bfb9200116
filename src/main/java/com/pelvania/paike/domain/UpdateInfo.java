/*
 * Version-check reply from the server: app name and version, download URL, message text, upgrade
 * code and the user's IP. Status, app name and IP can only be set, so callers read just the
 * version, URL, message and upgrade code.
 */
package com.pelvania.paike.domain;

/**
 * 版本升级信息
 */
public class UpdateInfo implements BaseType {

	private String status;
	private String appName;
	private String appVersion;
	private String upgradeUrl;
	private String message;
	private String upgrade;
	private String userIp;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** 升级代码："1" 可稍后，"2" 强制 */
	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
}
