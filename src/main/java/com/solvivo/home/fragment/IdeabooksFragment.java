/*
 * Shows a paged list of idea-book albums, 20 per request, in a pull-to-refresh XListView, and
 * opens a detail screen for a tapped album. initView builds the list, the header caption and a
 * side drawer of tags, then starts the first GetDataTask. Refresh, load-more, page reload and a
 * tag picked in the drawer each reset or advance pageNum and reOrLoadFlag and then start a fresh
 * task. Each task captures those two fields when it is created, and only the newest task's result
 * updates the shared books list, which the adapter reads directly. EventBus events close the
 * drawer.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.DrawerLayoutMenuIdeabooks;
import com.solvivo.home.customview.XDrawerLayout;
import com.solvivo.home.model.AlbumSearchList;
import com.solvivo.home.model.IdeabookFragmentEvent;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class IdeabooksFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	SFJApplication mApplication;
	XListView listVewIdeabooks;
	ArrayList<AlbumSearchList> books;
	RelativeLayout ideabooks;
	IdeabookListViewAdapter datpAdapter;
	GetDataTask getDataTask;
	IdeabookDetailsFragment detailFagment;
	int height;
	TextView txZT;
	private XDrawerLayout xdl_slide_ideabook;
	private LinearLayout ll_content_ideabook;
	private DrawerLayoutMenuIdeabooks mDrawerLayoutMenuIdeabooks;
	TextView txCaption;

	String tagname_flag;
	private View mHeaderView;

	/**
	 * Next page to request on load-more. It is 0 after a refresh, becomes 1 on the first
	 * load-more, and is set to the loaded page plus one when that page arrives.
	 */
	int pageNum = 0;

	Boolean isLoadflag = false;

	/**
	 * 0 means the next result replaces the list (refresh); 1 means it is appended and advances
	 * pageNum (load more).
	 */
	int reOrLoadFlag = 0;

	Boolean isPageReLoad = true;

	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ideabooks_layout, container,
				false);
		// The same list object is handed to the adapter and to detail fragments, so it is cleared
		// and refilled in place, never replaced.
		books = new ArrayList<AlbumSearchList>();
		mHeaderView = inflater.inflate(R.layout.ideabook_xlistview_head, null);
		txCaption = (TextView) mHeaderView.findViewById(R.id.txCaption);

		initPageLoadLayer(view);
		ideabooks = (RelativeLayout) view.findViewById(R.id.ideabooks);
		listVewIdeabooks = (XListView) view.findViewById(R.id.listIdeabooks);
		/**
		 * XListView 初始化
		 */
		listVewIdeabooks.setPullLoadEnable(true);
		datpAdapter = new IdeabookListViewAdapter(getActivity()
				.getApplicationContext(), books);
		listVewIdeabooks.setAdapter(datpAdapter);
		listVewIdeabooks.addHeaderView(mHeaderView);
		listVewIdeabooks.setXListViewListener(this);
		listVewIdeabooks.setOnItemClickListener(this);
		getDataTask = new GetDataTask();
		// The first page loads as soon as the view is built, with pageNum 0 in refresh mode.
		getDataTask.execute();

		xdl_slide_ideabook = (XDrawerLayout) view
				.findViewById(R.id.xdl_slide_ideabook);
		ll_content_ideabook = (LinearLayout) view
				.findViewById(R.id.ll_content_ideabook);
		mDrawerLayoutMenuIdeabooks = new DrawerLayoutMenuIdeabooks(
				parentActivity.getApplicationContext(), xdl_slide_ideabook,
				ll_content_ideabook);
		// EventBus throws when an already registered object is registered again, so registration
		// is checked first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		txZT = (TextView) view.findViewById(R.id.txZT);
		txZT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayoutMenuIdeabooks.startMenu();
			}
		});
		mDrawerLayoutMenuIdeabooks
				.setOnArgumentsSelectedListener(new DrawerLayoutMenuIdeabooks.OnIdeabookSelectedListener() {
					@Override
					public void refresh() {
						// A tag choice starts over at page 0 in refresh mode, scrolled to the top,
						// with the drawer's tag as the query filter; an empty tag shows the
						// default caption.
						reOrLoadFlag = 0;
						pageNum = 0;
						listVewIdeabooks.setSelection(0);
						tagname_flag = mDrawerLayoutMenuIdeabooks.tagname;
						if (!StringUtils.isNullOrEmpty(tagname_flag)) {
							txCaption.setText(tagname_flag);
						} else {
							txCaption.setText("最新灵感专辑");
						}
						getDataTask = new GetDataTask();
						getDataTask.execute();
					}
				});

		Analytics.showPageView("搜房家居-2.2.0-灵感专辑");

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are not albums; position 2 is books index 0, so every index used below
		// is the position minus 2.
		if (position >= 2) {
			// One detail fragment is reused; later taps overwrite the keys in its existing
			// argument Bundle instead of setting a new one.
			if (detailFagment == null) {
				detailFagment = new IdeabookDetailsFragment();
				Bundle args = new Bundle();
				setIdeabookDetailsArgs(args, position);
				detailFagment.setArguments(args);
			} else {
				Bundle args = detailFagment.getArguments();
				setIdeabookDetailsArgs(args, position);
			}
			parentActivity.startFragment(detailFagment, true);
		}
	}

	private void setIdeabookDetailsArgs(Bundle args, int position) {
		args.putInt("position", position - 2);
		// The whole current list is passed, along with the tag and paging values of the query that
		// produced it.
		args.putString("specialid", books.get(position - 2).specialid);
		args.putParcelableArrayList("AlbumSearchListList", books);
		// Offset of the last page loaded: after load-more pageNum is the next page, e.g. 2 gives 20.
		args.putInt("start", Math.max(pageNum - 1, 0) * 20);
		args.putString("tagname", tagname_flag);
		args.putInt("limit", 20);
	}

	/**
	 * EventBus calls this for each posted IdeabookFragmentEvent; only CLOSE_SLIDE_MENU has an
	 * effect.
	 */
	public void onEvent(IdeabookFragmentEvent event) {
		switch (event.getAction()) {
		case MessageEvent.EventAction.CLOSE_SLIDE_MENU:
			mDrawerLayoutMenuIdeabooks.closeSlideMenu();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPageReload() {
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 3;
	}

	/**
	 * Fetches one page of 20 albums. It takes pageNum and reOrLoadFlag when created and reads
	 * tagname_flag when it runs, so callers set them before creating it.
	 */
	private final class GetDataTask extends AsyncTask<String, Void, Object> {

		/**
		 * Copied at construction, so later changes to the fragment's fields do not affect this
		 * request.
		 */
		private final int mPage = pageNum;
		private final int mMode = reOrLoadFlag;
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(String... values) {

			QueryResult<AlbumSearchList> fragments = null;
			// Once isCancel is set, no request is made and null is returned.
			if (!isCancel) {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("messagename", "AlbumSearchList");
					param.put("limit", "20");
					// Page number to row offset: mPage 2 gives start 40.
					param.put("start", String.valueOf(mPage * 20));
					param.put("soufunname", "");
					param.put("isrecommend", "");
					param.put("tagname", tagname_flag);

					// Any exception is stored in mException and null is returned, which
					// onPostExecute treats as nothing loaded.
					fragments = HttpApi.getQueryResultByPullXml(param, "hit",
							AlbumSearchList.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}

			return fragments;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result (request threw or was skipped) leaves the list and the load layer
			// untouched but stops the refresh header. Results of superseded tasks are dropped.
			if (getDataTask != this) {
				return;
			}
			if (result != null) {
				QueryResult<AlbumSearchList> qr = (QueryResult<AlbumSearchList>) result;

				try {
					// A total of "0" empties the list whatever the mode. A null or non-numeric
					// count throws, here or at parseInt, and lands in the catch. The catch
					// refreshes the adapter and stops the indicators without calling
					// onPageLoadSuccess.
					if (qr.count.equals("0")) {
						UtilsLog.d("message", "0处");
						books.clear();
						qr.getList().clear();
						books.addAll(qr.getList());
					} else {
						// Mode 0 (refresh) drops the old rows. Mode 1 (load more) keeps them and
						// records that the next load-more asks for mPage + 1; for example, loading
						// page 1 sets pageNum to 2.
						switch (mMode) {
						case 0:
							books.clear();
							break;
						case 1:
							pageNum = mPage + 1;

							break;
						default:
							break;
						}
						// Appends only while the reported total exceeds what is already held; for
						// example, count 45 with 40 rows appends, but count 40 with 40 rows drops
						// the page.
						if (Integer.parseInt(qr.count) > books.size()) {
							books.addAll(qr.getList());
						}
					}

					datpAdapter.notifyDataSetChanged();
					onPageLoadSuccess();
					isPageReLoad = false;

					onComplete();
				} catch (Exception e) {
					datpAdapter.notifyDataSetChanged();
					onComplete();
				}
			} else {
				onComplete();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Marks the task so that doInBackground, if it has not yet checked the flag, skips the
			// request.
			isCancel = true;

		}
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	/**
	 * Shows the list it was given by reference, so rows change only when books changes and
	 * notifyDataSetChanged is called.
	 */
	class IdeabookListViewAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<AlbumSearchList> albumInfos;

		public IdeabookListViewAdapter(Context ctxt,
				ArrayList<AlbumSearchList> dataSource) {
			context = ctxt;
			inflater = LayoutInflater.from(context);
			albumInfos = dataSource;
		}

		@Override
		public int getCount() {
			return albumInfos != null ? albumInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return albumInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and cached in a holder; a reused row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.ideanbooks_list_item_layout, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvBookName);
				holder.tvnum = (TextView) convertView
						.findViewById(R.id.tvBookComment);
				holder.tvAuthor = (TextView) convertView
						.findViewById(R.id.tvBookAuthor);
				holder.img = (ImageView) convertView.findViewById(R.id.ImgCover);
				holder.view_line = convertView.findViewById(R.id.view_line);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumSearchList albumSearchlist = albumInfos.get(position);
			holder.tvName.setText(albumSearchlist.specialname);
			holder.tvAuthor.setText(StringUtils.getSubString(
					albumSearchlist.soufunname, 12, true));
			// commentnum must parse as an integer. Both branches set visibility because a recycled
			// row keeps the previous album's state.
			if (Integer.parseInt(albumSearchlist.commentnum) > 0) {
				holder.view_line.setVisibility(View.VISIBLE);
				holder.tvnum.setVisibility(View.VISIBLE);
				holder.tvnum.setText("评论:" + albumSearchlist.commentnum);
			} else {
				holder.view_line.setVisibility(View.GONE);
				holder.tvnum.setVisibility(View.GONE);
			}

			// The cover is requested at 200 by 200 through StringUtils.getImgPath.
			imageLoader.displayImage(
					StringUtils.getImgPath(albumSearchlist.picurl, 200, 200),
					holder.img, imageDisplayOptions);

			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName, tvnum, tvAuthor;
		ImageView img;
		View view_line;
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh goes back to the first page, and its result replaces the list.
		reOrLoadFlag = 0;
		pageNum = 0;

		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onLoadMore() {
		reOrLoadFlag = 1;
		// After a refresh pageNum is 0, so the first load-more asks for page 1 (start 20), because
		// page 0 is what the refresh already shows.
		if (pageNum == 0) {
			pageNum = 1;
		}
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	private void onComplete() {
		// Both indicators are stopped, whichever action started the task.
		listVewIdeabooks.stopRefresh();
		listVewIdeabooks.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		parentActivity.setCurrentPageTAGFlagForPicture("");
		// Redraws the visible rows without changing the data.
		listVewIdeabooks.invalidateViews();
	}

}
