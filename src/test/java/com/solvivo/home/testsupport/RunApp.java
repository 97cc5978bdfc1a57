package com.solvivo.home.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (not part of the suite: the name matches none of surefire's
 * include patterns). Starts the replacement server on 127.0.0.1 at the server setting's port,
 * launches AppStartActivity under Robolectric, follows it through the guide to MainActivity,
 * prints the view tree and writes screenshots to target/run/.
 *
 *   mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		System.out.println("RUN server " + TestServer.get().baseUrl());
		Activity first = AppRun.launch();
		System.out.println("RUN launcher started " + first.getClass().getSimpleName());
		shot(first, "1-" + first.getClass().getSimpleName());
		// The guide's last page leads to the main screen.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) first.findViewById(com.norvevel.R.id.viewPagerPPt);
		if (pager != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			AppRun.idle();
			clickLastGuidePage(pager);
		}
		Activity main = AppRun.follow(first);
		if (main == null) {
			return;
		}
		AppRun.idle();
		dump(main.getWindow().getDecorView(), "");
		shot(main, "2-" + main.getClass().getSimpleName());
	}

	static void clickLastGuidePage(android.support.v4.view.ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(com.norvevel.R.id.pptImage);
			if (image.hasOnClickListeners()) {
				image.performClick();
				return;
			}
		}
	}

	static void dump(View v, String indent) {
		String id = v.getId() > 0 ? name(v) : "";
		System.out.println("RUN " + indent + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "#" + Integer.toHexString(v.getId());
		}
	}

	static void shot(Activity a, String name) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File dir = new File("target/run");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("RUN screenshot " + f.getPath());
	}
}
