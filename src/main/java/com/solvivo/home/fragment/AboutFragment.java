package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevel.R;

public class AboutFragment extends BaseFragment {

	Context context;
	TextView tv_copyright,tv_version;
	RelativeLayout about_layout;
	String version;
	View headView;
	
	@Override
	protected View getContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.abount_layout, container, false);
		// getActivity() must be non-null here, so this only works while the fragment is attached;
		// the application context serves the package lookup below.
		context = getActivity().getApplicationContext();
		tv_copyright = (TextView) view.findViewById(R.id.tv_copyright);
		// Html.fromHtml turns the &copy; entity into the © symbol before it is displayed.
		tv_copyright.setText(Html.fromHtml("Copyright &copy; 2014示例公司版权所有"));
		about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		
		try { 
			//获取packagemanager的实例   
	        PackageManager packageManager = context.getPackageManager();   
	        PackageInfo packInfo;
			// Flags 0 fetch only the basic package info, which is enough for versionName; on
			// NameNotFoundException the trace is printed and version keeps the value it held
			// before.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		tv_version.setText("版本:"+version);
		
		// 拦截点击，避免穿透到下层视图
		about_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		initHeadView(inflater);
		return view;
	}
	
	private void initHeadView(LayoutInflater inflater)
	{
		// Inflated with no parent, so nothing is attached here; each call replaces headView with a
		// new instance.
		headView= inflater.inflate(R.layout.head_about, null);
		TextView miHomeBack= (TextView)headView.findViewById(R.id.tvMihomeBack);
		miHomeBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this fragment from parentActivity's stack.
				parentActivity.backFragment();
			}
		});
	}

	@Override
	protected View getHeadView() {
		// Covers a call before initView; a later initView builds headView again and overwrites it.
		if(headView==null)
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	
}
