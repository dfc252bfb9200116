/*
 * Turns a JSON response string into a BaseType by handing the top-level JSONObject to the given
 * Parser, reporting JSON errors and empty objects as AiXiYouParserException.
 */
package com.pelvania.paike.util;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.exception.AiXiYouParserException;
import com.pelvania.paike.parsers.Parser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	public static BaseType consume(Parser<? extends BaseType> parser, String json) throws AiXiYouParserException {
		JSONObject topLevel;
				
		// wrap a bare value so it can be parsed as an object
		if (!json.contains("{")) { 
			// Example: the input true becomes {activte:true}, and org.json accepts the unquoted
			// key. Input with a '{' anywhere, such as an array of objects, is left as it is.
			json = "{activte:" + json + "}";
		}
		
		try {
			topLevel = new JSONObject(json);
			Iterator<String> keys = topLevel.keys();
			
			// An empty object such as {} has no keys and is rejected before the parser runs.
			if (!keys.hasNext()) {
				throw new AiXiYouParserException("Error parsing JSON response, object had no single child key.");
			}
			
			return parser.parse(topLevel);
		} catch (JSONException e) {
			throw new AiXiYouParserException("Error parsing JSON response: " + e.getMessage());
		}
	}
	
}
