/*
 * Abstract base activity whose onCreate runs getContentView, shared setup, initView and then
 * initializedData in that order. Subclasses supply the layout and the two init steps. They can
 * swap fragments into R.id.fragmentContainer and show long toasts.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.norvevel.R;

/**
 * 所有Activity基类.
 * 
 */
public abstract class BaseActivity extends Activity {
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		// Runs before initView, so subclasses can already use mHandler and mFragmentManager there.
		initBaseObject();
		initView();
		initializedData();
	}

	/**
	 * 绑定xml布局文件
	 * 
	 * @return
	 */
	protected abstract int getContentView();

	/**
	 * 初始化界面控件
	 */
	protected abstract void initView();

	/**
	 * 初始化一些基本数据或者是定义一些公共变量
	 */
	protected abstract void initializedData();

	/**
	 * 初始化基本实例
	 */
	private void initBaseObject() {
		mHandler = new Handler();
		mFragmentManager = getFragmentManager();
	}

	/**
	 * 加载Fragment
	 * 
	 * @param targetFragment
	 *            要加载的fragment
	 * @param isBackStack
	 *            是否加入后退堆栈中
	 */
	protected void startFragment(Fragment targetFragment, boolean isBackStack) {
		// Each call starts a new transaction kept in the field. replace removes the fragment
		// currently in the container.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.fragmentContainer, targetFragment);
		if (isBackStack) {
			// Passes a null name, so this entry can only be popped by a plain pop or by its id.
			mFragmentTransaction.addToBackStack(null);
		}
		mFragmentTransaction.commit();
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
