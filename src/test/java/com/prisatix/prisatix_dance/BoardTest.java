/*
 * Drives the message board (Leave), the posting screen (OneActivity) and the member's own messages
 * (MyLeave) through Robolectric against the test server that ServerTest provides. The helpers lv,
 * loaded, shown and rowOf read the pull-to-refresh list with id le_pull_refresh_list_if, which
 * Leave and MyLeave both use. rowOf pages on through CartOrderTest.toEnd until a message is
 * listed. Each test builds screens, taps their views and checks the intents recorded by the
 * Robolectric shadows. loaded is called right after setup, so rows are read only once the progress
 * dialog is closed and an adapter is set.
 */
package com.prisatix.prisatix_dance;

import static com.prisatix.prisatix_dance.CartOrderTest.frame;
import static com.prisatix.prisatix_dance.CartOrderTest.next;
import static com.prisatix.prisatix_dance.CartOrderTest.post;
import static com.prisatix.prisatix_dance.CartOrderTest.row;
import static com.prisatix.prisatix_dance.CartOrderTest.rowText;
import static com.prisatix.prisatix_dance.CartOrderTest.toEnd;
import static com.prisatix.prisatix_dance.HomeTest.dialogText;
import static com.prisatix.prisatix_dance.HomeTest.open;
import static com.prisatix.prisatix_dance.ListsTest.REFUSED;
import static com.prisatix.prisatix_dance.ListsTest.pull;
import static com.prisatix.prisatix_dance.ListsTest.refresh;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.utils.ProgressDilog;

/** The message board, posting and my messages, run through the screens as a user would. */
public class BoardTest extends ServerTest {

	/**
	 * getRefreshableView gives the inner ListView, so adapter positions here also count the
	 * pull-to-refresh header row.
	 */
	static ListView lv(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.le_pull_refresh_list_if)).getRefreshableView();
	}

	/**
	 * Waits until no progress dialog shows and the list has an adapter, then draws a frame so rows
	 * are laid out; it returns the same activity so it can wrap buildActivity(...).get() in one
	 * expression.
	 */
	static <T extends Activity> T loaded(T a) {
		waitFor(() -> !ProgressDilog.isshow() && lv(a).getAdapter() != null);
		frame();
		return a;
	}

	/**
	 * Keeps only Leavelist items and skips any other adapter item, such as a header row, so an
	 * index in the result is not an adapter position.
	 */
	static List<Leavelist> shown(ListView lv) {
		List<Leavelist> l = new ArrayList<Leavelist>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Leavelist) {
				l.add((Leavelist) lv.getAdapter().getItem(i));
			}
		}
		return l;
	}

	/** The position of the message, scrolling on to further pages until it is listed. */
	static int rowOf(ListView lv, String contents) {
		// The loop leaves only through the return, so a message that is never listed rests on
		// waitFor's handling of a condition that never holds.
		while (true) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				Object o = lv.getAdapter().getItem(i);
				if (o instanceof Leavelist && contents.equals(((Leavelist) o).getContents())) {
					return i;
				}
			}
			// The count is taken before scrolling so that the wait below asks for strictly more
			// messages than the last page gave.
			int n = shown(lv).size();
			// The ListView's grandparent is the PullToRefreshListView that wraps it, which toEnd
			// needs to scroll to the end and load the next page.
			toEnd((PullToRefreshListView) lv.getParent().getParent());
			waitFor(() -> shown(lv).size() > n);
		}
	}

	/**
	 * Runs with no member logged in: reading the list, pictures and comments works, and only
	 * posting asks for a login.
	 */
	@Test
	public void boardShowsMessagesAndAsksToLogIn() {
		Leave board = loaded(Robolectric.buildActivity(Leave.class).setup().get());
		ListView lv = lv(board);
		int r = rowOf(lv, "女儿第一次登台表演，太激动了！");
		assertEquals("舞蹈妈妈", rowText(lv, r, R.id.name));
		assertEquals("2026-12-10 09:30", rowText(lv, r, R.id.date));
		View row = row(lv, r);
		GridView pics = (GridView) row.findViewById(R.id.cont_url);
		assertEquals(2, pics.getAdapter().getCount());
		// getView(1, ...) builds the view for the second picture; tapping its addimgs view starts
		// ShowImg with the picture index as the string "1".
		pics.getAdapter().getView(1, null, pics).findViewById(R.id.addimgs).performClick();
		Intent show = shadowOf(board).getNextStartedActivity();
		assertEquals(ShowImg.class.getName(), show.getComponent().getClassName());
		assertEquals("1", show.getStringExtra("position"));
		// The comment button opens Evaluation and passes the whole Leavelist as a serializable
		// extra, whose id is checked.
		row.findViewById(R.id.pinluen).performClick();
		Intent ev = shadowOf(board).getNextStartedActivity();
		assertEquals(Evaluation.class.getName(), ev.getComponent().getClassName());
		assertEquals("1", ((Leavelist) ev.getSerializableExtra("Leave_user_data")).getId());
		// Logged out, the add button shows a message dialog instead of starting a screen, which
		// the null check on the next started activity confirms.
		board.findViewById(R.id.leave_add).performClick();
		assertEquals("请先登录", dialogText());
		assertNull(shadowOf(board).getNextStartedActivity());
		// a login made while the board is open counts at the next tap
		login("1");
		board.findViewById(R.id.leave_add).performClick();
		next(board, OneActivity.class);
	}

	/**
	 * For each screen, the first load fails, then a pull must still fill the list, and then a
	 * failed pull must end.
	 */
	@Test
	public void boardAndMyMessagesEndFailedAndRefusedLoads() throws Exception {
		login("1");
		for (Class<? extends Activity> screen : List.of(Leave.class, MyLeave.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen);
			// setup and the wait both run inside offline, so the first load has finished before
			// offline returns.
			offline(() -> {
				c.setup();
				waitFor(() -> !ProgressDilog.isshow());
			});
			PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.le_pull_refresh_list_if);
			// Waiting for the refresh to end with messages shown proves that the failed first load
			// left the list able to load again.
			pull(ptr);
			waitFor(() -> !ptr.isRefreshing() && lv(c.get()).getAdapter() != null && !shown(lv(c.get())).isEmpty());
			offline(() -> refresh(ptr));
		}
		login("2"); // a member the server does not know
		refusedLoadsEnd(MyLeave.class, "请先登录");
		answering(REFUSED, () -> refusedLoadsEnd(Leave.class, "服务器繁忙")); // the board's own list refused
	}

	/** The screen's refused first load shows the server's message and closes its dialog; a refused pull ends. */
	static void refusedLoadsEnd(Class<? extends Activity> screen, String message) {
		// Shared by the member and board cases below; the dialog text is matched exactly, so the
		// message must be the server's whole reply.
		Activity a = Robolectric.buildActivity(screen).setup().get();
		// dialogText returns null while only a progress dialog is latest, so this wait passes only
		// once the message dialog is showing.
		waitFor(() -> message.equals(dialogText()));
		assertFalse(ProgressDilog.isshow());
		refresh((PullToRefreshListView) a.findViewById(R.id.le_pull_refresh_list_if));
	}

	/**
	 * Runs the whole posting round trip: start OneActivity for a result, add a picture from the
	 * gallery, post, then pass the result back to the board.
	 */
	@Test
	public void postWithPictureReloadsBoard() {
		login("1");
		Leave board = loaded(Robolectric.buildActivity(Leave.class).setup().get());
		board.findViewById(R.id.leave_add).performClick();
		// start.intent is kept because the board's result is delivered later with the same intent.
		ShadowActivity.IntentForResult start = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(OneActivity.class.getName(), start.intent.getComponent().getClassName());
		OneActivity one = Robolectric.buildActivity(OneActivity.class, start.intent).setup().get();
		GridView grid = (GridView) one.findViewById(R.id.gvadd);
		// Tapping position 0 of the picture grid opens the chooser dialog, whose tuku button
		// starts an ACTION_PICK request.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.tuku).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Registers a short stream under the picked URI so that the app's read of the chosen image
		// gets bytes from the content resolver.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(new byte[] { (byte) 0x89, 'P', 'N', 'G' }));
		shadowOf(one).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// After the OK result carries the URI, the grid holds two items.
		assertEquals(2, grid.getAdapter().getCount());
		((TextView) one.findViewById(R.id.conts)).setText("周末一起去看演出吧");
		one.findViewById(R.id.release).performClick();
		waitFor(() -> one.isFinishing());
		// Result code 100 is what the board reacts to: it is handed on unchanged with no data.
		assertEquals(100, shadowOf(one).getResultCode());
		shadowOf(board).receiveResult(start.intent, shadowOf(one).getResultCode(), null);
		// The new message must come back first in the list, so the board reloads newest first
		// after the result.
		waitFor(() -> !shown(lv(board)).isEmpty() && "周末一起去看演出吧".equals(shown(lv(board)).get(0).getContents()));
		assertEquals("舞者小美", rowText(lv(board), rowOf(lv(board), "周末一起去看演出吧"), R.id.name));
		// Draws a frame so the row's picture grid is laid out before its adapter is read.
		frame();
		GridView pics = (GridView) row(lv(board), rowOf(lv(board), "周末一起去看演出吧")).findViewById(R.id.cont_url);
		assertEquals(1, pics.getAdapter().getCount());
	}

	/**
	 * Opens MyLeave through TwoActivity's linear3 item, checks that every listed message carries
	 * member 1's nickname, and then pages on to a seeded message.
	 */
	@Test
	public void myMessagesShowOnlyOwn() {
		login("1");
		MyLeave mine = loaded(open(Robolectric.buildActivity(TwoActivity.class).setup().get(), R.id.linear3, MyLeave.class));
		List<Leavelist> rows = shown(lv(mine));
		assertTrue(rows.size() >= 2);
		for (Leavelist l : rows) {
			assertEquals("舞者小美", l.getNickname());
		}
		rowOf(lv(mine), "今天学了新的爵士组合，分享一下练习照。");
	}

	/**
	 * Eleven new messages make a first page of ten, newest first, with page1 first on the second
	 * page.
	 */
	@Test
	public void boardPagesAndPulls() throws Exception {
		for (int i = 1; i <= 11; i++) {
			post("/json/member/article/add.aspx", "memberid=1&contents=page" + i);
		}
		Leave board = loaded(Robolectric.buildActivity(Leave.class).setup().get());
		PullToRefreshListView ptr = (PullToRefreshListView) board.findViewById(R.id.le_pull_refresh_list_if);
		ListView lv = ptr.getRefreshableView();
		// Exactly ten messages on the first page fixes the page size the board asks for.
		assertEquals(10, shown(lv).size());
		assertEquals("page11", shown(lv).get(0).getContents());
		toEnd(ptr);
		waitFor(() -> shown(lv).size() > 10);
		assertEquals("page1", shown(lv).get(10).getContents());
		// back up to the top, and pull down there
		for (int i = 0; i < 60 && !ptr.isRefreshing() && shown(lv).size() > 10; i++) {
			pull(ptr);
			frame();
		}
		// A pull at the top replaces the two loaded pages with the first page alone, so the count
		// drops from 11 or more back to ten.
		waitFor(() -> !ptr.isRefreshing() && shown(lv).size() == 10);
		assertEquals("page11", shown(lv).get(0).getContents());
	}

	/**
	 * Member 99's reply is shown as a toast, and the posting screen stays open.
	 */
	@Test
	public void postingNeedsTextAndAMember() {
		login("99");
		OneActivity one = Robolectric.buildActivity(OneActivity.class).setup().get();
		// An empty text is refused on the screen itself, so the toast appears at once with no
		// wait.
		one.findViewById(R.id.release).performClick();
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		((TextView) one.findViewById(R.id.conts)).setText("你好");
		one.findViewById(R.id.release).performClick();
		// With text, the post reaches the server, and its refusal comes back as a toast, so this
		// waits for it.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(one.isFinishing());
	}
}
