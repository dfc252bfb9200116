/*
 * Plain holder for one activity entry with a name, an appkey and an event_id, read and written
 * only through its getters and setters.
 */
package com.pelvania.paike.domain;

/**
 * 活动
 */
public class Activity {

	private String name;
	private String appkey;
	private String event_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
}
