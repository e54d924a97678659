// Replacement for the afinal library's AjaxParams (not served by any registry): the fields of a
// POST. Text fields only => application/x-www-form-urlencoded UTF-8; any file part => multipart/form-data.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {

	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> files = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	/**
	 * A null key or value is stored here as given, whereas afinal's AjaxParams skips the put; a
	 * null value in a multipart body becomes an empty text part.
	 */
	public void put(String key, String value) {
		texts.put(key, value);
	}

	public void put(String key, InputStream in, String fileName) {
		files.put(key, in);
		fileNames.put(key, fileName);
	}

	/** 请求体：FinalHttp 用 */
	public HttpEntity getEntity() throws IOException {
		if (files.isEmpty()) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : texts.entrySet()) {
				list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			return new UrlEncodedFormEntity(list, "UTF-8");
		}
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(utf8);
		for (Map.Entry<String, String> e : texts.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(),
					ContentType.create("text/plain", utf8));
		}
		for (Map.Entry<String, InputStream> e : files.entrySet()) {
			// 读成字节，请求有固定长度（不用 chunked）
			builder.addBinaryBody(e.getKey(), e.getValue().readAllBytes(), ContentType.DEFAULT_BINARY,
					fileNames.get(e.getKey()));
		}
		return builder.build();
	}
}
