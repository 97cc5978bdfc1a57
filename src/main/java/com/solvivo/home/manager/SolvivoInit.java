/*
 * Sets Apn.APP_COMPANY on a background thread from the company.txt asset. It keeps a copy of that
 * file on disk and reads the copy back when the asset value is missing, empty or equal to
 * "-30000". It also copies asset files into a given directory or into the app's databases
 * directory.
 */
package com.solvivo.home.manager;

import android.content.Context;
import android.os.Environment;

import com.solvivo.home.net.Apn;
import com.solvivo.home.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 软件初始化
 */

public class SolvivoInit {

	private Context mContext;

	public SolvivoInit(Context context) {
		mContext = context;
	}

	public void initFile() {
		getCompany();
	}

	private void getCompany() {
		// initFile returns at once while this thread does the work; every exception is swallowed,
		// leaving APP_COMPANY as it was.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Uses external storage under solvivo_jia/res when it is mounted, else the app
					// cache directory. The doubled "/" from line 602 is collapsed by File.
					String dirString = "";
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						dirString = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/solvivo_jia/res" + "/";
					} else {
						dirString = mContext.getCacheDir().getAbsolutePath()
								+ "/";
					}
					String filename = "company.txt";
					try {
						InputStream is = mContext.getAssets().open(filename);
						Apn.APP_COMPANY = StringUtils.getContentByString(is).trim();
					} catch (Exception e) {
					}
					File picFile = new File(dirString + "/" + filename);
					// The directory must exist before retrieveApkFromAssets creates the file,
					// because that method makes no directories.
					if (!picFile.getParentFile().exists()) {
						picFile.getParentFile().mkdirs();
					}
					// A usable asset value is copied to disk for later starts; otherwise the saved
					// copy, if present, is read back.
					if (!StringUtils.isNullOrEmpty(Apn.APP_COMPANY)&&!"-30000".equals(Apn.APP_COMPANY)) {
						retrieveApkFromAssets(filename, dirString, mContext);
					} else if (picFile.exists()) {
						// Reads at most 1024 bytes. Unused buffer bytes stay zero, and trim drops
						// them because it removes every char up to U+0020.
						byte[] temp = new byte[1024];
						FileInputStream fis = new FileInputStream(picFile);
						fis.read(temp);
						fis.close();
						Apn.APP_COMPANY = new String(temp, "UTF-8").trim();
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * 
	 * @param fromFileName
	 *            = the source file name
	 * @param context
	 * @return
	 */
	public boolean retrieveApkFromAssets(String fromFileName, Context context) {
		// For a path like /data/data/pkg/databases/db this gives .../databases/db/, and cutting
		// the last three chars "db/" leaves .../databases/.
		String outPathString = context.getDatabasePath("db").getAbsolutePath()
				+ "/";
		outPathString = outPathString.substring(0, outPathString.length() - 3);
		return retrieveApkFromAssets(fromFileName, outPathString, context);
	}

	/**
	 * 把assets中的文件复制到outPathString目录下
	 */
	public boolean retrieveApkFromAssets(String fromFileName,
			String outPathString, Context context) {
		boolean bRet = false;
		try {
			InputStream is = context.getAssets().open(fromFileName);
			// The result of createNewFile is ignored; an existing file is truncated when
			// FileOutputStream opens it.
			File file = new File(outPathString + "/" + fromFileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1024-byte chunks until read returns -1. True is returned only after the
			// full copy, and any IOException yields false.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
