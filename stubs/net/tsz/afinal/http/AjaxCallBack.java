// Replacement for the afinal library's AjaxCallBack (not served by any registry): the callbacks of
// FinalHttp.post, all called on the main thread. onSuccess gets the response body as a String.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
