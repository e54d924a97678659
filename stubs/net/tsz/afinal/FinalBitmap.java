// Replacement for the afinal library's FinalBitmap (not served by any registry): shows the loading
// image, fetches the URL over HTTP on an AsyncTask, decodes it with BitmapFactory and sets it;
// sets the load-fail image when the URL is empty/"null"/bad, the status is not 200 or the bytes
// do not decode. Bitmaps are kept in memory by URL; no disk cache (the cache arguments are unused).
package net.tsz.afinal;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

public class FinalBitmap {

	private int loadingImage;
	private int loadfailImage;
	private boolean destroyed;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	// 每个 ImageView 最后要显示的 url（列表复用的 View 不被旧结果覆盖）
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public static FinalBitmap create(Context ctx, String diskCachePath, float memoryCacheSizePercent,
			int diskCacheSize, int threadSize) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final ImageView imageView, final String url) {
		wanted.put(imageView, url);
		if (url == null || url.length() == 0 || "null".equals(url)) {
			setFail(imageView);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				try {
					CloseableHttpClient client = new DefaultHttpClient();
					try {
						CloseableHttpResponse resp = client.execute(new HttpGet(url));
						try {
							if (resp.getStatusLine().getStatusCode() != 200 || resp.getEntity() == null) {
								return null;
							}
							byte[] data = EntityUtils.toByteArray(resp.getEntity());
							return BitmapFactory.decodeByteArray(data, 0, data.length);
						} finally {
							resp.close();
						}
					} finally {
						client.close();
					}
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (destroyed || !url.equals(wanted.get(imageView))) {
					return;
				}
				if (bitmap == null) {
					setFail(imageView);
				} else {
					cache.put(url, bitmap);
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	private void setFail(ImageView imageView) {
		if (loadfailImage != 0) {
			imageView.setImageResource(loadfailImage);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		destroyed = true;
		cache.clear();
	}
}
