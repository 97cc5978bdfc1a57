/*
 * Shows one question and its answers. The question id from the arguments starts a background
 * fetch, the XML reply is parsed on a worker thread, and the results are posted back through a
 * main-thread Handler into a list whose adapter puts a question header at position 0, ahead of one
 * row per answer. Pull-to-refresh and a newly posted answer both re-run the same fetch as
 * refreshes. For these, isLoading stops a second fetch from starting, decides whether the refresh
 * indicators are stopped and whether a failure shows the error page. The header's answer button
 * goes through login first when needed, its picture opens a photo detail page built from the
 * Picture argument, and the question image is center-cropped to a 5:7 width-to-height frame sized
 * to the screen width.
 */
package com.solvivo.home.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.PullRefreshListView;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Answer;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.QuestionDetails;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回答列表
 * 
 */
@SuppressLint("NewApi")
public class AnswersListFragment extends BaseFragment {
	protected static final String TAG = "AnswersListFragment";
	XListView xlv_answers;
	View headView, questionListHeader;
	TextView tv_question_time, tv_question_title, tv_asker_name,
			tv_answer_number, tv_question_content, tv_answer_number2,
			tv_questionlist_back;
	ImageView iv_answer_question, iv_asker_portrait, iv_question_pic,
			iv_answer_icon;
	PullRefreshListView lv_answers;
	private AnswersAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Written by the parsing worker thread and read on the main thread once a posted runnable
	 * runs.
	 */
	private List<Answer> answerList;
	/**
	 * Null until the first successful parse; the answer button and the header rendering both read
	 * it.
	 */
	private QuestionDetails questionDetail;
	LoginFragment loginFragment;
	AnswersAdapter answersAdapter;
	AnswerQuestionFragment answerQuestionFragment;
	/**
	 * Image address from the arguments; it, not the question details, decides which picture the
	 * header loads.
	 */
	private String picurl;
	/**
	 * Source of the single PictureSimp handed to the photo detail page; when absent, tapping the
	 * header picture opens nothing.
	 */
	private Picture pic;
	private ArrayList<PictureSimp> picSimpList;
	PhotoDetailsFragment detailFragment;
	/**
	 * Seeded from the arguments but overwritten from the adapter's count each time the header is
	 * drawn.
	 */
	private String answerCount;
	/**
	 * Set only by pull-to-refresh and the after-answer callback and cleared at the end of each
	 * task's onPostExecute, so initial loads and page reloads run with it false.
	 */
	private boolean isLoading = false;
	/**
	 * Created with the fragment; the parse worker uses it to run view updates on the thread that
	 * built it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 用作回传isdesigner给相册的标示符(1:是设计师:0:不是设计师)
	 */
	private String isDesigner = "0";

	/**
	 * Arguments must be present, because every lookup calls getArguments() without a null check.
	 * The fetch starts before answerCount, picurl, pic and isDesigner are read, which works
	 * because the task's result is delivered on the main thread only after this method returns.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.questionlist_layout, container,
				false);
		picSimpList = new ArrayList<PictureSimp>();
		this.inflater = inflater;
		initHeadView(inflater);
		xlv_answers = (XListView) v.findViewById(R.id.xlv_answers);
		xlv_answers.setPullRefreshEnable(true);
		// Paging is off and onLoadMore below is empty, so the list holds only the answers parsed
		// from the one detail reply.
		xlv_answers.setPullLoadEnable(false);
		initPageLoadLayer(v);
		// The empty-statement branch means a missing qid leaves the page without any fetch.
		if (StringUtils.isNullOrEmpty(getArguments().getString("qid")))
			;
		else
			getQuestionDetails(getArguments().getString("qid"));
		if (StringUtils.isNullOrEmpty(getArguments().getString("answercount")))
			;
		else
			answerCount = getArguments().getString("answercount");
		if (StringUtils.isNullOrEmpty(getArguments().getString("picurl")))
			;
		else
			picurl = getArguments().getString("picurl");
		if (getArguments().getSerializable("pic") != null)
			pic = (Picture) getArguments().getSerializable("pic");
		if (StringUtils.isNullOrEmpty(getArguments().getString("isdesigner")))
			;
		else
			isDesigner = getArguments().getString("isdesigner");
		setListener();
		// 分析
		Analytics.showPageView("\u641c\u623f\u5bb6\u5c45-2.2.0-\u95ee\u9898\u8be6\u60c5\u9875");
		return v;
	}

	@Override
	protected void onPageReload() {
		// Re-runs the fetch without setting isLoading, so a failure still reaches the error page
		// and the refresh indicators are left alone.
		if (StringUtils.isNullOrEmpty(getArguments().getString("qid")))
			;
		else
			getQuestionDetails(getArguments().getString("qid"));
		super.onPageReload();
	}

	/**
	 * Inflates a fresh header and rebinds every header field to it; getView calls this each time
	 * position 0 is drawn, so the fields point at the header most recently returned.
	 */
	private void initListViewHeader(LayoutInflater inflater) {
		questionListHeader = inflater.inflate(
				R.layout.questionlist_header_layout, null);
		tv_question_time = (TextView) questionListHeader
				.findViewById(R.id.tv_question_time);
		tv_question_title = (TextView) questionListHeader
				.findViewById(R.id.tv_question_title);
		tv_asker_name = (TextView) questionListHeader
				.findViewById(R.id.tv_asker_name);
		iv_asker_portrait = (ImageView) questionListHeader
				.findViewById(R.id.iv_asker_portrait);
		tv_answer_number = (TextView) questionListHeader
				.findViewById(R.id.tv_answer_number);
		tv_question_content = (TextView) questionListHeader
				.findViewById(R.id.tv_question_content);
		iv_question_pic = (ImageView) questionListHeader
				.findViewById(R.id.iv_question_pic);
		tv_answer_number2 = (TextView) questionListHeader
				.findViewById(R.id.tv_answer_number2);
		iv_answer_icon = (ImageView) questionListHeader
				.findViewById(R.id.iv_answer_icon);

	}

	/**
	 * getHeadView may build this lazily; initView always builds a new one and replaces headView.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_common_back, null);
		tv_questionlist_back = (TextView) headView.findViewById(R.id.tv_back);
		iv_answer_question = (ImageView) headView
				.findViewById(R.id.iv_answer_question);
		iv_answer_question.setVisibility(View.VISIBLE);
		tv_questionlist_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分析
				Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u95ee\u9898\u8be6\u60c5\u9875",
						"\u70b9\u51fb", "\u8fd4\u56de", 1);
				parentActivity.backFragment();
			}
		});
	}

	private void setListener() {
		// One AnswerQuestionFragment is reused across taps, with its qid and qpics refreshed in
		// place and its listener replaced on each tap.
		iv_answer_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u95ee\u9898\u8be6\u60c5\u9875",
						"\u70b9\u51fb",
						"\u56de\u7b54", 1);
				// questionDetail is dereferenced below, so a tap before the details have loaded
				// is ignored.
				if (questionDetail == null)
					return;
				if (answerQuestionFragment == null) {
					answerQuestionFragment = new AnswerQuestionFragment();
					Bundle args = new Bundle();
					args.putString("qid", questionDetail.Qid);
					args.putString("qpics", questionDetail.QPics);
					answerQuestionFragment.setArguments(args);
				} else {
					answerQuestionFragment.getArguments().putString("qid",
							questionDetail.Qid);
					answerQuestionFragment.getArguments().putString("qpics",
							questionDetail.QPics);
				}
				answerQuestionFragment
						.setOnAnswerQuestionListener(new AnswerQuestionFragment.OnAnswerQuestionsListener() {

							@Override
							public void onAnswerQuestion() {
								// Runs the fetch as a refresh, so a pull-to-refresh that starts
								// meanwhile is skipped and a failure keeps the current list
								// instead of showing the error page.
								if (isLoading == false) {
									isLoading = true;
									if (StringUtils.isNullOrEmpty(getArguments()
											.getString("qid")))
										;
									else
										getQuestionDetails(getArguments()
												.getString("qid"));
								}
								// The photo page below reloads its questions with the new count.
								if (onRefreshQuestionsListener != null)
									onRefreshQuestionsListener.onRefreshQOrder(questionDetail.PicId);

							}
						});
				// When not logged in, login is pushed first and, on success, popped and replaced
				// by the answer page; the login fragment is reused and its listener replaced on
				// each tap.
				boolean alreadyLogin = mApplication.getLoginState();
				if (!alreadyLogin) {
					if (loginFragment == null) {
						loginFragment = new LoginFragment();
					}
					loginFragment
							.setOnLoginSuccessedListener(new LoginFragment.OnLoginSuccessedListener() {
								public void onLoginSuccessed() {
									parentActivity.backFragment();
									parentActivity.startFragment(
											answerQuestionFragment, true);
								};
							});
					parentActivity.startFragment(loginFragment, true);
				} else {
					parentActivity.startFragment(answerQuestionFragment, true);
				}

			}
		});
		xlv_answers.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Skipped while a refresh is already running; onPostExecute clears the flag.
				if (isLoading == false) {
					isLoading = true;
					if (StringUtils.isNullOrEmpty(getArguments().getString(
							"qid")))
						;
					else
						getQuestionDetails(getArguments().getString("qid"));
				}
			}

			@Override
			public void onLoadMore() {

			}

		});

	}

	/**
	 * A new task object is made per call because an AsyncTask instance can execute only once.
	 */
	private void getQuestionDetails(String qid) {
		new GetQuestionDetailsTask(qid).execute();

	}

	protected class GetQuestionDetailsTask extends
			AsyncTask<Void, Void, String> {
		String qid;

		public GetQuestionDetailsTask(String qid) {
			super();
			this.qid = qid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", APPConfiguration.Network.ActionCommand.QUESTIONDETAIL);
			map.put("qid", qid);

			try {
				return HttpApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Success is signalled as soon as a reply arrives, before parsing; a later
					// parse failure shows the error page only if nothing is on screen yet.
					onPageLoadSuccess();
					// Parsing runs on a plain thread to keep the XML work off the main thread;
					// every view update goes back through mHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The same reply string yields both the question, read without a
								// root element, and the list of answer elements.
								questionDetail = XmlParserManager.getBeanNoRoot(
										result, QuestionDetails.class);
								answerList = XmlParserManager.getBeanList(
										result, "answer", Answer.class);
								// Without a parsed question nothing is posted, so the list keeps
								// what it showed before.
								if (questionDetail != null)
								{
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// With isLoading set the current adapter is asked to
											// redraw; otherwise a new adapter is built over the
											// freshly parsed list.
											if (isLoading) {
												adapter.notifyDataSetChanged();
											} else {
												initAnswerList(answerList);
											}
										}
									});
								}
								if (answerList != null) {

									mHandler.post(new Runnable() {

										@Override
										public void run() {
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// An existing adapter means content is already shown, so
										// the parse error is only logged.
										if (adapter == null)
											onPageLoadError();
									}
								});
							}

						}
					}).start();

				}

				else {
					// A failed refresh keeps the current list on screen (its indicator is stopped
					// below); only a failed first load shows the error page.
					if (!isLoading)
						onPageLoadError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onPageLoadError();
			}
			// Indicators are stopped on the main thread as soon as the reply is handled, while
			// parsing may still be running on the worker.
			if (isLoading) {
				xlv_answers.stopRefresh();
				xlv_answers.stopLoadMore();
			}
			isLoading = false;
		};
	}

	/**
	 * Needs adapter to be set, since the count is getCount() minus the header row: 3 answers give
	 * a count of 4 and a label of 3. Only getView calls this, so an adapter exists.
	 */
	private void initQuestionDetail(QuestionDetails questionDetail) {
		answerCount = String.valueOf(adapter.getCount() - 1);
		tv_question_time.setText(questionDetail.CreateTime);
		tv_question_title.setText(questionDetail.QTitle);
		tv_asker_name.setText(questionDetail.CreateUserName);
		tv_answer_number.setText(answerCount + "个回答");
		tv_question_content.setText(questionDetail.QContent);
		tv_answer_number2.setText(answerCount + "个回答");
		if (!StringUtils.isNullOrEmpty(questionDetail.CreateUserLogoUrl)) {
			imageLoader.displayImage(questionDetail.CreateUserLogoUrl,
					iv_asker_portrait);
		}
		// On success the image is cropped before display; on failure the view keeps its inflated
		// content.
		imageLoader.loadImage(picurl, imageDisplayOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String url, View view) {
					}

					@Override
					public void onLoadingFailed(String url, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String url, View view,
							Bitmap loadedImage) {
						// FIT_XY stretches the crop to the view, which cropImagePerfect sizes to
						// nearly the same 5:7 ratio, so the image is barely distorted.
						iv_question_pic.setScaleType(ImageView.ScaleType.FIT_XY);
						try {
							Bitmap bmap = cropImagePerfect(loadedImage);
							iv_question_pic.setImageBitmap(bmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String url, View view) {
					}
				});
		// With no answers, the icon and both count labels are hidden; answerCount is never empty
		// here because it comes from String.valueOf.
		if (StringUtils.isNullOrEmpty(answerCount)
				|| Integer.valueOf(answerCount) == 0) {
			iv_answer_icon.setVisibility(View.GONE);
			tv_answer_number.setVisibility(View.GONE);
			tv_answer_number2.setVisibility(View.GONE);
		}
	}

	/**
	 * Cuts the largest centered region of the bitmap with the frame's 5:7 width-to-height ratio,
	 * then shrinks it to the frame only if it is larger, so smaller images keep their native size.
	 */
	private Bitmap cropImagePerfect(Bitmap bmp) {
		final int screenWidth = parentActivity.getApplicationContext()
				.getResources().getDisplayMetrics().widthPixels;
		// The frame is 7/5 as tall as the screen is wide: 1080 px wide gives 1512 px.
		final int scrennHeight = (int) (7 * screenWidth / 5.0);
		// The view is resized on the next layout pass, and the listener removes itself so this
		// happens once per crop.
		iv_question_pic.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						iv_question_pic.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						iv_question_pic.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scrennHeight));
					}
				});
		Matrix matrix = new Matrix();
		int x = 0;
		int y = 0;
		int imgW = 0;
		int imgH = 0;
		int imgWidth = bmp.getWidth();
		int imgHeight = bmp.getHeight();
		float wScale = (float) screenWidth / imgWidth;
		float hScale = (float) scrennHeight / imgHeight;
		try {

			// The larger scale marks the side that fits. With a 1080x1512 frame and a 1000x3000
			// image, wScale 1.08 beats hScale 0.504, so the full width is kept, imgH = 1512/1.08 =
			// 1400, and y = (3000-1400)/2 = 800 trims equal bands from top and bottom.
			if (wScale >= hScale) {
				imgW = imgWidth;
				imgH = (int) ((float) scrennHeight / wScale);
				x = 0;
				y = (imgHeight - imgH) / 2;
				// Factors above 1 become 1, so the crop is only ever shrunk; in the example 1.08
				// becomes 1 and the 1000x1400 crop keeps its size.
				matrix.postScale(wScale > 1 ? 1 : wScale, wScale > 1 ? 1
						: wScale);
			} else if (wScale < hScale) {
				imgW = (int) ((float) screenWidth / hScale);
				imgH = imgHeight;
				x = (imgWidth - imgW) / 2;
				y = 0;
				matrix.postScale(hScale > 1 ? 1 : hScale, hScale > 1 ? 1
						: hScale);
			}
			// If createBitmap throws, the uncropped original is returned.
			Bitmap bitmap = Bitmap.createBitmap(bmp, x, y, imgW, imgH, matrix,
					true);
			bmp = bitmap;
		} catch (Exception e) {
		}
		return bmp;
	}

	/**
	 * Each non-refresh load attaches a new adapter, which also redraws the header row.
	 */
	private void initAnswerList(List<Answer> answerList) {
		adapter = new AnswersAdapter(answerList, questionDetail);
		xlv_answers.setAdapter(adapter);
	}

	/**
	 * Position 0 is the question header and positions 1 to n map to answers at index position - 1;
	 * the questionDetail constructor argument is not stored, so the header reads the fragment's
	 * field.
	 */
	private class AnswersAdapter extends BaseAdapter {
		List<Answer> list;

		public AnswersAdapter(List<Answer> list, QuestionDetails questionDetail) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list still gives one row, so the question header shows even with no answers.
			return list != null ? list.size() + 1 : 1;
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
		public View getView(int position, View view, ViewGroup parent) {
			// The header is rebuilt and rebound on every draw of position 0, so it always reflects
			// the current questionDetail and count.
			if (position == 0) {
				initListViewHeader(inflater);
				initQuestionDetail(questionDetail);
				tv_answer_number.setText(String.valueOf(adapter.getCount() - 1)
						+ "个回答");
				tv_answer_number2.setText(String.valueOf(adapter.getCount() - 1)
						+ "个回答");
				iv_question_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分析
						Analytics.trackEvent("\u641c\u623f\u5bb6\u5c45-2.2.0-\u95ee\u9898\u8be6\u60c5\u9875",
								"\u70b9\u51fb",
								"\u70b9\u51fb\u56fe\u7247", 1);
						PictureSimp picSimp = new PictureSimp();
						// Without a Picture argument, the tap is logged but opens nothing.
						if (pic != null) {
							picSimp.picid = pic.picid;
							picSimp.picurl = pic.picurl;
							picSimp.FavariteNumApp = pic.FavariteNumApp;
							picSimp.description = pic.description;
							picSimp.desigerName = pic.DesigerName;
							picSimp.ShareUrl = pic.shareurl;
							picSimp.companyname = pic.CompanyName;
							picSimp.MemberLogo = pic.MemLogo;
							picSimp.pjScore = pic.pjscore;
							picSimp.SolvivoID = pic.solvivoId;
							picSimp.SolvivoName = pic.solvivoName;
							picSimp.IsDesigner = isDesigner;
							picSimp.RealName = pic.ReaName;
							picSimp.ExtTel = pic.ExtTel;
							// The list is cleared first so the detail page gets exactly this one
							// picture, at position 0.
							picSimpList.clear();
							picSimpList.add(picSimp);
							if (parentActivity instanceof BaseFragmentActivity) {
								// The detail fragment is reused across taps, with its arguments
								// updated in place.
								if (detailFragment == null) {
									detailFragment = new PhotoDetailsFragment();
									Bundle args = new Bundle();
									args.putInt("position", 0);
									args.putInt("from", 6);
									args.putParcelableArrayList(
											"PictrueSimpList", picSimpList);
									detailFragment.setArguments(args);
								} else {
									detailFragment.getArguments().putInt(
											"position", 0);
									detailFragment
											.getArguments()
											.putInt("from", 6);
									detailFragment.getArguments()
											.putParcelableArrayList(
													"PictrueSimpList",
													picSimpList);
								}
								parentActivity.startFragment(detailFragment,true);
							}
						}
					}
				});
				return questionListHeader;
			} else {
				// A fresh row is inflated each time, so a recycled header view is never used as an
				// answer row.
				view = View.inflate(parentActivity, R.layout.answers_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.iv_answerer_portrait = (ImageView) view
						.findViewById(R.id.iv_answerer_portrait);
				viewHolder.tv_answerer_name = (TextView) view
						.findViewById(R.id.tv_answerer_name);
				viewHolder.tv_answer_content = (TextView) view
						.findViewById(R.id.tv_answer_content);
				viewHolder.tv_answer_time = (TextView) view
						.findViewById(R.id.tv_answer_time);
				// The - 1 skips the header row: position 1 shows the first answer.
				Answer answer = list.get(position - 1);
				// A null entry leaves the freshly inflated row with its default content.
				if (answer != null) {
					viewHolder.tv_answerer_name.setText(answer.CreateUserName);
					viewHolder.tv_answer_content.setText(answer.AContent);
					viewHolder.tv_answer_time.setText(StringUtils
							.GetDateFormartString(answer.CreateTime));
					if (!StringUtils.isNullOrEmpty(answer.CreateUserLogoUrl))
						imageLoader.displayImage(answer.CreateUserLogoUrl,
								viewHolder.iv_answerer_portrait);
				}
			}
			return view;
		}
	}

	private class ViewHolder {
		ImageView iv_answerer_portrait;
		TextView tv_answerer_name, tv_answer_content, tv_answer_time;
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	protected View getHeadView() {
		// Builds the head lazily if the base class asks for it before initView has run.
		if (headView == null)
			initHeadView(LayoutInflater.from(parentActivity
					.getApplicationContext()));
		return headView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/**
	 * Receives the string this class passes after a new answer is posted, which is the question's
	 * PicId.
	 */
	public interface OnRefreshQuestionOrderListener {
		void onRefreshQOrder(String answercount);
	}

	private OnRefreshQuestionOrderListener onRefreshQuestionsListener;

	/**
	 * Optional; when unset, posting an answer refreshes only this page.
	 */
	public void setOnRefreshQuestionOrderListener(
			OnRefreshQuestionOrderListener onRefreshQuestionsListener) {
		this.onRefreshQuestionsListener = onRefreshQuestionsListener;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
