/*
 * Lets the signed-in user save one photo, passed in the arguments as a Picture or a PictureSimp,
 * into one of their ideabooks with an optional typed note. On creation it hides the host's head
 * bar and fetches the user's ideabooks. The chosen ideabook's name and id live in currentAlbumName
 * and currentAlbumId and are mirrored into the application object, so the choice carries over to
 * later visits. Enter adds the photo to that ideabook; when the user has none, it runs a chain of
 * tasks instead: create one named after the label, refetch the list, take its first entry, then
 * add. Tapping the ideabook row opens a picker fragment whose callback updates the same fields.
 */
package com.solvivo.home.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.customview.MessagePopupWindow;
import com.solvivo.home.manager.APPConfiguration;
import com.solvivo.home.model.CreateIdeabookResult;
import com.solvivo.home.model.IdeabookResult;
import com.solvivo.home.model.MessageEvent;
import com.solvivo.home.model.MyAlbum;
import com.solvivo.home.model.Picture;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.model.UserInfo;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectIdeabookFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Tag for the log line written when neither photo argument is present.
	 */
	protected static final String TAG = "CollectIndeabookFragment";
	RelativeLayout rl_collect_to_ideabook;

	RelativeLayout rtContainer_1;
	TextView tvIdeabookName;
	ImageView imgIdeaMore;
	EditText editInput;
	TextView tvCancel;
	TextView tvEnter;
	/**
	 * The two photo sources are alternatives; wherever both are checked, picture is used first and
	 * picSimp only when picture is null.
	 */
	Picture picture;
	PictureSimp picSimp;
	/** 我的灵感专辑列表 */
	ArrayList<MyAlbum> myAlbumList;
	/** 当前默认灵感专辑名字 */
	private String currentAlbumName;
	/** 当前默认灵感专辑id */
	private String currentAlbumId;
	/**
	 * The last album object chosen or defaulted to; requests read the name and id fields above
	 * rather than this object.
	 */
	private MyAlbum currentAlbum;
	/**
	 * Created on the first tap of the ideabook row and reused after that, so its arguments bundle
	 * is refreshed instead of rebuilt.
	 */
	IdeabookSelectFragment selectFragment;

	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collect_ideabook_layout, container, false);
		initPageLoadLayer(view);
		rl_collect_to_ideabook = (RelativeLayout) view.findViewById(R.id.rl_collect_to_ideabook);
		rtContainer_1 = (RelativeLayout) view.findViewById(R.id.rtContainer_1);
		tvIdeabookName = (TextView) view.findViewById(R.id.tvIbookName);
		imgIdeaMore = (ImageView) view.findViewById(R.id.imgIdeaMore);
		editInput = (EditText) view.findViewById(R.id.editInput);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvEnter = (TextView) view.findViewById(R.id.tvEnter);

		// Must be set before the user can focus the field, because the listener stashes the hint
		// in the view's tag on first focus.
		editInput.setOnFocusChangeListener(new OnInputTxtFocusChangeListener());

		// Hidden here and again in onResume; every path that leaves through cancel or a finished
		// add request asks for the head bar to be shown again.
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		initializeDatas();
		loadMyAlbums();
		setListener();
		return view;
	}

	private void initializeDatas() {
		Bundle args = getArguments();
		// getArguments() must not be null here; a missing key leaves that field null, and the
		// Enter path then tries the other one.
		picture = (Picture) args.getSerializable("picture");
		picSimp = (PictureSimp) args.getSerializable("picSimp");
	}

	private void setListener() {
		tvCancel.setOnClickListener(this);
		tvEnter.setOnClickListener(this);
		rtContainer_1.setOnClickListener(this);

		editInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The Enter label turns bold only while the field holds at least one character,
				// and goes back to normal when it is cleared.
				if (s.toString().length() > 0) {
					tvEnter.getPaint().setFakeBoldText(true);
					tvEnter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					tvEnter.getPaint().setFakeBoldText(false);
					tvEnter.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onPageReload() {
		// Runs the same first load again, for example after a failed fetch has shown the page
		// error layer.
		loadMyAlbums();
		super.onPageReload();
	}

	private void loadMyAlbums() {
		new LoadMyAlbumsTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			// Each branch first hides the soft keyboard through the window token of the focused
			// view; nothing is hidden when no view has focus.
			if (parentActivity.getCurrentFocus() != null) {
				InputMethodManager m = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The head bar hidden on creation is restored before leaving.
			requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
			parentActivity.onBackPressed();
			break;

		case R.id.tvEnter:
			if (parentActivity.getCurrentFocus() != null) {
				InputMethodManager m = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The limit is on StringUtils.getCharCount of the trimmed text, not on its length(); a
			// count of 1001 shows the toast and nothing is sent.
			if (StringUtils.getCharCount(editInput.getText().toString().trim()) > 1000) {
				ToastUtils.show("输入内容过长，请输入不超过500个汉字或1000个字符");
				return;
			}
			// A null list means the first load has not finished or did not succeed; like an empty
			// list, it sends the flow down the create path.
			if (myAlbumList == null || myAlbumList.isEmpty()) {
				createIdeabook();
			} else {
				if (picture != null) {
					addToIdeabook(picture.picid, picture.picurl, picture.description);
					// The choice is saved to the application right after the task starts, before
					// the server answers.
					mApplication.setCurrentAlbum(currentAlbumName, currentAlbumId);
				} else if (picSimp != null) {
					addToIdeabook(picSimp.picid, picSimp.picurl, picSimp.description);
					mApplication.setCurrentAlbum(currentAlbumName, currentAlbumId);
				} else {
					UtilsLog.i(TAG, "图片id为空");
				}
			}
			break;

		case R.id.rtContainer_1:
			if (parentActivity.getCurrentFocus() != null) {
				InputMethodManager m = (InputMethodManager) parentActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The picker always receives the current list, so it reflects a reload that replaced
			// myAlbumList.
			if (selectFragment == null) {
				selectFragment = new IdeabookSelectFragment();
				Bundle args = new Bundle();
				args.putParcelableArrayList("MyAlbumList", myAlbumList);
				selectFragment.setArguments(args);
			} else {
				selectFragment.getArguments().putParcelableArrayList("MyAlbumList", myAlbumList);
			}
			// The callback is set again on every tap; a selection updates the label, both fields
			// and the saved application choice.
			selectFragment.setOnIdeaboolSelectedListener(new IdeabookSelectFragment.OnIdeabookSelectedListener() {

				@Override
				public void onIdeabookSelected(MyAlbum album) {
					currentAlbum = album;
					tvIdeabookName.setText(album.specialname);
					currentAlbumName = album.specialname;
					currentAlbumId = album.specialid;
					mApplication.setCurrentAlbum(album.specialname, album.specialid);
				}
			});

			parentActivity.startFragment(selectFragment, true);
			break;

		default:
			break;
		}
	}

	private void createIdeabook() {
		new CreateIdeabookTask().execute();
	}

	private void reloadMyAlbums() {
		new ReloadMyAlbumsTask().execute();
	}

	private void addToIdeabook(String picid, String picurl, String description) {
		new AddToIdeabookTask(picid, picurl, description).execute();
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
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

	/**
	 * On focus gain the hint is moved into the view's tag and cleared; on focus loss it is put
	 * back only if the field is still empty.
	 */
	public class OnInputTxtFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editTX = (EditText) v;

			if (hasFocus) {
				editTX.setTag(editTX.getHint());
				editTX.setHint("");
			} else {
				String inputTxt = editTX.getText().toString();

				if (inputTxt.length() < 1) {
					String hint = editTX.getTag().toString();
					editTX.setHint(hint);
				}
			}
		}
	}

	@Override
	public void onResume() {
		requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_HIDE_HEAD_BAR);
		super.onResume();
	}

	protected class LoadMyAlbumsTask extends AsyncTask<Void, Void, String> {
		/**
		 * Read when the task is constructed on the UI thread; the same user is used for the
		 * request and for the fallback label.
		 */
		final UserInfo user = mApplication.getUserInfo();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> xmlNode = new HashMap<String, String>();
			xmlNode.put("messagename", APPConfiguration.Network.ActionCommand.MYALBUM);
			xmlNode.put("soufunname", user.username);
			String obj = null;
			try {
				// A failed request leaves obj null, which onPostExecute turns into the page error
				// layer.
				obj = HttpApi.getString(xmlNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != result) {
				// The page counts as loaded before parsing; if parsing throws, the exception is
				// only printed and the label keeps its previous text.
				onPageLoadSuccess();
				try {
					myAlbumList = XmlParserManager.getBeanList(result, "special", MyAlbum.class);
					if (myAlbumList != null && !myAlbumList.isEmpty()) {
						currentAlbumName = mApplication.getAlbumName();
						currentAlbumId = mApplication.getAlbumId();

						// With no saved choice, the first fetched ideabook becomes the default and
						// is saved; the fields are then read back from the application so both
						// stay in step.
						if (StringUtils.isNullOrEmpty(currentAlbumName) || StringUtils.isNullOrEmpty(currentAlbumId)) {

							currentAlbum = myAlbumList.get(0);
							tvIdeabookName.setText(myAlbumList.get(0).specialname);
							mApplication.setCurrentAlbum(currentAlbum.specialname, currentAlbum.specialid);

							currentAlbumName = mApplication.getAlbumName();
							currentAlbumId = mApplication.getAlbumId();

						} else {
							// A saved name is shown as is, without being matched against the
							// fetched list.
							tvIdeabookName.setText(currentAlbumName);
						}
					} else {
						// This label text also becomes the album name that CreateIdeabookTask
						// sends; with no ideabook of this user there is no target yet.
						currentAlbumName = currentAlbumId = null;
						tvIdeabookName.setText(user.username + "的灵感专辑");
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				onPageLoadError();
			}
		}
	}

	protected class AddToIdeabookTask extends AsyncTask<Void, Void, IdeabookResult> {
		String picid, picurl, description;

		/**
		 * The note is read here, on the UI thread, when the task is built; a note that trims to
		 * empty falls back to the photo's description.
		 */
		public AddToIdeabookTask(String picid, String picurl, String description) {
			this.picid = picid;
			this.picurl = picurl;
			// The typed note goes with the photo; without one, the photo's own description.
			this.description = editInput.getText().toString().trim().length() > 0 ? editInput.getText().toString().trim() : description;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected IdeabookResult doInBackground(Void... params) {
			// The ideabook name and id are read from the fields when doInBackground runs, not when
			// the task is built.
			UserInfo user = mApplication.getUserInfo();

			Map<String, String> parms = new HashMap<String, String>();
			parms.put("messagename", APPConfiguration.Network.ActionCommand.IMAGECAIJI);
			parms.put("soufunname", user.username);
			parms.put("imgurl", picurl);
			parms.put("pictureid", picid);
			parms.put("pcontent", description);
			parms.put("specialname", currentAlbumName);
			parms.put("specialid", currentAlbumId);
			parms.put("picturetype", "1");
			parms.put("soufunid", user.userid);

			IdeabookResult result = null;
			try {
				// Any exception from the request leaves result null, which onPostExecute treats as
				// a failure.
				result = HttpApi.getBeanByPullXml(parms, IdeabookResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(IdeabookResult result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					IdeabookResult rt = result;
					// "0" leaves the fragment; "2" keeps it open under a popup so the user can
					// pick another ideabook and try again.
					if ("0".equals(rt.result)) {
						requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
						parentActivity.backFragment();
					} else if ("2".equals(rt.result)) {
						// 此灵感专辑重复添加
						MessagePopupWindow win = new MessagePopupWindow(mApplication, "美图已经在此灵感专辑里");
						win.update();
						win.showAtLocation(rl_collect_to_ideabook, Gravity.CENTER_VERTICAL, 0, 100);
					} else {
						requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
						parentActivity.backFragment();
					}

				} catch (Exception e) {
					// Parsing errors and a null result both leave the fragment with no message,
					// showing the head bar afterwards.
					e.printStackTrace();
					parentActivity.backFragment();
					requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
				}
			} else {
				parentActivity.backFragment();
				requestWindowScrrenFeature(MessageEvent.EventAction.COMMENT_SHOW_HEAD_BAR);
			}
		}
	}

	protected class CreateIdeabookTask extends AsyncTask<Void, Void, CreateIdeabookResult> {
		UserInfo user = mApplication.getUserInfo();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected CreateIdeabookResult doInBackground(Void... params) {
			final Map<String, String> parms = new HashMap<String, String>();
			parms.put("messagename", APPConfiguration.Network.ActionCommand.CREATEALBUM);
			// The ideabook is named after the current label, which LoadMyAlbumsTask set to the
			// username-based default when no ideabooks were found.
			parms.put("specialname", tvIdeabookName.getText().toString().trim());
			parms.put("soufunid", user.userid);
			parms.put("soufunname", user.username);

			CreateIdeabookResult result = null;
			try {
				result = HttpApi.getBeanByPullXml(parms, CreateIdeabookResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(CreateIdeabookResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// 成功，重新加载我的专辑
				try {
					CreateIdeabookResult rt = result;
					// Creation counts only on "1", unlike the add request, where "0" means
					// success. Any other value ends the flow silently; a null result field is
					// reported as a failure.
					if (rt.result.trim().equals("1")) {
						// The reload task then picks the new ideabook as target and starts the add
						// request itself.
						reloadMyAlbums();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(parentActivity.getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means the request threw or returned nothing; the fragment stays
				// open.
				Toast.makeText(parentActivity.getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected class ReloadMyAlbumsTask extends AsyncTask<Void, Void, List<MyAlbum>> {
		final UserInfo user = mApplication.getUserInfo();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MyAlbum> doInBackground(Void... params) {
			Map<String, String> xmlNode = new HashMap<String, String>();
			xmlNode.put("messagename", APPConfiguration.Network.ActionCommand.MYALBUM);
			xmlNode.put("soufunname", user.username);

			List<MyAlbum> obj = null;
			try {
				// Unlike the first load, this parses the list in the network call itself, so a
				// parse failure also ends as a null result.
				obj = HttpApi.getListByPullXml(xmlNode, "special", MyAlbum.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(List<MyAlbum> result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					// The cast expects an ArrayList; any other list type throws here and the catch
					// below only prints the exception.
					myAlbumList = (ArrayList<MyAlbum>) result;
					if (myAlbumList != null) {
						// The fields are still empty when the first load found no ideabooks or
						// never finished, so the new ideabook becomes the target; if they are
						// already set, the chain stops with a failure toast and no add.
						if (StringUtils.isNullOrEmpty(currentAlbumName) || StringUtils.isNullOrEmpty(currentAlbumId)) {

							// An empty list makes get(0) throw, which the catch below absorbs
							// without showing a message.
							currentAlbum = myAlbumList.get(0);
							mApplication.setCurrentAlbum(currentAlbum.specialname, currentAlbum.specialid);

							currentAlbumName = mApplication.getAlbumName();
							currentAlbumId = mApplication.getAlbumId();
							if (picture != null) {
								addToIdeabook(picture.picid, picture.picurl, picture.description);
							} else if (picSimp != null) {
								addToIdeabook(picSimp.picid, picSimp.picurl, picSimp.description);
							} else {
								UtilsLog.i(TAG, "图片id为空");
							}
						} else {
							ToastUtils.show("添加失败");
						}
					} else {
						ToastUtils.show("添加失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed refetch shows the page error layer; reloading from there runs
				// LoadMyAlbumsTask, not this task.
				onPageLoadError();
			}
		}
	}
}
