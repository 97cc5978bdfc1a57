/*
 * Confirmation screen shown after a request is submitted, followed by a list of recommended
 * providers the user can message. initView reads city, name, phone, isSend and from from the
 * arguments: from 0 loads dealers and may show a send-to-designer checkbox, and from 1 loads
 * foremen. Each load runs an AsyncTask that requests ten entries for the city, parses the XML and
 * inflates one row per entry into photosContainer_appoint_success. Tapping a row opens
 * ChatActivity with a preset greeting. The header back button returns via backFragmentToPicture.
 * When from is 0, the box is still selected and isSend is "0", it first fires
 * NewReleaseBiddingTask.
 */
package com.solvivo.home.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Dealer;
import com.solvivo.home.model.GongZhang;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.WriteToFile;
import com.norvevel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointSuccessFragment extends BaseFragment {
	private TextView tv_favour;// 心仪的设计师/工长前面的提示语
	private LinearLayout ll_designerlist_appoint,// 装载设计师列表的容器
			photosContainer_appoint_success;// 装载设计师列表的容器
	private ImageView iv_designer_icon;// 设计师头像
	private TextView tv_kb, tv_biddingdesigner_companyname,// 公司名称
			tv_biddingdesigner_name,tv_success_message;// 设计师姓名、提交成功提示
	
	private CheckBox cb_appoint_success;//勾选发送给设计师

	private List<Dealer> dealerList;// 经销商列表
	private List<GongZhang> foremanList;// 工长列表
	Dealer dealer;// 经销商
	GongZhang gongZhang;// 工长
	private View headView;
	private Button head_appoint_success_back;
	private SFJApplication appInstance;
	private Bundle args;
	private String cityFlag;// 城市
	private String name;// 用户名
	private String phone;// 电话号码
	private String IsSend;
	private int from_fragment;
	/**
	 * Starts true and changes only through the checkbox listener, so an untouched box counts as
	 * selected.
	 */
	private Boolean isSelect = true;

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected View getHeadView() {
		// Called on each request, but initHeadView inflates and wires the header only while
		// headView is null.
		initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	private void initHeadView(LayoutInflater inflater) {
		if(headView == null){
			headView = inflater.inflate(R.layout.head_appoint_success, null);
			head_appoint_success_back = (Button) headView.findViewById(R.id.head_appoint_success_back);
			head_appoint_success_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (from_fragment == 0) {
						// The constant-first equals treats a null isSend as not "0", so no request
						// is sent in that case.
						if (isSelect && "0".equals(IsSend)) {
							Analytics.trackEvent("搜房家居-2.2.0-我要预约-发布成功", "点击", "预约完成(勾选)", 1);
							new NewReleaseBiddingTask().execute();
							UtilsLog.i("fabu", isSelect + IsSend);
						}else {
							Analytics.trackEvent("搜房家居-2.2.0-我要预约-发布成功", "点击", "预约完成", 1);
						}

					} else {
						Analytics.trackEvent("搜房家居-2.2.0-预约工长", "点击", "完成", 1);
					}
					parentActivity.backFragmentToPicture();
				}
			});
		}
	}

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appoint_success, container, false);
		appInstance = SFJApplication.getInstance();
		// Arguments must be present; a null bundle makes the first getString throw.
		args = getArguments();
		cityFlag = args.getString("city");
		name = args.getString("name");
		phone = args.getString("phone");
		IsSend = args.getString("isSend");
		from_fragment = args.getInt("from");
		UtilsLog.i("url", IsSend);
		// A null or empty city falls back to a fixed default city name.
		if (StringUtils.isNullOrEmpty(cityFlag)) {
			cityFlag = "北京";
		}
		tv_favour = (TextView) view.findViewById(R.id.tv_favour);
		ll_designerlist_appoint = (LinearLayout) view.findViewById(R.id.ll_designerlist_appoint);
		photosContainer_appoint_success = (LinearLayout) view.findViewById(R.id.photosContainer_appoint_success);
		tv_success_message = (TextView) view.findViewById(R.id.tv_success_message);
		cb_appoint_success = (CheckBox) view.findViewById(R.id.cb_appoint_success);
		// A from value other than 0 or 1 loads no list and leaves the checkbox as the layout
		// defines it. Likewise, an isSend other than "0" or "1" leaves the checkbox visibility
		// unchanged.
		if (from_fragment == 0) {
			if ("1".equals(IsSend)) {
				cb_appoint_success.setVisibility(View.GONE);
			}else if ("0".equals(IsSend)) {
				cb_appoint_success.setVisibility(View.VISIBLE);
			}	
			cb_appoint_success.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelect = isChecked;
				}
			});
			new LoadDesignerInfoTask().execute();
		} else if (from_fragment == 1) {
			tv_favour.setText("猜您喜欢的其他工长");
			tv_success_message.setText("您的需求已成功提交给工长，会尽快与您联系。");
			cb_appoint_success.setVisibility(View.GONE);
			new LoadForemanInfoTask().execute();
		}
		return view;
	}

	/**
	 * 用户是否已登录
	 * 
	 * @return
	 */
	private boolean isLoad() {
		return appInstance.getLoginState();
	}

	/**
	 * Requests favourite dealers for cityFlag with shownum 10. A network exception yields null,
	 * which onPostExecute treats like an empty response by hiding the list.
	 */
	protected class LoadDesignerInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", APPConfiguration.Network.ActionCommand.GETFAVOURITEDEALERS);
			param.put("cityname", cityFlag);
			param.put("shownum", "10");
			String result = null;
			try {
				result = HttpApi.getString(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				if (ll_designerlist_appoint.getVisibility() == View.GONE) {
					ll_designerlist_appoint.setVisibility(View.VISIBLE);
				}
				// The container is made visible before parsing, so if parsing or row building
				// throws it stays visible with whatever rows were already added.
				try {
					dealerList = XmlParserManager.getBeanList(result, "Dealer", Dealer.class);
					if (dealerList != null && dealerList.size() > 0) {
						setDesignerInfo();
					} else {
						if (ll_designerlist_appoint.getVisibility() == View.VISIBLE) {
							ll_designerlist_appoint.setVisibility(View.GONE);
						}
						UtilsLog.e("designer", "设计师列表为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ll_designerlist_appoint.setVisibility(View.GONE);
			}
		}

	}

	protected class LoadForemanInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Same request shape as the dealer task but with the foreman command. The raw response
			// is also written to foremanphotos.xml, and any exception resets result to null.
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", APPConfiguration.Network.ActionCommand.GETFAVOURITEFOREMAN);
			param.put("cityname", cityFlag);
			param.put("shownum", "10");
			String result = null;
			try {
				result = HttpApi.getString(param);
				// WriteToFile logs its own errors and does not throw, so result is kept.
				WriteToFile.writeToFile("foremanphotos.xml", result);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isNullOrEmpty(result)) {
				if (ll_designerlist_appoint.getVisibility() == View.GONE) {
					ll_designerlist_appoint.setVisibility(View.VISIBLE);
				}
				try {
					foremanList = XmlParserManager.getBeanList(result, "GongZhang", GongZhang.class);
					if (foremanList != null && foremanList.size() > 0) {
						setForemanInfo();
					} else {
						if (ll_designerlist_appoint.getVisibility() == View.VISIBLE) {
							ll_designerlist_appoint.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ll_designerlist_appoint.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Appends one row per dealer without clearing the container first. The row view fields are
	 * reassigned on each pass, so after the loop they refer to the last row.
	 */
	private void setDesignerInfo() {
		ll_designerlist_appoint.setVisibility(View.VISIBLE);
		for (final Dealer dealer : dealerList) {
			View view = LayoutInflater.from(parentActivity.getApplicationContext()).inflate(R.layout.bidding_designer_item, null);
			photosContainer_appoint_success.addView(view);
			iv_designer_icon = (ImageView) view.findViewById(R.id.iv_designer_icon);
			tv_kb = (TextView) view.findViewById(R.id.tv_kb);
			tv_biddingdesigner_name = (TextView) view.findViewById(R.id.tv_biddingdesigner_name);
			tv_biddingdesigner_companyname = (TextView) view.findViewById(R.id.tv_biddingdesigner_companyname);
			tv_biddingdesigner_companyname.setText(StringUtils.getSubString(dealer.DealerName, 16,false));
			tv_biddingdesigner_name.setText(StringUtils.getSubString(dealer.LinkMan, 16,false));
			// 口碑
			if (!StringUtils.isNullOrEmpty(dealer.Score)&& !(Float.valueOf(dealer.Score).equals(Float.valueOf("0.0")))) {
				// Reached only for a non-empty, non-zero score: "4.5" is shown, while "0" and
				// "0.0" both parse to 0.0f and hide the line. A non-numeric score makes
				// Float.valueOf throw, which ends the loop and is caught in onPostExecute.
				if (tv_kb.getVisibility() == View.GONE) {
					tv_kb.setVisibility(View.VISIBLE);
				}
				tv_kb.setText(Html.fromHtml("口碑: "+ StringUtils.getColordText(parentActivity.getApplicationContext(), StringUtils.formatNumber(dealer.Score.trim()),R.color.pjScore) + "分"));
			} else {
				tv_kb.setVisibility(View.GONE);
			}

			imageLoader.displayImage(StringUtils.getImgPath(dealer.Logo,200,200,true), iv_designer_icon, imageDisplayOptions);
			// The click captures this row's dealer through the final loop variable.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startChatting(dealer.SolvivoName,dealer.DealerName,dealer.RealName);
				}
			});
		}
	}

	private void setForemanInfo() {
		ll_designerlist_appoint.setVisibility(View.VISIBLE);
		for (final GongZhang gongZhang : foremanList) {
			View view = LayoutInflater.from(parentActivity.getApplicationContext()).inflate(R.layout.bidding_designer_item, null);
			photosContainer_appoint_success.addView(view);
			iv_designer_icon = (ImageView) view.findViewById(R.id.iv_designer_icon);
			tv_kb = (TextView) view.findViewById(R.id.tv_kb);
			tv_biddingdesigner_name = (TextView) view.findViewById(R.id.tv_biddingdesigner_name);
			tv_biddingdesigner_companyname = (TextView) view.findViewById(R.id.tv_biddingdesigner_companyname);
			// Foreman rows have no company line, so that text view shows the work years with a
			// unit suffix instead.
			tv_biddingdesigner_companyname.setText(gongZhang.WorkYear + "年");
			tv_biddingdesigner_name.setText(StringUtils.getSubString(gongZhang.RealName, 16,false));
			
			// 口碑
			if (!StringUtils.isNullOrEmpty(gongZhang.Score)&& !(Float.valueOf(gongZhang.Score).equals(Float.valueOf("0.0")))) {
				// Same empty-or-zero score rule as dealer rows.
				if (tv_kb.getVisibility() == View.GONE) {
					tv_kb.setVisibility(View.VISIBLE);
				}
				tv_kb.setText(Html.fromHtml("口碑: "+ StringUtils.getColordText(parentActivity.getApplicationContext(), StringUtils.formatNumber(gongZhang.Score.trim()),R.color.pjScore) + "分"));
			} else {
				tv_kb.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage(StringUtils.getImgPath(gongZhang.Logo,200,200,true), iv_designer_icon, imageDisplayOptions);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Foremen pass their real name as the displayed chat partner name.
					startChatting(gongZhang.SolvivoName,gongZhang.RealName,null);
				}
			});
		}
	}

	/**
	 * Logs an analytics event for the current path, then opens ChatActivity addressed to "h:" plus
	 * the account name, with send set and the greeting preset. A NullPointerException while
	 * building or starting the intent is only logged, so the tap then does nothing.
	 */
	private void startChatting(String solvivoName,String companyName,String realName) {
		if (from_fragment == 0) {
			Analytics.trackEvent("搜房家居-2.2.0-我要装修", "点击", "查看设计师", 1);
		}else if (from_fragment == 1) {
			Analytics.trackEvent("搜房家居-2.2.0-我要装修", "点击", "查看工长", 1);
		}
		try {
			String message = "您好，我有装修意向，想和您进一步沟通！";
			Intent intent = new Intent(parentActivity, ChatActivity.class);
			intent.putExtra("message", message);
			intent.putExtra("send", true);
			intent.putExtra("to", "h:" + solvivoName);
			intent.putExtra("agentname", UtilsVar.nickname);
			intent.putExtra("toagentname", companyName);
			startActivity(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Submits the request when leaving the screen, using the name, phone and city from the
	 * arguments plus fixed placeholder values for ename and rooms.
	 */
	protected class NewReleaseBiddingTask extends AsyncTask<Void, Void, String>{

		public NewReleaseBiddingTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... param) {
			String result = null;
			// Fetched unconditionally but read only when isLoad reports a login; logged-out
			// requests send an empty id and name.
			UserInfo user = mApplication.getUserInfo();
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.RELEASEBIDDINGDATA);
			params.put("uname", name);
			params.put("phone", phone);

			params.put("ename", "未知");
			params.put("rooms", "未知");
			params.put("cityname", cityFlag);
			if(isLoad()){
				params.put("soufunid", user.userid);
				params.put("soufunname", user.username);
			}else {
				params.put("soufunid", "");
				params.put("soufunname", "");
			}
			try {
				result = HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response is parsed only to log its Result. A parse failure or a null bean raises
			// an exception that is caught and logged, and nothing is shown to the user.
			if(result != null){
				try {
					UserInfo info = XmlParserManager.getBean(result, UserInfo.class);
					UtilsLog.i("jieguo", info.Result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
