package dancehost;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatix.prisatix_dance.AppTab;
import com.prisatix.prisatix_dance.MainActivity;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Startback;

import danceserver.DanceServer;

/**
 * Stand-in for the Android device that runs the app (Robolectric is the host): starts the
 * stand-in server, points the app at it, launches Startback the way Android would, follows it to
 * AppTab and the home tab, prints what the home screen shows and saves a screenshot.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** Launches Startback, waits out its 2-second hand-over and opens the tab that AppTab shows first. */
	public static Activity launch(String tab) throws Exception {
		Startback splash = Robolectric.buildActivity(Startback.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent tabs = shadowOf(splash).getNextStartedActivity();
		Robolectric.buildActivity(AppTab.class, tabs).setup();
		// Robolectric cannot embed activities in a TabHost: the tab's activity is built from the
		// intent the tab holds, as the tab would.
		Intent intent = shadowOf(shadowOf(AppTab.tabHost).getSpecByTag(tab)).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	@Test
	public void start() throws Exception {
		DanceServer server = DanceServer.start(Integer.getInteger("dance.port", 0));
		server.applySettings();
		setDefault("dance.lat", "39.9087");
		setDefault("dance.lng", "116.3975");
		setDefault("dance.city", "北京市");
		System.out.println("stand-in server: " + server.url());
		MainActivity home = (MainActivity) launch("tab1");
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (banner.getAdapter() == null || tiles(home) < 6)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("home screen: city " + ((TextView) home.findViewById(R.id.headcity)).getText()
				+ ", banner pages " + (banner.getAdapter() == null ? 0 : banner.getAdapter().getCount())
				+ ", tiles with images " + tiles(home) + " of 6");
		int w = home.getResources().getDisplayMetrics().widthPixels;
		int h = home.getResources().getDisplayMetrics().heightPixels;
		View root = home.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		server.stop();
	}

	private static int tiles(MainActivity home) {
		int n = 0;
		for (int id : new int[] { R.id.main_img1, R.id.main_img2, R.id.main_img3, R.id.main_img4, R.id.main_img5, R.id.main_img6 }) {
			ImageView tile = (ImageView) home.findViewById(id);
			if (tile.getDrawable() != null || tile.getBackground() != null) {
				n++;
			}
		}
		return n;
	}

	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
