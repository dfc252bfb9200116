/*
 * Collects static helpers for reading device, network and app-version details, comparing dotted
 * version strings, hashing text to MD5 hex, showing toasts and checking password and email
 * formats. The methods share no state apart from the debug flag, so they can be called in any
 * order. getToken is the only method that calls another: it builds a string from values in
 * AppSetting and hashes it with MD5Helper. Most methods that take a Context dereference it
 * directly, so they need a non-null Context.
 */
package com.pelvania.paike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pelvania.paike.AppSetting;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

	public static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * Both constants are returned by getNetType.
	 */
	public static final String NETTYPE_WIFI = "WIFI";
	public static final String NETTYPE_3G = "3G";

	/**
	 * 判断是否是最新的版本
	 * 
	 * @param newversion
	 *            新版本号
	 * @param oldversion
	 *            对比的旧版本号
	 * @return
	 */
	public static boolean isGreater(String newversion, String oldversion) {
		System.out.println("最新版本号：" + newversion);
		System.out.println("当前版本号：" + oldversion);
		if (newversion == null || newversion.trim().equals(""))
			return false;
		if (oldversion == null || oldversion.trim().equals(""))
			return true;

		// Both strings are split on '.' and compared part by part from the left, so "1.2.10"
		// counts as newer than "1.2.9" because 10 > 9 as integers, whereas a text comparison would
		// say otherwise.
		StringTokenizer versionTokens = new StringTokenizer(newversion, ".");
		StringTokenizer curVersionTokens = new StringTokenizer(oldversion, ".");

		int versionCode = 0;
		int curVersionCode = 0;

		while (versionTokens.hasMoreElements()) {
			String versionToken = versionTokens.nextToken();
			String curVersionToken = null;
			if (curVersionTokens.hasMoreElements()) {
				curVersionToken = curVersionTokens.nextToken();
			}
			// The old version ran out of parts while the new one still has one, so the new one is
			// treated as greater: "1.2.1" against "1.2" returns true.
			if (curVersionToken == null)
				return true;

			// A part that is not a plain integer, such as "1a", makes parseInt throw
			// NumberFormatException, and this method does not catch it.
			versionCode = Integer.parseInt(versionToken);
			curVersionCode = Integer.parseInt(curVersionToken);

			if (versionCode > curVersionCode) {
				return true;
			} else {
				if (versionCode < curVersionCode) {
					return false;
				}
			}
		}
		// Every compared part was equal and the new version has no more parts, so it is not
		// greater. This covers identical versions and also "1.2" against "1.2.1".
		return false;
	}

	/**
	 * 获取当前网络
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkInfo getAvailableNetWorkInfo(Context context) {
		if (context == null)
			return null;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is null both when there is no active network and when the active one reports
		// it is not available.
		NetworkInfo net = connectivity.getActiveNetworkInfo();
		if (net != null && net.isAvailable())
			return net;
		return null;
	}

	/**
	 * 当前网络是否是wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getAvailableNetWorkInfo(context);
		// This is false when there is no usable network as well as when the network is a non-Wi-Fi
		// type.
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)
			return false;
		return true;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetType(Context context) {
		// Unlike getAvailableNetWorkInfo, this does not check isAvailable, and it returns null
		// when there is no active network.
		String strNetworkType = null;

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
					strNetworkType = "wifi";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					strNetworkType = NETTYPE_3G;
				} else {
					strNetworkType = NETTYPE_WIFI;
				}
			}
		}

		return strNetworkType;
	}

	/**
	 * 获取手机唯一标识码
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		String ids = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null, so the result is reduced to an empty string and never null;
		// any spaces are removed.
		ids = telephonyManager.getDeviceId();
		if (ids != null && ids.length() > 0) {
			ids = ids.replace(" ", "");
		} else {
			ids = "";
		}
		return ids;
	}

	/**
	 * 获取手机mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// If the Wi-Fi service reports no MAC address, the result is an empty string rather than
		// null.
		macAddress = wifiInfo.getMacAddress();
		if (macAddress == null || macAddress.length() <= 0) {
			macAddress = "";
		}
		return macAddress;
	}

	/**
	 * 获取手机分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context) {
		String resolution = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int heigth = dm.heightPixels;
		// Width comes first, as in "1080*1920", using the current display metrics, which follow
		// the orientation.
		resolution = width + "*" + heigth;
		return resolution;
	}

	/**
	 * 获取手机屏幕密度
	 * 
	 * @param context
	 * @return
	 */
	public static String getDensity(Context context) {
		String mDensity = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The density is converted from float to string, so a factor of 2 becomes "2.0".
		mDensity = dm.density + "";
		return mDensity;
	}

	/**
	 * 获取手机类型
	 * 
	 * @return
	 */
	public static String getDeviceName() {
		String deviceName = Build.MODEL;
		if (deviceName == null || deviceName.length() <= 0) {
			deviceName = "";
		}
		return deviceName;
	}

	/**
	 * 获取手机的品牌
	 * 
	 * @return
	 */
	public static String getBrandName() {
		String brand = Build.BRAND;
		if (brand == null || brand.length() <= 0) {
			brand = "";
		}
		return brand;
	}

	/**
	 * 获得客户端的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getClientVersionName(Context context) {
		// Returns an empty string when the context is null, and a versionName field value that may
		// be null if the package lookup succeeds.
		String versionName = "";
		if (context == null)
			return versionName;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，flags为0
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获得客户端的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getClientVersionCode(Context context) {
		// Returns "0" when the context is null or the package lookup fails; otherwise it returns
		// the integer version code in decimal form.
		String versionCode = "0";
		if (context == null)
			return versionCode;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，flags为0
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取系统版本号
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		// This is the API level as a string taken from the older SDK field, not the release name
		// that getOSVersionName returns.
		String version = Build.VERSION.SDK;
		return version;
	}

	/**
	 * 获取系统版本名
	 * 
	 * @return
	 */
	public static String getOSVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * MD5帮助类，
	 * 
	 * @param pins
	 * @return
	 */
	public static String MD5Helper(String pins) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// The input is encoded as UTF-8 before hashing, so the same text gives the same digest
			// on every device.
			messageDigest.update(pins.getBytes("UTF-8"));
			byte[] resultByte = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < resultByte.length; i++) {
				// Each byte is masked to 0–255 and written as two lowercase hex digits, with
				// single digits padded: 0x0A becomes "0a". This gives a fixed 32-character result.
				if (Integer.toHexString(0xFF & resultByte[i]).length() == 1) {
					sb.append("0").append(
							Integer.toHexString(0xFF & resultByte[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & resultByte[i]));
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This line is reached only when MD5 or UTF-8 is unavailable; the checked exception is
		// then rethrown as an unchecked one.
		throw new RuntimeException("no device Id");
	}

	/**
	 * 获取token
	 * 
	 * @return
	 */
	public static String getToken(String deviceId) {
		StringBuffer tokenStr = new StringBuffer();
		// The hashed input is TOKEN, the device id and CLIENTIP joined with '|' in that order.
		// Changing the order or the separator changes every token that is produced.
		tokenStr.append(AppSetting.TOKEN).append("|").append(deviceId)
				.append("|").append(AppSetting.CLIENTIP);
		String md5Val = MD5Helper(tokenStr.toString());
		return md5Val;
	}

	/**
	 * 获取手机IP
	 * 
	 * @return
	 */
	public static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface mNetworkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = mNetworkInterface
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address found while walking interfaces and
					// addresses in enumeration order. This can be an IPv6 or link-local address,
					// depending on the device.
					if (!mInetAddress.isLoopbackAddress()) {
						return mInetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
		}
		// Returns null when no non-loopback address exists or when listing the interfaces throws
		// SocketException.
		return null;
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            上下文对象
	 * @param msg
	 *            显示内容
	 */
	public static void toast_short(Context context, String msg) {
		// Like its overloads, this must run on a thread with a Looper, usually the main thread,
		// because Toast needs one to show.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            上下文对象
	 * @param mst_id
	 *            如R.string.test
	 */
	public static void toast_short(Context context, int mst_id) {
		Toast.makeText(context, mst_id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            上下文对象
	 * @param msg
	 *            显示内容
	 */
	public static void toast_long(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示toast
	 * 
	 * @param context
	 *            上下文对象
	 * @param mst_id
	 *            如R.string.test
	 */
	public static void toast_long(Context context, int mst_id) {
		Toast.makeText(context, mst_id, Toast.LENGTH_LONG).show();
	}

	
	/**
	 * 验证密码
	 * @param password
	 * @return
	 */
	public static boolean passwordFormat(String password){
		boolean is_success = false;
		if(password != null){
			// Accepts 6 to 16 characters, each a letter, digit or underscore: "abc_12" passes,
			// while "abc12" is too short and "abc-12" has a bad character.
			String regular = "^[a-zA-Z0-9_]{6,16}$";
			Pattern pattern = Pattern.compile(regular);
			Matcher matcher = pattern.matcher(password);
			if(matcher.matches()){
				is_success = true;
			}
		}
		return is_success;
	}
	
	
	/**
	 * 验证邮箱
	 * @param email
	 * @return
	 */
	public static boolean emailFormats(String email){
		boolean is_success = false;
		// These quick checks reject null input, text with no '@', and lengths outside 6 to 40
		// before the regex runs. The length count includes any surrounding whitespace.
		if(email != null
				&&email.contains("@")
				&&email.length()>= 6
				&&email.length() <= 40){
			String regular = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			Pattern pattern = Pattern.compile(regular);
			Matcher matcher = pattern.matcher(email);
			if(matcher.matches()){
				is_success = true;
			}
		}
		
		return is_success;
	}
	
}
