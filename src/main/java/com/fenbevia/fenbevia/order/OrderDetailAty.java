/*
 * Shows one order's details, fetched by the order id passed in the launching Intent, and lets the
 * user view its photos, call the collector, rate them, file a complaint or cancel the order.
 * onCreate binds the views, builds a full-screen photo preview dialog and posts the id to the
 * order-detail endpoint. The success callback fills the address, photo grid and preview pages,
 * then switches on the numeric order status to show the waiting mask, the collector card, the
 * itemized totals and either the stored grade or the rating form. The collector's phone and id
 * captured there are read later by telClick and confirmClick, so they only hold values after a
 * status 2 or 3 response. Every network call here shows the shared progress dialog in onStart and
 * cancels it on success or failure; a body status of 200 means success and 520 shows a
 * server-error toast.
 */
package com.fenbevia.fenbevia.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.MypageAdapter;
import com.fenbevia.fenbevia.R;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单详情Aty
 * 
 */
public class OrderDetailAty extends Activity {
	// AfinalHttp
	private FinalHttp fh = new FinalHttp();
	// 手机号码
	private String masterPhone;
	// 回收员id
	private String recoverId;
	// 控件
	private RelativeLayout layoutDetails1, layoutDetails2, layoutDetails3,
			layoutDetails4;
	/**
	 * Each numbered pair holds one order-detail row: the first text shows the row's "struts" value
	 * and count, and the second shows its money followed by 元. tvDetails5 shows the sum of all
	 * displayed rows.
	 */
	private TextView tvDetails11, tvDetails12, tvDetails21, tvDetails22,
			tvDetails31, tvDetails32, tvDetails41, tvDetails42, tvDetails5;
	private Button btCancel;
	private ImageView ivHead;
	/**
	 * layoutMasterMask is a TextView laid over the collector area; it is made visible with a
	 * status message only for statuses 0 and 1.
	 */
	private TextView tvMasterName, tvMasterRating, tvOrderNum, tvAddress, tvName,
			tvPhone, layoutMasterMask;
	/**
	 * rbTop shows the collector's average grade, rbNoGrade is the input the user rates with, and
	 * rbGrade displays a grade that has already been submitted.
	 */
	private RatingBar rbTop, rbGrade, rbNoGrade;
	/**
	 * After a status 2 or 3 response exactly one of layoutGrade and layoutNoGrade is visible,
	 * chosen by whether the order already has a grade.
	 */
	private LinearLayout layoutMaster, layoutRecoverDetails, layoutGrade,
			layoutNoGrade;
	private EditText etComment;
	// 进度条
	private ProgressDialog pd;
	// 评分
	private String grade;
	// 订单具体状态
	private int orderStatus;
	// 显示大图相关
	private Dialog previewAL;
	private MypageAdapter previewAdapter;
	private ViewPager previewPager;
	private ImageView curDot;
	private RelativeLayout previewDLLayout;
	private LinearLayout dotLayout;
	/**
	 * Index of the preview page where the dot indicator currently sits; moveCursorTo animates from
	 * this index, so it must still hold the old page when a move starts.
	 */
	private int curPos = 0;
	/**
	 * One full-size ImageView per image path, in the same order as filePathList; these are the
	 * pages of previewAdapter and are added only when the detail response arrives.
	 */
	private List<View> guides = new ArrayList<View>();
	/**
	 * Horizontal pixel distance between neighbouring dot positions in the preview indicator.
	 */
	private float offset;
	private FinalBitmap fb;

	/**
	 * Starts empty so the grid adapter reports zero items until the detail response replaces it.
	 */
	private String[] filePathList = new String[] {};
	private GridView myGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_aty);

		// FinalBitmap
		fb = FinalBitmap.create(this, MyApplication.mSdcardImageDir, 0.3f, 10,
				5);
		fb.configLoadingImage(R.drawable.app_image_loading);
		fb.configLoadfailImage(R.drawable.app_image_error);

		// 进度条
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);

		// 加载预览大图的布局
		previewDLLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.recycle_aty_preview_dialog, null);
		// 加载预览大图的Dialog
		previewAL = new Dialog(this);
		// The preview dialog has no title, fills the whole screen and has a black background so
		// the photos display edge to edge.
		previewAL.requestWindowFeature(Window.FEATURE_NO_TITLE);
		previewAL.setContentView(previewDLLayout);
		Window previewALWindow = previewAL.getWindow();
		WindowManager.LayoutParams lpp = previewALWindow.getAttributes();
		lpp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lpp.height = WindowManager.LayoutParams.MATCH_PARENT;
		previewALWindow.setAttributes(lpp);
		previewALWindow.setBackgroundDrawableResource(android.R.color.black);
		previewALWindow.setGravity(Gravity.CENTER);

		previewPager = (ViewPager) previewDLLayout
				.findViewById(R.id.recycle_preview_dialog_contentPager);
		dotLayout = (LinearLayout) previewDLLayout
				.findViewById(R.id.recycle_preview_dialog_dotLayout);
		curDot = (ImageView) previewDLLayout
				.findViewById(R.id.recycle_preview_dialog_cur_dot);
		// 19 dp converted to pixels; for example, with a density of 2.0 each page step moves the
		// dot 38 px, so page 3 puts it at 114 px.
		offset = 19 * MyApplication.screenDensity;// 预览大图的点的移动距离
		previewAdapter = new MypageAdapter(guides);
		curDot.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						return true;
					}
				});

		// moveCursorTo runs before curPos is updated so the animation starts at the previous page;
		// swapping these two lines would animate from the new page to itself.
		previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				moveCursorTo(position);
				curPos = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 初始化==============
		// 回收详情Layout
		layoutDetails1 = (RelativeLayout) findViewById(R.id.order_detail_layout_recover_details1);
		layoutDetails2 = (RelativeLayout) findViewById(R.id.order_detail_layout_recover_details2);
		layoutDetails3 = (RelativeLayout) findViewById(R.id.order_detail_layout_recover_details3);
		layoutDetails4 = (RelativeLayout) findViewById(R.id.order_detail_layout_recover_details4);
		// 回收详情stuts+count
		tvDetails11 = (TextView) findViewById(R.id.order_detail_layout_recover_details1_text1);
		tvDetails12 = (TextView) findViewById(R.id.order_detail_layout_recover_details1_text2);
		tvDetails21 = (TextView) findViewById(R.id.order_detail_layout_recover_details2_text1);
		tvDetails22 = (TextView) findViewById(R.id.order_detail_layout_recover_details2_text2);
		tvDetails31 = (TextView) findViewById(R.id.order_detail_layout_recover_details3_text1);
		tvDetails32 = (TextView) findViewById(R.id.order_detail_layout_recover_details3_text2);
		tvDetails41 = (TextView) findViewById(R.id.order_detail_layout_recover_details4_text1);
		tvDetails42 = (TextView) findViewById(R.id.order_detail_layout_recover_details4_text2);
		// 回收详情总额
		tvDetails5 = (TextView) findViewById(R.id.order_detail_layout_recover_details5_text);
		// 订单撤销Button
		btCancel = (Button) findViewById(R.id.order_detail_bt_cancel);
		// 接单回收师信息
		ivHead = (ImageView) findViewById(R.id.order_detail_headimage);
		tvMasterName = (TextView) findViewById(R.id.order_detail_tv_mastername);
		tvMasterRating = (TextView) findViewById(R.id.order_detail_tv_rating);
		tvOrderNum = (TextView) findViewById(R.id.order_detail_tv_orderNum);
		rbTop = (RatingBar) findViewById(R.id.order_detail_ratingbar_top);
		// 下单用户Layout
		tvName = (TextView) findViewById(R.id.order_detail_tv_username);
		// The user's name and phone come from the "UserInfo" preferences, not from the order
		// response; an empty name hides the name view entirely.
		String nickName = PreferencesUtils.getStringPreference(this, "UserInfo",
				"name", "");
		if (TextUtils.isEmpty(nickName)) {
			tvName.setVisibility(View.GONE);
		} else {
			tvName.setText(nickName);
		}
		tvPhone = (TextView) findViewById(R.id.order_detail_tv_tel);
		tvPhone.setText(PreferencesUtils.getStringPreference(this, "UserInfo",
				"phone", ""));
		// 回收师Layout及遮罩
		layoutMaster = (LinearLayout) findViewById(R.id.order_detail_layout_master);
		layoutMasterMask = (TextView) findViewById(R.id.order_detail_layout_master_mask);
		// 订单详情解释Layout
		layoutRecoverDetails = (LinearLayout) findViewById(R.id.order_detail_layout_recover_details);
		// 图片预览相关
		myGridView = (GridView) findViewById(R.id.order_detail_gridView);
		// Tapping a grid photo opens the preview at the same index. curPos is set first, so the
		// dot jumps straight to the tapped position instead of sliding from the last viewed page.
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				curPos = position;
				moveCursorTo(position);
				// The adapter is set again before setCurrentItem on every tap, and the pager then
				// opens on the tapped page.
				previewPager.setAdapter(previewAdapter);
				previewPager.setCurrentItem(position);
				previewAL.show();
			}

		});
		// 订单地址
		tvAddress = (TextView) findViewById(R.id.order_detail_tv_address);
		// 评分
		rbGrade = (RatingBar) findViewById(R.id.order_detail_ratingbar_bottom_grade);
		rbNoGrade = (RatingBar) findViewById(R.id.order_detail_ratingbar_bottom_nograde);
		etComment = (EditText) findViewById(R.id.order_detail_et_comment);
		// 评分Layout
		layoutGrade = (LinearLayout) findViewById(R.id.order_detail_layout_grade);
		layoutNoGrade = (LinearLayout) findViewById(R.id.order_detail_layout_nograde);

		// AfinalHttp数据加载
		AjaxParams param = new AjaxParams();
		// The order id is read from the "orderId" Intent extra; the complaint, comment and cancel
		// requests read the same extra later.
		param.put("orderId", getIntent().getStringExtra("orderId"));
		fh.post(MyApplicationApi.VIEW_ORDER_DETAIL, param,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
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
						pd.cancel();
						// Only JSONException is caught below; a NumberFormatException from the
						// parseInt and parseFloat calls on status, grade or gradeAvg is not
						// handled by this block.
						try {
							final JSONObject result = new JSONObject(
									t.toString());
							// 成功返回数据
							if (result.getInt("status") == 200) {

								// ================
								tvAddress.setText(result.getJSONObject("order")
										.getString("recover_address"));
								// 获取评论结果
								grade = result.getJSONObject("order").getString(
										"grade");
								// 订单状态
								orderStatus = Integer.parseInt(result.getJSONObject(
										"order").getString("status"));

								// imageUrl arrives as a single comma-separated string; for example
								// "a.jpg,b.jpg" gives two entries, and each entry is one grid cell
								// and one preview page.
								filePathList = result.getJSONObject("order")
										.getString("imageUrl").split(",");
								// A first entry equal to the text "null" means the order has no
								// photos, so the grid stays hidden and no preview pages are built.
								if (filePathList.length != 0
										&& !filePathList[0].equals("null")) {
									myGridView.setVisibility(View.VISIBLE);
									myGridView.setAdapter(new GridItemAdapter());
									// More than three photos make the grid 170 dp tall; with three
									// or fewer it keeps its layout height.
									if (filePathList.length > 3) {
										ViewGroup.LayoutParams params = myGridView
												.getLayoutParams();
										params.height = (int) (170 * MyApplication.screenDensity);
										myGridView.setLayoutParams(params);
									}

									// Each path gets a preview page and an indicator dot, so
									// guides and dotLayout end up with the same number of children
									// as filePathList has entries.
									for (int i = 0; i < filePathList.length; i++) {
										ImageView iv = new ImageView(
												OrderDetailAty.this);
										ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT);
										iv.setLayoutParams(params);
										iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
										fb.display(iv, filePathList[i]);
										guides.add(iv);

										ImageView dotView = new ImageView(
												OrderDetailAty.this);
										// Zero width with weight 1 gives every dot an equal share
										// of the indicator row; with 4 photos each dot takes a
										// quarter.
										LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
												0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
										dotView.setLayoutParams(tabLp);
										dotView.setBackgroundResource(R.drawable.recycle_preview_dot2);
										dotLayout.addView(dotView);
									}
									// The adapter is attached only after guides is filled, so the
									// pager starts with every page present.
									previewPager.setAdapter(previewAdapter);

								}

								// ==================
								// 判断订单状态
								switch (orderStatus) {
								// Status 0: the order has been submitted and is waiting for
								// pickup. The mask says so, and the cancel button is shown only in
								// this state.
								case 0:
									layoutMasterMask.setVisibility(View.VISIBLE);
									layoutMasterMask.setText("订单已提交，等待回收");
									btCancel.setVisibility(View.VISIBLE);
									break;
								// Status 1: the order is closed. Only the mask text changes.
								// Status 1 is also the value showCancleAD sends when the user
								// cancels.
								case 1:
									layoutMasterMask.setVisibility(View.VISIBLE);
									layoutMasterMask.setText("交易关闭");

									break;
								// Status 2: a collector has taken the order. The collector card is
								// filled from order.recover, and grade decides between the stored
								// grade and the rating form. The stored grade is the text "null"
								// when the order has not been rated.
								case 2:
									layoutMaster.setVisibility(View.VISIBLE);
									masterPhone = result.getJSONObject("order")
											.getJSONObject("recover")
											.getString("phone");
									recoverId = result.getJSONObject("order")
											.getJSONObject("recover")
											.getString("id");
									fb.display(
											ivHead,
											result.getJSONObject("order")
													.getJSONObject("recover")
													.getString("imageUrl"));
									tvMasterName.setText(result
											.getJSONObject("order")
											.getJSONObject("recover")
											.getString("name"));
									rbTop.setRating(Float.parseFloat(result
											.getJSONObject("order")
											.getJSONObject("recover")
											.getString("gradeAvg")));
									tvMasterRating.setText(String.valueOf(Float
											.parseFloat(result
													.getJSONObject("order")
													.getJSONObject("recover")
													.getString("gradeAvg"))));
									tvOrderNum.setText(result
											.getJSONObject("order").getJSONObject(
													"recover")
											.getString("orderNum") + "单");
									// 查看是否已经评论
									if (grade.equals("null")) {
										layoutGrade.setVisibility(View.GONE);
										layoutNoGrade.setVisibility(View.VISIBLE);
									} else {
										layoutNoGrade.setVisibility(View.GONE);
										layoutGrade.setVisibility(View.VISIBLE);
										rbGrade.setRating(Integer.parseInt(grade));
									}
									break;

								// Status 3 fills the same collector card as status 2 and also
								// shows the itemized recovery rows and their total. Any other
								// status value matches no case and leaves every section as laid
								// out.
								case 3:
									layoutMaster.setVisibility(View.VISIBLE);
									layoutRecoverDetails
											.setVisibility(View.VISIBLE);
									masterPhone = result.getJSONObject("order")
											.getJSONObject("recover")
											.getString("phone");
									recoverId = result.getJSONObject("order")
											.getJSONObject("recover")
											.getString("id");
									fb.display(
											ivHead,
											result.getJSONObject("order")
													.getJSONObject("recover")
													.getString("imageUrl"));
									tvMasterName.setText(result
											.getJSONObject("order")
											.getJSONObject("recover")
											.getString("name"));
									rbTop.setRating(Float.parseFloat(result
											.getJSONObject("order")
											.getJSONObject("recover")
											.getString("gradeAvg")));
									tvMasterRating.setText(String.valueOf(Float
											.parseFloat(result
													.getJSONObject("order")
													.getJSONObject("recover")
													.getString("gradeAvg"))));
									tvOrderNum.setText(result
											.getJSONObject("order").getJSONObject(
													"recover")
											.getString("orderNum") + "单");
									// 判断订单详细，总额
									JSONArray orderDeta = result.getJSONObject(
											"order").getJSONArray("orderdetails");
									// BigDecimal keeps the money strings exact when they are
									// added, so there is no floating-point rounding in the
									// displayed total.
									BigDecimal orderTotal = new BigDecimal("0.00");
									// Only orders with 1 to 4 detail rows are displayed, because
									// there are four row layouts. With 0 or more than 4 rows, no
									// row is shown and the total stays 0.00.
									switch (orderDeta.length()) {
									case 1:
										layoutDetails1.setVisibility(View.VISIBLE);
										tvDetails11.setText(orderDeta
												.getJSONObject(0).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(0)
														.getString("count"));
										tvDetails12.setText(orderDeta
												.getJSONObject(0)
												.getString("money") + "元");
										// With one row the total is simply that row's money string
										// parsed as a BigDecimal.
										orderTotal = new BigDecimal(orderDeta
												.getJSONObject(0).getString(
														"money"));
										break;
									case 2:
										layoutDetails1.setVisibility(View.VISIBLE);
										tvDetails11.setText(orderDeta
												.getJSONObject(0).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(0)
														.getString("count"));
										tvDetails12.setText(orderDeta
												.getJSONObject(0)
												.getString("money") + "元");
										layoutDetails2.setVisibility(View.VISIBLE);
										tvDetails21.setText(orderDeta
												.getJSONObject(1).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(1)
														.getString("count"));
										tvDetails22.setText(orderDeta
												.getJSONObject(1)
												.getString("money") + "元");
										// For example, money values "12.50" and "3.5" add to
										// 16.00; BigDecimal.add keeps the larger scale, so the
										// label reads "16.00元".
										orderTotal = new BigDecimal(orderDeta
												.getJSONObject(0).getString(
														"money"))
												.add(new BigDecimal(orderDeta
														.getJSONObject(1)
														.getString("money")));
										break;
									case 3:
										layoutDetails1.setVisibility(View.VISIBLE);
										tvDetails11.setText(orderDeta
												.getJSONObject(0).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(0)
														.getString("count"));
										tvDetails12.setText(orderDeta
												.getJSONObject(0)
												.getString("money") + "元");
										layoutDetails2.setVisibility(View.VISIBLE);
										tvDetails21.setText(orderDeta
												.getJSONObject(1).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(1)
														.getString("count"));
										tvDetails22.setText(orderDeta
												.getJSONObject(1)
												.getString("money") + "元");
										layoutDetails3.setVisibility(View.VISIBLE);
										tvDetails31.setText(orderDeta
												.getJSONObject(2).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(2)
														.getString("count"));
										tvDetails32.setText(orderDeta
												.getJSONObject(2)
												.getString("money") + "元");
										orderTotal = new BigDecimal(orderDeta
												.getJSONObject(0).getString(
														"money"))
												.add(new BigDecimal(orderDeta
														.getJSONObject(1)
														.getString("money")))
												.add(new BigDecimal(orderDeta
														.getJSONObject(2)
														.getString("money")));
										break;
									case 4:
										layoutDetails1.setVisibility(View.VISIBLE);
										tvDetails11.setText(orderDeta
												.getJSONObject(0).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(0)
														.getString("count"));
										tvDetails12.setText(orderDeta
												.getJSONObject(0)
												.getString("money") + "元");
										layoutDetails2.setVisibility(View.VISIBLE);
										tvDetails21.setText(orderDeta
												.getJSONObject(1).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(1)
														.getString("count"));
										tvDetails22.setText(orderDeta
												.getJSONObject(1)
												.getString("money") + "元");
										layoutDetails3.setVisibility(View.VISIBLE);
										tvDetails31.setText(orderDeta
												.getJSONObject(2).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(2)
														.getString("count"));
										tvDetails32.setText(orderDeta
												.getJSONObject(2)
												.getString("money") + "元");
										layoutDetails4.setVisibility(View.VISIBLE);
										tvDetails41.setText(orderDeta
												.getJSONObject(3).getString(
														"struts")
												+ " "
												+ orderDeta.getJSONObject(3)
														.getString("count"));
										tvDetails42.setText(orderDeta
												.getJSONObject(3)
												.getString("money") + "元");
										orderTotal = new BigDecimal(orderDeta
												.getJSONObject(0).getString(
														"money"))
												.add(new BigDecimal(orderDeta
														.getJSONObject(1)
														.getString("money")))
												.add(new BigDecimal(orderDeta
														.getJSONObject(2)
														.getString("money")))
												.add(new BigDecimal(orderDeta
														.getJSONObject(3)
														.getString("money")));
										break;
									}
									// BigDecimal's toString gives the plain decimal text, so an
									// order with no displayed rows shows "0.00元".
									tvDetails5.setText(orderTotal + "元");

									// 查看是否已经评论
									if (grade.equals("null")) {
										layoutGrade.setVisibility(View.GONE);
										layoutNoGrade.setVisibility(View.VISIBLE);
									} else {
										layoutNoGrade.setVisibility(View.GONE);
										layoutGrade.setVisibility(View.VISIBLE);
										rbGrade.setRating(Integer.parseInt(grade));
									}
									break;
								}

							} else if (result.getInt("status") == 520) {
								// A status other than 200 or 520 produces no message, and the
								// screen keeps its default layout.
								Toast.makeText(getApplicationContext(),
										"服务器异常", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A malformed body, or a missing key read with getString or
							// getJSONObject, ends up here after the progress dialog has already
							// been cancelled.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "数据加载失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Built on the first complaint and then reused, so the typed text and the mShowing flag set by
	 * disableClose and enableClose carry over between openings.
	 */
	private AlertDialog complainDialog = null;

	/**
	 * Reopening the existing dialog clears the complaint text. The first call instead inflates the
	 * custom layout, wires both buttons and creates the dialog.
	 */
	public void complainDialog() {
		if (complainDialog != null) {
			complainDialog.show();
			EditText edittext = (EditText) complainDialog
					.findViewById(R.id.order_detail_dialog_et);
			// The EditText is looked up after show() so the dialog's content view exists when
			// findViewById runs.
			edittext.setText("");
		} else {
			final View dialogView = this.getLayoutInflater().inflate(
					R.layout.order_detail_dialog_custom, null);
			final EditText etComplain = (EditText) dialogView
					.findViewById(R.id.order_detail_dialog_et);
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle("用户投诉")
					.setView(dialogView)
					.setPositiveButton(
							"取消投诉",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Restores mShowing before the automatic dismissal after the
									// click. An earlier empty submit may have cleared it, and
									// without this step the dialog would stay open.
									enableClose(complainDialog);
								}
							})
					.setNegativeButton(
							"确认投诉",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog, int which) {

									// Blank complaint text blocks the request. The toast explains
									// why, and disableClose keeps the dialog on screen for
									// editing.
									if (TextUtils.isEmpty(etComplain.getText()
											.toString())) {
										Toast.makeText(getApplicationContext(),
												"请填写投诉内容", Toast.LENGTH_LONG)
												.show();
										// The dialog stays open because the dismissal that follows
										// the button click finds mShowing false and does nothing.
										disableClose(complainDialog);
									} else {
										// A non-empty complaint lets the dialog close as the click
										// completes, before the feedback request has answered.
										enableClose(complainDialog);
										// 提交反馈内容
										AjaxParams param = new AjaxParams();
										param.put("id", PreferencesUtils
												.getStringPreference(
														OrderDetailAty.this,
														"UserInfo", "id", ""));
										// The request sends the user id from preferences, the
										// order id, the text and a fixed status of "0".
										param.put("status", "0");
										param.put("orderId", getIntent()
												.getStringExtra("orderId"));
										param.put("content", etComplain
												.getText().toString());
										fh.post(MyApplicationApi.FEEDBACK,
												param, new AjaxCallBack<Object>() {
													@Override
													public void onFailure(
															Throwable t,
															String strMsg) {
														super.onFailure(t,
																strMsg);
														pd.cancel();
														Toast.makeText(
																getApplicationContext(),
																"数据加载失败",
																Toast.LENGTH_LONG)
																.show();
													}

													@Override
													public void onStart() {
														super.onStart();
														pd.show();
													}

													@Override
													public void onSuccess(
															Object t) {
														super.onSuccess(t);
														pd.cancel();
														try {
															final JSONObject result = new JSONObject(
																	t.toString());
															if (result
																	.getInt("status") == 200) {
																Toast.makeText(
																		getApplicationContext(),
																		"投诉成功，谢谢",
																		Toast.LENGTH_LONG)
																		.show();
																// Cancels the dialog the click came from once the
																// server accepts the complaint; a 520 or failure
																// only shows a toast.
																dialog.cancel();
															} else if (result
																	.getInt("status") == 520) {
																Toast.makeText(
																		getApplicationContext(),
																		"服务器异常",
																		Toast.LENGTH_LONG)
																		.show();
															}
														} catch (JSONException e) {
															e.printStackTrace();
															Toast.makeText(
																	getApplicationContext(),
																	"数据加载失败",
																	Toast.LENGTH_LONG)
																	.show();
														}
													}
												});
									}
								}
							});
			// Stored in the field so later calls take the reuse branch and both button listeners
			// can pass it to enableClose and disableClose.
			complainDialog = alertBuilder.create();
			complainDialog.show();
		}
	}

	// 阻止对话框在点击按钮后关闭
	private void disableClose(Dialog dialog) {
		// The runtime class here is an AlertDialog, and its superclass Dialog declares the private
		// mShowing flag that Dialog's dismissal checks. Any reflection failure is only printed,
		// and the button then closes the dialog as usual.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭相关
	private void enableClose(Dialog dialog) {
		// Sets mShowing back to true so the dialog's next dismissal runs. It must follow any
		// disableClose before the dialog can close.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，允许对话框关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户投诉点击触发
	public void complain(View v) {
		// Click handler bound from the layout; it delegates so a single dialog instance is shown
		// and reused.
		complainDialog();
	}

	// 返回点击触发
	public void backPress(View v) {
		finish();
	}

	// 打电话点击触发
	public void telClick(View v) {
		// ACTION_CALL starts the call directly instead of opening the dialer and needs the
		// CALL_PHONE permission. masterPhone is assigned only for statuses 2 and 3.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ masterPhone));
		startActivity(intent);
	}

	// 移动光标至特定位置
	private void moveCursorTo(int position) {
		// Moves the dot from curPos's x position to the target's. For example, with offset 38 px,
		// going from page 1 to page 3 animates from 38 to 114.
		TranslateAnimation anim = new TranslateAnimation(offset * curPos,
				offset * position, 0, 0);
		// A zero duration makes the move instant, and fillAfter keeps the dot at the end position
		// because the animation does not move the view's layout.
		anim.setDuration(0);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);
	}

	// 评论触发
	public void confirmClick(View v) {
		// 调用评论API
		AjaxParams param = new AjaxParams();
		// Sends the user id, order id, collector id, chosen grade and comment text. recoverId
		// comes from a status 2 or 3 response.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo",
				"id", ""));
		param.put("orderId", getIntent().getStringExtra("orderId"));
		param.put("recoverId", recoverId);
		// The rating is cast to int, dropping any fraction, so 3.5 stars is sent as "3".
		param.put("grade", String.valueOf((int) rbNoGrade.getRating()));
		param.put("content", etComment.getText().toString());
		fh.post(MyApplicationApi.ADD_ORDER_COMMENT, param,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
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
						pd.cancel();
						try {
							final JSONObject result = new JSONObject(t
									.toString());
							if (result.getInt("status") == 200) {
								Toast.makeText(getApplicationContext(),
										"订单评论成功", Toast.LENGTH_LONG).show();
								// 显示评论内容
								layoutGrade.setVisibility(View.VISIBLE);
								layoutNoGrade.setVisibility(View.GONE);
								// On success the form is swapped for the read-only grade display,
								// which shows rbNoGrade's rating without reloading the order.
								rbGrade.setRating(rbNoGrade.getRating());
							} else if (result.getInt("status") == 520) {
								Toast.makeText(getApplicationContext(),
										"服务器异常", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "数据加载失败",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// FinalBitmap receives each lifecycle call so its loading can pause, resume and release
		// with the activity.
		fb.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy so the bitmap loader is released last.
		fb.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the loader stops image work while the screen is hidden; onResume restarts it.
		fb.onPause();
	}

	// 取消订单确认
	public void showCancleAD(View v) {
		// Asks for confirmation before closing the order. Only the "确认取消" button sends a request;
		// the other button just cancels the prompt.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
				.setIcon(android.R.drawable.ic_menu_help)
				.setTitle("用户提示")
				.setMessage("确认取消该订单？")
				.setPositiveButton("不要取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses only the prompt; the order is left untouched.
								dialog.cancel();
							}
						})
				.setNegativeButton("确认取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog, int which) {
								// AfinalHttp修改订单状态为交易关闭
								AjaxParams param = new AjaxParams();
								param.put("id", getIntent().getStringExtra(
										"orderId"));
								// Sets the order to status 1, the same closed state the detail
								// switch displays as "交易关闭".
								param.put("orderStatus", "1");
								fh.post(
										MyApplicationApi.MODIFY_ORDER_STATUS,
										param, new AjaxCallBack<Object>() {
											@Override
											public void onFailure(Throwable t,
													String strMsg) {
												super.onFailure(t, strMsg);
												pd.cancel();
												Toast.makeText(
														getApplicationContext(),
														"数据加载失败",
														Toast.LENGTH_LONG)
														.show();
											}

											@Override
											public void onStart() {
												super.onStart();
												pd.show();
											}

											@Override
											public void onSuccess(Object t) {
												super.onSuccess(t);
												pd.cancel();
												try {
													final JSONObject result = new JSONObject(
															t.toString());
													if (result
															.getInt("status") == 200) {
														Toast.makeText(
																getApplicationContext(),
																"取消订单成功",
																Toast.LENGTH_LONG)
																.show();
														// After a successful cancel the prompt closes and
														// the activity finishes, so the detail screen is
														// never shown with the old status.
														dialog.cancel();
														OrderDetailAty.this
																.finish();
													} else if (result
															.getInt("status") == 520) {
														Toast.makeText(
																getApplicationContext(),
																"服务器异常",
																Toast.LENGTH_LONG)
																.show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(
															getApplicationContext(),
															"数据加载失败",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										});
							}
						});
		alertBuilder.create().show();
	}

	/**
	 * Supplies the thumbnail grid from filePathList. It is created only after the response assigns
	 * that array, so getCount and getView read the current paths.
	 */
	public class GridItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Matches the number of comma-separated entries, so the grid and the preview pager
			// show the same number of photos.
			return filePathList.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position. No item object or stable id is exposed, and
			// the click listener uses the position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused; FinalBitmap
			// then loads the image at this position into it.
			View itemView = getLayoutInflater().inflate(
					R.layout.order_detail_gridview_item, null);
			ImageView itemImage = (ImageView) itemView
					.findViewById(R.id.order_detail_gvItem_imageview);
			// 赋予ImageView内容
			fb.display(itemImage, filePathList[position]);
			return itemView;
		}
	}

}
