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
		// Never returns null. The status is copied as sent, so callers must check it themselves.
		UpdateInfo updateinfo=new UpdateInfo();
		JSONObject arrjson = null;
		if(res.has("status")){
			updateinfo.setStatus(res.getString("status"));
		}
		if(res.has("data")){
			// "data" must be a JSON object, or this throws JSONException. Absent fields stay
			// unset.
			arrjson = res.getJSONObject("data");
			if(arrjson.has("appName")){
				updateinfo.setAppName(arrjson.getString("appName"));
			}
			if(arrjson.has("appVersion")){
				updateinfo.setAppVersion(arrjson.getString("appVersion"));
			}
			if(arrjson.has("upgradeUrl")){
				updateinfo.setUpgradeUrl(arrjson.getString("upgradeUrl"));
			}
			if(arrjson.has("message")){
				updateinfo.setMessage(arrjson.getString("message"));
			}
			if(arrjson.has("upgrade")){
				updateinfo.setUpgrade(arrjson.getString("upgrade"));
			}
			if(arrjson.has("userip")){
				updateinfo.setUserIp(arrjson.getString("userip"));
			}
		}
		return updateinfo;
	}

}
