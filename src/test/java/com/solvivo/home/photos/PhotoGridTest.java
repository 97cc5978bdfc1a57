package com.solvivo.home.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.AppointFragment;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.CollectIdeabookFragment;
import com.solvivo.home.fragment.DesignerDetailsFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.PhotoDetailsFragment;
import com.solvivo.home.fragment.PhotoFragment;
import com.solvivo.home.fragment.PhotoPreDetailsFragment;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.testsupport.AppRun;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The photo grid with its filters, the full-screen pager and the photo info page,
 * from the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {
	private MainActivity main;
	private BaseFragmentActivity photos;
	private GridView grid;

	/** The screens of an earlier test in this process would still get this test's events. */
	@Before
	public void freshEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** 美图 from the side menu, its first 20 photos shown. */
	private void openPhotos() {
		main = AppRun.launchToMain();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0);
		AppRun.idle();
		photos = AppRun.section(main);
		assertTrue(AppRun.top(photos) instanceof PhotoFragment);
		grid = (GridView) photos.findViewById(R.id.GVPhoneList);
		AppRun.waitFor("the first photos", () -> grid.getCount() == 20);
	}

	private static TextView text(BaseFragment page, int id) {
		return (TextView) page.getView().findViewById(id);
	}

	/** Opens the photo in the grid's first cell full screen. */
	private PhotoDetailsFragment openFirstPhoto() {
		grid.getChildAt(0).performClick();
		AppRun.idle();
		BaseFragment top = AppRun.top(photos);
		assertTrue(String.valueOf(top), top instanceof PhotoDetailsFragment);
		return (PhotoDetailsFragment) top;
	}

	private static ViewPager pagerOf(BaseFragment page) {
		return (ViewPager) ((ViewGroup) page.getView().findViewById(R.id.RtviewpagerContainer)).getChildAt(0);
	}

	private void pull(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 40, toY, 0));
		AppRun.idle();
	}

	@Test
	public void gridScrollsOnRefreshesAndFiltersByRoom() {
		openPhotos();
		// scrolling down asks for the next 20
		for (int i = 0; i < 40 && grid.getCount() == 20; i++) {
			grid.scrollListBy(40);
			AppRun.idle();
		}
		AppRun.waitFor("the next photos", () -> grid.getCount() == 40);

		// a pull at the top starts over from the first page
		grid.setSelection(0);
		AppRun.idle();
		pull(grid, 20, 400);
		AppRun.waitFor("the refreshed photos", () -> grid.getCount() == 20);

		// a jump near the end (as a fling skips rows) asks for the next 20 too
		grid.setSelection(18);
		AppRun.idle();
		AppRun.waitFor("the next photos after a jump", () -> grid.getCount() == 40);

		// 功能间 → 厨房: only kitchen photos (the replacement server's kitchens are its pic3 images)
		photos.findViewById(R.id.ll_home).performClick();
		((ListView) photos.findViewById(R.id.lv_DropDownItems)).performItemClick(null, 3, 0);
		assertEquals("厨房", ((TextView) photos.findViewById(R.id.tv_home)).getText().toString());
		AppRun.waitFor("the kitchen photos", () -> grid.getCount() > 0 && String.valueOf(grid.getAdapter().getItem(0)).endsWith("/img/pic3.png"));
		for (int i = 0; i < grid.getCount(); i++) {
			assertTrue(String.valueOf(grid.getAdapter().getItem(i)), String.valueOf(grid.getAdapter().getItem(i)).endsWith("/img/pic3.png"));
		}

		// the 20 kitchen photos are all in: at their end the grid asks for no further page, so 卧室
		// chosen there loads as a new list, with the page's progress, not as one more page of it
		grid.setSelection(19);
		AppRun.idle();
		photos.findViewById(R.id.ll_home).performClick();
		((ListView) photos.findViewById(R.id.lv_DropDownItems)).performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, AppRun.top(photos).getView().findViewById(R.id.ll_progress).getVisibility());
		AppRun.waitFor("the bedroom photos", () -> grid.getCount() == 20 && String.valueOf(grid.getAdapter().getItem(0)).endsWith("/img/pic2.png"));
	}

	@Test
	public void pagerFromTheGridPagesOnWithTheGridsOrder() {
		openPhotos();
		PhotoDetailsFragment details = openFirstPhoto();
		final ViewPager pager = pagerOf(details);
		assertEquals(20, pager.getAdapter().getCount());
		assertEquals("张伟", text(details, R.id.tv_designer_name).getText().toString());

		// near the end of the photos handed over, the pager asks for the grid's next page itself
		pager.setCurrentItem(16, false);
		AppRun.waitFor("the next photos", () -> pager.getAdapter().getCount() == 40);
		pager.setCurrentItem(20, false);
		AppRun.idle();
		assertEquals("赵磊", text(details, R.id.tv_designer_name).getText().toString());
		// 赵磊 is offline: he is booked, and his chat address goes with the booking
		assertEquals(View.VISIBLE, details.getView().findViewById(R.id.ll_appointment).getVisibility());
		details.getView().findViewById(R.id.ll_appointment).performClick();
		AppRun.idle();
		BaseFragment top = AppRun.top(photos);
		assertTrue(String.valueOf(top), top instanceof AppointFragment);
		assertEquals("h:zhaolei", top.getArguments().getString("messageTo"));
	}

	private String counter() {
		// the pager's head sits in the main screen's head bar
		return ((TextView) main.findViewById(R.id.tv_location)).getText().toString();
	}

	@Test
	public void designersCasePhotosOpenFullScreenCounted() {
		openPhotos();
		openFirstPhoto().getView().findViewById(R.id.ll_designer_info).performClick();
		AppRun.idle();
		final BaseFragment designer = AppRun.top(photos);
		assertTrue(String.valueOf(designer), designer instanceof DesignerDetailsFragment);
		assertEquals("1001", designer.getArguments().getString("dsgId"));
		final ViewGroup cases = (ViewGroup) designer.getView().findViewById(R.id.lProductslist);
		AppRun.waitFor("the designer's cases", () -> cases.getChildCount() == 3);

		// 全部美图: all four photos of 张伟's two cases
		cases.getChildAt(0).performClick();
		AppRun.idle();
		final BaseFragment all = AppRun.top(photos);
		assertTrue(String.valueOf(all), all instanceof PhotoDetailsFragment);
		AppRun.waitFor("the designer's photos", () -> "1/4".equals(counter()));
		pagerOf(all).setCurrentItem(1, false);
		AppRun.idle();
		assertEquals("2/4", counter());

		// one case: its two photos; the designer bar keeps the designer's phone
		main.findViewById(R.id.tv_back).performClick();
		AppRun.idle();
		assertTrue(AppRun.top(photos) == designer);
		cases.getChildAt(1).performClick();
		AppRun.idle();
		final BaseFragment oneCase = AppRun.top(photos);
		AppRun.waitFor("the case's photos", () -> "1/2".equals(counter()));
		assertEquals("张伟", text(oneCase, R.id.tv_designer_name).getText().toString());
		oneCase.getView().findViewById(R.id.ll_designer_info).performClick();
		AppRun.idle();
		assertEquals(designer.getArguments().getString("call"), AppRun.top(photos).getArguments().getString("call"));
	}

	@Test
	public void infoPageShowsThePhotosDesignerCaseQuestionsAndIdeabooks() {
		openPhotos();
		PhotoDetailsFragment details = openFirstPhoto();
		details.getView().findViewById(R.id.ll_picture_info).performClick();
		AppRun.idle();
		final BaseFragment info = AppRun.top(photos);
		assertTrue(String.valueOf(info), info instanceof PhotoPreDetailsFragment);
		AppRun.waitFor("the photo's details", () -> text(info, R.id.tv_username).getText().length() > 0);
		AppRun.idle();

		assertEquals("张伟", text(info, R.id.tv_username).getText().toString());
		assertEquals("简居装饰设计", text(info, R.id.tv_userjob).getText().toString());
		assertTrue(text(info, R.id.tv_photo_description).getText().toString().startsWith("客厅以浅灰为主色调"));
		ViewGroup sameCase = (ViewGroup) info.getView().findViewById(R.id.otherPhotosContainerPre);
		assertEquals(1, sameCase.getChildCount());
		assertTrue(((ViewGroup) info.getView().findViewById(R.id.recommendPhotosContainerPre)).getChildCount() > 0);
		String questions = text(info, R.id.tv_questionnum).getText().toString();
		assertEquals(questions, Integer.parseInt(questions.replace("个提问", "")),
				((ViewGroup) info.getView().findViewById(R.id.ll_questionlist_container)).getChildCount());
		String stored = text(info, R.id.tv_photostorenum).getText().toString();
		int ideabooks = Integer.parseInt(stored.replaceAll("\\D", ""));
		assertEquals(stored, Math.min(ideabooks, 5), ((ViewGroup) info.getView().findViewById(R.id.ll_photostored)).getChildCount());

		// the other photo of the same case opens full screen, counted "1/1"
		sameCase.getChildAt(0).performClick();
		AppRun.idle();
		final BaseFragment other = AppRun.top(photos);
		assertTrue(String.valueOf(other), other instanceof PhotoDetailsFragment);
		AppRun.waitFor("the case photo", () -> pagerOf(other).getAdapter() != null);
		assertEquals("1/1", counter());
	}

	@Test
	public void collectingAPhotoAsksForALoginThenOpensTheCollectPage() {
		openPhotos();
		openFirstPhoto();
		main.findViewById(R.id.ll_head_addtoideabook).performClick();
		AppRun.idle();
		BaseFragment login = AppRun.top(photos);
		assertTrue(String.valueOf(login), login instanceof LoginFragment);

		((EditText) login.getView().findViewById(R.id.inputUserName)).setText("demo");
		((EditText) login.getView().findViewById(R.id.inputUserPwd)).setText("123456");
		login.getView().findViewById(R.id.btnLogin).performClick();
		AppRun.waitFor("the collect page", () -> AppRun.top(photos) instanceof CollectIdeabookFragment);
		assertEquals("100001", ((PictureSimp) AppRun.top(photos).getArguments().getSerializable("picSimp")).picid);
	}
}
