/*
 * Result type for the activities call; status and total can only be set, and getActivityList
 * returns the live list, so entries are added to it in place.
 */
package com.pelvania.paike.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityList implements BaseType {

	private String status;
	private int total;
	private List<Activity> activityList = new ArrayList<Activity>();

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}
}
