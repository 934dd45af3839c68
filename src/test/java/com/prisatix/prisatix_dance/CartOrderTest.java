/*
 * Runs the cart (MyCourse), checkout (Settlement), payment page (PayWeb) and order list
 * (SignManagement) through Robolectric against the test server, and holds list and HTTP helpers
 * that BoardTest and others import. cart() and orders() reach their screens through TwoActivity's
 * linear1 and linear2 items and wait for the progress dialog to close before rows are read. post
 * and get call the server directly, to seed data or to check what the app stored. Rows are read
 * through row and rowText, which draw a frame first and fall back to building a view through the
 * adapter.
 */
package com.prisatix.prisatix_dance;

import static com.prisatix.prisatix_dance.HomeTest.open;
import static com.prisatix.prisatix_dance.HomeTest.tapRow;
import static com.prisatix.prisatix_dance.HomeTest.text;
import static com.prisatix.prisatix_dance.ListsTest.scrollToEnd;
import static com.prisatix.prisatix_dance.ShopCourseTest.course;
import static com.prisatix.prisatix_dance.ShopCourseTest.pick;
import static com.prisatix.prisatix_dance.ShopCourseTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.Bean.OrderBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.Staticdata;

/** Cart, checkout, payment page and my orders, run through the screens as a user would. */
public class CartOrderTest extends ServerTest {

	/** Lets the main looper draw a frame (list rows are laid out on a frame). */
	static void frame() {
		// Runs every main-looper task due within 100 ms, including the layout pass that gives a
		// list its child views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls on until the last row shows, as a user does to load the next page. */
	static void toEnd(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Scrolls while the last visible position is below count minus 2: with 12 adapter rows, it
		// stops once position 10 is visible; 60 passes cap it, and each waits 500 ms so a page
		// load can start.
		for (int i = 0; i < 60 && lv.getLastVisiblePosition() < lv.getCount() - 2; i++) {
			scrollToEnd(ptr);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	/** The row a list shows at position pos (built by its adapter when it is off screen). */
	static View row(ListView lv, int pos) {
		frame();
		// The child index is the position minus the first visible position: with position 3 first
		// on screen, position 5 is child 2.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		// getChildAt gives null for an index off screen, and the adapter then builds a separate
		// view with no convertView.
		return v != null ? v : lv.getAdapter().getView(pos, null, lv);
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
	}

	/** The position of the first list item that the matcher accepts. */
	static int find(ListView lv, java.util.function.Predicate<Object> matcher) {
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null && matcher.test(a.getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("not listed");
	}

	/**
	 * Casts every non-null item to CartBean, so it suits only lists that hold nothing else;
	 * orderRow checks the type first because order lists may hold other items.
	 */
	static int cartRow(ListView lv, String name) {
		return find(lv, o -> name.equals(((CartBean) o).getName()));
	}

	static int orderRow(ListView lv, String id) {
		return find(lv, o -> o instanceof OrderBean && id.equals(((OrderBean) o).getId()));
	}

	static List<String> statuses(ListView lv) {
		return shown(lv, false);
	}

	/** The status (or, with ids, the id) of every order listed. */
	static List<String> shown(ListView lv, boolean ids) {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof OrderBean) {
				OrderBean o = (OrderBean) lv.getAdapter().getItem(i);
				s.add(ids ? o.getId() : o.getStatus());
			}
		}
		return s;
	}

	/** Puts data in place on the server the way the app's other screens would (setup, not under test). */
	static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Reads the whole reply body as UTF-8, which is how the payment page's HTML is checked.
	 */
	static String get(String url) throws IOException {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Each call builds a fresh TwoActivity, so each open() starts from a new screen.
	 */
	static TwoActivity me() {
		return Robolectric.buildActivity(TwoActivity.class).setup().get();
	}

	static MyCourse cart() {
		MyCourse c = open(me(), R.id.linear1, MyCourse.class);
		// The header row showis becomes visible only once the cart has loaded: in
		// networkFailuresAreReported it stays GONE after a failed load.
		waitFor(() -> !ProgressDilog.isshow() && c.findViewById(R.id.showis).getVisibility() == View.VISIBLE);
		frame();
		return c;
	}

	static SignManagement orders() {
		SignManagement s = open(me(), R.id.linear2, SignManagement.class);
		waitFor(() -> !ProgressDilog.isshow() && lv(s).getAdapter() != null);
		frame();
		return s;
	}

	static ListView lv(SignManagement s) {
		return ((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list_mg)).getRefreshableView();
	}

	/**
	 * Removes the next started intent from the shadow's record, so a second call checks the one
	 * started after it; the intent is returned for its extras.
	 */
	static Intent next(Activity a, Class<?> screen) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	/**
	 * Totals follow only ticked rows: ballet at 299 gives 299.00, then the grade row, raised from
	 * 2 to 3 at 460 each, adds 1380 for 1679.00.
	 */
	@Test
	public void cartTicksRowsAndAllAndTotals() {
		login("1");
		MyCourse c = cart();
		ListView lv = (ListView) c.findViewById(R.id.mycourse_lv);
		int ballet = cartRow(lv, "少儿芭蕾启蒙班"), grade = cartRow(lv, "芭蕾集体考级报名");
		assertEquals("机构:星光舞蹈工作室", rowText(lv, ballet, R.id.shopnames));
		assertEquals("￥460", rowText(lv, grade, R.id.price));
		assertEquals("2", rowText(lv, grade, R.id.number));
		// Nothing is ticked when the cart opens, so the total starts at 0.00.
		assertEquals("总计 :0.00元", text(c, R.id.money));
		row(lv, ballet).findViewById(R.id.c_box).performClick();
		assertEquals("总计 :299.00元", text(c, R.id.money));
		row(lv, grade).findViewById(R.id.add).performClick();
		assertEquals("3", rowText(lv, grade, R.id.number));
		row(lv, grade).findViewById(R.id.c_box).performClick();
		assertEquals("总计 :1679.00元", text(c, R.id.money));
		// the header box ticks every row, and unticks them (the rows hold boxes with the same id)
		View all = c.findViewById(R.id.showis).findViewById(R.id.c_box);
		all.performClick();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			assertTrue(((CheckBox) row(lv, i).findViewById(R.id.c_box)).isChecked());
		}
		all.performClick();
		assertFalse(((CheckBox) row(lv, ballet).findViewById(R.id.c_box)).isChecked());
		assertEquals("总计 :0.00元", text(c, R.id.money));
		// Tapping the grade row opens its course details with the course id "5" as a string extra.
		tapRow(lv, grade);
		assertEquals("5", next(c, Coursedetails.class).getStringExtra("id"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cartQuantityStaysWithItsCourseThroughScrolling() throws Exception {
		login("1");
		// Each "a_b" becomes productid=a&stockid=b, e.g. "2_201" gives productid=2&stockid=201;
		// five extra rows make the list long enough to scroll.
		for (String p : new String[] { "2_201", "3_301", "4_401", "6_601", "7_701" }) {
			post("/json/member/shoppingcar/add.aspx", "memberid=1&buycount=1&productid=" + p.replace("_", "&stockid="));
		}
		MyCourse c = cart();
		ListView lv = (ListView) c.findViewById(R.id.mycourse_lv);
		int ballet = cartRow(lv, "少儿芭蕾启蒙班");
		for (int i = 0; i < 4; i++) {
			// Four taps raise the ballet row's quantity from 1 to 5.
			row(lv, ballet).findViewById(R.id.add).performClick();
		}
		// scrolled down and back up, as a finger would: rows leave the screen and their views are reused
		for (int i = 0; i < 20; i++) {
			// Ten steps of 100 px down and ten back up, with a frame after each, push rows off
			// screen so their views are reused for other rows.
			lv.scrollListBy(i < 10 ? 100 : -100);
			frame();
		}
		assertEquals("5", rowText(lv, ballet, R.id.number));
		row(lv, ballet).findViewById(R.id.c_box).performClick();
		c.findViewById(R.id.submit).performClick();
		// Only the ballet row is ticked, so the list passed under CartBean's class name has it
		// first, carrying quantity 5.
		List<CartBean> items = (List<CartBean>) next(c, Settlement.class).getSerializableExtra(CartBean.class.getName());
		assertEquals("5", items.get(0).getBuycount());
	}

	@Test
	public void cartDeleteRemovesRowOnServer() throws Exception {
		login("1");
		post("/json/member/shoppingcar/add.aspx", "memberid=1&productid=8&stockid=801&buycount=1");
		MyCourse c = cart();
		ListView lv = (ListView) c.findViewById(R.id.mycourse_lv);
		int n = lv.getAdapter().getCount();
		row(lv, cartRow(lv, "古典舞体验课")).findViewById(R.id.delete).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row leaves the on-screen list, and the freshly loaded cart also has one row fewer,
		// which shows that the delete reached the server.
		assertEquals(n - 1, lv.getAdapter().getCount());
		ListView again = (ListView) cart().findViewById(R.id.mycourse_lv);
		assertEquals(n - 1, again.getAdapter().getCount());
	}

	@Test
	public void cartToCheckoutToPaymentPage() throws Exception {
		login("1");
		MyCourse c = cart();
		ListView lv = (ListView) c.findViewById(R.id.mycourse_lv);
		c.findViewById(R.id.submit).performClick();
		// With nothing ticked, submit is refused by a toast before any screen starts.
		assertEquals("你还没有选择课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		row(lv, cartRow(lv, "少儿芭蕾启蒙班")).findViewById(R.id.c_box).performClick();
		c.findViewById(R.id.submit).performClick();
		Settlement s = Robolectric.buildActivity(Settlement.class, next(c, Settlement.class)).setup().get();
		frame();
		ListView items = (ListView) s.findViewById(R.id.settlemt_lv);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("少儿芭蕾启蒙班", rowText(items, 0, R.id.goodsname));
		// startsWith is used because only the amount is checked: 299 for one, then 598 after the
		// row's add button makes it two.
		assertTrue(text(s, R.id.totalprice).startsWith("总价 :299"));
		row(items, 0).findViewById(R.id.add).performClick();
		assertTrue(text(s, R.id.totalprice).startsWith("总价 :598"));
		s.findViewById(R.id.unionpay).performClick();
		// unionpay ticks c_box2 and unticks c_box1, and treasure then unticks c_box2, so the two
		// payment boxes act as a pair.
		assertTrue(((CheckBox) s.findViewById(R.id.c_box2)).isChecked());
		assertFalse(((CheckBox) s.findViewById(R.id.c_box1)).isChecked());
		s.findViewById(R.id.treasure).performClick();
		assertFalse(((CheckBox) s.findViewById(R.id.c_box2)).isChecked());
		s.findViewById(R.id.submit).performClick();
		// Without a contact name and number, submit stops with a toast and no order is sent.
		assertEquals("请先填写联系人和联系方式", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.username)).setText("李小美");
		((TextView) s.findViewById(R.id.usernumber)).setText("13800138000");
		s.findViewById(R.id.submit).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent pay = next(s, PayWeb.class);
		String orderid = pay.getStringExtra("orderid");
		PayWeb web = Robolectric.buildActivity(PayWeb.class, pay).setup().get();
		// The web view loads the server's pay page for the new order id, and get fetches the same
		// URL to check that the page shows that id and 598.
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(server.url() + "/json/order/pay.aspx?orderid=" + orderid, url);
		String page = get(url);
		assertTrue(page, page.contains("订单号：" + orderid) && page.contains("￥598"));
		// the billing stand-in takes no money: the order is still waiting for payment
		SignManagement o = orders();
		// The mg_three tab lists unpaid orders, where the new order shows its waiting status and a
		// pay button.
		o.findViewById(R.id.mg_three).performClick();
		waitFor(() -> !ProgressDilog.isshow());
		ListView ol = lv(o);
		int r = orderRow(ol, orderid);
		assertEquals("待付款", rowText(ol, r, R.id.status));
		assertEquals("立即付款", rowText(ol, r, R.id.gsbt));
		assertEquals("￥598", rowText(ol, r, R.id.totalprice));
	}

	@Test
	public void checkoutTypedQuantityPaywayAndRefusal() throws Exception {
		login("1");
		ArrayList<CartBean> items = new ArrayList<CartBean>();
		items.add(new CartBean("1", "星光舞蹈工作室", "", "1", "1", "1", "少儿芭蕾启蒙班", "399", "", "2", "101", "", "", "299"));
		Settlement s = Robolectric.buildActivity(Settlement.class, new Intent().putExtra(CartBean.class.getName(), items)).setup().get();
		View row = row((ListView) s.findViewById(R.id.settlemt_lv), 0);
		TextView count = (TextView) row.findViewById(R.id.number);
		// the quantity can be typed here: a cleared field counts for nothing, and - or + make it 1
		count.setText("");
		// A cleared quantity counts as 0, and this screen writes the total as 0.0, not 0.00 as the
		// cart does.
		assertEquals("总价 :0.0元", text(s, R.id.totalprice));
		row.findViewById(R.id.reduce).performClick();
		assertEquals("1", count.getText().toString());
		count.setText("");
		row.findViewById(R.id.add).performClick();
		assertEquals("1", count.getText().toString());
		((TextView) s.findViewById(R.id.username)).setText("李小美");
		((TextView) s.findViewById(R.id.usernumber)).setText("13800138000");
		// the server refuses a count of 0, and says why
		count.setText("0");
		s.findViewById(R.id.submit).performClick();
		// The refusal names the product as productid_count_stockid, the same form as
		// products=2_1_201 in the order posts below, so "1_0_101" is course 1, count 0, stock 101.
		waitFor(() -> "课程信息有误：1_0_101".equals(ShadowToast.getTextOfLatestToast()));
		// the second way of payment is sent with the order
		count.setText("1");
		s.findViewById(R.id.unionpay).performClick();
		s.findViewById(R.id.submit).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		String orderid = next(s, PayWeb.class).getStringExtra("orderid");
		// Reads member 1's status 1 orders straight from the server and takes the first, joining
		// id and payway so that a mismatch shows both; payway 2 follows the unionpay choice.
		JSONObject order = post("/json/order/list.aspx", "memberid=1&status=1&ps=10&pn=1").getJSONArray("elements").getJSONObject(0);
		assertEquals(orderid + " 2", order.getString("id") + " " + order.getString("payway"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void choicesOfAnEarlierScreenAreDropped() throws Exception {
		login("1");
		// the second spec group of a course is picked; then a course with one group is bought
		course("1").findViewById(R.id.foot_one).performClick();
		pick(1, 1);
		Coursedetails c = course("2");
		c.findViewById(R.id.foot_one).performClick();
		pick(0, 0);
		popup().findViewById(R.id.determine).performClick();
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		// Course 2 was picked at group 0, so its stock id 201 shows that the group picked on
		// course 1 was not carried over.
		assertEquals("201", ((List<CartBean>) next(c, Settlement.class).getSerializableExtra(CartBean.class.getName())).get(0).getStockid());
		// the last of three cart rows is ticked; then a member with one course in the cart buys it
		post("/json/member/shoppingcar/add.aspx", "memberid=1&productid=8&stockid=801&buycount=1");
		MyCourse big = cart();
		row((ListView) big.findViewById(R.id.mycourse_lv), 2).findViewById(R.id.c_box).performClick();
		// Registering a new login name gives a second member whose cart holds the single course
		// added next.
		String other = post("/json/member/register.aspx", "loginname=xiaoli&loginpwd=123456").getString("memberid");
		login(other);
		post("/json/member/shoppingcar/add.aspx", "memberid=" + other + "&productid=8&stockid=801&buycount=1");
		MyCourse small = cart();
		row((ListView) small.findViewById(R.id.mycourse_lv), 0).findViewById(R.id.c_box).performClick();
		small.findViewById(R.id.submit).performClick();
		// The earlier tick at position 2 belongs to another cart, so this checkout must carry
		// exactly the one ticked row.
		assertEquals(1, ((List<CartBean>) next(small, Settlement.class).getSerializableExtra(CartBean.class.getName())).size());
	}

	@Test
	public void myOrdersTabsPayReviewAndDelete() throws Exception {
		login("1");
		// Products use productid_count_stockid, so 2_1_201 is one of course 2 at stock 201.
		String orderid = post("/json/order/add.aspx", "memberid=1&receiver=x&payway=1&products=2_1_201").getString("orderid");
		String doneid = "2"; // seeded finished order (status 4): courses 3 ×2 and 7
		// the app only ever closes an order on the server: a paid or finished status is refused
		assertEquals(0, post("/json/order/update.aspx", "memberid=1&status=2&orderid=" + orderid).getInt("res"));
		SignManagement s = orders();
		ListView lv = lv(s);
		// The newest order is listed first in the all-orders tab.
		assertEquals(orderid, shown(lv, true).get(0));
		assertTrue(shown(lv, true).contains(doneid));
		// The all-orders tab shows only statuses 1 and 4.
		assertTrue(List.of("1", "4").containsAll(statuses(lv)));
		assertEquals(View.GONE, s.findViewById(R.id.nodata).getVisibility());
		s.findViewById(R.id.mg_two).performClick();
		// The mg_two tab lists only status 4 orders, and the wait holds until the reload shows no
		// other status.
		waitFor(() -> !ProgressDilog.isshow() && List.of("4").containsAll(statuses(lv)));
		assertEquals(View.VISIBLE, s.findViewById(R.id.mg_view_two2).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.mg_view_one1).getVisibility());
		// The chosen tab's title turns fully opaque white.
		assertEquals(0xFFFFFFFF, ((TextView) s.findViewById(R.id.mg_two2)).getCurrentTextColor());
		int reviewed = orderRow(lv, doneid);
		assertEquals("待评论", rowText(lv, reviewed, R.id.status));
		View done = row(lv, reviewed);
		assertEquals("追加点评", ((TextView) done.findViewById(R.id.gsbt)).getText().toString());
		ListView goods = (ListView) done.findViewById(R.id.lv);
		assertEquals("全国街舞大赛报名", rowText(goods, 0, R.id.gsname));
		assertEquals("×2", rowText(goods, 0, R.id.gsnumber));
		done.findViewById(R.id.gsbt).performClick();
		// The review button passes the whole order under the extra key "1111", and its id is
		// checked.
		assertEquals(doneid, ((OrderBean) next(s, Review.class).getSerializableExtra("1111")).getId());
		// The order's goods are a nested list, and tapping its second item opens course 7.
		tapRow(goods, 1);
		assertEquals("7", next(s, Coursedetails.class).getStringExtra("id"));
		s.findViewById(R.id.mg_three).performClick();
		// The mg_three tab lists only status 1, so the new order is found here.
		waitFor(() -> !ProgressDilog.isshow() && List.of("1").containsAll(statuses(lv)));
		View unpaid = row(lv, orderRow(lv, orderid));
		unpaid.findViewById(R.id.gsbt).performClick();
		assertEquals(orderid, next(s, PayWeb.class).getStringExtra("orderid"));
		// Delete closes the order on the server, so it leaves this list and a freshly loaded order
		// screen.
		unpaid.findViewById(R.id.delete).performClick();
		waitFor(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(lv, true).contains(orderid));
		assertFalse(shown(lv(orders()), true).contains(orderid));
	}

	@Test
	public void myOrdersEmptyAndPaged() throws Exception {
		login("2");
		SignManagement none = orders();
		// Member 2 has no orders, so the empty view is visible.
		assertEquals(View.VISIBLE, none.findViewById(R.id.nodata).getVisibility());
		login("1");
		for (int i = 0; i < 10; i++) {
			post("/json/order/add.aspx", "memberid=1&receiver=x&payway=1&products=8_1_801");
		}
		SignManagement s = orders();
		ListView lv = lv(s);
		assertEquals(10, statuses(lv).size());
		// Asks the server how many orders page 2 holds with the same statuses 1 and 4, so the
		// expected total stays right whatever orders are seeded.
		int page2 = post("/json/order/list.aspx", "memberid=1&status=1,4&ps=10&pn=2").getInt("count");
		toEnd((PullToRefreshListView) s.findViewById(R.id.pull_refresh_list_mg));
		waitFor(() -> statuses(lv).size() > 10);
		assertEquals(10 + page2, statuses(lv).size());
	}

	@Test
	public void myOrdersOutliveNetworkFailures() throws Exception {
		login("1");
		// Follows the board's pattern: a first load while offline, then a pull that fills the
		// list, then a pull while offline.
		var c = Robolectric.buildActivity(SignManagement.class);
		offline(() -> {
			c.setup();
			waitFor(() -> !ProgressDilog.isshow());
		});
		PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.pull_refresh_list_mg);
		ListsTest.pull(ptr);
		waitFor(() -> !ptr.isRefreshing() && lv(c.get()).getAdapter() != null && !statuses(lv(c.get())).isEmpty());
		offline(() -> ListsTest.refresh(ptr));
	}

	@Test
	public void networkFailuresAreReported() {
		login("1");
		String url = Staticdata.SERVICESURL;
		// Port 1 on loopback refuses the connection; the old URL is put back in finally because
		// Staticdata is static and shared by every test.
		Staticdata.SERVICESURL = "http://127.0.0.1:1";
		try {
			MyCourse c = Robolectric.buildActivity(MyCourse.class).setup().get();
			waitFor(() -> "连接超时,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			// After a failed load, the cart header stays GONE, which is what cart() waits on.
			assertEquals(View.GONE, c.findViewById(R.id.showis).getVisibility());
			ArrayList<CartBean> items = new ArrayList<CartBean>();
			items.add(new CartBean("1", "星光舞蹈工作室", "", "1", "1", "1", "少儿芭蕾启蒙班", "399", "", "1", "101", "", "", "299"));
			Settlement s = Robolectric.buildActivity(Settlement.class,
					new Intent().putExtra("com.prisatix.prisatix_dance.Bean.CartBean", items)).setup().get();
			((TextView) s.findViewById(R.id.username)).setText("李小美");
			((TextView) s.findViewById(R.id.usernumber)).setText("13800138000");
			s.findViewById(R.id.submit).performClick();
			waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(s).getNextStartedActivity());
		} finally {
			Staticdata.SERVICESURL = url;
		}
	}
}
