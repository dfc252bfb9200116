/*
 * Contract for turning a JSON response into a BaseType: one overload for a single object, one for
 * an array.
 */
package com.pelvania.paike.parsers;

import com.pelvania.paike.domain.BaseType;
import com.pelvania.paike.domain.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转换网络资源到对应的BaseType数据函数接口
 *
 */
public interface Parser<T extends BaseType> {
	/**
	 * Returns a Group of T for an array response.
	 */
	Group<T> parse(JSONArray res) throws JSONException;
	/**
	 * Returns one T for an object response.
	 */
	T parse(JSONObject res) throws JSONException;
}
