/*
 * Returns an UpdateResult only when status is "success", and null otherwise. The data field is
 * kept as raw text.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.UpdateResult;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResultParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.e("tag","update result = "+res.toString());
		UpdateResult updateResult=null;
		if(res.has("status")){
			String status=res.getString("status");
			// A missing status or any other value leaves the result null.
			if(null!=status&&status.equals("success")){
				updateResult=new UpdateResult();
				updateResult.setStatus("success");
				if(res.has("data")){
					// getString returns data as text, even when it holds a nested object or array.
					updateResult.setData(res.getString("data"));
				}
			}
		}
		return updateResult;
	}

}
