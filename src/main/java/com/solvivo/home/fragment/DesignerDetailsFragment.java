/*
 * Shows one designer's profile page, built from the "dsgId" and "call" arguments. Two AsyncTasks
 * run at once: one fetches the profile with its comments, the other fetches the designer's case
 * photos, and each binds its own section when it finishes on the UI thread. The first profile
 * response binds everything. Later responses, triggered by releasing the scroll view at the
 * bottom, only append comments, with MAXCOMMENTS raised by 20 as the requested count each time.
 * The call, chat and photo clicks read the parsed designer, so they act only after the profile has
 * loaded, and the call and chat clicks also send a TongJiTask report.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.activity.ChatActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.customview.CallPhonePopupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.DesignerComments;
import com.solvivo.home.model.DesignerInfoDetail;
import com.solvivo.home.model.DesignerProduct;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.DrawableCenterTextView;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设计师详细信息
 */
public class DesignerDetailsFragment extends BaseFragment implements
		OnClickListener {
	private static final String TAG = "DesignerDetailsFragment";

	RelativeLayout relativelayout_designer,relativedescription;
	/**
	 * 设计师基本信息
	 */
	TextView tvUName, tv_city, tvUJob, tvCmsNum, koubei;
	ImageView imgUstar, imgUface;
	/**
	 * 设计师作品相册
	 */
	TextView tvPdtitle, tvDDdescription;
	TextView tv_description_title;
	LinearLayout tvDsgMoreDescription; // 点击more
	DrawableCenterTextView tvCallPhone, tvZNmssage; // 打电话 在线咨询
	ScrollView scrollview;
	TextView more_less_description;
	LinearLayout callPhonebg, sendZNmssagebg;
	LinearLayout lProductslist; // 美图列表
	LinearLayout lCmsContainer, lStarContainer; // 评价容器,评星容器

	RelativeLayout rtDgsContainer; // 防止穿透
	
	  TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7;
	  
	  /**
	   * Scratch builder reused for the phone text and then for the score text inside bindBaseData.
	   */
	  private SpannableStringBuilder style;
	/**
	 * 设计师链接传过的参数
	 */
	String dsgId;
	/**
	 * Comma-separated main number and extension from the "call" argument. bindBaseData may replace
	 * it with the designer's own exttel, and it is passed on to the call popup and to photo
	 * details.
	 */
	String exttel;

	/**
	 * 作品集封面图片地址
	 */
	String collectPdtface;

	/**
	 * Created on the first photo click and reused afterwards; later clicks rewrite its existing
	 * arguments bundle in place.
	 */
	PhotoDetailsFragment photoDetailsFragment;
	/**
	 * Comment count sent as "count". It starts at 5 and grows by 20 per load-more (5, 25, 45), and
	 * commentAddData uses it minus 20 as the slice start.
	 */
	int MAXCOMMENTS = 5;
	/**
	 * Only page 1 is requested, so at most this many cases are shown.
	 */
	final int PAGESIZE = 100;

	DesignerInfoDetail designer; // 设计师信息

	View headView;
	TextView tvBack;

	/**
	 * Latest profile task; the scroll listener checks its status so a second request never starts
	 * while one is running.
	 */
	GetDatasFromNetTask loadDesignerData;
	GetDatasDesignerProductsTask designerProductsData;

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.designer_details_layout,
				container, false);
		// isLoad must be true for the first response so that the base data gets bound. The page is
		// reused for other designers, so the description and comment paging state start over too.
		isLoad = true;
		type = 0; isloadmore = true; MAXCOMMENTS = 5;
		Bundle arguments = getArguments();
		// The page cannot load without an id; when it is missing, the fragment goes back and
		// returns a null view.
		dsgId = arguments.getString("dsgId");
		exttel = arguments.getString("call");
		UtilsLog.e("designer", "shejishi: " + dsgId + "  " + exttel);
		if (StringUtils.isNullOrEmpty(dsgId)) {
			parentActivity.backFragment();
			view = null;
		} else {
			tvUName = (TextView) view.findViewById(R.id.tvUName);
			tvUJob = (TextView) view.findViewById(R.id.tvUJob);
			tv_city = (TextView) view.findViewById(R.id.tv_city);
			tvCmsNum = (TextView) view.findViewById(R.id.tvCmsNum);
			koubei = (TextView) view.findViewById(R.id.koubei);
			imgUface = (ImageView) view.findViewById(R.id.imgUface);
			tvPdtitle = (TextView) view.findViewById(R.id.tvPdtitle);
			tvPhoneNum = (TextView) view.findViewById(R.id.tvPhoneNum);
			tvpt = (TextView) view.findViewById(R.id.tvpt);
			imgUstar = (ImageView) view.findViewById(R.id.imgUstar);
			tv_description_title=(TextView)view.findViewById(R.id.tv_description_title);
			tvDDdescription = (TextView) view.findViewById(R.id.tvDDdescription);
			tvCallPhone = (DrawableCenterTextView) view
					.findViewById(R.id.tvCallPhone);
			tvZNmssage = (DrawableCenterTextView) view
					.findViewById(R.id.tvZNmssage);
			lProductslist = (LinearLayout) view
					.findViewById(R.id.lProductslist);
			lCmsContainer = (LinearLayout) view
					.findViewById(R.id.lCmsContainer);
			rtDgsContainer = (RelativeLayout) view
					.findViewById(R.id.rtDgsContainer);
			// Setting a listener, even null, makes the container clickable, so touches stop here
			// and don't reach views beneath it.
			rtDgsContainer.setOnClickListener(null);
			lStarContainer = (LinearLayout) view
					.findViewById(R.id.lStarContainer);
			tvDsgMoreDescription = (LinearLayout) view
					.findViewById(R.id.tvDsgMoreDescription);
			tvDsgService = (TextView) view.findViewById(R.id.tvDsgService);
			tvDsgStyle = (TextView) view.findViewById(R.id.tvDsgStyle);
			tvDsgServiceArea = (TextView) view
					.findViewById(R.id.tvDsgServiceArea);
			tvDsgPrice = (TextView) view.findViewById(R.id.tvDsgPrice);
			tvDsgCompyname = (TextView) view.findViewById(R.id.tvDsgCompyname);
			tvCompyAddress = (TextView) view
					.findViewById(R.id.tvCompyAddress);
			tvDsgrepworks=(TextView)view
					.findViewById(R.id.tvDsgrepworks);
			
			scrollview = (ScrollView) view.findViewById(R.id.scrollview);
			relativelayout_designer = (RelativeLayout) view
					.findViewById(R.id.relativelayout_designer);
			
			relativedescription=(RelativeLayout)view.findViewById(R.id.relativedescription);
			more_less_description = (TextView) view
					.findViewById(R.id.more_less_description);
			
			 tv_1 = (TextView) view.findViewById(R.id.tv_1);
			 tv_2 = (TextView) view.findViewById(R.id.tv_2);
			 tv_3 = (TextView) view.findViewById(R.id.tv_3);
			 tv_4 = (TextView) view.findViewById(R.id.tv_4);
			 tv_5 = (TextView) view.findViewById(R.id.tv_5);
			 tv_6= (TextView) view.findViewById(R.id.tv_6);
			 tv_7= (TextView)view.findViewById(R.id.tv_7);
			
			
			initPageLoadLayer(view);
			// The two tasks finish in no fixed order; each binds only its own views and shares no
			// result with the other.
			loadDesignerData = new GetDatasFromNetTask();
			loadDesignerData.execute();
			designerProductsData = new GetDatasDesignerProductsTask();
			designerProductsData.execute();
			tvCallPhone.setOnClickListener(this);
			tvZNmssage.setOnClickListener(this);
			tvPhoneNum.setOnClickListener(this);
			more_less_description.setOnClickListener(this);
			tvpt.setOnClickListener(this);

			// tvBack must exist before setBackTitleByReferrer and the title argument set its text.
			initHeadView(inflater);
			String fromfragment = arguments.getString("from");
			setBackTitleByReferrer(fromfragment);
			
			  // 滑到底部时加载更多评论
			  scrollview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only on finger release; returning false leaves normal scrolling to the
					// ScrollView.
					if(event.getAction() == MotionEvent.ACTION_UP){
						
						int scrollY = scrollview.getScrollY();
						
						// At the bottom, scrollY equals content height minus viewport height; for
						// example, content of 3000 px in a 1200 px viewport reaches bottom at
						// 1800.
						if(scrollY == (relativelayout_designer.getHeight() - scrollview.getHeight())){
							if(isloadmore && loadDesignerData.getStatus() == AsyncTask.Status.FINISHED){
								// With isLoad false, the response only appends comments and leaves
								// the bound profile alone.
								isLoad = false;
								MAXCOMMENTS = MAXCOMMENTS + 20;
								loadDesignerData = new GetDatasFromNetTask();
								loadDesignerData.execute();
							}
						}
					}
					return false;
				}
			});
			  
			// A non-empty title argument overrides the back text set from the referrer.
			String title = arguments.getString("title");
			if (!StringUtils.isNullOrEmpty(title)) {
				tvBack.setText(arguments.getString("title"));
			}
		}

		return view;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_common_back, null);
		tvBack = (TextView) headView.findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
	}

	@Override
	protected void onPageReload() {
		loadDesignerData = new GetDatasFromNetTask();
		loadDesignerData.execute();
	}
	/**
	 * True means the next profile response binds the base data and the whole comment list; false
	 * means it appends only the new slice of comments.
	 */
	Boolean isLoad = true;
	/**
	 * Cleared when the parsed comment list is null or longer than the requested count; after that,
	 * scrolling to the bottom loads nothing.
	 */
	Boolean isloadmore =true;
	/**
	 * Full description text before ellipsizing, restored by the "more" click.
	 */
	String simpleDescrip;
	/**
	 * 0 when the description came from desigexperience, 1 when it fell back to one of the detail
	 * fields; it decides what the "more" click does.
	 */
	int type=0;
	/**
	 * Scratch line count shared by the description and comment layout listeners.
	 */
	int maxLines;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			parentActivity.backFragment();
			break;
		case R.id.tvPhoneNum:
		case R.id.tvpt:
		case R.id.tvCallPhone: {

			Analytics.trackEvent("搜房家居-2.2.0-设计师详情页", "点击", "打电话", 1);
			// The popup needs designer.address; before the profile loads, the exception is
			// swallowed and no popup appears.
			try {
				win = new CallPhonePopupWindow(mApplication, exttel,
						designer.address);
				win.setFocusable(true);
				win.update();
				win.showAtLocation(rtDgsContainer, Gravity.CENTER_VERTICAL, 0, 0);
			} catch (Exception e) {
			}
			if (designer != null && !StringUtils.isNullOrEmpty(designer.soufunid)) {
				// Flag "1" reports a call; the chat branch sends "0".
				new TongJiTask("1", "", designer.soufunid).execute();
			}

		}
			break;
		case R.id.tvZNmssage: {
			if (designer != null) {
				Analytics.trackEvent("搜房家居-2.2.0-设计师详情页", "点击", "在线咨询", 1);
				// Opens chat with a prefilled message. The recipient extras are added only when
				// the designer's name fields are non-empty.
				String content = "我正在关注您的设计作品，希望和您了解更多细节";
				Intent intent = new Intent(parentActivity, ChatActivity.class);
				intent.putExtra("message", content);
				intent.putExtra("send", true);
				intent.putExtra("agentname", UtilsVar.nickname);
				if (!StringUtils.isNullOrEmpty(designer.soufunname)) {
					intent.putExtra("to", "h:" + designer.soufunname);
				}
				if (!StringUtils.isNullOrEmpty(designer.desigername)) {
					intent.putExtra("toagentname", designer.desigername);
				}
				startActivity(intent);
				if (!StringUtils.isNullOrEmpty(designer.soufunid)) {
					new TongJiTask("0", "", designer.soufunid).execute();
				}
			}
			break;
		}
		case R.id.more_less_description:
			// For type 0, the full text replaces the ellipsized one. For type 1, the description
			// only repeats a detail row, so it is hidden and the detail block is shown instead.
			if(type==0){
				tvDDdescription.setText(simpleDescrip);
				tvDsgMoreDescription.setVisibility(View.VISIBLE);
				more_less_description.setVisibility(View.GONE);
			}else{
				tvDsgMoreDescription.setVisibility(View.VISIBLE);
				relativedescription.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * 显示顶部导航
	 * 
	 * @param fromfragment
	 *            上一个fragment
	 */
	private void setBackTitleByReferrer(String fromfragment) {
		// The referrer name is compared in lower case; a null or empty referrer leaves the current
		// back text.
		if (!StringUtils.isNullOrEmpty(fromfragment)) {
			if (fromfragment.toLowerCase().equals("photopredetailsfragment")) {
				tvBack.setText("返回");
			} else {
				tvBack.setText("设计师");
			}
		}
	}

	/**
	 * 绑定设计师基本资料
	 */
	private void bindBaseData() {
		// Runs only for a response handled while isLoad is true; with no parsed designer it binds
		// nothing.
		if (designer == null) {
			UtilsLog.e("designer", "设计师数据为空");
			return;
		}
		tvUName.setText(designer.desigername);
		tv_city.setText(designer.cityname+"");
		
		// When the "call" argument has no comma-separated extension, the designer's own exttel
		// replaces it. The text below adds the second part, when there is one, as the extension.
		String[] phoneNum = (exttel == null ? "" : exttel).split(","); 
		// For example, "4008,123" keeps two parts, while "4008" or an empty string gives one part,
		// so the designer's exttel is used instead.
		if(phoneNum.length<=1){
			exttel = designer.exttel;
			phoneNum = exttel.split(",");
		}
		
		if(!StringUtils.isNullOrEmpty(exttel)){
			// The number is formatted by formartPhone with 10, and " 转 " plus the extension
			// follows when a second part exists.
			String str = CallPhonePopupWindow.formartPhone(phoneNum[0], 10)+(phoneNum.length > 1 ? " 转 "+phoneNum[1] : "");
			style = new SpannableStringBuilder(
					str);
			if(phoneNum.length > 1){
				// The colored range is a fixed one-character offset, so it falls on a given
				// character only for a fixed formatted length.
				style.setSpan(new ForegroundColorSpan(Color.BLACK), 13, 14,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvPhoneNum.setText(style);
			tvpt.setVisibility(View.VISIBLE);
			tvCallPhone.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the label's space in the layout; the call button stays visible in
			// both branches.
			tvpt.setVisibility(View.INVISIBLE);
			tvCallPhone.setVisibility(View.VISIBLE);
		}
		
		if (!StringUtils.isNullOrEmpty(designer.memlogo)) {
			imageLoader.displayImage(designer.memlogo, imgUface);
		}

		if (!StringUtils.isNullOrEmpty(designer.pjscore)) {
			String cmsNum = StringUtils.formatNumber(designer.pjscore);
			// A formatted score of "0.0" counts as no rating and hides the rating label, score and
			// stars. Otherwise the span colors only the trailing "分".
			if (!"0.0".equals(cmsNum)) {
				cmsNum += " 分";
				style = new SpannableStringBuilder(cmsNum);
				style.setSpan(new ForegroundColorSpan(parentActivity
						.getResources().getColor(
								R.color.ideabook_detail_descri_color)), cmsNum
						.length() - 1, cmsNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tvCmsNum.setText(style);
				koubei.setVisibility(View.VISIBLE);
				tvCmsNum.setVisibility(View.VISIBLE);
				imgUstar.setVisibility(View.VISIBLE);
			} else {
				koubei.setVisibility(View.GONE);
				tvCmsNum.setVisibility(View.GONE);
				imgUstar.setVisibility(View.GONE);
			}
		}

		// At most the first two service types are shown; "A,B,C" gives "A,B", and "," splits to an
		// empty array, which gives empty text.
		String[] Jobdata = designer.servicetypename.split(",");
		if (Jobdata.length >= 2)
			tvUJob.setText(Jobdata[0] + "," + Jobdata[1]);
		else if (Jobdata.length >= 1)
			tvUJob.setText(Jobdata[0]);
		else
			tvUJob.setText("");


		// Star counts 0 to 4 map to their images, and any other number, including negatives, shows
		// five stars. A non-numeric count throws, which is caught and leaves the current image.
		int starlevel = 0;
		try {
			if (!StringUtils.isNullOrEmpty(designer.starnum))
				starlevel = Integer.parseInt(designer.starnum);
			if (starlevel == 0) {
				imgUstar.setImageResource(R.drawable.ostar);
			} else if (starlevel == 1) {
				imgUstar.setImageResource(R.drawable.onestar);
			} else if (starlevel == 2) {
				imgUstar.setImageResource(R.drawable.twostar);
			} else if (starlevel == 3) {
				imgUstar.setImageResource(R.drawable.threestar);
			} else if (starlevel == 4) {
				imgUstar.setImageResource(R.drawable.fourstar);
			} else {
				imgUstar.setImageResource(R.drawable.fivestar);
			}

		} catch (Exception e) {
		}

	
		// Description priority: experience first, then the first non-empty of service, style,
		// area, price, company and address, each with a label. If all are empty, the description
		// block is hidden.
		if(!StringUtils.isNullOrEmpty(designer.desigexperience)){
			simpleDescrip=designer.desigexperience;
			tvDDdescription.setText(simpleDescrip);
			
		}else if(!StringUtils.isNullOrEmpty(designer.servicetypename)){
			 type=1;
			simpleDescrip="提供服务: "+designer.servicetypename;
			tvDDdescription.setText(simpleDescrip);
			
		}else if(!StringUtils.isNullOrEmpty(designer.style)){
			 type=1;
			simpleDescrip="擅长风格: "+designer.style;
			tvDDdescription.setText(simpleDescrip);
		}else if(!StringUtils.isNullOrEmpty(designer.area)){
			 type=1;
			simpleDescrip="服务区域: "+designer.area;
			tvDDdescription.setText(simpleDescrip);
		}else if(!StringUtils.isNullOrEmpty(designer.price)){
			 type=1;
			simpleDescrip="收费标准: "+designer.price;
			tvDDdescription.setText(simpleDescrip);
		}else if(!StringUtils.isNullOrEmpty(designer.companyname)){
			 type=1;
			simpleDescrip="公司名称: "+designer.companyname;
			tvDDdescription.setText(simpleDescrip);
		}else if(!StringUtils.isNullOrEmpty(designer.address)){
			 type=1;
			simpleDescrip="公司地址: "+designer.address;
			tvDDdescription.setText(simpleDescrip);
		}else{
			relativedescription.setVisibility(View.GONE);
		}
		
		
		// 布局完成后把简介截断到两行
		tvDDdescription.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it run once; the setText below would
						// otherwise trigger another layout and another call.
						tvDDdescription.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						maxLines = tvDDdescription.getLineCount();

							UtilsLog.d("message","全局监听"+String.valueOf(maxLines));
							// The text is ellipsized to two lines' width minus six text sizes; for
							// a 700 px view with 20 px padding on each side and 40 px text, that
							// is 660*2-240 = 1080 px. A single line just gets "..." appended, and
							// zero lines are left as they are.
							if(maxLines > 1){
									TextPaint paint = tvDDdescription.getPaint();
		
									int left = tvDDdescription.getPaddingLeft();
									int right = tvDDdescription.getPaddingRight();
		
									int buffer = (int) (paint.getTextSize() * 6.0f);
		
									int expectLinesWidth = (tvDDdescription
											.getWidth() - left - right)* (2) - buffer;
									String ellipsizeStr = (String) TextUtils
											.ellipsize(simpleDescrip, paint,
													expectLinesWidth,
													TextUtils.TruncateAt.END);
									tvDDdescription.setText(ellipsizeStr);
							}else if(maxLines == 1){
								tvDDdescription.setText(simpleDescrip+"...");
							}
					}
				});

		// Each detail row hides its label (tv_1 service, tv_2 style, tv_3 area, tv_7 works, tv_4
		// price, tv_5 company, tv_6 address) together with its value when the field is empty.
		if(!StringUtils.isNullOrEmpty(designer.servicetypename)){
			tvDsgService.setText(designer.servicetypename);
		}else{
			tv_1.setVisibility(View.GONE);
			tvDsgService.setVisibility(View.GONE);
		}
		if(!StringUtils.isNullOrEmpty(designer.area)){
			tvDsgServiceArea.setText(designer.area);
		}else{
			tv_3.setVisibility(View.GONE);
			tvDsgServiceArea.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isNullOrEmpty(designer.style)){
		tvDsgStyle.setText(designer.style);
		}else{
			tv_2.setVisibility(View.GONE);
			tvDsgStyle.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isNullOrEmpty(designer.repworks)){
			tvDsgrepworks.setText(designer.repworks);
			}else{
				tv_7.setVisibility(View.GONE);
				tvDsgrepworks.setVisibility(View.GONE);
			}
		
		if(!StringUtils.isNullOrEmpty(designer.price)){
			tvDsgPrice.setText(designer.price + "/平米");
		}else{
			tv_4.setVisibility(View.GONE);
			tvDsgPrice.setVisibility(View.GONE);
		}
		
		if(!StringUtils.isNullOrEmpty(designer.companyname)){
			tvDsgCompyname.setText(designer.companyname);
		}else{
			tv_5.setVisibility(View.GONE);
			tvDsgCompyname.setVisibility(View.GONE);
		}
		if(!StringUtils.isNullOrEmpty(designer.address)){
			tvCompyAddress.setText(designer.address);
			}else{
				tv_6.setVisibility(View.GONE);
			}

	}

	/**
	 * 绑定评论
	 */
	private void bindDesignerComments(List<DesignerComments> commentslist) {
		// The adapter is used only to build row views, which are appended to the container;
		// nothing is removed, so load-more calls pass only the new slice. A null or empty list
		// adds nothing.
		if (commentslist != null && commentslist.size() >= 1) {
			DesignerCommentsAdapter dAdapter = new DesignerCommentsAdapter(
					parentActivity.getApplicationContext(), commentslist);
			int ccount = dAdapter.getCount();
			for (int i = 0; i < ccount; i++) {
				View itemView = dAdapter.getView(i, null, null);
				lCmsContainer.addView(itemView);
			}
		}
	}

	/**
	 * Builds one comment row: the bolded author name, a star image, and text cut to two lines with
	 * a "more" link that restores the full text.
	 */
	class DesignerCommentsAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<DesignerComments> commentslist;

		public DesignerCommentsAdapter(Context mContxt,
				List<DesignerComments> cms) {
			commentslist = cms;
			inflater = LayoutInflater.from(mContxt);
		}

		@Override
		public int getCount() {
			return commentslist.size();
		}

		@Override
		public Object getItem(int position) {
			return commentslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// bindDesignerComments always passes null, so each row is freshly inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.designer_comments_list_item,
						null);
			}
			final TextView tvCmsContent = (TextView) view
					.findViewById(R.id.tvCmsContent);
			final TextView more_less_descrip = (TextView) view.findViewById(R.id.more_less_descrip);
			LinearLayout llayout = (LinearLayout) view
					.findViewById(R.id.cmsStars);
			ImageView imageStar = (ImageView) view.findViewById(R.id.imgDsgUstar);
			final DesignerComments dCms = commentslist.get(position);
			String content;
			if (!StringUtils.isNullOrEmpty(dCms.content)) {
				// The bold range covers the name plus the colon; for name "Li", "Li: good" bolds
				// indices 0 to 3, that is "Li:".
				content = dCms.soufunname + ": " + dCms.content;
				
				SpannableStringBuilder style = new SpannableStringBuilder(
						content);
				style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						dCms.soufunname.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 粗体
				tvCmsContent.setText(style);
			
			}else{
				// Here the row text is left as inflated, but the joined string still feeds the
				// "more" click.
				content = dCms.soufunname + ": " + dCms.content;
			}

			int st = 0;
			try {
				if (!StringUtils.isNullOrEmpty(dCms.starnum))
					st = Integer.parseInt(dCms.starnum);
				// Both 0 and 1 show one star; values above 4 or below 0 show five, and a
				// non-numeric count keeps the layout's image.
				if (st == 0) {
					imageStar.setImageResource(R.drawable.onestar);
				} else if (st == 1) {
					imageStar.setImageResource(R.drawable.onestar);
				} else if (st == 2) {
					imageStar.setImageResource(R.drawable.twostar);
				} else if (st == 3) {
					imageStar.setImageResource(R.drawable.threestar);
				} else if (st == 4) {
					imageStar.setImageResource(R.drawable.fourstar);
				} else {
					imageStar.setImageResource(R.drawable.fivestar);
				}

			} catch (Exception e) {
			}
			final String s = content;
			// Restores the full bolded comment and hides the link, so it works once per row.
			more_less_descrip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 SpannableStringBuilder style = new SpannableStringBuilder(
								s);
						style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
								dCms.soufunname.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 粗体
						tvCmsContent.setText(style);
						 more_less_descrip.setVisibility(View.GONE);
				}
			});
			
			// 布局完成后把评论截断到两行
			tvCmsContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							tvCmsContent.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							maxLines = tvCmsContent.getLineCount();

								UtilsLog.d("message","全局监听"+String.valueOf(maxLines));
								// More than two lines are ellipsized with the same two-line width
								// rule as the description and then bolded again; two lines or
								// fewer need no link.
								if(maxLines > 2){
									TextPaint paint = tvCmsContent.getPaint();
		
									int left = tvCmsContent.getPaddingLeft();
									int right = tvCmsContent.getPaddingRight();
		
									int buffer = (int) (paint.getTextSize() * 6.0f);
		
									int expectLinesWidth = (tvCmsContent
											.getWidth() - left - right)* (2) - buffer;
									String ellipsizeStr = (String) TextUtils
											.ellipsize(s, paint,
													expectLinesWidth,
													TextUtils.TruncateAt.END);
									 SpannableStringBuilder style = new SpannableStringBuilder(
												ellipsizeStr);
										style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
												dCms.soufunname.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 粗体
										tvCmsContent.setText(style);
								}else{
									more_less_descrip.setVisibility(View.GONE);
								}
						}
					});
			
		
			return view;
		}
	}

	/**
	 * 显示设计师美图
	 * 
	 * @param products
	 *            美图list
	 */
	private void bindDesignerProduct(List<DesignerProduct> products) {
		// The "全部美图" cover tile comes first, added only when the case task found a FirstPic,
		// followed by one tile per case.
		if (!StringUtils.isNullOrEmpty(collectPdtface)) {
			View fList = createCollectPdtFaceView();
			lProductslist.addView(fList);
		}
		if (products != null) {
			DesignerProductListAdapter dAdapter = new DesignerProductListAdapter(
					parentActivity.getApplicationContext(), products);
			int pcount = products.size();
			for (int i = 0; i < pcount; i++) {
				View itemView = dAdapter.getView(i, null, null);
				lProductslist.addView(itemView);
			}
			// Asks the parents not to intercept the current touch gesture.
			lProductslist.requestDisallowInterceptTouchEvent(true);
		}
	}

	class DesignerProductListAdapter extends BaseAdapter {

		List<DesignerProduct> productList;
		LayoutInflater inflater;

		public DesignerProductListAdapter(Context mContxt,
				List<DesignerProduct> productList) {
			this.productList = productList;
			inflater = LayoutInflater.from(mContxt);
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View Cview, ViewGroup arg2) {
			if (Cview == null) {
				Cview = inflater.inflate(R.layout.designer_pdtphoto_item, null);
			}
			TextView tvPdtPtoName = (TextView) Cview
					.findViewById(R.id.tvPdtPtoName);
			ImageView imgPdtFace = (ImageView) Cview
					.findViewById(R.id.imgPdtFace);
			DesignerProduct pdt = productList.get(position);
			String face = StringUtils.getImgPath(pdt.PicUrl.trim(), 200, 200,
					true);
			imageLoader.displayImage(face, imgPdtFace, imageDisplayOptions);
			tvPdtPtoName.setText(pdt.CaseName);
			Cview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (designer != null) {
						Analytics.trackEvent("搜房家居-2.2.0-设计师详情页", "点击",
								"装修设计确定", 1);
						// The arguments bundle is the same object on reuse, so writing into it
						// updates the fragment without calling setArguments again.
						if (photoDetailsFragment == null) {
							Bundle bundle = new Bundle();
							setPhotoDetailsArgus(bundle);
							photoDetailsFragment = new PhotoDetailsFragment();
							photoDetailsFragment.setArguments(bundle);
						}else{
							Bundle bundle = photoDetailsFragment.getArguments();
							setPhotoDetailsArgus(bundle);
						}
						parentActivity.startFragment(photoDetailsFragment, true);
					}
				}
				private void setPhotoDetailsArgus(Bundle bundle) {
					// A case tile passes its own case id with from 5, while the cover tile passes
					// the designer id with from 4.
					bundle.putString("caseid", pdt.CaseID);
					bundle.putInt("from", 5);
					bundle.putInt("position", 0);
					bundle.putString("designername", designer.desigername);
					bundle.putString("designercompany", designer.companyname);
					bundle.putString("designerpjscore",
							designer.pjscore);
					bundle.putString("designermemberlogo", designer.memlogo);
					bundle.putString("designersoufunid", designer.soufunid);
					bundle.putString("designersoufunname",
							designer.soufunname);
					bundle.putString("isdesigner", "2");
					bundle.putString("call", exttel);
				}
			});

			return Cview;
		}

	}

	/**
	 * *装修设计确定作品集 （全部美图）
	 * 
	 * @return View
	 */
	private View createCollectPdtFaceView() {
		// Uses the same tile layout as a case, but its click opens all photos rather than one
		// case.
		View v = LayoutInflater.from(parentActivity.getApplicationContext())
				.inflate(R.layout.designer_pdtphoto_item, null);

		TextView tvPdtPtoName = (TextView) v.findViewById(R.id.tvPdtPtoName);
		ImageView imgPdtFace = (ImageView) v.findViewById(R.id.imgPdtFace);
		String choice = StringUtils.getImgPath(collectPdtface, 200, 200, true);
		imageLoader.displayImage(choice, imgPdtFace, imageDisplayOptions);
		tvPdtPtoName.setText("全部美图");

		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (designer != null) {
					Analytics.trackEvent("搜房家居-2.2.0-设计师详情页", "点击",
							"装修设计确定", 1);
					if (photoDetailsFragment == null) {
						Bundle bundle = new Bundle();
						setPhotoDetailsArgu(bundle);
						photoDetailsFragment = new PhotoDetailsFragment();
						photoDetailsFragment.setArguments(bundle);
					}else{
						Bundle bundle = photoDetailsFragment.getArguments();
						setPhotoDetailsArgu(bundle);
					}
					parentActivity.startFragment(photoDetailsFragment, true);
				}
			}
			private void setPhotoDetailsArgu(Bundle bundle) {
				// solvivoId is set only when designer data has been parsed, and the click is
				// ignored until designer is non-null.
				bundle.putString("soufunid", solvivoId);
				bundle.putInt("from", 4);
				bundle.putInt("position", 0);
				bundle.putString("designername", designer.desigername);
				bundle.putString("designercompany", designer.companyname);
				bundle.putString("designerpjscore", designer.pjscore);
				bundle.putString("designermemberlogo", designer.memlogo);
				bundle.putString("designersoufunid", designer.soufunid);
				bundle.putString("designersoufunname", designer.soufunname);
				bundle.putString("isdesigner", "2");
				bundle.putString("call", exttel);
			}
		});
		return v;
	}

	/**
	 * 设计师基本资料参数
	 * 
	 * @return
	 */
	private Map<String, String> getRequestParams() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("messagename", APPConfiguration.Network.ActionCommand.GETDESIGNERINFO);
		maps.put("soufunid", dsgId);
		// The server is asked for the first MAXCOMMENTS comments, so every load-more response
		// repeats the earlier ones and commentAddData slices them off.
		maps.put("count", String.valueOf(MAXCOMMENTS));
		return maps;
	}

	/**
	 * Copy of designer.soufunid, refreshed on every successful profile parse.
	 */
	String solvivoId;

	protected class GetDatasFromNetTask extends
			AsyncTask<String, Void, String > {
		@Override
		protected String doInBackground(String... values) {
			String result = null;
			try {
				// Any network error leaves the result null, which shows the page's error state in
				// onPostExecute.
				result = HttpApi.getString(getRequestParams());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				onPageLoadSuccess();
				try {
					// Clearing designer first means a failed parse leaves it null, so the click
					// handlers do nothing. An empty list throws at get(0), which is caught.
					designer = null;
					List<DesignerInfoDetail> details = XmlParserManager
							.getBeanList(result, "designer",
									DesignerInfoDetail.class);
					designer = details.get(0);
					solvivoId = designer.soufunid;
					if (isLoad) {
						bindBaseData();
					}

				} catch (Exception e1) {
				}

				// Comments are parsed in their own try block, so a comment failure does not undo
				// the profile binding.
				try {
					List<DesignerComments> commentslist = XmlParserManager
						.getBeanList(result, "comment",
								DesignerComments.class);
					// A list no longer than the request is bound: all of it on the first load,
					// only the new slice on later ones. A longer or null list stops further
					// loading and binds nothing.
					if (commentslist != null && commentslist.size() <= MAXCOMMENTS) {
						if (isLoad) {
							bindDesignerComments(commentslist);
						} else {
							 bindDesignerComments(commentAddData(commentslist));
						}
					} else {
						isloadmore=false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				onPageLoadError();
			}
		}
		/**
		 * Keeps comments from index MAXCOMMENTS-20 onward as new objects. For a request of 25, a
		 * reply of 25 gives indices 5 to 24, a reply of 12 gives indices 5 to 11, and a reply of 4
		 * gives an empty list.
		 */
		private List<DesignerComments> commentAddData(
				List<DesignerComments> comments) {

			List<DesignerComments> commentList = new ArrayList<DesignerComments>();

			for (int i = MAXCOMMENTS - 20; i < comments.size(); i++) {
				DesignerComments desComment = new DesignerComments();
				desComment.content = comments.get(i).content;
				desComment.soufunid = comments.get(i).soufunid;
				desComment.soufunname = comments.get(i).soufunname;
				desComment.starnum = comments.get(i).starnum;
				commentList.add(desComment);
			}
			return commentList;
		}
	}

	/**
	 * Fetches one page of up to PAGESIZE cases. A failed request returns null, whose parse error
	 * is only printed, so no error state is shown for photos.
	 */
	protected class GetDatasDesignerProductsTask extends
			AsyncTask<String, Void, String > {
		@Override
		protected String doInBackground(String... values) {
			String result = null;
			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", APPConfiguration.Network.ActionCommand.GETDESIGNERCASE);
				maps.put("soufunid", dsgId);
				maps.put("page", "1");
				maps.put("pagesize", String.valueOf(PAGESIZE));
				result = HttpApi.getString(maps);
			} catch (Exception e) {

			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				DesignerProduct totalpic = XmlParserManager.getBean(result,
						"root", DesignerProduct.class);
				// The cover image must be set before bindDesignerProduct, which checks it to add
				// the cover tile.
				collectPdtface = totalpic.FirstPic;
				UtilsLog.i("111", collectPdtface);
				List<DesignerProduct> l_pros = XmlParserManager.getBeanList(
						result, "CasesInfo", DesignerProduct.class);

				bindDesignerProduct(l_pros);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	CallPhonePopupWindow win;
	TextView tvPhoneNum, tvDsgService,
			tvDsgServiceArea, tvDsgStyle, tvDsgPrice, tvDsgCompyname,tvpt,
			tvCompyAddress,tvDsgrepworks;

	/**
	 * Fire-and-forget report sent with messagename "getChatORPhone" plus the flag, picture id and
	 * designer id; the response is ignored.
	 */
	public static class TongJiTask extends AsyncTask<String, Void, String> {
		public String designerId;
		String flag;
		public String picid;

		/**
		 * The arguments are flag, picture id and designer id, in that order; this class passes "1"
		 * for calls, "0" for chat and an empty picture id.
		 */
		public TongJiTask(String _flag, String picId, String designId) {
			this.flag = _flag;
			this.picid = picId;
			this.designerId = designId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... values) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("messagename", "getChatORPhone");
			maps.put("flag", flag);
			maps.put("picid", picid);
			maps.put("designerid", designerId);
			String result = null;
			try {
				result = HttpApi.getString(maps);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Delegates to initView, so a missing designer id yields a null content view.
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getHeadView() {
		// Creates the header on demand when it is requested before initView has run, inflating
		// with the application context.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public int getWindowScrrenFeature() {
		return Window.FEATURE_PROGRESS;
	}

	@Override
	public int getScrrenOrientation() {
		// Records in the shared MemoryCache flag that the current screen is not landscape before
		// asking for portrait.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// tvBack exists here because initView or getHeadView has already created the header.
		tvBack.invalidate();
	}
}
