/*
 * Shares a link to QQ through the Tencent SDK. onCreate reads targetUrl, title, imageUrl, summary
 * and appName from the launching intent, creates a Tencent instance and calls share(). share()
 * copies those values into a new Bundle and calls shareToQQ. Each listener callback finishes the
 * activity, and share() also calls finish() right after starting the share. onActivityResult
 * passes results to the Tencent instance when one exists.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends Activity {
	String app_id;
	
	//分享所传的参数
	Bundle shareBundle = new Bundle();
	
	
	/**
	 * These initial values are overwritten in onCreate by getStringExtra, which yields null for
	 * any extra the intent does not carry.
	 */
	String shareUrl = new String("");
	String title = new String("a");
	String imageUrl  = new String("b");
	String summary = new String("c");
	String appName = new String("d");
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareBundle = this.getIntent().getExtras();
		
		//QQ的 APPID
		app_id = "YOUR_QQ_APP_ID";
		//取出分享所传的参数
		shareUrl = getIntent().getStringExtra("targetUrl");
		title = getIntent().getStringExtra("title");
		imageUrl = getIntent().getStringExtra("imageUrl");
		summary = getIntent().getStringExtra("summary");
		appName = getIntent().getStringExtra("appName");
		
		//这是所创建的mTencent实例
		mTencent = Tencent.createInstance(app_id, getApplicationContext());
		//调用mTencent响应分享方法
		share();
	}
	
	Tencent mTencent;
	
	private void share() {
		//分享所传的参数放进bundle
		final Bundle params = new Bundle();
        params.putString("targetUrl", shareUrl);
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putString("summary", summary);
        params.putString("appName", appName);
        // The source entry is a fixed label with app_id appended directly, with no separator.
        params.putString("source",
                        "房天下家居" + app_id);
		
		mTencent.shareToQQ(QQShareActivity.this, params, new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				QQShareActivity.this.finish();
			}
			
			@Override
			public void onComplete(Object response) {
				QQShareActivity.this.finish();
			}
			
			@Override
			public void onCancel() {
				QQShareActivity.this.finish();
			}
		});
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mTencent stays null until onCreate assigns it, so this guard only skips forwarding in
		// that case.
		if (null != mTencent)
			mTencent.onActivityResult(requestCode, resultCode, data);
	}

	private static final String TAG = "QQShareActivity";

}
