/*
 * Downloads an image URL into memory and decodes it. When decoding works and a card is mounted, it
 * writes the same bytes to the image cache under the URL's MD5 name, where the local loader finds
 * them next time. Any download error yields null.
 */
package com.pelvania.paike.cache.tool;

import android.graphics.drawable.Drawable;

import com.pelvania.paike.cache.AixiYouCacheTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片，并存入SD卡图片缓存
 */
public class AixiYouDefaultNetImageLoader implements AixiYouBaseImageLoader {

	@Override
	public Drawable loadDrawable(String url) {
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits stop a pool thread from waiting without end on a
			// stalled server.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The whole body is buffered so that the same bytes can be both decoded and saved
			// without reading the stream twice.
			data = out.toByteArray();
		} catch (Exception e) {
			return null;
		}
		Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(data), null);
		if (drawable != null && AixiYouCacheTools.SDCardTool.sdCardMounted()) {
			AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH);
			try {
				FileOutputStream fos = new FileOutputStream(new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH,
						AixiYouCacheTools.StringTool.createFileNameByPath(url)));
				fos.write(data);
				fos.close();
			} catch (Exception e) {
				// A failed cache write is only logged; the caller still gets the decoded image.
				e.printStackTrace();
			}
		}
		return drawable;
	}
}
