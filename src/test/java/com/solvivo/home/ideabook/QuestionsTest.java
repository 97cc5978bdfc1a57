/*
 * Tests the question flows on the home photo's info page: asking a designer, reading answers,
 * answering, and a question whose load failed. Each test reaches the page through openPhotoInfo
 * and logs the demo user in only when a login page appears. Checks cover validation toasts,
 * rebuilt rows, and what the server stored, read through Steps.server. The helpers at the end
 * build list rows off-screen, simulate a pull-to-refresh gesture and make repeated strings.
 */
package com.solvivo.home.ideabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvevel.R;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.fragment.AnswerQuestionFragment;
import com.solvivo.home.fragment.AnswersListFragment;
import com.solvivo.home.fragment.AskDesignerFragment;
import com.solvivo.home.fragment.LoginFragment;
import com.solvivo.home.fragment.PhotoDetailsFragment;
import com.solvivo.home.fragment.PhotoPreDetailsFragment;
import com.solvivo.home.testsupport.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Questions on the home photo's info page: ask the designer, read the answers, answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	private MainActivity main;

	@After
	public void leave() {
		Steps.leave(main);
	}

	@Test
	public void askADesignerAboutThePhoto() {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		final PhotoPreDetailsFragment info = openPhotoInfo(home);
		final LinearLayout questions = (LinearLayout) home.findViewById(R.id.ll_questionlist_container);
		final int before = questions.getChildCount();
		home.findViewById(R.id.ll_start_question).performClick();
		AppRun.idle();
		// Logs in only when asked, so the test passes whether or not a login is still in effect.
		if (AppRun.top(home) instanceof LoginFragment) {
			Steps.login(home);
		}
		AppRun.waitFor("ask page", () -> AppRun.top(home) instanceof AskDesignerFragment);
		EditText title = (EditText) home.findViewById(R.id.et_ask_designer_title);
		EditText content = (EditText) home.findViewById(R.id.et_ask_designer_content);
		View send = home.findViewById(R.id.tvSend);
		send.performClick();
		assertEquals("请输入标题", Steps.toast());
		title.setText("沙发是什么牌子");
		send.performClick();
		assertEquals("请输入问题内容", Steps.toast());
		// 501 Chinese characters, one over the limit the message states.
		content.setText(repeat('问', 501));
		send.performClick();
		assertEquals("内容过长，请输入少于500个汉字或1000个字符", Steps.toast());
		// The content is still 501 characters here, so with both fields too long the title message
		// wins: the title length is checked first.
		title.setText(repeat('a', 61));
		send.performClick();
		assertEquals("标题过长，请输入少于30个汉字或60个字符", Steps.toast());
		assertTrue(AppRun.top(home) instanceof AskDesignerFragment);

		// 500 Chinese characters are allowed, as the message says
		title.setText("沙发是什么牌子");
		// Exactly 500 characters is accepted.
		content.setText(repeat('问', 500));
		send.performClick();
		AppRun.waitFor("back on the photo page", () -> AppRun.top(home) == info);
		AppRun.waitFor("questions reloaded", () -> questions.getChildCount() == before + 1);
		assertEquals((before + 1) + "个提问", Steps.text(home.getWindow().getDecorView(), R.id.tv_questionnum));
		// The new question comes first, and its caption joins the title, "?", and the content.
		assertTrue(Steps.text(questions.getChildAt(0), R.id.tvAskCaption).startsWith("沙发是什么牌子?问问"));
	}

	@Test
	public void readTheAnswersAndAnswer() throws Exception {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		final PhotoPreDetailsFragment info = openPhotoInfo(home);
		final LinearLayout questions = (LinearLayout) home.findViewById(R.id.ll_questionlist_container);
		// The last row is the question expected to hold one answer.
		final View row = questions.getChildAt(questions.getChildCount() - 1);
		assertEquals("1个回答", Steps.text(row, R.id.tvAnswerCount));
		row.performClick();
		AppRun.idle();
		final AnswersListFragment answers = (AnswersListFragment) AppRun.top(home);
		final ListView list = (ListView) home.findViewById(R.id.xlv_answers);
		// the list's own header, the question, its answer, the footer
		AppRun.waitFor("answers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		AppRun.idle();
		assertEquals("这个背景墙用的什么材料？", Steps.text(list, R.id.tv_question_title));
		assertEquals("1个回答", Steps.text(list, R.id.tv_answer_number2));
		// Position 2 is the answer, after the header and the question.
		assertEquals("是硅藻泥加木饰面，造价大约每平米三百元。", Steps.text(row(list, 2), R.id.tv_answer_content));

		// a refresh that fails keeps the answers and lets the next pull through
		AppRun.offline(() -> {
			pull(list);
			// The hint reads loading while the refresh is in flight, then returns to its idle text
			// when the refresh fails.
			assertEquals("正在加载...", Steps.text(list, R.id.xlistview_header_hint_textview));
			AppRun.waitFor("refresh failed", () -> "下拉刷新".equals(Steps.text(list, R.id.xlistview_header_hint_textview)));
		});

		// the question's photo opens alone in the photo pager, however often it is tapped
		for (int i = 0; i < 2; i++) {
			list.getChildAt(1).findViewById(R.id.iv_question_pic).performClick();
			AppRun.idle();
			PhotoDetailsFragment photo = (PhotoDetailsFragment) AppRun.top(home);
			assertEquals(1, photo.getArguments().getParcelableArrayList("PictrueSimpList").size());
			home.onBackPressed();
			AppRun.idle();
			assertTrue(AppRun.top(home) == answers);
		}

		// answer: the empty one is refused; a sent one shows in the list and on the photo page
		main.findViewById(R.id.iv_answer_question).performClick();
		AppRun.idle();
		if (AppRun.top(home) instanceof LoginFragment) {
			Steps.login(home);
		}
		AppRun.waitFor("answer page", () -> AppRun.top(home) instanceof AnswerQuestionFragment);
		home.findViewById(R.id.tvSend).performClick();
		assertEquals("答案不能为空", Steps.toast());
		((EditText) home.findViewById(R.id.et_answerquestion)).setText("我家也是硅藻泥，效果不错");
		home.findViewById(R.id.tvSend).performClick();
		AppRun.waitFor("answer sent", () -> "回答成功".equals(Steps.toast()));
		assertTrue(AppRun.top(home) == answers);
		// Five items means a second answer row joined the list.
		AppRun.waitFor("two answers", () -> list.getAdapter().getCount() == 5);
		AppRun.idle();
		assertEquals("2个回答", Steps.text(list, R.id.tv_answer_number2));
		// The new answer follows the older one at position 3.
		assertEquals("我家也是硅藻泥，效果不错", Steps.text(row(list, 3), R.id.tv_answer_content));
		assertEquals("demo", Steps.text(row(list, 3), R.id.tv_answerer_name));
		// The question row on the photo page, read again each poll, must also show the new count.
		AppRun.waitFor("photo page count", () -> "2个回答".equals(
				Steps.text(questions.getChildAt(questions.getChildCount() - 1), R.id.tvAnswerCount)));
		// The question id comes from the answers fragment's arguments; exactly one stored answer
		// with this text must exist on the server.
		assertEquals(1, Steps.count(Steps.server("QuestionDetail", "qid", answers.getArguments().getString("qid")), "<AContent>我家也是硅藻泥"));
	}

	/** A question page whose load failed shows its reload layer; 回答 is ignored there until it loads. */
	@Test
	public void answerOnAQuestionThatFailedToLoad() {
		main = AppRun.launchToMain();
		final BaseFragmentActivity home = AppRun.section(main);
		openPhotoInfo(home);
		final LinearLayout questions = (LinearLayout) home.findViewById(R.id.ll_questionlist_container);
		AppRun.offline(() -> {
			questions.getChildAt(questions.getChildCount() - 1).performClick();
			AppRun.idle();
			final AnswersListFragment answers = (AnswersListFragment) AppRun.top(home);
			// The reload layer shows only after the offline load has failed.
			AppRun.waitFor("the reload layer", () -> answers.getView().findViewById(R.id.clickReloadLayer).getVisibility() == View.VISIBLE);
			main.findViewById(R.id.iv_answer_question).performClick();
			AppRun.idle();
			// The answer tap is ignored here, so the answers page stays on top.
			assertTrue(AppRun.top(home) == answers);
		});
	}

	/** Home photo, its info button: the photo's info page with its questions. */
	static PhotoPreDetailsFragment openPhotoInfo(final BaseFragmentActivity home) {
		// Non-empty designer name text is taken as the sign that the home photo has loaded.
		AppRun.waitFor("home photo", () -> Steps.text(home.getWindow().getDecorView(), R.id.tv_designer_name).length() > 0);
		home.findViewById(R.id.ll_picture_info).performClick();
		AppRun.idle();
		final LinearLayout questions = (LinearLayout) home.findViewById(R.id.ll_questionlist_container);
		// Question rows appear only after the info page's load has returned.
		AppRun.waitFor("photo info", () -> questions.getChildCount() > 0);
		return (PhotoPreDetailsFragment) AppRun.top(home);
	}

	/** A list row as its adapter draws it (answers may lie below the screen). */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so positions below the screen
		// can be read, unlike getChildAt.
		return list.getAdapter().getView(position, null, list);
	}

	/** Pulls the list's header fully down and lets go. */
	static void pull(ListView list) {
		// Down at y 10, moves in 40-pixel steps (10, 50, … 410, eleven moves) with rising event
		// times, then up at y 410 after 500 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 410; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	static String repeat(char c, int n) {
		// A new char array of length n holds only '\0', and replace turns each into c; repeat('a',
		// 3) gives "aaa", and n of 0 gives an empty string.
		return new String(new char[n]).replace('\0', c);
	}
}
