/*
 * Shows an update prompt built from intent extras and, once the user accepts, downloads the
 * package with UpdateDownloadManager. The download reports back through the DownloadListener
 * callbacks, which post message codes to a main-thread Handler; the Handler drives the progress
 * dialog and finally opens InstallActivity. The "updateProgress" preferences hold the saved file
 * size, downloaded size, name and version, so verificateDownload can skip downloading a complete,
 * matching file. A background thread refreshes a progress notification once a second. The
 * application-wide downloading flag stops a second download from starting while one runs.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.solvivo.home.SFJApplication;
import com.solvivo.home.manager.UpdateDownloadManager;
import com.solvivo.home.utils.DownloadListener;
import com.solvivo.home.utils.SolvivoDialog;
import com.solvivo.home.utils.UtilsLog;
import com.norvevel.R;

import java.io.File;

/**
 * 下载安装包界面类
 */
public class UpdateActivity extends Activity implements DownloadListener, DialogInterface.OnDismissListener {
	private static final String TAG = "UpdateActivity";
	protected SFJApplication mApplication;

	/**
	 * Only the error message case sets this; the notification thread reads it to end its loop and
	 * show the failure text.
	 */
	private boolean downFailure = false; // 默认为没有失败记录
	/**
	 * Bytes downloaded so far: loaded from preferences by verificateDownload, updated by
	 * onDownloadSize and reset by onNewIntent.
	 */
	private long mDownloadedSize;
	private SolvivoDialog progressDialog;
	private SharedPreferences preferences;
	private ProgressBar pb_update;
	/**
	 * handlerIntent replaces this default with the "app_name" extra; the same name is used for the
	 * file check and is passed to InstallActivity.
	 */
	private String mAppName = "update.apk";
	/**
	 * Total size in bytes, taken from preferences or from onGetFileSize; it is the divisor for the
	 * percentage in MSG_UPDATE_PROGRESS.
	 */
	private long mAppSize;
	private String mAppVersion; // 当前版本
	private String mAppOldVersion; // 以前的版本
	private String mAppUpdateDescribe; // 更新内容
	private boolean mForceUpdate; // 是否强制更新
	private Dialog dialog;
	private TextView tv_old_version;
	private TextView tv_update_version;
	private TextView tv_update_describe;
	/**
	 * onDismiss finishes the activity only when this is true, so the forced-update click can
	 * dismiss the prompt while keeping the activity for the progress dialog.
	 */
	private boolean finished = false;
	// 定义更新相关信息，比如安装包的URL
	private String mUpdateUrl;
	private TextView update_size;
	private TextView update_size_describe;
	private Thread th;

	/**
	 * Message codes that sendMsg posts from the listener callbacks and that handler switches on.
	 */
	static final int MSG_ON_ERROR = -1;
	static final int MSG_INIT_PROGRESS = 0;
	static final int MSG_UPDATE_PROGRESS = 1;
	static final int MSG_FINISH_TASK = 2;

	/**
	 * onCreate overwrites this with the app's private files directory before any download can
	 * start; the downloader and InstallActivity both use it.
	 */
	static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Solvivo_JIA";

	public static final String DOWNLOAD = "正在下载…";// 正在下载…
	public static final String ERROR_MESSAGE = "下载失败";// 下载失败

	/**
	 * Percentage from 0 to 100; the handler writes it and the notification thread reads it.
	 */
	private int haveDownloadSize = 0;

	private NotificationManager mNotificationManager;// 通知栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (SFJApplication) getApplication();
		// The prompt is built before preferences and the notification manager are set; that works
		// because they are used only after a button click, which runs after onCreate returns.
		handlerIntent(getIntent());
		UtilsLog.i(TAG, "要开始升级了");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		preferences = getApplication().getSharedPreferences("updateProgress", MODE_PRIVATE);
		DOWNLOAD_PATH = getFilesDir().getAbsolutePath();
	}

	// 检测SD卡容量大小
	public static boolean checkSDCardCapacity(int needApace) {
		// Free space in KB is available blocks times block size divided by 1024, and needApace
		// must be strictly smaller: 1000 blocks of 4096 bytes give 4000 KB, so needApace 4000
		// returns false.
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long blocSize = statfs.getBlockSize();
		long availaBlock = statfs.getAvailableBlocks();
		long availableSpare = (availaBlock * blocSize) / 1024;
		if (availableSpare > needApace) {
			return true;
		}

		return false;
	}

	private void setNotify(int textId, int id, String title, Intent intent) {
		// The notification and its refresh thread are started only while progress is under 99
		// percent.
		if (haveDownloadSize < 99) {
			Intent nullIntent = new Intent();

			PendingIntent contentIntent = PendingIntent.getActivity(UpdateActivity.this, 0, nullIntent, 0);
			final Notification notification = new Notification();

			notification.icon = textId;
			notification.tickerText = title;
			final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notify_item);
			contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);

			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			// Using the layout id as the notification id makes each later notify call replace the
			// same entry.
			mNotificationManager.notify(R.layout.notify_item, notification);

			// 每秒刷新一次通知栏进度，直到下载完成或失败
			th = new Thread() {
				public void run() {
					// The loop ends once the handler has raised haveDownloadSize to 99 or an error
					// has set downFailure.
					while (haveDownloadSize < 99 && !downFailure) {

						contentView.setTextViewText(R.id.updatebar_tip, DOWNLOAD);
						contentView.setTextViewText(R.id.update_size, haveDownloadSize + "%");
						contentView.setProgressBar(R.id.progressbar_updown, 100, haveDownloadSize, false);

						mNotificationManager.notify(R.layout.notify_item, notification);

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					if (downFailure) {
						contentView.setTextViewText(R.id.updatebar_tip, ERROR_MESSAGE);
						mNotificationManager.notify(R.layout.notify_item, notification);
					} else {

						// cancelAll removes every notification this app has posted, not only the
						// progress entry.
						mNotificationManager.cancelAll();
					}
				}
			};
			th.start();
		}

	}
	
	private void setDownLoadProgress(int progress) {
		// Clamps the value to mAppSize: progress 50 with mAppSize 2048000 stays 50.
		if (progress > mAppSize) {
			haveDownloadSize = (int) mAppSize;
		} else {
			haveDownloadSize = progress;
		}
	}

	private void cancelNotify() {
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlerIntent(intent);
		// handlerIntent ignores the new intent once the prompt exists, so only the downloaded
		// counter is reset here.
		mDownloadedSize = 0;
	}

	private void handlerIntent(Intent intent) {

		// The prompt is built at most once per activity instance.
		if (dialog == null) {
			mForceUpdate = intent.getBooleanExtra("force_update", false);
			// 下载的url
			mUpdateUrl = intent.getStringExtra("update_url");
			// 下载的app的命名
			mAppName = intent.getStringExtra("app_name");
			// 最新版本
			mAppVersion = intent.getStringExtra("app_version");
			// 旧版本
			mAppOldVersion = intent.getStringExtra("app_old_version");
			// 更新内容
			mAppUpdateDescribe = intent.getStringExtra("update_describe");

			SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.update_dialog_item, null);
			builder.setContentView(contentView);

			tv_old_version = (TextView) contentView.findViewById(R.id.tv_old_version);
			tv_old_version.setText("本地版本：" + mAppOldVersion);
			tv_update_version = (TextView) contentView.findViewById(R.id.tv_update_version);
			tv_update_version.setText("最新版本：" + mAppVersion + "   大小：" + intent.getStringExtra("app_size"));
			tv_update_describe = (TextView) contentView.findViewById(R.id.tv_update_describe);
			tv_update_describe.setText("升级内容：" + mAppUpdateDescribe);

			if (mForceUpdate) {
				builder.setTitle("新版本，强制升级");
				builder.setPositiveButton("去更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Forced path: finished stays false, so the dismissal keeps the activity
						// alive for the progress dialog that doUpdate shows.
						dialog.dismiss();
						doUpdate();
					}
				});
			} else {
				builder.setTitle("新版本，升级？");
				builder.setPositiveButton("去更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Non-forced path creates no progress dialog; after the activity finishes,
						// progress is shown only in the notification.
						doUpdate();
						finished = true;
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finished = true;
						dialog.dismiss();
					}
				});

			}
			dialog = builder.create();
			// Back and outside touches cannot cancel the prompt; the key listener below handles
			// back itself and sets finished, even for a forced update.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setOnDismissListener(this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finished = true;
						dialog.dismiss();
						flag = true;
					}
					return flag;
				}
			});
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (finished) {
			finish();
		}
	}

	private void doUpdate() {
		// The flag is set before starting and is cleared by the error and finish cases in handler,
		// including the already-downloaded path through onDownloadFinish.
		if (!mApplication.isDownloading()) {
			mApplication.setDownloading(true);
			if (mForceUpdate) {
				// True means a download is needed; false means a complete file is already present.
				if (verificateDownload()) {
					progressDialog = new SolvivoDialog.Builder(UpdateActivity.this).setTitle(DOWNLOAD)
							.setContentView(R.layout.update_processbar).create();

					update_size = (TextView) progressDialog.findViewById(R.id.update_size);
					update_size_describe = (TextView) progressDialog.findViewById(R.id.update_size_describe);
					pb_update = (ProgressBar) progressDialog.findViewById(R.id.pb_update);
					pb_update.setIndeterminate(false);
					// The bar starts at the downloaded size that verificateDownload loaded from
					// preferences.
					pb_update.setProgress((int) mDownloadedSize);
					pb_update.incrementProgressBy(1);

					progressDialog.setCancelable(false);
					progressDialog.show();
					if (mUpdateUrl != null) {
						try {
							UpdateDownloadManager downloader = new UpdateDownloadManager(getApplicationContext(),
									UpdateActivity.this, mUpdateUrl, new File(DOWNLOAD_PATH));
							downloader.download();
						} catch (Exception e) {
							// A failure while creating the downloader or starting the download
							// goes through the normal failure callback; the notification thread
							// still starts below and stops once handler sets downFailure.
							onDownloadFailure();
						}

						setNotify(R.drawable.logo_icon, 0, "开始下载", null);
					}
				} else {
					// The file is already complete, so installation starts at once.
					onDownloadFinish();
				}
			} else {
				if (verificateDownload()) {
					if (mUpdateUrl != null) {
						try {
							UpdateDownloadManager downloader = new UpdateDownloadManager(getApplicationContext(),
									UpdateActivity.this, mUpdateUrl, new File(DOWNLOAD_PATH));
							downloader.download();
						} catch (Exception e) {
							onDownloadFailure();
						}

						setNotify(R.drawable.logo_icon, 0, "正在下载...", null);
					}
				} else {
					onDownloadFinish();
				}
			}
		}

	}

	private void sendMsg(int msgType) {
		// handler was created on the main thread, so callbacks arriving from a download thread
		// have their UI work run there.
		Message msg = handler.obtainMessage(msgType);
		handler.sendMessage(msg); // 发送进度条的数据，用于界面处理
	}

	// 创建一个匿名内部类
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_ON_ERROR:
					// 下载发生异常
					mApplication.setDownloading(false);
					downFailure = true;
					// Only the forced path has a progress dialog, so only it finishes the activity
					// on error.
					if (progressDialog != null) {
						progressDialog.dismiss();
						finish();
					}
					break;
				case MSG_INIT_PROGRESS:
					// 初始化进度条
					if (progressDialog != null) {
						pb_update.setMax((int) mAppSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize + "/" + mAppSize);
					}
					break;
				case MSG_UPDATE_PROGRESS:
					// 下载中，更新进度
					setDownLoadProgress((int) (mDownloadedSize * 100 / mAppSize));
					if (progressDialog != null) {
						pb_update.setProgress((int) mDownloadedSize);
						update_size.setText(haveDownloadSize + "%");
						update_size_describe.setText(mDownloadedSize + "/" + mAppSize);
					}
					break;
				case MSG_FINISH_TASK:
					// 下载完成，跳转到安装界面
					mApplication.setDownloading(false);
					cancelNotify();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// InstallActivity receives the file name, its directory and the force flag.
					Intent intent = new Intent(UpdateActivity.this, InstallActivity.class);
					intent.putExtra("apk_name", mAppName);
					intent.putExtra("update_apk_path", DOWNLOAD_PATH);
					intent.putExtra("force_update", mForceUpdate);
					startActivity(intent);
					finish();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/****************************************** DownLoadListener接口实现 **************************************************************/
	/**
	 * 定期调用更新下载进去信息
	 */
	@Override
	public void onDownloadSize(int downloadedSize) {
		mDownloadedSize = downloadedSize;
		sendMsg(MSG_UPDATE_PROGRESS);
	}

	/**
	 * 下载完成.
	 */
	@Override
	public void onDownloadFinish() {
		// 下载完成，已下载大小记为文件总大小
		SharedPreferences.Editor editor = preferences.edit();
		// Recording the full size lets the next verificateDownload match it against the file
		// length and skip downloading again.
		mDownloadedSize = mAppSize;
		editor.putLong("Downloaded", mDownloadedSize);
		editor.commit();
		sendMsg(MSG_FINISH_TASK);
	}

	/**
	 * 连接错误，这时连接被中断.
	 */
	@Override
	public void onDownloadFailure() {
		// 下载失败，清空保存的下载记录
		SharedPreferences.Editor editor = preferences.edit();
		// Zero sizes and removed name and version make the next check treat the download as new.
		editor.putLong("Downloaded", 0);
		editor.putLong("FileSize", 0);
		editor.putString("app_name", null);
		editor.putString("app_version",null);
		editor.commit();
		sendMsg(MSG_ON_ERROR);
	}

	/**
	 * 获得文件大小，获得文件大小后在调用其它更新接口前调用.
	 * 
	 * @param fileSize
	 *            文件大小
	 */
	@Override
	public void onGetFileSize(int fileSize) {
		mAppSize = fileSize;
		//不是断点续传,就以文件的大小为标准            
		if(0 == preferences.getLong("FileSize", 0)){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("FileSize", mAppSize);
			editor.putString("app_name", mAppName);
			editor.putString("app_version",mAppVersion);
			editor.commit();
		}
		sendMsg(MSG_INIT_PROGRESS);
	}

	/***************************************** 检查是否下载完成 **************************************************************/
	private boolean verificateDownload() {
		//默认要下载
		boolean isdown = true;
		// Both values default to 0 when nothing is saved.
		mAppSize = preferences.getLong("FileSize", 0);// 下载文件总大小,0没有读到
		mDownloadedSize = preferences.getLong("Downloaded", 0);// 已下载文件大小
		File file = new File(DOWNLOAD_PATH + File.separator + mAppName);
		// 如果上次退出时就保持文件已经下载好，根据大小判断是否需要下载
		if (file.exists()) {
			// 名称、版本与保存的一致，且文件已完整下载
			if (mAppName.equals(preferences.getString("app_name", ""))
					&& mAppVersion.equals(preferences.getString("app_version", ""))
					&& mAppSize == mDownloadedSize
					&& mDownloadedSize == file.length()) {
				// 不需要下载
				isdown = false;
			} else {
				// 需要下载
				isdown = true;
				// A mismatched file is deleted so the download starts from an empty file; the
				// saved preferences are left unchanged here.
				file.delete();
			}
		} else {
			// 需要下载
			isdown = true;
		}
		return isdown;
	}

}
