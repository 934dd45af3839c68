/*
 * Runs the home screen (MainActivity), daily sign-in and city choice (CityChoose, City, Area) with
 * a location fix set through system properties and the shadowed LocationManager. The @Before
 * method resets that state each test starts from, including Staticdata.cityname, which is static
 * and would otherwise carry a chosen city between tests. home() waits for the progress dialog to
 * close, the banner dots to appear and a fix to be stored before a test reads the screen. open,
 * tapRow, text and dialogText are shared helpers that BoardTest and CartOrderTest import.
 */
package com.prisatix.prisatix_dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatix.prisatix_dance.Bean.CityID;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.Staticdata;

/** Home, daily sign-in and city choice, run through the screens as a user would. */
public class HomeTest extends ServerTest {

	/**
	 * Ordered to match, index by index, the screens and courses arrays in
	 * tilesAndSearchOpenTheirScreens.
	 */
	static final int[] TILES = { R.id.main_img1, R.id.main_img2, R.id.main_img3, R.id.main_img4, R.id.main_img5,
			R.id.main_img6 };

	@Before
	public void device() {
		// The device: location on, a fix in Beijing, no city chosen yet in this run.
		System.setProperty("dance.lat", "39.9087");
		System.setProperty("dance.lng", "116.3975");
		System.setProperty("dance.city", "北京市");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An empty name means no city chosen, which noFixLeavesTheCityUnset expects to stay
		// unchanged.
		Staticdata.cityname = "";
	}

	/** Opens the home tab and waits until the fix and the server's replies are shown. */
	static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-null latitude from Staticdata shows that a fix has been stored, and dots above 0
		// show that the banner data arrived.
		waitFor(() -> !ProgressDilog.isshow() && dots(home) > 0 && Staticdata.getlat() != null);
		return home;
	}

	static int dots(Activity home) {
		// Counts the banner's indicator dots, which is 0 until banner data has arrived.
		return ((LinearLayout) home.findViewById(R.id.custom_space)).getChildCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and builds the screen it starts, from the intent it started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// Takes the intent the tap started and builds the screen from it, so extras such as ids
		// reach the new screen as in the app.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps row index of a list (for a pull-to-refresh list, index counts its header row too). */
	static void tapRow(ListView list, int index) {
		Adapter adapter = list.getAdapter();
		// The row view comes from the adapter, not from the screen, so an index off screen still
		// works; performItemClick passes the position and the adapter's id to the list's click
		// listener.
		list.performItemClick(adapter.getView(index, null, list), index, adapter.getItemId(index));
	}

	/** The text of the latest dialog if it is a message dialog; null while none is (e.g. a progress dialog). */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A progress dialog has no showtx view, so findViewById gives null and the method returns
		// null.
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.showtx);
		return text == null ? null : text.getText().toString();
	}

	static int rowOf(ListView list, String name) {
		// Matches CityID items by name and stops at the first match, so it finds initials and city
		// names alike.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof CityID
					&& name.equals(((CityID) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void homeShowsBannerTilesAndLocatedCity() {
		MainActivity home = home();
		assertEquals("北京市", text(home, R.id.headcity));
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		// Three banner pages give three dots.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, dots(home));
		// Waits until every one of the six tiles has an image set.
		waitFor(() -> {
			for (int id : TILES) {
				if (((ImageView) home.findViewById(id)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		// The banner turns every 3 s and the focused dot follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 s the banner moves from page 0 to 1; the dots are checked by the drawable
		// resource each background came from.
		assertEquals(1, banner.getCurrentItem());
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.custom_space);
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tilesAndSearchOpenTheirScreens() {
		MainActivity home = home();
		Class<?>[] screens = { MerchantsList.class, Course.class, Course.class, Course.class, Near.class,
				Information.class };
		// Tiles 2 to 4 open Course with a category id and name; null entries skip the extra
		// checks.
		String[][] courses = { null, { "2", "比赛报名" }, { "3", "集体报名" }, { "1", "活动" }, null, null };
		for (int i = 0; i < TILES.length; i++) {
			home.findViewById(TILES[i]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (courses[i] != null) {
				assertEquals(courses[i][0], intent.getStringExtra("cateid"));
				assertEquals(courses[i][1], intent.getStringExtra("typename"));
			}
		}
		// Both the search icon and the text field open Search.
		for (int id : new int[] { R.id.search, R.id.ed }) {
			home.findViewById(id).performClick();
			assertEquals(Search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void signInLoggedOutSaysNotLoggedIn() {
		MainActivity home = home();
		home.findViewById(R.id.sign).performClick();
		// Logged out, sign-in is refused by a toast with no server call.
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInShowsServerMessageOncePerDay() {
		login("1");
		MainActivity home = home();
		home.findViewById(R.id.sign).performClick();
		waitFor(() -> !ProgressDilog.isshow());
		// The first tap of the day gets the server's success message in a dialog, and the second
		// tap gets its already-signed message.
		assertEquals("签到成功，积分+5，当前积分125", dialogText());
		home.findViewById(R.id.sign).performClick();
		waitFor(() -> !ProgressDilog.isshow());
		assertEquals("今天已经签到过了，明天再来吧", dialogText());
	}

	@Test
	public void cityChoiceReturnsTheCityToHome() {
		MainActivity home = home();
		CityChoose choose = open(home, R.id.headcity, CityChoose.class);
		ListView lv = (ListView) choose.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		// Hot cities first, then each pinyin initial with its cities.
		assertEquals("热门城市", ((CityID) lv.getAdapter().getItem(0)).getName());
		// Each pinyin initial is followed straight away by its cities, so Hangzhou sits one row
		// below H.
		assertEquals(rowOf(lv, "H") + 1, rowOf(lv, "杭州市"));
		assertEquals(rowOf(lv, "C") + 1, rowOf(lv, "成都市"));
		tapRow(lv, rowOf(lv, "杭州市"));
		// Choosing a city finishes with result code 10 and the CityID under "City", here id 383.
		assertEquals(10, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals("383", ((CityID) result.getSerializableExtra("City")).getId());
		assertTrue(choose.isFinishing());
		// Home gets the result through the intent it started for a result, and it updates both the
		// header and Staticdata.cityname.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 10, result);
		assertEquals("杭州市", text(home, R.id.headcity));
		assertEquals("杭州市", Staticdata.cityname);
	}

	@Test
	public void cityBackClosesWithoutResult() {
		CityChoose choose = Robolectric.buildActivity(CityChoose.class).setup().get();
		choose.findViewById(R.id.cityback).performClick();
		assertTrue(choose.isFinishing());
		// Back finishes with no result intent, so home keeps its city.
		assertNull(shadowOf(choose).getResultIntent());
	}

	@Test
	public void provinceListsItsCitiesThenAreas() {
		// Province 19 lists four cities; tapping the first starts Area with its id 231, which
		// lists three areas.
		City city = Robolectric.buildActivity(City.class, new Intent().putExtra("id", "19")).setup().get();
		ListView lv = (ListView) city.findViewById(R.id.city_id);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(4, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name);
		assertEquals("广州市", first.getText().toString());
		tapRow(lv, 0);
		Intent intent = shadowOf(city).getNextStartedActivity();
		assertEquals("231", intent.getStringExtra("id"));
		Area area = Robolectric.buildActivity(Area.class, intent).setup().get();
		ListView areas = (ListView) area.findViewById(R.id.area_lv);
		waitFor(() -> areas.getAdapter() != null);
		assertEquals(3, areas.getAdapter().getCount());
		area.findViewById(R.id.area_fn).performClick();
		assertTrue(area.isFinishing());
	}

	// ---- rules and error paths ----

	@Test
	public void chosenCityStaysOverTheLocatedOne() {
		// Set before home opens, the chosen city wins over the located Beijing.
		Staticdata.cityname = "广州市";
		MainActivity home = home();
		assertEquals("广州市", text(home, R.id.headcity));
	}

	@Test
	public void homeFallsBackToCachedRepliesWhenServerIsDown() {
		// The first home() fills the cached replies that the second call falls back to.
		home();
		String adhost = System.getProperty("dance.adhost"), services = Staticdata.SERVICESURL;
		System.setProperty("dance.adhost", "http://127.0.0.1:1");
		Staticdata.SERVICESURL = "http://127.0.0.1:1";
		try {
			MainActivity again = home();
			// With both hosts refusing connections, the banner still gets three dots and tile 6
			// gets an image, and a toast reports the failure.
			assertEquals(3, dots(again));
			assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
			waitFor(() -> ((ImageView) again.findViewById(R.id.main_img6)).getDrawable() != null);
		} finally {
			System.setProperty("dance.adhost", adhost);
			Staticdata.SERVICESURL = services;
		}
	}

	@Test
	public void bannerStopsWhenHomeIsDestroyed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		waitFor(() -> dots(home) > 0);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After destroy, 3 s of idling leaves the banner on page 0, unlike the move to page 1 in
		// homeShowsBannerTilesAndLocatedCity.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void locationOffAsksForSettingsAndStillLocates() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity home = home();
		// With GPS and network off, home opens the location settings screen, and the city is still
		// located.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		assertEquals("北京市", text(home, R.id.headcity));
	}

	@Test
	public void noFixLeavesTheCityUnset() {
		System.clearProperty("dance.lat");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait leaves out the latitude check, since with no latitude set no fix is stored.
		waitFor(() -> !ProgressDilog.isshow() && dots(home) > 0);
		// The header keeps its placeholder text, and cityname stays as the device() method set it.
		assertEquals("定位中", text(home, R.id.headcity));
		assertEquals("", Staticdata.cityname);
	}
}
