/*
 * Returns a VideoCommentAddEntity only for a "success" status, and null otherwise.
 */
package com.pelvania.paike.parsers;

import android.util.Log;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.VideoCommentAddEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 添加视频评论结果
 * 
 */
public class VideoCommentAddParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		Log.d("tag","添加评论结果："+res);
		VideoCommentAddEntity result = null;
		if(res.has("status")){
			String status = res.getString("status");
			// A non-success status gives the same null result as a missing status, so callers
			// cannot tell the two apart.
			if(status.equals("success")){
				result = new VideoCommentAddEntity();
				result.setStatus(status);
			}
		}
		return result;
	}

}
