/*
 * Runs the shop details tabs, the course list, course details with its spec popup, the
 * all-comments list, reviews and message replies under Robolectric against ServerTest's in-process
 * server. Helpers build a course details screen and wait for it to load, find the built page of a
 * ViewPager that holds an id, read ratings, pick cells in the spec popup, fetch a message through
 * the server's list, and run a shared failed-load, refresh and paging sequence. List helpers come
 * from ListsTest and HomeTest, while next, post and frame come from CartOrderTest. Tests log in as
 * member 1 where a step needs a user; ServerTest logs out before each test.
 */
package com.prisatix.prisatix_dance;

import static com.prisatix.prisatix_dance.CartOrderTest.next;
import static com.prisatix.prisatix_dance.CartOrderTest.post;
import static com.prisatix.prisatix_dance.HomeTest.dialogText;
import static com.prisatix.prisatix_dance.HomeTest.home;
import static com.prisatix.prisatix_dance.HomeTest.open;
import static com.prisatix.prisatix_dance.HomeTest.tapRow;
import static com.prisatix.prisatix_dance.HomeTest.text;
import static com.prisatix.prisatix_dance.ListsTest.count;
import static com.prisatix.prisatix_dance.ListsTest.list;
import static com.prisatix.prisatix_dance.ListsTest.pull;
import static com.prisatix.prisatix_dance.ListsTest.REFUSED;
import static com.prisatix.prisatix_dance.ListsTest.refresh;
import static com.prisatix.prisatix_dance.ListsTest.rows;
import static com.prisatix.prisatix_dance.ListsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.Bean.OrderBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.Staticdata;

/** Shop details, courses, course details, comments, reviews and message replies, run as a user would. */
public class ShopCourseTest extends ServerTest {

	/**
	 * Runs the same per-test setup as HomeTest and ListsTest, then stores the location below.
	 */
	@Before
	public void device() {
		new HomeTest().device();
		// The fix the home screen stores before any list is shown (CourseAdapter needs it).
		Staticdata.setlocationlat(39.9087);
		Staticdata.setlocationlng(116.3975);
	}

	/**
	 * Builds Coursedetails for the course id and returns once its name is shown and the progress
	 * dialog is closed, so callers can read every field.
	 */
	static Coursedetails course(String id) {
		Coursedetails c = Robolectric.buildActivity(Coursedetails.class, new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> text(c, R.id.coursename).length() > 0 && !ProgressDilog.isshow());
		return c;
	}

	/** The page of the shop's pager that holds the view id (the four tabs share some ids). */
	static View page(ViewPager pager, int id) {
		// Scans the pager's built child views and returns the first that contains the id; null
		// until that page has been created, so callers wait for a non-null result.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	static float rating(View page, int id) {
		return ((RatingBar) page.findViewById(id)).getRating();
	}

	static View popup() {
		// The content of the most recently shown popup window; it matches the spec popup only
		// right after that popup was opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps value index of spec group row in the open spec popup. */
	static void pick(int row, int index) {
		ListView poplv = (ListView) popup().findViewById(R.id.poplv);
		// The group row and its grid cell are built fresh from their adapters, and the click
		// relies on the listener set while the cell is built.
		View groupRow = poplv.getAdapter().getView(row, null, poplv);
		GridView grid = (GridView) groupRow.findViewById(R.id.value);
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.v).performClick();
	}

	@Test
	public void shopDetailsShowsItsFourTabs() {
		MerchantsList shops = open(home(), R.id.main_img1, MerchantsList.class);
		ListView lv = list(shops.getWindow().getDecorView(), R.id.pull_refresh_list_mlist);
		waitFor(() -> count(lv) > 0 && !ProgressDilog.isshow());
		tapRow(lv, 1);
		// The intent that next returns is used to build ShopDetails, since Robolectric only
		// records it.
		ShopDetails shop = Robolectric.buildActivity(ShopDetails.class, next(shops, ShopDetails.class)).setup().get();
		assertEquals("星光舞蹈工作室", text(shop, R.id.headname));
		ViewPager pager = (ViewPager) shop.findViewById(R.id.pvr_user_pager);
		// The introduction page may not be built or filled yet, so both its presence and its text
		// length are awaited.
		waitFor(() -> page(pager, R.id.Introduction) != null
				&& ((TextView) page(pager, R.id.Introduction).findViewById(R.id.Introduction)).length() > 0);
		View one = page(pager, R.id.Introduction);
		assertTrue(((TextView) one.findViewById(R.id.Introduction)).getText().toString().startsWith("星光舞蹈工作室成立于2008年"));
		// The shop's three comments: service 4.5, 4.0 and 5.0 average 4.5.
		waitFor(() -> rating(one, R.id.small_ratingbar2) > 0);
		assertEquals(4.5f, rating(one, R.id.small_ratingbar2), 0.01);
		// Tab 3 lists all the shop's courses and a row opens the course.
		shop.findViewById(R.id.tx3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(shop.getResources().getColor(R.color.head), ((TextView) shop.findViewById(R.id.tx3)).getCurrentTextColor());
		assertNotNull(shop.findViewById(R.id.cursor).getAnimation());
		// The page and then its rows are awaited, since the list fills after a reply.
		waitFor(() -> page(pager, R.id.pull_refresh_list_shopthree) != null
				&& count(list(page(pager, R.id.pull_refresh_list_shopthree), R.id.pull_refresh_list_shopthree)) > 0);
		ListView all = list(page(pager, R.id.pull_refresh_list_shopthree), R.id.pull_refresh_list_shopthree);
		assertEquals(List.of("少儿芭蕾启蒙班", "成人爵士舞周末班"), rows(all, R.id.goodsname));
		// Position 2 is the second course, whose id is 2.
		tapRow(all, 2);
		assertEquals("2", next(shop, Coursedetails.class).getStringExtra("id"));
		// Tab 2: the recommended ones; tab 4: two comments and More.
		pager.setCurrentItem(1);
		assertEquals(shop.getResources().getColor(R.color.head), ((TextView) shop.findViewById(R.id.tx2)).getCurrentTextColor());
		waitFor(() -> count(list(page(pager, R.id.pull_refresh_list_shoptwo), R.id.pull_refresh_list_shoptwo)) == 2);
		shop.findViewById(R.id.tx4).performClick();
		// The comments page holds both the More button and a list of two comments.
		waitFor(() -> page(pager, R.id.More) != null && ((ListView) page(pager, R.id.More).findViewById(R.id.lv)).getCount() == 2);
		page(pager, R.id.More).findViewById(R.id.More).performClick();
		Intent more = next(shop, AllComments.class);
		assertEquals("1", more.getStringExtra("id"));
		// code 1 marks shop comments; course details pass 2 to the same screen.
		assertEquals("1", more.getStringExtra("code"));
		shop.findViewById(R.id.shop_fx).performClick();
		assertEquals("分享: 分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void courseListSortsByTheThreeTabs() {
		Course course = open(home(), R.id.main_img4, Course.class);
		assertEquals("活动", text(course, R.id.name));
		ListView lv = list(course.getWindow().getDecorView(), R.id.pull_refresh_list_course);
		waitFor(() -> count(lv) > 0 && !ProgressDilog.isshow());
		assertEquals(List.of("少儿芭蕾启蒙班", "成人爵士舞周末班", "街舞夏令营"), rows(lv, R.id.goodsname));
		// The third tab puts the last course first; the second tab restores the first order.
		course.findViewById(R.id.cursor_three).performClick();
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals(List.of("街舞夏令营", "少儿芭蕾启蒙班", "成人爵士舞周末班"), rows(lv, R.id.goodsname));
		assertEquals(View.VISIBLE, course.findViewById(R.id.view_three3).getVisibility());
		assertEquals(View.INVISIBLE, course.findViewById(R.id.view_one1).getVisibility());
		course.findViewById(R.id.cursor_two).performClick();
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals(List.of("少儿芭蕾启蒙班", "成人爵士舞周末班", "街舞夏令营"), rows(lv, R.id.goodsname));
		assertEquals(course.getResources().getColor(R.color.white), ((TextView) course.findViewById(R.id.two2)).getCurrentTextColor());
		PullToRefreshListView ptr = (PullToRefreshListView) course.findViewById(R.id.pull_refresh_list_course);
		pull(ptr);
		waitFor(() -> !ptr.isRefreshing() && !ProgressDilog.isshow());
		// The paging request adds nothing, so the count stays 3 afterwards.
		scrollToEnd(ptr);
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals(3, count(lv));
		// Position 3 is the third course, id 7.
		tapRow(lv, 3);
		assertEquals("7", next(course, Coursedetails.class).getStringExtra("id"));
	}

	/** On a list whose first load failed: a pull on a lost network ends, a pull on the network fills it,
	 * and two scrolls to its end before the reply add the next page once. */
	static void pullsAndPages(PullToRefreshListView ptr, int all) throws Exception {
		ListView lv = ptr.getRefreshableView();
		// The first refresh runs with the server stopped and must still end.
		offline(() -> refresh(ptr));
		pull(ptr);
		// The first page is exactly ten rows.
		waitFor(() -> count(lv) == 10 && !ptr.isRefreshing());
		synchronized (server) { // the server answers after both scrolls
			// Scrolls until the last adapter position is on screen, then once more below, so two
			// end-of-list requests are made.
			while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
				scrollToEnd(ptr);
			}
			scrollToEnd(ptr);
		}
		// Waits until the next page has arrived.
		waitFor(() -> count(lv) > 10);
		Thread.sleep(500); // a second reply, if any
		waitFor(() -> !ProgressDilog.isshow());
		// With all 14, for example, a page added twice would leave 18 rows and fail here.
		assertEquals(all, count(lv));
	}

	@Test
	public void courseListRecoversFromFailedAndRefusedLoads() throws Exception {
		// A one-element array lets the lambda hand the activity out.
		Course[] course = new Course[1];
		offline(() -> {
			course[0] = Robolectric.buildActivity(Course.class, new Intent().putExtra("cateid", "3")).setup().get();
			waitFor(() -> !ProgressDilog.isshow());
		});
		// Category 3 has 14 courses: 10 on page one and 4 on page two.
		pullsAndPages((PullToRefreshListView) course[0].findViewById(R.id.pull_refresh_list_course), 14);
		// The server refuses the list (res 0).
		answering(REFUSED, () -> refresh((PullToRefreshListView) Robolectric.buildActivity(Course.class,
				new Intent().putExtra("cateid", "3")).setup().get().findViewById(R.id.pull_refresh_list_course)));
	}

	@Test
	public void shopCourseTabsRecoverFromFailedAndRefusedLoads() throws Exception {
		int[] tabs = { R.id.pull_refresh_list_shoptwo, R.id.pull_refresh_list_shopthree };
		// The same intent is reused below with the id changed to 99.
		Intent intent = new Intent().putExtra("id", "5").putExtra("logo", server.url() + "/img/shop5.png").putExtra("name", "羊城民族舞苑");
		ViewPager[] pager = new ViewPager[1];
		offline(() -> {
			pager[0] = (ViewPager) Robolectric.buildActivity(ShopDetails.class, intent).setup().get().findViewById(R.id.pvr_user_pager);
			// Moving to page 1 makes the pager build page 2 as well, so both course tabs start
			// loading while offline.
			pager[0].setCurrentItem(1);
			waitFor(() -> ShadowDialog.getShownDialogs().size() == 2); // both first loads failed
		});
		// The two course tabs hold 11 and 12 courses for this shop.
		pullsAndPages((PullToRefreshListView) page(pager[0], tabs[0]).findViewById(tabs[0]), 11);
		pullsAndPages((PullToRefreshListView) page(pager[0], tabs[1]).findViewById(tabs[1]), 12);
		// A shop the server does not know: it refuses both lists (res 0).
		ShopDetails refused = Robolectric.buildActivity(ShopDetails.class, intent.putExtra("id", "99")).setup().get();
		ViewPager refusedPager = (ViewPager) refused.findViewById(R.id.pvr_user_pager);
		refusedPager.setCurrentItem(1);
		for (int tab : tabs) {
			// Each tab's page must exist before its list is refreshed; a refused list must still
			// stop refreshing.
			waitFor(() -> page(refusedPager, tab) != null);
			refresh((PullToRefreshListView) page(refusedPager, tab).findViewById(tab));
		}
	}

	@Test
	public void allCommentsRecoversFromALostNetwork() throws Exception {
		AllComments[] all = new AllComments[1];
		offline(() -> {
			// Course 5's comments: one full page of ten and one more row after paging.
			all[0] = Robolectric.buildActivity(AllComments.class, new Intent().putExtra("id", "5").putExtra("code", "2")).setup().get();
			waitFor(() -> !ProgressDilog.isshow());
		});
		pullsAndPages((PullToRefreshListView) all[0].findViewById(R.id.pull_refresh_list_allcomments), 11);
	}

	@Test
	public void courseDetailsLoggedOutSendsBuyersToLogin() {
		// Read logged out, as ServerTest logs out before each test.
		Coursedetails c = course("1");
		assertEquals("少儿芭蕾启蒙班", text(c, R.id.coursename));
		assertEquals("￥399", text(c, R.id.courseprice));
		assertEquals("已有35人报名", text(c, R.id.coursenumber));
		assertEquals("每周六 10:00-11:30", text(c, R.id.coursetime));
		assertEquals("适合4-8岁儿童的芭蕾入门课程。", text(c, R.id.coursedes));
		waitFor(() -> ((ListView) c.findViewById(R.id.courselv)).getCount() == 2);
		// Both buying paths, the buy button and the cart button, open LoginActivity when nobody is
		// logged in.
		c.findViewById(R.id.foot_one).performClick();
		next(c, LoginActivity.class);
		c.findViewById(R.id.courdetails_cart).performClick();
		next(c, LoginActivity.class);
		// The phone button starts a dial intent with the shop's number as a tel URI.
		c.findViewById(R.id.foot_two).performClick();
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65001234", dial.getDataString());
		c.findViewById(R.id.more).performClick();
		// code 2 here, against 1 from shop details.
		Intent more = next(c, AllComments.class);
		assertEquals("1", more.getStringExtra("id"));
		assertEquals("2", more.getStringExtra("code"));
		c.findViewById(R.id.courdetails_fx).performClick();
		assertEquals("分享: 分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void courseDetailsBuysTheChosenSpec() {
		login("1");
		Coursedetails c = course("1");
		// Opening the spec popup with nothing chosen shows a prompt and a base price.
		c.findViewById(R.id.foot_one).performClick();
		assertEquals("请选择:级别时段", ((TextView) popup().findViewById(R.id.specifications)).getText().toString());
		assertEquals("￥ 299", ((TextView) popup().findViewById(R.id.popprice)).getText().toString());
		// Confirming with no spec chosen is refused with a toast and no purchase.
		popup().findViewById(R.id.determine).performClick();
		assertEquals("还未选择商品种类", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.foot_one).performClick();
		// Second value in the first group and first value in the second: that choice maps to stock
		// 103 at 349, not the 299 shown before choosing.
		pick(0, 1);
		pick(1, 0);
		popup().findViewById(R.id.determine).performClick();
		// The settlement screen starts only after a server reply, so the intent is awaited.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		// The items travel as a serialized list under the CartBean class name.
		List<CartBean> items = (List<CartBean>) next(c, Settlement.class).getSerializableExtra(CartBean.class.getName());
		assertEquals(1, items.size());
		assertEquals("1", items.get(0).getProductid());
		assertEquals("103", items.get(0).getStockid());
		assertEquals("349", items.get(0).getCurrentprice());
		assertEquals("1", items.get(0).getBuycount());
	}

	@Test
	public void courseDetailsAddsToTheCart() {
		login("1");
		Coursedetails c = course("2");
		// Course 2 needs only one spec group picked, and the toast confirms the cart addition
		// after the reply.
		c.findViewById(R.id.courdetails_cart).performClick();
		pick(0, 1);
		popup().findViewById(R.id.determine).performClick();
		waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void allCommentsPagesAndReloads() throws Exception {
		// Course 5 has eleven comments in the seed: more than one page of ten.
		Intent intent = new Intent().putExtra("id", "5").putExtra("code", "2");
		AllComments all = Robolectric.buildActivity(AllComments.class, intent).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) all.findViewById(R.id.pull_refresh_list_allcomments);
		ListView lv = ptr.getRefreshableView();
		// The first page is ten rows; the eleventh comment waits for paging.
		waitFor(() -> count(lv) == 10 && !ProgressDilog.isshow());
		assertEquals("舞者小美", rows(lv, R.id.name).get(0));
		assertEquals(4f, ((RatingBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.small_ratingbar1)).getRating(), 0.01);
		// At most 20 drags, stopping once the last adapter position is visible.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			scrollToEnd(ptr);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> count(lv) > 10);
		// Rows 10 and 11: the last of page one and the only one of page two.
		assertEquals(List.of("小芭蕾", "舞蹈妈妈"), rows(lv, R.id.name).subList(9, 11));
		// A pull may not start a refresh at once, so it is repeated up to ten times with a second
		// of looper time after each.
		for (int i = 0; i < 10 && !ptr.isRefreshing(); i++) {
			pull(ptr);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		waitFor(() -> !ptr.isRefreshing());
		// A refresh reloads page one and replaces the rows, so 11 falls back to 10.
		assertEquals(10, count(lv));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps by its real width
	public void reviewIsPostedAndShownWithTheCourse() throws Exception {
		login("1");
		OrderBean bean = new Gson().fromJson("{\"id\":\"2\"}", OrderBean.class); // a seeded finished order (status 4) with course 3
		Review review = Robolectric.buildActivity(Review.class, new Intent().putExtra("1111", bean)).setup().get();
		((RatingBar) review.findViewById(R.id.ratingBar1)).setRating(5);
		((RatingBar) review.findViewById(R.id.ratingBar2)).setRating(4);
		((RatingBar) review.findViewById(R.id.ratingBar3)).setRating(4.5f);
		((RatingBar) review.findViewById(R.id.ratingBar4)).setRating(5);
		String text = "比赛组织得很专业，场地宽敞，裁判公正，流程清楚，孩子们都很开心，明年还会再来参加。";
		((EditText) review.findViewById(R.id.review_ed)).setText(text);
		review.findViewById(R.id.submit).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Success closes the review screen.
		assertTrue(review.isFinishing());
		Coursedetails c = course("3");
		ListView lv = (ListView) c.findViewById(R.id.courselv);
		waitFor(() -> lv.getCount() > 0);
		CartOrderTest.frame(); // the wrapped comment and the one below it show in full
		// Two rows, and the second ends inside the list, so the wrapped text does not push it out
		// of view.
		assertEquals(2, lv.getChildCount());
		assertTrue(lv.getChildAt(1).getBottom() <= lv.getHeight());
		View row = lv.getChildAt(0);
		assertEquals(text, ((TextView) row.findViewById(R.id.cont)).getText().toString());
		assertEquals("舞者小美", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// The shown rating is the mean of the four given: (5 + 4 + 4.5 + 5) / 4 = 18.5 / 4 =
		// 4.625.
		assertEquals(4.625f, ((RatingBar) row.findViewById(R.id.small_ratingbar1)).getRating(), 0.06);
	}

	static Leavelist message(String id) throws Exception {
		// Fetches the message list through the server and returns the element with the id as a
		// Leavelist, failing the test if none matches.
		JSONObject list = post("/json/member/article/list.aspx", "ps=100&pn=1");
		for (int i = 0; i < list.getJSONArray("elements").length(); i++) {
			JSONObject a = list.getJSONArray("elements").getJSONObject(i);
			if (id.equals(a.getString("id"))) {
				return new Gson().fromJson(a.toString(), Leavelist.class);
			}
		}
		throw new AssertionError("no message " + id);
	}

	@Test
	public void messageShowsRepliesTakesOneAndShowsItsPictures() throws Exception {
		login("1");
		// The message reaches Evaluation as a Leavelist extra.
		Intent intent = new Intent().putExtra("Leave_user_data", message("1"));
		Evaluation e = Robolectric.buildActivity(Evaluation.class, intent).setup().get();
		assertEquals("舞蹈妈妈", text(e, R.id.l_name));
		assertEquals("2026-12-10 09:30", text(e, R.id.l_date));
		assertEquals("女儿第一次登台表演，太激动了！", text(e, R.id.l_cont));
		ListView replies = (ListView) e.findViewById(R.id.ly_lv);
		waitFor(() -> replies.getCount() >= 2);
		assertEquals("恭喜！跳得真好。", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.user_cont)).getText().toString());
		// The reply count before sending; the new reply must land at that position, after the
		// existing ones.
		int before = replies.getCount();
		((EditText) e.findViewById(R.id.cont)).setText("真为她高兴");
		e.findViewById(R.id.sendleave).performClick();
		waitFor(() -> replies.getCount() == before + 1 && !ProgressDilog.isshow());
		View mine = replies.getAdapter().getView(before, null, replies);
		assertEquals("真为她高兴", ((TextView) mine.findViewById(R.id.user_cont)).getText().toString());
		// The reply shows under the logged-in member's name, and the input is cleared.
		assertEquals("舞者小美", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		assertEquals("", text(e, R.id.cont));
		GridView pictures = (GridView) e.findViewById(R.id.l_url);
		assertEquals(2, pictures.getCount());
		// Clicking picture position 1 opens ShowImg with the position as the string 1.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		Intent show = next(e, ShowImg.class);
		assertEquals("1", show.getStringExtra("position"));
		ShowImg img = Robolectric.buildActivity(ShowImg.class, show).setup().get();
		// The tag shows the 1-based page over the total, so position 1 of 2 reads 2/2 and page 0
		// reads 1/2.
		assertEquals("2/2", text(img, R.id.tag));
		((ViewPager) img.findViewById(R.id.pvr_user_pager)).setCurrentItem(0);
		assertEquals("1/2", text(img, R.id.tag));
		// Tapping the image closes the viewer.
		img.findViewById(R.id.img).performClick();
		assertTrue(img.isFinishing());
	}

	@Test
	public void shopWithoutCommentsOrPhoneSaysSo() {
		// The test expects shop 3 to have no comments and course 4 no phone number.
		Intent intent = new Intent().putExtra("id", "3").putExtra("logo", server.url() + "/img/shop3.png").putExtra("name", "丽影拉丁舞学校");
		ShopDetails shop = Robolectric.buildActivity(ShopDetails.class, intent).setup().get();
		ViewPager pager = (ViewPager) shop.findViewById(R.id.pvr_user_pager);
		shop.findViewById(R.id.tx4).performClick();
		// Waits for the adapter, not for rows, since the list stays empty.
		waitFor(() -> page(pager, R.id.More) != null && ((ListView) page(pager, R.id.More).findViewById(R.id.lv)).getAdapter() != null);
		assertEquals(0, ((ListView) page(pager, R.id.More).findViewById(R.id.lv)).getCount());
		page(pager, R.id.More).findViewById(R.id.More).performClick();
		// More with no comments shows a toast and starts nothing.
		assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shop).getNextStartedActivity());
		Coursedetails c = course("4");
		// Without a number the phone button shows a dialog and starts no dial intent.
		c.findViewById(R.id.foot_two).performClick();
		assertEquals("暂无商家号码", dialogText());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void refusedReviewsAndRepliesShowTheServersMessage() throws Exception {
		login("1");
		// Order 1 cannot be reviewed yet; the refusal appears as a toast and the screen stays
		// open.
		OrderBean done = new Gson().fromJson("{\"id\":\"1\"}", OrderBean.class);
		Review review = Robolectric.buildActivity(Review.class, new Intent().putExtra("1111", done)).setup().get();
		((EditText) review.findViewById(R.id.review_ed)).setText("还没上课");
		review.findViewById(R.id.submit).performClick();
		waitFor(() -> "该订单暂不能评论".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(review.isFinishing());
		Evaluation e = Robolectric.buildActivity(Evaluation.class, new Intent().putExtra("Leave_user_data", message("3"))).setup().get();
		ListView replies = (ListView) e.findViewById(R.id.ly_lv);
		waitFor(() -> replies.getAdapter() != null);
		// Sending with an empty input shows a prompt toast and adds no reply; message 3 has none.
		e.findViewById(R.id.sendleave).performClick();
		waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, replies.getCount());
	}
}
