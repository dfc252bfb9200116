/*
 * Fills an UpdateInfo from the top-level status and from optional fields inside data. Absent keys
 * leave their fields unset.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.UpdateInfo;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 更新信息
 * 
 */
public class UpgradeInfoParser extends AbstractParser {

	@Override  
	public UpdateInfo parse(JSONObject res) throws JSONException {
		LogUtils.i("update info data  = " + res);
		// Unlike most parsers here, this one never returns null. Callers must inspect the status
		// themselves.
		UpdateInfo updateinfo=new UpdateInfo();
		JSONObject data = null;
		if(res.has("status")){
			// The status is stored whatever its value; no success check is made.
			updateinfo.setStatus(res.getString("status"));
		}
		if(res.has("data")){
			// getJSONObject throws JSONException if data exists but is not an object.
			data = res.getJSONObject("data");
			if(data.has("appName")){
				updateinfo.setAppName(data.getString("appName"));
			}
			if(data.has("appVersion")){
				updateinfo.setAppVersion(data.getString("appVersion"));
			}
			if(data.has("upgradeUrl")){
				updateinfo.setUpgradeUrl(data.getString("upgradeUrl"));
			}
			if(data.has("message")){
				updateinfo.setMessage(data.getString("message"));
			}
			if(data.has("upgrade")){
				updateinfo.setUpgrade(data.getString("upgrade"));
			}
			if(data.has("userip")){
				updateinfo.setUserIp(data.getString("userip"));
			}
		}
		return updateinfo;
	}

}
