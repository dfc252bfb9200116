/*
 * Maps a user response to a User only when status is "success" and a data object exists. Otherwise
 * it returns null. The three count fields arrive as text and are parsed into integers.
 */
package com.pelvania.paike.parsers;

import android.util.Log;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 映射User 头像、用户昵称、视频数目、喜欢数目、播放列表数目
 * 
 */
public class UserParser extends AbstractParser {

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		
		
		Log.d("userinfo","useriinfo = "+res.toString());
		
		// A response without a status falls through to the final return of null.
		if(res.has("status")){
			String status = res.getString("status");
			// Any status other than "success" returns null at once, before a User is created.
			if(status == null || !status.equals("success")){
				return null;
			}
			
			User user=new User();
			// If data is missing, the User built above is dropped and null is returned.
			if(res.has("data")){
				JSONObject data = res.getJSONObject("data");
				if(data.has("userid")){
					user.setUserid(data.getString("userid"));
				}
				if(data.has("username")){
					user.setNickName(data.getString("username"));
				}
				//用户头像
				if(data.has("headpic")){
					user.setHeadpic(data.getString("headpic"));
				}
				//视频数目
				if(data.has("videocount")){
					// Integer.valueOf throws NumberFormatException on non-numeric text. The same
					// holds for the two counts below.
					user.setVideocount(Integer.valueOf(data.getString("videocount")));
				}
				//喜欢数量
				if(data.has("favcount")){
					user.setFavcount(Integer.valueOf(data.getString("favcount")));
				}
				//播放列表
				if(data.has("playlistcount")){
					user.setPlaylistcount(Integer.valueOf(data.getString("playlistcount")));
				}
			}else{
				user=null;
			}
			
			return user;
		}
		
		
		return null;
	}

}
