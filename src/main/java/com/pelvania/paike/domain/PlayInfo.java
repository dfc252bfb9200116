/*
 * Holder for a video's cover image URL and the parallel lists of segment URLs and durations; the
 * getters return the live lists, which are filled in place.
 */
package com.pelvania.paike.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频封面与各分段的播放地址、时长（秒）
 */
public class PlayInfo implements BaseType {

	private String image_url;
	private List<String> play_urls = new ArrayList<String>();
	private List<Integer> durations = new ArrayList<Integer>();

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public List<String> getPlay_urls() {
		return play_urls;
	}

	public List<Integer> getDurations() {
		return durations;
	}
}
