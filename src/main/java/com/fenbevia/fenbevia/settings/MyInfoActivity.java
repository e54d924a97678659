/*
 * Shows the user's name, gender, phone and address from the "UserInfo" preferences and lets each
 * one, plus the head image, be changed. Each text field is edited in its own sub-activity started
 * with startActivityForResult. onActivityResult sorts the replies by request code and writes each
 * returned value to both the TextView and the preferences. For the head image, changeHeadImage
 * offers the gallery or the camera. The picture that comes back is re-encoded as JPEG into
 * mContent, and then httpChangeHead uploads it, so mContent must be filled before that call.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity{

	/**
	 * Created non-cancelable in onCreate; the upload callback shows it in onStart and cancels it
	 * in onSuccess or onFailure.
	 */
	private ProgressDialog pd;
	
	private FinalHttp fh = new FinalHttp();

	/**
	 * Most recent image from the gallery or the camera, replaced on each pick.
	 */
	private Bitmap myBitmap;
	
	/**
	 * JPEG bytes of myBitmap at quality 50, which httpChangeHead wraps in a stream; null until the
	 * first image is processed.
	 */
	private byte[] mContent;

	private ImageView ivHead;
	
	private TextView tvName;
	
	private TextView tvGender;
	
	private TextView tvPhone;
	
	private TextView tvAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_aty);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		ivHead = (ImageView) findViewById(R.id.my_info_image_head);
		tvName = (TextView) findViewById(R.id.my_info_tv_name);
		tvGender = (TextView) findViewById(R.id.my_info_tv_gender);
		tvPhone = (TextView) findViewById(R.id.my_info_tv_phone);
		tvAddress = (TextView) findViewById(R.id.my_info_tv_address);
		// An empty or missing preference is skipped, so the layout's own placeholder text stays;
		// the same pattern repeats for each field below.
		String myName = PreferencesUtils.getStringPreference(this, "UserInfo", "name", "");
		if(!TextUtils.isEmpty(myName)){
			tvName.setText(myName);
		}
		String myGender = PreferencesUtils.getStringPreference(this, "UserInfo", "gender", "");
		if(!TextUtils.isEmpty(myGender)){
			tvGender.setText(myGender);
		}
		String myPhone = PreferencesUtils.getStringPreference(this, "UserInfo", "phone", "");
		if(!TextUtils.isEmpty(myPhone)){
			tvPhone.setText(myPhone);
		}
		String myAddress = PreferencesUtils.getStringPreference(this, "UserInfo", "address", "");
		if(!TextUtils.isEmpty(myAddress)){
			tvAddress.setText(myAddress);
		}
	}
	
	/**
	 * Sends a multipart POST carrying the stored user id and mContent as a file named "head.jpg";
	 * the stream is closed in both outcome callbacks.
	 */
	public void httpChangeHead(){
		// Declared final so the anonymous callback can close it once the request has ended.
		final ByteArrayInputStream byteIS = new ByteArrayInputStream(mContent);
		AjaxParams param = new AjaxParams();
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		param.put("photo", byteIS, "head.jpg");
		fh.post(MyApplicationApi.CHANGE_HEAD, param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				pd.cancel();
				Toast.makeText(getApplicationContext(), "数据加载失败",
						Toast.LENGTH_LONG).show();
				try {
					byteIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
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
					byteIS.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject result = new JSONObject(t.toString());
					// Only status 200 (success toast plus log) and 520 (server error toast) give
					// feedback; other statuses just dismiss the dialog, and a reply without
					// "status" lands in the JSONException branch.
					if (result.getInt("status") == 200) {
						Log.d("MyInfoAty", t.toString());
						Toast.makeText(getApplicationContext(), "图片上传成功",
								Toast.LENGTH_LONG).show();
					}else if(result.getInt("status") == 520){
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
	
	public void changeHeadImage(View v){
		// The position in this array is the item index passed to onClick: 0 opens the file picker,
		// 1 opens the camera.
		final CharSequence[] items = { "相册", "拍照" };
		
    	AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
    		.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					// 这里item是根据选择的方式，
					// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
					if (item == 1) {
						Intent getImageByCamera = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						MyInfoActivity.this.startActivityForResult(getImageByCamera,
								REQUEST_CAMERA);
					} else {
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
						// Limits the picker to JPEG images; the result arrives under
						// REQUEST_FILES.
						getImage.setType("image/jpeg");
						MyInfoActivity.this.startActivityForResult(getImage, REQUEST_FILES);
					}
					
				}
			}).create();
    	
    	dlg.show();
	}
	
	public void changeName(View v){
		Intent intent = new Intent(this, ChangeNameActivity.class);
		startActivityForResult(intent, CHANGE_NAME);
	}
	
	public void changeGender(View v){
		Intent intent = new Intent(this, ChangeGenderActivity.class);
		startActivityForResult(intent, CHANGE_GENDER);
	}
	
	public void changePhone(View v){
		Intent intent = new Intent(this, ChangePhoneActivity.class);
		startActivityForResult(intent, CHANGE_PHONE);
	}
	
	public void changeAddress(View v){
		Intent intent = new Intent(this, ChangeAddressActivity.class);
		startActivityForResult(intent, CHANGE_ADDRESS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// Request codes are the constants declared at the end of the class; each launcher above
		// uses a different one.
		switch (requestCode) {
    	case REQUEST_FILES:
    			// Any result other than RESULT_CANCELED counts as success, so data is expected to
    			// be non-null past this point.
    			if(resultCode == RESULT_CANCELED){
    				Toast.makeText(this, "取消选择", Toast.LENGTH_SHORT).show();
    			}else{
    				try {
						// 使用ContentProvider通过URI获取原始图片
						Uri originalUri = data.getData();
						 
						// decodeStream returns null for content it cannot decode. compress then
						// throws, the catch below tells the user, and no upload is sent.
						InputStream in = resolver.openInputStream(Uri.parse(originalUri.toString()));
						myBitmap = BitmapFactory.decodeStream(in);
						in.close();
						 // 压缩图片
						 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						 // The picked image is re-encoded as JPEG at quality 50 whatever its
						 // source format, which keeps the upload smaller.
						 myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
						 mContent = baos.toByteArray();
						 baos.close();
						 httpChangeHead();
					} catch (Exception e) {
		
						System.out.println(e.getMessage());
						Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					}
    			}
    		break;
    	case REQUEST_CAMERA:
    			if(resultCode == RESULT_CANCELED){
    				Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
    			}else{
    				try{
						 // With no output URI given, the camera returns only a small Bitmap in the
						 // "data" extra; errors in this branch are printed without a toast, unlike
						 // the gallery branch.
						 myBitmap = (Bitmap) data.getExtras().get("data"); 
						 // 压缩图片
						 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						 myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);  
						 mContent = baos.toByteArray();
						 baos.close();
						 httpChangeHead();
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		break;
    	// Each edit branch reads its own extra key ("changedName", "changedGender",
    	// "changedPhone", "changedAddress"), which the matching sub-activity has to set; saving to
    	// preferences lets the next onCreate show the same value.
    	case CHANGE_NAME:
    		if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "取消修改", Toast.LENGTH_SHORT).show();
			}else{
				tvName.setText(data.getStringExtra("changedName"));
				PreferencesUtils.setStringPreferences(this, "UserInfo", "name", data.getStringExtra("changedName"));
			}
    		break;
    	case CHANGE_GENDER:
    		if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "取消修改", Toast.LENGTH_SHORT).show();
			}else{
				tvGender.setText(data.getStringExtra("changedGender"));
				PreferencesUtils.setStringPreferences(this, "UserInfo", "gender", data.getStringExtra("changedGender"));
			}
    		break;
    	case CHANGE_PHONE:
    		if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "取消修改", Toast.LENGTH_SHORT).show();
			}else{
				tvPhone.setText(data.getStringExtra("changedPhone"));
				PreferencesUtils.setStringPreferences(this, "UserInfo", "phone", data.getStringExtra("changedPhone"));
			}
    		break;
    	case CHANGE_ADDRESS:
    		if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "取消修改", Toast.LENGTH_SHORT).show();
			}else{
				tvAddress.setText(data.getStringExtra("changedAddress"));
				PreferencesUtils.setStringPreferences(this, "UserInfo", "address", data.getStringExtra("changedAddress"));
			}
    		break;
		}
	}

	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes both
	 * streams, so the caller must not use inStream afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
        byte[] buffer = new byte[1024];  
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
	/**
     * 
     * @param bytes
     *            图片数据
     * @param opts
     * @return Bitmap
     */
    public static Bitmap getPicFromBytes(byte[] bytes,
            BitmapFactory.Options opts) {
        // Returns null when bytes is null; a non-null opts picks the decodeByteArray overload that
        // takes decoding options.
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }
	
	public void backPress(View v) {
		finish();
	}
	
	/**
	 * Distinct values let onActivityResult tell the six launch sites apart.
	 */
	private static final int REQUEST_FILES = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int CHANGE_NAME = 2;
    private static final int CHANGE_GENDER = 3;
    private static final int CHANGE_PHONE = 4;
    private static final int CHANGE_ADDRESS = 5;
}
