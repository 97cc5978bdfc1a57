/*
 * Shows a two-column grid of pictures loaded page by page from a search request, filtered by the
 * city, room type, style and sort chosen in a slide-out drawer menu. Each load builds a parameter
 * map and runs GetDatasFromNetTask. Its result either replaces picList (a fresh load) or is
 * appended to it (a load-more, flagged by isLoading). GetPointTask then fetches tag points for the
 * new picture ids before setPicListLayout rebuilds the URL array and refreshes or recreates the
 * adapter. The fields isLoading, pullRefreshing, pageNumbers and loadType carry state between
 * these asynchronous steps and the scroll, reload and pull-refresh listeners. Tapping a cell opens
 * PhotoDetailsFragment with a trimmed copy of the loaded pictures.
 */
package com.solvivo.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.DrawerLayoutMenuPhoto;
import com.solvivo.home.customview.PullRefreshGridView;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.City;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.PhotoFragmentEvent;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PicturePoint;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.model.RoomType;
import com.solvivo.home.model.SortType;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseFragment implements MyConstants{
	LinearLayout ll_jingxuan,ll_home,ll_style;
	TextView tv_jingxuan,tv_home,tv_style;
	/**
	 * Sent as "sortid". initializeDatas resets it to "20", room or style selection moves "20" to
	 * "21", and onSortSelected sets it directly.
	 */
	private String currentPhotoSortId;
	PullRefreshGridView gvPhotolist;
	PhotoDetailsFragment detailFragment;

	private PhoneGridViewAdpater adapter;
	/**
	 * Half of the shorter screen side, used as both the column width and each cell's width and
	 * height, so cells are square.
	 */
	int columnW = 0;
	int screenW = 0;
	private ArrayList<PicturePoint> picPointList;
	/**
	 * Count of pages appended by load-more, so the next start offset is (pageNumbers + 1) * 20.
	 * Zero tells setPicListLayout to build a new adapter instead of notifying the current one.
	 */
	private int pageNumbers = 0;
	/**
	 * True while a load-more request is pending. It hides the progress overlay for that request
	 * and blocks further load-more calls until a result arrives.
	 */
	private boolean isLoading = false;
	ArrayList<Picture> picList = new ArrayList<Picture>();
	ArrayList<PictureSimp> picSimpList;
	/**
	 * Total count reported by the server; the scroll listener stops requesting more pages once
	 * picList reaches it.
	 */
	private int picCount;

	private DrawerLayoutMenuPhoto mDrawerLayoutMenuPhoto;

	/**
	 * Rebuilt after every load as city id, sort id, room id, home id and next start offset, and
	 * handed to the detail fragment.
	 */
	private String[] arguments;
	private XDrawerLayout xdl_slide_photo;
	private LinearLayout ll_content_photo;
	private View.OnClickListener onDrawerLayoutClickListener;
	ArrayList<String> picUrlList;
    String[] picUrls;
    private boolean pullRefreshing = false;//是否在下拉刷新中
	
	/**
	 * The drawer menu must exist before initializeDatas runs, because that method reads its
	 * currentCity. Listeners are attached only after every view is bound.
	 */
	private View initView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.photo_layout, container,false);

		ll_jingxuan = (LinearLayout) view.findViewById(R.id.ll_jingxuan);
		ll_home = (LinearLayout) view.findViewById(R.id.ll_home);
		ll_style = (LinearLayout) view.findViewById(R.id.ll_style);
		ll_reload_layout = (LinearLayout) view.findViewById(R.id.ll_reload_layout);
		progress_photo_detail = (ProgressBar) view.findViewById(R.id.progress_photo_detail);
		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
		ll_content_photo = (LinearLayout) view.findViewById(R.id.ll_content_photo);
		xdl_slide_photo = (XDrawerLayout) view.findViewById(R.id.xdl_slide_photo);
		tv_jingxuan = (TextView) view.findViewById(R.id.tv_jingxuan);
		tv_home = (TextView) view.findViewById(R.id.tv_home);
		tv_style = (TextView) view.findViewById(R.id.tv_style);
		initPageLoadLayer(view);

		gvPhotolist = (PullRefreshGridView) view.findViewById(R.id.GVPhoneList);
		// The grid's own header view is moved into ll_gridview_header so it sits above the grid.
		ll_gridview_header = (LinearLayout) view.findViewById(R.id.ll_gridview_header);
		gridViewHeader = gvPhotolist.getHeaderView();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		ll_gridview_header.addView(gridViewHeader,p);

		// Taking the smaller side keeps the columns sized for portrait even if metrics are read in
		// landscape; for example, 1080x1920 gives screenW 1080 and columnW 540.
		screenW = getResources().getDisplayMetrics().widthPixels;
		int scrrenH = getResources().getDisplayMetrics().heightPixels;
		screenW = screenW > scrrenH ? scrrenH : screenW;
		columnW = screenW / 2;
		gvPhotolist.setColumnWidth(columnW);

		// The check stops a re-created view from registering the same subscriber a second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mDrawerLayoutMenuPhoto = new DrawerLayoutMenuPhoto(curContext, xdl_slide_photo, ll_content_photo) {
			@Override
			public void onRoomSelected(Object obj) {
				// An id of "0" restores the default black label, and any other id shows the chosen
				// name in green. Choosing a room or style also switches sort "20" to "21".
				if (!((RoomType) obj).RoomTypeID.equals("0")){
					tv_home.setTextColor(parentActivity.getResources().getColor(R.color.green));
					tv_home.setText( ((RoomType) obj).RoomTypeName);
				}else{
					tv_home.setTextColor(parentActivity.getResources().getColor(R.color.black));
					tv_home.setText("功能间");
				}
				if (currentPhotoSortId.equals("20")) {
					currentPhotoSortId = "21";
				}
			}

			@Override
			public void onCitySelected(Object obj) {
				if (!((City) obj).CityID.equals("0")){
					tv_jingxuan.setTextColor(parentActivity.getResources().getColor(R.color.green));
					tv_jingxuan.setText(((City) obj).CityName);
				}else{
					tv_jingxuan.setTextColor(parentActivity.getResources().getColor(R.color.black));
					tv_jingxuan.setText("精选");
				}
			}

			@Override
			public void onHomeSelected(Object obj) {
				if (!((HomeStyle) obj).StyleID.equals("0")){
					tv_style.setTextColor(parentActivity.getResources().getColor(R.color.green));
					tv_style.setText(((HomeStyle) obj).StyleName);
				}else{
					tv_style.setTextColor(parentActivity.getResources().getColor(R.color.black));
					tv_style.setText("风格");
				}
				if (currentPhotoSortId.equals("20")) {
					currentPhotoSortId = "21";
				}
			}

			@Override
			public void onSortSelected(Object obj) {
				currentPhotoSortId = ((SortType) obj).sortId;
			}
		};

		initializeDatas();
		setListeners();
		Analytics.showPageView("搜房家居-2.2.0-美图首页");
		return view;
	}
	/**
	 * EventBus delivers PhotoFragmentEvent here. Only CLOSE_SLIDE_MENU has an effect, closing the
	 * drawer; every other action is ignored.
	 */
	public void onEvent(PhotoFragmentEvent event){
		int action = event.getAction();
		switch (action) {
			case  MessageEvent.EventAction.CLOSE_SLIDE_MENU:
				mDrawerLayoutMenuPhoto.closeSlideMenu();
				break;
			default:{
			}
			break;
		}
	}
	/**
	 * Requests the first 20 pictures with style and room type "0" and the city from
	 * UtilsVar.LOCATION_CITY_ID rather than the drawer selection. Setting loadType to 1 makes the
	 * reload button repeat this call.
	 */
	private void initializeDatas(){
		currentPhotoSortId = "20";
		/*如果不是全国，头部城市选择显示当前定位城市*/
		String currentCity = mDrawerLayoutMenuPhoto.currentCity;
		if (!StringUtils.isNullOrEmpty(currentCity) && ! currentCity.equals("全国")) {
			tv_jingxuan.setTextColor(parentActivity.getResources().getColor(R.color.green));
			tv_jingxuan.setText(currentCity);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("messagename", APPConfiguration.Network.ActionCommand.SEARCHPIC);
		params.put("limit", "20");
		params.put("start", "0");
		params.put("sortid", String.valueOf(currentPhotoSortId));
		params.put("casestyle", "0");
		params.put("casepictypeid", "0");
		params.put("cityid", UtilsVar.LOCATION_CITY_ID);
		getDatasFromNet(params);
		loadType=1;
	}
	
	/**
	 * Joins the ids of the page just returned with commas, so ids 5, 8, 9 become "5,8,9". An empty
	 * list gives an empty string, which skips the point request and lays out the grid directly.
	 */
	private void getPointList(List<Picture> pictures,QueryResult<Picture> pics){
		StringBuilder pointSb = new StringBuilder();
		for (int i=0;i<pictures.size();i++) {
			if (i == pictures.size() - 1) {
				pointSb.append(pictures.get(i).picid);
			} else {
				pointSb.append(String.valueOf(pictures.get(i).picid) + ",");
			}
		}
		if(!StringUtils.isNullOrEmpty(pointSb.toString())){
			StringUtils.getSubString(pointSb.toString(), pointSb.toString().length()-2);
			getPointList(pointSb.toString(),pics);
		}else{
			setPicListLayout(pics);
		}
	}
	
	private void getPointList(String points,QueryResult<Picture> pics){
		
		new GetPointTask(points, pics).execute();
	}
	
	/**
	 * Fetches tag points for a comma-separated id list. A network exception is printed and yields
	 * null, so only the grid layout runs afterwards.
	 */
	private class GetPointTask extends AsyncTask<Void, Void, String> {
		public String points;
		public QueryResult<Picture> pics;
		public GetPointTask(String pointIDs,QueryResult<Picture> picsets){
			points = pointIDs;
			pics = picsets;
		}
		@Override
		protected String doInBackground(Void... param) {
			String xmlString = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.GETPOINTLIST);
			params.put("picids", points);
			try {
				xmlString = HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xmlString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The grid is laid out before the points are parsed, so it appears even when the point
			// request or parsing fails.
			setPicListLayout(pics);
			if(result!=null){
				try {
					picPointList=XmlParserManager.getBeanList(result, "point", PicturePoint.class);
					if(picPointList!=null){
						// Points are matched against the whole picList, including earlier pages,
						// not just the page that was requested.
						setPicTagPoints(picList, picPointList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares every picture with every point by picid string equality, creating tagList lazily
	 * and appending each match. A picture with several points keeps the x, y and size of the last
	 * matching point.
	 */
	private void setPicTagPoints(ArrayList<Picture> picsets,ArrayList<PicturePoint> picPoints){
		for(Picture pic : picsets){
			for(PicturePoint pp : picPoints){
				if(pp.picid.equals(pic.picid)){
					if(pic.tagList==null){
						pic.tagList=new ArrayList<PicturePoint>();
					}
					setPicTagPoint(pic, pp);
					pic.tagList.add(pp);
				}
			}
		}
	}
	
	/**
	 * Copies a point's coordinates and picture size onto the picture; a null picture or point is
	 * skipped.
	 */
	private void setPicTagPoint(Picture pic,PicturePoint picPoint){
		if(pic!=null && picPoint!=null){
			pic.x = picPoint.x;
			pic.y = picPoint.y;
			pic.PicHeight = picPoint.PicHeight;
			pic.PicWidth = picPoint.PicWidth;
		}
	}
	
	/**
	 * Hides the progress views and reload layout and closes the pull header if a refresh was
	 * running. It then rebuilds picUrls from picList, leaving out empty URLs. The adapter reads
	 * the fragment's picUrls field directly, so replacing the array and then notifying is what
	 * updates the grid.
	 */
	private void setPicListLayout(QueryResult<Picture> pics){
		ll_reload_layout.setVisibility(View.GONE);
		progress_photo_detail.setVisibility(View.GONE);
		ll_progress.setVisibility(View.GONE);
		if (pullRefreshing) {
			gvPhotolist.hideHeaderView();
			pullRefreshing = false;
		}
		try {
			picUrlList = new ArrayList<String>();
			// An empty count keeps the previous total. A non-numeric count throws
			// NumberFormatException, which the RuntimeException catch absorbs, skipping the
			// adapter update.
			if(!StringUtils.isNullOrEmpty(pics.count)){
				picCount = Integer.parseInt(pics.count);
			}
			for (Picture pic: picList) {
				if(!StringUtils.isNullOrEmpty(pic.picurl)){
					picUrlList.add(pic.picurl);
				}
			}

			if (picUrlList != null) {
				picUrls = picUrlList.toArray(new String[0]);
			}
				// On the append path, isLoading is cleared only here, after the new page is in the
				// grid.
				if (pageNumbers > 0) {
					adapter.notifyDataSetChanged();
					isLoading = false;
				} else {
					adapter = new PhoneGridViewAdpater(getActivity().getApplicationContext(), picUrls, gvPhotolist);
					gvPhotolist.setAdapter(adapter);
				}
		} catch (RuntimeException e) {

		}
	}
	
	private void getDatasFromNet(Map<String, String> params)
	{
		new GetDatasFromNetTask(params).execute();
	}
	
	/**
	 * Runs one search request. A null result or a null list is treated as a failure: the progress
	 * views are hidden, the reload layout is shown only for a fresh load, and the pending flags
	 * are cleared.
	 */
	protected class GetDatasFromNetTask extends AsyncTask<Void, Void, QueryResult<Picture> > {
		
		Map<String, String> params;
		
		public GetDatasFromNetTask(Map<String, String> params)
		{
			this.params = params ;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isLoading){
				progress_photo_detail.setVisibility(View.GONE);
				ll_progress.setVisibility(View.GONE);	
			}else{
				progress_photo_detail.setVisibility(View.VISIBLE);
				ll_progress.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		protected QueryResult<Picture> doInBackground(Void... param) {
			QueryResult<Picture> queryResult = null;
			try {
				queryResult = HttpApi.getQueryResultByPullXml(params, "pic", Picture.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Picture> result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					if (result.getList() != null) {
						// Appending advances pageNumbers, while a fresh load replaces picList and
						// leaves pageNumbers unchanged.
						if(isLoading){
							picList.addAll(result.getList());
							StringBuilder sb=new StringBuilder();
							for (Picture picture : picList) {
								sb.append(StringUtils.getImgPath(picture.picurl, 400, 400,true) +",\r\n");
							}
							pageNumbers++;
						}else{
							picList = result.getList();
						}
						// Logs every loaded picture URL as one quoted, comma-separated string.
						StringBuilder s = new StringBuilder();
						for (Picture picture : picList) {
							s.append("\""+picture.picurl+"\", ");
						}
						UtilsLog.e("sba", s.toString());
						// Only the ids of the page just returned are sent for points.
						getPointList(result.getList(),result);
					} else {
						progress_photo_detail.setVisibility(View.GONE);
						ll_progress.setVisibility(View.GONE);	
						if(isLoading){
							ll_reload_layout.setVisibility(View.GONE);
						}else{
							ll_reload_layout.setVisibility(View.VISIBLE);
						}
						isLoading = false;
						if (pullRefreshing) {
							gvPhotolist.hideHeaderView();
							pullRefreshing = false;
						}
					}
				}else{
					progress_photo_detail.setVisibility(View.GONE);
					ll_progress.setVisibility(View.GONE);	
					if(isLoading){
						ll_reload_layout.setVisibility(View.GONE);
					}else{
						ll_reload_layout.setVisibility(View.VISIBLE);
					}
					isLoading = false;
					if (pullRefreshing) {
						gvPhotolist.hideHeaderView();
						pullRefreshing = false;
					}
				}
			}catch(Exception e){
				ll_reload_layout.setVisibility(View.VISIBLE);
				e.printStackTrace();
				if (pullRefreshing) {
					gvPhotolist.hideHeaderView();
					pullRefreshing = false;
				}
			}
			// Runs after every outcome, including failures, and uses the drawer's current ids. For
			// example, pageNumbers 0 gives an offset of "20", and 2 gives "60".
			arguments = new String[]{mDrawerLayoutMenuPhoto.currentCityId,currentPhotoSortId,mDrawerLayoutMenuPhoto.currentRoomId,mDrawerLayoutMenuPhoto.currentHomeId , String.valueOf((pageNumbers+1) * 20)};
		}
	}
	private void setListeners() {
		onDrawerLayoutClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three header tabs map to drawer data types 1, 2 and 3; any other view id
				// leaves 0. Each click re-attaches the refresh callback, which reloads with the
				// current selection.
				int type = 0;
				switch (v.getId()) {
					case R.id.ll_jingxuan:
						Analytics.trackEvent("搜房家居-2.2.0-美图", "点击","精选", 1);
						type = 1;
						break;
					case R.id.ll_home:
						Analytics.trackEvent("搜房家居-2.2.0-美图", "点击","功能间", 1);
						type = 2;
						break;
					case R.id.ll_style:
						Analytics.trackEvent("搜房家居-2.2.0-美图", "点击","风格", 1);
						type = 3;
						break;
					default:break;
				}
				mDrawerLayoutMenuPhoto.dataType = type;
				mDrawerLayoutMenuPhoto.setDataType(mDrawerLayoutMenuPhoto.dataType);
				mDrawerLayoutMenuPhoto.setOnMenuSelectedListener(new DrawerLayoutMenuPhoto.OnMenuSelectedListener() {
					@Override
					public void refresh() {
						loadFromSelected();
					}
				});

			}
		};
		ll_jingxuan.setOnClickListener(onDrawerLayoutClickListener);
		ll_home.setOnClickListener(onDrawerLayoutClickListener);
		ll_style.setOnClickListener(onDrawerLayoutClickListener);

		gvPhotolist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				gvPhotolist.firstVisibleItemPosition = firstVisibleItem;
				// Load more when the last visible item is 10 or fewer from the end. For example,
				// with 40 items, first 26 and 4 visible, 30 reaches 30. firstVisibleItem > 0 keeps
				// the initial layout pass from firing it. loadingMore ignores repeats while a
				// request is pending.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 10 && firstVisibleItem > 0 && picList.size() < picCount) {
					loadingMore();
				}
			}
		});
		
		ll_reload_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// loadType 1 repeats the initial load and 2 repeats the filtered load; any other
				// value does nothing.
				switch(loadType)
				{
				case 1:
					initializeDatas();
					break;
				case 2:
					loadFromSelected();
					break;
				}
			}
		});
		gvPhotolist.setOnRefreshListener(new PullRefreshGridView.OnRefreshListener() {
			@Override
			public void onPullRefresh() {
				Analytics.trackEvent("搜房家居-2.2.0-美图", "滑动","下拉刷新", 1);

				// The worker thread only posts back to the UI thread, so the request and header
				// handling both run there. pullRefreshing becomes true before the task's result is
				// delivered on that same thread, so setPicListLayout or the failure branch later
				// closes the header and clears the flag.
				new Thread(new Runnable() {
					@Override
					public void run() {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
									loadFromSelected();
								pullRefreshing = true;
								gvPhotolist.hideHeaderView();
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Requests the first page with the drawer's city, room and style ids. pageNumbers can be reset
	 * after execute because the result is handled later on the UI thread, and a zero value makes
	 * setPicListLayout create a new adapter. loadType 2 makes the reload button repeat this call.
	 */
	private void loadFromSelected() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messagename", APPConfiguration.Network.ActionCommand.SEARCHPIC);
		params.put("limit", "20");
		params.put("start", "0");
		params.put("sortid", String.valueOf(currentPhotoSortId));
		params.put("casestyle", mDrawerLayoutMenuPhoto.currentHomeId);
		params.put("casepictypeid", mDrawerLayoutMenuPhoto.currentRoomId);
		params.put("cityid", mDrawerLayoutMenuPhoto.currentCityId);
		getDatasFromNet(params);
		pageNumbers = 0;
		loadType=2;
}

	/**
	 * Fills the given Bundle, or a new one if it is null. page_index is the 1-based page that
	 * holds the position: position 45 gives 45 / 20 = 2, plus 1, so 3.
	 */
	private Bundle getFragmentArguments(int position, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("position", position);
		args.putStringArray("arguments", arguments);
		args.putInt("from", 0);
		args.putInt("page_index", (position / 20) + 1);
		args.putInt("position_index", position);
		args.putInt("pic_count", picCount);
		args.putParcelableArrayList("PictureSimpList", picSimpList);
		return args;
	}

	/**
	 * Copies the pictures up to the end of the tapped item's 20-item page. For example, position
	 * 45 gives a limit of (2 + 1) * 20 = 60, so the first 60 pictures are copied, or fewer if
	 * fewer are loaded. tagList is shared by reference, not copied.
	 */
	private void setPicSimpList(int position){
		picSimpList = new ArrayList<PictureSimp>();
		for (int i = 0; i < picList.size(); i++) {
			if(i < ( (position / 20) + 1) * 20){
				PictureSimp picSimp = new PictureSimp();
				picSimp.description = picList.get(i).Description;
				picSimp.desigerName = picList.get(i).DesigerName;
				picSimp.FavariteNumApp = picList.get(i).FavariteNumApp;
				picSimp.picid = picList.get(i).picid;
				picSimp.picurl = picList.get(i).picurl;
				picSimp.ShareUrl = picList.get(i).ShareUrl;
				picSimp.companyname = picList.get(i).companyname;
				picSimp.MemberLogo = picList.get(i).MemberLogo;
				picSimp.pjScore = picList.get(i).pjScore;
				picSimp.IsDesigner = picList.get(i).IsDesigner;
				picSimp.SolvivoID = picList.get(i).SolvivoID;
				picSimp.SolvivoName = picList.get(i).SolvivoName;
				picSimp.RealName = picList.get(i).RealName;
				picSimp.ExtTel = picList.get(i).ExtTel;
				picSimp.tagList = picList.get(i).tagList;
				picSimp.isonline = picList.get(i).isonline;
				picSimpList.add(picSimp);
			}
		}
	}
	
	/**
	 * Does nothing while a load-more is pending. The start offset is (pageNumbers + 1) * 20, so 20
	 * after the first page and 40 after one append.
	 */
	private void loadingMore() {
		if (!isLoading) {
			Analytics.trackEvent("搜房家居-2.2.0-美图", "滑动","上拉加载更多", 1);
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.SEARCHPIC);
			params.put("limit", "20");
			params.put("start", String.valueOf((pageNumbers + 1) * 20));
			params.put("sortid", currentPhotoSortId);
			params.put("casestyle", mDrawerLayoutMenuPhoto.currentHomeId);
			params.put("casepictypeid", mDrawerLayoutMenuPhoto.currentRoomId);
			params.put("cityid", mDrawerLayoutMenuPhoto.currentCityId);
			getDatasFromNet(params);
		}
	}
	
	/**
	 * Item count and URLs come from the fragment's picUrls array, not from the constructor's
	 * dataSource argument.
	 */
	class PhoneGridViewAdpater extends BaseAdapter {
		PullRefreshGridView mGridView;
		int mfirstItem = 0;

		int mvisibleItemCount = 0;

		boolean isFirst = true;

        LayoutInflater inflater;
        Context context;
	    DisplayImageOptions options;
		int defaultID;
		
	    public class ViewHolder {
	        public ImageView iv_photo;
	    }
	    
		public PhoneGridViewAdpater(Context context, String[] dataSource, PullRefreshGridView gridView) {
			mGridView = gridView;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return picUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return picUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			String url = picUrls[position];
			// A recycled view is reused as the ImageView. A new one is a columnW square with
			// CENTER_CROP and a fixed background color.
			ImageView photo = (ImageView) convertView;
			if (photo == null) {
				photo = new ImageView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(columnW, columnW);
				photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photo.setLayoutParams(params);
				photo.setBackgroundColor(parentActivity.getResources().getColor(
						R.color.gridview_image_background));
			}
			// The listener is set again on every bind, so a recycled view always opens the
			// position it currently shows.
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent("搜房家居-2.2.0-美图", "点击","图片", 1);

					Activity parentAct = PhotoFragment.this.getActivity();
					setPicSimpList(position);
					// Leaves the tap without effect when no pictures are loaded.
					if (picSimpList == null || picSimpList.size() == 0) {
						return;
					}
					if (parentAct instanceof BaseFragmentActivity) {
						// One detail fragment is reused for all taps. An existing arguments Bundle
						// is updated in place, because setArguments cannot be called again once
						// the fragment is active.
						if (detailFragment == null) {
							detailFragment = new PhotoDetailsFragment();
						}
						if (detailFragment.getArguments() == null)
							detailFragment.setArguments(getFragmentArguments(position, null));
						else getFragmentArguments(position, detailFragment.getArguments());
						parentActivity.startFragment(detailFragment, true);
					}

				}
			});
			// Requests the image at half of the application's minLength on each side, with
			// imgloading as the placeholder.
			displayImage(StringUtils.getImgPath(url, SFJApplication.getInstance().minLength / 2, SFJApplication.getInstance().minLength / 2), photo, R.drawable.imgloading);
			return photo;
		}

        private void displayView(final ImageView photo, String url) {
            imageLoader.loadImage(url, imageDisplayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
					photo.setImageResource(R.drawable.loading01);
					photo.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					photo.setImageResource(R.drawable.loading01);
					photo.setScaleType(ImageView.ScaleType.CENTER);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

		/**
		 * The options are built once and rebuilt only when a different placeholder resource is
		 * passed. They show that resource while loading, for empty URIs and on failure, and cache
		 * the image in memory and on disk as RGB_565.
		 */
		public void displayImage(String url, ImageView imageView,int sourceID) {
			if (options == null || sourceID != defaultID) {
				options = new DisplayImageOptions.Builder().showImageOnLoading(sourceID)
						.showImageForEmptyUri(sourceID).showImageOnFail(sourceID).cacheInMemory(true)
						.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				defaultID = sourceID;
			}
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}
	LinearLayout ll_reload_layout;
	ProgressBar progress_photo_detail;
	LinearLayout ll_progress;
	/**
	 * 1 after the initial load and 2 after a filtered load; read by the reload button.
	 */
	private int loadType;
	LinearLayout ll_gridview_header;
	View gridViewHeader;
	private DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_trans).showImageForEmptyUri(R.drawable.logo_trans)
			.showImageOnFail(R.drawable.logo_trans).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private final static String TAG = "PhotoFragment";

	@Override
	protected View getContentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater,container,savedInstanceState);
	}

	@Override
    protected boolean getSlidEnable() {
        return true;
    }

	@Override
	public int getWindowScrrenFeature() {
		return 3;
	}
	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	public int getScrrenOrientation() {
		// Also clears the global landscape flag in MemoryCache as a side effect of reporting
		// portrait.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	@Override
	public void onResume() {
		// Clears the parent activity's picture page tag each time this fragment resumes.
		parentActivity.setCurrentPageTAGFlagForPicture("");
		super.onResume();
	}
}
