/*
 * Builds a two-tab "my appointments" screen: a header with a back button and title, two tab
 * labels, a cursor image under them, and a pager that a BespokePagerAdapter fills with the
 * designers and foremen lists. The pager is created in code and ignores every touch, so pages
 * change only when a tab label's txListener calls setCurrentItem. On a page change,
 * MyOnPageChangeListener sets the adapter's kindType and slides the cursor from the old half of
 * the screen to the new one. initView must store screenW before it creates that listener, because
 * the listener reads screenW when it is constructed.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.adapter.BespokePagerAdapter;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.XViewPager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

public class MyBespokeAndForemans extends BaseFragment{

	private View headView;
	private String backTitle;
	private TextView tv_myDesigners,tv_myForemans;
	private TextView tv_back;
	private LinearLayout ll_my_bespoke;
	private ImageView iv_cursor;
	private int offset;
	/**
	 * Page the cursor currently sits under; it starts at 0 and is the start point of the next
	 * cursor animation.
	 */
	private int currIndex;
	private int bmpW;
	private ViewPager pv_bespokeAndforeman;
	private BespokePagerAdapter bespokePagerAdapter;
	private int kindType = 0; //0预约的设计师，1预约的工长
	/**
	 * Screen width in pixels, set in initView; the cursor width and the listener's step size are
	 * both half of it.
	 */
	int screenW = 0;
	
	@Override
	protected int getWindowScrrenFeature() {
		return 3;
	}
	
	
  @Override
    protected int getScrrenOrientation() {
	return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected boolean getSlidEnable() {
	return false;
    }

    @Override
    protected View getHeadView() {
	// The header reads backTitle only when it is first built, so it shows "返回" unless initView has
	// already stored a back_text argument.
	if (headView == null) {
	    headView = initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
	}
	return headView;
    }
    
    private View initHeadView(LayoutInflater inflater) {
	headView = inflater.inflate(R.layout.head_bidding, null);
	tv_back = (TextView) headView.findViewById(R.id.tv_BiddingBack);
	TextView tv_my_bidding = (TextView) headView.findViewById(R.id.tv_my_bidding);
	if (StringUtils.isNullOrEmpty(backTitle)) {
	    tv_back.setText("返回");
	} else {
	    tv_back.setText(backTitle);
	}
	tv_my_bidding.setText("我的预约");
	tv_back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		parentActivity.backFragment();
	    }
	});
	return headView;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return initView(inflater, container, savedInstanceState);
    }

    protected View initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.bespoke_foreman_layout, container, false);
	tv_myDesigners = (TextView)view.findViewById(R.id.tv_myDesigners);
	tv_myForemans = (TextView)view.findViewById(R.id.tv_myForemans);
	tv_myDesigners.setOnClickListener(new txListener(0));
	tv_myForemans.setOnClickListener(new txListener(1));
	ll_my_bespoke =(LinearLayout)view.findViewById(R.id.ll_my_bespoke);
	iv_cursor = (ImageView)view.findViewById(R.id.iv_cursor);
	// 获取分辨率宽度
	DisplayMetrics dm = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	screenW = dm.widthPixels;
	// The cursor spans half the screen so it covers one of the two tabs; on a 1080 px wide screen
	// it is 540 px wide.
	iv_cursor.setMinimumWidth(screenW / 2);
	LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(screenW / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
	iv_cursor.setLayoutParams(ll);
	bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
	UtilsLog.e("message","screenW:"+screenW+",bmpw:"+bmpW);
	Matrix matrix = new Matrix();
	matrix.postTranslate(offset, 0);
	iv_cursor.setImageMatrix(matrix);
	// Returning false from both touch methods means the pager neither intercepts nor consumes
	// touches, so swiping is disabled and only setCurrentItem moves it.
	pv_bespokeAndforeman = new XViewPager(parentActivity.getApplicationContext()){
		    @Override
		    public boolean onTouchEvent(MotionEvent ev) {//注意这里，因为继承的关系，因此在不想要的事件里面返回false
		        return false;
		    }
		    @Override
		    public boolean onInterceptTouchEvent(MotionEvent event) {
		        return false;
		    }
		    
	};	
	ll_my_bespoke.addView(pv_bespokeAndforeman);
	Bundle args = getArguments();
	String solvivoID = "";
	// The user id comes from the "soufunid" argument, or from the logged-in user when that
	// argument is empty.
	if (args != null) {
	    if (!StringUtils.isNullOrEmpty(args.getString("back_text"))) {
		backTitle = args.getString("back_text");
	    }
	    if (!StringUtils.isNullOrEmpty(args.getString("soufunid"))) {
		solvivoID = args.getString("soufunid");
	    } else {
		// With no soufunid argument, the logged-in user's id is used. With no arguments at all,
		// solvivoID stays "".
		solvivoID = SFJApplication.getInstance().getUserInfo().userid;
	    }
	} else {	
	    backTitle = "返回";
	}
	// The adapter is built after the arguments are read, so it receives the resolved solvivoID.
	bespokePagerAdapter = new BespokePagerAdapter(parentActivity, solvivoID, parentActivity, container, inflater, imageDisplayOptions);
	pv_bespokeAndforeman.setAdapter(bespokePagerAdapter);
	pv_bespokeAndforeman.setOnPageChangeListener(new MyOnPageChangeListener());
	return view;
    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * Fixed when the listener is created: with screenW 1080, one is 540 and page 1 lies at x =
		 * 540.
		 */
		private int one = screenW / 2;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				bespokePagerAdapter.kindType = 0;
				break;
			case 1:
				bespokePagerAdapter.kindType = 1;
				break;
			default:
				break;
			}
			// The cursor slides from the old page's offset to the new one's; going from page 0 to
			// page 1 on a 1080 px screen it moves from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			// currIndex is updated only after the animation is built, so the animation starts from
			// the previous page.
			currIndex=position;
			// The animation moves only the drawing and not the view, so fillAfter keeps the cursor
			// at its end position after the 200 ms run.
			animation.setFillAfter(true);
			animation.setDuration(200);
			iv_cursor.startAnimation(animation);
			int i = currIndex + 1;
		}
	
    }
    /**
	 * 头标点击监听
	 * 
	 */
	public class txListener implements View.OnClickListener {
		/**
		 * Page index given at construction: 0 for the designers label, 1 for the foremen label.
		 */
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// On a change of page this triggers onPageSelected, which sets kindType and animates
			// the cursor; the switch below also sets kindType and is the only place that recolors
			// the labels.
			pv_bespokeAndforeman.setCurrentItem(index);
			switch (v.getId()) {
			case R.id.tv_myDesigners:
				Analytics.trackEvent("搜房家居-2.2.0-我的预约", "点击", "设计师", 1);
				bespokePagerAdapter.kindType = 0;
				tv_myDesigners.setTextColor(parentActivity.getResources().getColor(R.color.bidding_after_apartment_choose));
				tv_myForemans.setTextColor(parentActivity.getResources().getColor(R.color.bidding_left_text_color));
				break;
			case R.id.tv_myForemans:
				Analytics.trackEvent("搜房家居-2.2.0-我的预约", "点击", "工长", 1);
				bespokePagerAdapter.kindType = 1;
				tv_myForemans.setTextColor(parentActivity.getResources().getColor(R.color.bidding_after_apartment_choose));
				tv_myDesigners.setTextColor(parentActivity.getResources().getColor(R.color.bidding_left_text_color));
				break;
			default:
				break;
			}		

		}
		

	}

}
