/*
 * One page of a video listing: status, total count, page count, current page, page size and the
 * videos on that page.
 */
package com.pelvania.paike.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页视频列表
 */
public class VideosList implements BaseType {

	private String status;
	private int totlaNum;
	private int totalPages;
	private int currentPage;
	private int pagesize;
	/**
	 * Starts empty and has no setter, so it is filled in place through getVideos, which returns
	 * this same list object.
	 */
	private List<VideoInfo> videos = new ArrayList<VideoInfo>();

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTotlaNum() {
		return totlaNum;
	}

	public void setTotlaNum(int totlaNum) {
		this.totlaNum = totlaNum;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public List<VideoInfo> getVideos() {
		return videos;
	}
}
