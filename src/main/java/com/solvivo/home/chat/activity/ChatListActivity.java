/*
 * Lists the locally stored chat conversations, one page at a time. A ChatListTask reads a page
 * from ChatDB for the current _id cursor on a background thread and merges it into list on the
 * main thread. refresh resets the cursor and page count and reloads the first page; it runs on
 * create, on every resume and whenever the chat message manager notifies this observer. Scrolling
 * to the bottom of a full page starts a task for the next page. Tapping a row opens ChatActivity,
 * and a long press offers view or delete.
 */
package com.solvivo.home.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.MyConstants;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.chat.db.ChatDB;
import com.solvivo.home.chat.manager.tools.BaseListAdapter;
import com.solvivo.home.chat.manager.tools.Chat;
import com.solvivo.home.chat.manager.tools.Tools;
import com.solvivo.home.chat.manager.tools.Utils;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatListActivity extends Activity implements MyConstants, Observer {
	ListView lv;
	ChatDB mDb;
	Context mContext;
	TextView no_message, tvLoginBack;
	ChatListTask listTask;
	ChatListAdapter adapter;
	ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * Paging cursor passed to getAllList. refresh resets it, and each loaded page moves it to the
	 * _id of its last row.
	 */
	long _id = 1000000000;
	long sum = 0;
	/**
	 * Number of pages loaded since the last refresh; 0 means the next result replaces the list
	 * instead of extending it.
	 */
	public static Integer PAGE_INDEX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		mContext = this;
		// On first start, onResume calls refresh again; if this first task is still running, it is
		// cancelled and its result dropped.
		refresh();
		// While registered, each notification from the chat message manager reloads the list
		// through update; onDestroy removes the registration.
		SFJApplication.getInstance().getChatMsgManager().addObserver(this);
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		SFJApplication.getInstance().activityName = "ChatListActivity";
		super.onResume();
		refresh();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDb = ChatDB.getInstance(mContext);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		lv = (ListView) findViewById(R.id.lv);
		no_message = (TextView) findViewById(R.id.no_message);
		adapter = new ChatListAdapter(mContext, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongListener);
		// The adapter also receives scroll events, which it uses to load further pages.
		lv.setOnScrollListener(adapter);
		tvLoginBack = (TextView) findViewById(R.id.tvLoginBack);
		tvLoginBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		_id = 1000000000;
		PAGE_INDEX = 0;
		// A cancelled task returns early in onPostExecute, so an old result can't be merged after
		// the cursor was reset.
		if (listTask != null && listTask.getStatus() == AsyncTask.Status.RUNNING) {
			listTask.cancel(true);
			listTask = null;
		}
		listTask = new ChatListTask();
		listTask.execute();
	}

	/**
	 * 条目点击事件
	 */
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Analytics.trackEvent("示例应用-2.2.0-在线咨询列表页", "点击", "查看消息", 1);
			Chat chat = list.get(position);
			// Posts a NOTICE_RED_POINT event on the default EventBus before opening the chat.
			requestWindowScrrenFeature(MessageEvent.EventAction.NOTICE_RED_POINT);
			itemJump(chat);
		}

	};

	/**
	 * 条目长按事件
	 */
	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final Chat chat = list.get(position);
			String[] items = { "查看", "删除" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						itemJump(chat);
						break;
					case 1:
						Analytics.trackEvent("示例应用-2.2.0-在线咨询列表页", "点击", "删除", 1);
						try {
							// Removes the row from the in-memory list, deletes the stored chat for
							// that user_key, then redraws. Any exception is swallowed, so the
							// success toast appears only if every step finished.
							list.remove(position);
							mDb.deleteUserChat(chat.user_key);
							adapter.update(list);
							Utils.toast(mContext, "删除成功");
						} catch (Exception e) {
						}
						break;
					}
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();
			// Returning true consumes the long press, so the dialog opens without a normal item
			// click.
			return true;
		}

	};

	/**
	 * 跳转到聊天详情界面
	 * 
	 * @param chat
	 */
	private void itemJump(final Chat chat) {
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);
		intent.putExtra("frompage", "chatlist");
		// A missing agent name falls back to "设计师" in the extra passed to ChatActivity.
		if (!StringUtils.isNullOrEmpty(chat.toagentname)) {
			intent.putExtra("toagentname", chat.toagentname);
		} else {
			intent.putExtra("toagentname", "设计师");
		}
		intent.putExtra("agentname", chat.agentname);
		intent.putExtra("to", chat.tousername);
		startActivity(intent);
	}

	/**
	 * Landscape and portrait actions also set the shared MemoryCache orientation flag; every
	 * action is then posted on the default EventBus.
	 */
	protected void requestWindowScrrenFeature(int action) {
		if (action == MessageEvent.EventAction.ORIENTATION_LANDSCAPE) {
			MemoryCache.CurActivityIsOrientationLandscape = true;
		} else if (action == MessageEvent.EventAction.ORIENTATION_PORTRAIT) {
			MemoryCache.CurActivityIsOrientationLandscape = false;
		}
		UtilsLog.e("message", "方法");
		EventBus.getDefault().post(new MessageEvent(action));
	}

	@Override
	protected void onDestroy() {
		SFJApplication.getInstance().getChatMsgManager().deleteObserver(this);
		super.onDestroy();
	}

	public void update(Observable observable, Object data) {

		refresh();

	}

	private class ChatListTask extends AsyncTask<Void, Void, ArrayList<Chat>> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Chat> doInBackground(Void... params) {
			ArrayList<Chat> temp = null;
			try {
				// A database failure leaves temp null, which onPostExecute treats as nothing
				// loaded.
				temp = mDb.getAllList(_id);
			} catch (Exception e) {
			}
			return temp;
		}

		protected void onPostExecute(ArrayList<Chat> result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			lv.setVisibility(View.VISIBLE);
			// A null result leaves the list and the adapter unchanged.
			if (result == null) {
				return;
			}
			// The empty hint follows only the latest page, so an empty later page also shows it.
			if (result.size() == 0) {
				no_message.setVisibility(View.VISIBLE);
			} else {
				no_message.setVisibility(View.GONE);
			}
			if (PAGE_INDEX == 0) list.clear();
			if (result != null && result.size() != 0) {
				if (PAGE_INDEX == 0) {
					// The first page replaces list with the result object itself, so the adapter
					// must be handed the new list through update.
					list = new ArrayList<Chat>();
					list = result;
				} else {
					list.addAll(result);
				}
				// The cursor moves to the _id of the last loaded row, which the next ChatListTask
				// passes to getAllList.
				_id = list.get(list.size() - 1)._id;
				if (adapter == null) {
					new ChatListAdapter(mContext, list);
				} else {
					adapter.update(list);
				}
				PAGE_INDEX++;
			} else {
				// An empty first page hides the list completely.
				if (PAGE_INDEX == 0) {
					lv.setVisibility(View.GONE);
				}
			}
		}

	}

	class ChatListAdapter extends BaseListAdapter<Chat> implements AbsListView.OnScrollListener {
		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		protected View getItemView(View convertView, int position) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_pic = (TextView) convertView.findViewById(R.id.tv_pic);
				viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				viewHolder.tv_pic_qianke = (TextView) convertView.findViewById(R.id.tv_pic_qianke);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Chat chat = mValues.get(position);

			// houseType
			if("qianke".equals(chat.houseType)||"yingbiao".equals(chat.houseType)){
				if("yingbiao".equals(chat.houseType)){
					viewHolder.tv_pic_qianke.setVisibility(View.VISIBLE);
					viewHolder.tv_pic_qianke.setText("我要装修");
				}else{
					viewHolder.tv_pic_qianke.setVisibility(View.GONE);
				}
			}else{
				viewHolder.tv_pic_qianke.setVisibility(View.GONE);
			}

			if (!StringUtils.isNullOrEmpty(chat.toagentname)) {
				// Names longer than 6 characters show their first 6 plus "..."; a literal "null"
				// name is shown as "设计师".
				if (chat.toagentname.length() > 6) {
					viewHolder.tv_name.setText(chat.toagentname.substring(0, 6) + "...");
				} else {
					if ("null".equals(chat.toagentname)) {
						viewHolder.tv_name.setText("设计师");
					} else {
						viewHolder.tv_name.setText(chat.toagentname);
					}
				}
			} else {
				viewHolder.tv_name.setText("设计师");
			}

			// The unread badge shows only when state is "1"; counts above 99 show as "99+", so 150
			// shows "99+".
			if ("1".equals(chat.state)) {
				viewHolder.tv_pic.setVisibility(View.VISIBLE);
				if (chat.newcount > 99) {
					viewHolder.tv_pic.setText("99+");
				} else {
					viewHolder.tv_pic.setText(chat.newcount + "");
				}
			} else {
				viewHolder.tv_pic.setVisibility(View.GONE);
			}
			viewHolder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
			// Image, video, voice and live-video commands show a placeholder; plain text longer
			// than 17 characters is cut to 17 plus "...".
			if ("img".equals(chat.command)) {
				viewHolder.tv_message.setText("[图片]");
			} else if ("video".equals(chat.command)) {
				viewHolder.tv_message.setText("[视频]");
			} else if ("voice".equals(chat.command)) {
				viewHolder.tv_message.setText("[语音]");
			} else if ("handupvideo".equals(chat.command) || "repvideo".equals(chat.command)) {
				viewHolder.tv_message.setText("[直播看房]");
			} else if (chat.message.length() > 17) {
				viewHolder.tv_message.setText(chat.message.substring(0, 17) + "...");
			} else {
				viewHolder.tv_message.setText(chat.message);
			}
			return convertView;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 手指离开后惯性滑动
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滑动完成，停在ListView上
				int count = lv.getChildCount();
				int total = getCount();
				// 滑到底部且当前数量是整页(20条)时加载下一页
				if (first + count >= total) {
					if (list.size() % 20 == 0) {
						try {
							// This task is stored in listTask, so refresh can cancel it.
							listTask = new ChatListTask();
							listTask.execute();
						} catch (Exception e) {
						}
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 手指按住屏幕滚动
				break;
			default:
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/**
		 * Holds the row's text views in the row's tag, so a reused convertView skips findViewById.
		 */
		public class ViewHolder {
			public TextView tv_name, tv_time, tv_message, tv_pic, tv_pic_qianke;
		}

	}
}
