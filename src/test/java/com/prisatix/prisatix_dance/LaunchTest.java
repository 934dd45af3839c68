/*
 * Launches the app through StartApp with the tab tag "tab1", then checks that the third tab's
 * intent opens TwoActivity and that the home banner pager gets a non-empty adapter.
 */
package com.prisatix.prisatix_dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.support.v4.view.ViewPager;

import dancehost.StartApp;

public class LaunchTest extends ServerTest {

	@Test
	public void startbackOpensTheTabsAndTheHomeTab() throws Exception {
		MainActivity home = (MainActivity) StartApp.launch("tab1");
		assertEquals(TwoActivity.class.getName(),
				shadowOf(shadowOf(AppTab.tabHost).getSpecByTag("tab3")).getContentAsIntent().getComponent().getClassName());
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		// The adapter arrives asynchronously, so waitFor runs the main looper until it is set.
		waitFor(() -> banner.getAdapter() != null);
		assertTrue(banner.getAdapter().getCount() > 0);
	}
}
