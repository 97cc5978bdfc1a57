/*
 * Lists the user's albums (passed in as "MyAlbumList") so that one can be picked, and reports the
 * pick through OnIdeabookSelectedListener before popping this page. Tapping a row sends that album
 * to the listener; the page is popped even when no listener is set. The create icon or its
 * container opens CreateIdeabooksPopupWindow. When the popup reports a created album,
 * LoadMyAlbumsTask reloads the user's albums from the server, puts the first one at the front of
 * the argument list, hands it to the listener and leaves.
 */
package com.solvivo.home.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.customview.CreateIdeabooksPopupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.MyAlbum;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.ToastUtils;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 设计灵感专辑选择页面
 * */
public class IdeabookSelectFragment extends BaseFragment implements View.OnClickListener {
	protected static final String TAG = "IdeabookSelectFragment";
	View headView;
	/**
	 * May be null; set through setOnIdeaboolSelectedListener before the user picks.
	 */
	OnIdeabookSelectedListener listener;
	RelativeLayout rt_select_ideabook,rt_idea_Container_1;
	ListView listIdeabookName;
	TextView tvIdeabookselectBack,tv_commit_blank;
	ImageView imgCreate;
	CreateIdeabooksPopupWindow win;
	AlbumsAdapter adapter;
	private Bundle args;
	/**
	 * Starts as the argument list and is replaced by the server list after an album is created;
	 * the adapter and the row click both read this field.
	 */
	private ArrayList<MyAlbum> myAlbumList;
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);		
	}	
	
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.collect_ideabook_selectlist_layout, container, false);
		rt_select_ideabook=(RelativeLayout) view.findViewById(R.id.rt_select_ideabook);		
		rt_idea_Container_1=(RelativeLayout) view.findViewById(R.id.rt_idea_Container_1);
		
		args = this.getArguments();
		// A missing key gives null here, which getCount turns into an empty list.
		myAlbumList = args.getParcelableArrayList("MyAlbumList");
		
		listIdeabookName = (ListView) view.findViewById(R.id.lvIdeabookList);
		 imgCreate = (ImageView) view.findViewById(R.id.imgCreate);
		 initHeadView(inflater);
		 setDatas();
		 setListener();
		return view;
	}

	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_ideabook_sellist, null); 
		tvIdeabookselectBack = (TextView) headView.findViewById(R.id.tvIdeabookselectBack); 	
		tvIdeabookselectBack.setOnClickListener(this);
		tv_commit_blank= (TextView) headView.findViewById(R.id.tv_commit_blank); 	
		tv_commit_blank.setOnClickListener(this);
	}
	
	private void setDatas(){
		 adapter=new AlbumsAdapter();
		 listIdeabookName.setAdapter(adapter);
	}
	
	private void setListener(){
		listIdeabookName.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(listener != null){
					// The row index is also an index into myAlbumList, because getCount and
					// getView read the same list.
					listener.onIdeabookSelected(myAlbumList.get(position));
				}
				parentActivity.backFragment();
			}
		});
		imgCreate.setOnClickListener(this);
		rt_idea_Container_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the icon and its container fall through to the same popup.
			case R.id.rt_idea_Container_1:
			case R.id.imgCreate:
				popCreateIdeabooksWindow();
				break;
			case R.id.tvIdeabookselectBack:
				parentActivity.backFragment();
				break;
			default:
				break;
		}
	}

	private void popCreateIdeabooksWindow(){
		try {
			win = new CreateIdeabooksPopupWindow(mApplication, new CreateIdeabooksPopupWindow.OnPopupDismissListener() {
				
				@Override
				public void onDismiss(String result) { 
					// Only a created album ("1") is reloaded and selected; a refused name keeps the page.
					if ("1".equals(result)) loadMyAlbums();
				}
			});
			// The popup is made focusable so it can take key input.
			win.setFocusable(true);
			win.update();
			// The page root serves as the anchor, and the popup is centred vertically with no
			// offset.
			win.showAtLocation(rt_select_ideabook, Gravity.CENTER_VERTICAL, 0, 0);
		} catch (Exception e) {
		}
	}
	///加载我的灵感集
	private void loadMyAlbums() {
		new LoadMyAlbumsTask().execute();
	}	
	////根据灵感集信息显示灵感常规名称文本
	private class AlbumsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myAlbumList != null ? myAlbumList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Both return placeholders, so the row click reads myAlbumList directly rather than
			// going through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=View.inflate(parentActivity, R.layout.ideabook_new_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_ideabook_new);
			tv.setText(myAlbumList.get(position).specialname);			
			return view;
		}
		
	}
	///设置点击灵感集
	public void setOnIdeaboolSelectedListener(OnIdeabookSelectedListener listener){
		this.listener = listener;
	}
	
	public interface OnIdeabookSelectedListener{
		void onIdeabookSelected(MyAlbum myAlbum);
	}

	@Override
	protected View getHeadView() {
		if (headView == null) {
			LayoutInflater inflater = LayoutInflater.from(parentActivity.getApplicationContext());
			initHeadView(inflater);
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}
	
	@Override
	protected int getScrrenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}
	
	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}
	
	///创建灵感集后重新加载，并选中第一项
	protected class LoadMyAlbumsTask extends AsyncTask<Void, Void, List<MyAlbum>> {
		/**
		 * The user is read when the task is created on the main thread, before doInBackground
		 * runs.
		 */
		final UserInfo user;
		public LoadMyAlbumsTask() {
			super();
			user = mApplication.getUserInfo();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MyAlbum> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", APPConfiguration.Network.ActionCommand.MYALBUM);
			params.put("soufunname", user.username);
			ArrayList<MyAlbum> list = null;
			try {
				// A failed request returns null, which onPostExecute reports with the "创建失败"
				// toast.
				list = HttpApi.getListByPullXml(params, "special", MyAlbum.class);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return list;
		}

		@Override
		protected void onPostExecute(List<MyAlbum> result) {
			super.onPostExecute(result);			
			if (result != null) {
				try {
					myAlbumList = (ArrayList<MyAlbum>) result;
					// The first album of the new list is inserted at the front of the bundle's
					// list. If the server returns an empty list, get(0) throws and the catch below
					// leaves the page open, with no toast and no selection.
					args.getParcelableArrayList("MyAlbumList").add(0,myAlbumList.get(0));
					// Without a listener, the reloaded list is stored but the page stays open and
					// the list view is not refreshed.
					if (listener != null) {
						listener.onIdeabookSelected(myAlbumList.get(0));
						parentActivity.backFragment();						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			} else {
				ToastUtils.show("创建失败");
			}			
		}
	}
	@Override
	public void onResume() {
		// Asks for the head bar each time this page resumes, undoing a hide such as the one the
		// comment page requests.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
		super.onResume();
	}
}
