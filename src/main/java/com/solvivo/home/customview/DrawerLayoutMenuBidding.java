/*
 * Drives a right-hand drawer that lets the user pick a city or a home style from lists held by the
 * application. The constructor loads both lists and the default selections, inflates the menu into
 * the given container and wires the listeners. setDataType then chooses which list to show and
 * opens the drawer. Tapping a row updates the current selection fields, calls the matching
 * abstract callback that a subclass supplies, and closes the drawer. The drawer stays locked
 * closed except while it is open, so it can only be opened from code, and its open state is
 * mirrored into a flag on MainActivity.instance.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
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
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.ArrayList;

public abstract class DrawerLayoutMenuBidding {

	private XDrawerLayout mXDrawerLayout;
	private LinearLayout ll_menu_select;
	private ListView lv_select_menu;
	private CityAdapter cityAdapter;
	private HomeAdapter homeAdapter;
	private View contentView;
	private TextView tv_choice, tv_complete;
	private Context context;
	private ArrayList<City> cityList;
	private ArrayList<HomeStyle> homeList;
	/**
	 * Values for dataType. Both are constant variables, so they can serve as switch case labels.
	 */
	public final int CITY = 1;
	public final int HOME = 2;
	/**
	 * Stays 0 until setDataType is called; with 0, a row tap selects nothing and only closes the
	 * drawer.
	 */
	public int dataType;
	/**
	 * Current selections, read by the adapters to mark the chosen row and updated on each row tap.
	 * The id "0" stands for the nationwide and all-styles defaults.
	 */
	public String currentCity, currentCityId, currentHomeStyleId, currentHomeStyleName;

	public DrawerLayoutMenuBidding(Context context, XDrawerLayout drawerLayout, LinearLayout ll_menu_select) {
		this.context = context;
		this.mXDrawerLayout = drawerLayout;
		this.ll_menu_select = ll_menu_select;
		initializeDataSources();
		initViews();
		setListeners();
	}

	private void initializeDataSources() {
		cityList = (ArrayList<City>) SFJApplication.getInstance().getDataResources().getCitys();
		homeList = (ArrayList<HomeStyle>) SFJApplication.getInstance().getDataResources().getHomeStyles();

		// The located city is used when it is known; otherwise the selection falls back to the
		// nationwide entry with id "0".
		if (!StringUtils.isNullOrEmpty(UtilsVar.LOCATION_CITY)) {
			currentCity = UtilsVar.LOCATION_CITY;
			currentCityId = UtilsVar.LOCATION_CITY_ID;
		} else {
			currentCity = "全国";
			currentCityId = "0";
		}
		currentHomeStyleId = "0";
		currentHomeStyleName = "全部";
	}

	private void initViews() {
		homeAdapter = new HomeAdapter();
		cityAdapter = new CityAdapter();

		contentView = View.inflate(context, R.layout.drawer_layout_menu_bidding, null);
		lv_select_menu = (ListView) contentView.findViewById(R.id.lv_select_menu_bidding);

		tv_choice = (TextView) contentView.findViewById(R.id.tv_choice_bidding);
		tv_complete = (TextView) contentView.findViewById(R.id.tv_complete_photo_bidding);
		ll_menu_select.addView(contentView);
	}

	private void setListeners() {

		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = null;
				switch (dataType) {
				case CITY:
					// The selection fields are written before the callback runs, so a subclass
					// reading currentCity or currentHomeStyleId inside onCitySelected or
					// onHomeSelected sees the new values.
					o = cityList.get(position);
					currentCity = cityList.get(position).CityName;
					currentCityId = cityList.get(position).CityID;
					break;
				case HOME:
					o = homeList.get(position);
					currentHomeStyleId = homeList.get(position).StyleID;
					currentHomeStyleName = homeList.get(position).StyleName;
					break;
				default:
					break;
				}
				selectItemSuccessed(dataType, o);
			}
		};
		lv_select_menu.setOnItemClickListener(itemClickListener);

		// Locked closed at start so a swipe cannot open the drawer; only setDataType opens it.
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
				MainActivity.instance.isFragmentSlideMenuOpen = true;
				// Unlocking while open lets the user swipe the drawer shut; the lock is restored
				// when it closes.
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				MainActivity.instance.isFragmentSlideMenuOpen = false;
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});

		tv_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the drawer without changing the selection.
				mXDrawerLayout.closeDrawers();
			}
		});

	}

	public abstract void onHomeSelected(HomeStyle homeStyle);

	public abstract void onCitySelected(City city);

	/**
	 * Must be called with CITY or HOME before the user can pick. Any other value keeps the
	 * previous title and adapter but still opens the drawer. Setting the adapter again rebuilds
	 * the list, so the check mark follows the latest selection.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
		switch (dataType) {
		case CITY:
			tv_choice.setText("城市");
			lv_select_menu.setAdapter(cityAdapter);
			break;
		case HOME:
			tv_choice.setText("风格");
			lv_select_menu.setAdapter(homeAdapter);
			break;
		default:
			break;
		}

		mXDrawerLayout.openDrawer(Gravity.RIGHT);
	}

	private void selectItemSuccessed(int dataType, Object obj) {
		switch (dataType) {
		case CITY:
			onCitySelected((City) obj);
			break;
		case HOME:
			onHomeSelected((HomeStyle) obj);
			break;
		default:
			break;
		}
		mXDrawerLayout.closeDrawers();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused. The check mark
			// is shown only for the city whose id matches currentCityId.
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_city_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_city_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_city_value.setText(cityList.get(position).CityName);
			if (currentCityId.equals(cityList.get(position).CityID)) {
				iv_city_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position).CityID;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private class HomeAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.city_select_item, null);
			TextView tv_home_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_home_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_home_value.setText(homeList.get(position).StyleName);
			// Styles are matched by name rather than by id, so every style whose name equals
			// currentHomeStyleName shows the check mark.
			if (currentHomeStyleName.equals(homeList.get(position).StyleName)) {
				iv_home_selected.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public int getCount() {
			return homeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Encodes a style as its id and name joined by "##"; for example, id "3" and name
			// "Modern" give "3##Modern".
			return homeList.get(position).StyleID + "##" + homeList.get(position).StyleName;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	public void closeSlideMenu() {
		// Checks the drawer view passed to the constructor, which holds the inflated menu.
		if (mXDrawerLayout.isDrawerOpen(ll_menu_select))
			mXDrawerLayout.closeDrawers();
	}

	public boolean isOpen() {
		return mXDrawerLayout.isDrawerOpen(ll_menu_select);
	}
}
