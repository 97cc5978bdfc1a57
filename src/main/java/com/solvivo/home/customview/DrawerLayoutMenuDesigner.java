/*
 * Builds a right-side drawer menu where the user picks one designer filter: a city, a design
 * service or a style, each from a list held by SFJApplication's data resources. The constructor
 * loads the lists, inflates a single panel into ll_content and wires its listeners. setDateType
 * then chooses which of three adapters feeds the one ListView, and opens the drawer. A row tap
 * stores the chosen ID and name in the public current* fields, calls the matching abstract hook,
 * closes the drawer and then notifies the optional OnDrawerItemSelectedListener.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.model.City;
import com.solvivo.home.model.DesignerService;
import com.solvivo.home.model.DesignerStyle;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.List;

public abstract class DrawerLayoutMenuDesigner {

	TextView tv_complete;// 完成
	TextView tv_choice;// 选择
	ListView lv_select_menu;// 选择列表

	LayoutInflater inflater;
	final int CityMenu = 1, StyleMenu = 2, ServiceMenu = 3;// 城市，风格，服务
	public final int CITY = 1, SERVICE_TYPE = 2, STYLE_TYPE = 3;
	int currentMenuType = 1;
	View contentView;
	int currentPage = 1;

	OnItemClickListener onItemClickListener;
	OnDrawerItemSelectedListener onItemSelectedListener;
	List<DesignerService> services;
	List<DesignerStyle> styles;
	List<City> citys;
	Context mContext;
	XDrawerLayout mXDrawerLayout;
	LinearLayout ll_content;
	public String currentCityID, currentCityName = "城市";
	public String currentServiceID, currentServiceName = "全部设计师";
	/**
	 * currentStyleName starts null, so no style row is marked until a style is picked.
	 */
	public String currentStyleID, currentStyleName;
	CityAdapter cityAdapter;
	StyleAdapter styleAdapter;
	ServiceAdapter serviceAdapter;
	/**
	 * Selects which list row clicks refer to. It is 0 until setDateType runs, and a click in that
	 * state matches no case, so it only closes the drawer and notifies the listener.
	 */
	private int dataType = 0;

	public DrawerLayoutMenuDesigner(Context contxt, XDrawerLayout mXDrawerLayout, LinearLayout ll_content) {
		mContext = contxt;
		inflater = LayoutInflater.from(contxt);
		this.mXDrawerLayout = mXDrawerLayout;
		this.ll_content = ll_content;
		// The located city seeds the selection, so its row is already checked when the city list
		// first opens.
		currentCityID = UtilsVar.LOCATION_CITY_ID;
		currentCityName = UtilsVar.LOCATION_CITY;
		// A location of "全国" is shown as the generic "城市" label, while the city ID copied above is
		// kept.
		if (!StringUtils.isNullOrEmpty(currentCityName) && "全国".equals(currentCityName))
			currentCityName = "城市";
		// The service list marks any row whose ID equals "0". The style list compares names
		// instead, so currentStyleID has no effect on its check marks.
		currentServiceID = "0";
		currentStyleID = "0";
		// initView must run before setListeners, which attaches handlers to the views initView
		// finds.
		initDatas();
		initView();// 初始化控件
		setListeners();// 设置监听
	}

	private void initView() {
		// The panel is inflated without a parent and then added to ll_content, which
		// closeSlideMenu also treats as the drawer view.
		contentView = inflater.inflate(R.layout.drawer_layout_menu_bidding, null);
		tv_complete = (TextView) contentView.findViewById(R.id.tv_complete_photo_bidding);
		tv_choice = (TextView) contentView.findViewById(R.id.tv_choice_bidding);
		lv_select_menu = (ListView) contentView.findViewById(R.id.lv_select_menu_bidding);
		ll_content.addView(contentView);
		cityAdapter = new CityAdapter();
		serviceAdapter = new ServiceAdapter();
		styleAdapter = new StyleAdapter();
	}

	private void initDatas() {
		services = SFJApplication.getInstance().getDataResources().getDesignerServices();
		styles = SFJApplication.getInstance().getDataResources().getDesignerStyles();
		citys = SFJApplication.getInstance().getDataResources().getCitys();
	}

	private void setListeners() {
		// 右滑块点击回调
		onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each cast matches the adapter that setDateType installs for the same dataType,
				// so a constant and its adapter must stay paired.
				switch (dataType) {
				case CITY:
					currentCityID = ((City) cityAdapter.getItem(position)).CityID;
					currentCityName = ((City) cityAdapter.getItem(position)).CityName;
					onCitySeleted(cityAdapter.getItem(position));
					break;
				case SERVICE_TYPE:
					currentServiceID = ((DesignerService) serviceAdapter.getItem(position)).ID;
					currentServiceName = ((DesignerService) serviceAdapter.getItem(position)).Name;
					onServiceSeleted(serviceAdapter.getItem(position));
					break;
				case STYLE_TYPE:
					currentStyleID = ((DesignerStyle) styleAdapter.getItem(position)).ID;
					currentStyleName = ((DesignerStyle) styleAdapter.getItem(position)).Name;
					onStyleSeleted(styleAdapter.getItem(position));
					break;

				default:
					break;
				}
				// By this point the subclass hook has run with the new ID and name, so the outer
				// listener fires after both state and hook are updated.
				mXDrawerLayout.closeDrawers();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected();
				}
			}
		};
		lv_select_menu.setOnItemClickListener(onItemClickListener);

		// Locked closed so a swipe cannot reveal the panel before setDateType has chosen a list.
		// openDrawer still works while the drawer is locked.
		mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mXDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The flag on MainActivity's static instance records that a panel is open.
				// Unlocking lets the user swipe the drawer shut.
				MainActivity.instance.isFragmentSlideMenuOpen = true;// 标记滑块是否打开
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				MainActivity.instance.isFragmentSlideMenuOpen = false;
				// Re-locking on close means the next opening again has to go through setDateType.
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			}
		});

		// 完成
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSlideMenu();
			}
		});
	}

	/** 设置数据类型为城市或类型 */
	public void setDateType(int dataType) {
		this.dataType = dataType;
		// An unknown type keeps the previous title and adapter, but still opens the drawer.
		switch (dataType) {
		case CITY:
			tv_choice.setText("城市");
			lv_select_menu.setAdapter(cityAdapter);
			break;
		case SERVICE_TYPE:
			tv_choice.setText("设计服务");
			lv_select_menu.setAdapter(serviceAdapter);
			break;
		case STYLE_TYPE:
			tv_choice.setText("风格");
			lv_select_menu.setAdapter(styleAdapter);
			break;
		default:
			break;
		}
		// The title and adapter are set first so the panel is already filled when the right-edge
		// drawer slides in.
		mXDrawerLayout.openDrawer(Gravity.RIGHT);
	}

	/** 关闭滑块 */
	public void closeSlideMenu() {
		// Acts only when ll_content itself is open. closeDrawers then shuts every drawer in the
		// layout.
		if (mXDrawerLayout.isDrawerOpen(ll_content))
			mXDrawerLayout.closeDrawers();
	}

	public void setOnDrawerItemSelectedListener(OnDrawerItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public interface OnDrawerItemSelectedListener {
		void onItemSelected();
	}

	/** 滑块项目选中回调方法 */
	public abstract void onCitySeleted(Object seletedCity);

	/** 滑块项目选中回调方法 */
	public abstract void onServiceSeleted(Object groupViewMenu);

	/** 滑块项目选中回调方法 */
	public abstract void onStyleSeleted(Object groupViewMenu);

	private class CityAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row and ignores convertView, so scrolling builds fresh
			// views.
			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_city_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_city_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_city_value.setText(citys.get(position).CityName);
			// The mark is matched by ID. currentCityID must be non-null here because equals is
			// called on it.
			if (currentCityID.equals(citys.get(position).CityID))
				iv_city_selected.setVisibility(View.VISIBLE);
			else
				iv_city_selected.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	// 服务
	private class ServiceAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_room_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_room_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_room_value.setText(services.get(position).Name);
			// After a pick, only the row whose ID equals currentServiceID shows the check mark.
			if (currentServiceID.equals(services.get(position).ID))
				iv_room_selected.setVisibility(View.VISIBLE);
			else
				iv_room_selected.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	// 风格
	private class StyleAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_room_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_room_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_room_value.setText(styles.get(position).Name);
			// Matching is by Name, not ID. While currentStyleName is null or empty the branch is
			// skipped, and the check mark keeps whatever visibility the layout gives it.
			if (!StringUtils.isNullOrEmpty(currentStyleName))
				if (currentStyleName.equals(styles.get(position).Name))
					iv_room_selected.setVisibility(View.VISIBLE);
				else
					iv_room_selected.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return styles.size();
		}

		@Override
		public Object getItem(int position) {
			return styles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

}
