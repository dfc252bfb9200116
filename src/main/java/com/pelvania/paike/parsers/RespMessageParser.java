/*
 * Reads a token response into a RespMessage. It does not check any status field.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.RespMessage;
import com.pelvania.paike.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RespMessageParser extends AbstractParser {
	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		LogUtils.e("tag", " --- " + res.toString());
		// All three keys are required. If any one is missing, JSONException is thrown before a
		// RespMessage is built.
		String access_token = res.getString("access_token");
		int expire_in = res.getInt("expires_in");
		String user_id = res.getString("user_id");
		return new RespMessage(access_token, expire_in, user_id);
	}
}
