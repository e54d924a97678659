// Replacement for the afinal library's FinalHttp (not served by any registry): HTTP POST with
// Apache httpclient (DefaultHttpClient, which, unlike HttpClients, needs none of the old org.apache.http
// classes that the Android host carries). post() runs on an AsyncTask and reports to an AjaxCallBack on the main
// thread; postSync() returns the body, or null on any failure (IO error, status other than 200).
package net.tsz.afinal;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.AsyncTask;

public class FinalHttp {

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public void post(final String url, final AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		cb.onStart();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... v) {
				try {
					return doPost(url, params);
				} catch (Throwable t) {
					return t;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Throwable) {
					Throwable t = (Throwable) result;
					cb.onFailure(t, t.getMessage() != null ? t.getMessage() : t.toString());
				} else {
					long len = ((String) result).length();
					cb.onLoading(len, len);
					cb.onSuccess(result);
				}
			}
		}.execute();
	}

	public Object postSync(String url) {
		return postSync(url, null);
	}

	public Object postSync(String url, AjaxParams params) {
		try {
			return doPost(url, params);
		} catch (Exception e) {
			return null;
		}
	}

	/** 发 POST，返回响应体；状态不是 200 时抛 HttpResponseException */
	private static String doPost(String url, AjaxParams params) throws IOException {
		CloseableHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(params.getEntity());
			}
			CloseableHttpResponse resp = client.execute(post);
			try {
				int code = resp.getStatusLine().getStatusCode();
				String body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
				if (code != 200) {
					throw new HttpResponseException(code, resp.getStatusLine().getReasonPhrase());
				}
				return body;
			} finally {
				resp.close();
			}
		} finally {
			client.close();
		}
	}
}
