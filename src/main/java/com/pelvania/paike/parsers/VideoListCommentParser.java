/*
 * Builds a VideosListComment from a total count and a content array. Comments are read only when
 * total is above zero. Each comment's text has its image tags turned into bracket markers, and
 * entries whose text ends up blank are left out. The returned object is never null.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.VideoComment;
import com.pelvania.paike.domain.VideosListComment;
import com.pelvania.paike.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 视频列表评论
 * 
 */
public class VideoListCommentParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.i("tag", "comment list = " + res);
		VideosListComment comments = new VideosListComment();
		JSONArray arrjson = null;
		// Total stays 0 when the key is missing, and that skips comment parsing below.
		int total = 0;
		if (res.has("total")) {
			String totalText = res.getString("total");
			if (null != totalText) {
				// Non-numeric text throws NumberFormatException.
				total = Integer.valueOf(totalText);
				comments.setTotal(total);
			}
		}
		// A zero or negative total means setComments is never called, whatever the content array
		// holds.
		if(total > 0){
			if (res.has("content")) {
				arrjson = res.getJSONArray("content");
				List<VideoComment> commentlist = new ArrayList<VideoComment>();
				for (int i = 0; i < arrjson.length(); i++) {
					JSONObject obj = arrjson.getJSONObject(i);
					VideoComment comment = new VideoComment();
					if (obj.has("tid")) {
						comment.setTid(obj.getString("tid"));
					}
					if (obj.has("cid")) {
						comment.setCid(obj.getString("cid"));
					}
					if (obj.has("uid")) {
						comment.setUid(obj.getString("uid"));
					}
					if (obj.has("uname")) {
						comment.setUname(obj.getString("uname"));
					}
					if (obj.has("anonymous")) {
						comment.setAnonymous(obj.getString("anonymous"));
					}
					
					String content;
					if (obj.has("content")) {
						content = obj.getString("content");
						// 将表情图片标签替换为 [image_xxx] 形式
						if (content != null
								&& content.contains("<img src")) {
							int index = content.indexOf("<img src");
							comment.setCotent(String.valueOf(index));
							content = content.replaceAll(".gif' />", "]");
							content = content
									.replaceAll(
											"<img src='http://img.bbs.cntv.cn/images/smilies/apicomment/",
											"[image_");
							// The converted text replaces whatever was set just above.
							comment.setCotent(content);
						} else if (content != null
								&& !content.trim().equals("")) {
							comment.setCotent(content);
						}
					}
					if (obj.has("pubdate")) {
						comment.setPubdate(obj.getString("pubdate"));
					}
					if (obj.has("size")) {
						comment.setSize(obj.getString("size"));
					}
					if (obj.has("locale")) {
						comment.setLocal(obj.getString("locale"));
					}
					// Comments with no text, or with blank text, are dropped. The list can
					// therefore be shorter than the content array.
					if (comment.getCotent() != null
							&& !comment.getCotent().trim().equals("")) {
						commentlist.add(comment);
					}
				}
				// The list is set even when it is empty.
				comments.setComments(commentlist);
			}
		}
		return comments;
	}

}
