/*
 * Drives a two-page pager that lists a user's appointments: page 0 lists designers and page 1
 * lists foremen, each in a pull-to-refresh XListView. Every instantiateItem call inflates a page,
 * rebinds the shared view fields for that kind and starts an AsyncTask that requests the
 * appointment list for solvivoID, 20 rows per page, with the foreman request adding usertype 3.
 * Results land in per-kind lists wrapped by the inner PostBiddingAdapter, and page counters
 * advance while fewer rows are held than the server's TotalCount. onRefresh and onLoadMore act on
 * the kind named by kindType. Per-kind flags block repeat requests from those callbacks and decide
 * which overlay (progress, reload or no-data) the page shows.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.fragment.DesignerDetailsFragment;
import com.solvivo.home.fragment.ForemanFragment;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MyDesigners;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BespokePagerAdapter extends PagerAdapter implements XListView.IXListViewListener{

	public Context context;
	private String solvivoID;
	/**
	 * Next designer page to request; onRefresh resets it to 1, and onPostExecute advances it only
	 * while more rows remain on the server.
	 */
	public int page = 1;
	/**
	 * Designer TotalCount from the last successful response, compared with the list size to decide
	 * whether another page exists.
	 */
	private int totoNumber = 0;
	/**
	 * Set by onLoadMore and onRefresh before a designer task starts and cleared in
	 * onCompleteDesigner; while either is set, the full-page progress and reload overlays are not
	 * shown.
	 */
	private boolean isDesignerLoadingMore = false, isDesignerRefreshing = false;
	private List<MyDesigners> postedBiddingList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected BaseFragmentActivity parentActivity;
	private PostBiddingAdapter postedBiddingAdapter;
	private LinearLayout ll_reload_layout_designer,ll_progress_designer,ll_reload_layout_foreman,ll_progress_foreman;
	private ViewGroup container;
	private LayoutInflater inflater;
	private RelativeLayout rl_bespokeNoData,rl_foremanNoData;
	protected DisplayImageOptions imageDisplayOptions;
	private String backTitle;
	DesignerDetailsFragment designerDetailsFragment;
	ForemanFragment foremanFragment;
	private XListView xl_bespokeList,xl_foremanList;
	public int kindType = 0; // 设计师是0，工长是1
	/**
	 * Foreman equivalents of the designer loading and refreshing flags, set and cleared at the
	 * same points.
	 */
	private boolean isForemanLoading = false,isForemanRefreshing = false;
	/**
	 * Foreman counterpart of page, paged independently of the designer list.
	 */
	public int pageForemans = 1;
	private int totoNumberForemans = 0;
	private List<MyDesigners> postedForemansBiddingList;
	private PostBiddingAdapter postedForemanBiddingAdapter;
	
	public BespokePagerAdapter(Context context, String solvivoID,BaseFragmentActivity parentActivity,ViewGroup container,LayoutInflater inflater,DisplayImageOptions imageDisplayOptions)
	{
		this.context = context;
		this.solvivoID = solvivoID;
		this.parentActivity = parentActivity;
		this.container = container;
		this.inflater = inflater;
		this.imageDisplayOptions = imageDisplayOptions;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only views added in instantiateItem reach here, so the object is the page view itself.
		container.removeView((View) object);
	}

	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// Each position inflates a new page and overwrites the shared view fields for that kind;
		// any position other than 1 yields the designer page. The reload overlay re-runs the task
		// with whatever page counter is current.
		switch (position) {
		case 0:
			view = getViewDesigner();
			ll_reload_layout_designer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new BindDesignerTask().execute();
				}
			});
			break;
		case 1:
			view = getViewForeman();
			ll_reload_layout_foreman.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new BindForemanTask().execute();
				}
			});
			break;
		default:
			view = getViewDesigner();
			ll_reload_layout_designer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new BindDesignerTask().execute();
				}
			});
			break;
		}
		// The returned key is the view itself, which isViewFromObject compares by identity.
		container.addView(view);
		return view;
	}
	
	
	
	/**
	 * 设计师布局
	 */
	public View getViewDesigner(){
		View view = inflater.inflate(R.layout.bespoke_layout, container, false);
		xl_bespokeList = (XListView) view.findViewById(R.id.xl_bespokeList);
		rl_bespokeNoData = (RelativeLayout) view.findViewById(R.id.rl_bespokeNoData);
		ll_reload_layout_designer = (LinearLayout) view.findViewById(R.id.ll_reload_layout_designer);
		ll_progress_designer = (LinearLayout) view.findViewById(R.id.ll_progress_designer);
		// The fetch starts before the listeners are set, but its result is delivered later on the
		// main thread, after this method has finished wiring the list.
		new BindDesignerTask().execute();
		xl_bespokeList.setXListViewListener(this);
		xl_bespokeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Analytics.trackEvent("搜房家居-2.2.0-我的预约", "点击", "点击进入设计师详情", 1);
				// Click positions are shifted down by one to index the list, so the row at
				// position 1 is postedBiddingList element 0.
				MyDesigners model =postedBiddingList.get(position - 1); 
				// Only rows whose isDesigner is "2" open details. The details fragment is built
				// once; later clicks rewrite the keys in its existing argument bundle through
				// setDesignerArgs and show the same instance again.
				if(model.isDesigner.equals("2")){
					if(designerDetailsFragment == null){
						designerDetailsFragment = new DesignerDetailsFragment();
						Bundle args = new Bundle();
						args.putString("dsgId", model.solvivoID);
						args.putString("from", "BespokePagerAdapter");
						args.putString("call", model.extTel);
						args.putString("title", "预约的设计师");
						designerDetailsFragment.setArguments(args);
					}else{
						setDesignerArgs(designerDetailsFragment.getArguments(),position);
					}
					parentActivity.startFragment(designerDetailsFragment, true);
				}
			}
		});
		return view;
	}
	
	/**
	 * 工长布局
	 */
	public View getViewForeman(){
		View view = inflater.inflate(R.layout.foreman_layout, container, false);
		xl_foremanList = (XListView) view.findViewById(R.id.xl_foremanList);
		rl_foremanNoData = (RelativeLayout) view.findViewById(R.id.rl_foremanNoData);
		ll_reload_layout_foreman = (LinearLayout) view.findViewById(R.id.ll_reload_layout_foreman);
		ll_progress_foreman = (LinearLayout) view.findViewById(R.id.ll_progress_foreman);
		new BindForemanTask().execute();
		xl_foremanList.setXListViewListener(this);
		xl_foremanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Foreman rows open details only when isDesigner is "3"; like the designer page,
				// one ForemanFragment is created and its bundle is rewritten on later clicks.
				MyDesigners foremansInfo = postedForemansBiddingList.get(position - 1);
				if(foremansInfo.isDesigner.equals("3")){
					Analytics.trackEvent("搜房家居-2.2.0-我的预约", "点击", "点击进入工长详情", 1);
					if(position > 0){
						if(foremanFragment == null){
							foremanFragment = new ForemanFragment();
							Bundle bundle = new Bundle();
							setDataForeman(bundle, foremansInfo);
							foremanFragment.setArguments(bundle);
						}
						else {
							setDataForeman(foremanFragment.getArguments(), foremansInfo);
						}
						parentActivity.startFragment(foremanFragment, true);
					}
				}
			}

			// Writes into the given bundle in place, so on reuse the fragment's existing arguments
			// are updated rather than replaced.
			private void setDataForeman(Bundle bundle,MyDesigners foreman){
				bundle.putString("foremanid", foreman.solvivoID);
				bundle.putString("star", foreman.star);
			}
		});
		return view;
	}
	

	@Override
	public int getCount() {
		// Fixed at two pages: designers and foremen.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Row adapter shared by both pages. It keeps a reference to the list it is given, so rows
	 * appended to that same list appear after notifyDataSetChanged. A type of 0 fills the second
	 * text line with the company; any other value fills it with the work-years text.
	 */
	private class PostBiddingAdapter extends BaseAdapter {
		List<MyDesigners> biddingList ;
		private int type = 0;
		public PostBiddingAdapter(List<MyDesigners> biddingList,int type){
			this.biddingList = biddingList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return biddingList != null ? biddingList.size() : 0;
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
			// A recycled row already carries its ViewHolder in its tag; a new row is inflated once
			// and its child views are cached, so later binds skip findViewById.
			if(convertView!=null){
				holder=(ViewHolder) convertView.getTag();
			}else{
				
				convertView=View.inflate(context, R.layout.bespoke_item, null);
				holder = new ViewHolder();
				holder.bespoke_right_img = (ImageView) convertView.findViewById(R.id.bespoke_right_img);
				holder.bespokeDesignerName = (TextView) convertView.findViewById(R.id.bespokeDesignerName);
				holder.bespokeCompanyName = (TextView) convertView.findViewById(R.id.bespokeCompanyName);
				holder.bespoke_Number = (TextView) convertView.findViewById(R.id.bespoke_Number);
				holder.imgDesignerOrDealerLogo = (ImageView) convertView.findViewById(R.id.imgDesignerOrDealerLogo);
				holder.ll_bespokeStarAndKoubei = (LinearLayout) convertView.findViewById(R.id.ll_bespokeStarAndKoubei);
				holder.iv_bespoke_star = (ImageView) convertView.findViewById(R.id.iv_bespoke_star);
				holder.rl_bespoke_click = (RelativeLayout) convertView.findViewById(R.id.rl_bespoke_click);
				convertView.setTag(holder);
			}
			imageLoader.displayImage(StringUtils.getImgPath(biddingList.get(position).memberLogo, 260, 260), holder.imgDesignerOrDealerLogo, imageDisplayOptions);
			holder.bespokeDesignerName.setText(biddingList.get(position).realName);
			// 设计师显示公司，工长显示工龄
			if(type == 0){
				holder.bespokeCompanyName.setText(biddingList.get(position).company);
			}else{
				holder.bespokeCompanyName.setText("工龄："+biddingList.get(position).workyear);
			}
			final String solvivoID = biddingList.get(position).solvivoID;  
			
			// The right-hand image is hidden only for isDesigner "1"; "2" and every other value
			// show it.
			if (biddingList.get(position).isDesigner.equals("2")) {
				holder.bespoke_right_img.setVisibility(View.VISIBLE);
				
			}else if(biddingList.get(position).isDesigner.equals("1")){
				holder.bespoke_right_img.setVisibility(View.GONE);
			}else{
				holder.bespoke_right_img.setVisibility(View.VISIBLE);
				
			}
			// The star text has "星级" removed and the rest is parsed as an integer. For example,
			// "4星级" gives 4, which selects the four-star drawable with pjScore beside it. An empty
			// star leaves 0, which, like any value outside 1 to 5, falls to default and hides the
			// star row.
			int star = 0;
			if(!StringUtils.isNullOrEmpty(biddingList.get(position).star)){
				star = Integer.valueOf(biddingList.get(position).star.replaceAll("星级", ""));
			}
			switch (star) {
			default:
				holder.ll_bespokeStarAndKoubei.setVisibility(View.GONE);
				break;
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
			}
			return convertView;
		}
		
		/**
		 * Caches one row's child views and is stored as that row's tag.
		 */
		private class ViewHolder{
			ImageView imgDesignerOrDealerLogo,bespoke_right_img,iv_bespoke_star;
			TextView bespokeDesignerName,bespokeCompanyName,bespoke_Number;
			LinearLayout ll_bespokeStarAndKoubei;
			RelativeLayout rl_bespoke_click;
		}
	}
	
	/**
	 * Each kind has three layout helpers that set its reload and progress overlays to reload only,
	 * progress only, or neither.
	 */
	private void setDesignerReloadLayout(){
		ll_reload_layout_designer.setVisibility(View.VISIBLE);
		ll_progress_designer.setVisibility(View.INVISIBLE);
	}
	private void setForemanReloadLayout(){
		ll_reload_layout_foreman.setVisibility(View.VISIBLE);
		ll_progress_foreman.setVisibility(View.INVISIBLE);
	}

	private void setDesignerProgressingLayout(){
		ll_reload_layout_designer.setVisibility(View.INVISIBLE);
		ll_progress_designer.setVisibility(View.VISIBLE);
	}
	private void setForemanProgressingLayout(){
		ll_reload_layout_foreman.setVisibility(View.INVISIBLE);
		ll_progress_foreman.setVisibility(View.VISIBLE);
	}

	private void setDesignerCompleteLayout(){
		ll_reload_layout_designer.setVisibility(View.INVISIBLE);
		ll_progress_designer.setVisibility(View.INVISIBLE);
	}
	private void setForemanCompleteLayout(){
		ll_reload_layout_foreman.setVisibility(View.INVISIBLE);
		ll_progress_foreman.setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("rawtypes")//设计师task
	public class BindDesignerTask extends AsyncTask<Void,Void,QueryResult<MyDesigners>>{

		@Override
		protected void onPreExecute() {
			// The full-page progress overlay is shown only for first loads and reload taps;
			// refresh and load-more rely on the list's own indicators, which onCompleteDesigner
			// stops.
			if (!isDesignerLoadingMore && !isDesignerRefreshing) 
				setDesignerProgressingLayout();
			super.onPreExecute();
		}
		@Override
		protected QueryResult<MyDesigners> doInBackground(Void... params) {
			QueryResult<MyDesigners> result = null;
			// Without a solvivoID no request is made. The null result then shows the reload layout.
			if(!StringUtils.isNullOrEmpty(solvivoID)){
				Map<String, String> map = new HashMap<String,String>();
				map.put("messagename", APPConfiguration.Network.ActionCommand.GETAPPOINTMENTLIST);
				map.put("soufunid", solvivoID);
				map.put("pagesize", "20");
				map.put("page", String.valueOf(page));;
				// A thrown exception is printed and leaves result null, which onPostExecute
				// handles the same way as a skipped request.
				try{
					result = HttpApi.getQueryResultByPullXml(map, "list", MyDesigners.class);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<MyDesigners> result) {
			super.onPostExecute(result);
			// Both overlays are hidden first; only a null result on a plain load brings back the
			// reload overlay.
			setDesignerCompleteLayout();
			if(result != null){
				totoNumber = Integer.valueOf(result.TotalCount.trim());
				// Page 1 replaces the list, keeping the old one if the response has no list, and
				// installs a fresh adapter; later pages append to the same list object the adapter
				// holds.
				if (page <= 1) {
					if (result.getList() != null)
						postedBiddingList = result.getList();
					postedBiddingAdapter = new PostBiddingAdapter(postedBiddingList,0);
					xl_bespokeList.setAdapter(postedBiddingAdapter);
				}else{
					postedBiddingList.addAll(result.getList());
					postedBiddingAdapter.notifyDataSetChanged();
				}
				// With TotalCount 45 and 20 rows per page: after page 1 the list holds 20, which
				// is below 45, so page becomes 2. After page 2 it holds 40, so page becomes 3.
				// Page 3 brings the total to 45 and page stays 3, so onLoadMore's size check
				// starts no more tasks.
				if(postedBiddingList.size()<totoNumber){
					page++;
				}
			}else{
				if (!isDesignerLoadingMore && !isDesignerRefreshing) 
					setDesignerReloadLayout();
			}
			// Runs on success and failure alike, clearing both designer flags so later refresh or
			// load-more calls are accepted again.
			onCompleteDesigner();
		}
	}
	/**
	 * Ends the foreman refresh and load-more state, and swaps the list for the no-data view when
	 * the foreman list is null or empty.
	 */
	public void onCompleteForeman() {
		isForemanLoading = false;
		isForemanRefreshing = false;
		xl_foremanList.stopRefresh();
		xl_foremanList.stopLoadMore();
		if (postedForemansBiddingList == null || postedForemansBiddingList.size() == 0) {
			rl_foremanNoData.setVisibility(View.VISIBLE);
			xl_foremanList.setVisibility(View.GONE);
		} else {
			rl_foremanNoData.setVisibility(View.GONE);
			xl_foremanList.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Designer counterpart of onCompleteForeman; a failed first load leaves the list null, so the
	 * no-data view shows alongside the reload overlay.
	 */
	public void onCompleteDesigner() {
		isDesignerLoadingMore = false;
		isDesignerRefreshing = false;
		xl_bespokeList.stopRefresh();
		xl_bespokeList.stopLoadMore();
		if (postedBiddingList == null || postedBiddingList.size() == 0) {
			rl_bespokeNoData.setVisibility(View.VISIBLE);
			xl_bespokeList.setVisibility(View.GONE);
		} else {
			rl_bespokeNoData.setVisibility(View.GONE);
			xl_bespokeList.setVisibility(View.VISIBLE);
		}
	}
	@SuppressWarnings("rawtypes")//工长task
	public class BindForemanTask extends AsyncTask<Void,Void,QueryResult<MyDesigners>>{

		@Override
		protected void onPreExecute() {
			// Mirrors the designer task, keyed on the foreman flags and pageForemans.
			if (!isForemanLoading && !isForemanRefreshing) 
				setForemanProgressingLayout();
			super.onPreExecute();
		}
		@Override
		protected QueryResult<MyDesigners> doInBackground(Void... params) {
			QueryResult<MyDesigners> result = null;
			if(!StringUtils.isNullOrEmpty(solvivoID)){
				Map<String, String> map = new HashMap<String,String>();
				map.put("messagename", APPConfiguration.Network.ActionCommand.GETAPPOINTMENTLIST);
				map.put("soufunid", solvivoID);
				map.put("pagesize", "20");
				map.put("page", String.valueOf(pageForemans));;
				// usertype 3 is the only parameter that separates this request from the designer
				// one.
				map.put("usertype", "3");
				try{
					result = HttpApi.getQueryResultByPullXml(map, "list", MyDesigners.class);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<MyDesigners> result) {
			super.onPostExecute(result);
			setForemanCompleteLayout();
			if(result != null){
				// Same paging rules as the designer task, tracked in totoNumberForemans and
				// pageForemans; the adapter is built with type 1, so rows show work years instead
				// of company.
				totoNumberForemans = Integer.valueOf(result.TotalCount.trim());
				if (pageForemans <= 1) {
					if (result.getList() != null)
						postedForemansBiddingList = result.getList();
					postedForemanBiddingAdapter = new PostBiddingAdapter(postedForemansBiddingList,1);
					xl_foremanList.setAdapter(postedForemanBiddingAdapter);
				}else{
					postedForemansBiddingList.addAll(result.getList());
					postedForemanBiddingAdapter.notifyDataSetChanged();
				}
				if(postedForemansBiddingList.size()<totoNumberForemans){
					pageForemans++;
				}
			}else{
				if (!isForemanLoading && !isForemanRefreshing) 
					setForemanReloadLayout();
			}
			onCompleteForeman();
		}
	}
	
	/**
	 * Uses the same position-minus-one mapping as the click listener and overwrites the four keys
	 * in the fragment's existing bundle.
	 */
	private void setDesignerArgs(Bundle args,int position){
		args.putString("dsgId", postedBiddingList.get(position - 1).solvivoID);
		args.putString("from", "BespokePagerAdapter");
		args.putString("call", postedBiddingList.get(position - 1).extTel);
		args.putString("title", "预约的设计师");
	}
	
	@Override
	public void onRefresh() {
		// kindType picks the page being refreshed: 0 for designers, 1 for foremen, and any other
		// value does nothing. The flag blocks a second refresh of the same kind until the matching
		// onComplete method clears it. The page counter resets to 1 so that onPostExecute replaces
		// the list instead of appending.
		switch (kindType) {
		case 0:
			if(!isDesignerRefreshing){
				isDesignerRefreshing = true;
				page = 1;
				new BindDesignerTask().execute();
			}
			break;
		case 1:
			if(!isForemanRefreshing){
				isForemanRefreshing = true;
				pageForemans = 1;
				new BindForemanTask().execute();
			}
			break;
		}
	}
	@Override
	public void onLoadMore() {
		// Another page is requested only when fewer rows are held than the last TotalCount and no
		// load-more of that kind is running; the task uses the page counter already advanced by
		// the previous onPostExecute.
		switch (kindType) {
		case 0:
			if(postedBiddingList.size()<totoNumber&&!isDesignerLoadingMore){
				isDesignerLoadingMore = true;
				new BindDesignerTask().execute();
			}
			break;
		case 1:
			if(postedForemansBiddingList != null && postedForemansBiddingList.size()<totoNumberForemans&&!isForemanLoading){
				isForemanLoading = true;
				new BindForemanTask().execute();
			}
			break;
		}
	}
}
