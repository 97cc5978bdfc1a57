/*
 * Keeps in-memory lists of search filter options (cities, room types, home styles, designer
 * services and styles, and foreman work-year, rating and city options), backed by a local resource
 * database and refreshed from the server. The constructor starts a thread that loads each group
 * from the database when its isExpires check returns true, and otherwise starts an AsyncTask
 * download. Each getter returns its cached list. When that list is null or empty it reads the
 * database, and when the database is empty too it starts the matching download and returns at once
 * without waiting. Downloads write their results into the database and, for some groups, into the
 * fields as well.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.db.DataResourceDatabase;
import com.solvivo.home.db.SFJDatabaseHelp;
import com.solvivo.home.model.City;
import com.solvivo.home.model.DesignerService;
import com.solvivo.home.model.DesignerStyle;
import com.solvivo.home.model.ForemanCitys;
import com.solvivo.home.model.ForemanJobAge;
import com.solvivo.home.model.ForemanPraise;
import com.solvivo.home.model.HomeStyle;
import com.solvivo.home.model.IdeabooksTag;
import com.solvivo.home.model.RoomType;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataResources {
	private static final String TAG = "DataResources";
	
	private Context context;
	private List<City> citys = new ArrayList<City>();
	private List<RoomType> roomtypes = new ArrayList<RoomType>();
	private List<HomeStyle> homeStyles = new ArrayList<HomeStyle>();
	private List<DesignerService> designerServices=new ArrayList<DesignerService>();
	private List<DesignerStyle> designerStyles=new ArrayList<DesignerStyle>();
	private List<ForemanJobAge> foremanJobAges=new ArrayList<ForemanJobAge>();
	private List<ForemanPraise> foremanPraises=new ArrayList<ForemanPraise>();
	private List<ForemanCitys> foremanCitys=new ArrayList<ForemanCitys>();
	List<IdeabooksTag> tags = new ArrayList<IdeabooksTag>();
	SFJDatabaseHelp sfjDatabaseHelp;
	/**
	 * Set in onPreExecute of the city download and cleared at the end of its onPostExecute;
	 * downloadCityData starts nothing while it is true.
	 */
	private boolean isDownloading = false;

	public DataResources(Context context) {
		this.context = context;
		
		sfjDatabaseHelp = SFJDatabaseHelp.getInstance(context);
		UtilsLog.e("city", "DataResources: 构造函数");
		// Runs the four init steps on a new thread; Looper.prepare gives this thread a Looper, and
		// Looper.loop then blocks, so the thread stays alive after the init calls return.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				UtilsLog.e("city", "DataResources: 开始初始化数据库, Looper");
				initCitys();
				initIdeabooksTag();
				initDesignerConfigInfo();
				initForemans ( );
				Looper.loop();
			}
		}).start();
		
	}
	/**
	 * Returns the database's isExpires result for the "city" key; true makes initCitys read
	 * cities, room types and home styles from the database, while false or any exception makes it
	 * download them.
	 */
	private boolean dataExists  (){
		UtilsLog.e("city", "执行了是否存在的判断.");
		
		boolean isExpir=false;
		try {
			isExpir=sfjDatabaseHelp.getResourceDatabaseInstance().isExpires("city");
		} catch (Exception e) {
			// the default value is false
		}
		return isExpir;
	}
	/**
	 * Same check for the "foremanJobAges" key, which decides whether initForemans reads all three
	 * foreman lists from the database or downloads them.
	 */
	private boolean foremanDataExists  (){
		UtilsLog.e("foreman", "执行了是否存在的判断.");
		
		boolean isExpir=false;
		try {
			isExpir=sfjDatabaseHelp.getResourceDatabaseInstance().isExpires("foremanJobAges");
		} catch (Exception e) {
			// the default value is false
		}
		return isExpir;
	}
	private void initIdeabooksTag  (){
		new InitIdeabooksTagTask().execute();

	}
	
	/**
	 * When isExpires("designerservice") is true, both designer lists come from the database;
	 * otherwise, or on any exception, both downloads start. Those tasks store results only in the
	 * database, so the fields fill when getDesignerServices or getDesignerStyles next finds them
	 * empty.
	 */
	private void initDesignerConfigInfo(){
		try {
			boolean isExpir=sfjDatabaseHelp.getResourceDatabaseInstance().isExpires("designerservice");
			if(isExpir){
				designerStyles=sfjDatabaseHelp.getResourceDatabaseInstance().getDesignerStyles();
				designerServices=sfjDatabaseHelp.getResourceDatabaseInstance().getDesignerServices();
				return;
			}
		} catch (Exception e) {
			// the default value is false
		}
		initDesignerService();
		initDesignerStyle();
		
	}
	private void initDesignerService () {
		InitDesignerServiceTask task = new InitDesignerServiceTask();
		task.execute();
	}
	private void initDesignerStyle () {
		InitDesignerStyleTask task = new InitDesignerStyleTask();
		task.execute();
	}
	private void initCitys() {
		UtilsLog.e("city", "DataResourcesinitCitys()");
		
		UtilsLog.e("city", "DataResources: 初始化城市信息");
		if(dataExists()){
			DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
			citys = database.getCity();
			this.roomtypes = database.getRoomType();
			this.homeStyles = database.getHomeStyle();
		}else{
			downloadCityData();
		}
	}
	private void initForemans ( ) {
		if (foremanDataExists()) {
			DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
			foremanJobAges = database.getForemanJobAges ();
			foremanPraises = database.getForemanPraise ();
			foremanCitys = database.getForemanCitys ();
		}
		else initForemanInfos ();
	}
	/**
	 * onPreExecute sets isDownloading during execute, so a call made while a city download is
	 * still running starts no second task.
	 */
	private void downloadCityData() {
		if (!isDownloading)
			new DownloadCityDataTask().execute();
	}
	
	/**
	 * 返回城市列表，如果没有则执行下载
	 * @return
	 */
	public List<City> getCitys() {
		// Null and empty are treated the same. If the database also has no cities, a download
		// starts and the current, still empty list is returned; the caller must ask again after
		// the download completes to get data.
		if (citys == null || citys.size() == 0) {
			List<City> clist = sfjDatabaseHelp.getResourceDatabaseInstance().getCity();
			if (clist == null || clist.size() == 0) {
				downloadCityData();
			} else {
				this.citys = clist;
			}
		}
		return citys;
	}
	
	
	/**
	 * 返回居室类型列表，如果没有则执行下载
	 * @return
	 */
	public List<RoomType> getRoomType() {
		// Room types arrive in the same response as cities, so an empty table starts the shared
		// city download rather than a separate request.
		if (roomtypes == null || roomtypes.size() == 0) {
			List<RoomType> rmList = sfjDatabaseHelp.getResourceDatabaseInstance().getRoomType();
			if (rmList == null || rmList.size() == 0) {
				downloadCityData();
			} else {
				this.roomtypes = rmList;
			}
		}
		return roomtypes;
	}
	public List<HomeStyle> getHomeStyles() {
		// Same pattern as getRoomType; home styles also come with the city download.
		if (homeStyles == null || homeStyles.size() == 0) {
			List<HomeStyle> rmList = sfjDatabaseHelp.getResourceDatabaseInstance().getHomeStyle();
			if (rmList == null || rmList.size() == 0) {
				downloadCityData();
			} else {
				this.homeStyles = rmList;
			}
		}
		return homeStyles;
	}
	public List<DesignerService> getDesignerServices() {
		// Unlike the city group, the designer service download writes only to the database, so
		// this call returns an empty or null list until a later call reads the stored rows.
		if (designerServices == null || designerServices.size() == 0) {
			List<DesignerService> desiList = sfjDatabaseHelp.getResourceDatabaseInstance().getDesignerServices();
			if (desiList == null || desiList.size() == 0) {
				initDesignerService();
			} else {
				this.designerServices = desiList;
			}
		}

		return designerServices;
	}
	public List<DesignerStyle> getDesignerStyles() {
		// Same flow as getDesignerServices, using the style download.
		if (designerStyles == null || designerStyles.size() == 0) {
			List<DesignerStyle> desiList = sfjDatabaseHelp.getResourceDatabaseInstance().getDesignerStyles();
			if (desiList == null || desiList.size() == 0) {
				initDesignerStyle();
			} else {
				this.designerStyles = desiList;
			}
		}
		return designerStyles;
	}
	/**
	 * 工长筛选项目：返回工龄列表，如果没有则执行下载
	 * @return
	 */
	public List<ForemanJobAge> getForemanJobAge() {
		// One foreman download fills job ages, ratings and cities together, so any empty foreman
		// list triggers the same request.
		if (foremanJobAges == null || foremanJobAges.size() == 0) {
			List<ForemanJobAge> list = sfjDatabaseHelp.getResourceDatabaseInstance().getForemanJobAges();
			if (list == null || list.size() == 0) {
				initForemanInfos();
				UtilsLog.e("message", "请求了获取工长条件的接口");
			} else {
				this.foremanJobAges = list;
			}
		}
		return foremanJobAges;
	}
	public List<ForemanCitys> getForemanCitys() {
		// Shares the combined foreman download with getForemanJobAge.
		if (foremanCitys == null || foremanCitys.size() == 0) {
			List<ForemanCitys> list = sfjDatabaseHelp.getResourceDatabaseInstance().getForemanCitys();
			if (list == null || list.size() == 0) {
				initForemanInfos();
			} else {
				this.foremanCitys = list;
			}
		}
		return foremanCitys;
	}
	private void initForemanInfos  () {
		InitForemanJobAgeTask task = new InitForemanJobAgeTask();
		task.execute();
	}
	/**
	 * Persists a parsed list; InitForemanJobAgeTask calls it and the two methods below after it
	 * has updated the fields.
	 */
	private void initForemanJobAgeList(ArrayList<ForemanJobAge> foremanJobAges) {
		DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
		database.setForemanJobAges(foremanJobAges);
	}
	private void initForemanPraiseList(ArrayList<ForemanPraise> foremanPraises) {
		DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
		database.setForemanPraise(foremanPraises);
	}
	private void initForemanCitysList(ArrayList<ForemanCitys> foremanCity) {
		DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
		database.setForemanForemanCitys(foremanCity);
	}
	/**
	 * 工长筛选项目：返回评分列表，没有时使用默认列表
	 * @return
	 */
	public List<ForemanPraise> getForemanPraise() {
		// Tries memory, then the database, then starts a ratings-only download. While that runs
		// the list is still empty, so the fixed default list is used instead. Because the default
		// is stored in the field, later calls return it without touching the database until the
		// download's onPostExecute replaces it.
		if (foremanPraises == null || foremanPraises.size() == 0) {
			List<ForemanPraise> list = sfjDatabaseHelp.getResourceDatabaseInstance().getForemanPraise();
			if (list == null || list.size() == 0) {
				initForemanPraise();
			} else {
				this.foremanPraises = list;
			}
		}
		if(foremanPraises == null || foremanPraises.size() == 0){
			foremanPraises = getForemanPraiseData();
		}
		return foremanPraises;
	}
	public List<ForemanPraise> getForemanPraiseData() {
		// Builds six entries: ID "0" labelled 全部, then IDs "1" to "5" for the score bands from
		// 90-100 down to <60. A new list is built on every call.
		List<ForemanPraise> list = new ArrayList<ForemanPraise>();
		ForemanPraise fp1 = new ForemanPraise();
		fp1.KoubeiID = "0";
		fp1.KoubeiName = "全部";
		list.add(fp1);
		ForemanPraise fp2 = new ForemanPraise();
		fp2.KoubeiID = "1";
		fp2.KoubeiName = "90-100";
		list.add(fp2);
		ForemanPraise fp3 = new ForemanPraise();
		fp3.KoubeiID = "2";
		fp3.KoubeiName = "80-90";
		list.add(fp3);
		ForemanPraise fp4 = new ForemanPraise();
		fp4.KoubeiID = "3";
		fp4.KoubeiName = "70-80";
		list.add(fp4);
		ForemanPraise fp5 = new ForemanPraise();
		fp5.KoubeiID = "4";
		fp5.KoubeiName = "60-70";
		list.add(fp5);
		ForemanPraise fp6 = new ForemanPraise();
		fp6.KoubeiID = "5";
		fp6.KoubeiName = "<60";
		list.add(fp6);
		return list;
	}
	/**
	 * Starts the ratings-only request, which sends the same command as the combined foreman
	 * download but parses only Koubei elements.
	 */
	public void initForemanPraise  () {
		InitForemanPraiseTask task = new InitForemanPraiseTask();
		task.execute();

	}
	/**
	 * The setters replace the in-memory list only; nothing is written to the database.
	 */
	public void setDesignerServices(List<DesignerService> designerServices) {
		this.designerServices = designerServices;
	}
	public void setDesignerStyles(List<DesignerStyle> designerStyles) {
		this.designerStyles = designerStyles;
	}
	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	public void setRoomTypes(List<RoomType> roomtypes) {
		this.roomtypes = roomtypes;
	}

	public void setHomeStyles(List<HomeStyle> homeStyles) {
		this.homeStyles = homeStyles;
	}

	/**
	 * Fetches one XML response that carries cities, room types and home styles.
	 */
	protected class DownloadCityDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			isDownloading = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... param) {
			UtilsLog.e("city", "DataResources: 开始下载城市信息.");
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.CONDITIONSEARCHPIC);

			String response = null;
			try {
				// Any failure is printed and yields null, which onPostExecute passes on to the
				// parser thread.
				response = HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(final String xmlStr) {
			super.onPostExecute(xmlStr);
			UtilsLog.e("city", "DataResources: 城市信息下载完毕");
			// Parsing and database writes run on a separate thread; an exception there stops the
			// remaining steps and leaves any fields not yet reached unchanged.
			new Thread(new Runnable() {
				public void run() {
					try {
						ArrayList<HomeStyle> homeStylelist = XmlParserManager.getBeanList(xmlStr, "CaseStyle", HomeStyle.class);
						ArrayList<RoomType> roomStyleslist = XmlParserManager.getBeanList(xmlStr, "RoomType", RoomType.class);
						ArrayList<City> citylist = XmlParserManager.getBeanList(xmlStr, "City", City.class);
						DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
						// Each non-null list replaces both its field and its database rows, while
						// a null list leaves both as they were. In the city loop a name matches
						// when it is a substring of LOCATION_CITY, and if several match, the last
						// one's ID wins.
						if(citylist!=null){
							citys=citylist;
							database.setCitys(citylist);
							// A fix that came before the list (first start) gets its city id here.
							for (City c : citylist)
								if (UtilsVar.LOCATION_CITY.contains(c.CityName)) UtilsVar.LOCATION_CITY_ID = c.CityID;
							}
						if(roomStyleslist!=null){
							database.setRoomType(roomStyleslist);
							roomtypes = roomStyleslist;
							}
						if(homeStylelist!=null){
							database.setHomeStyle(homeStylelist);
							homeStyles=homeStylelist;
							}
					} catch (Exception e) {
					}
				}
			}).start();
			// The flag clears as soon as the parser thread starts, before the new lists are
			// stored, so a getter called in that gap can start another download.
			isDownloading = false;
		}
	}

	/**
	 * Requests the designer service list through the pull parser and stores a non-null result in
	 * the database only.
	 */
	protected class InitDesignerServiceTask extends AsyncTask<Void, Void, List<DesignerService>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<DesignerService> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.DESIGNSERVICE);
			ArrayList<DesignerService> list = null;
			try {
				list = HttpApi.getListByPullXml(params, "Service", DesignerService.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<DesignerService> result) {
			super.onPostExecute(result);
			try {
				ArrayList<DesignerService> designerservices = (ArrayList<DesignerService>) result;
				if(designerservices!=null){
					DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
					database.setDesignerservice(designerservices);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same flow for designer styles, parsing Styles elements.
	 */
	protected class InitDesignerStyleTask extends AsyncTask<Void, Void, List<DesignerStyle>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<DesignerStyle> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.STYLES);

			ArrayList<DesignerStyle> list = null;
			try {
				list = HttpApi.getListByPullXml(params, "Styles", DesignerStyle.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<DesignerStyle> result) {
			super.onPostExecute(result);
			try {
				ArrayList<DesignerStyle> designerStyles = (ArrayList<DesignerStyle>) result;
				if(designerStyles!=null){
					DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
					database.setDesignerStyle(designerStyles);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Fetches the combined foreman filter response as raw XML, so one reply can be parsed three
	 * ways.
	 */
	protected class InitForemanJobAgeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.GETFOREMANSEARCHTYPELIST);

			String response = null;
			try {
				response = HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty or null reply changes nothing. Otherwise each parsed list is assigned
				// to its field even when the parser returns null, which the getters treat as empty
				// and retry.
				if (!StringUtils.isNullOrEmpty(result)) {
					ArrayList<ForemanJobAge> formanJobAgesList = XmlParserManager.getBeanList(result, "WorkYears", ForemanJobAge.class);
					ArrayList<ForemanPraise> formanPraisesList = XmlParserManager.getBeanList(result, "Koubei", ForemanPraise.class);
					ArrayList<ForemanCitys> foremanCitysList = XmlParserManager.getBeanList(result, "City", ForemanCitys.class);
					foremanJobAges = formanJobAgesList;
					foremanPraises = formanPraisesList;
					foremanCitys = foremanCitysList;
					initForemanJobAgeList(formanJobAgesList);
					initForemanPraiseList(formanPraisesList);
					initForemanCitysList(foremanCitysList);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Sends the same foreman command but keeps only the Koubei entries; a non-null result replaces
	 * both the field and the stored rows.
	 */
	protected class InitForemanPraiseTask extends AsyncTask<Void, Void, List<ForemanPraise>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ForemanPraise> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.GETFOREMANSEARCHTYPELIST);
			ArrayList<ForemanPraise> formanPraises = null;
			try {
				formanPraises = HttpApi.getListByPullXml(params, "Koubei", ForemanPraise.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return formanPraises;
		}

		@Override
		protected void onPostExecute(List<ForemanPraise> result) {
			super.onPostExecute(result);
			try {
				@SuppressWarnings("unchecked")
				ArrayList<ForemanPraise> formanPraise = (ArrayList<ForemanPraise>) result;
				if(formanPraise!=null){
					foremanPraises=formanPraise;
					DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
					database.setForemanPraise(formanPraise);
				}
				
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads idea-book tags (tag elements) and stores a non-null result in the database.
	 */
	protected class InitIdeabooksTagTask extends AsyncTask<Void, Void, List<IdeabooksTag>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				sfjDatabaseHelp.getResourceDatabaseInstance().isExpires("tags");
			} catch (Exception e) {
			}
		 }

		@Override
		protected List<IdeabooksTag> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.ALBUMTAGFILTER);
			ArrayList<IdeabooksTag> formanPraises = null;
			try {
				formanPraises = HttpApi.getListByPullXml(params, "tag", IdeabooksTag.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return formanPraises;
		}

		@Override
		protected void onPostExecute(List<IdeabooksTag> result) {
			super.onPostExecute(result);
			try {
				@SuppressWarnings("unchecked")
				ArrayList<IdeabooksTag> tags = (ArrayList<IdeabooksTag>) result;
				if (tags != null) {
					DataResourceDatabase database = sfjDatabaseHelp.getResourceDatabaseInstance();
					database.setTags(tags);
				}
			} catch (Exception e) {
			}
		}
	}
}
