/*
 * Shows a paged, filterable list of foremen loaded over HTTP, with a slide-out drawer for city,
 * work-years and rating filters. initView inflates the layout, builds the drawer menu, starts the
 * first GetDataTask, registers with EventBus and wires the listeners. Filter changes,
 * pull-to-refresh, load-more and reload all build request parameters from the drawer's current
 * selections and the shared pageNum, then start a new GetDataTask. That task replaces or extends
 * foremanInfo on the main thread. The isRefreshing and isLoadFlag flags block duplicate requests
 * and decide whether the full-screen progress or reload layout appears, and latestTask lets only
 * the newest task touch the UI.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.solvivo.home.customview.DrawerLayoutMenuForeman;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.ForemanIndexFragmentEvent;
import com.solvivo.home.model.Foremans;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForemanIndexFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener,AdapterView.OnItemClickListener {
	XListView xlv_foreman;
	RelativeLayout rl_foreman_index_container;
	String TAG = "ForemanIndexFragment";
	/**
	 * Next page to request. It is reset to 1 on refresh, filter change and page reload, and raised
	 * after a response only while fewer foremen are held than totalCountNumber. With a total of 45
	 * and pages of 20: after page 1 it becomes 2, after page 2 it becomes 3, and after page 3 (45
	 * held) it stays 3.
	 */
	int pageNum = 1;
	boolean isLoadFlag = false;// 加载更多
	/**
	 * Set by the GetDataTask constructor, so it always points at the most recently built task;
	 * results from older tasks are dropped.
	 */
	private GetDataTask latestTask;
	boolean isPageReLoad = true;// 网络错误重新加载

	private LinearLayout ll_reload_layout;// 当前加载网络错误
	private LinearLayout ll_progress;

	private DrawerLayoutMenuForeman mDrawerLayoutMenuforeman;//侧拉菜单
	private LinearLayout ll_menu_select_foreman;//筛选菜单
	/**
	 * Starts at 0, so onLoadMore does nothing until a response has supplied a count.
	 */
	private int totalCountNumber;//总记录数
	LayoutInflater layoutInflater;

	TextView tv_foreman_cities, tv_foreman_jobAge, tv_foreman_praise,
			tv_foremans_list_nodata, tv_foreman_title;
	private XDrawerLayout xdl_slide_foreman;

    /**
     * True from a pull-to-refresh until its task finishes; while set, further refreshes are
     * ignored and the full-screen progress layout is not shown.
     */
    boolean isRefreshing = false;// 是否刷新的标志
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/*
	 * 初始化页面
	 */
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.foremans_index_layout, container,
				false);

		xlv_foreman = (XListView) view.findViewById(R.id.xlv_foreman);
		rl_foreman_index_container = (RelativeLayout) view
				.findViewById(R.id.rl_foreman_index_container);

		xlv_foreman.setPullLoadEnable(true);
		xlv_foreman.setXListViewListener(this);

		ll_reload_layout = (LinearLayout) view
				.findViewById(R.id.ll_reload_layout);
		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
		tv_foreman_cities = (TextView) view
				.findViewById(R.id.tv_foreman_cities);
		tv_foreman_jobAge = (TextView) view
				.findViewById(R.id.tv_foreman_jobAge);

		tv_foreman_praise = (TextView) view.findViewById(R.id.tv_foreman_praise);

		tv_foremans_list_nodata = (TextView) view
				.findViewById(R.id.tv_foremans_list_nodata);

		xdl_slide_foreman = (XDrawerLayout) view
				.findViewById(R.id.xdl_slide_foreman);

		ll_menu_select_foreman = (LinearLayout) view
				.findViewById(R.id.ll_menu_select_foreman);

		// The field outlives the view, so a rebuilt view starts again from the first page.
		pageNum = 1;

		// Must run after the view lookups, because its callbacks and the initial city label use
		// tv_foreman_cities, and before setListeners, which needs the drawer menu created here.
		initializeDatas(inflater);

		// The first request uses the located city and "0" for both the work-years and rating
		// filters.
		new GetDataTask(getRequestParams(UtilsVar.LOCATION_CITY, "0", "0"))
				.execute();

		// 注册监听
		registEventBus();

		setListeners();

		return view;
	}

	/**
	 * Checking first keeps the same subscriber from being registered twice when the view is built
	 * again.
	 */
	private void registEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void setListeners() {
		tv_foreman_cities.setOnClickListener(this);
		tv_foreman_jobAge.setOnClickListener(this);
		tv_foreman_praise.setOnClickListener(this);

		xlv_foreman.setOnItemClickListener(this);

		mDrawerLayoutMenuforeman
				.setOnDrawerItemSelectedListener(new DrawerLayoutMenuForeman.OnDrawerItemForemanSelectedListener() {

					@Override
					public void onItemSelected() {

						// A new filter starts a fresh first-page load; clearing isLoadFlag lets
						// the progress layout show and the result replace the list instead of
						// being appended.
						isLoadFlag = false;
						pageNum = 1;
						xlv_foreman.setSelection(0);
						new GetDataTask(getRequestParams(
								mDrawerLayoutMenuforeman.currentCityName,
								mDrawerLayoutMenuforeman.currentjobAgeID,
								mDrawerLayoutMenuforeman.currentPraisesID))
								.execute();
					}
				});

		// 加载错误时 重新加载
		ll_reload_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadForemanDatas();
			}
		});
	}

	/**
	 * 重新加载工长数据
	 */
	private void reloadForemanDatas() {
		// Reuses the drawer's current filters, so a retry repeats the request that failed.
		new GetDataTask(getRequestParams(mDrawerLayoutMenuforeman.currentCityName,
				mDrawerLayoutMenuforeman.currentjobAgeID,
				mDrawerLayoutMenuforeman.currentPraisesID)).execute();
	}
	
	/**
	 * EventBus calls this by parameter type. Only the close-menu action is handled and any other
	 * action is ignored.
	 */
	public void onEvent(ForemanIndexFragmentEvent event) {
		int action = event.getAction();
		switch (action) {

		case MessageEvent.EventAction.CLOSE_SLIDE_MENU:// 关闭侧拉菜单
			mDrawerLayoutMenuforeman.closeSlideMenu();
			break;

		}
	}

	/**
	 * Created on the first item click and reused afterwards, with its arguments bundle rewritten
	 * for each click.
	 */
	ForemanFragment foremanFragment;
	/**
	 * The same list object the adapter holds. A first-page response replaces it with a new
	 * adapter, and later pages are appended in place so notifyDataSetChanged can show them.
	 */
	ArrayList<Foremans> foremanInfo;

	ForemanListAdapter adapter;

	/**
	 * 初始化数据
	 */
	private void initializeDatas(final LayoutInflater inflater) {

		foremanInfo = new ArrayList<Foremans>();

		layoutInflater = inflater;

		// 侧拉菜单初始化
		mDrawerLayoutMenuforeman = new DrawerLayoutMenuForeman(parentActivity
				.getApplicationContext(), xdl_slide_foreman,
				ll_menu_select_foreman) {
			@Override
			public void onCitySeleted(Object obj) {
				if (!mDrawerLayoutMenuforeman.currentCityName.equals("全部")) {
					tv_foreman_cities.setTextColor(parentActivity
							.getResources().getColor(R.color.green));
					tv_foreman_cities
							.setText(mDrawerLayoutMenuforeman.currentCityName);
				} else {
					tv_foreman_cities.setTextColor(parentActivity
							.getResources().getColor(R.color.black));
					tv_foreman_cities.setText("城市");
				}
			}

			@Override
			public void onJobAgeSeleted(Object obj) {
				if (!mDrawerLayoutMenuforeman.currentjobAgeID.equals("0")) {
					tv_foreman_jobAge.setTextColor(parentActivity
							.getResources().getColor(R.color.green));
					tv_foreman_jobAge
							.setText(mDrawerLayoutMenuforeman.currentjobAgeName);
				} else {
					tv_foreman_jobAge.setTextColor(parentActivity
							.getResources().getColor(R.color.black));
					tv_foreman_jobAge.setText("工龄");
				}
			}

			@Override
			public void onPraiseSeleted(Object obj) {
				if (!mDrawerLayoutMenuforeman.currentPraisesID.equals("0")) {
					tv_foreman_praise.setTextColor(parentActivity
							.getResources().getColor(R.color.green));
					tv_foreman_praise
							.setText(mDrawerLayoutMenuforeman.currentPraiseName);
				} else {
					tv_foreman_praise.setTextColor(parentActivity
							.getResources().getColor(R.color.black));
					tv_foreman_praise.setText("口碑");
				}
			}
		};

		String currentCity = mDrawerLayoutMenuforeman.currentCityName;

		// The initial city tab is highlighted only when the drawer already holds a city that is
		// non-empty and not "全国".
		if (!StringUtils.isNullOrEmpty(currentCity)
				&& !currentCity.equals("全国")) {
			tv_foreman_cities.setTextColor(parentActivity.getResources()
					.getColor(R.color.green));
			tv_foreman_cities.setText(currentCity);
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a refresh is still running. isRefreshing also stops GetDataTask from
		// covering the list with the progress layout.
		if (!isRefreshing) {
			Analytics.trackEvent("搜房家居-2.2.0-找工长", "滑动", "下拉刷新",1);
			isRefreshing = true;
			pageNum = 1;

			new GetDataTask(getRequestParams(
					mDrawerLayoutMenuforeman.currentCityName,
					mDrawerLayoutMenuforeman.currentjobAgeID,
					mDrawerLayoutMenuforeman.currentPraisesID)).execute();
		}
	}

	/**
	 * 获得请求参数
	 */
	private Map<String, String> getRequestParams(String city, String jobAge,
			String Praises) {

		// Values are read when the task is built, so later changes to pageNum do not alter a
		// request already queued. With pageNum 3 the request carries page "3" and pagesize "20".
		Map<String, String> params = new HashMap<String, String>();
		params.put("messagename", APPConfiguration.Network.ActionCommand.GETFOREMAN);
		// "全部" means all cities, so the cityName key is left out entirely rather than sent.
		if (!"全部".equals(city)) {
			params.put("cityName", city);
		}
		params.put("workYearsID", jobAge);
		params.put("koubeiId", Praises);
		params.put("pagesize", "20");
		params.put("page", new StringBuilder().append(pageNum).toString());
		return params;
	}

	@Override
	public void onLoadMore() {
		// More is requested only when no load-more is running and fewer items are held than the
		// server's total. Otherwise the footer spinner is stopped at once.
		if (!isLoadFlag && foremanInfo.size() < totalCountNumber) {
			isLoadFlag = true;
			// Guards against page 0, which the server paging here never uses.
			if (pageNum == 0) {
				pageNum = 1;
			}
			Analytics.trackEvent("搜房家居-2.2.0-找工长", "滑动", "上拉加载更多",1);
			new GetDataTask(getRequestParams(
							mDrawerLayoutMenuforeman.currentCityName,
							mDrawerLayoutMenuforeman.currentjobAgeID,
							mDrawerLayoutMenuforeman.currentPraisesID)).execute();
		} else {
			xlv_foreman.stopLoadMore();
		}
	}

	private final class GetDataTask extends AsyncTask<String, Void, Object> {

		private boolean isCancel;
		Map<String, String> params;

		/**
		 * Building a task makes it the latest even before execute, so any earlier task still
		 * running becomes stale.
		 */
		public GetDataTask(Map<String, String> params) {
			this.params = params;
			latestTask = this;
		}

		@Override
		protected Object doInBackground(String... arg0) {
			Object queryResult = null;

			// Any exception leaves the result null, which onPostExecute treats the same as a
			// network failure.
			try {
				if (!isCancel) {
					queryResult = HttpApi.getQueryResultByPullXml(
							params, "List", Foremans.class);
				}
			} catch (Exception e) {

			}
			return queryResult;
		}

		@Override
		protected void onPreExecute() {
			// Only full loads show the progress layout; refresh and load-more rely on the list's
			// own header and footer indicators.
			if (!isRefreshing && !isLoadFlag) {
				setProgressingLayout();// 加载数据
			}
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Stale tasks return before onLoad, so the flags and spinners wait for the newest task
			// to finish.
			if (this != latestTask)
				return;
			if (result != null) {
				setCompleteLayout();

				QueryResult<Foremans> foremanList = (QueryResult<Foremans>) result;

				// A count that does not parse is logged and the previous total is kept, but the
				// header is still shown with the raw text.
				if (!StringUtils.isNullOrEmpty(foremanList.Count)) {
					try {
						totalCountNumber = Integer.valueOf(foremanList.Count);
					} catch (NumberFormatException e) {
						UtilsLog.e(TAG, "bad count " + foremanList.Count);
					}
					
					addListViewHead(foremanList.Count);
				}

				try {
					// Page 1 or less means a fresh list with a new adapter. If the first page's
					// list is null, the previously shown foremen stay.
					if (pageNum <= 1) {
						if (foremanList.getList() != null) {
							foremanInfo = foremanList
									.getList();
							adapter = new ForemanListAdapter(parentActivity
									.getApplicationContext(), foremanInfo);
							xlv_foreman.setAdapter(adapter);
						}
					} else {

						if (foremanList.getList() != null) {
							foremanInfo.addAll(foremanList
									.getList());
							adapter.notifyDataSetChanged();
						}
					}
					// The no-data text appears only when nothing is held after the update.
					if (foremanInfo != null && foremanInfo.size() > 0) {
						tv_foremans_list_nodata.setVisibility(View.GONE);
					} else {
						tv_foremans_list_nodata.setVisibility(View.VISIBLE);
					}

					if (foremanInfo.size() < totalCountNumber) {
						pageNum++;
					}

				} catch (Exception e) {
					UtilsLog.e(TAG, "foreman list update failed: " + e);
				}

			} else {
				// A failed refresh or load-more keeps the current list visible; only a full load
				// switches to the reload layout.
				if (!isRefreshing && !isLoadFlag) {
					setReloadLayout();// 网络重新加载
				}
			}
			// Runs for the latest task on success and on failure, so the in-flight flags are
			// always cleared and both list indicators stop.
			onLoad();
		}

		/**
		 * 网络重新加载
		 */
		private void setReloadLayout() {
			ll_reload_layout.setVisibility(View.VISIBLE);
			ll_progress.setVisibility(View.INVISIBLE);
		}

		private void setProgressingLayout() {
			tv_foremans_list_nodata.setVisibility(View.GONE);
			ll_reload_layout.setVisibility(View.INVISIBLE);
			ll_progress.setVisibility(View.VISIBLE);
		}

		private void setCompleteLayout() {
			ll_reload_layout.setVisibility(View.INVISIBLE);
			ll_progress.setVisibility(View.INVISIBLE);
		}

		private void onLoad() {
			// 刷新，加载完成，把界面上的标志重置
			isPageReLoad = false;
			isLoadFlag = false;
			isRefreshing = false;
			xlv_foreman.stopRefresh();
			xlv_foreman.stopLoadMore();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			// doInBackground checks this flag only before sending the request, so a cancel after
			// that point does not stop it.
			isCancel = true;
		}
	}

    /**
     * Builds the count header once and reuses it. Removing it before adding it again keeps
     * repeated responses from stacking headers. A total of "45" reads "全部(45位工长入驻)".
     */
    private void addListViewHead(String total) {
        
        if (!StringUtils.isNullOrEmpty(total)) {
            if (xlv_foreman.getHeaderViewsCount() > 0) {
                xlv_foreman.removeHeaderView(headView);
            }
            if (headView == null)
                headView = layoutInflater.inflate(R.layout.foremanlist_head_layout,
                        null);
            tv_foreman_title = ((TextView) headView.findViewById(R.id.tv_foreman_title));
            tv_foreman_title.setText("全部(" + total + "位工长入驻)");
            xlv_foreman.addHeaderView(headView);
        }

    }

    View headView = null;

	/**
	 * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ForemanListItemViewHolder {
		public ImageView imgFace;// 头像
		public TextView tvName;// 名字
		public LinearLayout ltContainer;// 评论的外部容器
		public TextView tvComments;// 口碑分
		public TextView askpage;
		public TextView koubei;
		public TextView tv_Foremans_JobAge;//工龄
		public ImageView ImageStar;
	}

	/**
	 * Redraws the visible rows when the page returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 重绘列表项
		xlv_foreman.invalidateViews();
	}

	/**
	 * Restarts from the first page with the drawer's current filters.
	 */
	@Override
	protected void onPageReload() {
		super.onPageReload();

		pageNum = 1;

		new GetDataTask(getRequestParams(
				mDrawerLayoutMenuforeman.currentCityName,
				mDrawerLayoutMenuforeman.currentjobAgeID,
				mDrawerLayoutMenuforeman.currentPraisesID)).execute();
	}

    /**
     * Wraps the list it is given without copying, so appends to foremanInfo show after
     * notifyDataSetChanged.
     */
    class ForemanListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<Foremans> foremans;

        public ForemanListAdapter(Context mContxt, List<Foremans> foremans) {
            UtilsLog.e("message",
                    new StringBuilder().append(foremans.size()).append("-dd")
                            .toString());
            this.foremans = foremans;
            this.inflater = LayoutInflater.from(mContxt);
        }

		@Override
		public int getCount() {
			return foremans.size();
		}

		@Override
		public Object getItem(int position) {
			return foremans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ForemanListItemViewHolder holder;
			// A new row is inflated and its holder stored only when there is no recycled view;
			// otherwise the cached holder is reused.
			if (convertView == null) {

				holder = new ForemanListItemViewHolder();

				convertView = inflater.inflate(R.layout.foreman_list_item_layout, null);

				holder.imgFace = (ImageView) convertView
						.findViewById(R.id.img_ForemanFace);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_ForemanName);

				holder.tvComments = (TextView) convertView
						.findViewById(R.id.tv_CommentsCount);

				holder.ltContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_commentsContainer);

				holder.askpage = (TextView) convertView
						.findViewById(R.id.tv_askpage);
				holder.koubei = (TextView) convertView
						.findViewById(R.id.tv_praise);

				holder.ImageStar = (ImageView) convertView
						.findViewById(R.id.img_ForemanStar);

				holder.tv_Foremans_JobAge = (TextView) convertView
						.findViewById(R.id.tv_Foremans_JobAge);

				convertView.setTag(holder);
			} else {
				holder = (ForemanListItemViewHolder) convertView.getTag();
			}

			Foremans foreman = foremans.get(position);

			imageLoader.displayImage(foreman.MemberLogo,
					holder.imgFace, imageDisplayOptions);// 显示图片
			holder.tvName.setText(foreman.RealName);
			// A star value of "0" hides the score, star image and rating label. Otherwise the
			// score gets the suffix " 分", and the colour span starts one past the number. For a
			// formatted score three characters long, the span covers index 4 to the end, which is
			// just the unit.
			if (!"0".equals(foreman.Star)) {
				SpannableStringBuilder style;
				style = new SpannableStringBuilder(
						StringUtils.formatNumber(foreman.Koubei) + " 分");
				style.setSpan(new ForegroundColorSpan(
								parentActivity.getResources().getColor(
										R.color.ideabook_detail_descri_color)),
						StringUtils.formatNumber(foreman.Koubei).length() + 1,
						style.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tvComments.setText(style);

				holder.ImageStar.setVisibility(View.VISIBLE);
				holder.koubei.setVisibility(View.VISIBLE);
			} else {
				holder.tvComments.setText("");
				holder.ImageStar.setVisibility(View.GONE);
				holder.koubei.setVisibility(View.GONE);
			}

			 // A null or empty star value counts as level 0. Levels 1 to 4 get their own icons,
			 // and any other number, including values above 5, shows the five-star icon.
			 int starlevel = 0;
			if (!StringUtils.isNullOrEmpty(foreman.Star))
			  starlevel = Integer.parseInt(foreman.Star);

			if (starlevel == 0)
			 holder.ImageStar.setImageResource(R.drawable.ostar);
			else if (starlevel==1)
			 holder.ImageStar.setImageResource(R.drawable.onestar);
			else if (starlevel==2)
			 holder.ImageStar.setImageResource(R.drawable.twostar);
			else if (starlevel==3)
			 holder.ImageStar.setImageResource(R.drawable.threestar);
			else if (starlevel==4)
			 holder.ImageStar.setImageResource(R.drawable.fourstar);
			else
			 holder.ImageStar.setImageResource(R.drawable.fivestar);

			holder.tv_Foremans_JobAge.setText("工龄："+foreman.WorkAge);

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab opens the drawer on its own data type: 1 for city, 2 for work-years, 3 for
		// rating.
		switch (v.getId()) {
		case R.id.tv_foreman_cities:
			Analytics.trackEvent("搜房家居-2.2.0-找工长", "点击", "城市", 1);
			mDrawerLayoutMenuforeman.setDateType(1);
			break;
		case R.id.tv_foreman_jobAge:
			Analytics.trackEvent("搜房家居-2.2.0-找工长", "点击", "工龄", 1);
			mDrawerLayoutMenuforeman.setDateType(2);
			break;
		case R.id.tv_foreman_praise:
			Analytics.trackEvent("搜房家居-2.2.0-找工长", "点击", "口碑", 1);
			mDrawerLayoutMenuforeman.setDateType(3);
			break;
		}
	}

	@Override
	protected int getScrrenOrientation() {
		// Besides returning portrait, this records in the shared MemoryCache flag that the current
		// screen is not landscape.
		MemoryCache.CurActivityIsOrientationLandscape = false;// 设定当前界面竖屏显示
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 3;// 设定当前界面风格
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Analytics.trackEvent("搜房家居-2.2.0-找工长", "点击", "点击进入工长详情页", 1);
		// The first two positions are treated as header rows, so the data index is position minus
		// 2; position 2 opens foremanInfo[0].
		if (position > 1) {

			Foremans foreman = foremanInfo.get(position - 2);

			// On later clicks the existing arguments bundle is updated in place before the
			// fragment is started again.
			if (foremanFragment == null) {
				foremanFragment = new ForemanFragment();
				Bundle mBundle = new Bundle();
				setDataForeman(mBundle, foreman);
				foremanFragment.setArguments(mBundle);
			} else {
				Bundle bundle = foremanFragment.getArguments();
				setDataForeman(bundle, foreman);
			}
			parentActivity.startFragment(foremanFragment, true);
		}
	}

	/**
	 * Only the foreman's id and star value are passed to the detail fragment.
	 */
	private void setDataForeman(Bundle bundle, Foremans foreman) {
		bundle.putString("foremanid", foreman.Soufunid);
		bundle.putString("star", foreman.Star);
	}

}
