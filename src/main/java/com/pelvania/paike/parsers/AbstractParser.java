/*
 * Base parser for responses that arrive as a single JSON object. The array overload always throws,
 * so subclasses only supply the object overload.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本的Parser实现，留给调用方实现parse方法
 *
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {
	
	@Override
	public Group<T> parse(JSONArray res) throws JSONException {
		// Any caller that hands an array to a parser built on this class gets a JSONException,
		// never a Group.
		throw new JSONException("Unexpected JSONArray parse type encountered");
	}
	
	/**
	 * 留给子类去实现的转换方法
	 */
	@Override
	public abstract T parse(JSONObject res) throws JSONException;
}
