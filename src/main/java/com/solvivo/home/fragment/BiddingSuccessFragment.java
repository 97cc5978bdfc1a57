/*
 * Shows the screen after a bidding request is posted. It reads city, area, budget and rooms from
 * the fragment arguments, fetches a dealer list for that city in the background, and adds one
 * clickable card per dealer. initView starts LoadDesignerInfoTask, whose onPostExecute parses the
 * XML reply into dealerList and calls setDesignerInfo to build the cards; onPageReload starts the
 * same task again. Tapping a card opens ChatActivity with a prefilled message built from the
 * stored arguments, the header button leaves through backHome, and the other button opens
 * MyPostedBiddingFragment.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Dealer;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiddingSuccessFragment extends BaseFragment {
	public static final String TAG = "BiddingSuccessFragment";
	/**
	 * Created lazily by goToMyBidding and kept, so later taps reuse the same instance.
	 */
	MyPostedBiddingFragment postedFragment;
	private View headView;
	private Button head_bidding_success_back;
	private LinearLayout ll_biddingsuccess_container_3, photosContainer_success;
	private ScrollView sv_biddingsuccess_container;
	private String cityFlag;
	Dealer dealer;
	/**
	 * Set by LoadDesignerInfoTask.onPostExecute and read by setDesignerInfo; it stays null until a
	 * reply has been parsed.
	 */
	private List<Dealer> dealerList;
	private Button btn_showMybidding;
	private String community;
	private String apartment, budget;
	private ImageView iv_designer_icon;
	private TextView tv_biddingdesigner_name, tv_biddingdesigner_companyname, tv_kb;
	private Bundle args; // 接收传过来的参数

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	protected View getHeadView() {
		// The header is inflated only on the first call; later calls return the cached view.
		if (headView == null)
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_biddingact_success_title, null);
		head_bidding_success_back = (Button) headView.findViewById(R.id.head_bidding_success_back);
		head_bidding_success_back.setOnClickListener(listener);
	}

	/**
	 * getArguments() is used without a null check, so the fragment must be given an arguments
	 * Bundle before its view is built; the keys read are city, area, budget and rooms.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bidding_success, container, false);
		args = getArguments(); // 城市、社区、预算、户型
		cityFlag = args.getString("city");
		UtilsLog.e("city", cityFlag + "haha");
		community = args.getString("area");
		budget = args.getString("budget");
		apartment = args.getString("rooms");

		// An absent or empty city falls back to a fixed default, so the dealer request always
		// carries a city name.
		if (StringUtils.isNullOrEmpty(cityFlag)) {
			cityFlag = "北京";
		}

		photosContainer_success = (LinearLayout) view.findViewById(R.id.photosContainer_success);
		ll_biddingsuccess_container_3 = (LinearLayout) view.findViewById(R.id.ll_biddingsuccess_container_3);
		btn_showMybidding = (Button) view.findViewById(R.id.btn_showMybidding);
		sv_biddingsuccess_container = (ScrollView) view.findViewById(R.id.sv_biddingsuccess_container);
		sv_biddingsuccess_container.setVerticalScrollBarEnabled(false);
		sv_biddingsuccess_container.setHorizontalScrollBarEnabled(false);

		btn_showMybidding.setOnClickListener(listener);
		// The request goes out before the view is returned, and its result is applied on the main
		// thread when the reply arrives.
		new LoadDesignerInfoTask().execute();
		photosContainer_success.requestDisallowInterceptTouchEvent(true);
		photosContainer_success.requestLayout();

		return view;
	}

	@Override
	protected void onPageReload() {
		new LoadDesignerInfoTask().execute();
		super.onPageReload();
	}

	/**
	 * One listener serves both the header back button and the show-my-bidding button, dispatching
	 * on view id; any other id is ignored.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_bidding_success_back:
				backHome();
				break;
			case R.id.btn_showMybidding:
				goToMyBidding();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * For each dealer, inflates an item, appends it to photosContainer_success, and fills in
	 * names, score and logo; names go through getSubString with a limit of 16.
	 */
	private void setDesignerInfo() {
		ll_biddingsuccess_container_3.setVisibility(View.VISIBLE);

		for (final Dealer dealer : dealerList) {
			LayoutInflater inflater = LayoutInflater.from(parentActivity.getApplicationContext());
			View itemView = inflater.inflate(R.layout.bidding_designer_item, null);
			photosContainer_success.addView(itemView);

			iv_designer_icon = (ImageView) itemView.findViewById(R.id.iv_designer_icon);
			tv_kb = (TextView) itemView.findViewById(R.id.tv_kb);
			tv_biddingdesigner_name = (TextView) itemView.findViewById(R.id.tv_biddingdesigner_name);
			tv_biddingdesigner_companyname = (TextView) itemView.findViewById(R.id.tv_biddingdesigner_companyname);

			tv_biddingdesigner_companyname.setText(StringUtils.getSubString(dealer.DealerName, 16, false));
			tv_biddingdesigner_name.setText(StringUtils.getSubString(dealer.LinkMan, 16, false));

			int scoreFrom = 0;
			// The score line is hidden when Score is null, empty or parses to zero; for example
			// "0" and "0.0" both hide it, while "4.5" shows it.
			if (StringUtils.isNullOrEmpty(dealer.Score) || Float.valueOf(dealer.Score).equals(Float.valueOf("0.0"))) {
				tv_kb.setVisibility(View.GONE);
			} else {
				// Each item has its own score view, so the visibility change here affects only
				// this dealer's card.
				if (tv_kb.getVisibility() == View.GONE)
					tv_kb.setVisibility(View.VISIBLE);
				scoreFrom = R.color.pjScore;
				String score = StringUtils.formatNumber(dealer.Score.trim());
				tv_kb.setText(Html.fromHtml("口碑: " + StringUtils.getColordText(parentActivity.getApplicationContext(), score, scoreFrom) + "分"));
			}

			// The logo path asks getImgPath for a 200 by 200 image, which the shared imageLoader
			// loads into this card's icon.
			imageLoader.displayImage(StringUtils.getImgPath(dealer.Logo, 200, 200, true), iv_designer_icon,
					imageDisplayOptions);
			// The loop variable is final, so each click handler keeps the dealer of its own card.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startChatting(dealer.SolvivoName, dealer.DealerName, dealer.RealName);
				}
			});
		}
	}

	/**
	 * With area "A", rooms "3" and budget "50", the message reads "我要装修A小区3, 预算50, 能推荐几个案例嘛？";
	 * with an empty budget the budget part and its comma are dropped.
	 */
	private void startChatting(String SolvivoName, String DealerName, String RealName) {
		Analytics.trackEvent("搜房家居-2.2.0-我要装修", "点击", "查看设计师", 1);
		try {
			String budgeString = StringUtils.isNullOrEmpty(budget) ? "" : ("预算" + budget + ", ");
			String message = "我要装修" + community + "小区" + (apartment + ", ") + budgeString + "能推荐几个案例嘛？";
			Intent intent = new Intent(parentActivity, ChatActivity.class);
			intent.putExtra("message", message);
			intent.putExtra("send", true);
			// The chat recipient is SolvivoName with an "h:" prefix.
			intent.putExtra("to", "h:" + SolvivoName);
			intent.putExtra("agentname", UtilsVar.nickname);
			intent.putExtra("toagentname", DealerName);
			startActivity(intent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pops this fragment first, then posts BACK_HOME on the default EventBus for its subscribers.
	 */
	private void backHome() {
		Analytics.trackEvent("搜房家居-2.2.0-发布成功", "点击", "完成", 1);
		parentActivity.backFragment();
		EventBus.getDefault().post(new MessageEvent(MessageEvent.EventAction.BACK_HOME));
	}

	/**
	 * Runs the network call off the main thread; doInBackground returns null on any exception, and
	 * onPostExecute treats that like an empty reply.
	 */
	protected class LoadDesignerInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", APPConfiguration.Network.ActionCommand.GETFAVOURITEDEALERS);
			param.put("cityname", cityFlag);
			// Asks the service for a show count of 10.
			param.put("shownum", "10");
			String ret = null;
			try {
				ret = HttpApi.getString(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			super.onPostExecute(ret);
			// A non-empty reply shows the section and parses its "Dealer" elements. An empty list
			// is only logged, and a parse error is only printed; in both cases the section stays
			// visible with no cards. A null or empty reply hides the section.
			if (!StringUtils.isNullOrEmpty(ret)) {
				if (ll_biddingsuccess_container_3.getVisibility() == View.GONE)
					ll_biddingsuccess_container_3.setVisibility(View.VISIBLE);
				try {
					dealerList = XmlParserManager.getBeanList(ret, "Dealer", Dealer.class);
					if (dealerList != null && dealerList.size() > 0)
						setDesignerInfo();
					else
						UtilsLog.e("designer", "设计师列表为空");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ll_biddingsuccess_container_3.setVisibility(View.GONE);
			}
		}
	}

	private void goToMyBidding() {
		Analytics.trackEvent("搜房家居-2.2.0-我要装修", "点击", "查看我的招标", 1);
		if (postedFragment == null) {
			postedFragment = new MyPostedBiddingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("back_text", "biddings");
			postedFragment.setArguments(bundle);
		} else {
			// Reuse path: the stored fragment keeps its existing arguments Bundle and only
			// back_text is rewritten, so setArguments is not called a second time.
			postedFragment.getArguments().putString("back_text", "biddings");
		}
		parentActivity.startFragment(postedFragment, true);

	}
}
