package com.pelvania.paike;

import android.hardware.Camera;
import android.os.Build;

import com.pelvania.paike.domain.Filter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用的全局设置
 */
public class AppSetting {

	/** the API level, as a decimal string */
	public static String OS_VERSION = Build.VERSION.SDK;

	/** the server's base URL, ending in "/"; tests and the start point it at the stub server */
	public static String SERVER_URL = "http://localhost:8080/";

	public static String TOKEN = "paike";

	public static String APPID = "332707";

	public static String CLIENTIP = "";

	/** the upload form's file field */
	public static String KEY_NAME = "file";

	public static String SHARESDK_APPKEY = "paike";

	/** the camera's colour effects that the app offers, keyed by their Camera.Parameters value */
	public static Map<String, Filter> filters = new LinkedHashMap<String, Filter>();

	static {
		addFilter(R.string.filter11, Camera.Parameters.EFFECT_NONE, R.drawable.filter_none_default, R.drawable.filter_none_select);
		addFilter(R.string.filter12, Camera.Parameters.EFFECT_MONO, R.drawable.filter_mono_default, R.drawable.filter_mono_select);
		addFilter(R.string.filter13, Camera.Parameters.EFFECT_NEGATIVE, R.drawable.filter_negative_default, R.drawable.filter_negative_select);
		addFilter(R.string.filter14, Camera.Parameters.EFFECT_SOLARIZE, R.drawable.filter_solarize_default, R.drawable.filter_solarize_select);
		addFilter(R.string.filter15, Camera.Parameters.EFFECT_SEPIA, R.drawable.filter_sepia_default, R.drawable.filter_sepia_select);
		addFilter(R.string.filter16, Camera.Parameters.EFFECT_POSTERIZE, R.drawable.filter_posterize_default, R.drawable.filter_posterize_select);
		addFilter(R.string.filter17, Camera.Parameters.EFFECT_WHITEBOARD, R.drawable.filter_white_board_default, R.drawable.filter_white_board_default);
		addFilter(R.string.filter18, Camera.Parameters.EFFECT_BLACKBOARD, R.drawable.filter_black_board_default, R.drawable.filter_black_board_select);
		addFilter(R.string.filter19, Camera.Parameters.EFFECT_AQUA, R.drawable.filter_aqua_default, R.drawable.filter_aqua_select);
	}

	private static void addFilter(int nameId, String value, int filterBmp, int selectFilterBmp) {
		filters.put(value, new Filter(nameId, value, filterBmp, selectFilterBmp));
	}
}
