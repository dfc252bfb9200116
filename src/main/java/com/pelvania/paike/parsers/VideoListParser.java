/*
 * Maps a paged video list response to a VideosList only when status is "success"; otherwise it
 * returns null. Page numbers are parsed into integers, and each array element becomes a VideoInfo
 * whose fields, counts included, stay as text.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.VideoInfo;
import com.pelvania.paike.domain.VideosList;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 视频列表
 */
public class VideoListParser extends AbstractParser {

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.i("tag", "video list data  = " + res);
		VideosList videolist = new VideosList();
		JSONArray arrjson = null;
		// A missing status and a non-success status both return null.
		if (res.has("status")) {
			String status = res.getString("status");
			if (status.equals("success")) { // 解析成功
				videolist.setStatus(status);
				if (res.has("total")) {
					// These four paging values are parsed from text, so non-numeric input throws
					// NumberFormatException.
					videolist.setTotlaNum(Integer.valueOf(res.getString("total")));
				}
				if (res.has("totalpages")) {
					videolist.setTotalPages(Integer.valueOf(res
							.getString("totalpages")));
				}
				if (res.has("currentpage")) {
					videolist.setCurrentPage(Integer.valueOf(res
							.getString("currentpage")));
				}
				if (res.has("pagesize")) {
					videolist.setPagesize(Integer.valueOf(res
							.getString("pagesize")));
				}
				if (res.has("data")) { // 视频列表
					arrjson = res.getJSONArray("data");
					// Every element is added in array order, even one with none of the keys below.
					for (int i = 0; i < arrjson.length(); i++) {
						JSONObject obj = arrjson.getJSONObject(i);
						VideoInfo video = new VideoInfo();
						if (obj.has("uuid")) {
							// 设置MediaId
							video.setVideoId(obj.getString("uuid"));
						}
						// 标题
						if (obj.has("title")) {
							video.setTitle(obj.getString("title"));
						}
						// 视频播放地址
						if (obj.has("playlink")) {
							video.setPlayLink(obj.getString("playlink"));
						}
						// 缩略图
						if (obj.has("thumbpath")) {
							video.setThumbPath(obj.getString("thumbpath"));
						}
						// 描述
						if (obj.has("description")) {
							video.setDesc(obj.getString("description"));
						}
						// 标签
						if (obj.has("tag")) {
							video.setTags(obj.getString("tag"));
						}
						// 时间跨度
						if (obj.has("timespan")) {
							video.setTimespan(obj.getString("timespan"));
						}
						// 上传时间
						if (obj.has("uploadtime")) {
							video.setUploadTime(obj.getString("uploadtime"));
						}
						// 用户ID
						if (obj.has("userid")) {
							video.setUserid(obj.getString("userid"));
						}
						// 用户姓名
						if (obj.has("username")) {
							video.setUserName(obj.getString("username"));
						}
						// 用户头像
						if (obj.has("headpic")) {
							video.setHeadpic(obj.getString("headpic"));
						}
						// 播放次数
						if (obj.has("playcount")) {
							// Play, favourite and comment counts are kept as strings, unlike the
							// page values above.
							video.setPlayCount(obj.getString("playcount"));
						}
						// 收藏次数
						if (obj.has("favcount")) {
							video.setFavCount(obj.getString("favcount"));
						}
						// 评论数
						if (obj.has("commentcount")) {
							video.setCommentCount(obj.getString("commentcount"));
						}
						// 隐私设置
						if (obj.has("privacy")) {
							video.setPrivacy(obj.getString("privacy"));
						}
						// 是否审核
						if (obj.has("approvestatus")) {
							video.setApproveStatus(obj.getString("approvestatus"));
						}
						// Appends to the list that getVideos returns.
						videolist.getVideos().add(video);
					}
				}
			} else {
				videolist = null;
			}
		} else {
			videolist = null;
		}
		return videolist;
	}

}
