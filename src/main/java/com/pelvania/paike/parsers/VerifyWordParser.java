/*
 * Fills a SensitiveWord from the status. When the status is "novalid", it also reads msg to decide
 * which of title and description failed the check.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.SensitiveWord;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 检测关键字数据解析
 */
public class VerifyWordParser extends AbstractParser{

	@Override
	public BaseType parse(JSONObject res) throws JSONException {
		SensitiveWord verifyword = new SensitiveWord();
		if(res.has("status")){
			verifyword.setStatus(res.getString("status"));
		}
		// Any other status leaves both flags at their defaults.
		if(verifyword.getStatus() != null && "novalid".equals(verifyword.getStatus())){
			if(res.has("msg")){
				String result = res.getString("msg");
				// A comma is taken to mean that both fields were named, so both are marked as
				// failing.
				if(result.contains(",")){
					verifyword.setDescOk(false);
					verifyword.setTitleOk(false);
				}else if(result.contains("title")){
					verifyword.setDescOk(true);
					verifyword.setTitleOk(false);
				}else if(result.contains("description")){
					verifyword.setDescOk(false);
					verifyword.setTitleOk(true);
				}
			}
		}
		return verifyword;
	}

}
