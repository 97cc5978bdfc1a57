/*
 * Drives a right-side drawer menu where the user picks a city, sort order, room type or home
 * style, then passes the pick to a subclass and an optional refresh listener. The drawer's
 * ListView switches among five adapters according to currentPage. setDataType picks the starting
 * page and opens the drawer. The item click listener either moves from the index page into the
 * city or sort list or records a choice, and onItemSelectedSuccessed sends that choice to one of
 * four abstract callbacks before closing the drawer. The public current* strings are shared:
 * clicks write them, and adapters read them to mark the selected row.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.model.City;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.RoomType;
import com.solvivo.home.model.SortType;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.ArrayList;

/**
 * @functional：打开/关闭主页面综合SlideMenu
 */
public abstract class DrawerLayoutMenuPhoto
{
	private static final String TAG = "DrawerLayoutMenuPhoto";

	//综合数据：1-索引，2-城市列表，3-排序，4-功能间列表，5-风格列表
	private final int INDEX = 1;
	/**
	 * Together with INDEX these are the values of currentPage; the click listener copies
	 * currentPage into dataType, so onItemSelectedSuccessed matches these same codes.
	 */
	private final int SELECT_CITY = 2;
	private final int SELECT_SORT = 3;
	private final int SELECT_ROOM = 4;
	private final int SELECT_HOME = 5;
	//精选索引
	public final int METICULOUS_SELECTED = 1;//精选
	/**
	 * Input codes for setDataType; they share the values 1 to 3 with INDEX, SELECT_CITY and
	 * SELECT_SORT, while after any item click dataType holds a page code.
	 */
	public final int ROOM_TYPE = 2;//功能间
	public final int HOME_STYLE = 3;//风格
	public int dataType = 0;//默认不属于精选索引
	private Context context;
	private XDrawerLayout mDrawerLayout;
	private View contentView;
	private LinearLayout ll_content;
	private TextView tv_choice, tv_back, tv_complete;
	private ListView lv_menu_select;
	/**
	 * Tells the click listener whether a tap moves into a sub-list or records a selection.
	 */
	private int currentPage = 1;
	private boolean isRefreshing = false;//加载数据
	
	private ArrayList<City> cityList;// 城市列表
	private ArrayList<RoomType> roomTypeList;// 房间类型列表
	private ArrayList<HomeStyle> homeStyleList;// 风格列表
	private IndexAdapter indexAdapter;
	private CityAdapter cityAdapter;
	private HomeAdapter homeAdapter;
	private RoomAdapter roomAdapter;
	private SortAdapter sortAdapter;
	/**
	 * Index-aligned with SortAdapter's sortTypesId, so position 1 pairs 今日热门 with id 12.
	 */
	private String[] sortTypes = { "当前活跃", "今日热门", "全部热门", "最受欢迎", "最多问答" };// 排序
	
	//本地数据，显示view状态，设置参数比较，透传数据
	public String currentCity, currentSort, currentRoomId, currentHomeId, currentCityId, currentSortId, currentHomeName, currentRoomName;//排序默认为当前活跃
	
	/**
	 * Lists and defaults are set before the adapters that read them, and views exist before
	 * setListeners attaches handlers; the menu is appended to lineCon, which closeSlideMenu later
	 * treats as the drawer view.
	 */
	public DrawerLayoutMenuPhoto(Context context, XDrawerLayout drawerLayout, LinearLayout lineCon){
		this.context = context;
		this.mDrawerLayout = drawerLayout;
		this.ll_content = lineCon;
		initializeDataSources();
		initViews();
		setListeners();
	}
	
	
	private void initializeDataSources(){
		//数据源
		cityList = (ArrayList<City>) SFJApplication.getInstance().getDataResources().getCitys();
		roomTypeList = (ArrayList<RoomType>) SFJApplication.getInstance().getDataResources().getRoomType();
		homeStyleList = (ArrayList<HomeStyle>) SFJApplication.getInstance().getDataResources().getHomeStyles();
		currentCity = "全国";
		currentSort = "当前活跃";
		// The located id is kept even when the name check below fails, so the city list can mark
		// it while the label still reads 全国.
		currentCityId = UtilsVar.LOCATION_CITY_ID;
		// 10 is not among SortAdapter's ids 11 to 15; SortAdapter shows it as the first entry,
		// 当前活跃, being selected.
		currentSortId = "10";
		currentRoomId = "0";
		currentHomeId = "0";
		currentHomeName = "全部";
		//获取定位城市
		if (!currentCityId.equals("0") && !StringUtils.isNullOrEmpty(UtilsVar.LOCATION_CITY)) {
			currentCity = UtilsVar.LOCATION_CITY;
		}
	}
	
	
	private void initViews(){
		contentView = LayoutInflater.from(context).inflate(R.layout.drawer_layout_menu_photo, null);
		tv_back = (TextView) contentView.findViewById(R.id.tv_back_photo);
		tv_choice = (TextView) contentView.findViewById(R.id.tv_choice_photo);
		tv_complete = (TextView) contentView.findViewById(R.id.tv_complete_photo);
		lv_menu_select = (ListView) contentView.findViewById(R.id.lv_DropDownItems);
		
		ll_content.addView(contentView);
		//初始化Adapter
		indexAdapter = new IndexAdapter();
		homeAdapter = new HomeAdapter();
		roomAdapter = new RoomAdapter();
		cityAdapter = new CityAdapter();
		sortAdapter = new SortAdapter();
	}
	
	
	private void setListeners() {	
		// 选项点击监听
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//记录当前页面类型
				dataType = currentPage;
				Object obj;
				switch (currentPage) {
				case INDEX:
					tv_back.setVisibility(View.VISIBLE);
					tv_complete.setVisibility(View.INVISIBLE);
					// 显示详细内容
					if (position == 0) {
						// 加载城市列表
						tv_choice.setText("城市");
						lv_menu_select.setAdapter(cityAdapter);
						// 更新currentPage
						currentPage = SELECT_CITY;
					} else {
						// 加载房间排序列表
						tv_choice.setText("排序");
						lv_menu_select.setAdapter(sortAdapter);
						currentPage = SELECT_SORT;
					}
					break;
				case SELECT_CITY:
					isRefreshing = true;
					// getItem returns the same City element that the next two lines read by
					// position.
					obj = cityAdapter.getItem(position);
					currentCity = cityList.get(position).CityName;
					currentCityId = cityList.get(position).CityID;
					onItemSelectedSuccessed(obj);
					break;
				case SELECT_SORT:
					isRefreshing = true;
					// A fresh SortType each call; position 2, for example, gives id 13 and name
					// 全部热门, which become currentSortId and currentSort.
					obj = sortAdapter.getItem(position);
					currentSortId = ((SortType)obj).sortId;
					currentSort = ((SortType)obj).sortName;
					onItemSelectedSuccessed(obj);
					break;
				case SELECT_ROOM:
					isRefreshing = true;
					obj = roomAdapter.getItem(position);
					// Only the id is kept because RoomAdapter marks its selected row by
					// RoomTypeID.
					currentRoomId = roomTypeList.get(position).RoomTypeID;
					onItemSelectedSuccessed(obj);
					break;
				case SELECT_HOME:
					isRefreshing = true;
					obj = homeAdapter.getItem(position);
					// The name is stored as well because HomeAdapter marks its selected row by
					// StyleName, not by id.
					currentHomeId = homeStyleList.get(position).StyleID;
					currentHomeName = homeStyleList.get(position).StyleName;
					onItemSelectedSuccessed(obj);
					break;
				}
			}
		};
		
		lv_menu_select.setOnItemClickListener(itemClickListener);
		//返回索引
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new IndexAdapter makes the rows re-read currentCity and currentSort.
				lv_menu_select.setAdapter(new IndexAdapter());
				currentPage = INDEX;
				tv_back.setVisibility(View.INVISIBLE);
				tv_complete.setVisibility(View.VISIBLE);
				tv_choice.setText("精选");
			}
		});
		// Locked closed blocks swipe-open while openDrawer in setDataType still works; the lock is
		// lifted while open so it can be swiped shut, then restored on close.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 滑动栏事件监听
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			public void onDrawerStateChanged(int arg0) { }
			
			public void onDrawerSlide(View arg0, float arg1) { }
			
			public void onDrawerOpened(View arg0) {
				MainActivity.instance.isFragmentSlideMenuOpen = true;
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			
			public void onDrawerClosed(View arg0) {
				MainActivity.instance.isFragmentSlideMenuOpen = false;
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				// Only the buttons are reset on close; currentPage keeps its value until
				// setDataType or the back button sets it.
				tv_back.setVisibility(View.INVISIBLE);
				tv_complete.setVisibility(View.VISIBLE);
			}
		});
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without recording anything; choices are applied only by tapping a row.
				mDrawerLayout.closeDrawers();// 关闭侧滑栏
			}
		});
	}
	

	private class IndexAdapter extends BaseAdapter{
		private final String[] jxIndex = {"城市", "排序"};

		@Override
		public int getCount() {
			return jxIndex.length;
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
			// A new row is inflated on every call instead of reusing convertView, so each row
			// starts from the layout's defaults.
			View view = View.inflate(context, R.layout.jx_item, null);
			TextView tv_select_city = (TextView) view.findViewById(R.id.tv_select_city);
			TextView tv_select_city_name = (TextView) view.findViewById(R.id.tv_select_city_name);
			tv_select_city.setText(jxIndex[position]);
			if (position == 0) {//加载城市列表
				tv_select_city_name.setText(currentCity);
			}else if (position == 1) {//加载房间排序列表
				tv_select_city_name.setText(currentSort);
			}
			return view;
		}
	}
	
	private class CityAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because the row is freshly inflated, the check mark only needs to be made visible,
			// when the row's CityID equals currentCityId.
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_city_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_city_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_city_value.setText(cityList.get(position).CityName);
			if (currentCityId.equals(cityList.get(position).CityID)) {
				iv_city_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	private class RoomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return roomTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return roomTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_room_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_room_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_room_value.setText(roomTypeList.get(position).RoomTypeName);
			if (currentRoomId.equals(roomTypeList.get(position).RoomTypeID)) {
				iv_room_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	private class HomeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return homeStyleList.size();
		}

		@Override
		public Object getItem(int position) {
			return homeStyleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_home_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_home_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_home_value.setText(homeStyleList.get(position).StyleName);
			// Matched by name, so the default 全部 marks whichever style carries that name, if any.
			if (currentHomeName.equals(homeStyleList.get(position).StyleName)) {
				iv_home_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	private class SortAdapter extends BaseAdapter{
		private String[] sortTypesId = {"11", "12", "13", "14", "15"};// 排序ID
		@Override
		public int getCount() {
			return sortTypes.length;
		}

		@Override
		public Object getItem(int position) {
			// Pairs sortTypesId and sortTypes by index.
			return new SortType(sortTypesId[position], sortTypes[position]);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_sort = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_sort_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_sort.setText(sortTypes[position]);
			// Covers the default id 10, which has no entry of its own in sortTypesId.
			if (currentSortId.equals("10") && position == 0) {
				iv_sort_selected.setVisibility(View.VISIBLE);
			}
			if (currentSortId.equals(sortTypesId[position])) {
				iv_sort_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	/**
	 * 设置数据刷新同步类型（回退）
	 * @param dataType 数据类型
	 */
	public void setDataType(int dataType)
	{
		this.dataType = dataType;
		// DataResources replaces its lists when their first download ends, after this drawer was built
		cityList = (ArrayList<City>) SFJApplication.getInstance().getDataResources().getCitys();
		roomTypeList = (ArrayList<RoomType>) SFJApplication.getInstance().getDataResources().getRoomType();
		homeStyleList = (ArrayList<HomeStyle>) SFJApplication.getInstance().getDataResources().getHomeStyles();
		// 显示Item
		switch (dataType)
		{
		case METICULOUS_SELECTED:// 精选
			tv_choice.setText("精选");
			lv_menu_select.setAdapter(new IndexAdapter());
			currentPage = INDEX;
			break;
		case ROOM_TYPE:// 功能间
			tv_choice.setText("功能间");
			lv_menu_select.setAdapter(roomAdapter);
			currentPage = SELECT_ROOM;
			break;
		case HOME_STYLE:// 风格
			tv_choice.setText("风格");
			lv_menu_select.setAdapter(homeAdapter);
			currentPage = SELECT_HOME;
			break;
		}
		// Opened in code because the drawer stays locked against swipes until it is open.
		mDrawerLayout.openDrawer(Gravity.RIGHT);
	}
	
	/**
	 * 选择完成后，调用外部刷新方法
	 * @param selectInfo
	 */
	abstract public void onCitySelected(Object selectInfo);
	/**
	 * Each callback runs after the matching current* fields are updated and before the drawer
	 * closes; the argument is the adapter item, a City, SortType, RoomType or HomeStyle.
	 */
	abstract public void onSortSelected(Object selectInfo);
	abstract public void onRoomSelected(Object selectInfo);
	abstract public void onHomeSelected(Object selectInfo);
	
	/**
	 * Optional; when null, the refresh after a selection is skipped.
	 */
	OnMenuSelectedListener onMenuSelectedListener;
	
	/**
	 * 风格菜单侧滑栏监听接口
	 */
	public interface OnMenuSelectedListener{
		public void refresh();
	}
	
	public void setOnMenuSelectedListener(OnMenuSelectedListener onMenuSelectedListener){
		this.onMenuSelectedListener = onMenuSelectedListener;
	}
	/**
	 * 给控件赋值，关闭侧滑栏（已返回数据）
	 * @param obj 获取数据类型
	 */
	private void onItemSelectedSuccessed(Object obj){
		// 恢复按钮状态
		tv_back.setVisibility(View.INVISIBLE);
		tv_complete.setVisibility(View.VISIBLE);
		// 重置数据(赋值)
		switch (dataType) {
		// dataType holds the page code copied by the click listener, so a tap on the sort list
		// gives SELECT_SORT and calls onSortSelected.
		case SELECT_CITY:
			onCitySelected(obj);
			break;
		case SELECT_SORT:
			onSortSelected(obj);
			break;
		case SELECT_ROOM:
			onRoomSelected(obj);
			break;
		case SELECT_HOME:
			onHomeSelected(obj);
			break;
		default:
			break;
		}
		// 关闭侧滑菜单
		mDrawerLayout.closeDrawers();
		// 调用接口刷新
		if (onMenuSelectedListener != null) {
			// Runs after the subclass callback, so the listener sees the updated selection fields.
			onMenuSelectedListener.refresh();				
		}
	}
	/**
	 * 关闭侧滑栏
	 */
	public void closeSlideMenu(){
		// ll_content is passed as the drawer view, so it must be the drawer child of
		// mDrawerLayout.
		if (mDrawerLayout.isDrawerOpen(ll_content)){
			mDrawerLayout.closeDrawers();
		}
	}
}
