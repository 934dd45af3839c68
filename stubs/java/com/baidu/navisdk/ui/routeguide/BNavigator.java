// Stand-in for the Baidu navigation SDK's BNavigator: it records whether the navigator is in night mode,
// which its day/night observer sets.
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

public class BNavigator {

	private boolean night;

	static void setNightMode(BNavigator navigator, boolean night) {
		navigator.night = night;
	}

	/**
	 * Day/night observer that applies the new map style mode and passes the
	 * day/night state on to the navigator.
	 */
	static class DayNightObserver implements BNDayNightChangedObserver {
		final BNavigator navigator;

		DayNightObserver(BNavigator navigator) {
			this.navigator = navigator;
		}

		@Override
		public void update(BNSubject o, int type, int event, Object arg) {
			if (type == 1) {
				BNMapController.getInstance().setStyleMode(event);
				if (2 == event) {
					BNavigator.setNightMode(this.navigator, true);
				} else if (3 == event) {
					BNavigator.setNightMode(this.navigator, false);
				}
			}
		}
	}
}
