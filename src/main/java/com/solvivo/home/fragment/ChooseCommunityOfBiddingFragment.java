/*
 * Lets the user search for a community in one city by keyword and returns the chosen entry through
 * OnCommunitySelectedListener before leaving the screen. Every text change calls search(), which
 * cancels the previous SearchCommunityTask and starts a new one. The task queries the server
 * through HttpApi off the UI thread, and its onPostExecute replaces communityList, which
 * CommunityAdapter reads directly. When the reply is empty or the request fails, the list holds a
 * single entry built from the typed keyword, so a name the server does not know can still be
 * picked.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.model.CommunityInBidding;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我要装修-选择小区：按城市和关键字搜索小区，选中的小区通过监听交回BiddingFragment。
 * 搜不到时列表里只有输入的名字本身，点它即用该名字。
 */
public class ChooseCommunityOfBiddingFragment extends BaseFragment {
	private TextView tv_cancel;
	private EditText et_community;
	private Button cleanButton;
	private ListView lv_match;
	private CommunityAdapter adapter;
	/**
	 * Shared by the task and the adapter; it is changed only on the UI thread (search and
	 * onPostExecute), and each change is followed by notifyDataSetChanged.
	 */
	private List<CommunityInBidding> communityList = new ArrayList<CommunityInBidding>();
	/**
	 * The most recently started task, kept so the next keystroke can cancel it.
	 */
	private SearchCommunityTask searchTask;
	/**
	 * Read from the "city" argument; sent with every query and copied into the fallback entry.
	 */
	private String city;// 城市
	private OnCommunitySelectedListener onCommunitySelectedListener;

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_community_of_bidding, container, false);
		// Arguments are required: if no bundle was set, getArguments() returns null and this line
		// throws.
		city = getArguments().getString("city");
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		et_community = (EditText) view.findViewById(R.id.et_community);
		cleanButton = (Button) view.findViewById(R.id.cleanButton);
		lv_match = (ListView) view.findViewById(R.id.lv_match);

		// The list is a field that outlives the view, so a rebuilt view would otherwise show the
		// previous results.
		communityList.clear();
		adapter = new CommunityAdapter();
		lv_match.setAdapter(adapter);
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeSoftInput();
				if (onCommunitySelectedListener != null) {
					// Position indexes communityList directly, so the listener may receive the
					// fallback entry, which has only title and city set; with no listener set, the
					// choice is dropped but the screen still closes.
					onCommunitySelectedListener.onCommunitySelected(communityList.get(position));
				}
				parentActivity.backFragment();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSoftInput();
				parentActivity.backFragment();
			}
		});
		cleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which cancels any pending search and
				// empties the list.
				et_community.setText("");
			}
		});
		et_community.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so whitespace-only input counts as empty; for example, "  " clears the
				// list and sends no request.
				search(s.toString().trim());
			}
		});
		return view;
	}

	/**
	 * 每次输入变化都重新搜索，上一次没返回的搜索作废
	 */
	private void search(String keyword) {
		if (searchTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a late reply for an older keyword
			// cannot overwrite the list.
			searchTask.cancel(true);
		}
		// Empty keyword: no request is sent, and the list is cleared immediately.
		if (keyword.length() < 1) {
			communityList.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		// One task per change: typing "abc" starts three tasks, and the first two are cancelled.
		searchTask = new SearchCommunityTask(keyword);
		searchTask.execute();
	}

	protected class SearchCommunityTask extends AsyncTask<Void, Void, ArrayList<CommunityInBidding>> {
		String keyword;

		public SearchCommunityTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected ArrayList<CommunityInBidding> doInBackground(Void... param) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("messagename", "getCommunityList");
			params.put("city", city);
			params.put("keyword", keyword);
			try {
				// Each element named Community (case-insensitive) becomes one CommunityInBidding;
				// with no such elements the list is empty, not null.
				return HttpApi.getListByPullXml(params, "Community", CommunityInBidding.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null for any failure (network error, non-200 status, parse error); onPostExecute
			// treats it the same as an empty result.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CommunityInBidding> result) {
			super.onPostExecute(result);
			// The new result replaces the old one; it is never appended.
			communityList.clear();
			if (result != null) {
				communityList.addAll(result);
			}
			// 没有匹配的小区，就用输入的名字
			if (communityList.isEmpty()) {
				CommunityInBidding typed = new CommunityInBidding();
				typed.title = keyword;
				typed.city = city;
				communityList.add(typed);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads communityList live, so getCount and getView always reflect the list at the last
	 * notifyDataSetChanged.
	 */
	private class CommunityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return communityList.size();
		}

		@Override
		public Object getItem(int position) {
			return communityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled row is passed in; a recycled row just gets its
				// text replaced.
				convertView = View.inflate(parentActivity.getApplicationContext(),
						R.layout.choose_community_in_bidding_item, null);
			}
			TextView tv_match = (TextView) convertView.findViewById(R.id.tv_match);
			tv_match.setText(communityList.get(position).title);
			return convertView;
		}
	}

	protected void closeSoftInput() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_community.getWindowToken(), 0);
	}

	public void setOnCommunitySelectedListener(OnCommunitySelectedListener onCommunitySelectedListener) {
		this.onCommunitySelectedListener = onCommunitySelectedListener;
	}

	public interface OnCommunitySelectedListener {
		public void onCommunitySelected(CommunityInBidding community);
	}

	@Override
	protected View getHeadView() {
		return null;
	}

	@Override
	protected boolean getSlidEnable() {
		return false;
	}

	@Override
	protected int getScrrenOrientation() {
		// Side effect: each orientation query also records in MemoryCache that the current screen
		// is not landscape.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	protected int getWindowScrrenFeature() {
		return 2;
	}
}
