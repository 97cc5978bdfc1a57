/*
 * Robolectric tests that start the app at its main screen and open the designer or foreman section
 * from the side menu. They check the lists, the filter drawers, the details pages, comment paging
 * and dialing against what the server returns. The row helpers read straight from each list's
 * adapter, so row index 0 is adapter item 2, and the count leaves out three entries. The tests
 * chain the helpers in one order: launch, open the section, wait for rows, then click a row and
 * wait for its details page to fill. Each step waits on a condition through AppRun.waitFor before
 * anything is asserted.
 */
package com.solvivo.home.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.DesignerDetailsFragment;
import com.solvivo.home.fragment.DesignerIndexFragment;
import com.solvivo.home.fragment.ForemanFragment;
import com.solvivo.home.fragment.ForemanIndexFragment;
import com.solvivo.home.model.Foremans;
import com.solvivo.home.model.DesignerInfo;
import com.solvivo.home.testsupport.AppRun;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Finding designers and foremen with the filter drawers, their details pages and calling them,
 * from the app's start against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDesignersAndForemenTest {

	/**
	 * Returns the adapter of the ListView with this id. The adapter still holds the header and
	 * footer entries, so callers shift every index and count themselves.
	 */
	private static ListAdapter rows(View page, int listId) {
		return ((ListView) page.findViewById(listId)).getAdapter();
	}

	/** The rows of a list (its own header and the count header come first, the footer last). */
	private static int rowCount(View page, int listId) {
		// Two headers and one footer are subtracted. An adapter count of 23 gives 20 rows, and a
		// list holding only its header and footer gives 0.
		return rows(page, listId).getCount() - 3;
	}

	private static int designerCount(View page) {
		return rowCount(page, R.id.xlv_designer);
	}

	/**
	 * The i + 2 skips both headers, so designer(v, 0) reads adapter item 2.
	 */
	private static DesignerInfo designer(View page, int i) {
		return (DesignerInfo) rows(page, R.id.xlv_designer).getItem(i + 2);
	}

	/**
	 * Opens the designers section and waits for its page. It returns only once at least one row
	 * has arrived, so callers can assert on counts right away.
	 */
	private DesignerIndexFragment designers(MainActivity main) {
		BaseFragmentActivity section = Ui.open(main, Ui.DESIGNERS);
		final DesignerIndexFragment page = Ui.page(section, DesignerIndexFragment.class);
		// The page can be on top before its rows load, so the wait is on the row count and not
		// just on the page being present.
		AppRun.waitFor("designers", () -> designerCount(page.getView()) > 0);
		return page;
	}

	@Test
	public void designersAreFilteredByCityAndService() {
		DesignerIndexFragment page = designers(AppRun.launchToMain());
		final View v = page.getView();
		// The first page holds 20 rows while the title counts all 30 designers the server has.
		assertEquals(20, designerCount(v));
		assertEquals("全部(30位设计师入驻)", Ui.text(v, R.id.tv_designer_title));

		// The city drawer is opened before the pick because pick looks for the row inside the
		// drawer's list. The list refreshes asynchronously, so the wait keys on the new count in
		// the title.
		Ui.click(v, R.id.tv_cities);
		Ui.pick(v.findViewById(R.id.ll_menu_select_designer), "上海");
		AppRun.waitFor("Shanghai designers", () -> Ui.text(v, R.id.tv_designer_title).contains("8位"));
		assertEquals("上海", Ui.text(v, R.id.tv_cities));
		assertEquals(8, designerCount(v));
		for (int i = 0; i < 8; i++)
			assertEquals("上海", designer(v, i).CityName);

		// The service filter is applied on top of the city pick. The loop below checks that every
		// row meets both filters.
		Ui.click(v, R.id.tv_services);
		Ui.pick(v.findViewById(R.id.ll_menu_select_designer), "软装设计");
		AppRun.waitFor("Shanghai soft furnishing designers", () -> designerCount(v) == 3);
		assertEquals("软装设计(3位设计师入驻)", Ui.text(v, R.id.tv_designer_title));
		assertEquals("软装设计", Ui.text(v, R.id.tv_services));
		for (int i = 0; i < 3; i++)
			assertTrue(designer(v, i).ServiceTypeName.contains("软装设计") && "上海".equals(designer(v, i).CityName));
	}

	/** Opens the details of the i-th designer of the list. */
	private static DesignerDetailsFragment details(DesignerIndexFragment list, int i) {
		ListView rows = (ListView) list.getView().findViewById(R.id.xlv_designer);
		// performItemClick takes an adapter position, so the header offset is added here too.
		rows.performItemClick(null, i + 2, 0);
		AppRun.idle();
		final DesignerDetailsFragment page = Ui.page((BaseFragmentActivity) list.getActivity(), DesignerDetailsFragment.class);
		// The details page loads its comments and its cases separately. The wait ends only when
		// both containers have children, so the assertions do not race either load.
		AppRun.waitFor("designer details", () -> page.getView() != null
				&& ((LinearLayout) page.getView().findViewById(R.id.lCmsContainer)).getChildCount() > 0
				&& ((LinearLayout) page.getView().findViewById(R.id.lProductslist)).getChildCount() > 0);
		return page;
	}

	private static int comments(View details) {
		return ((LinearLayout) details.findViewById(R.id.lCmsContainer)).getChildCount();
	}

	/** Lifts a finger with the page scrolled to its end, where more comments load. */
	private static void scrollToEnd(View details) {
		ScrollView scroll = (ScrollView) details.findViewById(R.id.scrollview);
		// The scroll target is content height minus viewport height, the largest scroll offset.
		// For example, 2000 of content in an 800 viewport scrolls to 1200. The ACTION_UP that
		// follows is what sets off the check at the end.
		scroll.scrollTo(0, details.findViewById(R.id.relativelayout_designer).getHeight() - scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void designerDetailsShowCasesAndPageTheComments() {
		DesignerIndexFragment list = designers(AppRun.launchToMain());
		final View v = details(list, 0).getView();
		assertEquals("张伟", Ui.text(v, R.id.tvUName));
		assertEquals("北京", Ui.text(v, R.id.tv_city));
		assertEquals("家装设计 全案设计", Ui.text(v, R.id.tvUJob));
		assertEquals("4.8 分", Ui.text(v, R.id.tvCmsNum));
		assertEquals("400-890-6666 转 1001", Ui.text(v, R.id.tvPhoneNum));
		// the "all photos" tile, then his two cases
		LinearLayout cases = (LinearLayout) v.findViewById(R.id.lProductslist);
		assertEquals(3, cases.getChildCount());
		assertEquals("全部美图", Ui.text(cases.getChildAt(0), R.id.tvPdtPtoName));
		assertEquals("温馨三居", Ui.text(cases.getChildAt(1), R.id.tvPdtPtoName));
		// The first page of comments holds 5.
		assertEquals(5, comments(v));
		assertEquals("家友小王: 设计很用心，沟通顺畅，效果图和实景几乎一样。", Ui.text(((LinearLayout) v.findViewById(R.id.lCmsContainer)).getChildAt(0), R.id.tvCmsContent));

		// 27 comments: 20 more at the end of the page, then the last 2
		scrollToEnd(v);
		// 5 + 20 = 25 after the first lift, and 25 + 2 = 27 after the second. The third lift loads
		// nothing, so after idling the count must still be exactly 27.
		AppRun.waitFor("25 comments", () -> comments(v) == 25);
		scrollToEnd(v);
		AppRun.waitFor("27 comments", () -> comments(v) == 27);
		scrollToEnd(v);
		AppRun.idle();
		assertEquals(27, comments(v));
	}

	@Test
	public void twoQuickLiftsAtTheEndStillShowEveryComment() {
		final View v = details(designers(AppRun.launchToMain()), 0).getView();
		// the second lift comes before the first page of comments has arrived
		scrollToEnd(v);
		scrollToEnd(v);
		// The wait ends only at exactly 25. A second page added by the extra lift would skip past
		// 25, and the wait would never end.
		AppRun.waitFor("25 comments", () -> comments(v) == 25);
		scrollToEnd(v);
		AppRun.waitFor("27 comments", () -> comments(v) == 27);
	}

	@Test
	public void theReusedDetailsPageStartsOverForTheNextDesigner() {
		DesignerIndexFragment list = designers(AppRun.launchToMain());
		View first = details(list, 0).getView();
		scrollToEnd(first);
		AppRun.waitFor("25 comments", () -> comments(first) == 25);
		BaseFragmentActivity section = (BaseFragmentActivity) list.getActivity();
		// backFragment returns to the list. The next details call gets the details page again,
		// with its earlier state from the first designer.
		section.backFragment();
		AppRun.idle();

		View second = details(list, 1).getView();
		assertEquals("李娜", Ui.text(second, R.id.tvUName));
		// The second designer starts again at 5 comments and pages to 25. This shows the comment
		// paging state from the first designer did not carry over.
		assertEquals(5, comments(second));
		scrollToEnd(second);
		AppRun.waitFor("25 comments", () -> comments(second) == 25);
	}

	@Test
	public void callingADesignerOrForemanReachesTheDialer() {
		MainActivity main = AppRun.launchToMain();
		View v = details(designers(main), 0).getView();
		Ui.click(v, R.id.tvCallPhone);
		View call = Ui.popup().getContentView();
		// The popup shows the number without spaces and with 转. The dial intent below puts a comma
		// before the extension instead.
		assertEquals("4008906666转1001", Ui.text(call, R.id.tvPhoneNum));
		assertEquals("北京市朝阳区建国路88号", Ui.text(call, R.id.tvUAddress));
		Ui.click(call, R.id.tvCallphone);
		assertEquals("tel:4008906666,1001", dialed());

		// The same main activity is reused: the foremen section is opened from it, and the second
		// foreman row is called.
		View foreman = foreman(foremen(main), 1).getView();
		Ui.click(foreman, R.id.ll_call_foreman);
		Ui.click(Ui.popup().getContentView(), R.id.tvCallphone);
		assertEquals("tel:4008906666,3002", dialed());
	}

	/** The number of the dialer screen started last. */
	private static String dialed() {
		// Pulls started intents through Ui.started until none are left. It returns the data of the
		// first dial intent met, and each intent read is consumed. The second call therefore
		// cannot see the intent the first call already took.
		for (Intent i = Ui.started(); i != null; i = Ui.started())
			if (Intent.ACTION_DIAL.equals(i.getAction()))
				return i.getDataString();
		// Only reached when no dial intent was among those started.
		throw new AssertionError("no dialer started");
	}

	private static int foremanCount(View page) {
		return rowCount(page, R.id.xlv_foreman);
	}

	private static Foremans foreman(View page, int i) {
		return (Foremans) rows(page, R.id.xlv_foreman).getItem(i + 2);
	}

	private ForemanIndexFragment foremen(MainActivity main) {
		BaseFragmentActivity section = Ui.open(main, Ui.FOREMEN);
		final ForemanIndexFragment page = Ui.page(section, ForemanIndexFragment.class);
		// An adapter count above 3 means at least one real row, the same test as foremanCount > 0.
		AppRun.waitFor("foremen", () -> rows(page.getView(), R.id.xlv_foreman).getCount() > 3);
		return page;
	}

	private static ForemanFragment foreman(ForemanIndexFragment list, int i) {
		((ListView) list.getView().findViewById(R.id.xlv_foreman)).performItemClick(null, i + 2, 0);
		AppRun.idle();
		final ForemanFragment page = Ui.page((BaseFragmentActivity) list.getActivity(), ForemanFragment.class);
		// The name text is empty until the details arrive, so a non-empty name marks the page as
		// loaded.
		AppRun.waitFor("foreman details", () -> Ui.text(page.getView(), R.id.tv_foremanName).length() > 0);
		return page;
	}

	@Test
	public void foremenAreFilteredByCityAndWorkYears() {
		final View v = foremen(AppRun.launchToMain()).getView();
		assertEquals("全部(28位工长入驻)", Ui.text(v, R.id.tv_foreman_title));
		assertEquals(20, foremanCount(v));

		Ui.click(v, R.id.tv_foreman_cities);
		Ui.pick(v.findViewById(R.id.ll_menu_select_foreman), "上海");
		// The foreman title keeps its 全部 prefix after a city pick. Only the count changes, from 28
		// to 9.
		AppRun.waitFor("Shanghai foremen", () -> Ui.text(v, R.id.tv_foreman_title).equals("全部(9位工长入驻)"));
		assertEquals("上海", Ui.text(v, R.id.tv_foreman_cities));
		assertEquals(9, foremanCount(v));
		assertEquals("王师傅", foreman(v, 0).RealName);

		Ui.click(v, R.id.tv_foreman_jobAge);
		Ui.pick(v.findViewById(R.id.ll_menu_select_foreman), "5-10年");
		// The wait ends on the count dropping below the 9 Shanghai foremen. The loop then requires
		// each WorkAge to be in 5..10 inclusive. A WorkAge that is not a number makes parseInt
		// throw and fails the test.
		AppRun.waitFor("Shanghai foremen of 5-10 years", () -> foremanCount(v) < 9);
		assertEquals("5-10年", Ui.text(v, R.id.tv_foreman_jobAge));
		assertTrue(foremanCount(v) > 0);
		for (int i = 0; i < foremanCount(v); i++) {
			int years = Integer.parseInt(foreman(v, i).WorkAge);
			assertTrue(years + " years", years >= 5 && years <= 10);
		}
		// The count in the title must match the rows shown.
		assertEquals("全部(" + foremanCount(v) + "位工长入驻)", Ui.text(v, R.id.tv_foreman_title));
	}

	/** Taps 查看更多 at the end of the list until it holds this many rows, each a different one. */
	private static void pageTo(View page, int listId, int total) {
		// Each pass taps the list's footer and waits until the count passes the one before the
		// tap. The value is copied into a final local so the lambda can read it.
		for (int shown = rowCount(page, listId); shown < total; shown = rowCount(page, listId)) {
			page.findViewById(listId).findViewById(R.id.xlistview_footer_content).performClick();
			final int before = shown;
			AppRun.waitFor("next page", () -> rowCount(page, listId) > before);
		}
		// One more tap once the total is reached, then idling, checks that no rows come beyond
		// what the server counts.
		page.findViewById(listId).findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.idle();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < total; i++) {
			Object row = rows(page, listId).getItem(i + 2);
			// Designer rows are keyed by SolvivoID and all other rows by Soufunid. A set as large
			// as total proves no row repeats across pages.
			ids.add(row instanceof DesignerInfo ? ((DesignerInfo) row).SolvivoID : ((Foremans) row).Soufunid);
		}
		assertEquals(total, rowCount(page, listId));
		assertEquals(total, ids.size());
	}

	@Test
	public void bothListsPageOnToEveryRowTheServerCounts() {
		MainActivity main = AppRun.launchToMain();
		View designers = designers(main).getView();
		assertEquals(20, designerCount(designers));
		// 30 and 28 are the totals the section titles report.
		pageTo(designers, R.id.xlv_designer, 30);

		View foremen = foremen(main).getView();
		assertEquals(20, foremanCount(foremen));
		pageTo(foremen, R.id.xlv_foreman, 28);
	}

	@Test
	public void aReloadAfterAFailedLoadMoreShowsTheFirstPageOnce() {
		final View v = designers(AppRun.launchToMain()).getView();
		// The footer tap inside AppRun.offline fails to load, and the page shows its reload layer.
		AppRun.offline(() -> {
			v.findViewById(R.id.xlv_designer).findViewById(R.id.xlistview_footer_content).performClick();
			AppRun.waitFor("the reload button", () -> v.findViewById(R.id.clickReloadLayer).getVisibility() == View.VISIBLE);
		});
		// The reload runs after the offline block has ended. The loading container going GONE
		// marks it done. The 20 distinct ids show the first page is there once, not added again to
		// the rows already held.
		v.findViewById(R.id.clickReloadLayer).performClick();
		AppRun.waitFor("the reloaded list", () -> v.findViewById(R.id.pageloadingContainer).getVisibility() == View.GONE);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < designerCount(v); i++)
			ids.add(designer(v, i).SolvivoID);
		assertEquals(20, designerCount(v));
		assertEquals(20, ids.size());
	}

	@Test
	public void foremanDetails() {
		// Index 1 is 王师傅, the same foreman who heads the Shanghai list in the filter test.
		View v = foreman(foremen(AppRun.launchToMain()), 1).getView();
		assertEquals("王师傅", Ui.text(v, R.id.tv_foremanName));
		assertEquals("上海", Ui.text(v, R.id.tv_foremanCity));
		assertEquals("4.5 分", Ui.text(v, R.id.tv_foremanScore));
		assertEquals("从业年限：7年", Ui.text(v, R.id.tv_foremanExperience));
		assertEquals("施工团队：9人", Ui.text(v, R.id.tv_foremanTeam));
		assertEquals("木作、吊顶", Ui.text(v, R.id.tv_foremanMessage));
		assertEquals("擅长老房翻新。", Ui.text(v, R.id.tv_workMessage));
		assertEquals("400-890-6666 转 3002", Ui.text(v, R.id.tv_appointForemanCall));
		// offline: booking instead of chat
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_appointment_foreman).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_online_consulting_foreman).getVisibility());
	}
}
