/*
 * Shows the images of an inspiration album one per page in a ViewPager and fetches further batches
 * from the server as the user swipes near the end. getArgs copies the list, position, offset,
 * batch size and tag sent by the previous page, and loads the first batch at once if the list is
 * empty. onPageSelected starts GetDataTask when fewer than six items lie ahead and no load is
 * running. It moves start forward by limit and records that step, so an empty or failed reply can
 * move start back. New items are appended through notifyDataSetUpdate. The comment control opens
 * IdeabookCommentFragment for the current image, with LoginFragment first when the user is not
 * logged in.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.adapter.IdealbooksDetailsViewPagerAdapter;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.model.AlbumSearchList;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 设计灵感专辑详情
 * */
public class IdeabookDetailsFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private static final String TAG = "IdeabooksFragment";
	View headView;
	ArrayList<AlbumSearchList> albumlist;
	RelativeLayout rl_ideabook_detail;
	ViewPager viewPagerIdeabookinfo;
	IdealbooksDetailsViewPagerAdapter adapter;
	/**
	 * position is the page now shown, start is the offset of the last batch asked for, and limit
	 * is the batch size.
	 */
	int position,limit,start;
	String specialid,currentTag;
	GetDataTask getDataTask;
	private boolean isLoading = false;	
	LoginFragment loginFragment;
	/**
	 * Kept between taps so that one comment fragment is reused; only its argument bundle is
	 * rewritten.
	 */
	IdeabookCommentFragment commentFragment;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}
	
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ideabooks_details, container, false);
		rl_ideabook_detail=(RelativeLayout) view.findViewById(R.id.rl_ideabook_detail);
		// The pager is made in code and added at child index 0, so it is drawn below the layout's
		// other children.
		viewPagerIdeabookinfo=new ViewPager(parentActivity.getApplicationContext());
		rl_ideabook_detail.addView(viewPagerIdeabookinfo, 0);
		viewPagerIdeabookinfo.setOnPageChangeListener(this);
		getArgs();
		// With no items yet, no adapter is set here; notifyDataSetUpdate creates it when the first
		// batch arrives.
		if(albumlist!=null&&albumlist.size()>0){
			adapter=null;
			adapter=new IdealbooksDetailsViewPagerAdapter(parentActivity.getApplicationContext(),albumlist, parentActivity);
			viewPagerIdeabookinfo.setAdapter(adapter); 
			viewPagerIdeabookinfo.setCurrentItem(position);
		}
		initHeadView(inflater);
		Analytics.showPageView("搜房家居-2.2.0-灵感专辑详情页");
		return view;
	}
	/**
	 * 前一个页面传过来的数据
	 * */
	private void getArgs() {
		albumlist=null;
		albumlist=new ArrayList<AlbumSearchList>();
		Bundle args = this.getArguments();
		specialid=args.getString("specialid");
		ArrayList<AlbumSearchList> albumdata = args.getParcelableArrayList("AlbumSearchListList");
		// The bundle must hold "AlbumSearchListList", because addAll throws on a null list.
		albumlist.addAll(albumdata);
		position = args.getInt("position");
		start = args.getInt("start");
		limit = args.getInt("limit");
		currentTag = args.getString("tagname");
		// A limit of 0 would keep start from moving on each load, so 20 is used instead.
		if(limit==0) limit=20;
		
		// This first load leaves the task's step at 0, so if it fails start stays where it was; it
		// does not set isLoading.
		if(albumlist.size()==0){ 
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}
	/**
	 * 初始化view
	 * */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_ideabook_details, null); 
		TextView tvBack = (TextView) headView.findViewById(R.id.tvBkBack); 	
		tvBack.setOnClickListener(this);
		LinearLayout imgLineComments_layout=(LinearLayout) headView.findViewById(R.id.imgLineComments_layout);
		imgLineComments_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBkBack:
			Analytics.trackEvent("搜房家居-2.2.0-灵感专辑详情页", "点击", "返回灵感专辑", 1);
			parentActivity.backFragment();
			break;
		case R.id.imgLineComments_layout:
			Analytics.trackEvent("搜房家居-2.2.0-灵感专辑详情页", "点击", "评论", 1);
			if(commentFragment==null){
				Bundle args = new Bundle();
				// position follows the pager through onPageSelected, so this is the image now on
				// screen.
				args.putString("imgurl", albumlist.get(position).picurl);
				args.putString("specialid", albumlist.get(position).specialid);
				commentFragment = new IdeabookCommentFragment();
				commentFragment.setArguments(args);
			}else{
				// The reused fragment reads these keys again in its initView, so the bundle must
				// be updated before it is started.
				commentFragment.getArguments().putString("imgurl", albumlist.get(position).picurl);
				commentFragment.getArguments().putString("specialid", albumlist.get(position).specialid);
			}
			boolean loginState = mApplication.getLoginState();
			if (!loginState) { 
				if(loginFragment==null) loginFragment = new LoginFragment();
				// After a successful login, the login page is popped first and then the comment
				// page is pushed, so back from the comment page returns here.
				loginFragment.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {
					public void onLoginSuccessed() {
						parentActivity.backFragment();
						parentActivity.startFragment(commentFragment,true);
					}
				});
				parentActivity.startFragment(loginFragment,true);
			}else{
				parentActivity.startFragment(commentFragment,true);
			}			
			break;  
		}
	}
	
	private void notifyDataSetUpdate(ArrayList<AlbumSearchList> newAddData) {
		try {
			if (newAddData != null && newAddData.size() > 0) {
				if (albumlist == null) {
					albumlist = new ArrayList<AlbumSearchList>();
				}
				// New items are appended in server order after those already shown.
				albumlist.addAll(newAddData);
			    if(adapter==null){
			    	adapter=new IdealbooksDetailsViewPagerAdapter(parentActivity, albumlist,parentActivity);
			    	viewPagerIdeabookinfo.setAdapter(adapter); 
			    }else{
			    	// The existing adapter is notified rather than replaced.
			    	adapter.notifyDataSetChanged();
			    } 
			}
		} catch (Exception e) {
		}
	}
	
	private final class GetDataTask extends AsyncTask<String, Void, Object> { 
		private Exception mException;
		private boolean isCancel;
		/**
		 * How far start was moved for this request: limit for a swipe-triggered load, 0 for the
		 * first load.
		 */
		private int step;

		@Override
		protected void onPreExecute() {
		}


		@Override
		protected void onPostExecute(Object result) {
			boolean loaded = false;
			if (result != null) {
				@SuppressWarnings("unchecked")
				QueryResult<AlbumSearchList> qr = (QueryResult<AlbumSearchList>) result;
				// Only a non-empty list counts as loaded; a null result or an empty list both lead
				// to the rollback below.
				loaded = qr.getList() != null && qr.getList().size() > 0;
				try {
					notifyDataSetUpdate(qr.getList());
				} catch (Exception e) {
				}
			} 
			// Example: start 20 and limit 20; the swipe moves start to 40 with step 20, the reply
			// is empty, so start returns to 20 and the next swipe asks for 40 again.
			if (!loaded) start -= step;
			// Cleared on every completed load, success or not, so the next swipe near the end can
			// try again.
			isLoading = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
		
		@Override
		protected Object doInBackground(String... values) {
			QueryResult result=null;
			if(!isCancel){
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("messagename", "AlbumSearchList");
					params.put("limit", String.valueOf(limit));
					params.put("start", String.valueOf(start));
					params.put("soufunname", "");
					params.put("isrecommend", "");
			         // The tag sent by the previous page keeps extra batches within the same
			         // filtered list.
			         params.put("tagname",currentTag);
					  result = HttpApi.getQueryResultByPullXml(params, "hit", AlbumSearchList.class); 
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result; 
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int arg0) { 
		position = arg0;
		// With 20 items, selecting index 15 starts a load because 15 > 14; index 14 does not.
		if (position > albumlist.size() - 6 && !isLoading) {
			isLoading = true;
			start += limit;
			getDataTask = new GetDataTask();
			// The step is set before execute so that onPostExecute can undo exactly this move of
			// start.
			getDataTask.step = limit;
			getDataTask.execute();
		}	
	}

	@Override
	protected View getHeadView() {
		// Built here only when the base class asks before initView has run; initView always builds
		// a new one.
		if (headView == null) {
			LayoutInflater inflater = LayoutInflater.from(parentActivity.getApplicationContext());
			initHeadView(inflater);
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public int getWindowScrrenFeature() {
		return 2;
	}
	
	@Override
	public int getScrrenOrientation() {
		MemoryCache.CurActivityIsOrientationLandscape=false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}
	
	@Override 
	public void onResume() {
		
		super.onResume();
	}
}
