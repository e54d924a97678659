/*
 * Shows the home tab: an auto-scrolling strip of four local banner images above a pull-to-refresh
 * news list, with handlers that open the recycle, price and balance screens. At startup the list
 * is filled from a cached reply. If there are no cached rows, onResume runs GetDataTask instead. A
 * pull re-runs GetDataTask for page 1 and replaces the rows, while reaching the last row calls
 * loadMore to append the next page. pageNum, totalPages and isLoading are shared by these paths
 * and decide whether more pages are requested and whether the footer stays.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.example.lchaobase.utils.FileUtils;
import com.example.lchaobase.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.cache.ConfigCache;
import com.fenbevia.fenbevia.info.InfoDetailAty;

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

public class TabHomeAty extends Activity{
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FinalHttp fh = new FinalHttp();
	private MyAdapter mAdapter;
	/**
	 * Each row is a map with the keys title, releaseDate, imageUrl, image and id, copied as
	 * strings from one entry of the reply's pageBean.recordList.
	 */
	private ArrayList<Map<String, String>> mListItems;
	private View footerView;
	/**
	 * Also true while a loadMore request is in flight (set in its onStart), so it blocks loadMore
	 * both during a request and after the last page.
	 */
	private boolean isLoading = false;//标记数据是否全部加载完毕
	/**
	 * Number of the last page held in mListItems; a pull resets it to 1, and loadMore raises it
	 * only after a non-empty page arrives.
	 */
	private int pageNum = 1; // 加载更多的页数
	private int totalPages = 1;// 总页数
	/**
	 * The cache file name is built from the news list URL. Its rows decide both the startup
	 * display and whether onResume fetches.
	 */
	private File cacheFile = new File(MyApplication.mSdcardDataDir+"/"
            + StringUtils.replaceUrlWithPlus(MyApplicationApi.NEWS_LIST));// 加载缓存
	
	private AutoScrollViewPager ADpager;
	/**
	 * MyPagerAdapter serves these same ImageView instances both as pages and as their page keys.
	 */
	private ArrayList<ImageView> tabImageViews = new ArrayList<ImageView>();
			
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_home_aty);
		
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.update(this);
		
		LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The four full-size banners alternate between two drawables, stretched with FIT_XY to
		// fill the pager.
		ImageView advert1 = new ImageView(this);
		advert1.setLayoutParams(tabLp);
		advert1.setImageResource(R.drawable.temp_tab_home_advert1);
		advert1.setScaleType(ImageView.ScaleType.FIT_XY);
		tabImageViews.add(advert1);
		
		ImageView advert2 = new ImageView(this);
		advert2.setLayoutParams(tabLp);
		advert2.setImageResource(R.drawable.temp_tab_home_advert2);
		advert2.setScaleType(ImageView.ScaleType.FIT_XY);
		tabImageViews.add(advert2);
		
		ImageView advert3 = new ImageView(this);
		advert3.setLayoutParams(tabLp);
		advert3.setImageResource(R.drawable.temp_tab_home_advert1);
		advert3.setScaleType(ImageView.ScaleType.FIT_XY);
		tabImageViews.add(advert3);
		
		ImageView advert4 = new ImageView(this);
		advert4.setLayoutParams(tabLp);
		advert4.setImageResource(R.drawable.temp_tab_home_advert2);
		advert4.setScaleType(ImageView.ScaleType.FIT_XY);
		tabImageViews.add(advert4);
		
		ADpager = (AutoScrollViewPager) findViewById(R.id.tab_home_view_pager);
		ADpager.setAdapter(new MyPagerAdapter());
		// Pages advance every 4500 ms, and the scroll animation is slowed by a factor of 3.5;
		// onPause stops the scrolling and onResume restarts it.
		ADpager.setInterval(4500);
		ADpager.setAutoScrollDurationFactor(3.5);
		ADpager.startAutoScroll();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.tab_home_pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The pull-to-refresh list puts its own header at position 0, so position 1 is row
				// 0. With 10 rows the footer sits at position 11, which gives 10, fails the check
				// and opens nothing.
				if(position-1<mListItems.size()){
					Intent in = new Intent (TabHomeAty.this,InfoDetailAty.class);
					in.putExtra("newsId", mListItems.get(position-1).get("id"));
					in.putExtra("releaseDate", mListItems.get(position-1).get("releaseDate"));
					startActivity(in);
				}
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull always reloads the first page, so GetDataTask replaces mListItems instead
				// of appending to it.
				pageNum = 1; // 初始化页面
				String label = DateUtils.formatDateTime(TabHomeAty.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
				
			}
		});
		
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
		
		mAdapter= new MyAdapter();
		 footerView = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		// The footer stays only while more pages may load; every path that ends paging removes it.
		actualListView.addFooterView(footerView);
		actualListView.setAdapter(mAdapter);
				
		// Cached rows are shown at once and pageNum stays 1. When they are shown, onResume skips
		// the automatic fetch, so new data comes only from a pull.
		if (cacheFile.exists() && cacheFile.isFile()) {// 读取缓存
			try {
				String resultCache = FileUtils.readTextFile(cacheFile);
				JSONArray ja = new JSONObject(resultCache).getJSONObject("pageBean").getJSONArray("recordList");

				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						Map<String,String> tmp = new HashMap<String,String>();
						tmp.put("title", jb.getString("title"));
						tmp.put("releaseDate", jb.getString("releaseDate"));
						tmp.put("imageUrl", jb.getString("imageUrl"));
						tmp.put("image", jb.getString("image"));
						tmp.put("id", jb.getString("id"));
						mListItems.add(tmp);
					}
					// A cached page of fewer than 10 rows is taken as the last one, so isLoading
					// is set and the footer is removed.
					if (ja.length() < 10) {
						isLoading = true;
						actualListView.removeFooterView(footerView);
					}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	//回收
	public void recoverClick (View v){
		Intent in = new Intent(this, RecycleAty.class);
		startActivity(in);
	}
	//报价
	public void priceClick (View v){
		Intent in = new Intent(this, PriceAty.class);
		startActivity(in);
	}
	//积分
	public void balanceClick (View v){
	    Intent in = new Intent(this, BalanceAty.class);
	    startActivity(in);
	}   
			
	/**
	 * Fetches page pageNum of the news list off the UI thread and replaces the list with it; it
	 * serves both pulls and the first load from onResume.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> { // 参数，进度，返回值

		@Override
		protected String doInBackground(Void... params) {
			// postSync blocks until the reply arrives, which is why it runs here; the reply text
			// goes on to onPostExecute.
			AjaxParams param = new AjaxParams();
			param.put("pageNum", String.valueOf(pageNum));
			return (String) fh.postSync(MyApplicationApi.NEWS_LIST, param);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply keeps the current rows; onRefreshComplete still closes the refresh
			// header.
			if (result == null) {
				if (TabHomeAty.this == null) {
					return;
				}
				Toast.makeText(TabHomeAty.this,
						"获取数据失败.", Toast.LENGTH_SHORT)
						.show();
				actualListView.removeFooterView(footerView);
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			
			JSONArray ja;
			try {
				ja = new JSONObject(result).getJSONObject("pageBean")
						.getJSONArray("recordList");
					// The reply is parsed a second time for pageBean.pageCount; if that key is
					// missing, the exception skips the row update.
					totalPages = new JSONObject(result).getJSONObject("pageBean")
						.getInt("pageCount");
				if (ja.length() > 0) {
					// The list is cleared only once new rows are in hand, so an empty or broken
					// reply leaves the old list on screen.
					mListItems.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jb = ja.getJSONObject(i);
						Map<String,String> tmp = new HashMap<String,String>();
						tmp.put("title", jb.getString("title"));
						tmp.put("releaseDate", jb.getString("releaseDate"));
						tmp.put("imageUrl", jb.getString("imageUrl"));
						tmp.put("image", jb.getString("image"));
						tmp.put("id", jb.getString("id"));
						mListItems.add(tmp);
					}

					// Example: pageNum 1 with pageCount 1 sets isLoading and drops the footer;
					// with pageCount 3, isLoading stays false and scrolling to the end calls
					// loadMore.
					if (pageNum >= totalPages) {
						isLoading = true;
						actualListView.removeFooterView(footerView);
					} else {
						isLoading = false;
					}
					// Only a non-empty reply is handed to ConfigCache under the list URL, the same
					// URL that cacheFile's name is built from.
					ConfigCache.setUrlCache(result, MyApplicationApi.NEWS_LIST);
				} else if (result.contains("recordList")) { // 没数据了
					if (TabHomeAty.this == null) {
						return;
					}
					Toast.makeText(TabHomeAty.this,
							"暂无新闻", Toast.LENGTH_SHORT)
							.show();
					actualListView.removeFooterView(footerView);
					mListItems.clear();
					isLoading = true;
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// When parsing fails but the text still names recordList, the reply is treated as
				// empty and the footer is removed; other failures change nothing.
				if (result.contains("recordList")) { // 没数据了，status
					if (TabHomeAty.this == null) {
						return;
					}
					Toast.makeText(TabHomeAty.this,
							"暂无新闻", Toast.LENGTH_SHORT)
							.show();
					actualListView.removeFooterView(footerView);
					
				} 
			}
			// Reached for every non-null reply, including parse failures, so the refresh header
			// closes.
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Requests the page after pageNum asynchronously and appends its rows. pageNum rises only when
	 * that page has rows, so after a failure the next scroll to the end asks for the same page
	 * again.
	 */
	public void loadMore() {
		AjaxParams param = new AjaxParams();
		param.put("pageNum", String.valueOf(pageNum+1));
	    fh.post(MyApplicationApi.NEWS_LIST, param, new AjaxCallBack<Object>() {
	    	
	    	@Override
            public void onFailure(Throwable t, String strMsg) {
    			super.onFailure(t, strMsg);
    			if(TabHomeAty.this == null){
    				return;
    			}
    			Toast.makeText(TabHomeAty.this,"获取数据失败.",
    	                Toast.LENGTH_SHORT).show();
    			actualListView.removeFooterView(footerView);
    			// Clearing isLoading lets a later scroll to the end retry.
    			isLoading = false;
    		}
	    	
	    	@Override
	    	public void onStart() {
	    		super.onStart();
	    		// Set as the request starts, so repeated last-item events send no duplicate
	    		// requests.
	    		isLoading = true;
	    	}

	    	public void onSuccess(Object t) {
	            super.onSuccess(t);
	            JSONArray ja;
	            try {
	            	if (t == null) {
	    				if (TabHomeAty.this == null) {
	    					return;
	    				}
	    				Toast.makeText(TabHomeAty.this,
	    						"获取数据失败.", Toast.LENGTH_SHORT)
	    						.show();
	    				actualListView.removeFooterView(footerView);
	    				isLoading = false;
	    				return;
	    			}
	            	ja = new JSONObject(String.valueOf(t))
							.getJSONObject("pageBean").getJSONArray(
									"recordList");
					
	            	totalPages = new JSONObject(String.valueOf(t))
					.getJSONObject("pageBean").getInt("pageCount");
	            	
					if (ja.length() > 0) {
						// Example: with pageNum 2 and pageCount 3, page 3 is requested; on success
						// pageNum becomes 3, which reaches totalPages, so loading stops and the
						// footer goes.
						pageNum++;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							Map<String,String> tmp = new HashMap<String,String>();
							tmp.put("title", jb.getString("title"));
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

					} else {
						// An empty page appends nothing and leaves pageNum unchanged.
						if (TabHomeAty.this == null) {
							return;
						}
						Toast.makeText(TabHomeAty.this,
								"获取数据失败.", Toast.LENGTH_SHORT)
								.show();
						actualListView.removeFooterView(footerView);
						isLoading = false;
					}

	            } catch (JSONException e) {
	                e.printStackTrace();
	                if (TabHomeAty.this == null) {
						return;
					}
					Toast.makeText(TabHomeAty.this,
							"获取数据失败.", Toast.LENGTH_SHORT)
							.show();
					actualListView.removeFooterView(footerView);
					isLoading = false;
	            }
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
		ADpager.stopAutoScroll();
	}
	
	@Override
    public void onResume() {
         super.onResume();
         ADpager.startAutoScroll();
         
         // A fetch starts only when there is no cache file (or it gave no rows) and no refresh
         // already running. Without the isRefreshing check, every resume before the first reply
         // would start another task.
         if ((!cacheFile.exists() || !cacheFile.isFile() || mListItems.isEmpty())
                 && !mPullRefreshListView.isRefreshing()) {
             new GetDataTask().execute();
             // Shows the refresh header as if the user had pulled, so isRefreshing reports true
             // until onPostExecute calls onRefreshComplete.
             mPullRefreshListView.setRefreshing(true);
         }
    }
		
	/**
	 * Draws one row per entry of mListItems; getItem and getItemId carry no data, so the click
	 * handler reads mListItems directly.
	 */
	class MyAdapter extends BaseAdapter {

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
			// A recycled row already holds its ViewHolder in its tag, so findViewById runs only
			// when a row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.tab_home_lv_item, null, true);
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.tab_home_lv_textview);
				holder.image = (ImageView) convertView.findViewById(R.id.tab_home_lv_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the "title" entry is drawn; id and releaseDate are read only when a row is
			// clicked.
			holder.title.setText(mListItems.get(position).get("title"));
			return convertView;
		}

	}
	
	/**
	 * instantiateItem returns the prebuilt view itself as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tabImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(tabImageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(tabImageViews.get(position));
			return tabImageViews.get(position);
		}

	}
	
	static class ViewHolder {
		TextView title;
		ImageView image;
	}

}
