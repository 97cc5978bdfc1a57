/*
 * Shows the signed-in user's posted biddings in a paged pull-to-refresh list, and opens the
 * answered-bidding screen for a tapped row. getContentView runs initView, which reads the back
 * label from the arguments, binds the views, starts the first GetBiddingTask and wires the
 * listeners. Each GetBiddingTask fetches one page of 20 by the user's phone number. Its
 * onPostExecute replaces the list for page 1 or appends to it for later pages, then advances
 * pageNumber while fewer rows are held than the server's total. onRefresh and onLoadMore start
 * tasks guarded by the isRefreshing and isLoadingMore flags, which onComplete clears after each
 * task.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.PostedBidding;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我发布的招标
 */
public class MyPostedBiddingFragment extends BaseFragment implements XListView.IXListViewListener {

	private TextView tv_back,tv_bidding_number;
	private View headView;
	private Bundle args;
	private String backTitle,myPhoneNumber;
	private List<PostedBidding> postedBiddingList;
	private LinearLayout ll_reload_layout,ll_progress;
	private XListView xlv_posted_bidding;
	private RelativeLayout rl_no_posted_bidding;
	/**
	 * pageNumber is the next page to request and starts at 1; biddingNumber is the server's
	 * TotalCount from the latest successful result.
	 */
	private int pageNumber = 1,biddingNumber;
	/**
	 * These flags mark a task started by a list gesture; while either is set, the full-screen
	 * progress and reload layouts are left untouched.
	 */
	private boolean isLoadingMore = false, isRefreshing = false;
	private PostBiddingAdapter postedBiddingAdapter;

	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset so that a recreated view starts again from the first page.
		pageNumber = 1;
		View view = inflater.inflate(R.layout.my_posted_bidding_layout,
				container, false);
		args = getArguments();
		// With arguments but no back_text, backTitle keeps its previous value (null on first use),
		// and initHeadView then falls back to the default label.
		if (args != null) {
			if (!StringUtils.isNullOrEmpty(args.getString("back_text"))) {
				backTitle = args.getString("back_text");
			}
		} else {
			backTitle = "我的家";
		}
		rl_no_posted_bidding = (RelativeLayout) view.findViewById(R.id.rl_no_posted_bidding);
		ll_reload_layout = (LinearLayout) view.findViewById(R.id.ll_reload_layout);
		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
		tv_bidding_number = (TextView) view.findViewById(R.id.tv_bidding_number);
		xlv_posted_bidding = (XListView) view.findViewById(R.id.xlv_posted_bidding);
		// The task is started before setListeners, but its result is delivered on the main thread
		// after this method returns, so the listeners are in place by then.
		loadBiddingDatas();
		setListeners();
		return view;
	}

	private View initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_bidding, null);
		tv_back = ((TextView) headView.findViewById(R.id.tv_BiddingBack));
		TextView tv_my_bidding = (TextView) headView.findViewById(R.id.tv_my_bidding);
		if(StringUtils.isNullOrEmpty(backTitle)){
			tv_back.setText("我的家");
		}else{
			tv_back.setText(backTitle);
		}
		tv_my_bidding.setText("我的招标");
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentActivity.backFragment();
			}
		});
		return headView;
	}

	@Override
	protected View getHeadView() {
		// The header is built once and reused on later calls.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return headView;
	}

	private void setListeners(){
		xlv_posted_bidding.setXListViewListener(this);
		xlv_posted_bidding.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Analytics.trackEvent("搜房家居-2.2.0-我的招标", "点击", "某条招标", 1);
				// The detail fragment is created once and reused; later taps rewrite the bundle it
				// already holds instead of setting new arguments.
				if (answeredBiddingFragment==null) {
					answeredBiddingFragment = new MyAnsweredBiddingFragment();
					Bundle bundle = new Bundle();
					setAnswerBiddingBundle(bundle, position);
					answeredBiddingFragment.setArguments(bundle);
				}else{
					setAnswerBiddingBundle(answeredBiddingFragment.getArguments(), position);
				}
				parentActivity.startFragment(answeredBiddingFragment, true);
			}
		});
		ll_reload_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadBiddingDatas();
			}
		});
	}
	/**
	 * Target of row taps, created lazily on the first tap and kept afterwards.
	 */
	MyAnsweredBiddingFragment answeredBiddingFragment;
	// position 包含列表头，因此减一
	private void setAnswerBiddingBundle(Bundle bundle,int position){
		String biddingId = postedBiddingList.get(position-1).TaskID;
		String biddingName = postedBiddingList.get(position-1).EstateName;
		bundle.putString("biddingId", biddingId);
		bundle.putString("biddingName", biddingName);
		// An empty estate name is replaced by "标号" plus the id, so id 123 gives "标号123".
		if(StringUtils.isNullOrEmpty(biddingName)){
			bundle.putString("biddingName", "标号"+biddingId);
		}
	}
	
	private void reloadBiddingDatas(){
		new GetBiddingTask().execute();
	}
	
	private void loadBiddingDatas(){
		new GetBiddingTask().execute();
	}
	
	private void setReloadLayout(){
		ll_reload_layout.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.INVISIBLE);
	}
	
	private void setProgressingLayout(){
		ll_reload_layout.setVisibility(View.INVISIBLE);
		ll_progress.setVisibility(View.VISIBLE);
	}
	
	private void setCompleteLayout(){
		ll_reload_layout.setVisibility(View.INVISIBLE);
		ll_progress.setVisibility(View.INVISIBLE);
	}
	
	private class GetBiddingTask extends AsyncTask<Void, Void, QueryResult<PostedBidding>> {

		@Override
		protected void onPreExecute() {
			// Only an initial load or a reload shows the progress layout.
			if(!isLoadingMore && !isRefreshing){
				setProgressingLayout();
			}
			super.onPreExecute();
		}
		
		@Override
		protected QueryResult<PostedBidding> doInBackground(Void... params) {
			QueryResult<PostedBidding> biddingQueryResult = null;
			// Read on the background thread; with no phone number the task returns null, which
			// onPostExecute treats as a failure.
			myPhoneNumber = SFJApplication.getInstance().getUserInfo().mobilephone;
			if(!StringUtils.isNullOrEmpty(myPhoneNumber)){
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("messagename",APPConfiguration.Network.ActionCommand.GETMYBIDDING);
				params2.put("phone", myPhoneNumber);
				params2.put("pagesize", "20");
				params2.put("pageindex", String.valueOf(pageNumber));
				try {
					// Any exception is only logged, so a network or parse error also yields null.
					biddingQueryResult = HttpApi.getQueryResultByPullXml(params2, "Task",
							PostedBidding.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return biddingQueryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<PostedBidding> result) {
			super.onPostExecute(result);
			setCompleteLayout();
			if (result!=null) {
				biddingNumber = Integer.valueOf(result.TotalCount.trim());
				tv_bidding_number.setText("您共有"+String.valueOf(biddingNumber)+"个招标");
				// Page 1 (first load or refresh) replaces the list and installs a new adapter.
				// Later pages append to the same list the adapter holds, so notifyDataSetChanged
				// is enough.
				if (pageNumber <= 1) {
					if(result.getList()!=null){
						postedBiddingList = result.getList();
					}
					postedBiddingAdapter = new PostBiddingAdapter(postedBiddingList);
					xlv_posted_bidding.setAdapter(postedBiddingAdapter);
				}
				else {
					postedBiddingList.addAll(result.getList());
					postedBiddingAdapter.notifyDataSetChanged();
				}
				// With a total of 45, page 1 (20 rows) moves pageNumber to 2 and page 2 (40 rows)
				// moves it to 3. Page 3 (45 rows) leaves it at 3, and onLoadMore then stops
				// fetching.
				if(postedBiddingList.size()<biddingNumber){
					pageNumber++;
				}
			}else{
				// A failed gesture-driven fetch keeps the current list and does not show the
				// reload layout.
				if(!isLoadingMore && !isRefreshing){
					setReloadLayout();
				}
			}
			// Runs on success and failure alike, so the flags and the XListView indicators are
			// reset after every task.
			onComplete();
		}
		
	}
	
	private class PostBiddingAdapter extends BaseAdapter{
		
		/**
		 * Holds the same list object as postedBiddingList, so rows appended in onPostExecute
		 * appear after notifyDataSetChanged.
		 */
		List<PostedBidding> biddingList;
		
		public PostBiddingAdapter(List<PostedBidding> biddingList) {
			this.biddingList = biddingList;
		}

		@Override
		public int getCount() {
			return biddingList.size();
		}

		@Override
		public Object getItem(int position) {
			// Row data is not read through getItem or getItemId; the click handler reads
			// postedBiddingList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry the ViewHolder set as their tag below, which avoids repeating
			// the findViewById calls.
			if(convertView!=null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = View.inflate(parentActivity.getApplicationContext(), R.layout.posted_bidding_item, null);
				holder = new ViewHolder();
				holder.tv_bidding_name = (TextView) convertView.findViewById(R.id.tv_bidding_name);
				holder.tv_bidding_answered_number = (TextView) convertView.findViewById(R.id.tv_bidding_answered_number);
				holder.tv_bidding_time = (TextView) convertView.findViewById(R.id.tv_bidding_time);
				convertView.setTag(holder);
			}
			// Rows without an estate name show the id label and the creation time. Rows with a
			// name clear the time text, because a recycled row may still show an earlier time.
			if(StringUtils.isNullOrEmpty(biddingList.get(position).EstateName)){
				holder.tv_bidding_time.setText(biddingList.get(position).CreateTime);
				holder.tv_bidding_name.setText("标号: "+biddingList.get(position).TaskID);
				holder.tv_bidding_answered_number.setText("已有"+biddingList.get(position).ReplyNum+"人应标");
			}else{
				holder.tv_bidding_time.setText("");
				holder.tv_bidding_name.setText(biddingList.get(position).EstateName);
				holder.tv_bidding_answered_number.setText("已有"+biddingList.get(position).ReplyNum+"人应标");
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_bidding_name, tv_bidding_answered_number,
					tv_bidding_time;
		}
		
	}
	
	@Override
	protected int getScrrenOrientation() {
		// Records in MemoryCache that the current screen is not landscape, alongside locking it to
		// portrait.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;

	}

	@Override
	protected int getWindowScrrenFeature() {
		return 3;

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// A second pull is ignored while a refresh is running; resetting pageNumber to 1 makes
		// onPostExecute replace the list.
		if (!isRefreshing) {
			isRefreshing = true;
			pageNumber = 1;
			new GetBiddingTask().execute();
		}
	}
	
	@Override
	public void onLoadMore() {
		// Fetches only when rows remain and no load is running; otherwise the load-more indicator
		// is stopped at once.
		if (postedBiddingList.size() < biddingNumber && !isLoadingMore) {
			isLoadingMore = true;
			new GetBiddingTask().execute();
		} else {
			xlv_posted_bidding.stopLoadMore();
		}
	}
	
	public void onComplete(){
		isLoadingMore = false;
		isRefreshing  = false;
		xlv_posted_bidding.stopRefresh();
		xlv_posted_bidding.stopLoadMore();
		// The empty-state layout appears whenever nothing is loaded, including after a failed
		// first fetch.
		if(postedBiddingList==null||postedBiddingList.size()==0){
			rl_no_posted_bidding.setVisibility(View.VISIBLE);
		}else{
			rl_no_posted_bidding.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
