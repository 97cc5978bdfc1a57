/*
 * Shows a paged list of designers, filtered by city, design service and style chosen in a
 * slide-out drawer menu. initView finds the views, builds the drawer menu and the adapter, starts
 * a first request for the location city with service and style "0", registers with EventBus and
 * wires the listeners. Filter changes, pull-to-refresh and page reloads reset pageNum to 0 and
 * clear isLoadFlag, so the next result replaces the list. Load-more raises pageNum and sets
 * isLoadFlag, so results are appended. Each GetDataTask fills the shared designerInfo list that
 * DesignerListAdapter renders, and only the most recently created task may apply its result.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.DrawerLayoutMenuDesigner;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.DesignerIndexFragmentEvent;
import com.solvivo.home.model.DesignerInfo;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignerIndexFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	TextView tv_cities, tv_style, tv_services,tv_designer_title;
	XListView xlv_designer;
	LayoutInflater layoutInflater;
	ArrayList<DesignerInfo> designerInfo;
	DesignerListAdapter adapter;
	DesignerDetailsFragment designerDetailsFragment;
	String TAG = "DesignerIndexFragment";
	// 页数
	int pageNum = 0;
	/**
	 * Read in onPostExecute: when true the new page is appended, otherwise designerInfo is cleared
	 * first.
	 */
	Boolean isLoadFlag = false; // 是否是加载
	Boolean isPageReLoad = true;// 是否是页面重载
	RelativeLayout rl_designer_index_container;

	private DrawerLayoutMenuDesigner mDrawerLayoutMenuDesigner;
	private XDrawerLayout xdl_slide_designer;
	private LinearLayout ll_menu_select_designer;
	/**
	 * Inflated once and reused; addListViewHead removes it and adds it again each time a result
	 * arrives, so the count text stays current.
	 */
	View headView=null;// 可以加载服务下设计师的个数提示
	/**
	 * Every GetDataTask constructor overwrites this, and onPostExecute ignores results from any
	 * other task, so a slow request for older filters cannot overwrite the list of a newer one.
	 */
	private GetDataTask latestTask;
	
	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.designer_index_layout,
				container, false);

		// The views must be found before initializeDatas, because it passes xdl_slide_designer and
		// ll_menu_select_designer to the drawer menu and attaches the adapter to xlv_designer.
		xlv_designer = (XListView) rootView.findViewById(R.id.xlv_designer);
		rl_designer_index_container = (RelativeLayout) rootView
				.findViewById(R.id.rl_designer_index_container);
		// 设置上拉加载更多属性为true
		xlv_designer.setPullLoadEnable(true);
		xlv_designer.setXListViewListener(this);
		tv_services = (TextView) rootView.findViewById(R.id.tv_services);
		tv_cities = (TextView) rootView.findViewById(R.id.tv_cities);
		tv_style = (TextView) rootView.findViewById(R.id.tv_style);
		xdl_slide_designer = (XDrawerLayout) rootView
				.findViewById(R.id.xdl_slide_designer);
		ll_menu_select_designer = (LinearLayout) rootView
				.findViewById(R.id.ll_menu_select_designer);
		initializeDatas(inflater);
		initPageLoadLayer(rootView);
		// The first request uses the location city with "0" for service and style; pageNum is
		// still 0 here, so it asks for start 0.
		new GetDataTask(getRequestParams(UtilsVar.LOCATION_CITY_ID, "0", "0"))
				.execute();
		registEventBus();
		setListeners();
		return rootView;
	}

	/**
	 * 注册eventBus事件
	 */
	private void registEventBus() {
		// The check keeps a recreated view from registering the same subscriber a second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initializeDatas(LayoutInflater inflater) {
		designerInfo = new ArrayList<DesignerInfo>();
		layoutInflater=inflater;
		// The anonymous subclass turns each selection into a label update: an id of "0" means no
		// filter and restores the black default text, any other id shows the chosen name in green,
		// shortened by getShortName for style and service.
		mDrawerLayoutMenuDesigner = new DrawerLayoutMenuDesigner(
				parentActivity.getApplicationContext(), xdl_slide_designer,
				ll_menu_select_designer) {

			@Override
			public void onStyleSeleted(Object obj) {
				if (!mDrawerLayoutMenuDesigner.currentStyleID.equals("0")) {
					tv_style.setTextColor(parentActivity.getResources()
							.getColor(R.color.green));
					tv_style.setText(getShortName(mDrawerLayoutMenuDesigner.currentStyleName));
				} else {
					tv_style.setTextColor(parentActivity.getResources()
							.getColor(R.color.black));
					tv_style.setText("风格");
				}
			}

			@Override
			public void onServiceSeleted(Object obj) {
				if (!mDrawerLayoutMenuDesigner.currentServiceID.equals("0")) {
					tv_services.setTextColor(parentActivity.getResources()
							.getColor(R.color.green));
					tv_services.setText(getShortName(mDrawerLayoutMenuDesigner.currentServiceName));
				} else {
					tv_services.setTextColor(parentActivity.getResources()
							.getColor(R.color.black));
					tv_services.setText("设计服务");
				}
			}

			@Override
			public void onCitySeleted(Object obj) {
				if (!mDrawerLayoutMenuDesigner.currentCityID.equals("0")) {
					tv_cities.setTextColor(parentActivity.getResources()
							.getColor(R.color.green));
					tv_cities
							.setText(mDrawerLayoutMenuDesigner.currentCityName);
				} else {
					tv_cities.setTextColor(parentActivity.getResources()
							.getColor(R.color.black));
					tv_cities.setText("城市");
				}
			}
		};

		// The adapter holds this same designerInfo instance, so clearing or appending in
		// onPostExecute followed by notifyDataSetChanged is enough to refresh the rows.
		adapter = new DesignerListAdapter(
				parentActivity.getApplicationContext(), designerInfo);
		xlv_designer.setAdapter(adapter);
		// 如果当前城市不是默认的“城市”，则更改筛选菜单中的城市名称
		String currentCity = mDrawerLayoutMenuDesigner.currentCityName;
		if (!StringUtils.isNullOrEmpty(currentCity)
				&& !currentCity.equals("城市")) {
			tv_cities.setTextColor(parentActivity.getResources().getColor(
					R.color.green));
			tv_cities.setText(currentCity);
		}
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		tv_cities.setOnClickListener(this);
		tv_style.setOnClickListener(this);
		tv_services.setOnClickListener(this);
		xlv_designer.setOnItemClickListener(this);

		mDrawerLayoutMenuDesigner
				.setOnDrawerItemSelectedListener(new DrawerLayoutMenuDesigner.OnDrawerItemSelectedListener() {
					@Override
					public void onItemSelected() {
						// Any drawer selection starts over at the first page with the current
						// three ids and scrolls the list back to the top.
						isLoadFlag = false;
						pageNum = 0;
						xlv_designer.setSelection(0);
						new GetDataTask(getRequestParams(
								mDrawerLayoutMenuDesigner.currentCityID,
								mDrawerLayoutMenuDesigner.currentServiceID,
								mDrawerLayoutMenuDesigner.currentStyleID))
								.execute();
					}
				});
	}

	/**
	 * greenrobot EventBus calls methods named onEvent for posted events of the parameter type;
	 * only CLOSE_SLIDE_MENU is acted on, and any other action is ignored.
	 */
	public void onEvent(DesignerIndexFragmentEvent event) {
		int action = event.getAction();
		switch (action) {
		case MessageEvent.EventAction.CLOSE_SLIDE_MENU:
			mDrawerLayoutMenuDesigner.closeSlideMenu();
		}
	}


	@Override
	public void onClick(View v) {
		// Each filter label passes a data type to the drawer menu: 1 for cities, 2 for services, 3
		// for styles.
		switch (v.getId()) {
		case R.id.tv_cities:
			mDrawerLayoutMenuDesigner.setDateType(1);
			break;
		case R.id.tv_style:
			mDrawerLayoutMenuDesigner.setDateType(3);
			break;
		case R.id.tv_services:
			mDrawerLayoutMenuDesigner.setDateType(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPageReload() {
		// Same reset as onRefresh: the first page is fetched again with the filters currently held
		// by the drawer menu.
		isLoadFlag = false;
		pageNum = 0;
		new GetDataTask(getRequestParams(
				mDrawerLayoutMenuDesigner.currentCityID,
				mDrawerLayoutMenuDesigner.currentServiceID,
				mDrawerLayoutMenuDesigner.currentStyleID)).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View curView,
			int index, long id) {
		Analytics.trackEvent("搜房家居-2.2.0-设计师列表页", "点击", "列表项", 1);
		// 这里要有偏移量，头部增加了2行，因此对应的index要减2
		if (index > 1) {
			DesignerInfo desigInfo = designerInfo.get(index - 2);
			// 创建设计师详情fragment
			if (designerDetailsFragment == null) {
				Bundle mBundle = new Bundle();
				designerDetailsFragment = new DesignerDetailsFragment();
				setDesignerDetailsFragmentArg(mBundle, desigInfo);
				designerDetailsFragment.setArguments(mBundle);
			} else {
				setDesignerDetailsFragmentArg(
						designerDetailsFragment.getArguments(), desigInfo);
			}
			parentActivity.startFragment(designerDetailsFragment, true);
		}
	}

	/**
	 * 设置参数
	 * 
	 * @param mBundle
	 *            容器
	 * @param desigInfo
	 *            包含设计师信息
	 */
	private void setDesignerDetailsFragmentArg(Bundle mBundle,
			DesignerInfo desigInfo) {
		// These three keys are everything the details fragment receives: designer id, phone and
		// the list's TAG as origin.
		mBundle.putString("dsgId", desigInfo.SolvivoID);
		mBundle.putString("call", desigInfo.ExtTel);
		mBundle.putString("from", TAG);
	}
	/**
	 * Only names longer than 3 characters are trimmed: a trailing "设计师" is cut first, then a
	 * trailing "风格", so "现代简约风格" becomes "现代简约" and "室内设计师" becomes "室内".
	 */
	private String  getShortName(String longName){
		String shortName=longName;
		 if(longName.length()>3){
			 if(longName.endsWith("设计师")){
				 shortName=longName.substring(0, longName.length()-3);
			 }
			 if(shortName.endsWith("风格")){
				 shortName=shortName.substring(0, shortName.length()-2);
			 }
		 }
		 return shortName;
	}
	//添加提示设计师的人数
	private void addListViewHead(String totalCount){
		// A null or empty total leaves any existing header untouched.
		if(!StringUtils.isNullOrEmpty(totalCount)){
			// Removing before adding keeps a single count header even though this runs after every
			// successful request.
			if(xlv_designer.getHeaderViewsCount()>0){
				xlv_designer.removeHeaderView(headView);
			}
			if(headView==null){
				headView= layoutInflater.inflate(R.layout.designerlist_head_layout, null);
			}
			tv_designer_title=(TextView) headView.findViewById(R.id.tv_designer_title);
			// The "全部设计师" service is shown as "全部"; otherwise, with service "室内设计" and total "35",
			// the text is "室内设计(35位设计师入驻)".
			if("全部设计师".equals(mDrawerLayoutMenuDesigner.currentServiceName))
			tv_designer_title.setText("全部("+totalCount+"位设计师入驻)");
			else
			tv_designer_title.setText(mDrawerLayoutMenuDesigner.currentServiceName+"("+totalCount+"位设计师入驻)");
			xlv_designer.addHeaderView(headView);
		}
		
	}

	private Map<String, String> getRequestParams(String cityid,
			String serviceid, String styleid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messagename",
				APPConfiguration.Network.ActionCommand.GETDESIGNERLIST);
		params.put("cityid", cityid); // cityid
		params.put("serviceid", serviceid); // 设计类型id
		params.put("styleid", styleid); // 风格id
		params.put("limit", "20");// 每页显示数
		// The offset is a page count times the fixed limit of 20, so pageNum 3 sends start "60".
		params.put("start", String.valueOf(pageNum * 20));// 偏移数，页码*每页显示数
		return params;
	}

	/**
	 * Fetches one page in the background and applies it to designerInfo on the main thread.
	 */
	private final class GetDataTask extends AsyncTask<String, Void, Object> {
		private boolean isCancel;
		Map<String, String> params;

		public GetDataTask(Map<String, String> pa) {
			this.params = pa;
			latestTask = this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... arg0) {
			Object queryResult = null;
			// The cancel flag is checked once before the request; a cancel that arrives later does
			// not stop the call.
			if (!isCancel) {
				try {
					queryResult = HttpApi
							.getQueryResultByPullXml(this.params,
									"DesignerInfo", DesignerInfo.class);
				} catch (Exception e) {
					// A failed request returns null, which onPostExecute shows as the page error
					// state.
					return null;
				}
			}
			return queryResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final Object result) {
			// A task that has been replaced by a newer one drops its result, including errors.
			if (this != latestTask)
				return;
			if (result != null) {
				onPageLoadSuccess();// 页面加载状态
				QueryResult<DesignerInfo> qr = (QueryResult<DesignerInfo>) result;
				
				addListViewHead(qr.totalCount);
				
				try {
					qr.getList();
					// Without load-more the list is emptied first, so a refresh or filter change
					// shows only the new page.
					if (!isLoadFlag)
						designerInfo.clear();
					// Rows are appended only while the server total exceeds what is held: a total
					// of 45 with 40 held appends, while 40 with 40 held adds nothing. After a
					// clear the size is 0, so any positive total appends.
					if (Integer.parseInt(qr.totalCount) > designerInfo.size())
						designerInfo.addAll(((QueryResult<DesignerInfo>) result)
								.getList());
					adapter.notifyDataSetChanged();
					isPageReLoad = false;
					// Both the refresh and the load-more indicators are stopped, whichever one
					// started this request.
					onLoad();
				} catch (Exception e) {
					e.printStackTrace();
					// The catch still notifies the adapter and stops the indicators, so the list
					// does not stay in a loading state.
					adapter.notifyDataSetChanged();
					onLoad();
				}
			} else {
				onPageLoadError();// 页面错误状态
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	class DesignerListAdapter extends BaseAdapter {
		List<DesignerInfo> designers;
		LayoutInflater inflater;

		public DesignerListAdapter(Context context,
				List<DesignerInfo> designers) {
			super();
			this.designers = designers;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return designers.size();
		}

		@Override
		public Object getItem(int index) {
			return designers.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Recycled rows reuse the holder stored in the view tag, so every field must be set on
		 * each call to clear values from the earlier row.
		 */
		@Override
		public View getView(final int index, View convertView,
				ViewGroup parentGroup) {

			DesignerListItemViewHolder itemHolder;
			if (convertView == null) {
				itemHolder = new DesignerListItemViewHolder();
				convertView = inflater.inflate(
						R.layout.designer_list_item_layout, null);
				itemHolder.imgFace = (ImageView) convertView
						.findViewById(R.id.imgDesignerFace);
				itemHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvDesignerName);
				itemHolder.tvComments = (TextView) convertView
						.findViewById(R.id.tvCommentsCount);
				itemHolder.tvPhotos = (TextView) convertView
						.findViewById(R.id.imgPhotocount);
				itemHolder.ltContainer = (LinearLayout) convertView
						.findViewById(R.id.ltcommentsContainer);
				itemHolder.askpage=(TextView)convertView.findViewById(R.id.askpage);
				itemHolder.koubei=(TextView)convertView.findViewById(R.id.koubei);
				itemHolder.ImageStar=(ImageView)convertView.findViewById(R.id.imgDsgStar);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (DesignerListItemViewHolder) convertView.getTag();
			}
			DesignerInfo designerInfo = designers.get(index);
			imageLoader.displayImage(designerInfo.MemberLogo, itemHolder.imgFace, imageDisplayOptions);
			itemHolder.tvName.setText(designerInfo.RealName);
			// A score of "0" clears the score text and hides the star image and the koubei label;
			// any other value shows all three.
			if(!"0".equals(designerInfo.pjscore)){
				String pjscore = StringUtils.formatNumber(designerInfo.pjscore)+" 分";
				
				SpannableStringBuilder style=new SpannableStringBuilder(pjscore);  
				// Only the text after the number and its space is coloured: if formatNumber yields
				// "4.5", the text is "4.5 分" and the span covers index 4 to 5, the "分".
				style.setSpan(new ForegroundColorSpan(DesignerIndexFragment.this.parentActivity.getResources().getColor(R.color.ideabook_detail_descri_color)),StringUtils.formatNumber(designerInfo.pjscore).length()+1,pjscore.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				itemHolder.tvComments.setText(style);
				itemHolder.ImageStar.setVisibility(View.VISIBLE);
				itemHolder.koubei.setVisibility(View.VISIBLE);
			}else{
				itemHolder.tvComments.setText("");
				itemHolder.ImageStar.setVisibility(View.GONE);
				itemHolder.koubei.setVisibility(View.GONE);
			}
			itemHolder.tvPhotos.setText(designerInfo.CasePicNum);
			int starlevel=0;
			// An empty or null Start counts as level 0; any value other than 0 to 4, including
			// above 5 or negative, shows the five-star image.
			if(!StringUtils.isNullOrEmpty(designerInfo.Start)){
				starlevel=Integer.parseInt(designerInfo.Start);
			}
			if(starlevel==0){
				itemHolder.ImageStar.setImageResource(R.drawable.ostar);
			}else if(starlevel==1){
				itemHolder.ImageStar.setImageResource(R.drawable.onestar);
			}else if(starlevel==2){
				itemHolder.ImageStar.setImageResource(R.drawable.twostar);
			}else if(starlevel==3){
				itemHolder.ImageStar.setImageResource(R.drawable.threestar);
			}else if(starlevel==4){
				itemHolder.ImageStar.setImageResource(R.drawable.fourstar);
			}else{
				itemHolder.ImageStar.setImageResource(R.drawable.fivestar);
			}
			return convertView;
		}
	}

	class DesignerListItemViewHolder {
		public ImageView imgFace;
		public TextView tvName;
		public TextView tvComments;
		public TextView tvPhotos;
		public LinearLayout ltContainer;
		public TextView askpage;
		public TextView koubei;
		public ImageView ImageStar;
	}

	// 启用父类获取Fragment内容试图，页面状态控制操作
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStats) {
		// The base fragment calls this to get its content view, so all setup in initView runs from
		// here.
		return initView(inflater, container, savedInstanceStats);
	}

	// 启用父类获取Fragment头部试图，父类可做处理
	@Override
	protected View getHeadView() {
		return null;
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
	public int getScrrenOrientation() {
		// Records that the current screen is not landscape before requesting portrait.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets to the first page so the result replaces the list.
		isLoadFlag = false;
		pageNum = 0;
		new GetDataTask(getRequestParams(
				mDrawerLayoutMenuDesigner.currentCityID,
				mDrawerLayoutMenuDesigner.currentServiceID,
				mDrawerLayoutMenuDesigner.currentStyleID)).execute();
	}

	@Override
	public void onLoadMore() {
		// Load-more raises the page before building the request, so the first one after a reset
		// asks for page 1, start 20.
		isLoadFlag = true;
		pageNum++;
		if (pageNum == 0) {
			pageNum = 1;
		}
		new GetDataTask(getRequestParams(
				mDrawerLayoutMenuDesigner.currentCityID,
				mDrawerLayoutMenuDesigner.currentServiceID,
				mDrawerLayoutMenuDesigner.currentStyleID)).execute();

	}

	private void onLoad() {
		xlv_designer.stopRefresh();
		xlv_designer.stopLoadMore();

	}
	
	public void onResume(){
		super.onResume();
		// Redraws the visible rows when the fragment resumes, without changing the data.
		xlv_designer.invalidateViews();
	}
}
