/*
 * Entry activity that starts location, ChatService, DynamicPushService, configuration and local
 * files, then reads the saved version before fading in the logo. When the 3-second fade ends it
 * picks the next screen by comparing the saved versionName with the current one. If they match it
 * opens MainActivity. Otherwise it opens AppPowerPoint, which saves the version. The splash then
 * always finishes, and the back key is ignored meanwhile.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.chat.service.ChatService;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.manager.SolvivoInit;
import com.solvivo.home.net.Apn;
import com.solvivo.home.service.DynamicPushService;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

/**
 * 启动页，APP的入口
 *
 */
public class AppStartActivity extends Activity {

	String oldVersion;
	String curVersion;
	protected SFJApplication mApplication;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化网络APN
		Apn.init();
		setContentView(R.layout.appstart_layout);
		mApplication = (SFJApplication) this.getApplication();
		mApplication.getSolvivoLocationManager().startLocation();
		// 启动接收新消息的服务
		startService(new Intent(this, ChatService.class));

		// 动态更新消息推送服务
		startService(new Intent(this, DynamicPushService.class));

		// 配置初始话
		APPConfiguration.init();

		SolvivoInit init = new SolvivoInit(this);
		init.initFile();
		mSharedPreferences = getSharedPreferences("SFJ_VERSION", Activity.MODE_PRIVATE);
		// Is null on first install, because nothing has been saved yet.
		oldVersion = mSharedPreferences.getString("SFJ_VERSION", null);
		// Is null if the package lookup fails.
		curVersion = getCurrentVersion();
		startAnim();

	}

	private void startAnim() {
		ImageView image = (ImageView) findViewById(R.id.imgLogo);
		// The logo fades from 10% to full opacity over 3000 ms, and routing waits for the end of
		// this animation.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On first launch oldVersion is null, which leads to the intro. With saved "1.2"
				// and current "1.2" it goes straight to MainActivity. After an upgrade, "1.2"
				// against "1.3" shows the intro again.
				if (!StringUtils.isNullOrEmpty(oldVersion) && curVersion.equals(oldVersion)) {
					startActivity(new Intent(AppStartActivity.this, MainActivity.class));
					finish();
				} else {
					startActivity(new Intent(AppStartActivity.this, AppPowerPoint.class));
				}
				finish();
			}
		});
		image.startAnimation(animation);
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	private String getCurrentVersion() {
		// Stays null when getPackageInfo throws.
		String appVersion = null;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return appVersion;
	}

	/**
	 * Back is ignored so the splash can't be left before routing.
	 */
	@Override
	public void onBackPressed() {
	}
}
