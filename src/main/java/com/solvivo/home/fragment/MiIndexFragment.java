/*
 * Shows the signed-in user's idea books as a pull-to-refresh list and lets the user open one or
 * create a new one. GetDataTask fetches the albums off the UI thread, refills the shared ideabooks
 * list and notifies the adapter, then reports success or error to the base page. The add button
 * posts a bus event that this fragment receives itself, which opens the creation popup. Closing
 * that popup with "1" starts a fresh GetDataTask, and tapping a book with photos opens a reused
 * photo-list fragment.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.customview.CreateIdeabooksPopupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Ideabooks;
import com.solvivo.home.model.MideabooksFragmentEvent;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.XListView;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MiIndexFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * The popup is shown centred over this root layout.
	 */
	RelativeLayout rtMilayoutRoot;
	XListView ideabooksListView;
	/**
	 * Wraps the same ArrayList instance as ideabooks, so clearing and refilling that list is what
	 * changes the rows.
	 */
	IdeabookListViewAdapter datpAdapter;
	GetDataTask getDataTask;

	TextView tvUserName, tvUserPwd, tvSetting, tvMiIdeabookstitle;
	Button btnLogin;
	TextView tv_mibook_back;
	ImageView iv_add_mibook;
	/**
	 * Created once on the first qualifying tap and then reused, with only its arguments rewritten.
	 */
	MiIdeabookPhotoListFragment photoListFragment;

	View view, headView;
	ArrayList<Ideabooks> ideabooks;
	Boolean isPageReLoad = true;
	LayoutInflater layoutInflater;
	long lastClick;
	/**
	 * Written by GetDataTask on the background thread and read in its onPostExecute to tell a
	 * failed request from an empty reply.
	 */
	boolean noNetwork;

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.mihome_layout, container, false);
		ideabooksListView = (XListView) view.findViewById(R.id.listIdeabooks);
		rtMilayoutRoot = (RelativeLayout) view.findViewById(R.id.rtMilayoutRoot);
		// Only pull-to-refresh is used; onLoadMore is left empty.
		ideabooksListView.setPullLoadEnable(false);
		ideabooksListView.setXListViewListener(this);
		ideabooksListView.setOnItemClickListener(this);
		layoutInflater = inflater;
		this.tvMiIdeabookstitle = (TextView) this.view.findViewById(R.id.tvMiIdeabookstitle);
		this.ideabooks = new ArrayList<Ideabooks>();
		this.datpAdapter = new IdeabookListViewAdapter(getActivity().getApplicationContext(),this.ideabooks);
		ideabooksListView.setAdapter(datpAdapter);
		// The guard keeps a second register call from failing when the view is inflated again for
		// the same fragment.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		initHeadView(inflater);
		initPageLoadLayer(view);
		getDataTask = new GetDataTask();
		getDataTask.execute();
		Analytics.showPageView("搜房家居-2.2.0-我的家");
		return view;
	}

	/**
	 * Shared by both header controls and dispatched by view id.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_mibook_back:
				parentActivity.backFragment();
				break;
			case R.id.iv_add_mibook:
				// Goes through the event bus, not a direct call, and comes back to onEvent because
				// this fragment is registered in initView.
				EventBus.getDefault().post(new MideabooksFragmentEvent(1));
				break;
			default:
				break;
			}
		}
	};

	private void initHeadView(LayoutInflater inflater) {
		// Inflated without a parent because the base class places the header through getHeadView.
		headView = inflater.inflate(R.layout.header_mibook, null);
		this.tv_mibook_back = (TextView) this.headView.findViewById(R.id.tv_mibook_back);
		this.iv_add_mibook = (ImageView) this.headView.findViewById(R.id.iv_add_mibook);
		this.tv_mibook_back.setOnClickListener(onclicklistener);
		this.iv_add_mibook.setOnClickListener(onclicklistener);
	}

	/**
	 * Event-bus callback; only action 1 (open the create window) is handled, and any other action
	 * is ignored.
	 */
	public void onEvent(MideabooksFragmentEvent event) {
		int action = event.getAction();
		switch (action) {
		case 1:
			popCreateIdeabooksWindow();
			break;

		default:
			break;
		}
	}

	CreateIdeabooksPopupWindow win;

	// pop创建创房册窗口
	private void popCreateIdeabooksWindow() {
		try {
			// The dismiss listener reloads the list only when the popup reports "1"; any other
			// string leaves the list unchanged.
			win = new CreateIdeabooksPopupWindow(mApplication, new CreateIdeabooksPopupWindow.OnPopupDismissListener() {
				@Override
				public void onDismiss(String parames) {
					if (parames.equals("1")) {
						getDataTask = new GetDataTask();
						getDataTask.execute();
					}
				}
			});
			win.setFocusable(true);
			win.update();
			// Any failure while building or showing the popup is swallowed, so no window appears.
			win.showAtLocation(rtMilayoutRoot, Gravity.CENTER_VERTICAL, 0, 0);
		} catch (Exception ex) {

		}
	}

	/**
	 * Target bean for XmlParserManager.getBean when the create-album reply is parsed; result holds
	 * "1" on success.
	 */
	public class CreateResult {
		public String result;
		public String message;
		public String SpecialID;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Analytics.trackEvent("搜房家居-2.2.0-灵感专辑图片列表", "点击", "点击我的家", 1);
		// Position is shifted down by one before indexing ideabooks, so list position 1 maps to
		// ideabooks[0].
		Ideabooks book = this.ideabooks.get(position - 1);
		// Books whose photo count is the string "0" are not opened.
		if (book != null && !"0".equals(book.picnum)) {
			if (photoListFragment == null) {
				Bundle bundle = new Bundle();
				bundle.putString("id", book.specialid);
				bundle.putInt("position", position);
				photoListFragment = new MiIdeabookPhotoListFragment();
				photoListFragment.setArguments(bundle);
			} else {
				// Reusing the fragment means its existing Bundle is overwritten in place with the
				// new book id and position.
				photoListFragment.getArguments().putString("id", book.specialid);
				photoListFragment.getArguments().putInt("position", position);
			}
			parentActivity.startFragment(photoListFragment, true);
		}
	}

	/**
	 * Sends the CREATEALBUM command with the new name and the current user's id and name, and
	 * returns the raw reply string, or null if the request threw.
	 */
	protected class GetDatasCreateIdeabookTask extends AsyncTask<String, Void, String> {
		String name;

		public GetDatasCreateIdeabookTask(String _name) {
			this.name = _name;
		}

		@Override
		protected String doInBackground(String... params) {
			String rt = null;
			try {
				UserInfo user = mApplication.getUserInfo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("messagename", APPConfiguration.Network.ActionCommand.CREATEALBUM);
				param.put("specialname", this.name);
				param.put("soufunid", user.userid);
				param.put("soufunname", user.username);
				rt = HttpApi.getString(param);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rt;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the shared popup win before parsing, so the window also closes on a null or
			// unparsable reply.
			win.dismiss();
			try {
				if (result != null) {
					CreateResult cresult = XmlParserManager.getBean(result,
							CreateResult.class);
					if (cresult != null) {
						// Only a trimmed result of "1" counts as success; a reply that cannot be
						// parsed shows no toast at all.
						if (cresult.result.trim().equals("1")) {
							Toast.makeText(
									parentActivity.getApplicationContext(),
									"添加成功", 0).show();
						} else {
							Toast.makeText(
									parentActivity.getApplicationContext(),
									"添加失败", 0).show();
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected void onPageReload() {
		UtilsLog.i("111", "333");
		// Starts a new task each time; earlier tasks are not cancelled and may finish later and
		// refill the list again.
		new GetDataTask().execute();
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getHeadView() {
		if (headView == null)
			initHeadView(LayoutInflater.from(this.parentActivity
					.getApplicationContext()));
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public int getWindowScrrenFeature() {
		return 3;
	}

	@Override
	public int getScrrenOrientation() {
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;

	}
	@Override
	public void onRefresh() {
		new GetDataTask().execute();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Ends both list animations once a load finishes, whatever its outcome.
	 */
	private void onLoad() {
		ideabooksListView.stopRefresh();
		ideabooksListView.stopLoadMore();
	}

	@Override
	public void onResume() {
		// Forces the visible rows to redraw with the current list contents when the fragment
		// returns to the front.
		ideabooksListView.invalidateViews();
		super.onResume();
	}
	/**
	 * Loads the user's albums with the MYALBUM command and hands the parsed QueryResult, or null,
	 * to onPostExecute.
	 */
	private final class GetDataTask extends AsyncTask<String, Void, Object> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(String... params) {
			QueryResult<Ideabooks> querybeans = null;
			// isCancel is checked only here, before the request starts.
			if (!isCancel) {
				try {
					final UserInfo user = mApplication.getUserInfo();
					// The title is set on the UI thread because views must not be touched from
					// doInBackground.
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvMiIdeabookstitle.setText(user.username + "的灵感专辑");
						}
					});
					Map<String, String> param = new HashMap<String, String>();
					param.put("messagename", APPConfiguration.Network.ActionCommand.MYALBUM);
					param.put("soufunname", user.username);
					// Reset before each request so a failure from an earlier run does not carry
					// over.
					noNetwork = false;
					querybeans = HttpApi.getQueryResultByPullXml(param, "special", Ideabooks.class);

				} catch (Exception e) {
					noNetwork = true;
					e.printStackTrace();
					mException = e;
				}
			}
			return querybeans;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				onLoad();
				if (result != null) {
					QueryResult<Ideabooks> qr = (QueryResult<Ideabooks>) result;
					// A reply without a list keeps the current items but still counts as a
					// successful load.
					if (qr.getList() != null) {
						ideabooks.clear();
						ideabooks.addAll(qr.getList());
						datpAdapter.notifyDataSetChanged();
					}
					onPageLoadSuccess();
				} else {
					ideabooks.clear();
					datpAdapter.notifyDataSetChanged();
					if (noNetwork) {
						onPageLoadError();
					} else {
						onPageLoadSuccess();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			this.isCancel = true;
		}
	}

	/**
	 * Holds a reference to the fragment's ideabooks list rather than a copy, so getCount always
	 * reflects the latest refill.
	 */
	class IdeabookListViewAdapter extends BaseAdapter {
		ArrayList<Ideabooks> albumInfos;
		Context context;
		LayoutInflater inflater;

		public IdeabookListViewAdapter(Context ctxt, ArrayList<Ideabooks> dataSource) {
			this.context = ctxt;
			this.inflater = LayoutInflater.from(context);
			this.albumInfos = dataSource;
		}

		@Override
		public int getCount() {
			return albumInfos.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Ideabooks book = this.albumInfos.get(position);
			UtilsLog.d("message", String.valueOf(position));
			ViewHolder holder;
			// Rows are recycled: a new row builds a ViewHolder and stores it as the tag, and a
			// recycled row reads it back instead of looking up views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.mi_ideabooks_liste_item_layout, null);
				holder.name = (TextView) convertView.findViewById(R.id.tvBookName);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgCover);
				holder.num = (TextView) convertView.findViewById(R.id.imgPhotocount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(book.specialname);
			holder.num.setText(book.picnum);
			imageLoader.displayImage(book.picurl, holder.imgIcon, imageDisplayOptions);
			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		TextView num;
		ImageView imgIcon;
	}

}
