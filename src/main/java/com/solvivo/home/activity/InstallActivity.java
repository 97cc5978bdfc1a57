/*
 * Shows an install prompt for an APK whose directory, file name and force flag arrive as intent
 * extras, then hands the file to the system installer. onCreate reads the extras and builds the
 * dialog. The install button resets the stored download counters, starts the installer and
 * finishes, and a non-forced dialog also offers a cancel button. onDismiss uses isForce and
 * finished to decide whether closing the dialog ends the activity.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.solvivo.home.utils.SolvivoDialog;

import java.io.File;

/**
 * 构建提示框
 */
public class InstallActivity extends Activity implements DialogInterface.OnDismissListener {

	private SolvivoDialog mDialog;
	private SolvivoDialog.Builder builder;
	/**
	 * Copied from the force_update extra, which defaults to false when the launching intent lacks
	 * it.
	 */
	private boolean isForce = false;
	private String DOWNLOAD_PATH;
	private String mAppName;
	/**
	 * Only the cancel button sets this to true, and that button exists only for non-forced
	 * prompts.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// If update_apk_path or apk_name is missing, string concatenation turns the null into the
		// text "null", so the exists check in installApk fails and no installer starts.
		DOWNLOAD_PATH = intent.getStringExtra("update_apk_path");
		mAppName = intent.getStringExtra("apk_name");
		isForce = intent.getBooleanExtra("force_update", false);
		builder = new SolvivoDialog.Builder(this);
		initInstallDialog(isForce);
	};

	/**
	 * 升级提示信息
	 * 
	 * @param isForceUpdate
	 *            是否强制升级
	 */
	private void initInstallDialog(boolean isForceUpdate) {

		builder.setTitle("升级提示");
		builder.setMessage("下载已完成，请点击安装");

		builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 清空下载量
				SharedPreferences p = getApplication()
						.getSharedPreferences("updateProgress", MODE_PRIVATE);
				SharedPreferences.Editor e = p.edit();
				e.putLong("FileSize", 0);
				e.putLong("Downloaded", 0);
				// commit writes the zeroed FileSize and Downloaded values synchronously, before
				// the installer is launched.
				e.commit();

				dialog.dismiss();
				// 安装新的SoufunHome
				installApk(DOWNLOAD_PATH + File.separator + mAppName);
				finish();
			}
		});

		if (isForceUpdate) {
			// The forced case gets no cancel button and is built with setCancelable(false).
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finished = true;
						}
					});
		}
		mDialog = builder.create();

		mDialog.show();
		// onDismiss finishes the activity after "取消" has set finished, or on any dismissal of a
		// non-forced dialog. The install button calls finish() itself.
		mDialog.setOnDismissListener(this);
	}

	private void installApk(String filename) {
		// 安装SoufunHome
		File mFile = new File(filename);
		// When the file is absent nothing is launched, but the click handler still calls finish().
		if (mFile.exists()) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(android.content.Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			// The file Uri is typed with the APK MIME type so that ACTION_VIEW resolves to the
			// package installer, and NEW_TASK is added above.
			i.setDataAndType(Uri.fromFile(mFile), type);
			startActivity(i);
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// For example, with a forced prompt isForce is true and finished stays false, so a
		// dismissal alone leaves the activity open. With a non-forced prompt, every dismissal
		// finishes it.
		if (finished || !isForce) {
			finish();
		}
	}

}
