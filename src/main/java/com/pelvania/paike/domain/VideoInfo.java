/*
 * Describes one video, either one listed by the server (id, title, play link, thumbnail,
 * description, tags, length text, upload time, owner, counts, privacy, approval status) or a file
 * on the device (path, media-store id, duration). It is Serializable, so a whole object can be
 * passed or stored in serialized form. Tags, timespan, favorite count and privacy can be set but
 * have no getters.
 */
package com.pelvania.paike.domain;

import java.io.Serializable;

/**
 * 视频信息（服务器上的视频，或本地视频文件）
 */
public class VideoInfo implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String videoId;
	private String title;
	private String playLink;
	private String thumbPath;
	private String desc;
	private String tags;
	private String timespan;
	private String uploadTime;
	private String userid;
	private String userName;
	private String headpic;
	/**
	 * Counts are kept as the strings received, not numbers, so parse them before doing arithmetic.
	 */
	private String playCount;
	private String favCount;
	private String commentCount;
	private String privacy;
	private String approveStatus;
	/** 本地视频的路径、媒体库id、时长（毫秒） */
	private String path;
	/**
	 * Zero until setVid is called, since a long field starts at 0.
	 */
	private long vid;
	/**
	 * Milliseconds in an int, so the largest value is about 24.8 days.
	 */
	private int duration;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlayLink() {
		return playLink;
	}

	public void setPlayLink(String playLink) {
		this.playLink = playLink;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getPlayCount() {
		return playCount;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public void setFavCount(String favCount) {
		this.favCount = favCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getApproveStatus() {
		return approveStatus;
	}

	public void setApproveStatus(String approveStatus) {
		this.approveStatus = approveStatus;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
