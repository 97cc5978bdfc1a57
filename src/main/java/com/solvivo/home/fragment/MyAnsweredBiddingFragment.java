/*
 * Shows the companies that answered one bidding as a paged list of 20 per page, driven by a
 * pageNumber counter and the total count sent back by the server. GetAnsweredBiddingTask requests
 * the current page; the first page replaces the list and adapter, and later pages are appended.
 * pageNumber moves forward only while fewer items are loaded than the total, and onLoadMore checks
 * the same condition before requesting. isRefreshing suppresses the full-screen progress and
 * reload layers during pull-to-refresh, and onComplete resets it and toggles the empty-state view.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.AnsweredBidding;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的招标-我的应标
 */
public class MyAnsweredBiddingFragment extends BaseFragment implements XListView.IXListViewListener {

	private Bundle bundle;
	private View headView;
	private LinearLayout ll_reload_layout, ll_progress;
	private XListView xlv_answered_bidding;
	private TextView tv_bidding_answered_number; // 应标标题

	private List<AnsweredBidding> answeredBiddingList;

	private AnsweredBiddingAdapter answeredBiddingAdapter;

	/**
	 * Left null when the "biddingId" argument is missing or empty; it is then sent as the taskid
	 * value as it stands.
	 */
	private String biddingId;

	private String biddingName; // 招标名称
	/**
	 * Total from the server's TotalCount; it decides whether more pages exist.
	 */
	private int biddingNumber; // 应标个数

	private RelativeLayout rl_no_answered_bidding;

	/**
	 * True only between onRefresh and onComplete.
	 */
	private boolean isRefreshing = false; // 标记上下拉刷新
	/**
	 * Index of the next page to request, starting at 1.
	 */
	private int pageNumber = 1;

	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_answered_bidding_layout, container, false);
		rl_no_answered_bidding = (RelativeLayout) view.findViewById(R.id.rl_no_answered_bidding);
		ll_reload_layout = (LinearLayout) view.findViewById(R.id.ll_reload_layout);
		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
		tv_bidding_answered_number = (TextView) view.findViewById(R.id.tv_bidding_answered_number);
		xlv_answered_bidding = (XListView) view.findViewById(R.id.xlv_answered_bidding);
		bundle = getArguments();
		if (!StringUtils.isNullOrEmpty(bundle.getString("biddingId"))) {
			biddingId = bundle.getString("biddingId");
		}
		biddingName = bundle.getString("biddingName");
		// Placeholder header without a number; it is replaced once the first reply brings
		// TotalCount.
		tv_bidding_answered_number.setText(biddingName + ", " + "共有" + " 个应标");
		// Reset here so recreating the view starts again from the first page.
		pageNumber = 1;
		loadAnsweredBiddingDatas();
		setListeners();
		return view;
	}

	// 加载应标的数据
	private void loadAnsweredBiddingDatas() {
		new GetAnsweredBiddingTask().execute();
	}

	private View initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_bidding, null);
		TextView tv_back = (TextView) headView.findViewById(R.id.tv_BiddingBack);
		TextView tv_my_bidding = (TextView) headView.findViewById(R.id.tv_my_bidding);
		tv_back.setText("我的招标");
		tv_my_bidding.setText("我的应标");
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
		if (headView == null)
			initHeadView(LayoutInflater.from(this.parentActivity.getApplicationContext()));
		return headView;
	}

	private void setListeners() {
		xlv_answered_bidding.setXListViewListener(this); // 设置上拉加载更多的监听
		ll_reload_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadBiddingDatas();
			}
		});
	}

	private void reloadBiddingDatas() { // 重新加载界面的数据
		new GetAnsweredBiddingTask().execute();
	}

	private void setReloadLayout() { // 显示重新加载的布局
		ll_reload_layout.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.INVISIBLE);
	}

	private void setProgressingLayout() { // 显示加载中布局
		ll_reload_layout.setVisibility(View.INVISIBLE);
		ll_progress.setVisibility(View.VISIBLE);
	}

	private void setCompleteLayout() { // 数据加载完时显示的布局
		ll_reload_layout.setVisibility(View.INVISIBLE);
		ll_progress.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getScrrenOrientation() {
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
		pageNumber = 1;
		// Setting isRefreshing before execute lets onPreExecute skip the progress layer, since the
		// list's own refresh header is showing.
		isRefreshing = true;
		new GetAnsweredBiddingTask().execute();
	}

	@Override
	public void onLoadMore() {
		// Example: total 45 and 45 loaded gives 45 < 45 false, so no request is made and only the
		// load-more footer is stopped.
		if (answeredBiddingList.size() < biddingNumber) { // 还有未加载的应标时才翻页
			new GetAnsweredBiddingTask().execute();
		} else {
			xlv_answered_bidding.stopLoadMore();
		}
	}
	
	/**
	 * Runs after every reply, success or not, to end both list animations and to show the
	 * empty-state view when nothing is loaded.
	 */
	public void onComplete() {
		xlv_answered_bidding.stopRefresh();
		xlv_answered_bidding.stopLoadMore();
		isRefreshing = false;
		if (answeredBiddingList == null || answeredBiddingList.size() == 0) {
			rl_no_answered_bidding.setVisibility(View.VISIBLE);
			UtilsLog.e("bidding", "显示了logo");
		} else {
			rl_no_answered_bidding.setVisibility(View.GONE);
			UtilsLog.e("bidding", "meiyouxianshi了logo");
		}
	}

	// ********************************************我的应标的数据*******************************************
	private class GetAnsweredBiddingTask extends AsyncTask<Void, Void, QueryResult<AnsweredBidding>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isRefreshing)
				setProgressingLayout();
		}

		@Override
		protected QueryResult<AnsweredBidding> doInBackground(Void... params) {
			QueryResult<AnsweredBidding> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", APPConfiguration.Network.ActionCommand.GETMYBIDDINGCOMPANY);
			map.put("taskid", biddingId);
			map.put("pagesize", "20");
			map.put("pageindex", String.valueOf(pageNumber));
			// Requests one page of at most 20 "Reply" items; any exception leaves the result null.
			try {
				result = HttpApi.getQueryResultByPullXml(map, "Reply", AnsweredBidding.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<AnsweredBidding> result) {
			super.onPostExecute(result);
			setCompleteLayout();
			if (result != null) {
				// Trimmed before parsing because the count arrives as text.
				biddingNumber = Integer.valueOf(result.TotalCount.trim()); // 获取应标个数
				tv_bidding_answered_number.setText(biddingName + ", " + "共有" + String.valueOf(biddingNumber) + "个应标");
				// Page 1 (a first load or a pull-to-refresh) replaces the list object and builds a
				// new adapter around it; when the reply has no list, the previous list is kept.
				if (pageNumber <= 1) {
					if (result.getList() != null) {
						answeredBiddingList = result.getList();
					}
					answeredBiddingAdapter = new AnsweredBiddingAdapter(answeredBiddingList);
					xlv_answered_bidding.setAdapter(answeredBiddingAdapter);
				} else {
					if (result.getList() != null) {
						// Appends to the same list the adapter holds, so notifyDataSetChanged is
						// enough to show the new rows.
						answeredBiddingList.addAll(result.getList());
						answeredBiddingAdapter.notifyDataSetChanged();
					}
				}
				// Example: total 45 loads pages 1, 2 and 3, giving 20, 40 and 45 items; pageNumber
				// moves to 2 and then 3, and stays at 3 once all 45 are in.
				if (answeredBiddingList.size() < biddingNumber) {
					pageNumber++;
				}
			} else {
				// The reload layer is shown only for non-refresh loads; a failed pull-to-refresh
				// just ends the refresh in onComplete.
				if (!isRefreshing)
					setReloadLayout();
			}
			onComplete();
		}
	}

	// *************************************************我的应标的数据*****************************************
	private class AnsweredBiddingAdapter extends BaseAdapter {

		private List<AnsweredBidding> biddingList;

		public AnsweredBiddingAdapter(List<AnsweredBidding> biddingList) {
			this.biddingList = biddingList;
		}

		@Override
		public int getCount() {
			return biddingList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built straight from biddingList, so neither the item nor its id is used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(parentActivity.getApplicationContext(), R.layout.answered_bidding_item, null);
				holder = new ViewHolder();
				holder.tv_bidding_answered_company = (TextView) convertView.findViewById(R.id.tv_bidding_answered_company);
				holder.tv_bidding_answered_name = (TextView) convertView.findViewById(R.id.tv_bidding_answered_name);
				holder.tv_bidding_answered_area = (TextView) convertView.findViewById(R.id.tv_bidding_answered_area);
				holder.iv_answered_bidding = (ImageView) convertView.findViewById(R.id.iv_answered_bidding);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each field is set on both branches so that a recycled row never keeps text or an
			// image from its earlier item; a null URL is passed for a missing logo.
			if (!StringUtils.isNullOrEmpty(biddingList.get(position).Logo)) {
				imageLoader.displayImage(biddingList.get(position).Logo, holder.iv_answered_bidding, imageDisplayOptions);
			} else {
				imageLoader.displayImage(null, holder.iv_answered_bidding, imageDisplayOptions);
			}
			if (!StringUtils.isNullOrEmpty(biddingList.get(position).DealerName)) {
				holder.tv_bidding_answered_company.setText(biddingList.get(position).DealerName);
			} else {
				holder.tv_bidding_answered_company.setText("");
			}
			if (!StringUtils.isNullOrEmpty(biddingList.get(position).LinkMan)) {
				holder.tv_bidding_answered_name.setText("联系人:" + biddingList.get(position).LinkMan);
			} else {
				holder.tv_bidding_answered_name.setText("");
			}
			if (!StringUtils.isNullOrEmpty(biddingList.get(position).City)) {
				holder.tv_bidding_answered_area.setText("所在城市:" + biddingList.get(position).City);
			} else {
				holder.tv_bidding_answered_area.setText("");
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_answered_bidding;
			TextView tv_bidding_answered_company, tv_bidding_answered_name, tv_bidding_answered_area;
		}
	}

}
