/*
 * Shows the pictures of one ideabook in a two-column grid. initView reads the "id" argument, sizes
 * columns from the smaller screen side and starts LoadPicturesTask. That task fetches the album
 * off the main thread and, on success, binds the list through IdeabooksPhotoListAdapter. Each cell
 * loads its image asynchronously; tapping it opens a PhotoDetailsFragment with the tapped position
 * and the whole list converted to PictureSimp. The detail fragment is built on the first tap and
 * reused afterwards with refreshed arguments.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.Ideabookpics;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.QueryResult;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.utils.MemoryCache;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Title: MiIdeabookPhotoListFragment
 * 
 * Description: 灵感书图片列表
 * 
 */
public class MiIdeabookPhotoListFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "MiIdeabookPhotoListFragment";

	GridView gvIdeabooksPhotos;
	View headView;
	TextView tvMihomeBack;

	/**
	 * Holds the smaller of width and height, so column sizing is the same whichever dimension the
	 * display metrics report as width.
	 */
	int scrrenWidth;// 屏幕宽高中较小者
	/**
	 * Half of scrrenWidth; for example, a 720x1280 display gives 360. It is used both as the grid
	 * column width and as each cell's square size.
	 */
	int colwidth;// 每列的宽度

	IdeabooksPhotoListAdapter photoAdapter;
	ArrayList<Ideabookpics> pictures;
	String ideabooksId;
	/**
	 * Created on the first picture tap and reused on every later tap.
	 */
	PhotoDetailsFragment detailFragment;

	/**
	 * Without a non-empty "id" argument, it navigates back and returns null instead of a view.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mi_ideabooks_photolist_layout, container, false);
		Bundle args;
		if ((args = getArguments()) != null && !StringUtils.isNullOrEmpty(args.getString("id"))) {
			ideabooksId = args.getString("id");
		} else {
			parentActivity.backFragment();
			return null;
		}
		gvIdeabooksPhotos = (GridView) view.findViewById(R.id.gvIdeabooksPhotos);
		initPageLoadLayer(view);
		scrrenWidth = getResources().getDisplayMetrics().widthPixels;
		int scrrenHeight = getResources().getDisplayMetrics().heightPixels;
		scrrenWidth = scrrenWidth < scrrenHeight ? scrrenWidth : scrrenHeight;
		colwidth = scrrenWidth / 2;
		gvIdeabooksPhotos.setColumnWidth(colwidth);
		// The task reads ideabooksId and gvIdeabooksPhotos, so both must be assigned before this
		// call.
		loadPictures();
		initHeadView(inflater);
		Analytics.showPageView("搜房家居-2.2.0-我的美图预览");
		return view;
	}

	/**
	 * Inflates the back bar; tapping its text reaches onClick, which dismisses this fragment.
	 */
	private void initHeadView(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.head_common_back, null);
		tvMihomeBack = (TextView) headView.findViewById(R.id.tv_back);
		tvMihomeBack.setOnClickListener(this);
		tvMihomeBack.setText("返回");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			parentActivity.backFragment();
			break;
		default:
			break;
		}
	}

	private void loadPictures() {
		new LoadPicturesTask().execute();
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	protected View getHeadView() {
		// Builds the head view on demand if it is requested before initView has created it.
		if (headView == null) {
			initHeadView(LayoutInflater.from(parentActivity.getApplicationContext()));
		}
		return headView;
	}

	@Override
	protected boolean getSlidEnable() {
		return true;
	}

	@Override
	public int getWindowScrrenFeature() {
		return 2;
	}

	@Override
	public int getScrrenOrientation() {
		// Besides reporting portrait, this records in the shared MemoryCache flag that the current
		// activity is not landscape.
		MemoryCache.CurActivityIsOrientationLandscape = false;
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 重写父类：决定是否显示 ideanbook的收藏和分享
	 */
	@Override
	protected boolean getIdeanbookShareAndAddVisiblity() {
		return true;
	}

	class IdeabooksPhotoListAdapter extends BaseAdapter {
		private ArrayList<Ideabookpics> pics;
		private Context mContext;
		private LayoutInflater inflater;

		public IdeabooksPhotoListAdapter(Context contxt, ArrayList<Ideabookpics> pics) {
			this.pics = pics;
			this.mContext = contxt;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores convertView and builds a new square ImageView for every position. The click
		 * listener captures position, so each cell opens the detail page at its own index.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Ideabookpics pictrue = pics.get(position);
			ImageView photo = new ImageView(mContext);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(colwidth, colwidth);
			photo.setLayoutParams(params);
			photo.setScaleType(ImageView.ScaleType.CENTER);
			photo.setTag("image_" + position);
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The first tap builds the fragment with a new Bundle. Later taps overwrite
					// the same keys in its existing Bundle, so position and list always reflect
					// the latest tap.
					if (detailFragment == null) {
						Bundle args = new Bundle();
						args.putInt("position", position);
						args.putInt("from", 2);
						args.putParcelableArrayList("PictrueSimpList", sendToPhotoFragment());
						Analytics.trackEvent("搜房家居-2.2.0-灵感专辑图片列表", "点击", "点击图片", 1);
						detailFragment = new PhotoDetailsFragment();
						detailFragment.setArguments(args);
					} else {
						setDetailArgs(detailFragment.getArguments());
					}
					parentActivity.startFragment(detailFragment, true);
				}

				private void setDetailArgs(Bundle args) {
					args.putInt("position", position);
					args.putInt("from", 2);
					args.putParcelableArrayList("PictrueSimpList", sendToPhotoFragment());
				}

				// Copies the fields the detail page uses from every Ideabookpics into a
				// PictureSimp list in the same order. This keeps "position" pointing at the tapped
				// picture.
				private ArrayList<PictureSimp> sendToPhotoFragment() {
					ArrayList<PictureSimp> picSimList = new ArrayList<PictureSimp>();
					for (int i = 0; i < pics.size(); i++) {
						PictureSimp picSimbean = new PictureSimp();
						picSimbean.picid = pics.get(i).id;
						picSimbean.picurl = pics.get(i).PicUrl;
						picSimbean.FavariteNumApp = pics.get(i).FavariteNum;
						picSimbean.description = pics.get(i).description;
						picSimbean.desigerName = pics.get(i).desigerName;
						picSimbean.ShareUrl = pics.get(i).ShareUrl;
						picSimbean.companyname = pics.get(i).companyname;
						picSimbean.IsDesigner = pics.get(i).IsDesigner;
						picSimbean.pjScore = pics.get(i).pjScore;
						picSimbean.MemberLogo = pics.get(i).MemberLogo;
						picSimbean.IsDesigner = pics.get(i).IsDesigner;
						picSimbean.SolvivoID = pics.get(i).SolvivoID;
						picSimbean.SolvivoName = pics.get(i).SolvivoName;
						picSimbean.RealName = pics.get(i).RealName;
						picSimbean.isonline = pics.get(i).isonline;
						picSimbean.ExtTel = pics.get(i).ExtTel;
						picSimList.add(picSimbean);
					}
					return picSimList;
				}
			});
			// Requests a square thumbnail of minLength / 2 + 100 pixels per side; for example,
			// minLength 720 gives 460.
			displayView(
					photo,
					StringUtils.getImgPath(pictrue.PicUrl, SFJApplication.getInstance().minLength / 2 + 100,
							SFJApplication.getInstance().minLength / 2 + 100, true));
			return photo;
		}

		private void displayView(final ImageView photo, String url) {
			// Uses loadImage with a listener, so the placeholder and the final bitmap are set
			// directly on the captured photo. The placeholder stays centered, while the loaded
			// image is center-cropped to fill the square cell.
			imageLoader.loadImage(url, imageDisplayOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					photo.setImageResource(R.drawable.loading01);
					photo.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					photo.setImageResource(R.drawable.loading01);
					photo.setScaleType(ImageView.ScaleType.CENTER);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
					photo.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	/***
	 * 获取想法书数据
	 ***/
	protected class LoadPicturesTask extends AsyncTask<Void, Void, QueryResult<Ideabookpics>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Ideabookpics> doInBackground(Void... params) {
			Map<String, String> publicParams = new HashMap<String, String>();
			publicParams.put("messagename", APPConfiguration.Network.ActionCommand.DETAILALBUM);
			publicParams.put("specialid", ideabooksId);
			QueryResult<Ideabookpics> queryResult = null;
			try {
				queryResult = HttpApi.getQueryResultByPullXml(publicParams, "Pics", Ideabookpics.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Ideabookpics> queryResult) {
			super.onPostExecute(queryResult);
			try {
				// A null result means the request failed. A non-null result with a null list still
				// counts as success but leaves the grid without an adapter.
				if (queryResult != null) {
					onPageLoadSuccess();
					pictures = queryResult.getList();
					if (pictures != null) {
						// The adapter keeps the same list object stored in pictures; the detail
						// arguments are built from it on each tap.
						photoAdapter = new IdeabooksPhotoListAdapter(parentActivity.getApplicationContext(), pictures);
						gvIdeabooksPhotos.setAdapter(photoAdapter);
					}
				} else {
					onPageLoadError();
				}
			} catch (Exception e) {
				onPageLoadError();
				e.printStackTrace();
			}

		}
	}

}
