/*
 * Shows a paged list of the designers a user has appointed, for a user id taken from the
 * "soufunid" argument or from the logged-in user. initView resolves that id and calls lodingData,
 * whose BindDesignerTask requests page `page` of 20 entries in the background. On the main thread
 * the task then replaces the list for page 1 or appends later pages, moves `page` on, and calls
 * onComplete. onComplete clears the loading flags, stops the list's refresh and load-more
 * indicators, and switches between the list and the empty view. Pull-to-refresh resets to page 1,
 * and load-more asks for the next page while fewer entries are loaded than the server's total.
 * Tapping an entry whose isDesigner is "2" opens a DesignerDetailsFragment, which is created once
 * and then reused.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MyDesigners;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDesignerFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener
{
	private View headView;
	private String backTitle;
	private TextView tv_back;
	private RelativeLayout rl_bespokeNoData;
	private PostBiddingAdapter postedBiddingAdapter;
	private XListView xl_bespokeList;
	/**
	 * Next page to request, counted from 1; it advances only after a non-null result arrives.
	 */
	private int page = 1;
	//总条数
	private int totoNumber = 0;
	private long lastClick;
	/**
	 * Set while a load-more or refresh task is running so repeated gestures start no second task;
	 * onComplete clears both.
	 */
	private boolean isLoadingMore = false;
	private boolean isRefreshing = false;
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<MyDesigners> randomMyDesignerlist;
	private List<MyDesigners> postedBiddingList;

	private String solvivoID;
	private Bundle args;

	
	@Override
	protected int getWindowScrrenFeature() {
		return 3;
	}
	
	
  @Override
    protected int getScrrenOrientation() {
	// Records in the shared MemoryCache flag that this screen is not landscape, alongside
	// requesting portrait orientation.
	MemoryCache.CurActivityIsOrientationLandscape = false;
	return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected boolean getSlidEnable() {
	return true;
    }

    @Override
    protected View getHeadView() {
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
	tv_my_bidding.setText("我预约的设计师");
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
    	// Resetting to page 1 makes a rebuilt view load the first page again and replace the list
    	// instead of appending to it.
    	page = 1;
	View view = inflater.inflate(R.layout.bespoke_layout, container, false);
	args = getArguments();
	if (args != null) {
	    if (!StringUtils.isNullOrEmpty(args.getString("back_text"))) {
		backTitle = args.getString("back_text");
	    }
	    if (!StringUtils.isNullOrEmpty(args.getString("soufunid"))) {
		solvivoID = args.getString("soufunid");
	    } else {
		solvivoID = SFJApplication.getInstance().getUserInfo().userid;
	    }
	} else {
	    backTitle = "返回";
	}
	xl_bespokeList = (XListView) view.findViewById(R.id.xl_bespokeList);
	 rl_bespokeNoData = (RelativeLayout) view.findViewById(R.id.rl_bespokeNoData);
	 
	initPageLoadLayer(view);
	// The load runs asynchronously, so the listeners set below are in place before its result
	// reaches onPostExecute.
	lodingData();
	xl_bespokeList.setXListViewListener(this);
	xl_bespokeList.setOnItemClickListener(this);
	return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    }
    
    protected void lodingData(){
    	randomMyDesignerlist = new ArrayList<MyDesigners>();
    	BindDesignerTask bindDesignerTask = new BindDesignerTask();
    	bindDesignerTask.execute();
    }

  
    
    public class BindDesignerTask extends AsyncTask<Void, Void, QueryResult<MyDesigners>> {
    
	@Override
	protected QueryResult<MyDesigners> doInBackground(Void... params) {
	    QueryResult<MyDesigners> myDesignerResult = null;
	    // Returns null without a request when solvivoID is empty. It also returns null when the
	    // request throws.
	    if(!StringUtils.isNullOrEmpty(solvivoID)){
	    Map<String, String> myDesignerParam = new HashMap<String, String>();
	    myDesignerParam.put("messagename", APPConfiguration.Network.ActionCommand.GETAPPOINTMENTLIST);
	    myDesignerParam.put("soufunid", solvivoID);
	    // The page size is fixed at 20: with a TotalCount of 45, pages 1, 2 and 3 bring 20, 20 and
	    // 5 entries.
	    myDesignerParam.put("pagesize", "20");
	    myDesignerParam.put("page", String.valueOf(page));
		try {

			myDesignerResult = HttpApi.getQueryResultByPullXml(myDesignerParam, "list", MyDesigners.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    }
		return myDesignerResult;
	}
	
	@Override
	protected void onPostExecute(QueryResult<MyDesigners> result) {
		super.onPostExecute(result);
		if(result != null){
			// TotalCount is trimmed and parsed; a value that is not a number makes Integer.valueOf
			// throw NumberFormatException here on the main thread.
			totoNumber = Integer.valueOf(result.TotalCount.trim());
			// Page 1 (the first load or a refresh) replaces the list and installs a new adapter,
			// keeping the previous list if the result list is null; later pages append to the same
			// list and only notify the adapter.
			if(page <= 1){
				if(result.getList() != null){
					postedBiddingList = result.getList();
				}	
				postedBiddingAdapter = postedBiddingList == null? new PostBiddingAdapter(postedBiddingList):new PostBiddingAdapter(postedBiddingList);
				xl_bespokeList.setAdapter(postedBiddingAdapter);
			}else{	
				postedBiddingList.addAll(result.getList());
				postedBiddingAdapter.notifyDataSetChanged();
			}
			// page advances only on a non-null result, so after a failed or skipped request the
			// next load asks for the same page again.
			page ++;
		}
		// Called for null results too, so the indicators always stop and the loading flags are
		// always cleared.
		onComplete();
	}
     }
     
	
    /**
	 * 分页加载控制
	 */
    public void onComplete() {
		isLoadingMore = false;
		isRefreshing = false;
		xl_bespokeList.stopRefresh();
		xl_bespokeList.stopLoadMore();
		// A null or empty list shows the no-data layout in place of the list.
		if (postedBiddingList == null || postedBiddingList.size() == 0) {
			rl_bespokeNoData.setVisibility(View.VISIBLE);
			xl_bespokeList.setVisibility(View.GONE);
		} else {
			rl_bespokeNoData.setVisibility(View.GONE);
			xl_bespokeList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			// A refresh restarts at page 1, so onPostExecute replaces the list instead of
			// appending.
			page = 1;
			new BindDesignerTask().execute();
		}
	}

	@Override
	public void onLoadMore() {
		// More pages are fetched only while the loaded count is below the total: 40 of 45 loaded
		// fetches page 3, while 45 of 45 just stops the load-more indicator.
		if(postedBiddingList.size() < totoNumber){
			if (!isLoadingMore) {
				isLoadingMore = true;
				new BindDesignerTask().execute();
			}
		} else {
			xl_bespokeList.stopLoadMore();
		}
	}
	
     
     private class PostBiddingAdapter extends BaseAdapter{
   	   
 		List<MyDesigners> biddingList;
 		public PostBiddingAdapter(List<MyDesigners> biddingList) {
 			this.biddingList = biddingList;
 		}

 		@Override
 		public int getCount() {
 			// The row count follows the list passed in, which is the same list object that later
 			// pages are appended to.
 			return biddingList.size();
 		}

 		@Override
 		public Object getItem(int position) {
 			return null;
 		}

 		@Override
 		public long getItemId(int position) {
 			return 0;
 		}

 		@Override
 		public View getView(int position, View convertView, ViewGroup parent) {
 			ViewHolder holder;
 			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
 			// only when a row is first inflated.
 			if(convertView != null){
 				holder = (ViewHolder)convertView.getTag();
 			}else{
 				convertView = View.inflate(parentActivity.getApplicationContext(), R.layout.bespoke_item, null);
 				holder = new ViewHolder();
 				holder.bespoke_right_img = (ImageView)convertView.findViewById(R.id.bespoke_right_img);
 				holder.bespokeDesignerName =  (TextView)convertView.findViewById(R.id.bespokeDesignerName);
 				holder.bespokeCompanyName = (TextView)convertView.findViewById(R.id.bespokeCompanyName);
 				holder.bespoke_Number = (TextView)convertView.findViewById(R.id.bespoke_Number);
 				holder.imgDesignerOrDealerLogo = (ImageView)convertView.findViewById(R.id.imgDesignerOrDealerLogo);
 				holder.ll_bespokeStarAndKoubei = (LinearLayout)convertView.findViewById(R.id.ll_bespokeStarAndKoubei);
 				holder.iv_bespoke_star = (ImageView)convertView.findViewById(R.id.iv_bespoke_star);
 				holder.rl_bespoke_click = (RelativeLayout)convertView.findViewById(R.id.rl_bespoke_click);
 				convertView.setTag(holder);
 			
 			}
					
			// The logo path is requested at 260 by 260 through getImgPath and loaded by the shared
			// ImageLoader.
			imageLoader.displayImage(StringUtils.getImgPath(biddingList.get(position).memberLogo,260,260), holder.imgDesignerOrDealerLogo, imageDisplayOptions);
 			holder.bespokeDesignerName.setText(biddingList.get(position).realName);
 			holder.bespokeCompanyName.setText(biddingList.get(position).company);
 			String solvivoID = biddingList.get(position).solvivoID;
 			// The arrow image appears only for entries whose isDesigner is "2", the same test
 			// onItemClick uses to open the details screen.
 			if(biddingList.get(position).isDesigner.equals("2")){
 				holder.bespoke_right_img.setVisibility(View.VISIBLE);
 			}else{
 				holder.bespoke_right_img.setVisibility(View.GONE);
 			}
 			int star = 0;
 			if(!StringUtils.isNullOrEmpty(biddingList.get(position).star)){
 	 			// "星级" is stripped and the rest is parsed; "4星级" gives 4, which shows the
 	 			// four-star drawable and the pjScore text.
 	 			star = Integer.valueOf(biddingList.get(position).star.replaceAll("星级", ""));
 			}
 			
 			switch(star){
 			case 1:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.VISIBLE);
 				holder.iv_bespoke_star.setBackgroundResource(R.drawable.onestar);
 				holder.bespoke_Number.setText(biddingList.get(position).pjScore);
 				break;
 			case 2:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.VISIBLE);
 				holder.iv_bespoke_star.setBackgroundResource(R.drawable.twostar);
 				holder.bespoke_Number.setText(biddingList.get(position).pjScore);
 				break;
 			case 3:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.VISIBLE);
 				holder.iv_bespoke_star.setBackgroundResource(R.drawable.threestar);
 				holder.bespoke_Number.setText(biddingList.get(position).pjScore);
 				break;
 			case 4:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.VISIBLE);
 				holder.iv_bespoke_star.setBackgroundResource(R.drawable.fourstar);
 				holder.bespoke_Number.setText(biddingList.get(position).pjScore);
 				break;
 			case 5:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.VISIBLE);
 				holder.iv_bespoke_star.setBackgroundResource(R.drawable.fivestar);
 				holder.bespoke_Number.setText(biddingList.get(position).pjScore);
 				break;
 			// An empty star field (0) or any value outside 1 to 5 hides the whole star and score
 			// row.
 			default:
 				holder.ll_bespokeStarAndKoubei.setVisibility(View.GONE);
 				break;
 			}
 			return convertView;
 		}
 		
 		private class ViewHolder{
 			ImageView bespoke_right_img;//设计详情按钮
 			TextView bespokeDesignerName;//设计师姓名
 			TextView bespokeCompanyName;//设计师公司
 			TextView bespoke_Number;//设计师口碑编号
 			ImageView imgDesignerOrDealerLogo; //设计师头像
 			LinearLayout ll_bespokeStarAndKoubei;//星级和口碑布局文件
 			ImageView iv_bespoke_star;//设计师星级
 			RelativeLayout rl_bespoke_click;	

 		}
 	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are shifted by one against the list, so position 1 maps to entry 0.
		MyDesigners model = postedBiddingList.get(position - 1);
		UtilsLog.e("message", model.company);
		if (model.isDesigner.equals("2")) {
			// The details fragment is created once with fresh arguments; later taps rewrite its
			// existing bundle through setDesignerArgs and do not call setArguments again on a
			// fragment that may already have been added.
			if (designerDetailsFragment == null) { 
				designerDetailsFragment = new DesignerDetailsFragment();
				Bundle args = new Bundle();
				args.putString("dsgId", model.solvivoID);
				args.putString("from", "BaseFragment");
				args.putString("call", model.extTel);
				args.putString("title", "预约的设计师");
				designerDetailsFragment.setArguments(args);
			} else {
				setDesignerArgs(designerDetailsFragment.getArguments(),position);
			}
			 parentActivity.startFragment(designerDetailsFragment,true);
		}

	}
	/**
	 * Reused details screen; it stays null until the first tap on a designer entry.
	 */
	DesignerDetailsFragment designerDetailsFragment;
	/**
	 * Writes the same four keys as the first-time path in onItemClick, with the same one-row shift
	 * in position.
	 */
	private void setDesignerArgs(Bundle args,int position) {
	    args.putString("dsgId", postedBiddingList.get(position-1).solvivoID);
	    args.putString("from", "BaseFragment");
	    args.putString("call", postedBiddingList.get(position-1).extTel);
	    args.putString("title", "预约的设计师");
	   
	}
}
