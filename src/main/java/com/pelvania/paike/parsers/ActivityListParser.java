/*
 * Turns a list response into an ActivityList only when its status is "success"; otherwise the
 * result is null. Each array element becomes one Activity, filled from whichever of its three keys
 * it carries.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.Activity;
import com.pelvania.paike.domain.ActivityList;
import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 活动信息
 */
public class ActivityListParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.i("tag","activity list data = "+res);
		ActivityList activitylist=new ActivityList();
		JSONArray arrjson = null;
		// A missing status and a non-success status both lead to a null result, so callers must
		// handle null before using the list.
		if(res.has("status")){
			String status = res.getString("status");
			if(status.equals("success")){    //解析成功
			   activitylist.setStatus(status);
			   if(res.has("total")){
				   // Total arrives as text and is parsed here, so a non-numeric value throws
				   // NumberFormatException rather than JSONException.
				   activitylist.setTotal(Integer.valueOf(res.getString("total")));
			   }
			   if(res.has("data")){    //活动列表
				   arrjson = res.getJSONArray("data");
				   // Every element is added, even one with none of the keys; its fields are then
				   // left unset.
				   for(int i=0;i<arrjson.length();i++){
					   JSONObject obj = arrjson.getJSONObject(i);
					   Activity activity=new Activity();
					   if(obj.has("name")){
						   //设置名称
						   activity.setName(obj.getString("name"));
					   }
					   if(obj.has("appkey")){
						   //设置appkey
						   activity.setAppkey(obj.getString("appkey"));
					   }
					   if(obj.has("event_id")){
						   //设置event_id
						   activity.setEvent_id(obj.getString("event_id"));
					   }
					   // Appends to the list that getActivityList returns, in the same order as
					   // the response array.
					   activitylist.getActivityList().add(activity);
				   }
			   }
			}else{
				activitylist = null;
			}
			
		}else{
			activitylist = null;
		}
		return activitylist;
	}

}
