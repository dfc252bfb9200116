/*
 * Comments on a video together with a total count. The list starts empty, but setComments may
 * replace it with any list, null included.
 */
package com.pelvania.paike.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频的评论列表
 */
public class VideosListComment implements BaseType {

	private int total;
	private List<VideoComment> comments = new ArrayList<VideoComment>();

	public void setTotal(int total) {
		this.total = total;
	}

	public List<VideoComment> getComments() {
		return comments;
	}

	public void setComments(List<VideoComment> comments) {
		this.comments = comments;
	}
}
