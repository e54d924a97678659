/*
 * Shows a paged news list with pull-to-refresh and load-more. onCreate fills the list from a
 * cached first-page reply when one exists; otherwise onResume starts GetDataTask. GetDataTask
 * fetches page pageNum synchronously off the UI thread, replaces the rows and caches the reply.
 * Reaching the last row calls loadMore, which posts page pageNum+1 asynchronously and appends its
 * rows. isLoading and the footer view are shared by both paths to block overlapping loads and to
 * mark the end of the list. Tapping a row opens InfoDetailAty with that row's id and releaseDate.
 */
package com.fenbevia.fenbevia.info;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.FileUtils;
import com.example.lchaobase.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.cache.ConfigCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabInfoAty extends Activity {

	/**
	 * Footer shown under the rows. It is removed once the last page is reached or a load fails.
	 */
	private View footerView;
	/**
	 * True while loadMore's request runs and also once no pages remain. onLastItemVisible calls
	 * loadMore only when this is false.
	 */
	private boolean isLoading = false;

	private FinalHttp fh = new FinalHttp();

	/**
	 * Each row is a map with the keys title, content, releaseDate, imageUrl, image and id. The
	 * adapter and the click listener both index into it.
	 */
	private ArrayList<Map<String, String>> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	private ListView actualListView;

	/**
	 * The last page loaded. A refresh resets it to 1, and loadMore increments it only after a
	 * non-empty page.
	 */
	private int pageNum = 1;
	/**
	 * Taken from pageBean.pageCount in the latest reply.
	 */
	private int totalPages = 1;
	/**
	 * File name is the NEWS_LIST URL passed through replaceUrlWithPlus, inside the app data
	 * directory.
	 */
	private File cacheFile = new File(MyApplication.mSdcardDataDir
			+ "/"
			+ StringUtils.replaceUrlWithPlus(MyApplicationApi.NEWS_LIST));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_info_aty);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.tab_info_pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position-1 maps the tap to a list index, and a tap on the footer is skipped. For
				// example, with 10 rows the footer gives position-1 equal to 10, and 10 < 10 is
				// false.
				if((position-1)<mListItems.size()){
					Intent in = new Intent(TabInfoAty.this, InfoDetailAty.class);
					in.putExtra("newsId", mListItems.get(position-1).get("id"));
					in.putExtra("releaseDate", mListItems.get(position-1).get("releaseDate"));
					startActivity(in);
				}
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// A refresh always starts again from page 1, and GetDataTask then replaces
						// all rows.
						pageNum = 1;
						String label = DateUtils.formatDateTime(
								TabInfoAty.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isLoading) {
							loadMore();
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();

		mListItems = new ArrayList<Map<String, String>>();
		mAdapter = new MyAdapter();
		footerView = getLayoutInflater().inflate(R.layout.listview_footer,null);
		// The footer is added before setAdapter because older ListView versions reject footers
		// added afterwards.
		actualListView.addFooterView(footerView);
		actualListView.setAdapter(mAdapter);
		// If the cache holds records, they fill the list and onCreate returns. onResume then skips
		// the network fetch because the rows are shown.
		if (cacheFile.exists() && cacheFile.isFile()) {
			try {
				String resultCache = FileUtils.readTextFile(cacheFile);
				JSONArray ja = new JSONObject(resultCache).getJSONObject("pageBean")
						.getJSONArray("recordList");
				// An empty cached array falls through, which leaves the list empty so that
				// onResume fetches.
				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						Map<String, String> tmp = new HashMap<String, String>();
						tmp.put("title", jb.getString("title"));
						tmp.put("content", jb.getString("content"));
						tmp.put("releaseDate", jb.getString("releaseDate"));
						tmp.put("imageUrl", jb.getString("imageUrl"));
						tmp.put("image", jb.getString("image"));
						tmp.put("id", jb.getString("id"));
						mListItems.add(tmp);
					}

					// A short cached page is treated as the only page. For example, 7 rows set
					// isLoading to true and remove the footer, which stops load-more.
					if (ja.length() < 10) {
						isLoading = true;
						actualListView.removeFooterView(footerView);
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches only when there is no cache file or it gave no rows. The isRefreshing check keeps
		// a resume during a refresh from starting a second task.
		if (!cacheFile.exists() || !cacheFile.isFile() || mListItems.isEmpty()) {
			if (!mPullRefreshListView.isRefreshing()) {
				new GetDataTask().execute();
				// Shows the refresh indicator; onPostExecute closes it with onRefreshComplete.
				mPullRefreshListView.setRefreshing(true);
			}
		}
	}

	public void loadMore() {
		AjaxParams param = new AjaxParams();
		// Asks for the page after the last one loaded. pageNum itself is not changed until rows
		// arrive.
		param.put("pageNum", String.valueOf(pageNum + 1));
		fh.post(MyApplicationApi.NEWS_LIST, param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (TabInfoAty.this != null) {
					Toast.makeText(TabInfoAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Blocks further loadMore calls until a callback clears it.
				isLoading = true;
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (t == null) {
					if (TabInfoAty.this == null) {
						return;
					}
					Toast.makeText(TabInfoAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
					return;
				}
				try {
					JSONArray ja = new JSONObject(String.valueOf(t))
							.getJSONObject("pageBean")
							.getJSONArray("recordList");
					// The reply is parsed a second time here to read the page count.
					totalPages = new JSONObject(String.valueOf(t))
							.getJSONObject("pageBean").getInt("pageCount");
					if (ja.length() > 0) {
						pageNum = pageNum + 1;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("title", jb.getString("title"));
							tmp.put("content", jb.getString("content"));
							tmp.put("releaseDate", jb.getString("releaseDate"));
							tmp.put("imageUrl", jb.getString("imageUrl"));
							tmp.put("image", jb.getString("image"));
							tmp.put("id", jb.getString("id"));
							mListItems.add(tmp);
						}
						// For example, page 3 of a pageCount of 3 keeps isLoading true and drops
						// the footer, so scrolling to the end no longer loads.
						if (pageNum >= totalPages) {
							isLoading = true;
							actualListView.removeFooterView(footerView);
						} else {
							isLoading = false;
						}
					} else {
						// On an empty page pageNum is unchanged, and isLoading is reset so that a
						// later scroll can ask for the same page again.
						if (TabInfoAty.this == null) {
							return;
						}
						Toast.makeText(TabInfoAty.this, "获取数据失败.",
								Toast.LENGTH_SHORT).show();
						actualListView.removeFooterView(footerView);
						isLoading = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (TabInfoAty.this == null) {
						return;
					}
					Toast.makeText(TabInfoAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
				}
				// Runs after every path except the null-reply return above.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			AjaxParams param = new AjaxParams();
			// Uses the current pageNum, which is 1 on first load and after a refresh.
			param.put("pageNum", String.valueOf(pageNum));
			return (String) fh.postSync(MyApplicationApi.NEWS_LIST,
					param);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply counts as a failed fetch, and the refresh indicator is closed here
			// because the closing calls below run only in the else branch.
			if (result == null) {
				if (TabInfoAty.this != null) {
					Toast.makeText(TabInfoAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					mPullRefreshListView.onRefreshComplete();
				}
			} else {
				try {
					JSONArray ja = new JSONObject(result).getJSONObject("pageBean").getJSONArray("recordList");
					totalPages = new JSONObject(result).getJSONObject("pageBean").getInt("pageCount");
					if (ja.length() > 0) {
						// Old rows are kept until a non-empty page arrives and replaces them.
						mListItems.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("title", jb.getString("title"));
							tmp.put("content", jb.getString("content"));
							tmp.put("releaseDate", jb.getString("releaseDate"));
							tmp.put("imageUrl", jb.getString("imageUrl"));
							tmp.put("image", jb.getString("image"));
							tmp.put("id", jb.getString("id"));
							mListItems.add(tmp);
						}
						if (pageNum >= totalPages) {
							isLoading = true;
							actualListView.removeFooterView(footerView);
						} else {
							isLoading = false;
						}
						// Only replies with rows are cached, so the next onCreate can show them
						// without a fetch.
						ConfigCache.setUrlCache(result,
								MyApplicationApi.NEWS_LIST);
					} else {
						// An empty recordList means there is no news: the rows are cleared and
						// load-more is turned off.
						if (result.contains("recordList")) {
							if (TabInfoAty.this == null) {
								return;
							}
							Toast.makeText(TabInfoAty.this, "暂无新闻", Toast.LENGTH_SHORT)
									.show();
							actualListView.removeFooterView(footerView);
							mListItems.clear();
							isLoading = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse error the "no news" toast shows only if the text still names
					// recordList.
					if (result.contains("recordList")) {
						if (TabInfoAty.this == null) {
							return;
						}
						Toast.makeText(TabInfoAty.this, "暂无新闻", Toast.LENGTH_SHORT)
								.show();
						actualListView.removeFooterView(footerView);
					}
				}
				mAdapter.notifyDataSetChanged();
				// Closes the indicator whether the parse succeeded or failed.
				mPullRefreshListView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Binds each row's title, content (as the subtitle) and releaseDate; getCount follows
	 * mListItems.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated once and keep a ViewHolder in their tag, and recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.tab_info_lv_item, null, true);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tab_home_lv_tv_title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.tab_home_lv_tv_subtitle);
				holder.date = (TextView) convertView.findViewById(R.id.tab_home_lv_tv_date);
				holder.image = (ImageView) convertView.findViewById(R.id.tab_home_lv_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(mListItems.get(position).get("title"));
			holder.subTitle.setText(mListItems.get(position).get("content"));
			holder.date.setText(mListItems.get(position).get("releaseDate"));

			return convertView;
		}

	}

	/**
	 * Caches a row's subviews so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView date;
		ImageView image;
	}
}
