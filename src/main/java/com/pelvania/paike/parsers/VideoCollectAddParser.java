/*
 * Builds a VideosCollectAdd from the status. If no status key exists, the result is null.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.VideosCollectAdd;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 添加收藏结果
 */
public class VideoCollectAddParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.i("tag","添加收藏结果："+res);
		VideosCollectAdd result = null;
		if(res.has("status")){
			String status = res.getString("status");
			// On success only the status is stored; msg is not read.
			if(status.equals("success")){
				result = new VideosCollectAdd();
				result.setStatus(status);
			}else{
				result = new VideosCollectAdd();
				result.setStatus("fail");
				// Any non-success status is stored as "fail". Here msg is required, so getString
				// throws JSONException when it is absent.
				result.setMsg(res.getString("msg"));
			}
		}
		return result;
	}

}
