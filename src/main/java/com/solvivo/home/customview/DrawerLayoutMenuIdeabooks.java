/*
 * Drives a right-side drawer menu where the user walks a tag hierarchy, up to three levels deep,
 * loaded from the resource database. The constructor loads the top-level tags, builds the menu
 * inside the given container and wires the listeners, in that order. Tapping a tag that has
 * children moves down a level and refills the shared list in place. Tapping a leaf tag reports the
 * choice and closes the drawer, and the back view moves up one level. Each choice stores tagname
 * and calls the registered listener's refresh, so setOnArgumentsSelectedListener must be called
 * before the user taps.
 */
package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.adapter.IdeaBooksTagsAdapter;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.db.DataResourceDatabase;
import com.solvivo.home.db.SFJDatabaseHelp;
import com.solvivo.home.model.IdeabooksTag;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayoutMenuIdeabooks  {
	/**
	 * Shared with the adapter. After construction it is only cleared and refilled, never replaced,
	 * so the adapter always shows the current level.
	 */
	List<IdeabooksTag> tagdata = new ArrayList<IdeabooksTag>();
	IdeaBooksTagsAdapter adpater;
	private TextView tv_back;
	private TextView tv_choice;
	private TextView tv_complete;
	private ListView lv_menu_select_ideabook;
	OnIdeabookSelectedListener onIdeabookSelectedListener;

	private Context context;
	/**
	 * tagid is the last tapped tag, tagid2 is the tag picked at level 1 (the parent of the level-2
	 * list), and tagid1 is the tag picked at level 2.
	 */
	int tagid = 0;
	int tagid1 = 0;
	int tagid2 = 0;
	public String tagname;
	/**
	 * Level of the list currently shown, from 1 to 3; it decides which parent id the back view
	 * reloads.
	 */
	int level = 1;
	Boolean isClick=true;
	LayoutInflater mInflater;
	View contentView;
	XDrawerLayout mXDrawerLayout;
	LinearLayout ll_content;
	DataResourceDatabase database;

	public interface OnIdeabookSelectedListener {
		public void refresh();
	}

	public DrawerLayoutMenuIdeabooks(Context _context, XDrawerLayout drawerLayout, LinearLayout layout) {
		this.context = _context;
		mInflater = LayoutInflater.from(_context);
		mXDrawerLayout=drawerLayout;
		ll_content=layout;
		// Data must load before initViews, because the adapter is built over the list this step
		// assigns.
		initializeDataSources();
		initViews();
		setListeners();
	}

	private void initViews() {
		contentView = mInflater.inflate(R.layout.drawer_layout_menu_bidding, null);
		lv_menu_select_ideabook = (ListView) contentView.findViewById(R.id.lv_select_menu_bidding);
		tv_back = (TextView) contentView.findViewById(R.id.tv_back_bidding);
		tv_choice = (TextView) contentView.findViewById(R.id.tv_choice_bidding);
		tv_complete=(TextView)contentView.findViewById(R.id.tv_complete_photo_bidding);
		adpater = new IdeaBooksTagsAdapter(context, tagdata);
		lv_menu_select_ideabook.setAdapter(adpater);
		// 初始化时将标签获取，标签种类的层属性定为1
		tv_back.setVisibility(View.GONE);
		ll_content.addView(contentView);
		tv_choice.setText("主题");
	}

	/**
	 * 获取数据库实例对象
	 */
	private void initializeDataSources() {
		database = SFJDatabaseHelp.getInstance(context).getResourceDatabaseInstance();
		// Parent id 0 with level 1 selects the top-level tags.
		tagdata = database.getTags(0, 1);
	}

	/**
	 * 改变listview适配器
	 * 
	 * @param id
	 *            标签id
	 * @param lev
	 *            标签种类的层
	 */
	protected void changeAdapter(int id, int lev) {
		List<IdeabooksTag> tags= database.getTags(id,lev);
		tagdata.clear();
		tagdata.addAll(tags);
		adpater.notifyDataSetChanged();
		// Scrolls so each newly loaded level starts at its first row.
		lv_menu_select_ideabook.setSelection(0);
	}

	private void setListeners() {
		// listview的 item点击事件
		android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Analytics.trackEvent("搜房家居-2.2.0-灵感专辑详情页",
						"点击", "点击标签", 1);
				 
				int tagnum = Integer.parseInt(tagdata.get(position).tagid);
				adpater.setcurrenticon(tagdata.get(position).tagid);
				tagid=tagnum;//获取当前标签的id
				isClick=true;
				if (tagdata.get(position).islast.equals("0")){//如果该标签下有其子标签
					// Example: tapping top-level tag 5 gives level 2 with tagid2=5 and loads
					// getTags(5,2); then tapping tag 12 gives level 3 with tagid1=12 and loads
					// getTags(12,3).
					level++;
					if (level==2) {
						tagid2=tagnum;
						tagname=tagdata.get(position).tagname;
						onIdeabookSelectedListener.refresh();
					}else{//level==3
						tagid1=tagnum;
						tagname=tagdata.get(position).tagname;
						onIdeabookSelectedListener.refresh();
					}
					changeAdapter(tagnum, level);
					tv_back.setVisibility(View.VISIBLE);
				}else{//如果该标签下没有子标签，则选中
					tagname=tagdata.get(position).tagname;
					onIdeabookSelectedListener.refresh();
					mXDrawerLayout.closeDrawers();
				}
			}

		};
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_back_bidding:
					// From level 2, goes back to the top list (parent 0) with the chosen top tag
					// highlighted and hides back, since there is no higher level.
					if (level==2) {
						adpater.setcurrenticon(String.valueOf(tagid2));
						level--;
						changeAdapter(0, level);
						tv_back.setVisibility(View.GONE);
					}else if(level==3){
						// From level 3, reloads the children of tagid2 at level 2 and highlights
						// tagid1; with the example above that is getTags(5,2) with tag 12 marked.
						level--;
						adpater.setcurrenticon(String.valueOf(tagid1));
						Log.d("message", "id="+String.valueOf(tagid)+"level="+String.valueOf(level));
						changeAdapter(tagid2, level);
					}
					break;
				case R.id.tv_complete_photo_bidding:
					// The complete view only closes the drawer; the current selection has already
					// been reported by the item click.
					mXDrawerLayout.closeDrawers();
				default:
					break;
				}
			}
		};
		tv_back.setOnClickListener(onClickListener);
		lv_menu_select_ideabook.setOnItemClickListener(onItemClickListener);
		tv_complete.setOnClickListener(onClickListener);
		// Locked closed so a swipe cannot open the drawer; it opens only through startMenu.
		mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		mXDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
				MainActivity.instance.isFragmentSlideMenuOpen = true;
				// Unlocked while open so the user can swipe it shut; onDrawerClosed locks it
				// again.
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View arg0) {
				MainActivity.instance.isFragmentSlideMenuOpen = false;
				mXDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
	}

	/**
	 * 打开侧滑菜单
	 */
	public void startMenu() {
		mXDrawerLayout.openDrawer(Gravity.RIGHT);
	}
	/**
	 * 关闭侧滑菜单
	 */
	public void closeSlideMenu() {
		// ll_content is the drawer's content view, so this checks whether this menu itself is
		// open.
		if (mXDrawerLayout.isDrawerOpen(ll_content)) {// 当slidemenu可见时, 现将其隐藏 .
			mXDrawerLayout.closeDrawers();
		}
	}
	/**
	 * 设置监听
	 * 
	 * @param onArgumentsSelectedListener
	 */
	public void setOnArgumentsSelectedListener(OnIdeabookSelectedListener onArgumentsSelectedListener) {
		this.onIdeabookSelectedListener = onArgumentsSelectedListener;
	}
}
