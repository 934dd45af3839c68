package com.prisatix.prisatix_dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dancehost.StartApp;

public class LaunchTest extends ServerTest {

	@Test
	public void startbackOpensTheTabsAndTheHomeTab() throws Exception {
		MainActivity home = (MainActivity) StartApp.launch(0);
		assertEquals(3, AppTab.tabHost.getTabWidget().getTabCount());
		waitFor(() -> ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null);
		assertTrue(((android.support.v4.view.ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
	}
}
