/*
 * Abstract base for fragment screens. It stacks fragments into R.id.fragmentContainer with add and
 * keeps its own list, fragments, in step with the FragmentManager back stack. Every start method
 * appends to that list. Every back method removes from the list, pops the back stack, and calls
 * onResume by hand on the fragment that becomes visible. Committing a LoginFragment records its
 * back-stack id and the index before it, so backLoginEntryFragment can skip past login. The class
 * also handles the double-press exit on back, forwards touches to one registered listener, and
 * keeps a page flag for the picture screens.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.ForemanFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.PhotoDetailsFragment;
import com.solvivo.home.model.MessageEvent;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity基类
 */
public abstract class BaseFragmentActivity extends Activity {

	/**
	 * Gets events from both dispatchTouchEvent and onTouchEvent before the activity's own
	 * handling, and has no return value to change that handling.
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
		public void dispatchTouchEvent(MotionEvent event);
	}
	/**
	 * Only one listener is kept, and registering a new one replaces the old.
	 */
	private MyTouchListener myTouchListener;

	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Handler mHandler;
	private static final String TAG = "BaseFragmentActivity";
	/**
	 * Cleared to "" whenever a fragment other than IndexFragment or PhotoDetailsFragment is
	 * started or comes back to the top.
	 */
	public String flag;
	// 加载当前入口fragment的TransactionID,用于commit完成进行后退堆栈管理
	private int entryFragmentId;
	// 加载当前入口Fragment的前一个Fragment在ArrayList<Fragment> fragments中的索引
	private int entryPrivousFragmentIndex;
	// 当前入口Fragment
	private BaseFragment entryFragment;
	// 判断动画是否结束
	public boolean animOver = true;
	// 判断点击返回键的间隔时间
	long lastKeyDownTime = 0;

	public abstract String getCurrentActivityName();

	/**
	 * Fragments in the order they were added, with the top one last. A root started with
	 * isBackStack false is in the list but has no back-stack entry.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		initBaseObject();
		initView();
		initializedData();
		new Analytics(this);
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
	 * 加载Fragment页面的方法，以动画从底部到顶部移动，相当于Present
	 * 
	 * @param targetFragment
	 *            要加载的fragment
	 * @param isBackStack
	 *            是否加入后退堆栈中
	 */
	public void startFragmentBottomAnimation(Fragment targetFragment, boolean isBackStack) {
		// 必须要动画结束并且该fragment是没有被添加过
		if (animOver && !targetFragment.isAdded()) {
			// Resets the picture flag before the transaction starts.
			setFlagStateForPicturePage(targetFragment);
			mFragmentTransaction = mFragmentManager.beginTransaction();

			// 执行翻页动画
			mFragmentTransaction.setCustomAnimations(R.animator.f_bottom_enter, R.animator.f_bottom_exit,
					R.animator.f_left_enter, R.animator.f_bottom_exit);
			// add rather than replace, so the previous fragment stays under the new one. This is
			// why the back methods resume it by hand.
			mFragmentTransaction.add(R.id.fragmentContainer, targetFragment);

			if (isBackStack) {
				mFragmentTransaction.addToBackStack(null);
			}
			// The fragment is appended whether or not it went onto the back stack.
			fragments.add(targetFragment);
			// 上次入口为登录界面
			if (targetFragment instanceof LoginFragment) {
				// 记录LoginFragment为起始用户看到的第一个非登录页的前一个fragment的索引
				entryPrivousFragmentIndex = fragments.size() - 2;
				// 记录LoginFragment put到backstack后的ID，用于跳过登录页面回到进入登录页之前的页面
				entryFragmentId = mFragmentTransaction.commitAllowingStateLoss();
			} else {
				// commitAllowingStateLoss lets the commit go through even after the state has been
				// saved. Here the returned id is not needed.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		}

	}
	
	/**
	 * 加载Fragment页面的方法，只有进入动画，没有退出动画
	 * 
	 * @param targetFragment
	 *            要加载的fragment
	 * @param isBackStack
	 *            是否加入后退堆栈中
	 */
	public void startFragmentForLogin(Fragment targetFragment, boolean isBackStack) {
		// 必须要动画结束并且该fragment是没有被添加过
		if (animOver && !targetFragment.isAdded()) {
			setFlagStateForPicturePage(targetFragment);
			// The four animator arguments are enter, exit, popEnter and popExit. A 0 means no
			// animation for that slot.
			mFragmentTransaction = mFragmentManager.beginTransaction();

			// 执行翻页动画
			mFragmentTransaction.setCustomAnimations(R.animator.f_bottom_enter, 0, 
					R.animator.f_left_enter, 0);
			mFragmentTransaction.add(R.id.fragmentContainer, targetFragment);
			if (isBackStack) {
				mFragmentTransaction.addToBackStack(null);
			}
			fragments.add(targetFragment);
			// 上次入口为登录界面
			if (targetFragment instanceof LoginFragment) {
				// 记录LoginFragment为起始用户看到的第一个非登录页的前一个fragment的索引
				entryPrivousFragmentIndex = fragments.size() - 2;
				// 记录LoginFragment put到backstack后的ID，用于跳过登录页面回到进入登录页之前的页面
				entryFragmentId = mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.commitAllowingStateLoss();
			}
		}
		
	}

	/**
	 * 加载Fragment页面的方法，以左右移动的动画方式加载Fragment
	 * 
	 * @param targetFragment
	 *            要加载的fragment
	 * @param isBackStack
	 *            是否加入后退堆栈中
	 */
	public void startFragment(Fragment targetFragment, boolean isBackStack) {
		if (animOver && !targetFragment.isAdded()) {
			setFlagStateForPicturePage(targetFragment);
			mFragmentTransaction = mFragmentManager.beginTransaction();

			// 执行翻页动画
			mFragmentTransaction.setCustomAnimations(R.animator.f_left_enter, R.animator.f_left_exit,
					R.animator.f_right_enter, R.animator.f_right_ext);
			// Adds into the container with left/right slide animations. Otherwise it works the
			// same as startFragmentBottomAnimation.
			mFragmentTransaction.add(R.id.fragmentContainer, targetFragment);

			if (isBackStack) {
				mFragmentTransaction.addToBackStack(null);
			}
			fragments.add(targetFragment);
			if (targetFragment instanceof LoginFragment) {
				// Example: with the list at [Index, Detail], adding a LoginFragment makes the size
				// 3, so the index stored is 1, which is Detail.
				entryPrivousFragmentIndex = fragments.size() - 2;
				// 记录LoginFragment put到backstack后的ID，用于跳过登录页面回到进入登录页之前的页面
				entryFragmentId = mFragmentTransaction.commitAllowingStateLoss();
			} else {
				mFragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 配合设置当前PicturePage的回退判断
	 * 
	 * @param targetFragment
	 */
	private void setFlagStateForPicturePage(Fragment targetFragment) {
		// IndexFragment and PhotoDetailsFragment leave the flag as it is, and every other fragment
		// clears it.
		if ((targetFragment instanceof IndexFragment)
				|| (targetFragment instanceof PhotoDetailsFragment)) {
		} else
			setCurrentPageTAGFlagForPicture("");
	}

	/**
	 * 提供返回有Fragment进入导致的LoginFragment的入口FragmentID
	 * 
	 * @return
	 */
	public int getEntryFragmentId() {
		// Is 0 until a LoginFragment is committed. After that it holds the back-stack id that
		// commitAllowingStateLoss returned.
		return entryFragmentId;
	}

	/**
	 * 后退堆栈不为空时返回上一个Fragment, 否则2秒内再按一次返回键退出程序.
	 */
	@Override
	public void onBackPressed() {
		// Posts COMMENT_SHOW_HEAD_BAR on every back press, before deciding whether to pop or exit.
		MessageEvent messageEvent = new MessageEvent(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
		EventBus.getDefault().post(messageEvent);
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			// The second-to-last fragment becomes visible. It was left in place by add, so
			// onResume is called on it directly.
			int index = fragments.size() - 2;
			if (index >= 0) {
				BaseFragment fragment = (BaseFragment) fragments.get(index);
				setFlagStateForPicturePage(fragment);
				fragment.onResume();
			}
			fragments.remove(fragments.size() - 1);
			mFragmentManager.popBackStack();
		} else {
			// The first press shows a toast and records the time. A press within 2000 ms after it
			// exits. Example: a press at 10000 ms shows the toast, and a press at 11500 ms exits
			// because 1500 is not above 2000.
			if ((System.currentTimeMillis() - lastKeyDownTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastKeyDownTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 返回首页Fragment,不会执行动画
	 */
	protected void backMainFragment() {
		// Example: for [Index, A, B] the loop removes B and then A. At i 0 it pops the back stack
		// to the entry with id 0 and then one more, and resumes Index. Nothing happens with one
		// fragment or none, and exceptions are swallowed.
		try {
			if (fragments.size() > 1) {
				int i = fragments.size() - 1;
				for (; i >= 0; i--) {
					if (i > 0) {
						fragments.remove(i);
					} else {
						mFragmentManager.popBackStack(0, 0);
						mFragmentManager.popBackStack();
						if (fragments.size() > 0) {
							try {
								BaseFragment fragment = (BaseFragment) fragments.get(0);
								fragment.onResume();
							} catch (Exception e) {

							}

						}
					}
				}
			}
		} catch (Exception e) {
				
		}
	}

	/**
	 * 返回到登录之前的页面
	 */
	public void backLoginEntryFragment() {
		// Example: for [Index, Detail, Login, Register] with the stored index 1, Register and
		// Login are dropped from the list and Detail is resumed. popBackStack(entryFragmentId, 0)
		// then pops the entries above Login's, and the plain pop removes Login itself.
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			int i = fragments.size() - 1;
			if (i >= entryPrivousFragmentIndex) {
				for (; i >= entryPrivousFragmentIndex; i--) {
					if (i > entryPrivousFragmentIndex) {
						fragments.remove(i);
					} else {
						BaseFragment fragment = (BaseFragment) fragments.get(entryPrivousFragmentIndex);
						fragment.onResume();
					}
				}
			}
			mFragmentManager.popBackStack(entryFragmentId, 0);
			mFragmentManager.popBackStack();
		} else {
			// With an empty back stack this falls through to the default back behaviour.
			super.onBackPressed();
		}
	}

	/**
	 * 返回Fragment, 本页到下页的切换效果实际为从左到右,需要在startFragment指定
	 */
	public void backFragment() {
		// Ignored while animOver is false. Otherwise it pops the top fragment like onBackPressed
		// does, but without the event and without the double-press exit.
		if (animOver) {
			int count = mFragmentManager.getBackStackEntryCount();
			if (count > 0) {
				int index = fragments.size() - 2;
				if (index >= 0) {
					BaseFragment fragment = (BaseFragment) fragments.get(index);
					setFlagStateForPicturePage(fragment);
					fragment.onResume();
				}
				fragments.remove(fragments.size() - 1);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentManager.popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 用于PhotoDetailsFragment返回IndexFragement和PhotoDetailsFragement优先处理
	 */
	public void backFragmentToPicture() {
		// Pops one fragment, or two when the stack holds more than one. Example: with [Index,
		// Photo, X] and count 2, it drops X, then resumes Index and drops Photo. The second-lower
		// fragment is resumed only if it is an Index, PhotoDetails or Foreman fragment.
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			int index = fragments.size() - 2;
			if (index >= 0) {
				BaseFragment fragment = (BaseFragment) fragments.get(index);
				setFlagStateForPicturePage(fragment);
			}
			fragments.remove(fragments.size() - 1);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentManager.popBackStack();
			if (count > 1) {
				// This local int is unrelated to the String field of the same name.
				int flag = fragments.size() - 2;
				if (flag >= 0) {
					BaseFragment fragmentNext = (BaseFragment) fragments.get(flag);
					setFlagStateForPicturePage(fragmentNext);
					if (fragmentNext instanceof IndexFragment
							|| fragmentNext instanceof PhotoDetailsFragment
							|| fragmentNext instanceof ForemanFragment) {
						fragmentNext.onResume();
					}
				}
				fragments.remove(fragments.size() - 1);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentManager.popBackStack();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 传入当前的入口Fragment
	 * 
	 * @param fragment
	 */
	public void setEntryFragment(BaseFragment fragment) {
		entryFragment = fragment;
	}

	/**
	 * 获取当前的入口Fragment
	 * 
	 * @return
	 */
	public BaseFragment getEntryFragment() {
		return entryFragment;
	}

	/**
	 * 用于大图模块的当前页面判断
	 * 
	 * @param s
	 */
	public void setCurrentPageTAGFlagForPicture(String s) {
		flag = s;
	}

	/**
	 * 用于大图模块的当前页面返回
	 * 
	 * @return
	 */
	public String getCurrentPageTAGFlagForPicture() {
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener is called first, and the normal handling still runs and decides the return
		// value.
		if (myTouchListener != null) {
			myTouchListener.onTouchEvent(event);

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (myTouchListener != null) {
			// Sees every touch before the view hierarchy does, including touches that a child view
			// later consumes.
			myTouchListener.dispatchTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	public void registerMyTouchListener(MyTouchListener listener) {
		// A null listener is ignored, so the current one can't be cleared through this method.
		if (listener != null) {
			myTouchListener = listener;
		}
	}

	// 不做反注册，保留已注册的监听
	public void removeMyTouchListener(MyTouchListener listener) {
	}
}
