// Stand-in for the third-party ShareSDK (not in any registry): the app's calls only; there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}

	public static void stopSDK(Context context) {
	}
}
