/*
 * Builds a PlayInfo from a response's data object: the cover image path, then each entry of a
 * nested video array as a URL and a duration. A PlayInfo is returned whenever data is present.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.PlayInfo;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 视频封面图与播放地址
 * 
 */
public class PlayInfoParser extends AbstractParser {

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		PlayInfo play=new PlayInfo();
		
		// Unlike the later keys, data is required here: getJSONObject throws JSONException when it
		// is missing.
		JSONObject obj = res.getJSONObject("data");
		if(obj.has("imagePath")){
			play.setImage_url(obj.getString("imagePath"));
		}
		if(obj.has("videoList")){
			JSONObject videoList = obj.getJSONObject("videoList");
			// The array sits under a key that has the same name as the object holding it:
			// data.videoList.videoList.
			if(videoList.has("videoList")){
				JSONArray array = videoList.getJSONArray("videoList");
				for(int i=0;i<array.length();i++){
					JSONObject videoObj=array.getJSONObject(i);
					LogUtils.i(videoObj.optString("url"));
					if(videoObj.has("url")){
						// URLs and durations are appended to separate lists. They stay aligned
						// only when every entry has both keys. For example, [{url, duration},
						// {url}] gives two URLs and one duration.
						play.getPlay_urls().add(videoObj.getString("url"));
					}
					if(videoObj.has("duration")){
						// Duration is read as text and parsed, so a non-numeric value throws
						// NumberFormatException.
						play.getDurations().add(Integer.valueOf(videoObj.getString("duration")));
					}
				}
			}
		}
		
		return play;
	}

	

}
