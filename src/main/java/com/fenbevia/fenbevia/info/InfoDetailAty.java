/*
 * Shows one news item. onCreate posts the "newsId" intent extra to the NEWS_DETAILS endpoint and
 * fills the title, content and date views from the reply's "news" object, then either loads its
 * image through FinalBitmap or hides the image view. A progress dialog opens in the request's
 * onStart and closes in onSuccess or onFailure. sharePress registers the share handlers and opens
 * the share panel, and onActivityResult passes login results back to the matching SSO handler. The
 * pause, resume and destroy callbacks are forwarded to the image loader.
 */
package com.fenbevia.fenbevia.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDetailAty extends Activity {

	private FinalHttp fh = new FinalHttp();
	/**
	 * Created in onCreate and driven by this activity's onPause, onResume and onDestroy.
	 */
	private FinalBitmap fb;

	private ImageView image;
	private TextView tvContent;
	private TextView tvTitle;
	private TextView tvDate;
	private ProgressDialog pd;

	/**
	 * sharePress configures this controller, and onActivityResult reads its SSO handlers from the
	 * same config.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_aty);

		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// Not cancellable, so it stays up until onSuccess or onFailure closes it.
		pd.setCancelable(false);
		
		fb = FinalBitmap.create(this, MyApplication.mSdcardImageDir, 0.3f, 10,
				1);
		// Images are cached under MyApplication.mSdcardImageDir; this drawable shows while
		// loading, and the next one shows if loading fails.
		fb.configLoadingImage(R.drawable.app_image_loading);
		fb.configLoadfailImage(R.drawable.app_image_error);

		image = (ImageView) findViewById(R.id.info_detail_image);
		tvContent = (TextView) findViewById(R.id.info_detail_tv_content);
		tvTitle = (TextView) findViewById(R.id.info_detail_tv_title);
		tvDate = (TextView) findViewById(R.id.info_detail_tv_date);
		
		AjaxParams param = new AjaxParams();
		// The list screen supplies this extra from the tapped row's "id".
		param.put("newsId", getIntent().getStringExtra("newsId"));
		fh.post(MyApplicationApi.NEWS_DETAILS, param, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				pd.cancel();
				Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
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
					JSONObject result = new JSONObject(t.toString());
					// Only status 200 fills the views and 520 shows a server-error toast. Any
					// other status leaves the views empty and shows no message.
					if(result.getInt("status") == 200){
						tvContent.setText(result.getJSONObject("news").getString("content"));
						tvTitle.setText(result.getJSONObject("news").getString("title"));
						// The date comes from the intent extra, not from the reply.
						tvDate.setText("环保资讯  "+ getIntent().getStringExtra("releaseDate"));
						// The image is hidden when the field is empty or holds the literal text
						// "null".
						if(!TextUtils.isEmpty(result.getJSONObject("news").getString("image"))&&!result.getJSONObject("news").getString("image").equals("null")){
							fb.display(image, result.getJSONObject("news").getString("image"));
						}else{
							image.setVisibility(View.GONE);
						}
					}else if(result.getInt("status") == 520){
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code selects the handler. It is null for results that do not come from an
		// SSO login, so those results are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Each press registers all handlers again and then limits the panel to the six platforms
	 * listed below.
	 */
	public void sharePress(View v) {
		// 添加微信平台
		addWXPlatform();
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		// 添加短信
		addSMS();
		// 添加email
		addEmail();
		mController
				.getConfig()
				.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.EMAIL,
						SHARE_MEDIA.SMS);

		mController
				.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");

		// The share image is always the app icon drawable.
		mController.setShareMedia(new UMImage(this, R.drawable.icon));
		mController.openShare(this, false);
	}

	public void backPress(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fb.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fb.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		fb.onResume();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// This second handler uses the same credentials, and setToCircle(true) makes it the
		// WEIXIN_CIRCLE target instead of plain chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// QQ shares carry the target URL set here.
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 :添加短信平台
	 */
	private void addSMS() {
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加Email平台
	 */
	private void addEmail() {
		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

}
