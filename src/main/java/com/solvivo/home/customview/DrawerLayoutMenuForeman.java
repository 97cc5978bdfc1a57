/*
 * Builds a right-side drawer menu where the user picks one foreman filter: a city, a job age or a
 * praise level, each from a list held by SFJApplication's data resources. One inflated panel in
 * ll_content holds a title and a ListView. setDateType swaps the adapter and title and then opens
 * the drawer. A row tap records the choice in the public current* fields, calls the matching
 * abstract hook, closes the drawer and then notifies the optional
 * OnDrawerItemForemanSelectedListener. City is tracked by name alone, while job age and praise are
 * tracked by ID.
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
import com.solvivo.home.model.ForemanCitys;
import com.solvivo.home.model.ForemanJobAge;
import com.solvivo.home.model.ForemanPraise;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.List;

public abstract class DrawerLayoutMenuForeman {

	TextView tv_complete;// 完成
	TextView tv_choice;// 选择
	ListView lv_select_menu;// 选择列表

	LayoutInflater inflater;
	final int cityMenu = 1, jobAgeMenu = 2, praiseMenu = 3;// 城市，工龄，口碑
	public final int CITY = 1, JOB_TYPE = 2,PRAISE_TYPE = 3;
	int currentMenuType = 1;
	View contentView;
	int currentPage = 1;

	OnItemClickListener onItemClickListener;
	OnDrawerItemForemanSelectedListener onItemSelectedListener;
	List<ForemanJobAge> JobAges;
	List<ForemanPraise> Praises;
	List<ForemanCitys> citys;
	Context mContext;
	XDrawerLayout mXDrawerLayout;
	LinearLayout ll_content;
	/**
	 * This class has no city ID field, so the city list checks rows by CityName.
	 */
	public String currentCityName = "城市";
	/**
	 * currentjobAgeName starts as "全部工龄" and currentPraiseName starts null. The constructor sets
	 * both ID fields to "0".
	 */
	public String currentjobAgeID,currentjobAgeName= "全部工龄";
	public String currentPraisesID,currentPraiseName;
	CityAdapter cityAdapter;
	JobAgeAdapter JobAgeAdapter;
	PraisesAdapter praisesAdapter;
	/**
	 * Selects which list row clicks refer to. It is 0 until setDateType runs, and a click then
	 * matches no case, so it only closes the drawer and notifies the listener.
	 */
	private int dataType = 0;

	/**
	 * Starts from the city in UtilsVar.LOCATION_CITY, job age "0" and praise "0". initView must run before
	 * setListeners, which attaches handlers to the views it inflates.
	 */
	public DrawerLayoutMenuForeman(Context contxt, XDrawerLayout mXDrawerLayout, LinearLayout ll_content) {
		mContext = contxt;
		inflater = LayoutInflater.from(contxt);
		this.mXDrawerLayout = mXDrawerLayout;
		this.ll_content = ll_content;
		currentCityName = UtilsVar.LOCATION_CITY;
		// A location of "全国" becomes the "城市" label. That label is then checked only if some city
		// row carries that exact name.
		if (!StringUtils.isNullOrEmpty(currentCityName) && "全国".equals(currentCityName))
			currentCityName = "城市";
		// A job age or praise row whose ID is "0" is shown checked before any pick.
		currentjobAgeID="0";
		currentPraisesID="0";
		initDatas();
		initView();// 初始化控件
		setListeners();// 设置监听
	}

	private void initView() {
		contentView = inflater.inflate(R.layout.drawer_layout_menu_bidding, null);
		tv_complete = (TextView) contentView.findViewById(R.id.tv_complete_photo_bidding);
		tv_choice = (TextView) contentView.findViewById(R.id.tv_choice_bidding);
		lv_select_menu = (ListView) contentView.findViewById(R.id.lv_select_menu_bidding);
		// ll_content receives the panel and is also the view closeSlideMenu asks isDrawerOpen
		// about.
		ll_content.addView(contentView);
		cityAdapter = new CityAdapter();
		JobAgeAdapter = new JobAgeAdapter();
		praisesAdapter= new PraisesAdapter();
	}

	private void initDatas() {
		JobAges = SFJApplication.getInstance().getDataResources().getForemanJobAge();
		Praises = SFJApplication.getInstance().getDataResources().getForemanPraise();
		citys = SFJApplication.getInstance().getDataResources().getForemanCitys();
	}

	private void setListeners() {
		// 右滑块点击回调
		onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (dataType) {
				case CITY:
					// Only the name is kept. A subclass that needs the whole ForemanCitys object
					// gets it through onCitySeleted.
					currentCityName = ((ForemanCitys) cityAdapter.getItem(position)).CityName;
					onCitySeleted(cityAdapter.getItem(position));
					break;
				case JOB_TYPE:
					currentjobAgeID = ((ForemanJobAge) JobAgeAdapter.getItem(position)).WorkYearsID;
					currentjobAgeName = ((ForemanJobAge) JobAgeAdapter.getItem(position)).WorkYearsName;
					onJobAgeSeleted(JobAgeAdapter.getItem(position));
					break;
				case PRAISE_TYPE:
					currentPraisesID = ((ForemanPraise) praisesAdapter.getItem(position)).KoubeiID;
					currentPraiseName = ((ForemanPraise) praisesAdapter.getItem(position)).KoubeiName;
					onPraiseSeleted(praisesAdapter.getItem(position));
					break;

				default:
					break;
				}
				// The hook has already run with the updated fields, so the outer listener is
				// notified last.
				mXDrawerLayout.closeDrawers();
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected();
				}
			}
		};
		lv_select_menu.setOnItemClickListener(onItemClickListener);

		// Locked closed so the user cannot swipe the panel open before setDateType picks a list.
		// Opening from code still works.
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
				// The flag on MainActivity's static instance is raised, and unlocking lets the
				// user swipe the open drawer shut.
				MainActivity.instance.isFragmentSlideMenuOpen = true;// 标记滑块是否打开
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				MainActivity.instance.isFragmentSlideMenuOpen = false;
				// Re-locked on close, so reopening again goes through setDateType.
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
		// An unrecognised type leaves the previous title and adapter in place, but the drawer
		// still opens.
		switch (dataType) {
		case CITY:
			tv_choice.setText("城市");
			lv_select_menu.setAdapter(cityAdapter);
			break;
		case JOB_TYPE:
			tv_choice.setText("工龄");
			lv_select_menu.setAdapter( JobAgeAdapter);
			break;
		case PRAISE_TYPE:
			tv_choice.setText("口碑");
			lv_select_menu.setAdapter( praisesAdapter);
			break;
		default:
			break;
		}
		mXDrawerLayout.openDrawer(Gravity.RIGHT);
	}

	/** 关闭滑块 */
	public void closeSlideMenu() {
		// Closes only when ll_content is the open drawer. closeDrawers then shuts every drawer in
		// the layout.
		if (mXDrawerLayout.isDrawerOpen(ll_content))
			mXDrawerLayout.closeDrawers();
	}

	public void setOnDrawerItemSelectedListener(OnDrawerItemForemanSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public interface OnDrawerItemForemanSelectedListener {
		void onItemSelected();
	}

	/** 滑块项目选中回调方法 */
	public abstract void onCitySeleted(Object seletedCity);

	/** 滑块项目选中回调方法 */
	public abstract void onJobAgeSeleted(Object groupViewMenu);

	/** 滑块项目选中回调方法 */
	public abstract void onPraiseSeleted(Object groupViewMenu);

	private class CityAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_city_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_city_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_city_value.setText(citys.get(position).CityName);
			// currentCityName comes from UtilsVar.LOCATION_CITY and must be non-null here, since
			// equals is called on it.
			if (currentCityName.equals(citys.get(position).CityName))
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

	//工龄
	private class JobAgeAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_room_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_room_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_room_value.setText(JobAges.get(position).WorkYearsName);
			// Matched by WorkYearsID, so only the row whose ID equals currentjobAgeID is marked.
			if (currentjobAgeID.equals(JobAges.get(position).WorkYearsID))
				iv_room_selected.setVisibility(View.VISIBLE);
			else
				iv_room_selected.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return JobAges.size();
		}

		@Override
		public Object getItem(int position) {
			return JobAges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	//口碑
	private class PraisesAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.city_select_item, null);
			TextView tv_room_value = (TextView) view.findViewById(R.id.tv_city_value);
			ImageView iv_room_selected = (ImageView) view.findViewById(R.id.iv_city_selected);
			tv_room_value.setText(Praises.get(position).KoubeiName);
			// Matched by KoubeiID, so only the row whose ID equals currentPraisesID is marked.
			if (currentPraisesID.equals(Praises.get(position).KoubeiID))
				iv_room_selected.setVisibility(View.VISIBLE);
			else
				iv_room_selected.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getCount() {
			return Praises.size();
		}

		@Override
		public Object getItem(int position) {
			return Praises.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

}
