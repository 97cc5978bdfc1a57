/*
 * Shows one foreman's profile, looked up by the "foremanid" argument. initView finds the views,
 * overlays a bottom action bar on the content frame and starts GetForemanDataTask. The task
 * fetches the record over HTTP and parses it as XML into foremanInfo, and setForemanData then
 * fills the views. The click handlers and the "more" links read foremanInfo, so they rely on a
 * finished load. The scroll view reports offsets to scrollY, which moves the bottom bar by
 * changing its top padding.
 */
package com.solvivo.home.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.CallPhonePopupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.ForemanInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.SolvivoScrollView;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.WriteToFile;
import com.norvevel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered with the scroll view in initView so that vertical offsets reach scrollY.
 */
public class ForemanFragment extends BaseFragment implements SolvivoScrollView.onScroll {
	private TextView tv_back, tv_foremanTeam, tv_foremanShow, tv_foremanName,
			tv_foremanCity, tv_foremanExperience, tv_foremanMessage,
			tv_appointForemanCall, tv_workMessage, tv_clickForeman_more,
			tv_clickShow_more, tv_clickWork_more,tv_foremanScore;
	private ImageView iv_foremanStar, iv_foremanFace;
	private RelativeLayout rl_foreman_ability, rl_foremanWork, rl_foremanShow,
			rl_sfsv_foreman, rl_foreman_bottom;
	private View headView, bottomView,v_foremanLine_2,v_foremanLine_3;
	/**
	 * screenHeight is zero until scrollY first reads a nonzero container height, and is then kept.
	 * starLevel holds the parsed Star value.
	 */
	private int screenHeight, bottomHeight, starLevel;
	private LinearLayout ll_foremanPraise; 

	private String foremanId;
	SpannableStringBuilder style;

	private FrameLayout rl_foremanView;
	private SolvivoScrollView sfsv_Fsv_foreman_details;
	private LinearLayout ll_call_foreman, ll_appointment_foreman,
			ll_online_consulting_foreman;
	AppointFragment appointFragment;
	private ForemanInfo foremanInfo;
	/**
	 * A new task is built for each load, because an AsyncTask instance can only be executed once.
	 */
	GetForemanDataTask dataTask;
	CallPhonePopupWindow win;// 拨打电话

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
		return Window.FEATURE_PROGRESS;
	}

	@Override
	protected View getHeadView() {
		// Inflated on the first call only; later calls return the same view.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_common_back, null);
		tv_back = (TextView) headView.findViewById(R.id.tv_back);
		tv_back.setText("工长");
		tv_back.setOnClickListener(listener);
	}

	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.foreman_details_layout, null);
		bottomView = inflater.inflate(R.layout.foreman_details_bottom, null);
		
		// The arguments bundle must exist and hold "foremanid". If the id is empty, the fragment
		// leaves at once and returns no content view, before any view lookup.
		foremanId = getArguments().getString("foremanid");
		if (StringUtils.isNullOrEmpty(foremanId)) {
			parentActivity.backFragment();
			return null;
		}

		v_foremanLine_2 = view.findViewById(R.id.v_foremanLine_2);
		v_foremanLine_3 = view.findViewById(R.id.v_foremanLine_3);
		rl_foreman_ability = (RelativeLayout) view
				.findViewById(R.id.rl_foreman_ability);
		rl_foremanWork = (RelativeLayout) view.findViewById(R.id.rl_foremanWork);
		rl_foremanShow = (RelativeLayout) view.findViewById(R.id.rl_foremanShow);

		rl_foremanView = (FrameLayout) view.findViewById(R.id.rl_foremanView);
		sfsv_Fsv_foreman_details = (SolvivoScrollView) view
				.findViewById(R.id.sfsv_foreman_details);
		rl_sfsv_foreman = (RelativeLayout) view.findViewById(R.id.rl_sfsv_foreman);
		// Any scroll before the views are measured is ignored by scrollY.
		sfsv_Fsv_foreman_details.setScroll(this);

		iv_foremanFace = (ImageView) view.findViewById(R.id.iv_foremanFace);
		tv_foremanName = (TextView) view.findViewById(R.id.tv_foremanName);
		tv_foremanCity = (TextView) view.findViewById(R.id.tv_foremanCity);
		iv_foremanStar = (ImageView) view.findViewById(R.id.iv_foremanStar);
		tv_foremanScore = (TextView) view.findViewById(R.id.tv_foremanScore);
		tv_foremanExperience = (TextView) view
				.findViewById(R.id.tv_foremanExperience);
		tv_foremanTeam = (TextView) view.findViewById(R.id.tv_foremanTeam);
		tv_foremanMessage = (TextView) view.findViewById(R.id.tv_foremanMessage);
		tv_clickForeman_more = (TextView) view
				.findViewById(R.id.tv_clickForeman_more);
		tv_clickForeman_more.setOnClickListener(listener);
		tv_workMessage = (TextView) view.findViewById(R.id.tv_workMessage);
		tv_clickWork_more = (TextView) view.findViewById(R.id.tv_clickWork_more);
		tv_clickWork_more.setOnClickListener(listener);
		tv_foremanShow = (TextView) view.findViewById(R.id.tv_foremanShow);
		tv_clickShow_more = (TextView) view.findViewById(R.id.tv_clickShow_more);
		tv_clickShow_more.setOnClickListener(listener);

		ll_foremanPraise = (LinearLayout) view.findViewById(R.id.ll_foremanPraise);
		
		rl_foreman_bottom = (RelativeLayout) bottomView
				.findViewById(R.id.rl_foreman_bottom);
		tv_appointForemanCall = (TextView) bottomView
				.findViewById(R.id.tv_appointForemanCall);
		ll_call_foreman = (LinearLayout) bottomView
				.findViewById(R.id.ll_call_foreman);
		ll_call_foreman.setOnClickListener(listener);
		ll_appointment_foreman = (LinearLayout) bottomView
				.findViewById(R.id.ll_appointment_foreman);
		ll_appointment_foreman.setOnClickListener(listener);
		ll_online_consulting_foreman = (LinearLayout) bottomView
				.findViewById(R.id.ll_online_consulting_foreman);
		ll_online_consulting_foreman.setOnClickListener(listener);
		// The bar sits on top of the content in the frame; scrollY sets its top padding to push it
		// down.
		rl_foremanView.addView(bottomView);

		// The bar stays hidden until a load succeeds, so its buttons cannot act on a null
		// foremanInfo.
		initPageView(view);

		// Started only after every view is found, because onPostExecute writes into them.
		dataTask = new GetForemanDataTask();
		dataTask.execute();
		return view;
	}

	/**
	 * One handler serves the back button, the three bar actions and the three "more" links. Apart
	 * from online consulting, these cases read foremanInfo without a null check. They can only be
	 * tapped once a load has succeeded and the bar or links are shown.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_call_foreman:
				Analytics.trackEvent("搜房家居-2.2.0-找工长详情", "点击", "打电话", 1);
				try {
					win = new CallPhonePopupWindow(mApplication, foremanInfo.App400,foremanInfo.City);
					win.setFocusable(true);
					win.update();
					// Any exception while building or showing the popup is swallowed, so the tap
					// then does nothing.
					win.showAtLocation(rl_foremanView, Gravity.CENTER_VERTICAL, 0, 0);
				} catch (Exception e) {
				}
				break;
			case R.id.ll_appointment_foreman:
				Analytics.trackEvent("搜房家居-2.2.0-找工长详情", "点击", "预约工长", 1);
				appointFragment = new AppointFragment();
				Bundle bundle = new Bundle();
				setAppointmentArguments(bundle);
				appointFragment.setArguments(bundle);
				parentActivity.startFragment(appointFragment, true);
				break;
			case R.id.ll_online_consulting_foreman:
				Analytics.trackEvent("搜房家居-2.2.0-找工长详情", "点击", "在线咨询", 1);
				// The only case that checks foremanInfo for null.
				if (foremanInfo != null) {
					String message = "您好，我有装修意向，想和您进一步沟通！";
					Intent intent = new Intent(parentActivity, ChatActivity.class);
					intent.putExtra("message", message);
					intent.putExtra("send", true);
					intent.putExtra("agentname", UtilsVar.nickname);
					if (!StringUtils.isNullOrEmpty(foremanInfo.Soufunname)) {
						// The recipient is "h:" plus Soufunname and is left out when that name is
						// empty. setAppointmentArguments builds the same prefix without this
						// check.
						intent.putExtra("to", "h:" + foremanInfo.Soufunname);
					}
					if (!StringUtils.isNullOrEmpty(foremanInfo.Name)) {
						intent.putExtra("toagentname", foremanInfo.Name);
					}
					startActivity(intent);
				}
				break;
			case R.id.tv_clickForeman_more:
				// Replaces the ellipsized text from isShowMore with the full text and hides the
				// link, so it cannot be used twice.
				tv_foremanMessage.setText(foremanInfo.Ability);
				tv_clickForeman_more.setVisibility(View.GONE);
				break;
			case R.id.tv_clickWork_more:
				// Uses the same "</br>" to newline conversion as setForemanData, so the expanded
				// text matches the short form.
				tv_workMessage.setText(foremanInfo.WorkExperience.replace("</br>","\n"));
				tv_clickWork_more.setVisibility(View.GONE);
				break;
			case R.id.tv_clickShow_more:
				tv_foremanShow.setText(foremanInfo.RepresentativeWorks);
				tv_clickShow_more.setVisibility(View.GONE);
				break;
			case R.id.tv_back:
				parentActivity.backFragment();
				break;
			}
		}
	};

	private void initPageView(View view) {
		// The base class load layer covers the page until onPageLoadSuccess or onPageLoadError.
		initPageLoadLayer(view);
		bottomView.setVisibility(View.GONE);
	}

	private void onPageViewLoadSuccess() {
		onPageLoadSuccess();
		bottomView.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs a loaded foremanInfo. It is only called from the appointment click, which becomes
	 * reachable once the bar is visible.
	 */
	private void setAppointmentArguments(Bundle bundle) {
		bundle.putString("solvivoID", foremanInfo.Soufunid);
		bundle.putString("messageTo", "h:" + foremanInfo.Soufunname);
		bundle.putString("toagentname", foremanInfo.Name);
		bundle.putString("agentname", UtilsVar.nickname);
		bundle.putInt("from", 1);
	}

	@Override
	protected void onPageReload() {
		super.onPageReload();
		// Reached from the base class reload path, for example after onPageLoadError; it repeats
		// the whole fetch.
		dataTask = new GetForemanDataTask();
		dataTask.execute();
	}

	private class GetForemanDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Stays null if the request throws, and onPostExecute treats null as a failed load.
			String doString = null;
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("messagename",
					APPConfiguration.Network.ActionCommand.GETFOREMANINFO);
			maps.put("soufunid", foremanId);

			try {
				doString = HttpApi.getString(maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return doString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread. A non-empty response is written to "foreman.xml" and then
			// parsed. Any exception from parsing or from setForemanData, such as a non-numeric
			// Star, goes to onPageLoadError, and onPageViewLoadSuccess is then skipped.
			if (!StringUtils.isNullOrEmpty(result)) {
				WriteToFile.writeToFile("foreman.xml", result);
				try {
					foremanInfo = XmlParserManager
							.getBean(result, ForemanInfo.class);
					UtilsLog.e("foreman", foremanInfo.City + "城市");
					setForemanData();
					onPageViewLoadSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}

	}

	private void setForemanData() {
		tv_foremanName.setText(foremanInfo.Name);
		tv_foremanCity.setText(foremanInfo.City);
		// Integer.parseInt throws on null or non-numeric values; the task's catch turns that into
		// a load error.
		starLevel = Integer.parseInt(foremanInfo.Star);

		// 0 to 4 pick the matching drawable. Every other value, including negatives and anything
		// above 4, shows five stars.
		if (starLevel == 0) {
			iv_foremanStar.setImageResource(R.drawable.ostar);
		} else if (starLevel == 1) {
			iv_foremanStar.setImageResource(R.drawable.onestar);
		} else if (starLevel == 2) {
			iv_foremanStar.setImageResource(R.drawable.twostar);
		} else if (starLevel == 3) {
			iv_foremanStar.setImageResource(R.drawable.threestar);
		} else if (starLevel == 4) {
			iv_foremanStar.setImageResource(R.drawable.fourstar);
		} else {
			iv_foremanStar.setImageResource(R.drawable.fivestar);
		}

		// The score is hidden when Koubei is "0" or empty. For example, if formatNumber yields
		// "4.5", pjscore is "4.5 分" and the span runs from index 4 to 5, coloring only "分".
		if (!"0".equals(foremanInfo.Koubei)
				&& !StringUtils.isNullOrEmpty(foremanInfo.Koubei)) {
			String pjscore = StringUtils.formatNumber(foremanInfo.Koubei) + " 分";
			style = new SpannableStringBuilder(pjscore);
			style.setSpan(new ForegroundColorSpan(parentActivity.getResources()
					.getColor(R.color.ideabook_detail_descri_color)),
					StringUtils.formatNumber(foremanInfo.Koubei).length() + 1,
					pjscore.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ll_foremanPraise.setVisibility(View.VISIBLE);
			tv_foremanScore.setVisibility(View.VISIBLE);
			tv_foremanScore.setText(style);
		}else{
			// INVISIBLE keeps the praise row's space in the layout, while the score TextView is
			// removed with GONE.
			ll_foremanPraise.setVisibility(View.INVISIBLE);
			tv_foremanScore.setVisibility(View.GONE);
		}
		
		imageLoader.displayImage(foremanInfo.MemberLogo, iv_foremanFace,
				imageDisplayOptions);
		tv_foremanExperience.setText("从业年限：" + foremanInfo.WorkAge + "年");
		tv_foremanTeam.setText("施工团队：" + foremanInfo.Team + "人");

		// Each section is hidden whole when its text is empty. The allowed line counts are 1 for
		// ability, 3 for work and 1 for representative works.
		if (!StringUtils.isNullOrEmpty(foremanInfo.Ability)) {
			tv_foremanMessage.setText(foremanInfo.Ability);
			isShowMore(tv_foremanMessage, tv_clickForeman_more, foremanInfo.Ability, 1);
		} else {
			rl_foreman_ability.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(foremanInfo.WorkExperience)) {
			// 换行用"\n"代替"</br>"
			tv_workMessage.setText(foremanInfo.WorkExperience.replace("</br>","\n"));
			// The converted text is passed, so the ellipsis is measured on what is actually
			// displayed.
			isShowMore(tv_workMessage, tv_clickWork_more, foremanInfo.WorkExperience.replace("</br>","\n"), 3);
		} else {
			rl_foremanWork.setVisibility(View.GONE);
			v_foremanLine_2.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(foremanInfo.RepresentativeWorks)) {
			tv_foremanShow.setText(foremanInfo.RepresentativeWorks);
			isShowMore(tv_foremanShow, tv_clickShow_more, foremanInfo.RepresentativeWorks, 1);
		} else {
			rl_foremanShow.setVisibility(View.GONE);
			v_foremanLine_3.setVisibility(View.GONE);
		}
		if(!StringUtils.isNullOrEmpty(foremanInfo.App400)){
			// App400 is read as "number,extension". The number is formatted and the extension, if
			// any, is shown after "转".
			String[] phoneNum =  foremanInfo.App400.split(",");
			String str = CallPhonePopupWindow.formartPhone(phoneNum[0],10) + (phoneNum.length > 1 ? " 转 " + phoneNum[1] : "");
			// When App400 is empty, this TextView keeps whatever text the layout gave it.
			tv_appointForemanCall.setText(str);
		}
		// IsOnline also goes through parseInt and fails the load in the same way if it is not
		// numeric.
		setOnlineVisibility(Integer.parseInt(foremanInfo.IsOnline));
	}
	/**判断该textview是否超过指定行数
	 * @param textView 
	 * @param textViewMore  全文的button
	 * @param message
	 * @param line 本应显示为几行
	 */
	private void isShowMore(final TextView textView,final TextView textViewMore,final String message,final int line) {
		// The line count is only known after layout, so the check waits for a global layout pass.
		textView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// 测量后的行数变化
					textViewMore.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int maxLines = textView.getLineCount();
					if (maxLines > line) {
						textViewMore.setVisibility(View.VISIBLE);
						TextPaint textPaint = textView.getPaint();
						int paddingLeft = textView.getPaddingLeft();
						int paddingRight = textView.getPaddingRight();
						int textSize = (int) (textPaint.getTextSize() * 2);
						int width = ((textView.getWidth() - paddingLeft - paddingRight)
								* line - textSize);
						String ellipsis = message;
						String ss = (String) TextUtils.ellipsize(ellipsis, textPaint,
								width, TextUtils.TruncateAt.END);
						textView.setText(ss);
					} else {
						textViewMore.setVisibility(View.GONE);
					}
				}
		});
	}

	 private void setOnlineVisibility(int status){
		 // 不在线时显示预约按钮，否则显示在线咨询按钮
		 switch(status){
		 case -1: setAppointmentVisible(); break;
		 case 0: setAppointmentVisible(); break;
		 case 1: setOnlineVisible(); break;
		 default : setOnlineVisible(); break;
		 }
		 
	 }
	 
	 private void setAppointmentVisible(){
		 ll_appointment_foreman.setVisibility(View.VISIBLE);
		 ll_online_consulting_foreman.setVisibility(View.GONE);
	 }
	 
	 private void setOnlineVisible(){
		 ll_appointment_foreman.setVisibility(View.GONE);
		 ll_online_consulting_foreman.setVisibility(View.VISIBLE);
	 }

	@Override
	public void scrollY(float y) {
		// The container height is cached the first time it is nonzero; before that, scroll events
		// are dropped.
		if (screenHeight == 0) {
			if (rl_foremanView.getHeight() == 0) {
				return;
			}
			screenHeight = rl_foremanView.getHeight();
		}
		// If the content scrolls less than the bar's height, the bar is pinned fully visible at
		// the bottom with a padding of screenHeight minus the bar height.
		if (rl_sfsv_foreman.getHeight() - screenHeight < rl_foreman_bottom
				.getHeight()) {
			bottomView.setPadding(0, screenHeight - rl_foreman_bottom.getHeight(), 0, 0);
		} else {
			// y is clamped to the bar height, so the bar slides up as the user scrolls and stops
			// once fully shown. For example, with screenHeight 1000 and a 120 bar, y=50 gives
			// padding 950, and y=300 is clamped to give 880.
			if (y > rl_foreman_bottom.getHeight()) {
				y = rl_foreman_bottom.getHeight();
			}
			UtilsLog.e("高", screenHeight - (int) y + "");
			bottomView.setPadding(0, screenHeight - (int) y, 0, 0);
		}
	}
}
