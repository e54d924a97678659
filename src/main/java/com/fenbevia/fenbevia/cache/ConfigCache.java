/*
 * Saves a response body as a UTF-8 file in the app's data directory, named from the URL by
 * StringUtils.replaceUrlWithPlus, so each URL maps to one file that later writes overwrite.
 */
package com.fenbevia.fenbevia.cache;

import com.example.lchaobase.utils.StringUtils;
import com.fenbevia.fenbevia.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ConfigCache {

	// 把接口返回的数据写入以url命名的缓存文件
	public static void setUrlCache(String data, String url) {
		// While the data directory is unset nothing is written; write errors are only printed.
		if (MyApplication.mSdcardDataDir == null) {
			return;
		}
		File file = new File(MyApplication.mSdcardDataDir + "/" + StringUtils.replaceUrlWithPlus(url));
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
