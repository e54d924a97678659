/*
 * Shows a paged list of recycling prices with pull-to-refresh and load-more paging. onCreate fills
 * mListItems from a cached JSON file when one exists. onResume fetches the first page through
 * GetDataTask when there is no usable cache, a pull-down resets pageNum and fetches again, and
 * reaching the last visible row calls loadMore to append the next page. pageNum, totalPages and
 * isLoading are shared by these paths: isLoading blocks new loadMore calls while a request runs or
 * after the last page, and removing the footer view marks the end of the list. MyAdapter draws
 * each row's name, price and value from mListItems.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class PriceAty extends Activity
{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Each row is a map with the keys name, price and value; the cache reader, GetDataTask and
	 * loadMore fill it, and MyAdapter.getView reads it.
	 */
	private ArrayList<Map<String,String>> mListItems;
    private MyAdapter mAdapter;
    /**
     * This footer row stays while more pages may exist; it is removed when paging ends or a load
     * fails.
     */
    private View footerView;
    /**
     * True while a loadMore request is running or once the last page is reached; onLastItemVisible
     * checks it so that no second page request starts.
     */
    private boolean isLoading = false;
    private ListView actualListView;
    
    private FinalHttp fh = new FinalHttp();
    
    /**
     * Number of the last page shown; a refresh sets it back to 1, and only a successful loadMore
     * raises it.
     */
    private int pageNum = 1;
    
    /**
     * Page count reported by the server, overwritten by each successfully parsed response.
     */
    private int totalPages = 1;
    
    /**
     * onResume goes to the network only when this file does not exist or gave no rows.
     */
    private File cacheFile = new File(MyApplication.mSdcardDataDir + "/"
			+ StringUtils.replaceUrlWithPlus(MyApplicationApi.RECYCLE_PRICE));
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_aty);
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.price_pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// Resets paging so that, once page 1 replaces the list, the next loadMore
						// asks for page 2.
						pageNum = 1;
						
						String label = DateUtils.formatDateTime(
								PriceAty.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
				{

					@Override
					public void onLastItemVisible()
					{
						if (!isLoading)
						{
							loadMore();
						}
					}
				});
		
		actualListView = mPullRefreshListView.getRefreshableView();
		
		mListItems = new ArrayList<Map<String,String>>();
		mAdapter = new MyAdapter();
		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		// The footer is added before setAdapter because ListView on older Android versions rejects
		// footer views added after an adapter is set.
		actualListView.addFooterView(footerView);
		actualListView.setAdapter(mAdapter);
		
		// Fills the list from the saved response before any network call, so onResume can skip the
		// request when rows were read.
		if (cacheFile.exists() && cacheFile.isFile())
		{
			try
			{
				String resultCache = FileUtils.readTextFile(cacheFile);
				// The cache uses the same pageBean.recordList layout as the network responses; a
				// parse failure leaves the list empty, so onResume fetches instead.
				JSONArray ja = new JSONObject(resultCache).getJSONObject(
						"pageBean").getJSONArray("recordList");
				if (ja.length() > 0)
				{
					for (int i = 0; i < ja.length(); i++)
					{
						JSONObject jb = ja.getJSONObject(i);
						Map<String, String> tmp = new HashMap<String, String>();
						tmp.put("name", jb.getString("name"));
						tmp.put("price", jb.getString("price"));
						tmp.put("value", jb.getString("value"));
						mListItems.add(tmp);
					}
					// A cached page with fewer than 10 rows is treated as the last one. For
					// example, 7 cached rows remove the footer and set isLoading, so
					// onLastItemVisible never calls loadMore.
					if (ja.length()<10)
					{
						isLoading = true;
						actualListView.removeFooterView(footerView);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// With a readable cache present, new data comes only from pull-down or loadMore.
		if (!cacheFile.exists() || !cacheFile.isFile() || mListItems.isEmpty())
			{
				new GetDataTask().execute();
				mPullRefreshListView.setRefreshing(false);
			}	
	}
	
	public void loadMore()
	{
		AjaxParams param = new AjaxParams();
		// Asks for the page after pageNum; pageNum only goes up once its rows arrive.
		param.put("pageNum", String.valueOf(pageNum + 1));
		fh.post(MyApplicationApi.RECYCLE_PRICE, param, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);

				if (PriceAty.this == null)
				{
					return;
				}

				Toast.makeText(PriceAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
						.show();
				// The footer goes, but isLoading is cleared and pageNum is unchanged, so reaching
				// the last row again asks for the same page.
				actualListView.removeFooterView(footerView);
				isLoading = false;
			}

			@Override
			public void onStart()
			{
				super.onStart();

				// Set as soon as the request starts, so repeat last-row events are ignored until a
				// callback clears or keeps the flag.
				isLoading = true;
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);

				// An empty answer is a failure, like onFailure.
				if (t == null)
				{
					if (PriceAty.this == null)
					{
						return;
					}

					Toast.makeText(PriceAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
					return;
				}
				try
				{
					// The body is parsed twice, once for the rows and once for pageCount; a
					// missing key in either throws into the catch below.
					JSONArray ja = new JSONObject(String.valueOf(t))
							.getJSONObject("pageBean").getJSONArray(
									"recordList");

					totalPages = new JSONObject(String.valueOf(t))
							.getJSONObject("pageBean").getInt("pageCount");

					// An empty recordList is reported like a failure, and pageNum stays where it
					// was.
					if (ja.length() > 0)
					{
						pageNum++;

						for (int i = 0; i < ja.length(); i++)
						{
							JSONObject jb = ja.getJSONObject(i);
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("name", jb.getString("name"));
							tmp.put("price", jb.getString("price"));
							tmp.put("value", jb.getString("value"));
							mListItems.add(tmp);
						}
						// The end is reached when the incremented count reaches pageCount. For
						// example, with pageCount 2, the first loadMore raises pageNum from 1 to 2
						// and stops paging.
						if (pageNum>=totalPages)
						{
							isLoading = true;
							actualListView.removeFooterView(footerView);
						}
						else
						{
							isLoading = false;
						}
					}
					else
					{
						if (PriceAty.this == null)
						{
							return;
						}

						Toast
								.makeText(PriceAty.this, "获取数据失败.",
										Toast.LENGTH_SHORT).show();
						actualListView.removeFooterView(footerView);
						isLoading = false;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					
					if (PriceAty.this == null)
					{
						return;
					}

					Toast.makeText(PriceAty.this, "获取数据失败.",
							Toast.LENGTH_SHORT).show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
				}

				// Runs after every parsed or failed attempt except a null answer, which returns
				// early.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);

			}
		});
	}
	
	public void backPress(View v)
	{
		finish();
	}
	
	public void recycleClick(View v)
	{
		Intent in = new Intent(this,RecycleAty.class);
		startActivity(in);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{

			// The blocking postSync call runs off the main thread and sends no pageNum, so it gets
			// the server's default page; onPostExecute treats a null result as a failed request.
			return (String) fh.postSync(MyApplicationApi.RECYCLE_PRICE);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result == null)
			{
				if (PriceAty.this == null)
				{
					return;
				}

				Toast.makeText(PriceAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
						.show();
				actualListView.removeFooterView(footerView);
				// Ends the pull-down animation here, because the shared completion steps below run
				// only in the else branch.
				mPullRefreshListView.onRefreshComplete();
			}
			else
			{
				try
				{
					JSONArray ja = new JSONObject(result).getJSONObject(
							"pageBean").getJSONArray("recordList");
					
					totalPages = new JSONObject(result)
					.getJSONObject("pageBean").getInt("pageCount");

					// The response is handed to ConfigCache before the row count is checked, so an
					// empty page is passed along too.
					ConfigCache.setUrlCache(result,
							MyApplicationApi.RECYCLE_PRICE);

					if (ja.length() > 0)
					{					
						// The list is replaced with the new page only when the response has rows.
						mListItems.clear();

						for (int i = 0; i < ja.length(); i++)
						{
							JSONObject jb = ja.getJSONObject(i);
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("name", jb.getString("name"));
							tmp.put("price", jb.getString("price"));
							tmp.put("value", jb.getString("value"));
							mListItems.add(tmp);
						}
						// For example, pageCount 1 with pageNum 1 ends paging, while pageCount 3
						// keeps the footer and lets loadMore ask for page 2.
						if (pageNum==totalPages)
						{
							isLoading = true;
							actualListView.removeFooterView(footerView);
						}
						else
						{
							isLoading = false;
						}
					}
					else
					{
						// Separates an empty recordList from a response without one; only the
						// first shows the no-data toast, empties the list and stops paging.
						if (result.contains("recordList"))
						{
							if (PriceAty.this == null)
							{
								return;
							}

							Toast
									.makeText(PriceAty.this, "暂无数据",
											Toast.LENGTH_SHORT).show();
							actualListView.removeFooterView(footerView);
							mListItems.clear();
							isLoading = true;
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();

					// A parse error in a body whose text contains recordList is reported as no
					// data; other parse errors are only logged.
					if (result.contains("recordList"))
					{
						if (PriceAty.this == null)
						{
							return;
						}

						Toast.makeText(PriceAty.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						actualListView.removeFooterView(footerView);
					}
				}

				// Call onRefreshComplete when the list has been refreshed.
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

				super.onPostExecute(result);
			}

		}
	}
	
	/**
	 * Adapter over mListItems; getView reuses row views through the ViewHolder stored as each
	 * view's tag.
	 */
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// New rows are inflated and their three TextViews looked up once; recycled rows take
			// the holder from their tag instead.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(
						R.layout.price_lv_item, null, false);
				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.price_lv_name);

				holder.price = (TextView) convertView
						.findViewById(R.id.price_lv_price);

				holder.value = (TextView) convertView
						.findViewById(R.id.price_lv_value);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mListItems.get(position).get("name"));
			holder.price.setText(mListItems.get(position).get("price"));
			holder.value.setText(mListItems.get(position).get("value"));

			return convertView;
		}
	}

	/**
	 * Holds a row's text views so getView can bind a recycled row without calling findViewById
	 * again.
	 */
	static class ViewHolder
	{
		TextView name;
		TextView price;
		TextView value;
	}
}
