/*
 * Shows the user's orders in a pull-to-refresh list. The rows come from a list of string maps,
 * which the inner adapter draws. On create it builds the list and, if a cache file exists, fills
 * it from that file. On resume and on pull, a background task fetches page 1 and replaces the
 * rows. Reaching the last row posts a request for the next page and appends it. pageNum,
 * totalPages and isLoading are shared by all three paths, and isLoading also marks that the last
 * page is reached. Orders with status 0 can be cancelled through a dialog, after which page 1 is
 * fetched again.
 */
package com.fenbevia.fenbevia.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.FileUtils;
import com.example.lchaobase.utils.PreferencesUtils;
import com.example.lchaobase.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.cache.ConfigCache;
import com.fenbevia.fenbevia.tools.JsonUtil;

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

/**
 * 我的订单列表页
 */
public class TabOrderAty extends Activity {

  /**
   * Each map holds six strings copied from one JSON record (id, type, limit_date, recover_address,
   * status, grade), and the adapter and click listener read them by these exact keys.
   */
  private ArrayList<Map<String, String>> mListItems;// 订单列表数据源

  private PullToRefreshListView mPullRefreshListView;// 下拉刷新列表
  private MyAdapter mAdapter;// 适配器
  private View footerView;// 底部栏
  /**
   * While true, reaching the last row starts no request. It is set during a load-more request and
   * also once the last page is reached, so it serves as both a busy flag and an end-of-data flag.
   */
  private boolean isLoading = false;// 判断当前是否正在加载
  private ListView actualListView;// 具体的listview

  private ProgressDialog pd;// 进度条

  private FinalHttp fh = new FinalHttp();// 网络请求

  /**
   * Highest page already shown. Load-more asks for pageNum + 1, and every refresh resets it to 1.
   */
  private int pageNum = 1;// 页码
  /**
   * Page count from pageBean.pageCount in the latest response, compared with pageNum to decide
   * when paging stops.
   */
  private int totalPages = 1;// 总页码

  /**
   * Path in the app data directory, named from the order-list URL after replaceUrlWithPlus. It is
   * read once in onCreate so orders appear before the network answers.
   */
  private File cacheFile =
      new File(MyApplication.mSdcardDataDir + "/"
          + StringUtils.replaceUrlWithPlus(MyApplicationApi.VIEW_ORDER_LIST));// 缓存文件

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_order_aty);

    // Not cancelable, so it stays up until the cancel-order callbacks close it. Only those
    // callbacks show it.
    pd = new ProgressDialog(TabOrderAty.this);
    pd.setMessage("数据加载中");
    pd.setCancelable(false);

    mPullRefreshListView =
        (PullToRefreshListView) findViewById(R.id.tab_order_pull_refresh_list);

    /*
     * 设置listView为空的时候显示的图片
     */
    ImageView newEmptyView = new ImageView(this);
    // The empty-state image fills the list area, and CENTER_INSIDE keeps its ratio while shrinking
    // it to fit.
    LinearLayout.LayoutParams tabLp =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    newEmptyView.setLayoutParams(tabLp);
    newEmptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    newEmptyView.setImageResource(R.drawable.order_lv_null);
    mPullRefreshListView.setEmptyView(newEmptyView);

    /*
     * 设置监听事件
     */
    mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Position p maps to mListItems index p - 1, so position 0 is never treated as an order.
        // The check drops taps on the footer: with 3 orders the footer sits at position 4, and 4 -
        // 1 = 3 fails the test.
        if (position - 1 < mListItems.size()) {
          Intent in = new Intent(TabOrderAty.this, OrderDetailAty.class);
          in.putExtra("orderId", mListItems.get(position - 1).get("id"));
          startActivity(in);
        }
      }
    });

    mPullRefreshListView
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

          @Override
          public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull always restarts from page 1, because GetDataTask replaces the rows instead of
            // appending them.
            pageNum = 1;
            String label =
                DateUtils.formatDateTime(TabOrderAty.this,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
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

    // The footer is added to the inner ListView before setAdapter. Older Android versions reject
    // addFooterView once an adapter is set.
    actualListView = mPullRefreshListView.getRefreshableView();
    mListItems = new ArrayList<>();
    mAdapter = new MyAdapter();
    footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
    actualListView.addFooterView(footerView);
    actualListView.setAdapter(mAdapter);

    // Fills rows from the cached JSON with the same field set as the network paths. A missing key
    // throws JSONException, which is only logged, so rows parsed before it stay in the list.
    if (cacheFile.exists() && cacheFile.isFile()) {
      String resultCache;
      try {
        resultCache = FileUtils.readTextFile(cacheFile);
        JSONArray ja = new JSONObject(resultCache).getJSONObject("pageBean")
            .getJSONArray("recordList");
        if (ja.length() > 0) {
          for (int i = 0; i < ja.length(); i++) {
            JSONObject jb = ja.getJSONObject(i);
            Map<String, String> tmp = new HashMap<String, String>();
            tmp.put("id", jb.getString("id"));
            tmp.put("type", jb.getString("type"));
            tmp.put("limit_date", jb.getString("limit_date"));
            tmp.put("recover_address", jb.getString("recover_address"));
            tmp.put("status", jb.getString("status"));
            tmp.put("grade", jb.getString("grade"));
            mListItems.add(tmp);
          }

          // Ten is treated as the page size. If the cache holds 7 records, that page is assumed to
          // be the last, so load-more is disabled and the footer removed.
          if (ja.length() < 10) {
            isLoading = true;
            actualListView.removeFooterView(footerView);
          }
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
    // Skips starting a second fetch while a refresh is running. Otherwise it fetches page 1 and
    // shows the spinner. This also runs right after onCreate, so cached rows are replaced once the
    // first page arrives.
    if (!(mPullRefreshListView.isRefreshing())) {
      pageNum = 1;
      new GetDataTask().execute();
      mPullRefreshListView.setRefreshing(true);
    }
  }

  /**
   * 加载更多数据
   */
  public void loadMore() {
    // Uses the same phone and pageNum request as GetDataTask, but posts it asynchronously and
    // appends the returned records to mListItems.
    AjaxParams param = new AjaxParams();
    param.put("phone",
        PreferencesUtils.getStringPreference(TabOrderAty.this, "UserInfo",
            "phone", ""));
    // pageNum is not advanced here. It only grows once the next page actually returned rows, so a
    // failed request leaves the same page to be asked for again.
    param.put("pageNum", String.valueOf(pageNum + 1));
    fh.post(MyApplicationApi.VIEW_ORDER_LIST, param, new AjaxCallBack<Object>() {
      @Override
      public void onFailure(Throwable t, String strMsg) {
        super.onFailure(t, strMsg);
        if (TabOrderAty.this == null)
          return;
        Toast.makeText(TabOrderAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
            .show();
        actualListView.removeFooterView(footerView);
        isLoading = false;
      }

      @Override
      public void onStart() {
        super.onStart();
        // Set as the request starts, so repeated last-row events while it is in flight start no
        // duplicates.
        isLoading = true;
      }

      @Override
      public void onSuccess(Object t) {
        super.onSuccess(t);
        // A null body is handled like a failure: toast, footer removed, isLoading reset so paging
        // can be tried again.
        if (t == null) {
          if (TabOrderAty.this == null)
            return;
          Toast.makeText(TabOrderAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
              .show();
          actualListView.removeFooterView(footerView);
          isLoading = false;
          return;
        }
        JSONArray ja;
        try {
          ja =
              new JSONObject(String.valueOf(t)).getJSONObject("pageBean")
                  .getJSONArray("recordList");
          totalPages =
              new JSONObject(String.valueOf(t)).getJSONObject("pageBean")
                  .getInt("pageCount");
          // A non-empty page advances pageNum and appends the rows. An empty page is reported as a
          // failure.
          if (ja.length() > 0) {
            pageNum++;
            for (int i = 0; i < ja.length(); i++) {
              JSONObject jb = ja.getJSONObject(i);
              Map<String, String> tmp = new HashMap<String, String>();
              tmp.put("id", jb.getString("id"));
              tmp.put("type", jb.getString("type"));
              tmp.put("limit_date", jb.getString("limit_date"));
              tmp.put("recover_address", jb.getString("recover_address"));
              tmp.put("status", jb.getString("status"));
              tmp.put("grade", jb.getString("grade"));
              mListItems.add(tmp);
            }
            // With totalPages = 3, the second load-more brings pageNum to 3. isLoading then stays
            // true and the footer goes, so no further requests follow.
            if (pageNum == totalPages) {
              isLoading = true;
              actualListView.removeFooterView(footerView);
            } else {
              isLoading = false;
            }

          } else {
            if (TabOrderAty.this == null)
              return;
            Toast.makeText(TabOrderAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
                .show();
            actualListView.removeFooterView(footerView);
            isLoading = false;
          }

        } catch (JSONException e) {
          e.printStackTrace();
          if (TabOrderAty.this == null)
            return;
          Toast.makeText(TabOrderAty.this, "获取数据失败.", Toast.LENGTH_SHORT)
              .show();
          actualListView.removeFooterView(footerView);
          isLoading = false;
        }
        // Reached after success, empty page and parse error alike, so appended rows are drawn in
        // every case.
        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void onLoading(long count, long current) {
        super.onLoading(count, current);
      }
    });
  }

  /**
   * 刷新数据
   */
  private class GetDataTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      // Runs off the main thread. postSync blocks until the response arrives, and its body is
      // passed to onPostExecute as a String, or null.
      AjaxParams param = new AjaxParams();
      param.put("phone",
          PreferencesUtils.getStringPreference(TabOrderAty.this, "UserInfo",
              "phone", ""));
      // Sends the current pageNum, which is reset to 1 before every start of this task.
      param.put("pageNum", String.valueOf(pageNum));
      return (String) fh.postSync(MyApplicationApi.VIEW_ORDER_LIST, param);
    }

    @Override
    protected void onPostExecute(String result) {
      // Null result: the toast shows, the footer is removed and the spinner stops, but the current
      // rows and the adapter stay unchanged.
      if (result == null) {
        if (TabOrderAty.this == null)
          return;
        Toast.makeText(TabOrderAty.this, "获取数据失败.", Toast.LENGTH_SHORT).show();
        actualListView.removeFooterView(footerView);
        mPullRefreshListView.onRefreshComplete();
      } else {
        try {
          JSONArray ja =
              new JSONObject(result).getJSONObject("pageBean").getJSONArray(
                  "recordList");
          totalPages =
              new JSONObject(result).getJSONObject("pageBean")
                  .getInt("pageCount");
          // The whole response is saved under the list URL, but only after both pageBean fields
          // were read without error.
          ConfigCache.setUrlCache(result,
              MyApplicationApi.VIEW_ORDER_LIST); // 添加缓存
          if (ja.length() > 0) {
            // Old rows are dropped here only because replacement rows are ready. Rows from the
            // cache or from earlier load-more pages are all replaced by page 1.
            mListItems.clear();
            for (int i = 0; i < ja.length(); i++) {
              JSONObject jb = ja.getJSONObject(i);
              Map<String, String> tmp = new HashMap<String, String>();
              tmp.put("id", jb.getString("id"));
              tmp.put("type", jb.getString("type"));
              tmp.put("limit_date", jb.getString("limit_date"));
              tmp.put("recover_address", jb.getString("recover_address"));
              tmp.put("status", jb.getString("status"));
              tmp.put("grade", jb.getString("grade"));
              mListItems.add(tmp);
            }
            // Same end rule as load-more. If the server reports one page in total, 1 == 1 disables
            // load-more at once.
            if (pageNum == totalPages) {
              isLoading = true;
              actualListView.removeFooterView(footerView);
            } else {
              isLoading = false;
            }

          } else {
            // An empty recordList clears the rows, shows "no orders" and disables paging. The
            // contains check keeps a body without that word from changing anything.
            if (result.contains("recordList")) {
              if (TabOrderAty.this == null)
                return;
              Toast.makeText(TabOrderAty.this, "暂无订单", Toast.LENGTH_SHORT)
                  .show();
              actualListView.removeFooterView(footerView);
              mListItems.clear();
              isLoading = true;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // After a parse error, "no orders" is shown only if the body mentions recordList. The
          // rows themselves are kept.
          if (result.contains("recordList")) {
            if (TabOrderAty.this == null)
              return;
            Toast.makeText(TabOrderAty.this, "暂无订单", Toast.LENGTH_SHORT)
                .show();
            actualListView.removeFooterView(footerView);
          }
        }
        // Every non-null result ends here: the adapter redraws and the pull spinner stops.
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
        super.onPostExecute(result);
      }
    }
  }

  /**
   * 
   * adapter
   */
  private class MyAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Counts only orders. The ListView supplies the footer row itself.
      return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns null. The click listener reads mListItems directly, so nothing in this class calls
      // getItem.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // New rows inflate the layout and look up the six child views once, storing them in the tag.
      // Recycled rows reuse the holder from the tag.
      if (convertView == null) {
        convertView =
            getLayoutInflater().inflate(R.layout.tab_order_lv_item, null, true);
        holder = new ViewHolder();
        holder.time =
            (TextView) convertView.findViewById(R.id.tab_order_lv_tv_time);
        holder.kinds =
            (TextView) convertView.findViewById(R.id.tab_order_lv_tv_kinds);
        holder.status =
            (TextView) convertView.findViewById(R.id.tab_order_lv_tv_status);
        holder.place =
            (TextView) convertView.findViewById(R.id.tab_order_lv_tv_place);
        holder.ratingbar =
            (RatingBar) convertView.findViewById(R.id.tab_order_lv_ratingbar);
        holder.image =
            (ImageView) convertView.findViewById(R.id.tab_order_lv_image);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Text fields are set for every row, so a recycled view never shows the previous order's
      // date, type or address.
      holder.time.setText(mListItems.get(position).get("limit_date"));
      holder.kinds.setText(JsonUtil.disposeNullJson(mListItems.get(position)
          .get("type")));
      holder.place.setText(mListItems.get(position).get("recover_address"));
      // 复用的视图不保留取消订单的点击事件
      holder.image.setOnClickListener(null);
      // 按订单状态设置显示
      switch (Integer.parseInt(mListItems.get(position).get("status"))) {
        // The status code picks the label and which of the button image or rating bar shows. Only
        // status 0 gets a click handler, which opens the cancel dialog for this row's position.
        case 0:
          holder.status.setText("等待交易");
          holder.image.setVisibility(View.VISIBLE);
          holder.ratingbar.setVisibility(View.INVISIBLE);
          holder.image.setImageResource(R.drawable.tab_order_item_cancelbtn);
          holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showCancleAD(position);
            }
          });
          break;
        // Status 1, the value the cancel request writes, hides both the button and the rating.
        case 1:
          holder.status.setText("交易关闭");
          holder.image.setVisibility(View.GONE);
          holder.ratingbar.setVisibility(View.INVISIBLE);
          break;
        case 2:
          // A grade of "null" means no rating yet, so the comment image is shown. Otherwise the
          // grade is parsed as an integer and shown as stars, so "4" gives four.
          if (mListItems.get(position).get("grade").equals("null")) {
            holder.status.setText("等待交易");
            holder.ratingbar.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.tab_order_item_comment);
          } else {
            holder.status.setText("等待交易");
            holder.image.setVisibility(View.GONE);
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(Integer.parseInt(mListItems
                .get(position).get("grade")));
          }
          break;
        case 3:
          // Same split as status 2, but with the completed label.
          if (mListItems.get(position).get("grade").equals("null")) {
            holder.status.setText("交易成功");
            holder.ratingbar.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.tab_order_item_comment);
          } else {
            holder.status.setText("交易成功");
            holder.image.setVisibility(View.GONE);
            holder.ratingbar.setVisibility(View.VISIBLE);
            holder.ratingbar.setRating(Integer.parseInt(mListItems
                .get(position).get("grade")));
          }
          break;

        default:
          break;
      }

      return convertView;
    }
  }

  /**
   * 
   * ViewHolder
   */
  static class ViewHolder {
    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    TextView time;
    TextView kinds;
    TextView status;
    TextView place;
    RatingBar ratingbar;
    ImageView image;
  }

  /**
   * 取消订单提示dailog
   * 
   * @param position 下标
   */
  public void showCancleAD(final int position) {
    // The id of the row the user tapped, kept while the dialog is open.
    final String orderId = mListItems.get(position).get("id");
    // "不要取消" only closes the dialog. "确认取消" posts status 1 for the order id taken from the row
    // when the dialog was opened.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
    alertBuilder
        .setIcon(android.R.drawable.ic_menu_help)
        .setTitle("用户提示")
        .setMessage("确认取消该订单？")
        .setPositiveButton("不要取消", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        }).setNegativeButton("确认取消", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, int id) {
            AjaxParams param = new AjaxParams();
            param.put("id", orderId);
            param.put("orderStatus", "1");
            fh.post(MyApplicationApi.MODIFY_ORDER_STATUS, param,
                new AjaxCallBack<Object>() {
                  @Override
                  public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // The progress dialog shown in onStart is closed on failure as well as on
                    // success.
                    pd.cancel();
                    Toast.makeText(getApplicationContext(), "数据加载失败",
                        Toast.LENGTH_LONG).show();
                  }

                  @Override
                  public void onStart() {
                    super.onStart();
                    pd.show();
                  }

                  @Override
                  public void onSuccess(Object t) {
                    super.onSuccess(t);
                    Log.d("TabOrderAty", t.toString());
                    pd.cancel();
                    try {
                      JSONObject result = new JSONObject(t.toString());
                      // Only status 200 counts as success; it resets to page 1, reloads and closes
                      // the dialog. Status 520 shows a server error, and any other code shows no
                      // message.
                      if (result.getInt("status") == 200) {
                        Toast.makeText(getApplicationContext(), "取消订单成功",
                            Toast.LENGTH_LONG).show();
                        pageNum = 1;
                        new GetDataTask().execute();
                        mPullRefreshListView.setRefreshing(false);
                        dialog.cancel();
                      } else if (result.getInt("status") == 520) {
                        Toast.makeText(getApplicationContext(), "服务器异常",
                            Toast.LENGTH_LONG).show();
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                      Toast.makeText(getApplicationContext(), "数据加载失败",
                          Toast.LENGTH_LONG).show();
                    }
                  }
                });

          }
        });
    // The dialog is built fresh for each tap, so each one holds only the order id of its own row.
    alertBuilder.create().show();
  }

}
