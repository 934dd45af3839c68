/*
 * Drives the search, shop list, nearby and news screens under Robolectric against ServerTest's
 * in-process server, checking rows, sort tabs, paging and the activities that rows open. Static
 * helpers read a pull-to-refresh list's rows and count, simulate touch drags to refresh or page,
 * and switch the search mode through its popup; ShopCourseTest imports several of them. Every wait
 * goes through waitFor, which runs the main looper until a condition holds or fails after ten
 * seconds. The error tests swap the server out with offline or answering, then check that each
 * list's spinner stops and that later refreshes fill the lists.
 */
package com.prisatix.prisatix_dance;

import static com.prisatix.prisatix_dance.HomeTest.dialogText;
import static com.prisatix.prisatix_dance.HomeTest.home;
import static com.prisatix.prisatix_dance.HomeTest.open;
import static com.prisatix.prisatix_dance.HomeTest.tapRow;
import static com.prisatix.prisatix_dance.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.Staticdata;

/** Search, shop list, nearby and news, run through the screens as a user would. */
public class ListsTest extends ServerTest {

	/**
	 * Runs HomeTest's per-test setup, the same step ShopCourseTest uses, before each test here.
	 */
	@Before
	public void device() {
		new HomeTest().device();
	}

	/**
	 * Finds the pull-to-refresh wrapper by id and returns the ListView inside it; a null lookup
	 * throws NullPointerException, so callers wait for the id first where a page is built late.
	 */
	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The texts of one view id in every row of a pull-to-refresh list (its header row left out). */
	static List<String> rows(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		// Position 0 is the header, so the loop starts at 1 and stops before the footers: an
		// adapter of 5 with one footer yields positions 1 to 3. Each row view is built fresh from
		// the adapter rather than read from the screen, so rows outside the visible area are
		// included.
		for (int i = 1; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static int count(ListView lv) {
		// Zero while no adapter is set, as before a first load; otherwise data rows only, e.g. 5
		// adapter items less 1 header and 1 footer gives 3.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	static void pull(PullToRefreshListView ptr) {
		long t = SystemClock.uptimeMillis();
		// All events share one time stamp t; the finger goes down at y 20, moves in 20-pixel steps
		// to y 600 and lifts there, a 580-pixel pull.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Drags the list up from its last row and lets go, as a user scrolls to the end. */
	static void scrollToEnd(PullToRefreshListView ptr) {
		// Advancing the looper clock one second first lets pending layout and posted work run, so
		// the child positions read below are current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView lv = ptr.getRefreshableView();
		// getChildAt counts from the first visible row, so the footer count and the first visible
		// position are subtracted: first visible 0, last visible 4 and one footer pick child 3,
		// the last data row on screen.
		View last = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFooterViewsCount() - lv.getFirstVisiblePosition());
		int y = last.getTop() + last.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves of 15 pixels, 10 ms apart, then the lift at t+110: a 150-pixel upward fling
		// from the middle of that row.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y - i * 15, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y - 150, 0));
	}

	/** Waits until the activity shows the pull-to-refresh list (a page of Near is built on layout). */
	static PullToRefreshListView ptr(Activity a, int id) {
		// Returns as soon as the id is found; fails after waitFor's ten seconds if the page is
		// never built.
		waitFor(() -> a.findViewById(id) != null);
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Pulls the list and waits until its spinner stops; times out if it never does. */
	static void refresh(PullToRefreshListView ptr) {
		pull(ptr);
		// isRefreshing is already true right after pull, so this waits for the reply, or the
		// failure, to end the refresh.
		waitFor(() -> !ptr.isRefreshing());
	}

	static void mode(Search search, int button) {
		// Opens the mode popup, then clicks the button in the most recent popup window, so nothing
		// else may open a popup between the two calls.
		search.findViewById(R.id.way).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * A reply with res 0 and a message; passed to answering so that every request during a step
	 * gets it.
	 */
	static final String REFUSED = "{\"res\":0,\"msg\":\"服务器繁忙\"}";

	@Test
	public void searchFindsCoursesAndShops() {
		Search search = open(home(), R.id.search, Search.class);
		EditText ed = (EditText) search.findViewById(R.id.ed);
		ListView lv = list(search.getWindow().getDecorView(), R.id.pull_refresh_list_mlist_search);
		// With the field still empty the search shows a toast instead of querying.
		search.findViewById(R.id.sr).performClick();
		assertEquals("请输入您要查询的课程或机构", ShadowToast.getTextOfLatestToast());
		ed.setText("芭蕾");
		search.findViewById(R.id.sr).performClick();
		waitFor(() -> count(lv) > 0);
		assertEquals(List.of("少儿芭蕾启蒙班", "芭蕾集体考级报名"), rows(lv, R.id.goodsname));
		// Position 1 is the first data row, as position 0 is the header.
		tapRow(lv, 1);
		Intent course = shadowOf(search).getNextStartedActivity();
		assertEquals(Coursedetails.class.getName(), course.getComponent().getClassName());
		assertEquals("1", course.getStringExtra("id"));
		// The way popup switches to shops and clears the keyword.
		search.findViewById(R.id.way).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_two).performClick();
		assertEquals("机构", text(search, R.id.way));
		assertEquals("", ed.getText().toString());
		assertEquals(0, count(lv)); // no course row is left to tap in shop mode
		ed.setText("街舞");
		search.findViewById(R.id.sr).performClick();
		// The row must also carry a shopname view: that confirms the adapter now builds shop rows,
		// not course rows.
		waitFor(() -> count(lv) == 1 && lv.getAdapter().getView(1, null, lv).findViewById(R.id.shopname) != null);
		assertEquals(List.of("飞扬街舞俱乐部"), rows(lv, R.id.shopname));
		PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list_mlist_search);
		pull(ptr);
		// The spinner starts on release, before any reply arrives.
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing() && !ProgressDilog.isshow());
		// Scrolling to the end asks for the next page and shows the progress dialog; the rows are
		// unchanged afterwards, so that page added nothing.
		scrollToEnd(ptr);
		assertTrue(ProgressDilog.isshow());
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals(List.of("飞扬街舞俱乐部"), rows(lv, R.id.shopname));
		tapRow(lv, 1);
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("id"));
		assertEquals("飞扬街舞俱乐部", shop.getStringExtra("name"));
	}

	@Test
	public void shopListSortsByTheThreeTabsAndPages() {
		MerchantsList shops = open(home(), R.id.main_img1, MerchantsList.class);
		PullToRefreshListView ptr = (PullToRefreshListView) shops.findViewById(R.id.pull_refresh_list_mlist);
		ListView lv = ptr.getRefreshableView();
		// Waiting on the dialog as well keeps the checks from reading a list that is still
		// loading.
		waitFor(() -> count(lv) > 0 && !ProgressDilog.isshow());
		assertEquals(List.of("星光舞蹈工作室", "飞扬街舞俱乐部", "丽影拉丁舞学校"), rows(lv, R.id.shopname));
		assertEquals(View.VISIBLE, shops.findViewById(R.id.view_one).getVisibility());
		shops.findViewById(R.id.mer_three).performClick();
		// Both parts are needed: right after the click the dialog may not be shown yet, so the new
		// first row is what proves the resorted reply has arrived.
		waitFor(() -> !ProgressDilog.isshow() && rows(lv, R.id.shopname).get(0).equals("丽影拉丁舞学校"));
		assertEquals(List.of("丽影拉丁舞学校", "星光舞蹈工作室", "飞扬街舞俱乐部"), rows(lv, R.id.shopname));
		assertEquals(View.VISIBLE, shops.findViewById(R.id.view_three).getVisibility());
		assertEquals(View.INVISIBLE, shops.findViewById(R.id.view_one).getVisibility());
		// 0xFFFFFFFF is opaque white, the text color of the chosen tab.
		assertEquals(0xFFFFFFFF, ((TextView) shops.findViewById(R.id.three)).getCurrentTextColor());
		shops.findViewById(R.id.mer_two).performClick();
		waitFor(() -> !ProgressDilog.isshow() && !rows(lv, R.id.shopname).get(0).equals("丽影拉丁舞学校"));
		assertEquals(View.VISIBLE, shops.findViewById(R.id.view_two).getVisibility());
		assertEquals(List.of("星光舞蹈工作室", "飞扬街舞俱乐部", "丽影拉丁舞学校"), rows(lv, R.id.shopname));
		pull(ptr);
		assertTrue(ptr.isRefreshing());
		waitFor(() -> !ptr.isRefreshing() && !ProgressDilog.isshow());
		assertEquals(3, count(lv));
		// The last row asks for page 2, which is empty here: nothing is added twice.
		scrollToEnd(ptr);
		assertTrue(ProgressDilog.isshow());
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals(3, count(lv));
		// Position 2 is the second data row; its intent carries the shop's id, name and a logo URL
		// under the server's img path.
		tapRow(lv, 2);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShopDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("id"));
		assertEquals("飞扬街舞俱乐部", shop.getStringExtra("name"));
		assertTrue(shop.getStringExtra("logo").endsWith("/img/shop2.png"));
	}

	@Test
	public void nearbyShowsShopsCoursesAndMessages() {
		Near near = open(home(), R.id.main_img5, Near.class);
		ViewPager pager = (ViewPager) near.findViewById(R.id.vPager);
		// The page lists sit inside the ViewPager, so they are looked up from the window's decor
		// view.
		ListView shops = list(near.getWindow().getDecorView(), R.id.pull_refresh_list_fone);
		waitFor(() -> count(shops) > 0);
		assertEquals("丽影拉丁舞学校", rows(shops, R.id.shopname).get(0));
		tapRow(shops, 1);
		Intent shop = shadowOf(near).getNextStartedActivity();
		assertEquals("3", shop.getStringExtra("id"));
		assertEquals("丽影拉丁舞学校", shop.getStringExtra("name"));
		// ShopDetails puts the handed-on name into its header.
		ShopDetails details = Robolectric.buildActivity(ShopDetails.class, shop).setup().get();
		assertEquals("丽影拉丁舞学校", text(details, R.id.headname));
		// A swipe to the left moves to the courses page.
		long t = SystemClock.uptimeMillis();
		// Down at x 280, ten moves of 25 pixels left, 10 ms apart, and up at x 30: a 250-pixel
		// swipe in 110 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 25, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 30, 100, 0));
		assertEquals(1, pager.getCurrentItem());
		ListView courses = list(near.getWindow().getDecorView(), R.id.pull_refresh_list_course_fment);
		waitFor(() -> count(courses) > 0);
		assertEquals(List.of("少儿芭蕾启蒙班", "成人爵士舞周末班", "街舞夏令营", "古典舞体验课"), rows(courses, R.id.goodsname));
		tapRow(courses, 1);
		assertEquals("1", shadowOf(near).getNextStartedActivity().getStringExtra("id"));
		near.findViewById(R.id.text3).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The third page is built when shown, so the id must exist before list is called, or its
		// cast of null would throw.
		waitFor(() -> near.findViewById(R.id.le_pull_refresh_list_three) != null
				&& count(list(near.getWindow().getDecorView(), R.id.le_pull_refresh_list_three)) > 0);
		assertEquals(4, count(list(near.getWindow().getDecorView(), R.id.le_pull_refresh_list_three)));
		near.findViewById(R.id.text1).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void newsListOpensTheArticle() {
		Information news = open(home(), R.id.main_img6, Information.class);
		ListView lv = list(news.getWindow().getDecorView(), R.id.pull_refresh_list_if);
		waitFor(() -> count(lv) > 0 && !ProgressDilog.isshow());
		assertEquals(View.GONE, news.findViewById(R.id.find).getVisibility());
		List<String> titles = rows(lv, R.id.ifname);
		assertEquals(3, titles.size());
		// indexOf gives the list index; adding 1 skips the header to reach the adapter position.
		int row = titles.indexOf("2027全国街舞大赛启动报名") + 1;
		tapRow(lv, row);
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("id"));
		InformationDefault article = Robolectric.buildActivity(InformationDefault.class, intent).setup().get();
		waitFor(() -> text(article, R.id.title).length() > 0);
		assertEquals("2027全国街舞大赛启动报名", text(article, R.id.title));
		assertEquals("2026-12-01", text(article, R.id.date));
		assertEquals("大赛设少儿组与成人组，报名截至2027年4月30日。", text(article, R.id.cont));
		ListView pictures = (ListView) article.findViewById(R.id.lv);
		assertEquals(2, pictures.getAdapter().getCount());
		ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.img);
		// Waits for the first picture's image to load before the list is measured.
		waitFor(() -> picture.getDrawable() != null);
		CartOrderTest.frame(); // both pictures show in full
		assertEquals(2, pictures.getChildCount());
		// The second picture ends within the list's height, so neither picture is clipped.
		assertTrue(pictures.getChildAt(1).getBottom() <= pictures.getHeight());
		article.findViewById(R.id.infor_fx).performClick();
		assertEquals("分享: 分享", ShadowToast.getTextOfLatestToast());
	}

	// ---- rules and error paths ----

	@Test
	public void shopListKeepsToTheChosenCity() {
		// The city is set before the screen opens, and only the one shop from that city is
		// expected in the list.
		Staticdata.cityname = "上海市";
		MerchantsList shops = open(home(), R.id.main_img1, MerchantsList.class);
		ListView lv = list(shops.getWindow().getDecorView(), R.id.pull_refresh_list_mlist);
		waitFor(() -> count(lv) > 0);
		assertEquals(List.of("海上芭蕾艺术中心"), rows(lv, R.id.shopname));
	}

	@Test
	public void missingArticleSaysServerBusy() {
		// Article 99 is not in the server's data; the test expects the dialog to show the same
		// busy text that REFUSED carries.
		Robolectric.buildActivity(InformationDefault.class, new Intent().putExtra("id", "99")).setup();
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals("服务器繁忙", dialogText());
	}

	@Test
	public void listsReportAnUnreachableServer() {
		MainActivity home = home();
		// The URL is restored in finally, even when an assertion fails.
		String services = Staticdata.SERVICESURL;
		// Nothing is expected to listen on port 1 of the loopback address, so every request fails;
		// each screen reports it with its own text, a dialog on two of them and a toast on the
		// city chooser.
		Staticdata.SERVICESURL = "http://127.0.0.1:1";
		try {
			open(home, R.id.main_img1, MerchantsList.class);
			waitFor(() -> !ProgressDilog.isshow());
			assertEquals("连接超时", dialogText());
			open(home, R.id.main_img6, Information.class);
			waitFor(() -> !ProgressDilog.isshow());
			assertEquals("连接失败", dialogText());
			open(home, R.id.headcity, CityChoose.class);
			waitFor(() -> "网络超时,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Staticdata.SERVICESURL = services;
		}
	}

	@Test
	public void listsFillOnRefreshAfterAFailedFirstLoad() throws Exception {
		MainActivity home = home();
		List<PullToRefreshListView> ptrs = new ArrayList<PullToRefreshListView>();
		// Inside offline every first load and the refresh after it fail; the lists must still stop
		// refreshing, or refresh times out.
		offline(() -> {
			ptrs.add(ptr(open(home, R.id.main_img1, MerchantsList.class), R.id.pull_refresh_list_mlist));
			ptrs.add(ptr(open(home, R.id.main_img6, Information.class), R.id.pull_refresh_list_if));
			Near near = open(home, R.id.main_img5, Near.class);
			ptrs.add(ptr(near, R.id.pull_refresh_list_fone));
			ptrs.add(ptr(near, R.id.pull_refresh_list_course_fment));
			ptrs.forEach(ListsTest::refresh); // the refresh fails too
		});
		// With the server back, the same four lists are refreshed again.
		ptrs.forEach(ListsTest::refresh);
		// The nearby list's context is the Near activity, reused here to open its third page.
		Near near = (Near) ptrs.get(2).getContext();
		offline(() -> {
			near.findViewById(R.id.text3).performClick();
			// The third page's list joins at index 4 and goes through the same failed-then-online
			// sequence.
			ptrs.add(ptr(near, R.id.le_pull_refresh_list_three));
			refresh(ptrs.get(4));
		});
		refresh(ptrs.get(4));
		// Every one of the five lists must now hold rows.
		for (PullToRefreshListView ptr : ptrs) {
			assertTrue(count(ptr.getRefreshableView()) > 0);
		}
	}

	@Test
	public void listsStopRefreshingWhenTheServerRefuses() throws Exception {
		MainActivity home = home();
		List<PullToRefreshListView> ptrs = new ArrayList<PullToRefreshListView>();
		ptrs.add(ptr(open(home, R.id.main_img1, MerchantsList.class), R.id.pull_refresh_list_mlist));
		ptrs.add(ptr(open(home, R.id.main_img6, Information.class), R.id.pull_refresh_list_if));
		Near near = open(home, R.id.main_img5, Near.class);
		ptrs.add(ptr(near, R.id.pull_refresh_list_fone));
		ptrs.add(ptr(near, R.id.pull_refresh_list_course_fment));
		// The only check is that each refresh ends: refresh fails the test if a spinner still runs
		// ten seconds after a refused reply.
		answering(REFUSED, () -> {
			ptrs.forEach(ListsTest::refresh);
			near.findViewById(R.id.text3).performClick();
			refresh(ptr(near, R.id.le_pull_refresh_list_three));
		});
		answering("{\"res\":1,\"count\":0,\"elements\":[]}", () -> refresh(ptrs.get(1))); // no news at all
	}

	@Test
	public void searchRefreshesAndPagesInEitherMode() throws Exception {
		Search search = open(home(), R.id.search, Search.class);
		PullToRefreshListView ptr = ptr(search, R.id.pull_refresh_list_mlist_search);
		ListView lv = ptr.getRefreshableView();
		EditText ed = (EditText) search.findViewById(R.id.ed);
		refresh(ptr); // no keyword
		ed.setText("芭蕾");
		refresh(ptr); // before any search
		// The refresh uses the typed keyword even though the search button was never clicked.
		assertEquals(List.of("少儿芭蕾启蒙班", "芭蕾集体考级报名"), rows(lv, R.id.goodsname));
		// Offline the refresh must still end; the rows are not checked afterwards.
		offline(() -> refresh(ptr));
		mode(search, R.id.bt_two);
		refresh(ptr); // no keyword
		ed.setText("街舞");
		scrollToEnd(ptr); // before any shop search
		// Scrolling to the end shows the progress dialog; waiting for it to close lets the page
		// request finish first.
		waitFor(() -> !ProgressDilog.isshow());
		offline(() -> refresh(ptr));
		refresh(ptr);
		assertEquals(List.of("飞扬街舞俱乐部"), rows(lv, R.id.shopname));
		mode(search, R.id.bt_one);
		ed.setText("芭蕾");
		refresh(ptr); // the course list goes back on
		assertEquals(List.of("少儿芭蕾启蒙班", "芭蕾集体考级报名"), rows(lv, R.id.goodsname));
		// Both modes must stop refreshing when the server answers every request with a refusal.
		answering(REFUSED, () -> {
			refresh(ptr);
			mode(search, R.id.bt_two);
			ed.setText("街舞");
			refresh(ptr);
		});
	}
}
