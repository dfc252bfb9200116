package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.UserIsActivte;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIsActivteParser extends AbstractParser {

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		UserIsActivte activte = new UserIsActivte();
		// The whole serialized object is searched, not one field. The first match wins, in the
		// order 0, -1, 1 ("-1" holds a "1"), and anything else gives -2.
		String result = res.toString();
		if(result == null){
			activte.setIsActive("-2");
		}else if(result.contains("0")){
			activte.setIsActive("0");
		}else if(result.contains("-1")){
			activte.setIsActive("-1");
		}else if(result.contains("1")){
			activte.setIsActive("1");
		}else{
			activte.setIsActive("-2");
		}
		return activte;
	}

}
