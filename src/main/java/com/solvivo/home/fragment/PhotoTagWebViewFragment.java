/*
 * Shows the web page named by the "url" argument in a WebView, with back, forward, reload and
 * close controls and a load progress bar. initView configures the WebView, loads the URL and asks
 * the host to hide its head bar. onResume repeats that request, while onPause and the close
 * control ask for the bar again. WebClient keeps link navigation inside the WebView and, on each
 * page start and finish, updates the reload icon, the back and forward icons, the title and the
 * bar's visibility. The WebChromeClient set in setListeners feeds the bar's progress value.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

public class PhotoTagWebViewFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "PhotoTagWebViewFragment";
	private View headView;

	private String url;
	private TextView  tv_web_back,tv_web_title;
	private ImageView iv_web_back, iv_web_forward,
			iv_web_reload;
	private WebView wv_tag;
	private ProgressBar pb_web;
	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_tag_webview_layout,
				container, false);
		// url is taken only when the argument is non-empty.
		if(!StringUtils.isNullOrEmpty(getArguments().getString("url"))){
			url = getArguments().getString("url");
		}
	
		iv_web_back = (ImageView) view.findViewById(R.id.iv_web_back);
		iv_web_forward = (ImageView) view.findViewById(R.id.iv_web_forward);
		iv_web_reload = (ImageView) view.findViewById(R.id.iv_web_reload);
		tv_web_back = (TextView) view.findViewById(R.id.tv_web_back);
		tv_web_title = (TextView) view.findViewById(R.id.tv_web_title);
		pb_web = (ProgressBar) view.findViewById(R.id.pb_web);
		wv_tag = (WebView) view.findViewById(R.id.wv_tag);
		// 设置是否支持js
		wv_tag.getSettings().setJavaScriptEnabled(true);
		// 设置是否支持缩放
		wv_tag.getSettings().setSupportZoom(true);
		// 设置是否支持缩放控件显示
		wv_tag.getSettings().setBuiltInZoomControls(true);
		// 设置webViewClient,让点击超链接也能在当前view中显示
		wv_tag.setWebViewClient(new WebClient());
		wv_tag.getSettings().setUseWideViewPort(true);
		wv_tag.getSettings().setLoadWithOverviewMode(true);  
		wv_tag.requestFocus();
		// 加载Url
		wv_tag.loadUrl(url);	
		// The head bar stays hidden while the page is shown; onPause and the close control reverse
		// this.
		this.requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		// Sets the initial back and forward icons; WebClient calls this again at every page start
		// and finish.
		setMenuStatus();
		setListeners();
		return view;
	}
	
	private void setListeners() {
		iv_web_back.setOnClickListener(this);
		iv_web_forward.setOnClickListener(this);
		iv_web_reload.setOnClickListener(this);
		tv_web_back.setOnClickListener(this);
		wv_tag.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// postInvalidate requests a redraw of the bar after its value changes.
				pb_web.setProgress(newProgress);
				pb_web.postInvalidate();
			}
		});
		
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;

	}

	@Override
	protected int getWindowScrrenFeature() {
		return 14;

	}

	@Override
	protected View getHeadView() {
		// The head view is inflated here, but null is returned.
		if(headView==null){
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return null;
	}
	
	private View initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_webview, null);
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		// Registers this fragment's TAG with the host activity on every resume.
		parentActivity.setCurrentPageTAGFlagForPicture(TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_web_back:
			// The head bar is requested back before leaving, so the previous screen has it again.
			this.requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
			parentActivity.backFragment();
			break;
		case R.id.iv_web_back:
			// Back and forward act only when the WebView has history in that direction.
			if (wv_tag.canGoBack()) {
				wv_tag.goBack();
			}
			break;
		case R.id.iv_web_forward:
			if (wv_tag.canGoForward()) {
				wv_tag.goForward();
			}
			break;
		case R.id.iv_web_reload:
			wv_tag.reload();
			break;
		default:
			break;
		}
	}
	
	// 设置WebView的前进、后退图标
	private void setMenuStatus() {
		if (wv_tag.canGoBack()) {
			iv_web_back.setImageResource(R.drawable.web_back_on);
		} else {
			iv_web_back.setImageResource(R.drawable.web_back_off);
		}

		if (wv_tag.canGoForward()) {
			iv_web_forward.setImageResource(R.drawable.web_forward_on);
		} else {
			iv_web_forward.setImageResource(R.drawable.web_forward_off);
		}
	}

	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the link itself rather than passing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			iv_web_reload.setImageResource(R.drawable.web_reload_on);
			// The title label keeps its previous text when the page has no title.
			if (!StringUtils.isNullOrEmpty(view.getTitle())) {
				tv_web_title.setText(wv_tag.getTitle());
			}
			setMenuStatus();
			pb_web.setVisibility(View.GONE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			iv_web_reload.setImageResource(R.drawable.web_reload_off);
			setMenuStatus();
			
			pb_web.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		this.requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The hide request is repeated on rotation, since this fragment follows the sensor
		// orientation.
		this.requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		super.onConfigurationChanged(newConfig);
	}
	

}
