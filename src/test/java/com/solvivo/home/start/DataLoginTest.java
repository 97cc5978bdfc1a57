package com.solvivo.home.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.chat.manager.tools.UtilsVar;
import com.solvivo.home.db.DataResourceDatabase;
import com.solvivo.home.db.SFJDatabaseHelp;
import com.solvivo.home.fragment.AppSettingFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.model.LocationInfo;
import com.solvivo.home.testsupport.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reference data, location to city, the remembered login, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoginTest {

	/** The start fills the filter tables with a one-day expiry; the next start reuses valid ones and downloads expired ones. */
	@Test
	public void theStartStoresTheFilterDataAndTheNextStartReusesItWithinADay() throws Exception {
		AppRun.launchToMain();
		final DataResourceDatabase db = SFJDatabaseHelp.getInstance(SFJApplication.getInstance()).getResourceDatabaseInstance();
		AppRun.waitFor("the filter data", () -> size(db.getCity()) == 5 && size(db.getRoomType()) == 7
				&& size(db.getHomeStyle()) == 7 && size(db.getDesignerServices()) == 4 && size(db.getDesignerStyles()) == 7
				&& size(db.getForemanJobAges()) == 4 && size(db.getForemanPraise()) == 4 && size(db.getForemanCitys()) == 5
				&& size(db.getTags(0, 1)) == 3);
		for (String table : new String[] { "city", "roomtype", "homestyle", "designerservice", "designerstyle",
				"foremanJobAges", "foremanPraise", "foremanCity", "tags" }) {
			assertTrue(table, db.isExpires(table));
		}
		assertEquals("北京", db.getCity().get(1).CityName);

		// a day later for the designer services only; the city rows are still valid
		SQLiteDatabase sql = db.getWritableDatabase();
		sql.execSQL("update city set cityname=? where cityid=?", new Object[] { "北京(旧)", "1" });
		sql.execSQL("delete from designerservice");
		sql.execSQL("update dataconfig set expires=? where tablename=?", new Object[] { "0", "designerservice" });
		nextStart();
		AppRun.waitFor("the expired list downloaded again", () -> size(db.getDesignerServices()) == 4);
		Thread.sleep(300);
		AppRun.idle();
		assertEquals("北京(旧)", db.getCity().get(1).CityName);
		assertEquals("北京(旧)", SFJApplication.getInstance().getDataResources().getCitys().get(1).CityName);
	}

	/** A location fix becomes the city (and its id once the city list is there) and is uploaded. */
	@Test
	public void aLocationFixBecomesTheCityAndItsIdAndIsUploaded() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new TeeStream(out, log), true, "UTF-8"));
		System.setProperty("stub.location.city", "北京市");
		System.setProperty("stub.location.address", "北京市朝阳区建国路88号");
		System.setProperty("stub.location.lat", "39.91");
		System.setProperty("stub.location.lon", "116.46");
		try {
			firstStart();
			AppRun.launchToMain();
			assertEquals("北京", UtilsVar.LOCATION_CITY);
			LocationInfo info = SFJApplication.getInstance().getInfo();
			assertEquals("朝阳区建国路88号", info.address);
			assertEquals(116.46, info.longitude, 1e-9);
			// the city list arrives after the main screen on a first start
			AppRun.waitFor("the city id", () -> "1".equals(UtilsVar.LOCATION_CITY_ID));
			AppRun.waitFor("the upload", () -> {
				String s = log.toString("UTF-8");
				return s.contains("city from a client: 北京") && s.contains("X1=116.46 Y1=39.91");
			});

			// a fix that comes while the main screen is open
			System.setProperty("stub.location.city", "上海市");
			SFJApplication.getInstance().getSolvivoLocationManager().startLocation();
			AppRun.idle();
			assertEquals("上海", UtilsVar.LOCATION_CITY);
			assertEquals("2", UtilsVar.LOCATION_CITY_ID);
		} finally {
			System.setOut(out);
			for (String k : new String[] { "city", "address", "lat", "lon" }) {
				System.clearProperty("stub.location." + k);
			}
		}
	}

	/** A login is remembered across a restart, and forgotten after logout. */
	@Test
	public void aLoginIsRememberedAcrossARestartAndForgottenAfterLogout() throws Exception {
		MainActivity main = AppRun.launchToMain();
		final BaseFragmentActivity home = myHome(main);
		home.findViewById(R.id.bt_login).performClick();
		AppRun.idle();
		assertTrue(AppRun.top(home) instanceof LoginFragment);
		((EditText) home.findViewById(R.id.inputUserName)).setText("demo");
		((EditText) home.findViewById(R.id.inputUserPwd)).setText("123456");
		home.findViewById(R.id.btnLogin).performClick();
		final SFJApplication app = SFJApplication.getInstance();
		AppRun.waitFor("the login", () -> app.getLoginState());
		app.setCurrentAlbum("客厅灵感", "77");

		restart();
		AppRun.waitFor("the remembered login", () -> app.getLoginState());
		assertEquals("demo", app.getUserInfo().username);
		assertEquals("客厅灵感", app.getAlbumName());
		assertEquals("77", app.getAlbumId());
		BaseFragmentActivity home2 = myHome(AppRun.launchToMain());
		assertEquals("demo", ((Button) home2.findViewById(R.id.bt_login)).getText().toString());

		home2.findViewById(R.id.rl_set).performClick();
		AppRun.idle();
		assertTrue(AppRun.top(home2) instanceof AppSettingFragment);
		home2.findViewById(R.id.tvExitlogin).performClick();
		AppRun.idle();
		assertFalse(app.getLoginState());
		assertNull(app.getUserInfo());

		restart();
		Thread.sleep(300);
		assertFalse(app.getLoginState());
		assertNull(app.getUserInfo());
		BaseFragmentActivity home3 = myHome(AppRun.launchToMain());
		assertEquals("登录", ((Button) home3.findViewById(R.id.bt_login)).getText().toString());
	}

	static BaseFragmentActivity myHome(MainActivity main) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 0);
		AppRun.idle();
		return AppRun.section(main);
	}

	/** What MainActivity.onDestroy leaves for the next start: the lists are read again. */
	static void nextStart() {
		SFJApplication.getInstance().setDataResourceNull();
		AppRun.launchToMain();
	}

	/** No reference data stored yet, no city located yet: as on a first start. */
	static void firstStart() {
		SQLiteDatabase sql = SFJDatabaseHelp.getInstance(SFJApplication.getInstance()).getResourceDatabaseInstance().getWritableDatabase();
		sql.execSQL("delete from city");
		sql.execSQL("delete from dataconfig");
		UtilsVar.LOCATION_CITY = "";
		UtilsVar.LOCATION_CITY_ID = "0";
	}

	/** A new process: the application forgets what it held in memory and starts again. */
	static void restart() throws Exception {
		SFJApplication app = SFJApplication.getInstance();
		for (String name : new String[] { "mUserInfo", "albumName", "albumId" }) {
			Field f = SFJApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(app, null);
		}
		app.setLoginState(false);
		app.onCreate();
	}

	static int size(List<?> l) {
		return l == null ? 0 : l.size();
	}

	/** Copies what the app and the replacement server print, to read the server's log. */
	static class TeeStream extends java.io.OutputStream {
		final java.io.OutputStream a, b;

		TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			a.write(c);
			synchronized (b) {
				b.write(c);
			}
		}

		@Override
		public void write(byte[] buf, int off, int len) throws java.io.IOException {
			a.write(buf, off, len);
			synchronized (b) {
				b.write(buf, off, len);
			}
		}
	}
}
