/*
 * Runs a doorstep recycling order screen. The user picks a pickup date and time slot in a bottom
 * dialog and attaches up to six photos from the gallery or camera. Each photo is re-encoded to a
 * JPEG in a cache folder and shown in a grid and a full-screen pager. A one-shot location fix
 * fills the address label and coordinates. confirmClick checks the inputs and builds a multipart
 * form, which GetDataTask posts off the UI thread. filePathList and bitmapList are kept in step by
 * index, and locationStatus decides whether a submission may go ahead.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.MypageAdapter;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.tools.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上门回收
 */
public class RecycleAty extends Activity {
	private static final int REQUEST_CAMERA = 1;

	private FinalHttp fh = new FinalHttp();
	private EditText recycleTimeET, recycleAddrET, recycleDesET; //时间、地址、描述
	private CheckBox cbPaper,cbCan,cbBottle,cbOther;//回收种类
	private ProgressDialog pd;

	private TextView locationTV; //定位显示

    private LinearLayout chooseDateLayout; //选择回收日期Layout
    private Calendar nowCal = Calendar.getInstance(); //系统日期
    private TextView date1,date2,date3,date4;//选择日期
    private Dialog chooseDateAL;
    /**
     * Formatted once, at field init, from today's date, so an order whose user never taps a date
     * cell is sent for today.
     */
    private String dateSelected = DateFormat.format("yyyy-MM-dd", nowCal).toString();

    /**
     * Filled in onCreate in layout order time1..time12. The disabling loops treat the first
     * HOUR_OF_DAY−6 entries as slots that have already passed today.
     */
    private ArrayList<RadioButton> timeList = new ArrayList<RadioButton>(); //时间选择列表
    /**
     * Written only by timeClick from the checked button's label. confirmClick takes its first five
     * characters as the time part.
     */
    private String timeSelected;

	private RelativeLayout previewDLLayout; //上传图片预览图

	private GridView gridPreview; //预览GridView
	private GridItemAdapter mGridAdapter; //预览GridView Adapter
	/**
	 * Parallel to bitmapList: the same index always names the same image, because both lists are
	 * appended together in onActivityResult. The grid adapter counts this list but draws from the
	 * other.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>(); //上传文件路径列表
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>(); //上传图片列表

	private Dialog previewAL;
	private ViewPager previewPager;
	/**
	 * Page the dot cursor currently sits on. moveCursorTo reads it as the animation start, so it
	 * must be updated only after moving.
	 */
	private int curPos = 0;// 当前页面
	private ImageView curDot; // 滚动条图片
	/**
	 * Pixel step between dots, set in onCreate.
	 */
	private float offset = 0;// 偏移量
	private LinearLayout dotLayout;
	private List<View> guides =new ArrayList<View>();
	private MypageAdapter previewAdapter;//adapter

	/**
	 * locationStatus starts at LOCATING and is moved to LOCATE_OK or LOCATE_FAIL only by the
	 * location listener. confirmClick refuses to submit while it is still LOCATING.
	 */
	private static final int LOCATING = 0, LOCATE_OK = 1, LOCATE_FAIL = 2;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Both coordinates stay empty until the first location callback and are then sent unchanged as
	 * form fields.
	 */
	public String mLatitude = ""; //纬度
	public String mLongitude = ""; // 经度
	public int locationStatus  = LOCATING;//定位状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_aty);
		
		// Shown just before the upload starts and cancelled in onPostExecute. It is not
		// cancelable, so the user cannot dismiss it mid-request.
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		
		//选择回收日期Dialog
		chooseDateLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.recycle_aty_choose_date, null);
        chooseDateAL = new Dialog(this);
        // Back and outside taps do not close the picker. timeClick closes it with cancel(), which
        // still fires the cancel listener below.
        chooseDateAL.setCancelable(false);
        chooseDateAL.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        chooseDateAL.setContentView(chooseDateLayout);
        Window dialogWindow = chooseDateAL.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        // Full display width; the dialog is pinned to the bottom edge below.
        lp.width = (int) (d.getWidth() * 1.0); // 宽度为屏幕宽度
        lp.height = LayoutParams.WRAP_CONTENT; // 高度为控件高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);//dialog在屏幕的位置
        chooseDateAL.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs after every slot tap, because timeClick cancels the dialog. The field shows
				// the stored yyyy-MM-dd tag, a space, then the slot label.
				recycleTimeET.setText(dateSelected + " " + timeSelected);
			}
		});
        
        //上传图片预览图Dialog
        previewDLLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.recycle_aty_preview_dialog, null);
        // Full-screen black dialog that holds the image pager and a row of dots, one per attached
        // image.
        previewAL = new Dialog(this);
        previewAL.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewAL.setContentView(previewDLLayout);
        Window alWindow = previewAL.getWindow();
        WindowManager.LayoutParams layoutParams = alWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alWindow.setAttributes(layoutParams);
        alWindow.setBackgroundDrawableResource(android.R.color.black);// 黑色背景
        alWindow.setGravity(Gravity.CENTER);

        previewPager = (ViewPager) previewDLLayout.findViewById(R.id.recycle_preview_dialog_contentPager);
        dotLayout = (LinearLayout) previewDLLayout.findViewById(R.id.recycle_preview_dialog_dotLayout);
        curDot = (ImageView) previewDLLayout.findViewById(R.id.recycle_preview_dialog_cur_dot);
        // Scales the dot step with density. For example, density 2 gives 38 px, so page 2 puts the
        // cursor at 76 px.
        offset = MyApplication.screenDensity*19;
        previewAdapter = new MypageAdapter(guides);
        previewPager.setAdapter(previewAdapter);// 绑定适配器
		// Always returns true, so it never cancels a draw pass.
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				return true;
			}
		});
		previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The move must happen before curPos is updated, since the animation starts from
				// the old page's offset.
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

		// Builds four date cells: today, then one, two and three days ahead. Each cell's tag holds
		// yyyy-MM-dd for dateSelected.
		date1 = (TextView) chooseDateLayout.findViewById(R.id.recycle_aty_choose_date1);
		date1.setText(getDayWeek(nowCal.get(Calendar.DAY_OF_WEEK)) +"\n" + "今天");
		date1.setTag(DateFormat.format("yyyy-MM-dd", nowCal).toString());
		date2 = (TextView) chooseDateLayout.findViewById(R.id.recycle_aty_choose_date2);
		// nowCal is advanced in place and ends three days ahead. Only the day changes, so the
		// later HOUR_OF_DAY reads still give the hour at which onCreate ran.
		nowCal.add(Calendar.DAY_OF_YEAR, 1);
		date2.setText(getDayWeek(nowCal.get(Calendar.DAY_OF_WEEK)) +"\n" + DateFormat.format("MM月dd日", nowCal).toString());
		date2.setTag(DateFormat.format("yyyy-MM-dd", nowCal).toString());
		date3 = (TextView) chooseDateLayout.findViewById(R.id.recycle_aty_choose_date3);
		nowCal.add(Calendar.DAY_OF_YEAR, 1);
		date3.setText(getDayWeek(nowCal.get(Calendar.DAY_OF_WEEK)) +"\n" + DateFormat.format("MM月dd日", nowCal).toString());
		date3.setTag(DateFormat.format("yyyy-MM-dd", nowCal).toString());
		date4 = (TextView) chooseDateLayout.findViewById(R.id.recycle_aty_choose_date4);
		nowCal.add(Calendar.DAY_OF_YEAR, 1);
		date4.setText(getDayWeek(nowCal.get(Calendar.DAY_OF_WEEK)) +"\n" +  DateFormat.format("MM月dd日", nowCal).toString());
		date4.setTag(DateFormat.format("yyyy-MM-dd", nowCal).toString());
		
		// Today's cell highlights itself and disables the slots already past. For example, at hour
		// 14 it disables indexes 0–7; at hour 5 the loop does not run; from hour 18 on the cap of
		// 12 disables all.
		date1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date1.setTextColor(Color.WHITE);
				date2.setTextColor(Color.BLACK);
				date3.setTextColor(Color.BLACK);
				date4.setTextColor(Color.BLACK);
				dateSelected = (String) date1.getTag();
				for(int i=0; i < (nowCal.get(Calendar.HOUR_OF_DAY)- 6) && i < 12; i ++){
					timeList.get(i).setEnabled(false);
				}
			}
		});
		
		// The other days re-enable exactly the slots that today's cell may have disabled, using
		// the same bound.
		date2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date1.setTextColor(Color.BLACK);
				date2.setTextColor(Color.WHITE);
				date3.setTextColor(Color.BLACK);
				date4.setTextColor(Color.BLACK);
				dateSelected = (String) date2.getTag();
				for(int i=0; i < (nowCal.get(Calendar.HOUR_OF_DAY)- 6) && i < 12; i ++){
					timeList.get(i).setEnabled(true);
				}
			}
		});
		
		date3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date1.setTextColor(Color.BLACK);
				date2.setTextColor(Color.BLACK);
				date3.setTextColor(Color.WHITE);
				date4.setTextColor(Color.BLACK);
				dateSelected = (String) date3.getTag();
				for(int i=0; i < (nowCal.get(Calendar.HOUR_OF_DAY)- 6) && i < 12; i ++){
					timeList.get(i).setEnabled(true);
				}
			}
		});
		
		date4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date1.setTextColor(Color.BLACK);
				date2.setTextColor(Color.BLACK);
				date3.setTextColor(Color.BLACK);
				date4.setTextColor(Color.WHITE);
				dateSelected = (String) date4.getTag();
				for(int i=0; i < (nowCal.get(Calendar.HOUR_OF_DAY)- 6) && i < 12; i ++){
					timeList.get(i).setEnabled(true);
				}
			}
		});
		
		// All twelve buttons must be collected before the loop below and before any date cell is
		// tapped, since every loop indexes into timeList.
		RadioButton radioBtn1 = (RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time1);
		timeList.add(radioBtn1);
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time2));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time3));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time4));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time5));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time6));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time7));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time8));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time9));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time10));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time11));
		timeList.add((RadioButton) chooseDateLayout.findViewById(R.id.recycle_aty_choose_rb_time12));
		// Applies today's restriction at start-up, to match the default dateSelected, which is
		// today.
		for(int i=0; i < (nowCal.get(Calendar.HOUR_OF_DAY)- 6) && i < 12; i ++){
			timeList.get(i).setEnabled(false);
		}
		
		recycleTimeET = (EditText) findViewById(R.id.recycle_et_recycleTime);
		recycleAddrET = (EditText) findViewById(R.id.recycle_et_recycleAddr);
		recycleDesET = (EditText) findViewById(R.id.recycle_et_recycleDescribe);
		cbPaper = (CheckBox) findViewById(R.id.recycle_cb_paper);
		cbCan = (CheckBox) findViewById(R.id.recycle_cb_can);
		cbBottle = (CheckBox) findViewById(R.id.recycle_cb_bottle);
		cbOther = (CheckBox) findViewById(R.id.recycle_cb_other);

		// Tapping the time field opens the picker; the text is written only by the picker's cancel
		// listener.
		recycleTimeET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDateAL.show();
			}
		});

		gridPreview = (GridView) findViewById(R.id.recycle_gridView);
		mGridAdapter = new GridItemAdapter();
		gridPreview.setAdapter(mGridAdapter);

		locationTV = (TextView) findViewById(R.id.recycle_tv_location);
		
		// Rebuilds every page and dot from bitmapList on each tap, so the pager reflects images
		// added since the last preview. A new adapter is then set over guides before jumping to
		// the tapped index.
		gridPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
				guides.clear();
				dotLayout.removeAllViews();
				for (int i=0; i < bitmapList.size();i++ ) {
					ImageView iv = new ImageView(RecycleAty.this);
					iv.setImageBitmap(bitmapList.get(i));
					// Each page fills the pager, and FIT_CENTER shows the whole image without
					// cropping.
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					iv.setLayoutParams(params);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					guides.add(iv);
					ImageView dotView = new ImageView(RecycleAty.this);
					// Width 0 with weight 1 gives every dot an equal share of the row.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);// 设置布局参数
					dotView.setLayoutParams(lp);// 设置控件的布局参数
					dotView.setBackgroundResource(R.drawable.recycle_preview_dot2);
					dotLayout.addView(dotView);// 添加到LinearLayout布局中
				}
				// Moves from the previous preview's page to the tapped one. curPos then records
				// the new page for the page-change listener.
				moveCursorTo(position);
				curPos = position;
				previewPager.setAdapter(new MypageAdapter(guides));
				previewPager.setCurrentItem(position);
				previewAL.show();
			}
		});
		
		//定位
		mLocationClient = new LocationClient(getApplicationContext());	
		mLocationClient.registerLocationListener(myListener);
		initLocation();	//设置定位参数  
		mLocationClient.start();
	}

	/**
	 * Checks only the tapped button and unchecks the rest of timeList, so the twelve buttons
	 * behave as one group by hand. cancel() then fires the listener that fills the time field.
	 */
	public void timeClick(View v){
        for(int i=0; i<timeList.size(); i++){
        	if(timeList.get(i) == v){
        		((RadioButton) v).setChecked(true);
        		timeSelected = ((RadioButton) v).getText().toString();
        	}else{
        		timeList.get(i).setChecked(false);
        	}
        }
        chooseDateAL.cancel();
	}

	/**
	 * A zero-length translation with fillAfter jumps the dot straight to offset×position. For
	 * example, with offset 38 it goes from curPos 0 to position 2, ending at x=76.
	 */
	private void moveCursorTo(int position) {
		TranslateAnimation animation = new TranslateAnimation(offset * curPos,
				offset * position, 0, 0);
		animation.setDuration(0);
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}
	
	// 处理结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Used only by the gallery branch to open the picked image.
		ContentResolver resolver = getContentResolver();
		// Request code 0 is the gallery pick and REQUEST_CAMERA is the camera, as passed in
		// photoClick.
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(RecycleAty.this, "取消选择", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					InputStream in = resolver.openInputStream(Uri.parse(originalUri.toString()));
					// Decodes the picked image at full size before any scaling.
					Bitmap tempBitmap = BitmapFactory.decodeStream(in); // 得到bitmap图片
					in.close();
					File file = new File(MyApplication.mSdcardImageDir + "previewImage/"); //创建缓存目录:
					file.mkdirs();
					// The suffix is bitmapList.size() before the add, so images are named
					// desc0.jpg, desc1.jpg and so on. confirmClick rebuilds the same names from
					// the list index.
					String fileName = MyApplication.mSdcardImageDir + "previewImage/" + "desc"+bitmapList.size()+".jpg"; //获取缓存后的图片路径名			
					FileOutputStream out = null; 
					try { 				
						out = new FileOutputStream(fileName);
						// The halving applies when either side alone exceeds 2000 px.
						if(tempBitmap.getWidth() > 2000 || tempBitmap.getHeight() > 2000){ //如果底图尺寸大于2000
							tempBitmap = ImageUtil.zoomBitmap(tempBitmap, 0.5f, 0.5f); //图片缩小一半
						}
						// Gallery images are saved at quality 50, against 100 for camera shots.
						tempBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);//保存到本地
						filePathList.add(fileName); //添加到路径列表
						bitmapList.add(tempBitmap);
						gridPreview.setVisibility(View.VISIBLE);
						// From the fourth image on, the grid height is fixed at density×182 px;
						// for example, density 3 gives 546.
						if(filePathList.size() > 3){
							//设置预览GridView高
							ViewGroup.LayoutParams params = gridPreview.getLayoutParams();
							params.height = (int)(MyApplication.screenDensity*182);
							gridPreview.setLayoutParams(params);
						}
						mGridAdapter.notifyDataSetChanged();
						// For example, after the second image the message reads 6−2 = 4 left.
						Toast.makeText(getApplicationContext(), "您还可上传"+(6-bitmapList.size())+"张图片", Toast.LENGTH_LONG).show();						
					} catch (FileNotFoundException e) { 
						e.printStackTrace(); 
						Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG).show();
					} finally{
						// The stream is flushed and closed even when compress or a list update
						// throws.
						try {
							if (out != null) {
								out.flush();
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	

				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}

		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(RecycleAty.this, "取消拍照", Toast.LENGTH_SHORT).show();
			} else {
				try {
						// The camera result arrives as the bitmap in the "data" extra. Unlike the
						// gallery branch, it is saved without a size check.
						Bitmap tempBitmap = (Bitmap) data.getExtras().get("data");
						File file = new File(MyApplication.mSdcardImageDir + "previewImage/"); //创建缓存目录:
						file.mkdirs();
						String fileName = MyApplication.mSdcardImageDir + "previewImage/" + "desc"+bitmapList.size()+".jpg"; //获取缓存后的图片路径名			
						FileOutputStream out = null; 
						try { 				
							out = new FileOutputStream(fileName);
							tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//保存到本地
							filePathList.add(fileName); //添加到路径列表
							bitmapList.add(tempBitmap);
							gridPreview.setVisibility(View.VISIBLE);
							if(filePathList.size() > 3){
								//设置预览GridView高
								ViewGroup.LayoutParams params = gridPreview.getLayoutParams();
								params.height = (int)(MyApplication.screenDensity*182);
								gridPreview.setLayoutParams(params);
							}
							mGridAdapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "您还可上传"+(6-bitmapList.size())+"张图片", Toast.LENGTH_LONG).show();						
						} catch (FileNotFoundException e) { 
							e.printStackTrace(); 
							Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG).show();
						} finally{
							try {
								if (out != null) {
									out.flush();
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 转换格式 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null)
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			else
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		return null;
	}

	/** 从流中读取数据 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads 1 KB chunks until read returns -1, then returns all the bytes. Both streams are
		// closed only on the success path.
		byte[] buffer = new byte[1024]; // 1K
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	public void photoClick(View v){
		// The cap of six matches the remaining-count toasts in onActivityResult, which compute 6
		// minus the list size.
		if (bitmapList.size() >= 6) {
			Toast.makeText(getApplicationContext(), "最多上传6张图片", Toast.LENGTH_LONG).show();
		}else{
			final CharSequence[] items = {"相册","拍照"};
			AlertDialog dlg = new AlertDialog.Builder(RecycleAty.this)
			    .setTitle("选择图片")
			    .setItems(items, new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int item) {
					   
					   // Item 1 is the camera, using REQUEST_CAMERA. Any other item opens the JPEG
					   // picker with request code 0, which is the gallery branch of
					   // onActivityResult.
					   if(item == 1){
						   //调用系统摄像头
						   Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						   startActivityForResult(getImageByCamera, REQUEST_CAMERA);
					   }else{
						   //选择相册
						   Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						   getImage.addCategory(Intent.CATEGORY_OPENABLE);
						   getImage.setType("image/jpeg");
						   startActivityForResult(getImage, 0);
					   }					   
				   }
			   }).create();
			dlg.show();
		}
	}

	private void initLocation(){
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
	    // The coordinate type is passed to the client as given; the listener stores whatever
	    // latitude and longitude it returns.
	    option.setCoorType("bd09ll");//设置返回的定位结果坐标系
	    // A span of 0 requests a single fix, and the listener also stops the client after its
	    // first callback.
	    option.setScanSpan(0);//设置发起定位请求的间隔
	    option.setIsNeedAddress(true);//需要地址信息
	    option.setOpenGps(true);//使用gps
	    option.setLocationNotify(false);
	    option.setIsNeedLocationDescribe(true);//需要位置语义化结果
	    option.setIsNeedLocationPoiList(true);//需要POI结果
	    option.setIgnoreKillProcess(false);
	    option.SetIgnoreCacheException(false);
	    option.setEnableSimulateGps(false);
	    mLocationClient.setLocOption(option);
	    
	}  
	
	//上门回收确认
	public void confirmClick(View v){    
		// Checks run in order: the time field, then the location state. Each failed check shows a
		// toast and returns before the dialog or the task starts.
		MultipartEntity reqEntity = new MultipartEntity(); 
		try {
			//获取用户id
			reqEntity.addPart("id", new StringBody(PreferencesUtils.getStringPreference(this, "UserInfo", "id", "")));
			//上门回收时间
			if(TextUtils.isEmpty(recycleTimeET.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写上门回收时间", Toast.LENGTH_LONG).show();
				return;
			}else{
				// The time part is the first five characters of the slot label plus ":00". For
				// example, a label beginning "09:00" gives "09:00:00" after the date.
				reqEntity.addPart("limitDate", new StringBody(dateSelected+" "+timeSelected.substring(0, 5)+":00"));
			}
			//取货地址
			if(locationStatus == LOCATE_OK){ //定位成功
				// On success, the located label text is prefixed to the typed detail, so the typed
				// address may be empty. UTF-8 keeps the Chinese text intact.
				reqEntity.addPart("cycleAddr", new StringBody(locationTV.getText()+recycleAddrET.getText().toString(), Charset.forName("UTF-8")));
			} else if(locationStatus == LOCATE_FAIL){ //定位失败
				if(TextUtils.isEmpty(recycleAddrET.getText()) ){
					Toast.makeText(getApplicationContext(), "定位失败，请填写详细地址", Toast.LENGTH_LONG).show();
					return;
				}else{
					reqEntity.addPart("cycleAddr", new StringBody(recycleAddrET.getText().toString(), Charset.forName("UTF-8")));
				}
			} else{
				Toast.makeText(getApplicationContext(), "定位中请稍后...", Toast.LENGTH_LONG).show();
				return;
			}
			//图片
			String tempName = "";
			// Every file goes under the same part name, "imageFile". photoFileName lists names
			// derived from the index; three files give "desc0.jpg,desc1.jpg,desc2.jpg".
			for(int i=0; i<filePathList.size(); i++){			
				FileBody bin = new FileBody(new File(filePathList.get(i)));			
				reqEntity.addPart("imageFile", bin);
				if(i==0){
					tempName = "desc"+i+".jpg";
				}else{
					tempName += "," + "desc"+i+".jpg";
				}
				Log.d("RecycleAyt filePathList:", filePathList.get(i));
			}
			//图片文件名
			if(!TextUtils.isEmpty(tempName)){
				reqEntity.addPart("photoFileName", new StringBody(tempName));
			}
			//描述信息
			reqEntity.addPart("description", new StringBody(recycleDesET.getText().toString(), Charset.forName("UTF-8")));
			//选择种类
			String typeStr = "";
			if(cbPaper.isChecked()){typeStr += "纸 ";}
			if(cbCan.isChecked()){typeStr += "易拉罐 ";}
			if(cbBottle.isChecked()){typeStr += "塑料瓶 ";}
			if(cbOther.isChecked()){typeStr += "其它";}
			reqEntity.addPart("type", new StringBody(typeStr, Charset.forName("UTF-8")));
			//纬度、经度
			reqEntity.addPart("latitude", new StringBody(mLatitude));
			reqEntity.addPart("longitude", new StringBody(mLongitude));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		pd.show();
		new GetDataTask(reqEntity).execute();
	}
	
	/**
	 * Posts the prepared form on a background thread. It returns the body only for HTTP 200, and
	 * an empty string for any other status or I/O error. The client's connections are shut down in
	 * finally.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private MultipartEntity entity;
		public GetDataTask(MultipartEntity entity) {
			this.entity = entity;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(MyApplicationApi.ADD_ORDER);
			post.setEntity(entity);
			try {
				HttpResponse resp = client.execute(post);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("服务器正常响应.....");
					// This local shadows the request-entity field; it is the response body.
					HttpEntity entity = resp.getEntity();
					result = EntityUtils.toString(entity);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.cancel();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
			} else {
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					Log.d("RecycleAty", result);
					if(resultJson.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "订单提交成功", Toast.LENGTH_LONG).show();
						RecycleAty.this.finish();
					}else if(resultJson.getInt("status") == 520){
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "订单提交失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	//获取周
	public String getDayWeek(int param){
		String dayWeek = "";
		switch (param) {
		case 1:
			dayWeek = "周日";
			break;
		case 2:
			dayWeek = "周一";
			break;
		case 3:
			dayWeek = "周二";
			break;
		case 4:
			dayWeek = "周三";
			break;
		case 5:
			dayWeek = "周四";
			break;
		case 6:
			dayWeek = "周五";
			break;
		case 7:
			dayWeek = "周六";
			break;
		default:
			dayWeek = "";
			break;
		}
		return dayWeek;
	}
	
	//预览GridView Adapter
	public class GridItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return filePathList.size();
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
			// A new item view is inflated for every call; convertView is not reused.
			View itemView = getLayoutInflater().inflate(R.layout.order_detail_gridview_item, null);
			ImageView itemImage = (ImageView) itemView.findViewById(R.id.order_detail_gvItem_imageview);
			itemImage.setImageBitmap(bitmapList.get(position));
			return itemView;
		}	
		
	}
	
	/**
	 * Leaves the screen without submitting anything.
	 */
	public void backPress(View v){
		RecycleAty.this.finish();
	}

	@Override
	protected void onDestroy() {
		// 离开前尚未定位完成时也停止定位
		mLocationClient.stop();
		super.onDestroy();
	}
	
	//InputStream 转换为 File
	public void inputstreamtofile(InputStream ins, File file) {
		try {
			OutputStream os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			ins.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		
		/**
		 * Latitude and longitude are stored for every callback, whatever its type. Success types
		 * set LOCATE_OK; the three listed error types and any other type set LOCATE_FAIL.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location 
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			// The coordinates are stored before the result type is checked, so a failed fix also
			// overwrites them.
			mLatitude = String.valueOf(location.getLatitude()); //纬度
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			mLongitude = String.valueOf(location.getLongitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
		    
			if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
		        sb.append("\nspeed : ");
		        sb.append(location.getSpeed());
		        sb.append("\nsatellite : ");
		        sb.append(location.getSatelliteNumber());
		        sb.append("\nheight : ");
		        sb.append(location.getAltitude());
		        sb.append("\ndirection : ");
		        sb.append(location.getDirection());
		        sb.append("\naddr : ");
		        sb.append(location.getAddrStr());
		        sb.append("\ndescribe : ");
		        sb.append("gps定位成功");
		        locationStatus = LOCATE_OK;
		    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
		        sb.append("\naddr : ");
		        sb.append(location.getAddrStr());
		        // 运营商信息
		        sb.append("\noperationers : ");
		        sb.append(location.getOperators());
		        sb.append("\ndescribe : ");
			    sb.append("网络定位成功");
			    locationStatus = LOCATE_OK;
		    } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
		        sb.append("\ndescribe : ");
		        sb.append("离线定位成功，离线定位结果也是有效的");
		        locationStatus = LOCATE_OK;
		    } else if (location.getLocType() == BDLocation.TypeServerError) {
		        sb.append("\ndescribe : ");
		        sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		        locationStatus = LOCATE_FAIL;
		        locationTV.setText("服务端网络定位失败");
		    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
		        sb.append("\ndescribe : ");
		        sb.append("网络不通导致定位失败，请检查网络是否通畅");
		        locationStatus = LOCATE_FAIL;
		        locationTV.setText("网络不通导致定位失败，请检查网络是否通畅");
		    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
		        sb.append("\ndescribe : ");
		        sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		        locationStatus = LOCATE_FAIL;
		        locationTV.setText("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		    } else {
		        locationStatus = LOCATE_FAIL;
		    }
		    sb.append("\nlocationdescribe : ");
		    sb.append(location.getLocationDescribe());// 位置语义化信息
		    // When an address exists, it replaces any error text in the label as
		    // "address（description）". confirmClick later prefixes this label to the typed address.
		    if(location.getAddrStr() != null){
		    	locationTV.setText(location.getAddrStr()+"（"+location.getLocationDescribe()+"）");
		    }
		    List<Poi> list = location.getPoiList();// POI数据
		    if (list != null) {
		        sb.append("\npoilist size = : ");
		        sb.append(list.size());
		        for (Poi p : list) {
		            sb.append("\npoi= : ");
		            sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
		        }
		    }
		    Log.i("BaiduLocationApiDem", sb.toString());
			// Stopping here makes the screen take a single fix per visit. onDestroy stops the
			// client again in case no callback arrived.
			mLocationClient.stop();
		}
	}
}
