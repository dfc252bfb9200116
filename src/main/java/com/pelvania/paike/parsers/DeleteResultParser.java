/*
 * Builds a DeleteResult only for a "success" status and returns null in every other case. The
 * optional message is read from a nested data object.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.DeleteResult;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteResultParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.e("tag","update result = "+res.toString()+"........");
		DeleteResult deleteResult=null;
		if(res.has("status")){
			String status=res.getString("status");
			// With any other status, or with no status, the method falls through and returns null.
			if(null!=status&&status.equals("success")){
				deleteResult=new DeleteResult();
				deleteResult.setStatus("success");
				if(res.has("data")){
					JSONObject dataObj=res.getJSONObject("data");
					// optString gives an empty string instead of throwing when data holds no msg
					// key.
					deleteResult.setMsg(dataObj.optString("msg"));
				}
			}
		}
		return deleteResult;
	}

}
