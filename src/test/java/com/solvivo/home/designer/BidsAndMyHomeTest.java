/*
 * Runs the app from launch into its bid and my-home screens against the test server and checks
 * what those screens show. The bid tests fill BiddingFragment, step through its reminders one
 * field at a time, and follow a posted bid into my bids. The my-home tests log in as the demo user
 * first, then page their lists by clicking the footer and pulling to refresh, counting data rows
 * with rows. The last test sends a site message and reads the server's printed line from a
 * captured System.out. Each test sets main, which the teardown takes off the event bus.
 */
package com.solvivo.home.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvevel.R;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.BaseFragment;
import com.solvivo.home.fragment.BiddingFragment;
import com.solvivo.home.fragment.BiddingSuccessFragment;
import com.solvivo.home.fragment.ChooseCommunityOfBiddingFragment;
import com.solvivo.home.fragment.DesignerDetailsFragment;
import com.solvivo.home.fragment.IndexFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.MyAnsweredBiddingFragment;
import com.solvivo.home.fragment.MyBespokeAndForemans;
import com.solvivo.home.fragment.MyHomeFragment;
import com.solvivo.home.fragment.MyPostedBiddingFragment;
import com.solvivo.home.testsupport.AppRun;
import com.solvivo.home.testsupport.TestServer;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Posting a renovation bid with the estate search, my bids and the companies that answered,
 * my bookings and a site message, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class BidsAndMyHomeTest {
	private MainActivity main;

	/** The end of this run: the main screen leaves the event bus as its onStop does. */
	@After
	public void stop() {
		// main is still null when a test fails before launching, and then there is nothing to
		// unregister.
		if (main != null)
			EventBus.getDefault().unregister(main);
	}

	private View head() {
		// The top menu button of the site-message test is looked up from the main activity's
		// window rather than from the section the home page runs in.
		return main.getWindow().getDecorView();
	}

	private static String remind(View form) {
		// The reminder text counts only while its row is visible; a hidden reminder reads as "",
		// so text left over from an earlier check is never seen.
		return form.findViewById(R.id.ll_remind).getVisibility() == View.VISIBLE ? Ui.text(form, R.id.tv_remind) : "";
	}

	private BiddingFragment bidForm() {
		main = AppRun.launchToMain();
		return Ui.page(Ui.open(main, Ui.BIDDING), BiddingFragment.class);
	}

	/** Searches the estates of the chosen city and picks the row showing name. */
	private static void chooseEstate(BiddingFragment form, String keyword, String name) {
		BaseFragmentActivity section = (BaseFragmentActivity) form.getActivity();
		Ui.click(form.getView(), R.id.ll_community);
		ChooseCommunityOfBiddingFragment search = Ui.page(section, ChooseCommunityOfBiddingFragment.class);
		final ListView matches = (ListView) search.getView().findViewById(R.id.lv_match);
		Ui.type(search.getView(), R.id.et_community, keyword);
		// Waits until the first match can be rendered, not just counted, because the loop below
		// reads each row's text through the adapter.
		AppRun.waitFor("estates matching " + keyword, () -> matches.getCount() > 0 && matches.getAdapter().getView(0, null, matches) != null);
		for (int i = 0; i < matches.getCount(); i++) {
			// The keyword can be shorter than the name, for example 远洋 for 远洋天地, so rows are
			// compared by their full text and only an exact match is clicked.
			if (name.equals(Ui.text(matches.getAdapter().getView(i, null, matches), R.id.tv_match))) {
				matches.performItemClick(null, i, 0);
				AppRun.idle();
				// The search page must give way to the bid form before the test types into the
				// form again.
				Ui.page(section, BiddingFragment.class);
				return;
			}
		}
		throw new AssertionError("no estate " + name);
	}

	@Test
	public void postingABidWithTheEstateSearch() {
		BiddingFragment form = bidForm();
		View v = form.getView();
		// The applicant counter is filled from the server; waiting for it means the form has its
		// first data before the city menu is used.
		AppRun.waitFor("the number of applicants", () -> Ui.text(v, R.id.tv_number).startsWith("已有"));
		Ui.click(v, R.id.rl_city);
		// The city is chosen before the estate because the estate search runs within the chosen
		// city.
		Ui.pick(v.findViewById(R.id.ll_menu_select), "北京");
		chooseEstate(form, "远洋", "远洋天地");
		assertEquals("远洋天地", Ui.text(v, R.id.tv_community));
		Ui.click(v, R.id.tv_apartment_two);
		Ui.type(v, R.id.et_pet_name, "赵六");
		String phone = "13922220001";
		Ui.type(v, R.id.et_phone, phone);
		Ui.click(v, R.id.getCodeButton);
		// The test server's record of the code for this phone appears once the request has reached
		// it, and it is then typed as a user would type it.
		AppRun.waitFor("the SMS code", () -> TestServer.get().checkCode(phone) != null);
		Ui.type(v, R.id.et_code, TestServer.get().checkCode(phone));
		Ui.click(v, R.id.ll_releaseButton);

		BaseFragmentActivity section = (BaseFragmentActivity) form.getActivity();
		BiddingSuccessFragment done = Ui.page(section, BiddingSuccessFragment.class);
		final LinearLayout dealers = (LinearLayout) done.getView().findViewById(R.id.photosContainer_success);
		// Exactly ten companies are expected for Beijing; the first is checked by name.
		AppRun.waitFor("Beijing companies", () -> dealers.getChildCount() == 10);
		assertEquals("居然之家旗舰店", Ui.text(dealers.getChildAt(0), R.id.tv_biddingdesigner_companyname));
		// the reply's account logs the new user in
		assertTrue(SFJApplication.getInstance().getLoginState());
		assertEquals(phone, SFJApplication.getInstance().getUserInfo().mobilephone);

		Ui.click(done.getView(), R.id.btn_showMybidding);
		final MyPostedBiddingFragment mine = Ui.page(section, MyPostedBiddingFragment.class);
		AppRun.waitFor("my bid", () -> Ui.text(mine.getView(), R.id.tv_bidding_number).equals("您共有1个招标"));
		ListView list = (ListView) mine.getView().findViewById(R.id.xlv_posted_bidding);
		// Position 1 is the first bid, because the adapter holds one extra row before the data
		// (see rows).
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("远洋天地", Ui.text(row, R.id.tv_bidding_name));
		assertEquals("已有21人应标", Ui.text(row, R.id.tv_bidding_answered_number));
	}

	@Test
	public void theBidFormIsCheckedAndAnUnknownEstateIsTakenAsTyped() {
		BiddingFragment form = bidForm();
		View v = form.getView();
		Ui.click(v, R.id.ll_releaseButton);
		// The reminders come one at a time in form order: city, estate, layout, name, phone, code;
		// each fix moves on to the next reminder.
		assertEquals("请选择城市", remind(v));
		Ui.click(v, R.id.rl_city);
		Ui.pick(v.findViewById(R.id.ll_menu_select), "上海");
		Ui.click(v, R.id.ll_releaseButton);
		assertEquals("请选择小区", remind(v));
		// Keyword and name are the same text: this estate is not one the server lists, and the
		// test expects a row showing exactly what was typed.
		chooseEstate(form, "梧桐小院", "梧桐小院");
		Ui.click(v, R.id.ll_releaseButton);
		assertEquals("请选择户型", remind(v));
		Ui.click(v, R.id.tv_apartment_three);
		Ui.click(v, R.id.ll_releaseButton);
		assertEquals("请输入您的称呼", remind(v));
		Ui.type(v, R.id.et_pet_name, "钱七");
		// A seven-digit number is rejected as a phone number.
		Ui.type(v, R.id.et_phone, "2392222");
		Ui.click(v, R.id.ll_releaseButton);
		assertEquals("请输入正确的手机号", remind(v));
		Ui.type(v, R.id.et_phone, "13922220002");
		Ui.click(v, R.id.ll_releaseButton);
		assertEquals("请输入验证码", remind(v));
		Ui.type(v, R.id.et_code, "123");
		Ui.click(v, R.id.ll_releaseButton);
		// A code of 123 passes the form's own checks and is rejected by the server, whose answer
		// appears in the same reminder while the form stays on top.
		AppRun.waitFor("the server's answer", () -> remind(v).equals("验证码错误"));
		assertTrue(AppRun.top((BaseFragmentActivity) form.getActivity()) instanceof BiddingFragment);
	}

	/** Opens a row of my home; the login page comes first, where the demo user logs in. */
	private <T extends BaseFragment> T myHome(int row, Class<T> target) {
		main = AppRun.launchToMain();
		BaseFragmentActivity section = Ui.open(main, Ui.MY_HOME);
		MyHomeFragment home = Ui.page(section, MyHomeFragment.class);
		// Clicking a my-home row while logged out opens the login page first; after the demo
		// login, the requested page opens in the same section.
		Ui.click(home.getView(), row);
		LoginFragment login = Ui.page(section, LoginFragment.class);
		Ui.type(login.getView(), R.id.inputUserName, "demo");
		Ui.type(login.getView(), R.id.inputUserPwd, "123456");
		Ui.click(login.getView(), R.id.btnLogin);
		return Ui.page(section, target);
	}

	private static int rows(ListView list) {
		// The adapter holds two rows beyond the data, one before it (data starts at position 1)
		// and one after; 20 bids give 22 adapter rows, and rows returns 20. With no adapter yet
		// the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static void loadMore(ListView list) {
		Ui.click(list, R.id.xlistview_footer_content);
	}

	private static void pullToRefresh(ListView list) {
		// Presses at y=10, drags down in ten moves of 49 px, 10 ms apart, to y=500 (10 + 49 × 10),
		// releases there at 200 ms, then runs pending main-thread work so the refresh can start.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 49 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
		AppRun.idle();
	}

	@Test
	public void myBidsPageAndShowTheCompaniesThatAnswered() {
		MyPostedBiddingFragment mine = myHome(R.id.rl_my_bidding, MyPostedBiddingFragment.class);
		final ListView list = (ListView) mine.getView().findViewById(R.id.xlv_posted_bidding);
		// 22 bids at 20 per page: the first page shows 20 and one footer click brings the last 2.
		AppRun.waitFor("my bids", () -> rows(list) == 20);
		assertEquals("您共有22个招标", Ui.text(mine.getView(), R.id.tv_bidding_number));
		loadMore(list);
		AppRun.waitFor("the second page", () -> rows(list) == 22);
		// after a refresh the same list pages again
		pullToRefresh(list);
		// A refresh starts again from page one: the list drops back to 20 rows, and the next
		// footer click brings the same last 2 rather than a third page.
		AppRun.waitFor("the first page again", () -> rows(list) == 20);
		loadMore(list);
		AppRun.waitFor("the second page again", () -> rows(list) == 22);

		// the oldest bid: 远洋山水 in Beijing, answered by the 21 Beijing companies
		assertEquals("远洋山水", Ui.text(list.getAdapter().getView(22, null, list), R.id.tv_bidding_name));
		list.performItemClick(null, 22, 0);
		AppRun.idle();
		MyAnsweredBiddingFragment answers = Ui.page((BaseFragmentActivity) mine.getActivity(), MyAnsweredBiddingFragment.class);
		final ListView companies = (ListView) answers.getView().findViewById(R.id.xlv_answered_bidding);
		AppRun.waitFor("the companies", () -> rows(companies) == 20);
		// 21 answers at 20 per page: the first page shows 20 and one footer click brings the 21st.
		assertEquals("远洋山水, 共有21个应标", Ui.text(answers.getView(), R.id.tv_bidding_answered_number));
		View first = companies.getAdapter().getView(1, null, companies);
		assertEquals("居然之家旗舰店", Ui.text(first, R.id.tv_bidding_answered_company));
		assertEquals("联系人:赵经理", Ui.text(first, R.id.tv_bidding_answered_name));
		assertEquals("所在城市:北京", Ui.text(first, R.id.tv_bidding_answered_area));
		loadMore(companies);
		AppRun.waitFor("all companies", () -> rows(companies) == 21);
		// with every company shown, asking for more leaves the footer at rest
		loadMore(companies);
		assertEquals("查看更多", Ui.text(companies, R.id.xlistview_footer_hint_textview));
	}

	@Test
	public void myBookedDesignersAndForemen() {
		MyBespokeAndForemans tabs = myHome(R.id.rl_my_bespoke, MyBespokeAndForemans.class);
		final View v = tabs.getView();
		final ListView designers = (ListView) v.findViewById(R.id.xl_bespokeList);
		AppRun.waitFor("booked designers", () -> rows(designers) == 20);
		loadMore(designers);
		AppRun.waitFor("the second page", () -> rows(designers) == 22);
		View row = designers.getAdapter().getView(1, null, designers);
		// newest first
		assertEquals("刘洋3", Ui.text(row, R.id.bespokeDesignerName));
		assertEquals("栖居设计工作室", Ui.text(row, R.id.bespokeCompanyName));

		Ui.click(v, R.id.tv_myForemans);
		final ListView foremen = (ListView) v.findViewById(R.id.xl_foremanList);
		AppRun.waitFor("booked foremen", () -> rows(foremen) == 20);
		// The foremen list sits in the same fragment, shown by the tab click above, and its first
		// page also has 20 rows.
		assertEquals("王师傅5", Ui.text(foremen.getAdapter().getView(1, null, foremen), R.id.bespokeDesignerName));
		assertEquals("工龄：9年", Ui.text(foremen.getAdapter().getView(1, null, foremen), R.id.bespokeCompanyName));

		// a booked designer opens his page
		Ui.click(v, R.id.tv_myDesigners);
		// Position 1 is the first booked designer; his details page fills his name only after
		// loading it.
		designers.performItemClick(null, 1, 0);
		AppRun.idle();
		DesignerDetailsFragment page = Ui.page((BaseFragmentActivity) tabs.getActivity(), DesignerDetailsFragment.class);
		AppRun.waitFor("his name", () -> Ui.text(page.getView(), R.id.tvUName).equals("刘洋3"));
	}

	@Test
	public void aSiteMessageSendsWhatWasTyped() throws Exception {
		main = AppRun.launchToMain();
		BaseFragmentActivity home = AppRun.section(main);
		assertTrue(AppRun.top(home) instanceof IndexFragment);
		AppRun.waitFor("the home photos", () -> Ui.text(home.getWindow().getDecorView(), R.id.tv_designer_name).length() > 0);
		home.findViewById(R.id.rl_animation_layer).performClick();
		Ui.click(head(), R.id.iv_menu_more);
		// Each popup click opens the next popup; the site-message entry asks for a login before
		// its popup appears.
		Ui.click(Ui.popup().getContentView(), R.id.ll_head_share);
		Ui.click(Ui.popup().getContentView(), R.id.imgZNMessage);
		LoginFragment login = Ui.page(home, LoginFragment.class);
		Ui.type(login.getView(), R.id.inputUserName, "demo");
		Ui.type(login.getView(), R.id.inputUserPwd, "123456");
		Ui.click(login.getView(), R.id.btnLogin);
		AppRun.waitFor("the site message popup", () -> Ui.popup().getContentView().findViewById(R.id.etReceivUsers) != null);
		PopupWindow popup = Ui.popup();
		View p = popup.getContentView();
		Ui.click(p, R.id.tvSend);
		// Sending with empty fields shows the error line and keeps the popup open.
		assertEquals(View.VISIBLE, p.findViewById(R.id.tvError).getVisibility());
		assertTrue(popup.isShowing());

		Ui.type(p, R.id.etReceivUsers, "zhangwei");
		Ui.type(p, R.id.etmsmContent, "这套客厅的沙发在哪里买的？");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a UTF-8 buffer so the server's printed line, which holds
		// Chinese text, can be matched; the finally block restores the stream even when an
		// assertion fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			Ui.click(p, R.id.tvSend);
			// The popup closes on a valid send before the server's line appears, so the wait below
			// covers the request itself.
			assertTrue(!popup.isShowing());
			AppRun.waitFor("the server's log of it", () -> log.toString("UTF-8").contains("site message demo -> zhangwei: 这套客厅的沙发在哪里买的？"));
		} finally {
			System.setOut(out);
		}
	}
}
